-- Document workflow example (com.dratatix.examples.DocWorkflowExample): two deals with a confirmation
-- each (1001 Generated, 1002 New) and cash settlements that get invoices.
insert into user_privilege (priv_id) values (44190), (44191), (44308);
insert into ref_table (ref_name, id, name) values
  ('STLDOC_DOCUMENT_TYPE_TABLE', 10, 'Confirmation'), ('STLDOC_DOCUMENT_TYPE_TABLE', 20, 'Invoice'),
  ('STLDOC_DEFINITIONS_TABLE', 100, 'Confirmation'), ('STLDOC_DEFINITIONS_TABLE', 200, 'Invoice'),
  ('STLDOC_DOCUMENT_STATUS_TABLE', 1, 'New'), ('STLDOC_DOCUMENT_STATUS_TABLE', 2, 'Generated'),
  ('STLDOC_DOCUMENT_STATUS_TABLE', 3, 'Sent');
insert into stldoc_definitions (stldoc_def_id, doc_type, doc_status) values (100, 10, 1), (200, 20, 1);
-- processes run last step first, so a document moves one step per run
insert into USER_bo_docwf_config values
  ('Confirmations', 2, 10, 100, 1, 2), ('Confirmations', 1, 10, 100, 2, 3), ('Invoices', 1, 20, 200, 1, 2);

insert into ab_tran (tran_num, deal_tracking_num, ins_num, tran_status, buy_sell, currency, trade_date) values
  (1001, 1001, 5001, 3, 0, 1, '2024-03-01'), (1002, 1002, 5002, 3, 1, 1, '2024-03-04'),
  (1009, 1009, 5009, 5, 0, 1, '2024-03-05');
-- event 1 of a deal is its confirmation event, 14 = cash settlement
insert into ab_tran_event (event_num, tran_num, para_tran_num, ins_num, event_type, event_date, para_position) values
  (70011, 1001, 1001, 5001, 1, '2024-03-01', 0), (70012, 1001, 1001, 5001, 14, '2024-04-02', 1500),
  (70013, 1001, 1001, 5001, 14, '2024-05-02', 1500),
  (70021, 1002, 1002, 5002, 1, '2024-03-04', 0), (70022, 1002, 1002, 5002, 14, '2024-04-05', -800);
insert into stldoc_header (document_num, doc_version, doc_type, doc_status, stldoc_def_id) values
  (1, 1, 10, 2, 100), (2, 1, 10, 1, 100);
insert into stldoc_details (document_num, doc_version, tran_num, event_num) values (1, 1, 1001, 70011), (2, 1, 1002, 70021);

-- saved queries: deals, confirmation events per document status (one with its own result table),
-- cash settlements without an invoice
insert into dir_node (node_id, node_name, node_type, category) values
  (1, 'Confirmation Deals', 3, 11), (2, 'Confirmation New', 3, 12), (3, 'Confirmation Generated', 3, 13),
  (4, 'Invoice Events', 3, 14);
insert into query_primary (group_id, result_table_name, query_sql) values
  (11, 'query_result', 'select tran_num from ab_tran where tran_status = 3 order by tran_num'),
  (12, 'query_result', 'select sd.event_num from stldoc_header sh, stldoc_details sd where sd.document_num = sh.document_num and sd.doc_version = sh.doc_version and sh.doc_type = 10 and sh.doc_status = 1'),
  (13, 'query_result_plugin', 'select sd.event_num from stldoc_header sh, stldoc_details sd where sd.document_num = sh.document_num and sd.doc_version = sh.doc_version and sh.doc_type = 10 and sh.doc_status = 2'),
  (14, 'query_result', 'select ate.event_num from ab_tran_event ate where ate.event_type = 14 and not exists (select 1 from stldoc_details sd, stldoc_header sh where sd.event_num = ate.event_num and sh.document_num = sd.document_num and sh.doc_type = 20)');
