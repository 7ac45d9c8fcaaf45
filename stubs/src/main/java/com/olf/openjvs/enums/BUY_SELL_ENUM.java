// Stand-in for the host API (com.olf.openjvs): not the real host.
// Buy/sell flag of a deal or exercise. Ids are this stand-in's choice; data files use them.
package com.olf.openjvs.enums;

/**
 * Only SELL is declared here, so fromInt gives null for any other id, including a buy flag. The
 * host enum also has BUY.
 */
public enum BUY_SELL_ENUM {
    SELL(1);

    private final int id;

    BUY_SELL_ENUM(int id) {
        this.id = id;
    }

    public int toInt() {
        return id;
    }

    /** The constant with this id, or null when there is none. */
    public static BUY_SELL_ENUM fromInt(int id) {
        for (BUY_SELL_ENUM value : values()) {
            if (value.id == id) {
                return value;
            }
        }
        return null;
    }
}
