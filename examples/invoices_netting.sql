-- Event data of netting statement 201 (all events of invoices 101 and 102); the data load
-- OLI_DL_Netting adds the invoice columns before the netting module (or generation) runs.
create table run_event_data (document_num int, event_num bigint, deal_tracking_num int, tran_num int,
  ins_num int, ins_para_seq_num int, event_type int, actual_amount double precision,
  saved_settle_amount double precision, settle_amount double precision, settle_ccy int, settle_unit int,
  cflow_type int, ins_type int, buy_sell int, pymt_due_date date, doc_issue_date date);
insert into run_event_data values
  (201, 70001, 1001, 1001, 5001, 0, 14, 1000, 1000, 1000, 51, 0, 1, 1010, 1, '2024-03-28', null),
  (201, 70002, 1001, 1001, 5001, 1, 14, 500, 500, 500, 51, 0, 1, 1010, 1, '2024-03-28', null),
  (201, 70003, 1001, 1001, 5001, 0, 98, 285, 285, 285, 51, 0, 30, 1010, 1, '2024-03-28', null),
  (201, 70004, 1002, 1002, 5002, 0, 14, -800, -800, -800, 51, 0, 1, 1010, 0, '2024-03-28', null),
  (201, 70005, 1002, 1002, 5002, 0, 98, -152, -152, -152, 51, 0, 30, 1010, 0, '2024-03-28', null);
create table run_settings (name varchar(64), value varchar(255));
insert into run_settings values ('Dataload Script', 'com.dratatix.esp.confandinv.invoices.lib.OLI_DL_Netting');
