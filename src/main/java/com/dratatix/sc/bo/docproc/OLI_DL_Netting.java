/*
 * Adds to the event data five columns named after document type 1 and fills them for each event.
 * The values come from the latest document of that type that contains the event. The event numbers
 * are put into a query result so the SQL can join against them, and that query result is cleared
 * whatever the SQL outcome. The rows found are copied back into the event data with a select
 * matched on event_num. Logging is configured from the const repository before any work starts,
 * and any exception is logged, not rethrown.
 */
package com.dratatix.sc.bo.docproc;

import com.olf.openjvs.DBaseTable;
import com.olf.openjvs.IContainerContext;
import com.olf.openjvs.IScript;
import com.olf.openjvs.OConsole;
import com.olf.openjvs.OException;
import com.olf.openjvs.Query;
import com.olf.openjvs.Ref;
import com.olf.openjvs.Table;
import com.olf.openjvs.enums.COL_TYPE_ENUM;
import com.olf.openjvs.enums.OLF_RETURN_CODE;
import com.olf.openjvs.enums.SHM_USR_TABLES_ENUM;
import com.dratatix.util.constrepository.ConstRepository;
import com.dratatix.util.logging.PluginLog;

/**
 * A DataLoader script that adds to the event data the columns that OLI_MOD_Netting reads for
 * document type 1, named with that type's name (spaces as underscores), e.g. for "Invoice":
 * our_ref_Invoice (document number as text), this_doc_num_Invoice, settle_amount_Invoice,
 * pymt_due_date_Invoice and invoice_date_Invoice (the document's issue date). Each event gets the
 * values of the latest version of the type-1 document that holds it; events without such a
 * document keep empty values.
 */
public class OLI_DL_Netting implements IScript {

	/**
	 * The SQL below filters on the literal doc_type = 1 rather than on this constant, so the two
	 * must change together.
	 */
	private static final int STLDOC_DOCUMENT_TYPE_INVOICE = 1;
	protected static final int OLF_RETURN_SUCCEED = OLF_RETURN_CODE.OLF_RETURN_SUCCEED.jvsValue();

	private final String defaultLogLevel = "warn";
	private final String CONST_REPO_CONTEXT = "BackOffice";
	private final String CONST_REPO_SUBCONTEXT = "OLI-Netting";

	ConstRepository _constRepo = null;
	boolean _viewTables = false;
	String _logLevel = "info";
	/**
	 * Defaults to the class's simple name, giving OLI_DL_Netting.log, unless the const repository
	 * supplies logFile.
	 */
	String _logFile = this.getClass().getSimpleName() + ".log";
	String _logDir = null;

	@Override
	public void execute(IContainerContext context) throws OException {
		long start = System.currentTimeMillis();

		_constRepo = new ConstRepository(CONST_REPO_CONTEXT, CONST_REPO_SUBCONTEXT);
		// _logDir is still null at this point, so without a logDir entry the directory stays null.
		tryRetrieveLogSettingsFromConstRepo(defaultLogLevel, _logDir, _logFile);
		try {
			// A failure to set up logging is only printed to the console; processing still runs.
			PluginLog.init(_logLevel, _logDir, _logFile);
		} catch (Exception e) {
			OConsole.oprint(e.getMessage());
		}
		try {
			process(context);
		}
		catch (Exception e) {
			PluginLog.error("Exception: " + e.getMessage());
			PluginLog.exitWithStatus();
			return;
		} finally {
			// The finally block also runs after the return in the catch, so the duration is logged
			// on failure too.
			PluginLog.info("Done in " + (System.currentTimeMillis() - start) + " ms");
		}
	}

