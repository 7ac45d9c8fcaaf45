-- Tax type determination: five deals of internal party 101 (Germany). Toolset 4 (commodity swap) has a
-- tax configuration, toolset 2 (option) has none. Party info "VAT Group" decides the subtype where set.
insert into USER_const_repository (context, sub_context, name, str_value) values
  ('BackOffice', 'OLI-TaxSettlements', 'Internal VAT Group', 'VAT Group'),
  ('BackOffice', 'OLI-TaxSettlements', 'Internal Tax Subtype', 'Intra Group'),
  ('BackOffice', 'OLI-TaxSettlements', 'logLevel', 'Info');
insert into idx_tax_configuration (toolset_id, tax_configuration) values (4, 1), (2, 0);
insert into geographic_zone (id_number, name) values (1, 'European Union'), (2, 'Third Country');
insert into country (id_number, name, geographic_zone) values (10, 'Germany', 1), (11, 'France', 1), (12, 'Norway', 2);
insert into party (party_id, short_name, long_name, int_ext) values
  (101, 'DRX DE', 'Dratatix Germany GmbH', 0), (102, 'DRX FR', 'Dratatix France SAS', 0),
  (201, 'SW BERLIN', 'Stadtwerke Berlin AG', 1), (202, 'EDF TRADING', 'EDF Trading SA', 1),
  (203, 'STATKRAFT', 'Statkraft AS', 1);
insert into party_address (party_id, default_flag, country) values
  (101, 1, 10), (102, 1, 11), (201, 1, 10), (202, 1, 11), (203, 0, 12), (203, 1, 12);
insert into party_info_types (type_id, type_name, party_class, int_ext, multi_select_flag) values (30, 'VAT Group', 0, 0, 0);
insert into party_info (party_id, type_id, value) values (101, 30, 'yes'), (102, 30, 'yes'), (203, 30, 'no');
insert into tax_tran_type (type_name) values ('Germany'), ('France');
insert into tax_tran_subtype (subtype_name) values
  ('Germany (Domestic)'), ('European Union'), ('Third Country'), ('Intra Group'), ('Nordic Pool');
insert into ref_table (ref_name, id, name) values
  ('PARTY_TABLE', 101, 'DRX DE'), ('PARTY_TABLE', 102, 'DRX FR'), ('PARTY_TABLE', 201, 'SW BERLIN'),
  ('PARTY_TABLE', 202, 'EDF TRADING'), ('PARTY_TABLE', 203, 'STATKRAFT');
-- 3001 domestic, 3002 zone (France), 3003 both parties "yes" (internal subtype), 3004 external "no"
-- (Norway: zone), 3005 option without tax configuration.
insert into ab_tran (tran_num, deal_tracking_num, ins_num, tran_status) values
  (3001, 3001, 6001, 3), (3002, 3002, 6002, 3), (3003, 3003, 6003, 3), (3004, 3004, 6004, 3), (3005, 3005, 6005, 3);
insert into tran_field (tran_num, field_name, value, id) values
  (3001, 'TRANF_TOOLSET_ID', 'ComSwap', 4), (3001, 'TRANF_INTERNAL_LENTITY', 'DRX DE', 101), (3001, 'TRANF_EXTERNAL_LENTITY', 'SW BERLIN', 201),
  (3002, 'TRANF_TOOLSET_ID', 'ComSwap', 4), (3002, 'TRANF_INTERNAL_LENTITY', 'DRX DE', 101), (3002, 'TRANF_EXTERNAL_LENTITY', 'EDF TRADING', 202),
  (3003, 'TRANF_TOOLSET_ID', 'ComSwap', 4), (3003, 'TRANF_INTERNAL_LENTITY', 'DRX DE', 101), (3003, 'TRANF_EXTERNAL_LENTITY', 'DRX FR', 102),
  (3004, 'TRANF_TOOLSET_ID', 'ComSwap', 4), (3004, 'TRANF_INTERNAL_LENTITY', 'DRX DE', 101), (3004, 'TRANF_EXTERNAL_LENTITY', 'STATKRAFT', 203),
  (3005, 'TRANF_TOOLSET_ID', 'Option', 2), (3005, 'TRANF_INTERNAL_LENTITY', 'DRX DE', 101), (3005, 'TRANF_EXTERNAL_LENTITY', 'SW BERLIN', 201);
create table run_deal_info (tran_num int);
insert into run_deal_info values (3001), (3002), (3003), (3004), (3005);
