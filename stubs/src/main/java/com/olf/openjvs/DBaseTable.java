// Stand-in for the host API (com.olf.openjvs): not the real host.
// Runs SQL on the stand-in database (H2) and fills tables from the results.
package com.olf.openjvs;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Locale;

import com.olf.openjvs.enums.COL_TYPE_ENUM;
import com.olf.openjvs.enums.OLF_RETURN_CODE;

public class DBaseTable {
	static final int SUCCEED = OLF_RETURN_CODE.OLF_RETURN_SUCCEED.toInt();
	static final int FAILED = OLF_RETURN_CODE.OLF_RETURN_APP_FAILURE.toInt();

	/** Text of the last failure of a database call (read by DBUserTable.dbRetrieveErrorInfo). */
	private static String lastError = "";

	/**
	 * A select-list column named offset: the host's database takes it as a plain column name, H2
	 * reads it as the OFFSET clause whatever NON_KEYWORDS says (h2database issue 3993), so it is quoted.
	 */
	private static final java.util.regex.Pattern OFFSET_COLUMN =
			java.util.regex.Pattern.compile("(?i)(\\bselect\\s+|,\\s*)offset(?=\\s*(,|\\bfrom\\b))");

	private DBaseTable() {
	}

	/**
	 * Runs the statement. A query fills the table: one column per result column (name = the
	 * result label in lower case; INTEGER/SMALLINT/TINYINT int, BIGINT of a table column int64,
	 * BIGINT of an expression such as COUNT int, numeric types double, DATE/TIMESTAMP date-time,
	 * everything else string); a column of that name already in the table is filled instead.
	 * Rows are appended. Other statements just run. Returns the success code, or the failure code
	 * with the error text kept for DBUserTable.dbRetrieveErrorInfo.
	 */
	public static int execISql(Table table, String sql) throws OException {
		if (table == null || Table.isTableValid(table) == 0) {
			return fail("invalid table");
		}
		try (Statement st = DBase.connection().createStatement()) {
			if (st.execute(OFFSET_COLUMN.matcher(sql).replaceAll("$1\"offset\""))) {
				try (ResultSet rs = st.getResultSet()) {
					fill(table, rs);
				}
			}
			return SUCCEED;
		} catch (SQLException e) {
			return fail(e.getMessage());
		}
	}

	/** Runs {@code select what from from [where where]} as execISql does. */
	public static int loadFromDbWithSQL(Table table, String what, String from, String where) throws OException {
		String sql = "select " + what + " from " + from;
		if (where != null && !where.isBlank()) {
			sql += " where " + where;
		}
		return execISql(table, sql);
	}

	static int fail(String message) {
		lastError = message == null ? "" : message;
		return FAILED;
	}

	static String lastError() {
		return lastError;
	}

	/** Appends the rows of the result to the table, adding the columns it lacks. */
	static void fill(Table table, ResultSet rs) throws SQLException, OException {
		ResultSetMetaData md = rs.getMetaData();
		int n = md.getColumnCount();
		int[] cols = new int[n + 1];
		int[] types = new int[n + 1];
		for (int i = 1; i <= n; i++) {
			String name = md.getColumnLabel(i).toLowerCase(Locale.ROOT);
			int col = table.getColNum(name);
			if (col <= 0) {
				table.addCol(name, colType(md, i));
				col = table.getNumCols();
			}
			cols[i] = col;
			types[i] = table.getColType(col);
		}
		while (rs.next()) {
			int row = table.addRow();
			for (int i = 1; i <= n; i++) {
				set(table, cols[i], types[i], row, rs.getObject(i));
			}
		}
	}

