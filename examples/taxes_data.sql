-- Tax event data: deal 4001 taxes two profile payments (cash source 1 / tax source 21), deal 4002 a
-- cash flow (source 2 / 22, beside an untaxed cash event of source 17); deal 4001 has a PPA of its
-- first payment. Deal 4003 is not in Deal Info and stays untouched.
insert into USER_const_repository (context, sub_context, name, str_value) values
  ('BackOffice', 'OLI-TaxSettlements', 'Tax Rate Name Column', 'rate_name');
insert into tran_event_info_types (type_id, type_name) values
  (40, 'Taxed Event Num'), (41, 'Tax Rate Name'), (42, 'Settlement Comment');
insert into tax_rate (tax_rate_id, rate_name, short_name, rate_description) values
  (1, 'DE VAT 19%', 'DE19', 'German VAT standard rate'),
  (2, 'DE Energy Tax', 'DEEN', 'German energy tax on electricity');
insert into ab_tran (tran_num, deal_tracking_num, ins_num, tran_status) values
  (4001, 4001, 7001, 3), (4002, 4002, 7002, 3), (4003, 4003, 7003, 3);
insert into ins_tax (tran_num, param_seq_num, tax_seq_num, profile_seq_num, cflow_seq_num, tax_rate_id) values
  (4001, 0, 1, 1, null, 1), (4001, 0, 2, 2, null, 1),
  (4002, 0, 1, null, 3, 2),
  (4003, 0, 1, 1, null, 1);
insert into ab_tran_event (event_num, tran_num, ins_para_seq_num, ins_seq_num, event_type, event_source, event_date) values
  (900001, 4001, 0, 1, 14, 1, '2024-02-20'), (900002, 4001, 0, 1, 98, 21, '2024-02-20'),
  (900003, 4001, 0, 2, 14, 1, '2024-03-20'), (900004, 4001, 0, 2, 98, 21, '2024-03-20'),
  (900011, 4002, 0, 3, 14, 2, '2024-02-15'), (900012, 4002, 0, 1, 98, 22, '2024-02-15'),
  (900013, 4002, 0, 3, 14, 17, '2024-02-15'),
  (900021, 4001, 0, 1, 14, 9, '2024-04-20'),
  (900031, 4003, 0, 1, 14, 1, '2024-02-20'), (900032, 4003, 0, 1, 98, 21, '2024-02-20');
insert into stl_ppa (tran_num, event_num, original_tran_event_num) values (4001, 900021, 900001);
-- Values already stored: the second payment's tax event is done; a comment stays as it is.
insert into ab_tran_event_info (event_num, type_id, value) values
  (900004, 40, '900003'), (900004, 41, 'DE VAT 19%'), (900003, 42, 'paid by netting');
create table run_deal_info (tran_num int);
insert into run_deal_info values (4001), (4002);
