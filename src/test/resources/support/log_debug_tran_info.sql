-- Debug logging for the TranInfoFields module only; another module's sub context gets None.
insert into USER_const_repository (context, sub_context, name, str_value) values
  ('BackOffice', 'OLI-TranInfoFields', 'logLevel', 'Debug'), ('BackOffice', 'OLI-DocInfoFields', 'logLevel', 'None');