	private static COL_TYPE_ENUM colType(ResultSetMetaData md, int i) throws SQLException {
		switch (md.getColumnType(i)) {
			case Types.INTEGER:
			case Types.SMALLINT:
			case Types.TINYINT:
				return COL_TYPE_ENUM.COL_INT;
			case Types.BIGINT: {
				String tableName = md.getTableName(i);
				return tableName == null || tableName.isEmpty() ? COL_TYPE_ENUM.COL_INT : COL_TYPE_ENUM.COL_INT64;
			}
			case Types.NUMERIC:
			case Types.DECIMAL:
			case Types.DOUBLE:
			case Types.FLOAT:
			case Types.REAL:
				return COL_TYPE_ENUM.COL_DOUBLE;
			case Types.DATE:
			case Types.TIMESTAMP:
			case Types.TIMESTAMP_WITH_TIMEZONE:
				return COL_TYPE_ENUM.COL_DATE_TIME;
			default:
				// H2 reports DECFLOAT (e.g. sums of doubles) as a BigDecimal of another type code
				return BigDecimal.class.getName().equals(md.getColumnClassName(i))
						? COL_TYPE_ENUM.COL_DOUBLE : COL_TYPE_ENUM.COL_STRING;
		}
	}

	/** Stores the value in the cell, converted to the column's type; null leaves 0 / "" / day 0. */
	private static void set(Table table, int col, int type, int row, Object value) throws OException {
		if (type == COL_TYPE_ENUM.COL_INT.toInt()) {
			table.setInt(col, row, (int) asLong(value));
		} else if (type == COL_TYPE_ENUM.COL_INT64.toInt()) {
			table.setInt64(col, row, asLong(value));
		} else if (type == COL_TYPE_ENUM.COL_DOUBLE.toInt()) {
			table.setDouble(col, row, value instanceof Number ? ((Number) value).doubleValue() : asLong(value));
		} else if (type == COL_TYPE_ENUM.COL_DATE_TIME.toInt()) {
			LocalDateTime dt = asDateTime(value);
			table.setDateTime(col, row, dt == null ? new ODateTime(0, 0)
					: new ODateTime(julian(dt.toLocalDate()), dt.toLocalTime().toSecondOfDay()));
		} else if (type == COL_TYPE_ENUM.COL_STRING.toInt()) {
			table.setString(col, row, value == null ? "" : text(value));
		}
		// table columns are not filled from SQL
	}

	private static long asLong(Object value) {
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		if (value instanceof Boolean) {
			return ((Boolean) value) ? 1 : 0;
		}
		LocalDateTime dt = asDateTime(value);
		if (dt != null) {
			return julian(dt.toLocalDate());
		}
		if (value != null) {
			try {
				return Long.parseLong(value.toString().trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		return 0;
	}

	private static LocalDateTime asDateTime(Object value) {
		if (value instanceof LocalDateTime) {
			return (LocalDateTime) value;
		}
		if (value instanceof LocalDate) {
			return ((LocalDate) value).atStartOfDay();
		}
		if (value instanceof java.sql.Timestamp) {
			return ((java.sql.Timestamp) value).toLocalDateTime();
		}
		if (value instanceof java.sql.Date) {
			return ((java.sql.Date) value).toLocalDate().atStartOfDay();
		}
		if (value instanceof java.time.OffsetDateTime) {
			return ((java.time.OffsetDateTime) value).toLocalDateTime();
		}
		return null;
	}

	private static String text(Object value) {
		if (value instanceof java.sql.Clob) {
			try {
				java.sql.Clob clob = (java.sql.Clob) value;
				return clob.getSubString(1, (int) clob.length());
			} catch (SQLException e) {
				return "";
			}
		}
		if (value instanceof BigDecimal) {
			return ((BigDecimal) value).toPlainString();
		}
		return value.toString();
	}

	/** Julian day number of the date (1900-01-01 = 1). */
	static int julian(LocalDate date) {
		return (int) (date.toEpochDay() + 25568);
	}

	/** The date of a Julian day number. */
	static LocalDate dateOf(int jd) {
		return LocalDate.ofEpochDay(jd - 25568L);
	}
}
