/*
 * Reads named settings for one context and sub context and caches them per instance. The first
 * getStringValue or getIntValue call loads the whole USER_const_repository table and keeps the
 * rows of this context and sub context that carry a value. Later calls read only that map. Each
 * setting holds its string and integer values as text, and each getter prefers its own kind and
 * falls back to the other.
 */
package com.dratatix.util.constrepository;

import java.util.HashMap;
import java.util.Map;

import com.olf.openjvs.DBUserTable;
import com.olf.openjvs.DBaseTable;
import com.olf.openjvs.OException;
import com.olf.openjvs.Table;
import com.olf.openjvs.enums.OLF_RETURN_CODE;

/**
 * Settings of one context and sub context, read from the user table USER_const_repository
 * (context, sub_context, name, str_value, int_value). A setting holds either value; the rows are
 * read on first use, and a name without a row, or with neither value set, gives the default.
 */
public class ConstRepository {
	private static final String TABLE_NAME = "USER_const_repository";

	private final String _context;
	private final String _subContext;
	/** name -> { str_value, int_value as text }, null where not set */
	private Map<String, String[]> _values = null;

	public ConstRepository(String context, String subContext) {
		_context = context;
		_subContext = subContext;
	}

	/**
	 * @return the value set for the name, else the default (which may be null)
	 * @throws OException when the repository table cannot be read
	 */
	public String getStringValue(String name, String defaultValue) throws OException {
		// E.g. an empty str_value with int_value 5 gives "5"; a name absent from the map gives the
		// default.
		String[] value = values().get(name);
		if (value == null)
			return defaultValue;
		return value[0] != null ? value[0] : value[1];
	}

	/**
	 * @return the value set for the name, else the default
	 * @throws OException when the repository table cannot be read or the value is not an integer
	 */
	public int getIntValue(String name, int defaultValue) throws OException {
		String[] setting = values().get(name);
		if (setting == null)
			return defaultValue;
		// Trimmed before parsing, so a str_value of " 12 " reads as 12; any other text throws.
		String value = setting[1] != null ? setting[1] : setting[0];
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			throw new OException("Setting '" + name + "' of " + _context + "/" + _subContext + " is not an integer: " + value);
		}
	}

	/**
	 * Loads all rows without values in the SQL and keeps those of this context and sub context.
	 * int_value is read as text, so an unset value stays apart from 0.
	 */
	private Map<String, String[]> values() throws OException {
		// The map is built once per instance; a failed load leaves it null, so the next call reads
		// the table again.
		if (_values != null)
			return _values;

		String sql = "select context, sub_context, name, str_value, cast(int_value as varchar(20)) int_text from " + TABLE_NAME;
		Table rows = Table.tableNew();
		try {
			int ret = DBaseTable.execISql(rows, sql);
			if (ret != OLF_RETURN_CODE.OLF_RETURN_SUCCEED.toInt())
				throw new OException(DBUserTable.dbRetrieveErrorInfo(ret, "Failed to read the const repository with sql: " + sql));

			Map<String, String[]> values = new HashMap<String, String[]>();
			for (int row = 1; row <= rows.getNumRows(); row++) {
				String strValue = emptyToNull(rows.getString("str_value", row));
				String intValue = emptyToNull(rows.getString("int_text", row));
				// Context and sub context must match exactly, case included, and null matches only
				// null; when a name repeats, the row read last wins.
				if (equal(_context, rows.getString("context", row))
						&& equal(_subContext, rows.getString("sub_context", row))
						&& (strValue != null || intValue != null)) {
					values.put(rows.getString("name", row), new String[] { strValue, intValue });
				}
			}
			_values = values;
		} finally {
			// In finally, so the result table is freed even when the read fails.
			rows.destroy();
		}
		return _values;
	}

	private static String emptyToNull(String s) {
		// Empty text counts as unset, so a row whose two values are both empty is dropped and its
		// name falls back to the default.
		return s == null || s.length() == 0 ? null : s;
	}

	private static boolean equal(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
