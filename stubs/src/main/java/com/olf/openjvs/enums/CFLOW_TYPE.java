// Stand-in for the host API (com.olf.openjvs): not the real host.
// Cash flow types (pymt_type of events). Ids are this stand-in's choice; data files use them.
package com.olf.openjvs.enums;

public enum CFLOW_TYPE {
    /**
     * Only PREMIUM_CFLOW is declared here, so fromInt gives null for every other cash flow type
     * id. The host enum lists many more cash flow types.
     */
    PREMIUM_CFLOW(4);

    private final int id;

    CFLOW_TYPE(int id) {
        this.id = id;
    }

    public int toInt() {
        return id;
    }

    /** The constant with this id, or null when there is none. */
    public static CFLOW_TYPE fromInt(int id) {
        for (CFLOW_TYPE value : values()) {
            if (value.id == id) {
                return value;
            }
        }
        return null;
    }
}
