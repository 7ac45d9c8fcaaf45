// Stand-in for the host API (com.olf.openjvs): not the real host.
// A deal loaded from the database: its fields per TRANF_FIELD, side (leg) and sequence numbers, and event infos.
package com.olf.openjvs;

import com.olf.openjvs.enums.SHM_USR_TABLES_ENUM;
import com.olf.openjvs.enums.TRANF_FIELD;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Where the data lives:
 * <ul>
 * <li>Header: the {@code ab_tran} row of the deal. Its columns ins_num, ins_type, toolset, internal_lentity,
 * external_lentity, currency, start_date and maturity_date (those present) give the fields TRANF_INS_NUM,
 * TRANF_INS_TYPE, TRANF_TOOLSET_ID, TRANF_INTERNAL_LENTITY, TRANF_EXTERNAL_LENTITY, TRANF_CURRENCY,
 * TRANF_START_DATE, TRANF_MAT_DATE on side 0: the int is the field's id, its text the reference name
 * (ref_table via Ref.getName for ins type, parties, currency; else the number) or yyyy-MM-dd for dates.
 * Columns the host schema's ab_tran lacks are given as tran_field rows.</li>
 * <li>All other fields: {@code tran_field(tran_num, field_name, side, seq_num, seq_num2, value, id)}
 * (host_schema_trade.sql), field_name = the TRANF_FIELD constant name, side = leg (0-based). A tran_field
 * row overrides the header value of the same field/side.</li>
 * <li>Event infos: {@code tran_event_info_types(type_id, type_name)} and
 * {@code ab_tran_event_info(event_num, type_id, value)}.</li>
 * </ul>
 * The one value rule: {@code getField} gives the value text ("" when absent); {@code getFieldInt} gives id
 * when set, else the text read as an integer, a yyyy-MM-dd date (Julian day) or a number (truncated), else 0;
 * {@code getFieldDouble} gives the text read as a number, else id, else 0.
 * getFieldInt/getFieldDouble read sequence 0. The info-field name argument of getField/getFieldInt/setField is not used here.
 */
public class Transaction {

    /** Field key: field constant name, side and two sequence numbers. */
    private record Key(String field, int side, int seq, int seq2) {
    }

    /** Field value: display text and optional reference id. */
    private record Val(String text, Integer id) {
    }

    private static final int SUCCEED = 1;
    private static final int FAIL = 0;

    private final int tranNum;
    private final Map<Key, Val> fields = new LinkedHashMap<>();
    private final Set<Key> changed = new HashSet<>();

    /** The null transaction (Util.NULL_TRAN). */
    Transaction() {
        this.tranNum = 0;
    }

    private Transaction(int tranNum) {
        this.tranNum = tranNum;
    }

