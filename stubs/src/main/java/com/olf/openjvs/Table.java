// Stand-in for the host API (com.olf.openjvs): not the real host.
// The host's in-memory table: typed columns, 1-based rows and columns, formats, select/group/find.
package com.olf.openjvs;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.olf.openjvs.enums.COL_TYPE_ENUM;
import com.olf.openjvs.enums.DATE_FORMAT;
import com.olf.openjvs.enums.DATE_LOCALE;
import com.olf.openjvs.enums.SEARCH_CASE_ENUM;
import com.olf.openjvs.enums.SEARCH_ENUM;
import com.olf.openjvs.enums.SHM_USR_TABLES_ENUM;
import com.olf.openjvs.enums.TABLE_SORT_DIR_ENUM;

/**
 * Cells hold Integer (COL_INT), Long (COL_INT64), Double (COL_DOUBLE), String (COL_STRING), Table
 * (COL_TABLE, null when empty) or ODateTime (COL_DATE_TIME). getDateTime returns the cell's own
 * ODateTime, so changing it changes the table; setters store copies. Reading or writing a row or
 * column that does not exist throws OException.
 * <p>
 * Display text (getString on a non-string column, convertColToString, viewTable): a reference
 * format shows Ref.getName of the id; a date format shows the date in that format; doubles show
 * at least 2 and at most 6 decimals unless setColFormatNone was called (then plain notation);
 * an unformatted date-time shows dd-MMM-yyyy plus HH:mm:ss when the time is not midnight.
 */
public class Table {
    private static final Pattern COL_SPEC = Pattern.compile("([IFSATL])\\(([^)]*)\\)");

    private String name = "";
    private String title = "";
    private final List<Column> cols = new ArrayList<>();
    private int numRows;
    private boolean destroyed;

    private static final class Column {
        String name;
        String title;
        COL_TYPE_ENUM type;
        List<Object> cells = new ArrayList<>();
        SHM_USR_TABLES_ENUM refFormat;
        DATE_FORMAT dateFormat;
        boolean plain;
        boolean hidden;

        Column(String name, COL_TYPE_ENUM type, String title) {
            this.name = name;
            this.type = type;
            this.title = title;
        }

        Column copyStructure() {
            Column copy = new Column(name, type, title);
            copy.copyFormat(this);
            return copy;
        }

        void copyFormat(Column from) {
            refFormat = from.refFormat;
            dateFormat = from.dateFormat;
            plain = from.plain;
            hidden = from.hidden;
        }
    }

    Table() {
    }

    public static Table tableNew() throws OException {
        return new Table();
    }

    public static Table tableNew(String name) throws OException {
        Table table = new Table();
        table.name = name == null ? "" : name;
        return table;
    }

    /** 1 for a table that exists and is not destroyed, else 0. */
    public static int isTableValid(Table table) throws OException {
        return table != null && table != Util.NULL_TABLE && !table.destroyed ? 1 : 0;
    }

    /** The reference name of the id (empty when unknown). */
    public static String formatRefInt(int id, SHM_USR_TABLES_ENUM refTable) throws OException {
        return Ref.getName(refTable, id);
    }

    public void destroy() throws OException {
        cols.clear();
        numRows = 0;
        destroyed = true;
    }

    // ---- table and column structure ------------------------------------------------------------

    public String getTableName() throws OException {
        return name;
    }

    public void setTableName(String name) throws OException {
        this.name = name == null ? "" : name;
    }

    public void setTableTitle(String title) throws OException {
        this.title = title == null ? "" : title;
    }

    public int getNumRows() throws OException {
        return numRows;
    }

    public int getNumCols() throws OException {
        return cols.size();
    }

    /** The column number of the name, 0 when there is no such column. */
    public int getColNum(String colName) throws OException {
        for (int i = 0; i < cols.size(); i++) {
            if (cols.get(i).name.equals(colName)) {
                return i + 1;
            }
        }
        return 0;
    }

    public String getColName(int col) throws OException {
        return column(col).name;
    }

    public void setColName(int col, String newName) throws OException {
        column(col).name = newName;
    }

    public void setColName(String colName, String newName) throws OException {
        column(colName).name = newName;
    }

    public String getColTitle(int col) throws OException {
        return column(col).title;
    }

    public void setColTitle(int col, String title) throws OException {
        column(col).title = title;
    }

    /** The column's type as COL_TYPE_ENUM.toInt(). */
    public int getColType(int col) throws OException {
        return column(col).type.toInt();
    }

