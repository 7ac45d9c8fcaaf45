-- Metal deals with settlement accounts: deal 2001 settles between two active metal accounts;
-- deal 2002's external account is closed (status 2) and deal 2003's internal account is a cash
-- account, so those sides stay empty. Deal 2004 settles in currency (unit 0): no metal accounts.
insert into ref_table (ref_name, id, name) values
  ('ACCOUNT_CLASS_TABLE', 4, 'Metal Account'), ('ACCOUNT_CLASS_TABLE', 5, 'Cash Account');
insert into USER_const_repository (context, sub_context, name, str_value) values
  ('BackOffice', 'OLI-MetalAccount', 'logLevel', 'Info');
insert into account (account_id, account_number, account_name, account_status, account_class) values
  (301, 'MA-INT-001', 'Our Gold Vault', 1, 4), (302, 'MA-EXT-777', 'Bullion Bank Unallocated', 1, 4),
  (303, 'CA-INT-010', 'Our EUR Account', 1, 5), (304, 'MA-EXT-999', 'Closed Metal Account', 2, 4);
insert into ab_tran_event (event_num, tran_num, event_type, unit) values
  (80001, 2001, 14, 60), (80002, 2001, 98, 60), (80003, 2002, 14, 60), (80004, 2003, 14, 60),
  (80005, 2004, 14, 0);
insert into ab_tran_event_settle (event_num, int_account_id, ext_account_id) values
  (80001, 301, 302), (80002, 301, 302), (80003, 301, 304), (80004, 303, 302), (80005, 301, 302);
create table run_event_data (tran_num int, event_num bigint, event_type int);
insert into run_event_data values
  (2001, 80001, 14), (2001, 80002, 98), (2002, 80003, 14), (2003, 80004, 14), (2004, 80005, 14);
