// Stand-in for the host API (com.olf.openjvs): not the real host.
// Fixed/float flag of a leg (parameter.fx_flt: 0 fixed, 1 float). Ids are this stand-in's choice; data files use them.
package com.olf.openjvs.enums;

public enum FIXED_OR_FLOAT {
    /**
     * Only FIXED_RATE is declared, so fromInt(1) for a float leg gives null. The host enum also
     * has FLOAT_RATE.
     */
    FIXED_RATE(0);

    private final int id;

    FIXED_OR_FLOAT(int id) {
        this.id = id;
    }

    public int toInt() {
        return id;
    }

    /** The constant with this id, or null when there is none. */
    public static FIXED_OR_FLOAT fromInt(int id) {
        for (FIXED_OR_FLOAT value : values()) {
            if (value.id == id) {
                return value;
            }
        }
        return null;
    }
}