    /** Adds a column at the end; returns 1. Existing rows get the type's empty value. */
    public int addCol(String colName, COL_TYPE_ENUM type) throws OException {
        return addCol(colName, type, colName);
    }

    public int addCol(String colName, COL_TYPE_ENUM type, String title) throws OException {
        insertColumn(cols.size(), colName, type, title);
        return 1;
    }

    /** Adds the columns of a spec like "I(a)F(b)S(c)A(d)T(e)L(f)" (int, double, string, table, date-time, int64). */
    public void addCols(String spec) throws OException {
        Matcher m = COL_SPEC.matcher(spec);
        while (m.find()) {
            addCol(m.group(2).trim(), typeOfLetter(m.group(1).charAt(0)));
        }
    }

    /** Inserts a new column right before the column named beforeCol. */
    public void insertCol(String colName, String beforeCol, COL_TYPE_ENUM type) throws OException {
        insertColumn(colIndex(beforeCol), colName, type, colName);
    }

    /** Inserts a new column so that it becomes column number position. */
    public void insertCol(String colName, int position, COL_TYPE_ENUM type) throws OException {
        if (position < 1 || position > cols.size() + 1) {
            throw new OException("insertCol: no position " + position + " in table '" + name + "'");
        }
        insertColumn(position - 1, colName, type, colName);
    }

    public void delCol(String colName) throws OException {
        cols.remove(colIndex(colName));
    }

    public void delCol(int col) throws OException {
        cols.remove(column(col));
    }

    /** Hides the column from viewTable. */
    public void colHide(String colName) throws OException {
        column(colName).hidden = true;
    }

    public void setColFormatAsRef(String colName, SHM_USR_TABLES_ENUM refTable) throws OException {
        setColFormatAsRef(colIndex(colName) + 1, refTable);
    }

    public void setColFormatAsRef(int col, SHM_USR_TABLES_ENUM refTable) throws OException {
        Column c = column(col);
        c.refFormat = refTable;
        c.dateFormat = null;
    }

    public void setColFormatAsDate(String colName, DATE_FORMAT format, DATE_LOCALE locale) throws OException {
        Column c = column(colName);
        c.dateFormat = format;
        c.refFormat = null;
    }

    /** Removes the column's display format, so values show in plain notation. */
    public void setColFormatNone(String colName) throws OException {
        Column c = column(colName);
        c.refFormat = null;
        c.dateFormat = null;
        c.plain = true;
    }

    /** Gives column destCol of dest the display format of column col. */
    public void copyColFormat(int col, Table dest, int destCol) throws OException {
        dest.column(destCol).copyFormat(column(col));
    }

    /** Replaces the column by a string column holding each cell's display text. */
    public int convertColToString(int col) throws OException {
        Column c = column(col);
        if (c.type == COL_TYPE_ENUM.COL_STRING || c.type == COL_TYPE_ENUM.COL_TABLE) {
            return 1;
        }
        for (int r = 0; r < numRows; r++) {
            c.cells.set(r, displayText(c, r));
        }
        c.type = COL_TYPE_ENUM.COL_STRING;
        c.refFormat = null;
        c.dateFormat = null;
        c.plain = false;
        return 1;
    }

    // ---- rows ----------------------------------------------------------------------------------

    /** Appends an empty row and returns its number. */
    public int addRow() throws OException {
        for (Column c : cols) {
            c.cells.add(emptyValue(c.type));
        }
        return ++numRows;
    }

    public void addNumRows(int count) throws OException {
        for (int i = 0; i < count; i++) {
            addRow();
        }
    }

    public void clearRows() throws OException {
        for (Column c : cols) {
            c.cells.clear();
        }
        numRows = 0;
    }

    // ---- cell access ---------------------------------------------------------------------------

    public int getInt(String colName, int row) throws OException {
        return getInt(colIndex(colName) + 1, row);
    }

    /** The int value; a date-time cell gives its date. */
    public int getInt(int col, int row) throws OException {
        Object value = cell(col, row);
        return value instanceof ODateTime ? ((ODateTime) value).getDate() : number(column(col).name, value).intValue();
    }

    public long getInt64(String colName, int row) throws OException {
        return getInt64(colIndex(colName) + 1, row);
    }

    public long getInt64(int col, int row) throws OException {
        return number(column(col).name, cell(col, row)).longValue();
    }

    public double getDouble(String colName, int row) throws OException {
        return getDouble(colIndex(colName) + 1, row);
    }

    public double getDouble(int col, int row) throws OException {
        return number(column(col).name, cell(col, row)).doubleValue();
    }

    public String getString(String colName, int row) throws OException {
        return getString(colIndex(colName) + 1, row);
    }

