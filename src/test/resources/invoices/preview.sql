-- The generation of invoice 103 as a preview.
create table run_settings (name varchar(64), value varchar(255));
insert into run_settings values ('View/Process', 'View');
