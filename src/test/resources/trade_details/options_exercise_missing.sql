-- With options_gas_sell.sql: one of the gas option's three monthly exercised events is missing, so the schedule builder gives no schedule.
delete from ab_tran_event where event_num = 81205;