    /** The string of a string cell, or the display text of any other cell. */
    public String getString(int col, int row) throws OException {
        Object value = cell(col, row);
        return value instanceof String ? (String) value : displayText(column(col), row - 1);
    }

    public Table getTable(String colName, int row) throws OException {
        return getTable(colIndex(colName) + 1, row);
    }

    /** The sub-table of the cell (Util.NULL_TABLE when the cell is empty). */
    public Table getTable(int col, int row) throws OException {
        Object value = cell(col, row);
        if (value != null && !(value instanceof Table)) {
            throw new OException("column " + column(col).name + " of table '" + name + "' holds no tables");
        }
        return value == null ? Util.NULL_TABLE : (Table) value;
    }

    public ODateTime getDateTime(String colName, int row) throws OException {
        return getDateTime(colIndex(colName) + 1, row);
    }

    /** The cell's own date-time object (changes to it change the table). */
    public ODateTime getDateTime(int col, int row) throws OException {
        Object value = cell(col, row);
        if (!(value instanceof ODateTime)) {
            throw new OException("column " + column(col).name + " of table '" + name + "' holds no date-times");
        }
        return (ODateTime) value;
    }

    public int getDate(String colName, int row) throws OException {
        return getDate(colIndex(colName) + 1, row);
    }

    /** The date of a date-time cell, or the value of an int cell. */
    public int getDate(int col, int row) throws OException {
        return getInt(col, row);
    }

    public int getTime(String colName, int row) throws OException {
        return getTime(colIndex(colName) + 1, row);
    }

    /** The time of a date-time cell; other cells have no time and give 0. */
    public int getTime(int col, int row) throws OException {
        Object value = cell(col, row);
        return value instanceof ODateTime ? ((ODateTime) value).getTime() : 0;
    }

    public void setInt(String colName, int row, int value) throws OException {
        put(colIndex(colName) + 1, row, value);
    }

    public void setInt(int col, int row, int value) throws OException {
        put(col, row, value);
    }

    public void setInt64(String colName, int row, long value) throws OException {
        put(colIndex(colName) + 1, row, value);
    }

    public void setInt64(int col, int row, long value) throws OException {
        put(col, row, value);
    }

    public void setDouble(String colName, int row, double value) throws OException {
        put(colIndex(colName) + 1, row, value);
    }

    public void setDouble(int col, int row, double value) throws OException {
        put(col, row, value);
    }

    public void setString(String colName, int row, String value) throws OException {
        put(colIndex(colName) + 1, row, value);
    }

    public void setString(int col, int row, String value) throws OException {
        put(col, row, value);
    }

    public void setTable(String colName, int row, Table value) throws OException {
        setTable(colIndex(colName) + 1, row, value);
    }

    /** Stores the table itself (not a copy); Util.NULL_TABLE or null empties the cell. */
    public void setTable(int col, int row, Table value) throws OException {
        put(col, row, value == Util.NULL_TABLE ? null : value);
    }

    public void setDateTime(String colName, int row, ODateTime value) throws OException {
        put(colIndex(colName) + 1, row, value);
    }

    public void setDateTime(int col, int row, ODateTime value) throws OException {
        put(col, row, value);
    }

    public void setDateTimeByParts(String colName, int row, int date, int time) throws OException {
        put(colIndex(colName) + 1, row, new ODateTime(date, time));
    }

    /** Sets the value in every row. */
    public void setColValInt(String colName, int value) throws OException {
        int col = colIndex(colName) + 1;
        for (int r = 1; r <= numRows; r++) {
            put(col, r, value);
        }
    }

    public void setColValString(String colName, String value) throws OException {
        int col = colIndex(colName) + 1;
        for (int r = 1; r <= numRows; r++) {
            put(col, r, value);
        }
    }

    /** Row r gets start + (r - 1) * step. */
    public void setColIncrementInt(int col, int start, int step) throws OException {
        for (int r = 1; r <= numRows; r++) {
            put(col, r, start + (r - 1) * step);
        }
    }

    public void setColIncrementInt(String colName, int start, int step) throws OException {
        setColIncrementInt(colIndex(colName) + 1, start, step);
    }

    // ---- copies --------------------------------------------------------------------------------

    /** A full copy: name, title, columns with formats and titles, rows; sub-tables are copied too. */
    public Table copyTable() throws OException {
        Table copy = cloneTable();
        for (int r = 0; r < numRows; r++) {
            copy.appendRow(this, r);
        }
        return copy;
    }

