-- Runs the module on deal 1202 of examples/options.sql booked as a quarterly commodity call, a type the module has no option layout for.
update run_event_data set tran_num = 1202, ins_num = 6202, ins_type = 1007, toolset = 5, idx_group = 0;
insert into USER_const_repository (context, sub_context, name, str_value) values ('BackOffice', 'OLI-Options', 'logLevel', 'Info');
