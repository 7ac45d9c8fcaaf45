-- Two swaps: deal 6001 (fixed leg 0, float leg 1 on index 31) and deal 6002 (float legs on indexes 32
-- and 33). Info values are stored per index version; version 300 of index 31 is old (db_status 2).
insert into ref_table (ref_name, id, name) values ('IDX_MARKET_TABLE', 1, 'Money Market'), ('IDX_MARKET_TABLE', 2, 'Energy');
insert into ab_tran (tran_num, deal_tracking_num, ins_num, tran_status) values (6101, 6001, 7001, 3), (6102, 6002, 7002, 3);
insert into parameter (ins_num, param_seq_num, fx_flt, proj_index) values
  (7001, 0, 0, 0), (7001, 1, 1, 31), (7002, 0, 1, 32), (7002, 1, 1, 33);
insert into idx_def (index_id, index_version_id, index_name, db_status) values
  (31, 300, 'EURIBOR.6M', 2), (31, 301, 'EURIBOR.6M', 1), (32, 302, 'EONIA', 1), (33, 303, 'TTF.DA', 1);
insert into idx_info_types (type_id, type_name, idx_market) values
  (1, 'Fixing Source', 1), (2, 'Fixing Time', 1), (3, 'Delivery Zone', 2);
insert into idx_info (index_id, type_id, info_value) values
  (300, 1, 'Old Source'), (301, 1, 'Reuters EURIBOR='), (301, 2, '11:00 CET'), (302, 1, 'ECB'), (303, 3, 'NL TTF');
create table run_event_data (tran_num int, event_num bigint);
insert into run_event_data values (6101, 92001), (6102, 92002), (6102, 92003);
