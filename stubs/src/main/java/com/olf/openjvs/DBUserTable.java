// Stand-in for the host API (com.olf.openjvs): not the real host.
// Turns the failure code of a database call into readable text.
package com.olf.openjvs;

public class DBUserTable {
	private DBUserTable() {
	}

	/** The message followed by the code and the error text of the last failed database call. */
	public static String dbRetrieveErrorInfo(int code, String message) throws OException {
		String error = DBaseTable.lastError();
		return message + " (code " + code + ")" + (error.isEmpty() ? "" : ": " + error);
	}
}
