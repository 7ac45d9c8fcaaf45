// Stand-in for the host API (com.olf.openjvs): not the real host.
// Event types (tax events are 98 in the data). Ids as agreed in the shared contract.
package com.olf.openjvs.enums;

public enum EVENT_TYPE_ENUM {
    /**
     * Only these two event types are declared, so fromInt gives null for every other id, including
     * the tax event type 98 found in the data. The host enum has many more event types.
     */
    EVENT_TYPE_CASH_SETTLE(14),
    EVENT_TYPE_EXERCISED(25);

    private final int id;

    EVENT_TYPE_ENUM(int id) {
        this.id = id;
    }

    public int toInt() {
        return id;
    }

    /** The constant with this id, or null when there is none. */
    public static EVENT_TYPE_ENUM fromInt(int id) {
        for (EVENT_TYPE_ENUM value : values()) {
            if (value.id == id) {
                return value;
            }
        }
        return null;
    }
}
