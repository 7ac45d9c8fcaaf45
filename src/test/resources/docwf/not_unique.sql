-- the confirmation of deal 1002 also covers a second event
insert into ab_tran_event (event_num, tran_num, para_tran_num, ins_num, event_type) values (70023, 1002, 1002, 5002, 1);
insert into stldoc_details (document_num, doc_version, tran_num, event_num) values (2, 1, 1002, 70023);
