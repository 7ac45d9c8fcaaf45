// Stand-in for the host API (com.olf.openjvs): not the real host.
// Instrument type lookups: the base instrument type from the host table instruments.
package com.olf.openjvs;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class Instrument {

    private Instrument() {
    }

    /**
     * The base instrument type of insType: instruments.base_ins_id of the row with id_number = insType;
     * insType itself when there is no row or base_ins_id is NULL or -1 (a base type).
     */
    public static int getBaseInsType(int insType) throws OException {
        try (PreparedStatement ps = DBase.connection().prepareStatement(
                "select base_ins_id from instruments where id_number = ?")) {
            ps.setInt(1, insType);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    int base = rs.getInt(1);
                    if (!rs.wasNull() && base != -1) {
                        return base;
                    }
                }
            }
        } catch (SQLException e) {
            throw new OException("Instrument.getBaseInsType(" + insType + "): " + e.getMessage());
        }
        return insType;
    }
}
