-- Runs the module on the sold gas option 1202 of examples/options.sql.
update run_event_data set tran_num = 1202, ins_num = 6202, ins_type = 1012, toolset = 5, idx_group = 0, buy_sell = 1;
