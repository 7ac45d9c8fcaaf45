// Stand-in for the host API (com.olf.openjvs): not the real host.
// Reference tables; Ref looks names up in ref_table by the constant's name(). Ids are this stand-in's choice; data files use them.
package com.olf.openjvs.enums;

public enum SHM_USR_TABLES_ENUM {
    ACCOUNT_CLASS_TABLE(1),
    BUY_SELL_TABLE(2),
    CFLOW_TYPE_TABLE(3),
    CURRENCY_TABLE(4),
    DOC_STATUS_TABLE(5),
    EVENT_TYPE_TABLE(6),
    IDX_GROUP_TABLE(7),
    IDX_MARKET_TABLE(8),
    IDX_UNIT_TABLE(9),
    INFO_GROUP_TABLE(10),
    INSTRUMENTS_TABLE(11),
    INS_OR_TRAN_TABLE(12),
    INS_TYPE_TABLE(13),
    LANGUAGE_CATEGORY_TABLE(14),
    LAW_TYPE_TABLE(15),
    NO_YES_TABLE(16),
    PARTY_TABLE(17),
    PWR_CTL_AREA_TABLE(18),
    PWR_LOCATION_TABLE(19),
    PWR_PRODUCT_TABLE(20),
    PWR_REGION_TABLE(21),
    SCRIPT_TABLE(22),
    STLDOC_DEFINITIONS_TABLE(23),
    STLDOC_DOCUMENT_STATUS_TABLE(24),
    STLDOC_DOCUMENT_TYPE_TABLE(25),
    TIME_ZONE_TABLE(26),
    UNIT_DISPLAY_TABLE(27);

    private final int id;

    SHM_USR_TABLES_ENUM(int id) {
        this.id = id;
    }

    public int toInt() {
        return id;
    }

    /** The constant with this id, or null when there is none. */
    public static SHM_USR_TABLES_ENUM fromInt(int id) {
        for (SHM_USR_TABLES_ENUM value : values()) {
            if (value.id == id) {
                return value;
            }
        }
        return null;
    }
}
