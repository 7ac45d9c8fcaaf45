-- A one-param option deal 1103 on top of examples/fixfloat.sql: it has no right leg.
insert into ab_tran (tran_num, deal_tracking_num, ins_num, tran_status, buy_sell, currency, trade_date, start_date, maturity_date)
values (1103, 1103, 6103, 3, 0, 1, '2026-03-02', '2026-03-04', '2026-12-04');
insert into tran_field (tran_num, field_name, side, value, id) values (1103, 'TRANF_FX_FLT', 0, 'Float', 1);
insert into profile (ins_num, param_seq_num, profile_seq_num, pymt_date) values (6103, 0, 0, '2026-12-08');
insert into reset (ins_num, param_seq_num, reset_seq_num, reset_date, calc_type, value) values (6103, 0, 0, '2026-03-02', 4, 0.02);
update run_event_data set tran_num = 1103, ins_num = 6103, toolset = 2;
delete from run_items;
insert into run_items values ('olfFxFlt', 'olfFxFlt'), ('olfFirstPymtDate', 'olfFirstPymtDate'),
  ('olfFxFltS2', 'olfFxFltS2'), ('olfFirstPymtDateS2', 'olfFirstPymtDateS2');
