// Stand-in for the host API (com.olf.openjvs): not the real host.
// Column types of a Table. Ids as agreed in the shared contract.
package com.olf.openjvs.enums;

public enum COL_TYPE_ENUM {
    COL_INT(0),
    COL_DOUBLE(1),
    COL_STRING(2),
    COL_INT64(3),
    COL_TABLE(4),
    COL_DATE_TIME(5);

    private final int id;

    COL_TYPE_ENUM(int id) {
        this.id = id;
    }

    public int toInt() {
        return id;
    }

    /** The constant with this id, or null when there is none. */
    public static COL_TYPE_ENUM fromInt(int id) {
        for (COL_TYPE_ENUM value : values()) {
            if (value.id == id) {
                return value;
            }
        }
        return null;
    }
}
