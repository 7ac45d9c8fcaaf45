-- Used with taxes_data.sql: the back-office script takes its deals from the saved query named by the
-- "Saved Query" setting (deals with tax events from 20 Feb 2024: 4001 and 4003, not 4002).
insert into USER_const_repository (context, sub_context, name, str_value) values
  ('BackOffice', 'OLI-TaxSettlements', 'Saved Query', 'Tax Events From 20 Feb');
insert into dir_node (node_id, node_name, node_type, category, client_data_id) values
  (501, 'Tax Events From 20 Feb', 3, 61, 0);
insert into query_primary (group_id, result_table_name, query_sql) values
  (61, 'query_result', 'select distinct tran_num from ab_tran_event where event_type = 98 and event_date >= date ''2024-02-20''');
