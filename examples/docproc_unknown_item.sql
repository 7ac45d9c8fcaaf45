-- With examples/docproc_modules.sql: a data run of OLI_MOD_Taxes whose selection holds an item the module does not know.
create table run_items (internal_field_name varchar(64), output_field_name varchar(64));
insert into run_items values ('olfTaxType', 'TaxType'), ('olfTaxSubtype', 'TaxSubtype'), ('olfTaxRate', 'TaxRate');
