-- Runs the module on the commodity swap 1303 of examples/power.sql, with warnings shown.
update run_event_data set tran_num = 1303, ins_num = 6303;
insert into USER_const_repository (context, sub_context, name, str_value) values ('BackOffice', 'OLI-Power', 'logLevel', 'Warn');
