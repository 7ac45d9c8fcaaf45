// Stand-in for the host API (com.olf.openjvs): not the real host.
// Null sentinels, business date, privileges, the running script's argument table and script runs.
package com.olf.openjvs;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;

import com.olf.openjvs.enums.SHM_USR_TABLES_ENUM;

public class Util {
	/** The null table: Table.isTableValid gives 0 for it. */
	public static final Table NULL_TABLE = newNullTable();
	/** The null transaction: Transaction.isNull gives 1 for it. */
	public static final Transaction NULL_TRAN = new Transaction();

	/** Ends the running script: thrown by exitSucceed/exitFail, caught by whoever runs the script. */
	public static class ScriptExit extends Error {
		private static final long serialVersionUID = 1L;
		public final boolean succeeded;

		public ScriptExit(boolean succeeded) {
			super(succeeded ? "script exit: succeeded" : "script exit: failed");
			this.succeeded = succeeded;
		}
	}

	private static Table argt;

	private Util() {
	}

	private static Table newNullTable() {
		try {
			return Table.tableNew("NULL_TABLE");
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/** The business date (Julian day): system property openjvs.business.date (yyyy-MM-dd), default today. */
	public static int getBusinessDate() throws OException {
		String setting = System.getProperty("openjvs.business.date");
		try {
			LocalDate date = setting == null || setting.isBlank() ? LocalDate.now() : LocalDate.parse(setting.trim());
			return DBaseTable.julian(date);
		} catch (RuntimeException e) {
			throw new OException("Bad openjvs.business.date '" + setting + "': " + e.getMessage());
		}
	}

	/** 1 when the privilege is granted (a row of host table user_privilege(priv_id)), else 0. */
	public static int userCanAccess(int privilegeId) throws OException {
		try (PreparedStatement ps = DBase.connection().prepareStatement(
				"select count(*) from user_privilege where priv_id = ?")) {
			ps.setInt(1, privilegeId);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() && rs.getInt(1) > 0 ? 1 : 0;
			}
		} catch (SQLException e) {
			throw new OException("userCanAccess(" + privilegeId + "): " + e.getMessage());
		}
	}

	/** The argument table of the running script. */
	public static Table getArgt() throws OException {
		// This stays null until execute sets it while a plug-in runs, and it falls back to the
		// previous table afterwards, whereas the host always gives a running script its own argt.
		return argt;
	}

	static void setArgt(Table table) {
		argt = table;
	}

	/** Ends the running script as succeeded. */
	public static void exitSucceed() throws OException {
		throw new ScriptExit(true);
	}

	/** Ends the running script as failed. */
	public static void exitFail() throws OException {
		throw new ScriptExit(false);
	}

	/**
	 * Runs the script whose SCRIPT_TABLE reference name is its plug-in class (fully qualified) with
	 * this argument table. The return table is not filled here. Returns the success code, or the
	 * failure code (error text kept) when the script is unknown, fails or throws.
	 */
	public static int runScript(int scriptId, Table args, Table returnt) throws OException {
		String className = Ref.getName(SHM_USR_TABLES_ENUM.SCRIPT_TABLE, scriptId);
		if (className.isEmpty()) {
			return DBaseTable.fail("Unknown script id " + scriptId);
		}
		try {
			IScript script = plugin(className);
			return execute(script, args) ? DBaseTable.SUCCEED : DBaseTable.fail("Script " + className + " failed");
		} catch (Exception e) {
			return DBaseTable.fail("Script " + className + ": " + e);
		}
	}

	/** A new instance of the plug-in class. */
	static IScript plugin(String className) throws ReflectiveOperationException {
		return (IScript) Class.forName(className).getDeclaredConstructor().newInstance();
	}

	/**
	 * Runs the plug-in with the argument table as the current argt (the previous one is restored
	 * afterwards). Returns false when the script ended with exitFail; other exceptions pass on.
	 */
	static boolean execute(IScript script, Table args) throws OException {
		Table saved = argt;
		argt = args;
		try {
			script.execute(() -> args);
			return true;
		} catch (ScriptExit exit) {
			return exit.succeeded;
		} finally {
			argt = saved;
		}
	}
}
