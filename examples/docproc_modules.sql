-- One sales invoice (document 4711) of deal 90001 (tran 100001): two cash settlements and their VAT events.
-- Data for the modules Generic, PartyData, SettleInfo, Commodity, Taxes and SettleTaxData, with one harmless
-- mistake for each of the data-driven ones: the external legal entity has no default address (country stays
-- empty), the external account 303 of event 800001 is not in the account table (its number and name stay
-- empty), location 'Oude Statenzijl' has no zone (the zone list skips it), the VAT event 800004 has no
-- "Tax Rate Name" event info (empty rate name). docproc_no_items.sql / docproc_unknown_item.sql add the
-- item-selection mistakes for Generic and Taxes.
insert into ref_table (ref_name, id, name) values
  ('CURRENCY_TABLE', 0, 'USD'), ('CURRENCY_TABLE', 1, 'EUR'),
  ('PARTY_TABLE', 20001, 'DRX TRADING BU'), ('PARTY_TABLE', 20002, 'DRX ENERGY LE'),
  ('PARTY_TABLE', 20011, 'NORDGAS BU'), ('PARTY_TABLE', 20012, 'NORDGAS LE');
insert into party (party_id, short_name, long_name, int_ext) values
  (20001, 'DRX TRADING BU', 'Dratatix Trading', 0), (20002, 'DRX ENERGY LE', 'Dratatix Energy AG', 0),
  (20011, 'NORDGAS BU', 'Nordgas Trading Desk', 1), (20012, 'NORDGAS LE', 'Nordgas Trading Ltd', 1);
insert into country (id_number, name, geographic_zone) values (1, 'Germany', 1), (2, 'United Kingdom', 2);
insert into party_address (party_id, default_flag, country) values (20002, 1, 1), (20002, 0, 2), (20012, 0, 2);
insert into account (account_id, account_number, account_name, account_status, account_class) values
  (301, 'DE89370400440532013000', 'DRX EUR Settlement', 1, 1), (302, 'GB29NWBK60161331926819', 'Nordgas EUR Account', 1, 1);
insert into ab_tran_event_settle (event_num, int_account_id, ext_account_id) values
  (800001, 301, 303), (800002, 301, 302), (800003, 301, 302), (800004, 301, 302);
insert into ab_tran (tran_num, deal_tracking_num, ins_num, tran_status, buy_sell, currency) values (100001, 90001, 50001, 3, 1, 1);
insert into tran_field (tran_num, field_name, value) values
  (100001, 'TRANF_TAX_TRAN_TYPE', 'Germany'), (100001, 'TRANF_TAX_TRAN_SUBTYPE', 'Europe (Non-EU)');
insert into gas_phys_pipelines (pipeline_id, pipeline_name) values (1, 'OGE'), (2, 'GTS');
insert into gas_phys_zones (zone_id, pipeline_id, zone_name) values (11, 1, 'THE H-Gas'), (21, 2, 'TTF Zone');
insert into gas_phys_location (location_id, location_name, zone_id, pipeline_id) values
  (101, 'Bunde', 11, 1), (102, 'Emden', 11, 1), (201, 'Oude Statenzijl', null, 2);
insert into gas_phys_param (ins_num, param_seq_num, location_id) values (50001, 0, 101), (50001, 1, 102), (50001, 2, 201);
insert into tran_event_info_types (type_id, type_name) values (30001, 'Taxed Event Num'), (30002, 'Tax Rate Name');
insert into ab_tran_event_info (event_num, type_id, value) values
  (800002, 30001, '800001'), (800002, 30002, 'DE VAT 19%'), (800004, 30001, '800003');
create table run_event_data (document_num int, deal_tracking_num int, tran_num int, ins_num int, event_num bigint,
  event_type int, event_date date, settle_amount double precision, settle_ccy int, internal_bunit int,
  external_bunit int, internal_lentity int, external_lentity int);
insert into run_event_data values
  (4711, 90001, 100001, 50001, 800001, 14, date '2024-03-15', 12500.0, 1, 20001, 20011, 20002, 20012),
  (4711, 90001, 100001, 50001, 800002, 98, date '2024-03-15', 2375.0, 1, 20001, 20011, 20002, 20012),
  (4711, 90001, 100001, 50001, 800003, 14, date '2024-03-28', 500.0, 1, 20001, 20011, 20002, 20012),
  (4711, 90001, 100001, 50001, 800004, 98, date '2024-03-28', 95.0, 1, 20001, 20011, 20002, 20012);
