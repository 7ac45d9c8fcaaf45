-- Invoice 4001: document info types for all documents (doc type 0), invoices and confirmations.
-- The event data carries a plug-in value for "Payment Reference" (type 7) that overrides the stored one.
insert into ref_table (ref_name, id, name) values
  ('STLDOC_DOCUMENT_TYPE_TABLE', 1, 'Invoice'), ('STLDOC_DOCUMENT_TYPE_TABLE', 2, 'Confirmation');
insert into stldoc_info_types (type_id, type_name, doc_type) values
  (7, 'Payment Reference', 1), (8, 'Invoice Remark', 1), (9, 'Archive Id', 0),
  (10, 'Confirm Channel', 2), (11, 'Due Date Text', 1);
insert into stldoc_info (document_num, type_id, value) values
  (4001, 7, 'PR-STORED-1'), (4001, 8, 'Please pay promptly'), (4001, 9, 'ARC-77'), (4002, 11, 'Other document');
create table run_event_data (document_num int, tran_num int, event_num bigint, stldoc_info_type_7 varchar(32));
insert into run_event_data values (4001, 5001, 91001, 'PR-PLUGIN-2024'), (4001, 5002, 91002, 'PR-OTHER-ROW');
