/*
 * Shared helpers for the document modules. The protected getters fetch the sub-tables of the
 * running script's argument table through Util.getArgt, so they work without the argt being passed
 * in. setXmlData, in contrast, is handed the argt and serialises GenData row 1 into an escaped XML
 * string, recursing into table-valued columns. ItemList builds the selectable item rows and
 * GenData writes typed fields into row 1; both add columns on demand, so modules can start from
 * empty tables.
 */
package com.dratatix.sc.bo.docproc;

import com.olf.openjvs.OException;
import com.olf.openjvs.Table;
import com.olf.openjvs.Transaction;
import com.olf.openjvs.Util;
import com.olf.openjvs.enums.COL_TYPE_ENUM;
import com.olf.openjvs.enums.OLF_RETURN_CODE;

/**
 * Base of the document modules. The running module's argument table has one row with
 * GetItemList (int), ItemList, EventData and GenData (tables), ModuleName and XmlData (strings).
 * GenData holds one row with a column per field.
 */
public abstract class OLI_MOD_ModuleBase {
	/**
	 * The int code of a successful call, compared against return values of the script API.
	 */
	protected static final int OLF_RETURN_SUCCEED = OLF_RETURN_CODE.OLF_RETURN_SUCCEED.jvsValue();

	/** The event data of the running module. */
	protected Table getEventDataTable() throws OException {
		// Throws an OException when the running argument table is invalid, lacks the EventData
		// column or has no row.
		return getArgtTable("EventData");
	}

	/** The generation data of the running module; fields are written into row 1. */
	protected Table getGenDataTable() throws OException {
		return getArgtTable("GenData");
	}

	/** The items of the running module: those to list, or those chosen for the data run. */
	protected Table getItemListTable() throws OException {
		return getArgtTable("ItemList");
	}

	/**
	 * @return the ModuleName of the argument table, or null when it has no such column
	 */
	protected String getModuleName(Table argt) throws OException {
		// Also returns null when the table has no row, since the value is read from row 1.
		if (argt.getColNum("ModuleName") <= 0 || argt.getNumRows() < 1)
			return null;
		return argt.getString("ModuleName", 1);
	}

	/**
	 * Writes row 1 of the argument table's GenData as XML into its XmlData column (added when
	 * absent): a GenData element with the module name, one field element per value and one table
	 * element, with row elements, per table-valued field.
	 */
	protected void setXmlData(Table argt, String moduleName) throws OException {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		// The module name is escaped because it goes into an attribute value.
		xml.append("<GenData module=\"").append(escape(moduleName)).append("\">\n");
		Table genData = argt.getTable("GenData", 1);
		// Only row 1 is written. An invalid or empty GenData leaves just the empty GenData
		// element.
		if (Table.isTableValid(genData) != 0 && genData.getNumRows() > 0)
			appendRow(xml, genData, 1, "  ");
		xml.append("</GenData>\n");

		// The column and the row are created when missing, so the call works on any argument
		// table. An earlier XmlData value is overwritten.
		if (argt.getColNum("XmlData") <= 0)
			argt.addCol("XmlData", COL_TYPE_ENUM.COL_STRING);
		if (argt.getNumRows() < 1)
			argt.addRow();
		argt.setString("XmlData", 1, xml.toString());
	}

	/**
	 * Converts every column that is neither string nor table to its display text.
	 */
	protected void convertAllColsToString(Table table) throws OException {
		for (int col = 1; col <= table.getNumCols(); col++) {
			int type = table.getColType(col);
			// String and table columns are left as they are: strings need no conversion, and
			// tables keep their nested rows.
			if (type != COL_TYPE_ENUM.COL_STRING.toInt() && type != COL_TYPE_ENUM.COL_TABLE.toInt())
				table.convertColToString(col);
		}
	}

	/**
	 * @return the transaction, or Util.NULL_TRAN when it does not exist
	 */
	protected Transaction retrieveTransactionObjectFromArgt(int tranNum) throws OException {
		// The tran number goes straight to Transaction.retrieve; nothing is read from the argument
		// table.
		return Transaction.retrieve(tranNum);
	}

	private static Table getArgtTable(String column) throws OException {
		Table argt = Util.getArgt();
		// All three checks fail with the same message naming the column, so a missing table, a
		// missing column and a missing row give one error.
		if (Table.isTableValid(argt) == 0 || argt.getColNum(column) <= 0 || argt.getNumRows() < 1)
			throw new OException("The argument table has no " + column + " table");
		return argt.getTable(column, 1);
	}

