-- Invoice 102, already issued on 5 March 2024.
create table run_event_data (document_num int, event_num bigint, settle_amount double precision,
  settle_ccy int, settle_unit int, doc_issue_date date);
insert into run_event_data values (102, 70004, -800, 51, 0, '2024-03-05'), (102, 70005, -152, 51, 0, '2024-03-05');
