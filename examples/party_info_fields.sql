-- Our LE 20 / BU 21 trade with the external LE 30 / BU 31. Party info types per class (0 LE, 1 BU)
-- and side (int_ext 0 internal, 1 external); the LE and BU both hold a "Sanctions Check" value.
insert into party (party_id, short_name, long_name, int_ext) values
  (20, 'OURBANK LE', 'Our Bank AG', 0), (21, 'OURBANK METALS', 'Our Bank Metals Desk', 0),
  (30, 'ACME LE', 'Acme Mining Ltd', 1), (31, 'ACME TRADING', 'Acme Trading Desk', 1),
  (40, 'OURSUB LE', 'Our Subsidiary GmbH', 0), (41, 'OURSUB BU', 'Our Subsidiary Treasury', 0);
insert into party_info_types (type_id, type_name, party_class, int_ext) values
  (101, 'LEI', 0, 0), (102, 'Company Register', 0, 0), (103, 'Desk Code', 1, 0),
  (111, 'VAT Number', 0, 1), (112, 'Sanctions Check', 0, 1), (113, 'SWIFT BIC', 1, 1), (114, 'Sanctions Check BU', 1, 1);
insert into party_info (party_id, type_id, value) values
  (20, 101, '5299000OURBANK00001'), (20, 102, 'HRB 1234'), (21, 103, 'MET-01'),
  (30, 111, 'GB123456789'), (30, 112, 'Passed 2024'), (31, 112, 'Approved'), (31, 113, 'ACMEGB2L'),
  (40, 101, '5299000OURSUB000002'), (41, 103, 'TRS-07');
create table run_event_data (tran_num int, event_num bigint, internal_lentity int, internal_bunit int,
  external_lentity int, external_bunit int);
insert into run_event_data values (8001, 93001, 20, 21, 30, 31), (8001, 93002, 20, 21, 30, 31);
