-- Deal 1304 on top of examples/power.sql: a one-day custom product (not standard) with two
-- deliveries, 10:00-11:30 and 13:15-14:15 local (Europe/Berlin, GMT+2), on a 30-minute grid.
insert into ab_tran (tran_num, deal_tracking_num, ins_num, tran_status, buy_sell, currency, trade_date, start_date, maturity_date)
values (1304, 1304, 6304, 3, 0, 1, '2026-03-20', '2026-04-02', '2026-04-02');
insert into tran_field (tran_num, field_name, side, value, id) values
  (1304, 'TRANF_TOOLSET_ID', 0, 'Power', 8), (1304, 'TRANF_INS_TYPE', 0, 'PWR-SWAP', 1047),
  (1304, 'TRANF_PWR_PRODUCT', 0, 'DE Custom*', 20003), (1304, 'TRANF_TIME_ZONE', 0, 'Europe/Berlin', 31);
insert into tran_schedule_details (schedule_id, tran_num, param_seq_num, profile_seq_num, bav_flag, status, unit) values
  (941, 1304, 1, 0, 1, 1, 10), (942, 1304, 1, 0, 1, 1, 10);
insert into tran_schedule_time_details (schedule_id, gmt_start_date_time, gmt_end_date_time, loc_start_date_time,
  loc_end_date_time, schedule_rate, price) values
  (941, '2026-04-02 08:00', '2026-04-02 09:30', '2026-04-02 10:00', '2026-04-02 11:30', 10, 90),
  (942, '2026-04-02 11:15', '2026-04-02 12:15', '2026-04-02 13:15', '2026-04-02 14:15', 20, 95);
update run_event_data set tran_num = 1304, ins_num = 6304, event_date = '2026-04-02';
create table run_items (internal_field_name varchar(64), output_field_name varchar(64));
insert into run_items values ('olfDeliDetailsFlag', 'olfDeliDetailsFlag');
