-- Debug logging set for another sub context and another context only.
insert into USER_const_repository (context, sub_context, name, str_value) values
  ('BackOffice', 'OLI-DocInfoFields', 'logLevel', 'Debug'), ('FrontOffice', 'OLI-TranInfoFields', 'logLevel', 'Debug');
