// Stand-in for the host API (com.olf.openjvs): not the real host.
// Return codes of host calls. Ids as agreed in the shared contract.
package com.olf.openjvs.enums;

public enum OLF_RETURN_CODE {
    /**
     * Only failure and success are declared, so fromInt gives null for every other code. The host
     * enum has many more return codes.
     */
    OLF_RETURN_APP_FAILURE(0),
    OLF_RETURN_SUCCEED(1);

    private final int id;

    OLF_RETURN_CODE(int id) {
        this.id = id;
    }

    public int toInt() {
        return id;
    }

    /** The numeric code the host functions return. */
    public int jvsValue() {
        return id;
    }

    /** The constant with this id, or null when there is none. */
    public static OLF_RETURN_CODE fromInt(int id) {
        for (OLF_RETURN_CODE value : values()) {
            if (value.id == id) {
                return value;
            }
        }
        return null;
    }
}
