// Stand-in for the host API (com.olf.openjvs): not the real host.
// Query ids: sets of tran/event numbers stored in a query result table; saved queries run by name.
package com.olf.openjvs;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.olf.openjvs.enums.COL_TYPE_ENUM;

/**
 * A query id names the rows {@code (unique_id, query_result)} of one result table (default
 * {@code query_result}). Saved queries are rows of {@code dir_node} (node_type 3, node_name) joined
 * to {@code query_primary} on category = group_id; {@code query_sql} is plain SQL whose first column
 * gives the numbers, {@code result_table_name} the table their query id is stored in.
 */
public class Query {
	static final String DEFAULT_RESULT_TABLE = "query_result";

	/** Result table of each query id handed out since the last DBase.reset. */
	private static final Map<Integer, String> resultTables = new HashMap<>();
	private static int lastId;

	protected Query() {
	}

	static void reset() {
		resultTables.clear();
		lastId = 0;
	}

	/** Stores the distinct values of the column under a new query id in query_result. */
	public static int tableQueryInsert(Table table, String colName) throws OException {
		return tableQueryInsert(table, table.getColNum(colName), DEFAULT_RESULT_TABLE);
	}

	public static int tableQueryInsert(Table table, int col) throws OException {
		return tableQueryInsert(table, col, DEFAULT_RESULT_TABLE);
	}

	/** As tableQueryInsert(table, colName), into the named result table. */
	public static int tableQueryInsert(Table table, String colName, String resultTable) throws OException {
		return tableQueryInsert(table, table.getColNum(colName), resultTable);
	}

	/** Returns the new query id, or 0 (error text kept) when the column is missing or the insert fails. */
	public static int tableQueryInsert(Table table, int col, String resultTable) throws OException {
		if (Table.isTableValid(table) == 0 || col < 1 || col > table.getNumCols()) {
			DBaseTable.fail("tableQueryInsert: no such column " + col);
			return 0;
		}
		boolean int64 = table.getColType(col) == COL_TYPE_ENUM.COL_INT64.toInt();
		Set<Long> values = new LinkedHashSet<>();
		for (int row = 1; row <= table.getNumRows(); row++) {
			values.add(int64 ? table.getInt64(col, row) : (long) table.getInt(col, row));
		}
		try {
			return store(values, resultTable);
		} catch (SQLException e) {
			DBaseTable.fail(e.getMessage());
			return 0;
		}
	}

	/** The name of the result table that holds the query id (query_result for an unknown id). */
	public static String getResultTableForId(int queryId) throws OException {
		return resultTables.getOrDefault(queryId, DEFAULT_RESULT_TABLE);
	}

	/** Deletes the rows of the query id. */
	public static void clear(int queryId) throws OException {
		String table = getResultTableForId(queryId);
		try (PreparedStatement ps = DBase.connection().prepareStatement(
				"delete from " + table + " where unique_id = ?")) {
			ps.setInt(1, queryId);
			ps.executeUpdate();
			resultTables.remove(queryId);
		} catch (SQLException e) {
			throw new OException("Query.clear(" + queryId + "): " + e.getMessage());
		}
	}

	/**
	 * Runs the saved query and stores its results under a new query id in the saved query's
	 * result table. Returns the id, or 0 (error text kept) for an unknown name or failing SQL.
	 */
	public static int run(String queryName) throws OException {
		try {
			String[] saved = savedQuery(queryName);
			if (saved == null) {
				return 0;
			}
			return store(results(saved[0]), saved[1]);
		} catch (SQLException e) {
			DBaseTable.fail(e.getMessage());
			return 0;
		}
	}

	/**
	 * Runs the saved query and appends its distinct results to the column of the table named by
	 * the part of {@code column} after the last dot (e.g. "ab_tran.tran_num"); the column is added
	 * as int when missing. The second argument is not used here.
	 */
	public static int executeDirect(String queryName, Table unused, Table table, String column) throws OException {
		try {
			String[] saved = savedQuery(queryName);
			if (saved == null) {
				return DBaseTable.FAILED;
			}
			Set<Long> values = results(saved[0]);
			String name = column.substring(column.lastIndexOf('.') + 1);
			int col = table.getColNum(name);
			if (col <= 0) {
				table.addCol(name, COL_TYPE_ENUM.COL_INT);
				col = table.getNumCols();
			}
			boolean int64 = table.getColType(col) == COL_TYPE_ENUM.COL_INT64.toInt();
			for (long value : values) {
				int row = table.addRow();
				if (int64) {
					table.setInt64(col, row, value);
				} else {
					table.setInt(col, row, (int) value);
				}
			}
			return DBaseTable.SUCCEED;
		} catch (SQLException e) {
			return DBaseTable.fail(e.getMessage());
		}
	}

	/** {query_sql, result_table_name} of the saved query, or null (error text kept) unless exactly one. */
	private static String[] savedQuery(String queryName) throws SQLException {
		List<String[]> found = new ArrayList<>();
		try (PreparedStatement ps = DBase.connection().prepareStatement(
				"select qp.query_sql, qp.result_table_name from dir_node dn, query_primary qp"
						+ " where dn.category = qp.group_id and dn.node_type = 3 and dn.node_name = ?")) {
			ps.setString(1, queryName);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					String resultTable = rs.getString(2);
					found.add(new String[] {rs.getString(1),
							resultTable == null || resultTable.isBlank() ? DEFAULT_RESULT_TABLE : resultTable.trim()});
				}
			}
		}
		if (found.size() != 1) {
			DBaseTable.fail("Saved query '" + queryName + "' " + (found.isEmpty() ? "not found" : "is ambiguous"));
			return null;
		}
		return found.get(0);
	}

	/** The distinct values of the first column of the SQL's result. */
	private static Set<Long> results(String sql) throws SQLException {
		Set<Long> values = new LinkedHashSet<>();
		try (Statement st = DBase.connection().createStatement(); ResultSet rs = st.executeQuery(sql)) {
			while (rs.next()) {
				values.add(rs.getLong(1));
			}
		}
		return values;
	}

	/** Inserts the values under a new query id into the result table and returns the id. */
	private static int store(Set<Long> values, String resultTable) throws SQLException {
		int id = lastId;
		try (Statement st = DBase.connection().createStatement();
				ResultSet rs = st.executeQuery("select coalesce(max(unique_id), 0) from " + resultTable)) {
			if (rs.next()) {
				id = java.lang.Math.max(id, rs.getInt(1));
			}
		}
		id++;
		try (PreparedStatement ps = DBase.connection().prepareStatement(
				"insert into " + resultTable + " (unique_id, query_result) values (?, ?)")) {
			for (long value : values) {
				ps.setInt(1, id);
				ps.setLong(2, value);
				ps.addBatch();
			}
			ps.executeBatch();
		}
		lastId = id;
		resultTables.put(id, resultTable);
		return id;
	}
}
