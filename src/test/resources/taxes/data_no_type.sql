delete from tran_event_info_types where type_name = 'Taxed Event Num';