	/**
	 * Reads the log level, log file, log directory and the view-tables flag from
	 * the const repository, falling back to the given defaults.
	 */
	boolean tryRetrieveLogSettingsFromConstRepo(String defaultLogLevel, String defaultLogDir, String defaultLogFile) {
		try {
			// Each read falls back to its default when the key is absent. An exception stops at
			// the failing key, leaves the fields read before it set and the later ones unchanged,
			// and returns false.
			_logLevel = _constRepo.getStringValue("logLevel", defaultLogLevel);
			_logFile = _constRepo.getStringValue("logFile", defaultLogFile);
			_logDir = _constRepo.getStringValue("logDir", defaultLogDir);
			// Table viewing needs both the flag set to yes and the debug log level; either one
			// alone leaves it off.
			_viewTables = _constRepo.getStringValue("viewTablesInDebugMode", "no").equalsIgnoreCase("yes")
					&& PluginLog.LogLevel.DEBUG.equalsIgnoreCase(_logLevel);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private void process(IContainerContext context) throws OException {
		// The argument table is the event data itself, so the added columns go straight into what
		// the caller receives.
		Table eventData = context.getArgumentsTable();

		String docType = Ref.getName(SHM_USR_TABLES_ENUM.STLDOC_DOCUMENT_TYPE_TABLE, STLDOC_DOCUMENT_TYPE_INVOICE);
		// Without a name for type 1 no column names can be built, so the event data is left
		// untouched.
		if (docType == null || docType.trim().length() == 0) {
			PluginLog.warn("No Document Type found for id: " + STLDOC_DOCUMENT_TYPE_INVOICE + " - no columns added");
			return;
		}
		// Spaces become underscores so the name fits in a column name. For example, a type named
		// "Invoice Net" gives the postfix _Invoice_Net and the column our_ref_Invoice_Net.
		String postfix = "_" + docType.replaceAll(" ", "_");
		String ourRef = "our_ref" + postfix;
		String thisDocNum = "this_doc_num" + postfix;
		String settleAmount = "settle_amount" + postfix;
		String pymtDueDate = "pymt_due_date" + postfix;
		String invoiceDate = "invoice_date" + postfix;

		eventData.addCol(ourRef, COL_TYPE_ENUM.COL_STRING);
		eventData.addCol(thisDocNum, COL_TYPE_ENUM.COL_INT);
		eventData.addCols("F(" + settleAmount + ")T(" + pymtDueDate + ")T(" + invoiceDate + ")");
		// The columns are added before this check, so later readers find them even when there are
		// no events.
		if (eventData.getNumRows() == 0) {
			return;
		}

		// Per event the type-1 document version that holds it and for which no later version
		// or later type-1 document holds the event.
		int queryId = Query.tableQueryInsert(eventData, "event_num", "query_result64_plugin");
		Table docs = Table.tableNew("documents");
		try {
			// Example: an event held by document 500 in versions 1 and 2 and by document 510 in
			// version 1 yields only the row of 510 version 1. A higher document_num wins before a
			// higher doc_version is considered.
			String sql = "select d.event_num, d.document_num, d.settle_amount, h.pymt_due_date, h.doc_issue_date"
					+ " from stldoc_details d join stldoc_header h on h.document_num = d.document_num and h.doc_version = d.doc_version"
					+ " join query_result64_plugin q on q.query_result = d.event_num and q.unique_id = " + queryId
					+ " where h.doc_type = 1 and not exists (select 1 from stldoc_details d2"
					+ " join stldoc_header h2 on h2.document_num = d2.document_num and h2.doc_version = d2.doc_version"
					+ " where h2.doc_type = 1 and d2.event_num = d.event_num"
					+ " and (d2.document_num > d.document_num or (d2.document_num = d.document_num and d2.doc_version > d.doc_version)))";
			// A failed read throws. The finally below still clears the query result, and execute
			// logs the message.
			if (DBaseTable.execISql(docs, sql) != OLF_RETURN_SUCCEED) {
				throw new OException("Failed to read the documents of type " + docType + ":\n" + sql);
			}
		} finally {
			// Clearing in finally removes this run's rows from query_result64_plugin even when the
			// SQL fails.
			Query.clear(queryId);
		}

		// our_ref carries the document number as text, e.g. 1042 becomes "1042", because its
		// target column is a string.
		docs.addCol("our_ref", COL_TYPE_ENUM.COL_STRING);
		for (int row = 1; row <= docs.getNumRows(); row++) {
			docs.setString("our_ref", row, "" + docs.getInt("document_num", row));
		}
		// The select copies each source column into the already added target named in brackets,
		// pairing rows whose event_num matches.
		eventData.select(docs, "our_ref(" + ourRef + "), document_num(" + thisDocNum + "), settle_amount(" + settleAmount
				+ "), pymt_due_date(" + pymtDueDate + "), doc_issue_date(" + invoiceDate + ")", "event_num EQ $event_num");
		if (_viewTables) {
			eventData.viewTable();
		}
		docs.destroy();
	}
}
