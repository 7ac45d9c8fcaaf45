// Stand-in for the host API (com.olf.openjvs): not the real host.
// Time formats of Str.dtToString (TIME_FORMAT_HM24 = HH:mm). Ids are this stand-in's choice; data files use them.
package com.olf.openjvs.enums;

public enum TIME_FORMAT {
    TIME_FORMAT_HM24(0);

    private final int id;

    TIME_FORMAT(int id) {
        this.id = id;
    }

    public int toInt() {
        return id;
    }

    /** The constant with this id, or null when there is none. */
    public static TIME_FORMAT fromInt(int id) {
        for (TIME_FORMAT value : values()) {
            if (value.id == id) {
                return value;
            }
        }
        return null;
    }
}
