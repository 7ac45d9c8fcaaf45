// Stand-in for the host API (com.olf.openjvs): not the real host.
// Settlement documents: creates/advances documents for events and updates document headers.
package com.olf.openjvs;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

import com.olf.openjvs.enums.COL_TYPE_ENUM;

/**
 * Tables: {@code stldoc_definitions(stldoc_def_id, doc_type, doc_status)} (a definition gives the
 * document type and the status of new documents), {@code stldoc_header(document_num, doc_version,
 * doc_type, doc_status, stldoc_def_id, total_amount, currency, unit, doc_issue_date)} (one row per
 * document) and {@code stldoc_details(document_num, doc_version, tran_num, event_num)}.
 */
public class StlDoc {
	private StlDoc() {
	}

	/**
	 * Processes the events (column event_num) with the definition: an event that already has a
	 * document of this definition moves that document to the row's next_doc_status (when the
	 * column is given); the other events get new documents (version 1), one per deal, in the
	 * row's next_doc_status or else the definition's status. Fails (error text kept) for an
	 * unknown definition or event, or a missing event_num column. The second argument is not used.
	 */
	public static int processDocs(int stlDocDefId, int unused, Table events) throws OException {
		try {
			Connection c = DBase.connection();
			int docType;
			int defStatus;
			try (PreparedStatement ps = c.prepareStatement(
					"select doc_type, doc_status from stldoc_definitions where stldoc_def_id = ?")) {
				ps.setInt(1, stlDocDefId);
				try (ResultSet rs = ps.executeQuery()) {
					if (!rs.next()) {
						return DBaseTable.fail("Unknown settlement document definition " + stlDocDefId);
					}
					docType = rs.getInt(1);
					defStatus = rs.getInt(2);
				}
			}
			int eventCol = events.getColNum("event_num");
			if (eventCol <= 0) {
				return DBaseTable.fail("processDocs: the event table has no event_num column");
			}
			boolean eventInt64 = events.getColType(eventCol) == COL_TYPE_ENUM.COL_INT64.toInt();
			int statusCol = events.getColNum("next_doc_status");

			// deal -> {document_num, status} of the document created in this call
			Map<Integer, int[]> newDocs = new LinkedHashMap<>();
			for (int row = 1; row <= events.getNumRows(); row++) {
				long eventNum = eventInt64 ? events.getInt64(eventCol, row) : events.getInt(eventCol, row);
				int status = statusCol > 0 ? events.getInt(statusCol, row) : defStatus;
				Integer docNum = documentOf(c, stlDocDefId, eventNum);
				if (docNum != null) {
					if (statusCol > 0) {
						update(c, "update stldoc_header set doc_status = ? where document_num = ?", status, docNum);
					}
					continue;
				}
				Integer tranNum = tranOf(c, eventNum);
				if (tranNum == null) {
					return DBaseTable.fail("processDocs: unknown event " + eventNum);
				}
				int[] doc = newDocs.get(tranNum);
				if (doc == null) {
					doc = new int[] {nextDocumentNum(c), status};
					newDocs.put(tranNum, doc);
					try (PreparedStatement ps = c.prepareStatement("insert into stldoc_header"
							+ " (document_num, doc_version, doc_type, doc_status, stldoc_def_id) values (?, 1, ?, ?, ?)")) {
						ps.setInt(1, doc[0]);
						ps.setInt(2, docType);
						ps.setInt(3, status);
						ps.setInt(4, stlDocDefId);
						ps.executeUpdate();
					}
				}
				try (PreparedStatement ps = c.prepareStatement("insert into stldoc_details"
						+ " (document_num, doc_version, tran_num, event_num) values (?, 1, ?, ?)")) {
					ps.setInt(1, doc[0]);
					ps.setInt(2, tranNum);
					ps.setLong(3, eventNum);
					ps.executeUpdate();
				}
			}
			return DBaseTable.SUCCEED;
		} catch (SQLException e) {
			return DBaseTable.fail(e.getMessage());
		}
	}

	/** Sets the document's total amount, unit and currency; fails for an unknown document. */
	public static int updateHeaderTotalAmount(int documentNum, double amount, int unit, int currency) throws OException {
		try (PreparedStatement ps = DBase.connection().prepareStatement(
				"update stldoc_header set total_amount = ?, unit = ?, currency = ? where document_num = ?")) {
			ps.setDouble(1, amount);
			ps.setInt(2, unit);
			ps.setInt(3, currency);
			ps.setInt(4, documentNum);
			return ps.executeUpdate() > 0 ? DBaseTable.SUCCEED : DBaseTable.fail("Unknown document " + documentNum);
		} catch (SQLException e) {
			return DBaseTable.fail(e.getMessage());
		}
	}

	/** Sets the document's issue date (Julian day); fails for an unknown document. */
	public static int updateHeaderDocIssueDate(int documentNum, int issueDate) throws OException {
		try (PreparedStatement ps = DBase.connection().prepareStatement(
				"update stldoc_header set doc_issue_date = ? where document_num = ?")) {
			ps.setDate(1, Date.valueOf(DBaseTable.dateOf(issueDate)));
			ps.setInt(2, documentNum);
			return ps.executeUpdate() > 0 ? DBaseTable.SUCCEED : DBaseTable.fail("Unknown document " + documentNum);
		} catch (SQLException e) {
			return DBaseTable.fail(e.getMessage());
		}
	}

	private static Integer documentOf(Connection c, int defId, long eventNum) throws SQLException {
		try (PreparedStatement ps = c.prepareStatement("select sh.document_num from stldoc_header sh, stldoc_details sd"
				+ " where sd.document_num = sh.document_num and sd.doc_version = sh.doc_version"
				+ " and sh.stldoc_def_id = ? and sd.event_num = ?")) {
			ps.setInt(1, defId);
			ps.setLong(2, eventNum);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getInt(1) : null;
			}
		}
	}

	private static Integer tranOf(Connection c, long eventNum) throws SQLException {
		try (PreparedStatement ps = c.prepareStatement("select tran_num from ab_tran_event where event_num = ?")) {
			ps.setLong(1, eventNum);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getInt(1) : null;
			}
		}
	}

	private static int nextDocumentNum(Connection c) throws SQLException {
		try (PreparedStatement ps = c.prepareStatement("select coalesce(max(document_num), 0) + 1 from stldoc_header");
				ResultSet rs = ps.executeQuery()) {
			rs.next();
			return rs.getInt(1);
		}
	}

	private static void update(Connection c, String sql, int value, int key) throws SQLException {
		try (PreparedStatement ps = c.prepareStatement(sql)) {
			ps.setInt(1, value);
			ps.setInt(2, key);
			ps.executeUpdate();
		}
	}
}