    /** The structure only: name, title, columns with formats and titles, no rows. */
    public Table cloneTable() throws OException {
        Table copy = tableNew(name);
        copy.title = title;
        for (Column c : cols) {
            copy.cols.add(c.copyStructure());
        }
        return copy;
    }

    /** Copies column colName into column destCol of dest, row by row; dest gets rows as needed. */
    public int copyCol(String colName, Table dest, String destCol) throws OException {
        Column c = column(colName);
        copyValues(new ArrayList<>(c.cells), dest, dest.colIndex(destCol) + 1);
        return 1;
    }

    /** Writes the distinct values of colName (in order of first appearance) to rows 1.. of dest's destCol. */
    public int copyColDistinct(String colName, Table dest, String destCol) throws OException {
        Column c = column(colName);
        List<Object> distinct = new ArrayList<>();
        for (Object value : c.cells) {
            if (distinct.stream().noneMatch(d -> compareValues(d, value) == 0)) {
                distinct.add(value);
            }
        }
        copyValues(distinct, dest, dest.colIndex(destCol) + 1);
        return 1;
    }

    /** Appends all rows to dest, matching columns by position. */
    public int copyRowAddAll(Table dest) throws OException {
        for (int r = 0; r < numRows; r++) {
            int destRow = dest.addRow();
            for (int c = 0; c < java.lang.Math.min(cols.size(), dest.cols.size()); c++) {
                dest.put(c + 1, destRow, copyOf(cols.get(c).cells.get(r)));
            }
        }
        return 1;
    }

    /** Appends all rows to dest, matching columns by name; dest columns without a match stay empty. */
    public int copyRowAddAllByColName(Table dest) throws OException {
        for (int r = 0; r < numRows; r++) {
            int destRow = dest.addRow();
            for (int c = 0; c < dest.cols.size(); c++) {
                int src = getColNum(dest.cols.get(c).name);
                if (src > 0) {
                    dest.put(c + 1, destRow, copyOf(cols.get(src - 1).cells.get(r)));
                }
            }
        }
        return 1;
    }

    // ---- deleting rows -------------------------------------------------------------------------

    /** Deletes the rows whose colName value occurs in column otherCol of other. */
    public void deleteWhere(String colName, Table other, String otherCol) throws OException {
        Column c = column(colName);
        List<Object> values = other.column(otherCol).cells;
        deleteRows(r -> values.stream().anyMatch(v -> compareValues(c.cells.get(r), v) == 0));
    }

    /** Deletes the rows whose string in colName equals value. */
    public void deleteWhereString(String colName, String value) throws OException {
        Column c = column(colName);
        deleteRows(r -> Objects.equals(c.cells.get(r), value));
    }

    /** Deletes the rows whose int in column col equals value. */
    public void deleteWhereValue(int col, int value) throws OException {
        Column c = column(col);
        deleteRows(r -> compareValues(c.cells.get(r), value) == 0);
    }

    /** Deletes rows equal in every column to an earlier row. */
    public void makeTableUnique() throws OException {
        List<Integer> kept = new ArrayList<>();
        deleteRows(r -> {
            for (int k : kept) {
                if (rowsEqual(r, k)) {
                    return true;
                }
            }
            kept.add(r);
            return false;
        });
    }

    // ---- sorting and searching -----------------------------------------------------------------

    /** Sorts the rows ascending by the comma-separated columns, keeping the order of equal rows. */
    public void group(String colNames) throws OException {
        List<Column> keys = new ArrayList<>();
        for (String colName : colNames.split(",")) {
            if (!colName.isBlank()) {
                keys.add(column(colName.trim()));
            }
        }
        Comparator<Integer> order = (a, b) -> {
            for (Column key : keys) {
                int result = compareValues(key.cells.get(a), key.cells.get(b));
                if (result != 0) {
                    return result;
                }
            }
            return 0;
        };
        Integer[] rows = new Integer[numRows];
        Arrays.setAll(rows, i -> i);
        Arrays.sort(rows, order);
        for (Column c : cols) {
            List<Object> sorted = new ArrayList<>(numRows);
            for (int r : rows) {
                sorted.add(c.cells.get(r));
            }
            c.cells = sorted;
        }
    }

    /** Sorts the rows by the column (ascending is the only direction). */
    public void sortCol(String colName, TABLE_SORT_DIR_ENUM direction) throws OException {
        // The direction argument is ignored in this stub, so rows always come out ascending; in
        // the host the TABLE_SORT_DIR_ENUM value chooses between ascending and descending order.
        group(colName);
    }