    /** Loads the deal from ab_tran and tran_field; Util.NULL_TRAN when ab_tran has no such deal. */
    public static Transaction retrieve(int tranNum) throws OException {
        Transaction t = new Transaction(tranNum);
        try {
            Connection c = DBase.connection();
            try (PreparedStatement ps = c.prepareStatement("select * from ab_tran where tran_num = ?")) {
                ps.setInt(1, tranNum);
                try (ResultSet rs = ps.executeQuery()) {
                    if (!rs.next()) {
                        return Util.NULL_TRAN;
                    }
                    ResultSetMetaData md = rs.getMetaData();
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        t.loadHeaderColumn(md.getColumnName(i).toLowerCase(), md.getColumnType(i), rs, i);
                    }
                }
            }
            try (PreparedStatement ps = c.prepareStatement(
                    "select field_name, side, seq_num, seq_num2, value, id from tran_field where tran_num = ?")) {
                ps.setInt(1, tranNum);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        int id = rs.getInt(6);
                        Integer idVal = rs.wasNull() ? null : id;
                        String text = rs.getString(5);
                        t.fields.put(new Key(rs.getString(1), rs.getInt(2), rs.getInt(3), rs.getInt(4)),
                                new Val(text == null ? "" : text, idVal));
                    }
                }
            }
        } catch (SQLException e) {
            throw new OException("Transaction.retrieve(" + tranNum + "): " + e.getMessage());
        }
        return t;
    }

    private void loadHeaderColumn(String col, int sqlType, ResultSet rs, int i) throws SQLException, OException {
        String field;
        SHM_USR_TABLES_ENUM ref = null;
        boolean date = false;
        switch (col) {
            case "ins_num" -> field = "TRANF_INS_NUM";
            case "ins_type" -> { field = "TRANF_INS_TYPE"; ref = SHM_USR_TABLES_ENUM.INSTRUMENTS_TABLE; }
            case "toolset" -> field = "TRANF_TOOLSET_ID";
            case "internal_lentity" -> { field = "TRANF_INTERNAL_LENTITY"; ref = SHM_USR_TABLES_ENUM.PARTY_TABLE; }
            case "external_lentity" -> { field = "TRANF_EXTERNAL_LENTITY"; ref = SHM_USR_TABLES_ENUM.PARTY_TABLE; }
            case "currency" -> { field = "TRANF_CURRENCY"; ref = SHM_USR_TABLES_ENUM.CURRENCY_TABLE; }
            case "start_date" -> { field = "TRANF_START_DATE"; date = true; }
            case "maturity_date" -> { field = "TRANF_MAT_DATE"; date = true; }
            default -> { return; }
        }
        int id;
        if (sqlType == Types.DATE || sqlType == Types.TIMESTAMP || sqlType == Types.TIMESTAMP_WITH_TIMEZONE) {
            java.sql.Date d = rs.getDate(i);
            if (d == null) {
                return;
            }
            id = (int) d.toLocalDate().toEpochDay() + 25568;
        } else {
            id = rs.getInt(i);
            if (rs.wasNull()) {
                return;
            }
        }
        String text;
        if (date) {
            text = LocalDate.ofEpochDay(id - 25568L).toString();
        } else if (ref != null && !Ref.getName(ref, id).isEmpty()) {
            text = Ref.getName(ref, id);
        } else {
            text = String.valueOf(id);
        }
        fields.put(new Key(field, 0, 0, 0), new Val(text, id));
    }

    private static String fieldName(int field) {
        TRANF_FIELD f = TRANF_FIELD.fromInt(field);
        return f == null ? "TRANF_" + field : f.name();
    }

    private Val val(int field, int side, int seq, int seq2) {
        return fields.get(new Key(fieldName(field), side, seq, seq2));
    }

    public String getField(int field) throws OException {
        return getField(field, 0, null, 0, 0);
    }

    public String getField(int field, int side) throws OException {
        return getField(field, side, null, 0, 0);
    }

    public String getField(int field, int side, String name) throws OException {
        return getField(field, side, name, 0, 0);
    }

    /** The value text of the field; "" when absent. */
    public String getField(int field, int side, String name, int seqNum, int seqNum2) throws OException {
        Val v = val(field, side, seqNum, seqNum2);
        return v == null ? "" : v.text();
    }

    public int getFieldInt(int field) throws OException {
        return getFieldInt(field, 0, null);
    }

    public int getFieldInt(int field, int side) throws OException {
        return getFieldInt(field, side, null);
    }

    /** The field's id, else its text as integer / yyyy-MM-dd date (Julian day) / number; 0 when none. */
    public int getFieldInt(int field, int side, String name) throws OException {
        Val v = val(field, side, 0, 0);
        if (v == null) {
            return 0;
        }
        if (v.id() != null) {
            return v.id();
        }
        String s = v.text().trim();
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            // not an integer
        }
        try {
            return (int) LocalDate.parse(s).toEpochDay() + 25568;
        } catch (RuntimeException e) {
            // not a date
        }
        try {
            return (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public double getFieldDouble(int field) throws OException {
        return getFieldDouble(field, 0);
    }

    /** The field's text as a number, else its id; 0 when none. */
    public double getFieldDouble(int field, int side) throws OException {
        Val v = val(field, side, 0, 0);
        if (v == null) {
            return 0.0;
        }
        try {
            return Double.parseDouble(v.text().trim());
        } catch (NumberFormatException e) {
            return v.id() == null ? 0.0 : v.id();
        }
    }

    /**
     * Sets the field's text in memory (kept until {@link #save()}); "" clears the field.
     * TRANF_TAX_TRAN_TYPE / TRANF_TAX_TRAN_SUBTYPE take only names listed in tax_tran_type.type_name /
     * tax_tran_subtype.subtype_name. Returns 1 on success, 0 on failure (null transaction, name not listed).
     */
    public int setField(int field, int side, String name, String value) throws OException {
        if (isNull(this) == 1) {
            return FAIL;
        }
        String fname = fieldName(field);
        String text = value == null ? "" : value;
        String check = switch (fname) {
            case "TRANF_TAX_TRAN_TYPE" -> "select 1 from tax_tran_type where type_name = ?";
            case "TRANF_TAX_TRAN_SUBTYPE" -> "select 1 from tax_tran_subtype where subtype_name = ?";
            default -> null;
        };
        if (check != null) {
            try (PreparedStatement ps = DBase.connection().prepareStatement(check)) {
                ps.setString(1, text);
                try (ResultSet rs = ps.executeQuery()) {
                    if (!rs.next()) {
                        return FAIL;
                    }
                }
            } catch (SQLException e) {
                return FAIL;
            }
        }
        Key k = new Key(fname, side, 0, 0);
        fields.put(k, new Val(text, null));
        changed.add(k);
        return SUCCEED;
    }

    public int getTranNum() throws OException {
        return tranNum;
    }

    /** Number of legs: highest side + 1, at least 1 (0 for the null transaction). */
    public int getNumParams() throws OException {
        if (isNull(this) == 1) {
            return 0;
        }
        int max = 0;
        for (Key k : fields.keySet()) {
            max = java.lang.Math.max(max, k.side());
        }
        return max + 1;
    }

    /** The instrument type id (ab_tran.ins_type). */
    public int getInsType() throws OException {
        return getFieldInt(TRANF_FIELD.TRANF_INS_TYPE.toInt());
    }

    /** 1 for null / Util.NULL_TRAN, else 0. */
    public static int isNull(Transaction t) {
        return t == null || t == Util.NULL_TRAN || t.tranNum == 0 ? 1 : 0;
    }

    /** Releases the transaction; memory is the JVM's, so nothing to do. */
    public void destroy() {
    }

    /**
     * Writes the fields changed by setField to tran_field (delete + insert; cleared fields are only
     * deleted). Returns the number of values written or deleted.
     */
    int save() throws OException {
        if (isNull(this) == 1 || changed.isEmpty()) {
            return 0;
        }
        int n = 0;
        try {
            Connection c = DBase.connection();
            for (Key k : changed) {
                try (PreparedStatement del = c.prepareStatement("delete from tran_field"
                        + " where tran_num = ? and field_name = ? and side = ? and seq_num = ? and seq_num2 = ?")) {
                    del.setInt(1, tranNum);
                    del.setString(2, k.field());
                    del.setInt(3, k.side());
                    del.setInt(4, k.seq());
                    del.setInt(5, k.seq2());
                    int deleted = del.executeUpdate();
                    Val v = fields.get(k);
                    if (v.text().isEmpty()) {
                        n += deleted;
                        continue;
                    }
                }
                try (PreparedStatement ins = c.prepareStatement("insert into tran_field"
                        + " (tran_num, field_name, side, seq_num, seq_num2, value, id) values (?, ?, ?, ?, ?, ?, ?)")) {
                    Val v = fields.get(k);
                    ins.setInt(1, tranNum);
                    ins.setString(2, k.field());
                    ins.setInt(3, k.side());
                    ins.setInt(4, k.seq());
                    ins.setInt(5, k.seq2());
                    ins.setString(6, v.text());
                    ins.setObject(7, v.id(), Types.INTEGER);
                    n += ins.executeUpdate();
                }
            }
        } catch (SQLException e) {
            throw new OException("Transaction.save(" + tranNum + "): " + e.getMessage());
        }
        changed.clear();
        return n;
    }

    /** One row per event info type: type_name, value ("" where the event has none). */
    public static Table loadEventInfo(long eventNum) throws OException {
        Table t = Table.tableNew("Event Info");
        t.addCol("type_name", com.olf.openjvs.enums.COL_TYPE_ENUM.COL_STRING);
        t.addCol("value", com.olf.openjvs.enums.COL_TYPE_ENUM.COL_STRING);
        String sql = "select t.type_name, i.value from tran_event_info_types t"
                + " left join ab_tran_event_info i on i.type_id = t.type_id and i.event_num = ?"
                + " order by t.type_id";
        try (PreparedStatement ps = DBase.connection().prepareStatement(sql)) {
            ps.setLong(1, eventNum);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    int row = t.addRow();
                    t.setString("type_name", row, rs.getString(1));
                    String v = rs.getString(2);
                    t.setString("value", row, v == null ? "" : v);
                }
            }
        } catch (SQLException e) {
            throw new OException("Transaction.loadEventInfo(" + eventNum + "): " + e.getMessage());
        }
        return t;
    }

    /**
     * Writes the table's (type_name, value) rows to ab_tran_event_info of the event: non-empty values are
     * updated or inserted, empty ones deleted. Returns 1, or 0 when a type name is unknown (nothing written).
     */
    public static int saveEventInfo(long eventNum, Table infos) throws OException {
        try {
            Connection c = DBase.connection();
            List<Integer> ids = new ArrayList<>();
            List<String> values = new ArrayList<>();
            for (int row = 1; row <= infos.getNumRows(); row++) {
                try (PreparedStatement ps = c.prepareStatement(
                        "select type_id from tran_event_info_types where type_name = ?")) {
                    ps.setString(1, infos.getString("type_name", row));
                    try (ResultSet rs = ps.executeQuery()) {
                        if (!rs.next()) {
                            return FAIL;
                        }
                        ids.add(rs.getInt(1));
                    }
                }
                String v = infos.getString("value", row);
                values.add(v == null ? "" : v);
            }
            for (int i = 0; i < ids.size(); i++) {
                String sql = values.get(i).isEmpty()
                        ? "delete from ab_tran_event_info where event_num = ? and type_id = ?"
                        : "update ab_tran_event_info set value = ? where event_num = ? and type_id = ?";
                int updated;
                try (PreparedStatement ps = c.prepareStatement(sql)) {
                    int p = 1;
                    if (!values.get(i).isEmpty()) {
                        ps.setString(p++, values.get(i));
                    }
                    ps.setLong(p++, eventNum);
                    ps.setInt(p, ids.get(i));
                    updated = ps.executeUpdate();
                }
                if (updated > 0 || values.get(i).isEmpty()) {
                    continue;
                }
                try (PreparedStatement ins = c.prepareStatement(
                        "insert into ab_tran_event_info (event_num, type_id, value) values (?, ?, ?)")) {
                    ins.setLong(1, eventNum);
                    ins.setInt(2, ids.get(i));
                    ins.setString(3, values.get(i));
                    ins.executeUpdate();
                }
            }
        } catch (SQLException e) {
            throw new OException("Transaction.saveEventInfo(" + eventNum + "): " + e.getMessage());
        }
        return SUCCEED;
    }
}
