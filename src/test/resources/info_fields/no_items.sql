-- Data run with no items chosen; info logging so the module's message shows.
create table if not exists run_items (internal_field_name varchar(64), output_field_name varchar(64));
delete from run_items;
insert into USER_const_repository (context, sub_context, name, str_value) values
  ('BackOffice', 'OLI-BlotterData', 'logLevel', 'Info'), ('BackOffice', 'OLI-DocInfoFields', 'logLevel', 'Info'),
  ('BackOffice', 'OLI-IndexInfoFields', 'logLevel', 'Info'), ('BackOffice', 'OLI-PartyInfoFields', 'logLevel', 'Info'),
  ('BackOffice', 'OLI-TranInfoFields', 'logLevel', 'Info');