    /** First or last row holding value in a grouped column, -1 when there is none. */
    public int findInt(String colName, int value, SEARCH_ENUM which) throws OException {
        return find(column(colName), value, which == SEARCH_ENUM.LAST_IN_GROUP);
    }

    public int findString(String colName, String value, SEARCH_ENUM which) throws OException {
        return find(column(colName), value, which == SEARCH_ENUM.LAST_IN_GROUP);
    }

    /** The first row holding value, -1 when there is none. */
    public int unsortedFindInt(String colName, int value) throws OException {
        return find(column(colName), value, false);
    }

    public int unsortedFindString(String colName, String value, SEARCH_CASE_ENUM searchCase) throws OException {
        return unsortedFindString(colIndex(colName) + 1, value, searchCase);
    }

    /** The first row whose text in column col equals value (case-sensitive), -1 when there is none. */
    public int unsortedFindString(int col, String value, SEARCH_CASE_ENUM searchCase) throws OException {
        Column c = column(col);
        for (int r = 0; r < numRows; r++) {
            // searchCase is ignored in this stub, so matching is always case-sensitive; in the
            // host the SEARCH_CASE_ENUM value chooses whether case counts.
            if (displayText(c, r).equals(value)) {
                return r + 1;
            }
        }
        return -1;
    }

    // ---- select --------------------------------------------------------------------------------

    /**
     * Copies values of src into this table. what: a comma list of source columns, each optionally
     * "col(dest)" to write into another column, led by an optional DISTINCT or SUM; missing target
     * columns are added with the source column's type and format. where: terms "col OP value"
     * joined by AND, OP one of EQ NE GT GE LT LE, comparing the source column with a literal or,
     * for "$col", with column col of this table.
     * <p>
     * Without $ terms the matching source rows are appended (DISTINCT: one row per distinct value
     * combination). With $ terms every existing row of this table takes the values of its matching
     * source rows: under SUM the sum of all matches; otherwise the first match, and each further
     * match adds a copy of the row holding that match's values. Rows without a match are left as
     * they are.
     */
    public int select(Table src, String what, String where) throws OException {
        List<String> items = new ArrayList<>();
        for (String item : what.split(",")) {
            if (!item.isBlank()) {
                items.add(item.trim());
            }
        }
        boolean distinct = !items.isEmpty() && items.get(0).equalsIgnoreCase("DISTINCT");
        boolean sum = !items.isEmpty() && items.get(0).equalsIgnoreCase("SUM");
        if (distinct || sum) {
            items.remove(0);
        }
        int n = items.size();
        int[] srcCols = new int[n];
        int[] destCols = new int[n];
        for (int i = 0; i < n; i++) {
            Matcher m = Pattern.compile("([^(]+)(?:\\(([^)]+)\\))?").matcher(items.get(i));
            if (!m.matches()) {
                throw new OException("select: cannot read '" + items.get(i) + "'");
            }
            String srcName = m.group(1).trim();
            String destName = m.group(2) == null ? srcName : m.group(2).trim();
            srcCols[i] = src.colIndex(srcName);
            if (getColNum(destName) == 0) {
                Column from = src.cols.get(srcCols[i]);
                addCol(destName, from.type, from.title);
                cols.get(cols.size() - 1).copyFormat(from);
            }
            destCols[i] = colIndex(destName);
        }
        List<Condition> conditions = new ArrayList<>();
        for (String term : where.trim().split("\\s+(?i:AND)\\s+")) {
            if (!term.isBlank()) {
                conditions.add(condition(src, term.trim()));
            }
        }
        boolean matchesRows = conditions.stream().anyMatch(c -> c.targetCol >= 0);

        if (!matchesRows) {
            List<Object[]> seen = new ArrayList<>();
            for (int s = 0; s < src.numRows; s++) {
                if (!matches(src, s, conditions, -1)) {
                    continue;
                }
                Object[] values = rowValues(src, s, srcCols);
                if (distinct && seen.stream().anyMatch(v -> sameValues(v, values))) {
                    continue;
                }
                seen.add(values);
                int row = addRow();
                for (int i = 0; i < n; i++) {
                    put(destCols[i] + 1, row, copyOf(values[i]));
                }
            }
            return 1;
        }

        int existingRows = numRows;
        for (int t = 0; t < existingRows; t++) {
            List<Object[]> found = new ArrayList<>();
            for (int s = 0; s < src.numRows; s++) {
                if (matches(src, s, conditions, t)) {
                    Object[] values = rowValues(src, s, srcCols);
                    if (!distinct || found.stream().noneMatch(v -> sameValues(v, values))) {
                        found.add(values);
                    }
                }
            }
            if (found.isEmpty()) {
                continue;
            }
            if (sum) {
                for (int i = 0; i < n; i++) {
                    double total = 0;
                    for (Object[] values : found) {
                        total += number(src.cols.get(srcCols[i]).name, values[i]).doubleValue();
                    }
                    put(destCols[i] + 1, t + 1, total);
                }
                continue;
            }
            for (int f = 0; f < found.size(); f++) {
                int row = t + 1;
                if (f > 0) {
                    row = appendRow(this, t);
                }
                for (int i = 0; i < n; i++) {
                    put(destCols[i] + 1, row, copyOf(found.get(f)[i]));
                }
            }
        }
        return 1;
    }

