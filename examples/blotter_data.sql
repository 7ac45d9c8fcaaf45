-- Blotter of two metal deals (three events): event and stldoc info columns, and the metal-account
-- data load configured as the module's "Dataload Script".
insert into USER_const_repository (context, sub_context, name, str_value) values
  ('BackOffice', 'OLI-BlotterData', 'Dataload Script', 'com.dratatix.sc.bo.docproc.OLI_DL_MetalAccount');
insert into ref_table (ref_name, id, name) values
  ('SCRIPT_TABLE', 41, 'com.dratatix.sc.bo.docproc.OLI_DL_MetalAccount'),
  ('ACCOUNT_CLASS_TABLE', 3, 'Metal Account'), ('ACCOUNT_CLASS_TABLE', 1, 'Cash Account');
insert into tran_event_info_types (type_id, type_name) values (1, 'Taxed Event Num'), (2, 'Tax Rate Name');
insert into stldoc_info_types (type_id, type_name, doc_type) values (5, 'Our Reference', 1), (6, 'Payment Text', 1);
insert into account (account_id, account_number, account_name, account_status, account_class) values
  (501, 'XAU-OUR-001', 'Our gold account', 1, 3), (502, 'XAU-CP-777', 'CP gold account', 1, 3),
  (503, 'EUR-CP-123', 'CP cash account', 1, 1), (504, 'XAG-OUR-002', 'Our silver account', 1, 3);
insert into ab_tran_event (event_num, tran_num, event_type, unit) values
  (90001, 3001, 14, 55), (90002, 3001, 98, 0), (90003, 3002, 14, 56);
insert into ab_tran_event_settle (event_num, int_account_id, ext_account_id) values
  (90001, 501, 502), (90002, 501, 503), (90003, 504, 503);
create table run_event_data (tran_num int, event_num bigint, event_type int, event_info_type_1 varchar(32),
  event_info_type_2 varchar(32), orig_event_info_type_1 varchar(32), valid_flag_event_info_type_1 int,
  stldoc_info_type_5 varchar(32), stldoc_info_type_6 varchar(32));
insert into run_event_data values
  (3001, 90001, 14, '90002', 'VAT 19', '90002', 1, 'REF-A', 'Gold delivery'),
  (3001, 90002, 98, '', 'VAT 19', '', 0, 'REF-A', 'Gold tax'),
  (3002, 90003, 14, '', '', '', 0, 'REF-B', 'Silver delivery');
-- chosen: the table, one event info renamed, one stldoc info kept; the others are not chosen
create table run_items (internal_field_name varchar(64), output_field_name varchar(64));
insert into run_items values
  ('olfEventDataTableFlag', 'olfBlotter'), ('event_info_type_1', 'taxed_event_num'), ('stldoc_info_type_5', 'stldoc_info_type_5');
