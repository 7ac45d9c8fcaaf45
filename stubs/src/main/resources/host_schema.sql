-- Stand-in for the host API (com.olf.openjvs): not the real host.
-- Plain schema of the host tables that the project's SQL and the stand-in read or write, with
-- only the columns used. Loaded first by com.olf.openjvs.Runner (H2, DATABASE_TO_LOWER=TRUE).
-- Dates: DATE; date-times: TIMESTAMP; event numbers: BIGINT (read as int64); ids: INT.

-- reference names per SHM_USR_TABLES_ENUM constant (Ref.getName/getValue, Table ref formats)
create table ref_table (ref_name varchar(64), id int, name varchar(255));
-- privileges granted to the user (Util.userCanAccess)
create table user_privilege (priv_id int);

-- saved queries (Query.run/executeDirect, BO_CommonLogic.Query.run): node_type 3 = query,
-- query_sql = plain SQL whose first column gives tran or event numbers
create table dir_node (node_id int, node_name varchar(255), node_type int, category int, client_data_id int);
create table query_primary (group_id int, result_table_name varchar(64), query_sql varchar(4000));
-- query result tables (Query.tableQueryInsert)
create table query_result (unique_id int, query_result int);
create table query_result_plugin (unique_id int, query_result int);
create table query_result64_plugin (unique_id int, query_result bigint);

-- deals and events
create table ab_tran (tran_num int, deal_tracking_num int, ins_num int, tran_status int, buy_sell int,
    currency int, price double precision, trade_date date, start_date date, maturity_date date);
create table ab_tran_event (event_num bigint, tran_num int, para_tran_num int, ins_num int,
    ins_para_seq_num int, ins_seq_num int, event_type int, event_source int, event_date date,
    pymt_type int, unit int, para_position double precision, para_price_rate double precision);
create view ab_tran_event_view as select * from ab_tran_event;
create table ab_tran_event_settle (event_num bigint, int_account_id int, ext_account_id int);
create table tran_event_info_types (type_id int, type_name varchar(255));
create table ab_tran_event_info (event_num bigint, type_id int, value varchar(255));
create table tran_info_types (type_id int, type_name varchar(255), ins_or_tran int);
create table ab_tran_info (tran_num int, type_id int, value varchar(255));
create table stl_ppa (tran_num int, event_num bigint, original_tran_event_num bigint);
create table account (account_id int, account_number varchar(255), account_name varchar(255), account_status int,
    account_class int);

-- instruments, legs, profiles, resets, options
create table instruments (id_number int, base_ins_id int);
create table parameter (ins_num int, param_seq_num int, fx_flt int, currency int, unit int,
    proj_index int, start_date date);
create table ins_parameter (ins_num int, param_seq_num int, fx_flt int, currency int, unit int,
    start_date date, option_type int, option_lead_time varchar(32), param_id int, param_group int);
create table ins_parameter_info (ins_num int, param_seq_num int, type_id int, value varchar(255));
create table profile (ins_num int, param_seq_num int, profile_seq_num int, start_date timestamp,
    end_date timestamp, pymt_date date, pymt double precision, notnl double precision);
create table reset (ins_num int, param_seq_num int, reset_seq_num int, reset_date date, calc_type int,
    value double precision);
create view reset_view as select ins_num, param_seq_num, reset_seq_num, reset_date, value from reset;
create table ins_option (ins_num int, param_seq_num int, option_seq_num int, beg_exercise_date date,
    end_exercise_date date);
create table ins_formula (ins_num int);
create table ins_tax (tran_num int, param_seq_num int, tax_seq_num int, profile_seq_num int,
    cflow_seq_num int, tax_rate_id int);
create table tax_rate (tax_rate_id int, rate_name varchar(255), short_name varchar(255),
    rate_description varchar(255));
create table currency (id_number int, name varchar(64));
create table idx_unit (unit_id int, unit_label varchar(64));
create table idx_def (index_id int, index_version_id int, index_name varchar(255), label varchar(255),
    db_status int, idx_group int);
create table idx_info_types (type_id int, type_name varchar(255), idx_market int);
create table idx_info (index_id int, type_id int, info_value varchar(255));
create table time_zone_cnvrt (time_zone_id int, start_gmt_time timestamp, end_gmt_time timestamp, "offset" int);