	/**
	 * Writes one element per column of the given row. A table column recurses into each of its
	 * rows with the indent grown by four spaces, so the XML nesting follows the table nesting.
	 */
	private static void appendRow(StringBuilder xml, Table table, int row, String indent) throws OException {
		for (int col = 1; col <= table.getNumCols(); col++) {
			String name = escape(table.getColName(col));
			if (table.getColType(col) == COL_TYPE_ENUM.COL_TABLE.toInt()) {
				Table sub = table.getTable(col, row);
				xml.append(indent).append("<table name=\"").append(name).append("\">\n");
				// An invalid sub-table still yields its table element, just without rows.
				if (Table.isTableValid(sub) != 0) {
					for (int r = 1; r <= sub.getNumRows(); r++) {
						xml.append(indent).append("  <row>\n");
						appendRow(xml, sub, r, indent + "    ");
						xml.append(indent).append("  </row>\n");
					}
				}
				xml.append(indent).append("</table>\n");
			}
			else {
				// Example: a string field olfDealNum holding 42 is written as <field
				// name="olfDealNum">42</field> at the current indent.
				xml.append(indent).append("<field name=\"").append(name).append("\">")
						.append(escape(table.getString(col, row))).append("</field>\n");
			}
		}
	}

	private static String escape(String text) {
		if (text == null)
			return "";
		// The ampersand is replaced first so the entities added afterwards are not escaped again;
		// for example, A&B<C gives A&amp;B&lt;C.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	/**
	 * The item list: one row per selectable item.
	 */
	public static class ItemList {
		/**
		 * Appends an item; the columns item_group, item_label, internal_field_name,
		 * output_field_name (set to the internal name) and item_num are added when absent.
		 */
		public static void add(Table itemList, String group, String label, String internalName, int n) throws OException {
			// Columns are added only when absent, so the first call shapes an empty table and
			// later calls just append rows.
			addColIfAbsent(itemList, "item_group", COL_TYPE_ENUM.COL_STRING);
			addColIfAbsent(itemList, "item_label", COL_TYPE_ENUM.COL_STRING);
			addColIfAbsent(itemList, "internal_field_name", COL_TYPE_ENUM.COL_STRING);
			addColIfAbsent(itemList, "output_field_name", COL_TYPE_ENUM.COL_STRING);
			addColIfAbsent(itemList, "item_num", COL_TYPE_ENUM.COL_INT);

			// addRow returns the new row's number, which the setters below use.
			int row = itemList.addRow();
			itemList.setString("item_group", row, group);
			itemList.setString("item_label", row, label);
			itemList.setString("internal_field_name", row, internalName);
			// The output name starts out equal to the internal name. The modules' data loops write
			// each field under the output name.
			itemList.setString("output_field_name", row, internalName);
			// Every module shown passes 1 for n.
			itemList.setInt("item_num", row, n);
		}
	}

	/**
	 * The generation data: one column per field in row 1; a column is added on the first write
	 * of its field, typed by the value.
	 */
	public static class GenData {
		public static void setField(Table genData, String name, String value) throws OException {
			// A null value is written as an empty string.
			int row = fieldRow(genData, name, COL_TYPE_ENUM.COL_STRING);
			genData.setString(name, row, value == null ? "" : value);
		}

		public static void setField(Table genData, String name, int value) throws OException {
			int row = fieldRow(genData, name, COL_TYPE_ENUM.COL_INT);
			genData.setInt(name, row, value);
		}

		public static void setField(Table genData, String name, double value) throws OException {
			int row = fieldRow(genData, name, COL_TYPE_ENUM.COL_DOUBLE);
			genData.setDouble(name, row, value);
		}

		/**
		 * Stores the table itself as the field named after the table.
		 */
		public static void setField(Table genData, Table value) throws OException {
			// The table's own name becomes the field name, so it must be set before the call.
			String name = value.getTableName();
			if (name == null || name.length() == 0)
				throw new OException("A table field needs a table name");
			int row = fieldRow(genData, name, COL_TYPE_ENUM.COL_TABLE);
			genData.setTable(name, row, value);
		}

		/**
		 * Sets the field to the text of the source table's column at the row (formats applied), as
		 * a value read with getString would be; empty when the source has no such column (e.g. a
		 * floating-leg item on a fixed leg).
		 */
		public static void setField(Table genData, String name, Table source, String column, int row) throws OException {
			// A missing source column gives an empty field instead of an error.
			setField(genData, name, source.getColNum(column) <= 0 ? "" : source.getString(column, row));
		}

		/**
		 * Sets the field in the GenData of the running module.
		 */
		public static void setField(String name, String value) throws OException {
			// Resolves GenData from the running argument table and throws, like the getters, when
			// it is absent.
			setField(getArgtTable("GenData"), name, value);
		}

		/**
		 * Adds the column (and row 1) when absent and returns row 1.
		 */
		private static int fieldRow(Table genData, String name, COL_TYPE_ENUM type) throws OException {
			// A new field adds a column of the value's type. A column that already exists with
			// another type throws, e.g. setting an int field x and then a string field x.
			int col = genData.getColNum(name);
			if (col <= 0)
				genData.addCol(name, type);
			else if (genData.getColType(col) != type.toInt())
				throw new OException("Field " + name + " is not of type " + type.toString());
			// Row 1 is created on the first write, and every field lives there, so the result is
			// always 1.
			if (genData.getNumRows() < 1)
				genData.addRow();
			return 1;
		}
	}

	private static void addColIfAbsent(Table table, String name, COL_TYPE_ENUM type) throws OException {
		if (table.getColNum(name) <= 0)
			table.addCol(name, type);
	}
}
