-- child deals: 1003 of 1001 (moves to Sent in the run), 1004 of 1002 (moves to Generated)
insert into ab_tran (tran_num, deal_tracking_num, ins_num, tran_status) values (1003, 1003, 5003, 3), (1004, 1004, 5004, 3);
insert into ab_tran_event (event_num, tran_num, para_tran_num, ins_num, event_type) values
  (70031, 1003, 1001, 5003, 1), (70041, 1004, 1002, 5004, 1);
insert into stldoc_header (document_num, doc_version, doc_type, doc_status, stldoc_def_id) values (5, 1, 10, 1, 100), (6, 1, 10, 1, 100);
insert into stldoc_details (document_num, doc_version, tran_num, event_num) values (5, 1, 1003, 70031), (6, 1, 1004, 70041);
