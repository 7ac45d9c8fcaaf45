-- Stand-in for the host API (com.olf.openjvs): not the real host.
-- Trade tables that only the Transaction and Power stand-ins use (no project SQL names them).

-- Transaction fields beyond the ab_tran header, one row per TRANF_FIELD constant name, side (leg, 0-based)
-- and sequence numbers. value: what getField gives (names for reference fields, yyyy-MM-dd for dates).
-- id: what getFieldInt gives for a reference field (NULL: getFieldInt reads value as a number or date).
create table tran_field (
    tran_num int not null,
    field_name varchar(64) not null,
    side int default 0 not null,
    seq_num int default 0 not null,
    seq_num2 int default 0 not null,
    value varchar(255),
    id int,
    primary key (tran_num, field_name, side, seq_num, seq_num2)
);

-- Power products and the product matrices they expand to (Power.expandProductTable).
create table pwr_product_matrix (
    product_id int not null,
    matrix_id int not null
);

-- Delivery hours of a price band per weekday (1 = Monday .. 7 = Sunday), seconds of the day,
-- end_time 86400 = midnight at the end of the day (Power.computeDeliveryHoursInPeriod).
create table pwr_price_band_hours (
    price_band_id int not null,
    day_of_week int not null,
    start_time int not null,
    end_time int not null
);
