-- With examples/docproc_modules.sql: a data run of OLI_MOD_Generic with no item selected; logLevel Info shows the message.
create table run_items (internal_field_name varchar(64), output_field_name varchar(64));
insert into USER_const_repository (context, sub_context, name, str_value) values ('BackOffice', 'OLI-Generic', 'logLevel', 'Info');
