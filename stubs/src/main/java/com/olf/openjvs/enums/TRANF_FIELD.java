// Stand-in for the host API (com.olf.openjvs): not the real host.
// Transaction fields read and written through Transaction.getField/setField. Ids are this stand-in's choice; data files use them.
package com.olf.openjvs.enums;

public enum TRANF_FIELD {
    TRANF_AREF(1),
    TRANF_AVG_PERIOD(2),
    TRANF_AVG_TYPE(3),
    TRANF_COMM_TIME_ZONE(4),
    TRANF_COMP_PERIOD(5),
    TRANF_CURRENCY(6),
    TRANF_EXTERNAL_LENTITY(7),
    TRANF_FLOAT_SPD(8),
    TRANF_FX_FLT(9),
    TRANF_HOL_LIST(10),
    TRANF_INS_NUM(11),
    TRANF_INS_TYPE(12),
    TRANF_INTERNAL_LENTITY(13),
    TRANF_MAT_DATE(14),
    TRANF_NOTNL(15),
    TRANF_NOTNL_CURRENCY(16),
    TRANF_ODC_BUY_SELL(17),
    TRANF_OPTION_TYPE(18),
    TRANF_PAYMENT_CONV(19),
    TRANF_PAY_REC(20),
    TRANF_POD_LOCATION(21),
    TRANF_POR_LOCATION(22),
    TRANF_PREMIUM(23),
    TRANF_PREMIUM_DATE(24),
    TRANF_PREMIUM_PER_UNIT(25),
    TRANF_PRICE_UNIT_CONV(26),
    TRANF_PROJ_INDEX(27),
    TRANF_PROJ_INDEX_TENOR(28),
    TRANF_PUT_CALL(29),
    TRANF_PWR_PRODUCT(30),
    TRANF_PYMT_PERIOD(31),
    TRANF_RATE(32),
    TRANF_RATE_SPD(33),
    TRANF_REF_SOURCE(34),
    TRANF_RESET_HOL_LIST(35),
    TRANF_RESET_VALUE_STATUS(36),
    TRANF_SETTLEMENT_TYPE(37),
    TRANF_START_DATE(38),
    TRANF_TAX_TRAN_SUBTYPE(39),
    TRANF_TAX_TRAN_TYPE(40),
    TRANF_TIME_ZONE(41),
    TRANF_TOOLSET_ID(42),
    TRANF_UNIT_CONV_FACTOR(43),
    TRANF_YIELD_BASIS(44);

    private final int id;

    TRANF_FIELD(int id) {
        this.id = id;
    }

    public int toInt() {
        return id;
    }

    /** The constant with this id, or null when there is none. */
    public static TRANF_FIELD fromInt(int id) {
        for (TRANF_FIELD value : values()) {
            if (value.id == id) {
                return value;
            }
        }
        return null;
    }
}
