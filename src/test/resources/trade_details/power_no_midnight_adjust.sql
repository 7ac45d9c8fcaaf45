-- Turns off "Adjust Delivery End at Midnight" for examples/power.sql.
insert into USER_const_repository (context, sub_context, name, int_value) values
  ('BackOffice', 'OLI-Power', 'Adjust Delivery End at Midnight', 0);
