// Stand-in for the host API (com.olf.openjvs): not the real host.
// Schedule volume types (status of schedule details). Ids are this stand-in's choice; data files use them.
package com.olf.openjvs.enums;

public enum VOLUME_TYPE {
    VOLUME_TYPE_TRADING(1),
    VOLUME_TYPE_EXERCISED(2);

    private final int id;

    VOLUME_TYPE(int id) {
        this.id = id;
    }

    public int toInt() {
        return id;
    }

    /** The constant with this id, or null when there is none. */
    public static VOLUME_TYPE fromInt(int id) {
        for (VOLUME_TYPE value : values()) {
            if (value.id == id) {
                return value;
            }
        }
        return null;
    }
}
