// Stand-in for the host API (com.olf.openjvs): not the real host.
// Database types; the stand-in database (H2) is none of them. Ids are this stand-in's choice; data files use them.
package com.olf.openjvs.enums;

public enum DBTYPE_ENUM {
    /**
     * Only DBTYPE_ORACLE is declared here, so fromInt gives null for any other id. The host enum
     * also covers other database servers.
     */
    DBTYPE_ORACLE(2);

    private final int id;

    DBTYPE_ENUM(int id) {
        this.id = id;
    }

    public int toInt() {
        // Only the types listed here exist, so fromInt gives null for the ids of any other column
        // type the host enum defines.
        return id;
    }

    /** The constant with this id, or null when there is none. */
    public static DBTYPE_ENUM fromInt(int id) {
        for (DBTYPE_ENUM value : values()) {
            if (value.id == id) {
                return value;
            }
        }
        return null;
    }
}