-- schedules (power / commodity)
create table tran_schedule_details (schedule_id int, tran_num int, param_seq_num int, profile_seq_num int,
    bav_flag int, status int, unit int);
create table tran_schedule_time_details (schedule_id int, gmt_start_date_time timestamp,
    gmt_end_date_time timestamp, loc_start_date_time timestamp, loc_end_date_time timestamp,
    schedule_rate double precision, price double precision);
create view tran_schedule_details_view as
    select tsd.tran_num, tsd.param_seq_num, tsd.profile_seq_num, tsd.status, tsd.unit,
           tstd.gmt_start_date_time, tstd.gmt_end_date_time, tstd.loc_start_date_time,
           tstd.loc_end_date_time, tstd.schedule_rate, tstd.price
      from tran_schedule_details tsd join tran_schedule_time_details tstd on tsd.schedule_id = tstd.schedule_id;
create table comm_schedule_header (ins_num int, bav_flag int, loc_start_date_time timestamp,
    loc_end_date_time timestamp);
create table pwr_product_matrix_detail (matrix_id int, price_band_id int);
create table pwr_tran_aux_data (tran_num int, commodity int, region int, ctl_area_id int,
    pt_of_delivery_loc int, pt_of_receipt_loc int, time_zone int, product int);
create table pwr_sub_ctl_area (id_number int, name varchar(255), inactive int, region int, ctl_area int);
create table pwr_phys_param (ins_num int, param_seq_num int, location_id int, commodity int,
    sub_commodity int, product int, time_zone int);
create table phys_header (ins_num int, pricing_level int);
create table gas_phys_param (ins_num int, param_seq_num int, product_id int, location_id int, time_zone int);
create table gas_phys_location (location_id int, location_name varchar(255), loc_long_name varchar(255),
    time_zone_id int, zone_id int, pipeline_id int);
create table gas_phys_zones (zone_id int, pipeline_id int, zone_name varchar(255));
create table gas_phys_pipelines (pipeline_id int, pipeline_name varchar(255), unit int, ins_type int, time_zone int);

-- parties, agreements, taxes
create table party (party_id int, short_name varchar(255), long_name varchar(255), int_ext int);
create table party_address (party_id int, default_flag int, country int);
create table country (id_number int, name varchar(255), geographic_zone int);
create table geographic_zone (id_number int, name varchar(255));
create table party_info_types (type_id int, type_name varchar(255), party_class int, int_ext int,
    multi_select_flag int);
create table party_info (party_id int, type_id int, value varchar(255));
create table idx_tax_configuration (toolset_id int, tax_configuration int);
create table tax_tran_type (type_name varchar(255));
create table tax_tran_subtype (subtype_name varchar(255));
create table ab_tran_agreement (tran_num int, party_agreement_id int);
create table doc_info_types (type_id int, type_name varchar(255), info_group int);
create table doc_info (doc_id int, type_id int, value varchar(255));
create table agreement_language_catalog (language_id int, language_title varchar(255),
    language_detail varchar(4000), language_category_id int);
create table party_agreement_to_language (party_agreement_id int, language_id int,
    effective_start_date date, effective_end_date date);
create table ab_tran_document_view (tran_num int, doc_id int, doc_type int, doc_status int,
    doc_status_date date, cov_start_date date, cov_end_date date, description varchar(255),
    ext_ref varchar(255), int_ref varchar(255), law_type int);
create table doc_type (id_number int, name varchar(255));
create table document_view (party_agreement_id int, invoice_terms varchar(255), agreement_name varchar(255));

-- settlement documents (StlDoc): a definition gives the document type and the status of new documents
create table stldoc_definitions (stldoc_def_id int, doc_type int, doc_status int);
create table stldoc_header (document_num int, doc_version int, doc_type int, doc_status int,
    stldoc_def_id int, total_amount double precision, currency int, unit int, doc_issue_date date,
    pymt_due_date date);
create table stldoc_details (document_num int, doc_version int, tran_num int, event_num bigint,
    settle_amount double precision);
create table stldoc_info_types (type_id int, type_name varchar(255), doc_type int);
create table stldoc_info (document_num int, type_id int, value varchar(255));
