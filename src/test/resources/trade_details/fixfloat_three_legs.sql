-- Runs the module on the three-leg swap 1102 of examples/fixfloat.sql.
update run_event_data set tran_num = 1102, ins_num = 6102, ins_type = 2002;
