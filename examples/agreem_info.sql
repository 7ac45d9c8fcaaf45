-- Deal 2001 under party agreement 300 (ISDA master): agreement document, two info fields and
-- four languages of which two are effective today (one ended, one starts in the future).
insert into ref_table (ref_name, id, name) values
  ('DOC_STATUS_TABLE', 2, 'Signed'), ('LAW_TYPE_TABLE', 1, 'English Law'),
  ('INFO_GROUP_TABLE', 1, 'Netting'), ('LANGUAGE_CATEGORY_TABLE', 1, 'Legal'), ('LANGUAGE_CATEGORY_TABLE', 2, 'Credit');
insert into ab_tran (tran_num, deal_tracking_num, ins_num, tran_status) values (2001, 2001, 6001, 3), (2002, 2002, 6002, 3);
insert into ab_tran_agreement (tran_num, party_agreement_id) values (2001, 300), (2002, 301);
insert into doc_type (id_number, name) values (10, 'ISDA Master Agreement');
insert into ab_tran_document_view values
  (2001, 300, 10, 2, '2019-06-14', '2019-07-01', '2029-06-30', 'ISDA 2002 with CSA', 'EXT-300', 'INT-300', 1);
insert into document_view (party_agreement_id, invoice_terms, agreement_name) values (300, 'Net 30 days', 'ISDA Bank A'), (301, 'Net 10 days', 'ISDA Bank B');
insert into doc_info_types (type_id, type_name, info_group) values
  (20015, 'Threshold Amount', 1), (20016, 'Credit Support Provider', null), (20017, 'Rating Trigger', 1);
insert into doc_info (doc_id, type_id, value) values
  (300, 20015, '5,000,000 EUR'), (300, 20016, 'Parent Holding plc'), (301, 20015, '1,000,000 EUR');
insert into agreement_language_catalog values
  (1, 'Governing Law', 'This Agreement is governed by English law.', 1),
  (2, 'Set-off', 'Set-off applies to all Transactions.', 1),
  (3, 'Collateral', 'Collateral is transferred under the CSA.', 2),
  (4, 'Cross Default', 'Cross default threshold applies.', 2);
insert into party_agreement_to_language values
  (300, 1, '2019-07-01', null), (300, 2, '2019-07-01', '2020-12-31'),
  (300, 3, '2099-01-01', null), (300, 4, '2019-07-01', '2099-12-31'), (301, 2, '2019-07-01', null);
create table run_event_data (tran_num int, ins_num int, event_num bigint);
insert into run_event_data values (2001, 6001, 80001), (2001, 6001, 80002);
