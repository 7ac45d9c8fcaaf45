// Stand-in for the host API (com.olf.openjvs): not the real host.
// Reference ids <-> names per SHM_USR_TABLES_ENUM, read from the host table ref_table(ref_name, id, name).
package com.olf.openjvs;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import com.olf.openjvs.enums.SHM_USR_TABLES_ENUM;

public class Ref {
	private Ref() {
	}

	/** The name of the id in the reference table (ref_name = the constant's name), "" when unknown. */
	public static String getName(SHM_USR_TABLES_ENUM refTable, int id) {
		try (PreparedStatement ps = DBase.connection().prepareStatement(
				"select name from ref_table where ref_name = ? and id = ?")) {
			ps.setString(1, refTable.name());
			ps.setInt(2, id);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() && rs.getString(1) != null ? rs.getString(1) : "";
			}
		} catch (SQLException e) {
			DBaseTable.fail(e.getMessage());
			return "";
		}
	}

	/** The id of the name in the reference table, -1 when unknown. */
	public static int getValue(SHM_USR_TABLES_ENUM refTable, String name) {
		try (PreparedStatement ps = DBase.connection().prepareStatement(
				"select id from ref_table where ref_name = ? and name = ?")) {
			ps.setString(1, refTable.name());
			ps.setString(2, name);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getInt(1) : -1;
			}
		} catch (SQLException e) {
			DBaseTable.fail(e.getMessage());
			return -1;
		}
	}
}
