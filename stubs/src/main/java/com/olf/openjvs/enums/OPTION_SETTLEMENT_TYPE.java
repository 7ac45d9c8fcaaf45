// Stand-in for the host API (com.olf.openjvs): not the real host.
// Option settlement types. Ids are this stand-in's choice; data files use them.
package com.olf.openjvs.enums;

public enum OPTION_SETTLEMENT_TYPE {
    SETTLEMENT_TYPE_CASH(1),
    SETTLEMENT_TYPE_PHYSICAL(2);

    private final int id;

    OPTION_SETTLEMENT_TYPE(int id) {
        this.id = id;
    }

    public int toInt() {
        return id;
    }

    /** The constant with this id, or null when there is none. */
    public static OPTION_SETTLEMENT_TYPE fromInt(int id) {
        for (OPTION_SETTLEMENT_TYPE value : values()) {
            if (value.id == id) {
                return value;
            }
        }
        return null;
    }
}
