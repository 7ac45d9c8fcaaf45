-- Power deals: 1301 standard base product 1-3 Apr 2026 with daily schedule rows (Europe/Berlin),
-- 1302 peak product 4-8 May 2026 without schedule rows (hours from the product matrix), 1303 a
-- commodity swap (another toolset). The module reads the first event data row: deal 1301.
insert into ref_table (ref_name, id, name) values
  ('TIME_ZONE_TABLE', 31, 'Europe/Berlin'), ('IDX_UNIT_TABLE', 10, 'MWh'),
  ('NO_YES_TABLE', 0, 'No'), ('NO_YES_TABLE', 1, 'Yes'), ('EVENT_TYPE_TABLE', 7, 'Power Delivery'),
  ('INSTRUMENTS_TABLE', 1047, 'PWR-SWAP'), ('CURRENCY_TABLE', 1, 'EUR');
insert into ab_tran (tran_num, deal_tracking_num, ins_num, tran_status, buy_sell, currency, trade_date, start_date, maturity_date)
values (1301, 1301, 6301, 3, 0, 1, '2026-03-20', '2026-04-01', '2026-04-03'),
       (1302, 1302, 6302, 3, 0, 1, '2026-03-20', '2026-05-04', '2026-05-08'),
       (1303, 1303, 6303, 3, 0, 1, '2026-03-20', '2026-04-01', '2026-04-30');
insert into tran_field (tran_num, field_name, side, value, id) values
  (1301, 'TRANF_TOOLSET_ID', 0, 'Power', 8), (1301, 'TRANF_INS_TYPE', 0, 'PWR-SWAP', 1047),
  (1301, 'TRANF_PWR_PRODUCT', 0, 'DE Base', 20001), (1301, 'TRANF_AREF', 0, 'OASIS-77120', null),
  (1301, 'TRANF_POR_LOCATION', 0, 'TenneT DE', 711), (1301, 'TRANF_POD_LOCATION', 0, 'Amprion', 712),
  (1301, 'TRANF_RATE_SPD', 0, '1.25', null), (1301, 'TRANF_TIME_ZONE', 0, 'Europe/Berlin', 31),
  (1301, 'TRANF_CURRENCY', 1, 'EUR', 1), (1301, 'TRANF_PROJ_INDEX', 0, 'PWR.EEX.DE', 1),
  (1302, 'TRANF_TOOLSET_ID', 0, 'Power', 8), (1302, 'TRANF_INS_TYPE', 0, 'PWR-SWAP', 1047),
  (1302, 'TRANF_PWR_PRODUCT', 0, 'DE Peak*', 20002), (1302, 'TRANF_AREF', 0, 'OASIS-77121', null),
  (1302, 'TRANF_TIME_ZONE', 0, 'Europe/Berlin', 31), (1302, 'TRANF_PROJ_INDEX', 0, 'PWR.EEX.DE', 1),
  (1303, 'TRANF_TOOLSET_ID', 0, 'ComSwap', 4), (1303, 'TRANF_PWR_PRODUCT', 0, 'DE Base', 20001);
insert into ins_formula (ins_num) values (6301);
-- trading schedule (status 1) of deal 1301: one row per delivery day, local midnight to midnight
insert into tran_schedule_details (schedule_id, tran_num, param_seq_num, profile_seq_num, bav_flag, status, unit) values
  (931, 1301, 1, 0, 1, 1, 10), (932, 1301, 1, 0, 1, 1, 10), (933, 1301, 1, 0, 1, 1, 10);
insert into tran_schedule_time_details (schedule_id, gmt_start_date_time, gmt_end_date_time, loc_start_date_time,
  loc_end_date_time, schedule_rate, price) values
  (931, '2026-03-31 22:00', '2026-04-01 22:00', '2026-04-01 00:00', '2026-04-02 00:00', 25, 84.5),
  (932, '2026-04-01 22:00', '2026-04-02 22:00', '2026-04-02 00:00', '2026-04-03 00:00', 25, 84.5),
  (933, '2026-04-02 22:00', '2026-04-03 22:00', '2026-04-03 00:00', '2026-04-04 00:00', 25, 84.5);
-- product matrix of DE Peak: weekdays 08:00-20:00
insert into pwr_product_matrix (product_id, matrix_id) values (20002, 501);
insert into pwr_product_matrix_detail (matrix_id, price_band_id) values (501, 601), (501, 601);
insert into pwr_price_band_hours (price_band_id, day_of_week, start_time, end_time) values
  (601, 1, 28800, 72000), (601, 2, 28800, 72000), (601, 3, 28800, 72000), (601, 4, 28800, 72000), (601, 5, 28800, 72000);
create table run_event_data (tran_num int, ins_num int, ins_type int, event_type int, event_date date, event_num bigint);
insert into run_event_data values (1301, 6301, 1047, 7, '2026-04-01', 91301);
