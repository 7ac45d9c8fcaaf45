// Stand-in for the host API (com.olf.openjvs): not the real host.
// Which row of a group Table.findInt/findString returns. Ids are this stand-in's choice; data files use them.
package com.olf.openjvs.enums;

public enum SEARCH_ENUM {
    FIRST_IN_GROUP(0),
    LAST_IN_GROUP(1);

    private final int id;

    SEARCH_ENUM(int id) {
        this.id = id;
    }

    public int toInt() {
        return id;
    }

    /** The constant with this id, or null when there is none. */
    public static SEARCH_ENUM fromInt(int id) {
        for (SEARCH_ENUM value : values()) {
            if (value.id == id) {
                return value;
            }
        }
        return null;
    }
}
