// Stand-in for the host API (com.olf.openjvs): not the real host.
// Index groups. Ids are this stand-in's choice; data files use them.
package com.olf.openjvs.enums;

public enum IDX_GROUP_ENUM {
    /**
     * Only these two index groups are declared, so fromInt gives null for any other group id. The
     * host enum has many more groups.
     */
    IDX_GROUP_ELECTRICITY(1),
    IDX_GROUP_EMISSIONS(2);

    private final int id;

    IDX_GROUP_ENUM(int id) {
        this.id = id;
    }

    public int toInt() {
        return id;
    }

    /** The constant with this id, or null when there is none. */
    public static IDX_GROUP_ENUM fromInt(int id) {
        for (IDX_GROUP_ENUM value : values()) {
            if (value.id == id) {
                return value;
            }
        }
        return null;
    }
}
