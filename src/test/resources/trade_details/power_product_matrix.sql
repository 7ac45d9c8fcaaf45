-- Runs the module on deal 1302 of examples/power.sql (no schedule rows: hours from the product matrix).
update run_event_data set tran_num = 1302, ins_num = 6302, event_date = '2026-05-04';
create table run_items (internal_field_name varchar(64), output_field_name varchar(64));
insert into run_items values ('olfHours', 'olfHours'), ('olfPWRProduct', 'olfPWRProduct'), ('olfIsStdPWRProduct', 'olfIsStdPWRProduct');
