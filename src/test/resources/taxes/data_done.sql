insert into ab_tran_event_info (event_num, type_id, value) values
  (900002, 40, '900001'), (900002, 41, 'DE VAT 19%'), (900001, 41, 'de vat 19%'), (900003, 41, 'DE VAT 19%'),
  (900012, 40, '900011'), (900012, 41, 'DE Energy Tax'), (900011, 41, 'DE Energy Tax'), (900021, 41, 'DE VAT 19%');
