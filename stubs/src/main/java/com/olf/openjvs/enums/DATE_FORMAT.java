// Stand-in for the host API (com.olf.openjvs): not the real host.
// Date formats understood by OCalendar, Str and Table (renderings are in OCalendar). Ids are this stand-in's choice; data files use them.
package com.olf.openjvs.enums;

public enum DATE_FORMAT {
    DATE_FORMAT_DEFAULT(0),
    DATE_FORMAT_DMLY_NOSLASH(1);

    private final int id;

    DATE_FORMAT(int id) {
        this.id = id;
    }

    public int toInt() {
        return id;
    }

    /** The constant with this id, or null when there is none. */
    public static DATE_FORMAT fromInt(int id) {
        for (DATE_FORMAT value : values()) {
            if (value.id == id) {
                return value;
            }
        }
        return null;
    }
}
