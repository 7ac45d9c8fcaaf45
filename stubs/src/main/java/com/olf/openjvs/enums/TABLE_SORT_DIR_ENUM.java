// Stand-in for the host API (com.olf.openjvs): not the real host.
// Sort direction of Table.sortCol. Ids are this stand-in's choice; data files use them.
package com.olf.openjvs.enums;

public enum TABLE_SORT_DIR_ENUM {
    TABLE_SORT_DIR_ASCENDING(0);

    private final int id;

    TABLE_SORT_DIR_ENUM(int id) {
        this.id = id;
    }

    public int toInt() {
        return id;
    }

    /** The constant with this id, or null when there is none. */
    public static TABLE_SORT_DIR_ENUM fromInt(int id) {
        for (TABLE_SORT_DIR_ENUM value : values()) {
            if (value.id == id) {
                return value;
            }
        }
        return null;
    }
}
