// Stand-in for the host API (com.olf.openjvs): not the real host.
// Date locales (both render English month names here). Ids are this stand-in's choice; data files use them.
package com.olf.openjvs.enums;

public enum DATE_LOCALE {
    DATE_LOCALE_DEFAULT(0),
    DATE_LOCALE_EUROPE(1);

    private final int id;

    DATE_LOCALE(int id) {
        this.id = id;
    }

    public int toInt() {
        return id;
    }

    /** The constant with this id, or null when there is none. */
    public static DATE_LOCALE fromInt(int id) {
        for (DATE_LOCALE value : values()) {
            if (value.id == id) {
                return value;
            }
        }
        return null;
    }
}
