// Stand-in for the host API (com.olf.openjvs): not the real host.
// Option exercise styles. Ids are this stand-in's choice; data files use them.
package com.olf.openjvs.enums;

public enum OPTION_TYPE {
    OPTION_TYPE_EUROPEAN(0),
    OPTION_TYPE_AMERICAN(1);

    private final int id;

    OPTION_TYPE(int id) {
        this.id = id;
    }

    public int toInt() {
        return id;
    }

    /** The constant with this id, or null when there is none. */
    public static OPTION_TYPE fromInt(int id) {
        for (OPTION_TYPE value : values()) {
            if (value.id == id) {
                return value;
            }
        }
        return null;
    }
}
