-- Invoice 103 of deal 1003 (gas sale and its VAT), not issued yet: its event data for the generation.
insert into ab_tran (tran_num, deal_tracking_num, ins_num, tran_status, buy_sell, currency) values (1003, 1003, 5001, 3, 1, 51);
insert into ab_tran_event (event_num, tran_num, ins_num, ins_para_seq_num, event_type, unit) values
  (70006, 1003, 5001, 0, 14, 0), (70007, 1003, 5001, 0, 98, 0);
insert into stldoc_header (document_num, doc_version, doc_type, doc_status, stldoc_def_id, doc_issue_date, pymt_due_date) values
  (103, 1, 1, 5, 1, null, '2024-04-15');
insert into stldoc_details (document_num, doc_version, tran_num, event_num, settle_amount) values
  (103, 1, 1003, 70006, 1200), (103, 1, 1003, 70007, 228);
create table run_event_data (document_num int, event_num bigint, tran_num int, event_type int,
  settle_amount double precision, settle_ccy int, settle_unit int, doc_issue_date date);
insert into run_event_data values
  (103, 70006, 1003, 14, 1200, 51, 0, null), (103, 70007, 1003, 98, 228, 51, 0, null);
