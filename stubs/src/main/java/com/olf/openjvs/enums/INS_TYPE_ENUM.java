// Stand-in for the host API (com.olf.openjvs): not the real host.
// Instrument types (base ins type ids of INSTRUMENTS_TABLE in the data). Ids are this stand-in's choice; data files use them.
package com.olf.openjvs.enums;

public enum INS_TYPE_ENUM {
    /**
     * Only the option, swap and spread types listed here are declared, so fromInt gives null for
     * every other instrument type id in the data. The host enum has many more instrument types.
     */
    asian_price_commod_call(1001),
    asian_price_commod_collar(1002),
    asian_price_commod_corridor(1003),
    asian_price_commod_put(1004),
    comm_opt_call_daily(1005),
    comm_opt_call_monthly(1006),
    comm_opt_call_quarterly(1007),
    comm_opt_call_swaption(1008),
    comm_opt_call_weekly(1009),
    comm_opt_call_yearly(1010),
    comm_opt_put_daily(1011),
    comm_opt_put_monthly(1012),
    comm_opt_put_quarterly(1013),
    comm_opt_put_swaption(1014),
    comm_opt_put_weekly(1015),
    comm_opt_put_yearly(1016),
    commodity_basis_swap(1017),
    commodity_swap(1018),
    energy_payers_basis_option(1019),
    energy_payers_option(1020),
    energy_receivers_basis_option(1021),
    energy_receivers_option(1022),
    power_opt_call_daily(1023),
    power_opt_call_hourly(1024),
    power_opt_call_monthly(1025),
    power_opt_call_quarterly(1026),
    power_opt_call_swaption(1027),
    power_opt_call_swaption_basis(1028),
    power_opt_call_weekly(1029),
    power_opt_call_yearly(1030),
    power_opt_put_daily(1031),
    power_opt_put_hourly(1032),
    power_opt_put_monthly(1033),
    power_opt_put_quarterly(1034),
    power_opt_put_swaption(1035),
    power_opt_put_swaption_basis(1036),
    power_opt_put_weekly(1037),
    power_opt_put_yearly(1038),
    power_opt_spd_call_daily(1039),
    power_opt_spd_call_hourly(1040),
    power_opt_spd_call_monthly(1041),
    power_opt_spd_call_weekly(1042),
    power_opt_spd_put_daily(1043),
    power_opt_spd_put_hourly(1044),
    power_opt_spd_put_monthly(1045),
    power_opt_spd_put_weekly(1046),
    power_swap(1047),
    power_transmission_spread_link(1048);

    private final int id;

    INS_TYPE_ENUM(int id) {
        this.id = id;
    }

    public int toInt() {
        return id;
    }

    /** The constant with this id, or null when there is none. */
    public static INS_TYPE_ENUM fromInt(int id) {
        for (INS_TYPE_ENUM value : values()) {
            if (value.id == id) {
                return value;
            }
        }
        return null;
    }
}
