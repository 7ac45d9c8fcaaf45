-- Two deals with transaction, instrument and parameter info fields; the module reads deal 1001.
insert into tran_info_types (type_id, type_name, ins_or_tran) values
  (20001, 'Trader Comment', 0), (20002, 'Broker', 0), (20003, 'Index Region', 1), (20004, 'Delivery Point', 2);
insert into ab_tran_info (tran_num, type_id, value) values
  (1001, 20001, 'Urgent'), (1001, 20002, 'Smith Brokers'), (1002, 20001, 'Other deal');
insert into ins_parameter_info (ins_num, type_id, param_seq_num, value) values
  (5001, 20003, 0, 'EMEA'), (5001, 20004, 0, 'Zeebrugge'), (5001, 20004, 1, 'Bacton');
create table run_event_data (tran_num int, ins_num int, event_num bigint);
insert into run_event_data values (1001, 5001, 70001), (1001, 5001, 70002);
