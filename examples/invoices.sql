-- Invoices and a netting statement (host data shared by the invoice and netting runs).
-- Deal 1001 sells gas on two legs (Zeebrugge, Bacton) with VAT; deal 1002 buys gas at NBP with VAT.
-- Invoice 101 holds the events of deal 1001 (version 2 is the latest), invoice 102 those of deal 1002,
-- netting statement 201 holds all five events. Event data for a run comes from a second file.
insert into ref_table (ref_name, id, name) values
  ('STLDOC_DOCUMENT_TYPE_TABLE', 1, 'Invoice'), ('STLDOC_DOCUMENT_TYPE_TABLE', 2, 'Netting Statement'),
  ('CURRENCY_TABLE', 51, 'EUR'), ('CURRENCY_TABLE', 52, 'USD'),
  ('UNIT_DISPLAY_TABLE', 0, 'Currency'),
  ('BUY_SELL_TABLE', 0, 'Buy'), ('BUY_SELL_TABLE', 1, 'Sell'),
  ('CFLOW_TYPE_TABLE', 1, 'Commodity'), ('CFLOW_TYPE_TABLE', 30, 'VAT'),
  ('INS_TYPE_TABLE', 1010, 'GAS-PHYS'),
  ('IDX_GROUP_TABLE', 32, 'Natural Gas'), ('TIME_ZONE_TABLE', 3, 'CET'),
  ('PWR_PRODUCT_TABLE', 7, 'Baseload');
insert into USER_const_repository (context, sub_context, name, str_value) values
  ('BackOffice', 'OLI-Invoice', 'logLevel', 'Info'), ('BackOffice', 'OLI-Netting', 'logLevel', 'Info');
insert into ab_tran (tran_num, deal_tracking_num, ins_num, tran_status, buy_sell, currency) values
  (1001, 1001, 5001, 3, 1, 51), (1002, 1002, 5002, 3, 0, 51);
insert into ab_tran_event (event_num, tran_num, ins_num, ins_para_seq_num, event_type, unit) values
  (70001, 1001, 5001, 0, 14, 0), (70002, 1001, 5001, 1, 14, 0), (70003, 1001, 5001, 0, 98, 0),
  (70004, 1002, 5002, 0, 14, 0), (70005, 1002, 5002, 0, 98, 0);
-- gas legs and their delivery locations
insert into ins_parameter (ins_num, param_seq_num, param_id, param_group) values
  (5001, 0, 0, 0), (5001, 1, 1, 1), (5002, 0, 0, 0);
insert into gas_phys_param (ins_num, param_seq_num, product_id, location_id, time_zone) values
  (5001, 0, 7, 11, 3), (5001, 1, 7, 12, 3), (5002, 0, 7, 13, 3);
insert into gas_phys_location (location_id, location_name, loc_long_name, time_zone_id, zone_id, pipeline_id) values
  (11, 'Zeebrugge', 'Zeebrugge Hub', 3, 1, 1), (12, 'Bacton', 'Bacton Terminal', 3, 2, 2), (13, 'NBP', 'National Balancing Point', 3, 2, 2);
insert into gas_phys_zones (zone_id, pipeline_id, zone_name) values (1, 1, 'ZTP'), (2, 2, 'UK');
insert into gas_phys_pipelines (pipeline_id, pipeline_name, unit, ins_type, time_zone) values
  (1, 'Fluxys', 55, 32, 3), (2, 'National Grid', 55, 32, 3);
-- documents: invoice 101 (versions 1 and 2), invoice 102, netting statement 201
insert into stldoc_definitions (stldoc_def_id, doc_type, doc_status) values (1, 1, 5), (2, 2, 5);
insert into stldoc_header (document_num, doc_version, doc_type, doc_status, stldoc_def_id, doc_issue_date, pymt_due_date) values
  (101, 1, 1, 5, 1, '2024-03-01', '2024-03-15'), (101, 2, 1, 5, 1, '2024-03-04', '2024-03-20'),
  (102, 1, 1, 5, 1, '2024-03-05', '2024-03-25'), (201, 1, 2, 5, 2, null, '2024-03-28');
insert into stldoc_details (document_num, doc_version, tran_num, event_num, settle_amount) values
  (101, 1, 1001, 70001, 900), (101, 1, 1001, 70003, 171),
  (101, 2, 1001, 70001, 1000), (101, 2, 1001, 70002, 500), (101, 2, 1001, 70003, 285),
  (102, 1, 1002, 70004, -800), (102, 1, 1002, 70005, -152),
  (201, 1, 1001, 70001, 1000), (201, 1, 1001, 70002, 500), (201, 1, 1001, 70003, 285),
  (201, 1, 1002, 70004, -800), (201, 1, 1002, 70005, -152);
