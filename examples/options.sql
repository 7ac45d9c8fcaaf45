-- A power option (deal 1201, monthly call, bought, European, cash settled, peak hours Apr-Jun 2026)
-- and a gas option (deal 1202, monthly put, sold, American, physical). The module reads the first
-- event data row: deal 1201.
insert into ref_table (ref_name, id, name) values
  ('PARTY_TABLE', 20101, 'DRATATIX TRADING BU'), ('PARTY_TABLE', 20201, 'NORDIC ENERGY AS BU'),
  ('TIME_ZONE_TABLE', 31, 'Europe/Berlin'), ('TIME_ZONE_TABLE', 32, 'Europe/London'),
  ('INSTRUMENTS_TABLE', 1025, 'PWR-OPT-CALL-M'), ('INSTRUMENTS_TABLE', 1012, 'COMM-OPT-PUT-M');
insert into currency (id_number, name) values (1, 'EUR'), (2, 'GBP');
insert into idx_unit (unit_id, unit_label) values (10, 'MWh'), (11, 'Therm');
insert into idx_def (index_id, index_version_id, index_name, label, db_status, idx_group) values
  (401, 1, 'GAS.NBP.MONTHLY', 'NBP Monthly', 1, 0);
insert into ab_tran (tran_num, deal_tracking_num, ins_num, tran_status, buy_sell, currency, price, trade_date)
values (1201, 1201, 6201, 3, 0, 1, 4.5, '2026-02-16'), (1202, 1202, 6202, 3, 1, 2, 0.8, '2026-02-17');
insert into tran_info_types (type_id, type_name, ins_or_tran) values (20301, 'Written Confirmation', 0);
insert into ab_tran_info (tran_num, type_id, value) values (1201, 20301, ' yes '), (1202, 20301, 'No');
insert into USER_const_repository (context, sub_context, name, str_value) values
  ('BackOffice', 'OLI-Options', 'written_conf_of_exercise', 'Written Confirmation');
insert into tran_field (tran_num, field_name, side, value, id) values
  (1201, 'TRANF_INS_TYPE', 0, 'PWR-OPT-CALL-M', 1025), (1201, 'TRANF_PUT_CALL', 0, 'Call', null),
  (1201, 'TRANF_OPTION_TYPE', 0, 'European', 0), (1201, 'TRANF_SETTLEMENT_TYPE', 0, 'Cash', 1),
  (1201, 'TRANF_RATE', 0, '62.5', null), (1201, 'TRANF_RATE', 1, '80', null),
  (1201, 'TRANF_PREMIUM_PER_UNIT', 0, '-4.5', null), (1201, 'TRANF_PREMIUM', 0, '-48600', null),
  (1201, 'TRANF_PREMIUM_DATE', 0, '2026-02-18', null), (1201, 'TRANF_TIME_ZONE', 0, 'Europe/Berlin', 31),
  (1202, 'TRANF_INS_TYPE', 0, 'COMM-OPT-PUT-M', 1012), (1202, 'TRANF_PUT_CALL', 0, 'Put', null),
  (1202, 'TRANF_OPTION_TYPE', 0, 'American', 1), (1202, 'TRANF_SETTLEMENT_TYPE', 0, 'Physical', 2),
  (1202, 'TRANF_RATE_SPD', 2, '0.75', null),
  (1202, 'TRANF_PREMIUM_PER_UNIT', 0, '0.05', null), (1202, 'TRANF_PREMIUM', 0, '4600', null),
  (1202, 'TRANF_PREMIUM_DATE', 0, '2026-02-19', null), (1202, 'TRANF_COMM_TIME_ZONE', 1, 'Europe/London', 32);
-- power option: leg 0 the option, leg 1 the underlying (unit MWh); lead time 10:30 on leg 0
insert into ins_parameter (ins_num, param_seq_num, fx_flt, currency, unit, option_lead_time) values
  (6201, 0, 0, 1, 10, '10:30'), (6201, 1, 0, 1, 10, ''),
  (6202, 0, 1, 2, 11, '2'), (6202, 1, 0, 2, 11, ''), (6202, 2, 1, 2, 11, '');
-- gas option legs: leg 2 (the third) is the floating underlying, unit Therm
insert into parameter (ins_num, param_seq_num, fx_flt, currency, unit, proj_index) values
  (6202, 0, 1, 2, 11, 401), (6202, 1, 0, 2, 11, 401), (6202, 2, 1, 2, 11, 401);
-- premium cash settlements (event type 14, premium cash flow 4)
insert into ab_tran_event (event_num, tran_num, ins_num, event_type, pymt_type, event_date, para_position) values
  (81201, 1201, 6201, 14, 4, '2026-02-18', -48600), (81202, 1202, 6202, 14, 4, '2026-02-19', 4600),
  (81203, 1202, 6202, 25, 0, '2026-03-27', 0), (81204, 1202, 6202, 25, 0, '2026-04-28', 0),
  (81205, 1202, 6202, 25, 0, '2026-05-27', 0);
-- power schedule: peak 08:00-20:00 per month (bav_flag 1, rate > 0)
insert into tran_schedule_details (schedule_id, tran_num, param_seq_num, profile_seq_num, bav_flag) values
  (901, 1201, 1, 0, 1), (902, 1201, 1, 1, 1), (903, 1201, 1, 2, 1);
insert into tran_schedule_time_details (schedule_id, gmt_start_date_time, gmt_end_date_time, loc_start_date_time,
  loc_end_date_time, schedule_rate) values
  (901, '2026-04-01 06:00', '2026-04-30 18:00', '2026-04-01 08:00', '2026-04-30 20:00', 10),
  (902, '2026-05-01 06:00', '2026-05-31 18:00', '2026-05-01 08:00', '2026-05-31 20:00', 10),
  (903, '2026-06-01 06:00', '2026-06-30 18:00', '2026-06-01 08:00', '2026-06-30 20:00', 10);
-- power option exercise dates (no exercised events yet)
insert into ins_option (ins_num, param_seq_num, option_seq_num, end_exercise_date) values
  (6201, 0, 0, '2026-03-27'), (6201, 0, 1, '2026-04-28'), (6201, 0, 2, '2026-05-27');
-- gas delivery months Apr-Jun 2026, gas day 06:00-06:00
insert into comm_schedule_header (ins_num, bav_flag, loc_start_date_time, loc_end_date_time) values
  (6202, 1, '2026-04-01 06:00', '2026-05-01 06:00'), (6202, 1, '2026-05-01 06:00', '2026-06-01 06:00'),
  (6202, 1, '2026-06-01 06:00', '2026-07-01 06:00');
-- time zone offsets in minutes (summer time from 29 Mar 2026)
insert into time_zone_cnvrt (time_zone_id, start_gmt_time, end_gmt_time, "offset") values
  (31, '2025-10-26 01:00', '2026-03-29 01:00', 60), (31, '2026-03-29 01:00', '2026-10-25 01:00', 120),
  (32, '2025-10-26 01:00', '2026-03-29 01:00', 0), (32, '2026-03-29 01:00', '2026-10-25 01:00', 60);
create table run_event_data (tran_num int, ins_num int, ins_type int, toolset int, idx_group int,
  internal_bunit int, external_bunit int, buy_sell int, ins_sub_type int, event_num bigint);
insert into run_event_data values (1201, 6201, 1025, 8, 1, 20101, 20201, 0, 0, 81201);
