-- Two swaps: 1101 two legs (leg 0 fixed pay, leg 1 float receive), 1102 three legs (leg 0 float
-- basis leg, leg 1 fixed pay, leg 2 float receive). The module reads the first event data row: deal 1101.
insert into ref_table (ref_name, id, name) values ('INSTRUMENTS_TABLE', 2001, 'IRS'),
  ('INSTRUMENTS_TABLE', 2002, 'Basis-Swap');
insert into ab_tran (tran_num, deal_tracking_num, ins_num, tran_status, buy_sell, currency, trade_date, start_date, maturity_date)
values (1101, 1101, 6101, 3, 0, 1, '2026-03-02', '2026-03-04', '2027-03-04'),
       (1102, 1102, 6102, 3, 0, 1, '2026-03-02', '2026-03-04', '2026-09-04');
insert into tran_field (tran_num, field_name, side, value, id) values
  (1101, 'TRANF_FX_FLT', 0, 'Fixed', 0), (1101, 'TRANF_FX_FLT', 1, 'Float', 1),
  (1101, 'TRANF_PAY_REC', 0, 'Pay', 1), (1101, 'TRANF_PAY_REC', 1, 'Recd', 0),
  (1101, 'TRANF_CURRENCY', 1, 'EUR', 1), (1101, 'TRANF_NOTNL', 0, '10,000,000.00', null),
  (1101, 'TRANF_NOTNL', 1, '10,000,000.00', null), (1101, 'TRANF_NOTNL_CURRENCY', 0, 'EUR', 1),
  (1101, 'TRANF_NOTNL_CURRENCY', 1, 'EUR', 1), (1101, 'TRANF_RATE', 0, '3.1500', null),
  (1101, 'TRANF_YIELD_BASIS', 0, '30/360', null), (1101, 'TRANF_YIELD_BASIS', 1, 'ACT/360', null),
  (1101, 'TRANF_PYMT_PERIOD', 0, '12m', null), (1101, 'TRANF_PYMT_PERIOD', 1, '6m', null),
  (1101, 'TRANF_HOL_LIST', 0, 'TARGET', null), (1101, 'TRANF_HOL_LIST', 1, 'TARGET', null),
  (1101, 'TRANF_PAYMENT_CONV', 0, 'Mod. Follow', null), (1101, 'TRANF_PAYMENT_CONV', 1, 'Follow', null),
  (1101, 'TRANF_PROJ_INDEX', 1, 'EUR.EURIBOR.6M', null), (1101, 'TRANF_PROJ_INDEX_TENOR', 1, '6m', null),
  (1101, 'TRANF_REF_SOURCE', 1, 'EURIBOR01', null), (1101, 'TRANF_FLOAT_SPD', 1, '0.2500', null),
  (1101, 'TRANF_AVG_PERIOD', 1, 'n/a', null), (1101, 'TRANF_RESET_VALUE_STATUS', 1, 'Known', null),
  (1102, 'TRANF_FX_FLT', 0, 'Float', 1), (1102, 'TRANF_FX_FLT', 1, 'Fixed', 0), (1102, 'TRANF_FX_FLT', 2, 'Float', 1),
  (1102, 'TRANF_PAY_REC', 0, 'Recd', 0), (1102, 'TRANF_PAY_REC', 1, 'Pay', 1), (1102, 'TRANF_PAY_REC', 2, 'Recd', 0),
  (1102, 'TRANF_NOTNL', 0, '5,000,000.00', null), (1102, 'TRANF_NOTNL', 1, '5,000,000.00', null),
  (1102, 'TRANF_NOTNL', 2, '5,000,000.00', null), (1102, 'TRANF_RATE', 1, '2.8000', null),
  (1102, 'TRANF_PYMT_PERIOD', 0, '3m', null), (1102, 'TRANF_PYMT_PERIOD', 1, '6m', null),
  (1102, 'TRANF_PYMT_PERIOD', 2, '3m', null), (1102, 'TRANF_PROJ_INDEX', 0, 'EUR.EURIBOR.3M', null),
  (1102, 'TRANF_PROJ_INDEX', 2, 'EUR.EURIBOR.3M', null), (1102, 'TRANF_AVG_PERIOD', 2, '1m', null),
  (1102, 'TRANF_AVG_TYPE', 2, 'Arithmetic', null), (1102, 'TRANF_RESET_VALUE_STATUS', 2, 'Unknown', null);
insert into idx_def (index_id, index_version_id, index_name, label, db_status, idx_group) values
  (301, 1, 'EUR.EURIBOR.6M', 'EURIBOR 6 Months', 1, 1), (302, 1, 'EUR.EURIBOR.3M', 'EURIBOR 3 Months', 1, 1);
insert into profile (ins_num, param_seq_num, profile_seq_num, pymt_date) values
  (6101, 0, 0, '2027-03-04'),
  (6101, 1, 1, '2027-03-04'), (6101, 1, 0, '2026-09-04'),
  (6102, 0, 0, '2026-06-04'), (6102, 0, 1, '2026-09-04'),
  (6102, 1, 0, '2026-09-04'),
  (6102, 2, 0, '2026-06-08'), (6102, 2, 1, '2026-09-04');
-- calc_type 4 resets give the last reset date per leg; reset_seq_num 0 of the instrument gives the float rate.
insert into reset (ins_num, param_seq_num, reset_seq_num, reset_date, calc_type, value) values
  (6101, 1, 0, '2026-03-02', 4, 0.0231), (6101, 1, 1, '2026-09-02', 4, 0),
  (6102, 0, 0, '2026-03-02', 4, 0.0198), (6102, 0, 1, '2026-06-02', 4, 0),
  (6102, 2, 1, '2026-03-02', 4, 0), (6102, 2, 2, '2026-08-03', 4, 0);
create table run_event_data (tran_num int, ins_num int, ins_type int, toolset int, ins_para_seq_num int,
  ins_seq_num int, event_num bigint);
insert into run_event_data values (1101, 6101, 2001, 1, 0, 0, 71101), (1101, 6101, 2001, 1, 1, 0, 71102);
-- Items of a fixed/float confirmation: pay/receive, rates and payment dates of both legs.
create table run_items (internal_field_name varchar(64), output_field_name varchar(64));
insert into run_items values ('olfFxFlt', 'olfFxFlt'), ('olfPayRec', 'olfPayRec'), ('olfRate', 'olfRate'),
  ('olfNotnl', 'olfNotnl'), ('olfPymtPeriod', 'olfPymtPeriod'), ('olfPymtCategory', 'olfPymtCategory'),
  ('olfPymtConv', 'olfPymtConv'), ('olfFirstPymtDate', 'olfFirstPymtDate'), ('olfLastPymtDate', 'olfLastPymtDate'),
  ('olfLastResetDate', 'olfLastResetDate'),
  ('olfFxFltS2', 'olfFxFltS2'), ('olfPayRecS2', 'olfPayRecS2'), ('olfRateS2', 'olfRateS2'),
  ('olfProjIndexS2', 'olfProjIndexS2'), ('olfIdxLabelS2', 'olfIdxLabelS2'), ('olfIndexTenorS2', 'olfIndexTenorS2'),
  ('olfAvgTypeS2', 'olfAvgTypeS2'), ('olfPymtPeriodS2', 'olfPymtPeriodS2'),
  ('olfFirstPymtDateS2', 'olfFirstPymtDateS2'), ('olfLastPymtDateS2', 'olfLastPymtDateS2'),
  ('olfLastResetDateS2', 'olfLastResetDateS2');
