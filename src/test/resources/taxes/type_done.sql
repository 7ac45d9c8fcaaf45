insert into tran_field (tran_num, field_name, value) values
  (3001, 'TRANF_TAX_TRAN_TYPE', 'Germany'), (3001, 'TRANF_TAX_TRAN_SUBTYPE', 'Germany (Domestic)'),
  (3002, 'TRANF_TAX_TRAN_TYPE', 'Germany'), (3002, 'TRANF_TAX_TRAN_SUBTYPE', 'European Union'),
  (3003, 'TRANF_TAX_TRAN_TYPE', 'Germany'), (3003, 'TRANF_TAX_TRAN_SUBTYPE', 'Intra Group'),
  (3004, 'TRANF_TAX_TRAN_TYPE', 'Germany'), (3004, 'TRANF_TAX_TRAN_SUBTYPE', 'Third Country');
