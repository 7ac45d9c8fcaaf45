-- Deal 8002 with our subsidiary (internal LE 40 / BU 41) as counterparty.
delete from run_event_data;
insert into run_event_data values (8002, 93003, 20, 21, 40, 41);
