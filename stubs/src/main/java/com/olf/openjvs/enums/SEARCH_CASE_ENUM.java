// Stand-in for the host API (com.olf.openjvs): not the real host.
// Case handling of Table.unsortedFindString. Ids are this stand-in's choice; data files use them.
package com.olf.openjvs.enums;

public enum SEARCH_CASE_ENUM {
    CASE_SENSITIVE(0);

    private final int id;

    SEARCH_CASE_ENUM(int id) {
        this.id = id;
    }

    public int toInt() {
        return id;
    }

    /** The constant with this id, or null when there is none. */
    public static SEARCH_CASE_ENUM fromInt(int id) {
        for (SEARCH_CASE_ENUM value : values()) {
            if (value.id == id) {
                return value;
            }
        }
        return null;
    }
}