    /** One where term: source column, operator, and either a literal or a column of this table. */
    private static final class Condition {
        int srcCol;
        String op;
        String literal;
        int targetCol = -1;
    }

    private Condition condition(Table src, String term) throws OException {
        String[] parts = term.split("\\s+", 3);
        if (parts.length != 3 || !parts[1].matches("(?i)EQ|NE|GT|GE|LT|LE")) {
            throw new OException("select: cannot read where term '" + term + "'");
        }
        Condition c = new Condition();
        c.srcCol = src.colIndex(parts[0]);
        c.op = parts[1].toUpperCase();
        if (parts[2].startsWith("$")) {
            c.targetCol = colIndex(parts[2].substring(1).trim());
        } else {
            c.literal = parts[2].trim();
        }
        return c;
    }

    private boolean matches(Table src, int srcRow, List<Condition> conditions, int targetRow) {
        for (Condition c : conditions) {
            Object left = src.cols.get(c.srcCol).cells.get(srcRow);
            int result;
            if (c.targetCol >= 0) {
                result = compareValues(left, cols.get(c.targetCol).cells.get(targetRow));
            } else {
                result = compareWithLiteral(left, c.literal);
            }
            boolean ok;
            switch (c.op) {
                case "EQ": ok = result == 0; break;
                case "NE": ok = result != 0; break;
                case "GT": ok = result > 0; break;
                case "GE": ok = result >= 0; break;
                case "LT": ok = result < 0; break;
                default: ok = result <= 0; break;
            }
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    // ---- text ----------------------------------------------------------------------------------

    /** Prints toText() to System.out. */
    public void viewTable() throws OException {
        System.out.print(toText());
        System.out.flush();
    }

    /**
     * The table as text: a line with name (and title), then the visible columns' names and one
     * line per row, aligned; the sub-tables of a row follow it, indented.
     */
    public String toText() {
        StringBuilder out = new StringBuilder();
        appendText(out, "");
        return out.toString();
    }

    /** Same as toText(), so logging a table shows its content. */
    @Override
    public String toString() {
        return toText();
    }

    private void appendText(StringBuilder out, String indent) {
        out.append(indent).append("Table '").append(name).append('\'');
        if (!title.isEmpty() && !title.equals(name)) {
            out.append(" (").append(title).append(')');
        }
        out.append(": ").append(numRows).append(numRows == 1 ? " row" : " rows").append('\n');
        List<Column> shown = new ArrayList<>();
        for (Column c : cols) {
            if (!c.hidden) {
                shown.add(c);
            }
        }
        String[][] text = new String[numRows + 1][shown.size()];
        int[] width = new int[shown.size()];
        for (int c = 0; c < shown.size(); c++) {
            text[0][c] = shown.get(c).name;
            for (int r = 0; r < numRows; r++) {
                text[r + 1][c] = displayText(shown.get(c), r).replace("\n", "\\n");
            }
            for (String[] line : text) {
                width[c] = java.lang.Math.max(width[c], line[c].length());
            }
        }
        for (int r = 0; r <= numRows; r++) {
            StringBuilder line = new StringBuilder(indent).append("| ");
            for (int c = 0; c < shown.size(); c++) {
                line.append(String.format("%-" + java.lang.Math.max(1, width[c]) + "s", text[r][c])).append(" | ");
            }
            out.append(line.toString().stripTrailing()).append('\n');
            if (r > 0) {
                for (Column c : shown) {
                    Object value = c.cells.get(r - 1);
                    if (value instanceof Table && !((Table) value).destroyed) {
                        ((Table) value).appendText(out, indent + "    ");
                    }
                }
            }
        }
    }

    /** The display text of a cell (0-based row), formats applied. */
    private String displayText(Column c, int r) {
        Object value = c.cells.get(r);
        if (value == null) {
            return "";
        }
        if (value instanceof Table) {
            return "<table " + ((Table) value).name + ">";
        }
        if (value instanceof String) {
            return (String) value;
        }
        if (c.refFormat != null && (value instanceof Integer || value instanceof Long)) {
            try {
                return Ref.getName(c.refFormat, ((Number) value).intValue());
            } catch (Exception e) {
                throw new IllegalStateException("reference lookup failed: " + e.getMessage(), e);
            }
        }
        if (value instanceof ODateTime) {
            ODateTime dt = (ODateTime) value;
            int date = dt.date();
            if (c.dateFormat != null) {
                return OCalendar.format(date, c.dateFormat);
            }
            int time = dt.time();
            return OCalendar.format(date, null) + (time == 0 || date == 0 ? "" : " " + Str.timeText(time, true));
        }
        if (c.dateFormat != null && value instanceof Integer) {
            return OCalendar.format((Integer) value, c.dateFormat);
        }
        if (value instanceof Double) {
            double d = (Double) value;
            if (Double.isNaN(d) || Double.isInfinite(d)) {
                return Double.toString(d);
            }
            if (c.plain) {
                return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
            }
            BigDecimal rounded = BigDecimal.valueOf(d).setScale(6, RoundingMode.HALF_UP).stripTrailingZeros();
            return rounded.setScale(java.lang.Math.max(2, rounded.scale())).toPlainString();
        }
        return value.toString();
    }

    // ---- helpers -------------------------------------------------------------------------------

    private void insertColumn(int index, String colName, COL_TYPE_ENUM type, String title) throws OException {
        if (getColNum(colName) > 0) {
            throw new OException("column " + colName + " already exists in table '" + name + "'");
        }
        Column c = new Column(colName, type, title);
        for (int r = 0; r < numRows; r++) {
            c.cells.add(emptyValue(type));
        }
        cols.add(index, c);
    }

    private int colIndex(String colName) throws OException {
        int col = getColNum(colName);
        if (col == 0) {
            throw new OException("no column " + colName + " in table '" + name + "'");
        }
        return col - 1;
    }

    private Column column(String colName) throws OException {
        return cols.get(colIndex(colName));
    }

    private Column column(int col) throws OException {
        if (col < 1 || col > cols.size()) {
            throw new OException("no column " + col + " in table '" + name + "'");
        }
        return cols.get(col - 1);
    }

    private Object cell(int col, int row) throws OException {
        Column c = column(col);
        if (numRows == 0) {
            return emptyValue(c.type); // a table without rows reads as empty (callers read row 1 of empty results)
        }
        checkRow(row);
        return c.cells.get(row - 1);
    }

    private void checkRow(int row) throws OException {
        if (row < 1 || row > numRows) {
            throw new OException("no row " + row + " in table '" + name + "' (" + numRows + " rows)");
        }
    }

    /** Stores a value in a cell, converted to the column's type. */
    private void put(int col, int row, Object value) throws OException {
        Column c = column(col);
        checkRow(row);
        c.cells.set(row - 1, convert(c, value));
    }

    private Object convert(Column c, Object value) throws OException {
        switch (c.type) {
            case COL_STRING:
                if (value == null) {
                    return "";
                }
                if (value instanceof String) {
                    return value;
                }
                return value instanceof Double ? Str.plainDouble((Double) value) : value.toString();
            case COL_TABLE:
                if (value == null || value instanceof Table) {
                    return value;
                }
                break;
            case COL_DATE_TIME:
                if (value instanceof ODateTime) {
                    ODateTime dt = (ODateTime) value;
                    return new ODateTime(dt.date(), dt.time());
                }
                if (value instanceof Number) {
                    return new ODateTime(((Number) value).intValue(), 0);
                }
                if (value instanceof String && OCalendar.parseString((String) value) != -1) {
                    return new ODateTime(OCalendar.parseString((String) value), 0);
                }
                break;
            default:
                Number number = value instanceof ODateTime ? Integer.valueOf(((ODateTime) value).date())
                        : value instanceof Number ? (Number) value : parseNumber(value);
                if (number != null) {
                    return c.type == COL_TYPE_ENUM.COL_INT ? Integer.valueOf(number.intValue())
                            : c.type == COL_TYPE_ENUM.COL_INT64 ? (Object) Long.valueOf(number.longValue())
                            : (Object) Double.valueOf(number.doubleValue());
                }
                break;
        }
        throw new OException("cannot store " + value + " in " + c.type + " column " + c.name + " of table '" + name + "'");
    }

    private static Number parseNumber(Object value) {
        if (value instanceof String) {
            try {
                return new BigDecimal(((String) value).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /** The numeric value of a cell; strings and tables are not numbers. */
    private Number number(String colName, Object value) throws OException {
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof ODateTime) {
            return ((ODateTime) value).date();
        }
        throw new OException("column " + colName + " of table '" + name + "' is not numeric");
    }

    private static Object emptyValue(COL_TYPE_ENUM type) {
        switch (type) {
            case COL_INT: return 0;
            case COL_INT64: return 0L;
            case COL_DOUBLE: return 0.0;
            case COL_STRING: return "";
            case COL_DATE_TIME: return new ODateTime(0, 0);
            default: return null;
        }
    }

    private static COL_TYPE_ENUM typeOfLetter(char letter) {
        switch (letter) {
            case 'I': return COL_TYPE_ENUM.COL_INT;
            case 'F': return COL_TYPE_ENUM.COL_DOUBLE;
            case 'S': return COL_TYPE_ENUM.COL_STRING;
            case 'A': return COL_TYPE_ENUM.COL_TABLE;
            case 'T': return COL_TYPE_ENUM.COL_DATE_TIME;
            default: return COL_TYPE_ENUM.COL_INT64;
        }
    }

    /** A copy of a cell value: date-times and sub-tables are copied, the rest is immutable. */
    private static Object copyOf(Object value) throws OException {
        if (value instanceof ODateTime) {
            ODateTime dt = (ODateTime) value;
            return new ODateTime(dt.date(), dt.time());
        }
        return value instanceof Table ? ((Table) value).copyTable() : value;
    }

    /** Appends a copy of row r (0-based) of from, whose columns match this table's; returns the new row number. */
    private int appendRow(Table from, int r) throws OException {
        for (int c = 0; c < cols.size(); c++) {
            cols.get(c).cells.add(copyOf(from.cols.get(c).cells.get(r)));
        }
        return ++numRows;
    }

    private void copyValues(List<Object> values, Table dest, int destCol) throws OException {
        while (dest.numRows < values.size()) {
            dest.addRow();
        }
        for (int r = 0; r < values.size(); r++) {
            dest.put(destCol, r + 1, copyOf(values.get(r)));
        }
    }

    private interface RowTest {
        boolean test(int row);
    }

    private void deleteRows(RowTest test) {
        List<Integer> keep = new ArrayList<>();
        for (int r = 0; r < numRows; r++) {
            if (!test.test(r)) {
                keep.add(r);
            }
        }
        for (Column c : cols) {
            List<Object> kept = new ArrayList<>(keep.size());
            for (int r : keep) {
                kept.add(c.cells.get(r));
            }
            c.cells = kept;
        }
        numRows = keep.size();
    }

    private boolean rowsEqual(int a, int b) {
        for (Column c : cols) {
            if (compareValues(c.cells.get(a), c.cells.get(b)) != 0) {
                return false;
            }
        }
        return true;
    }

    private static Object[] rowValues(Table src, int row, int[] srcCols) {
        Object[] values = new Object[srcCols.length];
        for (int i = 0; i < srcCols.length; i++) {
            values[i] = src.cols.get(srcCols[i]).cells.get(row);
        }
        return values;
    }

    private static boolean sameValues(Object[] a, Object[] b) {
        for (int i = 0; i < a.length; i++) {
            if (compareValues(a[i], b[i]) != 0) {
                return false;
            }
        }
        return true;
    }

    private int find(Column c, Object value, boolean last) {
        int found = -1;
        for (int r = 0; r < numRows; r++) {
            if (compareValues(c.cells.get(r), value) == 0) {
                found = r + 1;
                if (!last) {
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Orders two cell values: numbers and date-times by value (a date-time as its date plus the
     * fraction of the day), strings by text, a number against a string by text; tables are equal
     * only to themselves.
     */
    private static int compareValues(Object a, Object b) {
        Double x = numericKey(a);
        Double y = numericKey(b);
        if (x != null && y != null) {
            return Double.compare(x, y);
        }
        if (a instanceof Table || b instanceof Table || a == null || b == null) {
            return a == b ? 0 : Integer.compare(System.identityHashCode(a), System.identityHashCode(b));
        }
        return a.toString().compareTo(b.toString());
    }

    private static int compareWithLiteral(Object value, String literal) {
        Double key = numericKey(value);
        Number number = parseNumber(literal);
        if (key != null && number != null) {
            return Double.compare(key, number.doubleValue());
        }
        return String.valueOf(value).compareTo(literal);
    }

    private static Double numericKey(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof ODateTime) {
            ODateTime dt = (ODateTime) value;
            return dt.date() + dt.time() / 86400.0;
        }
        return null;
    }
}
