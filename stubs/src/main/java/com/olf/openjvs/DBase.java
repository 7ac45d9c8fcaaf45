// Stand-in for the host API (com.olf.openjvs): not the real host.
// Holds the shared JDBC connection to the H2 database that replaces the host's database.
package com.olf.openjvs;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

public class DBase {
	/** Default URL; the system property {@code openjvs.db.url} overrides it. */
	static final String DEFAULT_URL =
			"jdbc:h2:mem:openjvs;DB_CLOSE_DELAY=-1;NON_KEYWORDS=VALUE;DATABASE_TO_LOWER=TRUE";

	private static Connection connection;

	private DBase() {
	}

	/** The shared connection (auto-commit), opened on first use. */
	static synchronized Connection connection() throws SQLException {
		if (connection == null || connection.isClosed()) {
			connection = DriverManager.getConnection(System.getProperty("openjvs.db.url", DEFAULT_URL));
		}
		return connection;
	}

	/** Drops all objects of the database and forgets the query ids handed out so far. */
	static synchronized void reset() throws SQLException {
		try (Statement st = connection().createStatement()) {
			st.execute("DROP ALL OBJECTS");
		}
		Query.reset();
	}

	/**
	 * The database type. H2 is none of the host's database types, so this is -1 (in particular not
	 * {@code DBTYPE_ENUM.DBTYPE_ORACLE}).
	 */
	public static int getDbType() throws OException {
		return -1;
	}
}
