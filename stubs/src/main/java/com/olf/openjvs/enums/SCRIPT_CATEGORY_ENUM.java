// Stand-in for the host API (com.olf.openjvs): not the real host.
// Plug-in categories named in @PluginCategory. Ids are this stand-in's choice; data files use them.
package com.olf.openjvs.enums;

public enum SCRIPT_CATEGORY_ENUM {
    SCRIPT_CAT_OPS_SVC_TRADE(1),
    SCRIPT_CAT_STLDOC_GENERATE(2),
    SCRIPT_CAT_STLDOC_MODULE(3);

    private final int id;

    SCRIPT_CATEGORY_ENUM(int id) {
        this.id = id;
    }

    public int toInt() {
        return id;
    }

    /** The constant with this id, or null when there is none. */
    public static SCRIPT_CATEGORY_ENUM fromInt(int id) {
        for (SCRIPT_CATEGORY_ENUM value : values()) {
            if (value.id == id) {
                return value;
            }
        }
        return null;
    }
}
