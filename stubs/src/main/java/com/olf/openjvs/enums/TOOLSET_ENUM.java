// Stand-in for the host API (com.olf.openjvs): not the real host.
// Toolsets (TRANF_TOOLSET_ID values in the data). Ids are this stand-in's choice; data files use them.
package com.olf.openjvs.enums;

public enum TOOLSET_ENUM {
    SWAP_TOOLSET(1),
    OPTION_TOOLSET(2),
    COMMODITY_TOOLSET(3),
    COM_SWAP_TOOLSET(4),
    COM_OPT_TOOLSET(5),
    COM_FUT_TOOLSET(6),
    COM_SWAPTION_TOOLSET(7),
    POWER_TOOLSET(8);

    private final int id;

    TOOLSET_ENUM(int id) {
        this.id = id;
    }

    public int toInt() {
        return id;
    }

    /** The constant with this id, or null when there is none. */
    public static TOOLSET_ENUM fromInt(int id) {
        for (TOOLSET_ENUM value : values()) {
            if (value.id == id) {
                return value;
            }
        }
        return null;
    }
}
