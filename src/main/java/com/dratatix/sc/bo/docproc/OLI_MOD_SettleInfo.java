/*
 * Document module that, depending on the GetItemList flag in the arguments table, either offers
 * four settlement-account items for selection or fills the selected items with the internal and
 * external account number and name. In data mode it copies the positive event numbers of the event
 * data into a work table and writes them to query_result64_plugin under one query id. One SQL
 * statement then joins ab_tran_event_settle to account twice, once for the internal and once for
 * the external account. The joined rows are copied back onto the matching events, and every item
 * reads the first event only. Log level and debug table viewing come from the
 * BackOffice/OLI-SettleInfo settings, read before anything is logged.
 */
package com.dratatix.sc.bo.docproc;

import com.olf.openjvs.DBaseTable;
import com.olf.openjvs.IContainerContext;
import com.olf.openjvs.IScript;
import com.olf.openjvs.OException;
import com.olf.openjvs.PluginCategory;
import com.olf.openjvs.Query;
import com.olf.openjvs.ScriptAttributes;
import com.olf.openjvs.Table;
import com.olf.openjvs.enums.SCRIPT_CATEGORY_ENUM;
import com.dratatix.util.constrepository.ConstRepository;
import com.dratatix.util.logging.PluginLog;

/**
 * Module producing the internal and external settlement account (number and name) of the event
 * of the first event data row, from ab_tran_event_settle and account.
 */
@PluginCategory(SCRIPT_CATEGORY_ENUM.SCRIPT_CAT_STLDOC_MODULE)
@ScriptAttributes(allowNativeExceptions = false)
public class OLI_MOD_SettleInfo extends OLI_MOD_ModuleBase implements IScript {

	/**
	 * Settings of BackOffice/OLI-SettleInfo; execute creates them first, so initPluginLog may only
	 * run after this is set.
	 */
	protected ConstRepository _constRepo;
	/**
	 * Static, so it is shared by every instance in the JVM; each initPluginLog sets it anew, true
	 * only when the configured level is Debug and viewTablesInDebugMode is yes.
	 */
	protected static boolean _viewTables = false;

	@Override
	public void execute(IContainerContext context) throws OException {
		_constRepo = new ConstRepository("BackOffice", "OLI-SettleInfo");

		// Runs before the try block so the log, and its cleared error flag, are ready before the
		// first message; any error logged afterwards makes exitWithStatus fail the script.
		initPluginLog();
		try {
			Table argt = context.getArgumentsTable();
			String module = getModuleName(argt);
			// A value of 1 asks only for the list of selectable items; any other value asks for
			// the data of the items already chosen.
			if (argt.getInt("GetItemList", 1) == 1) {
				PluginLog.info("Generating item list" + (module == null ? "" : " for module '" + module + "'"));
				createItemsForSelection(argt.getTable("ItemList", 1));
			} else {
				PluginLog.info("Retrieving gen data" + (module == null ? "" : " for module '" + module + "'"));
				// An empty selection skips both the data load and setXmlData, and the run still
				// ends as succeeded.
				if (argt.getTable("ItemList", 1).getNumRows() > 0) {
					retrieveGenerationData();
					setXmlData(argt, this.getClass().getSimpleName());
				} else {
					PluginLog.info("No items selected - nothing to do");
				}
			}
		}
		catch (Exception e) {
			// The exception is not rethrown; logging it as an error is what makes exitWithStatus
			// end the run as failed.
			PluginLog.error("Exception: " + e.getMessage());
		}
		PluginLog.exitWithStatus();
	}

	private void initPluginLog() {
		String logLevel = "Error";
		String logFile  = this.getClass().getSimpleName() + ".log";
		String logDir   = null;
		try {
			// Each setting falls back to the value set above it; when the repository cannot be
			// read, PluginLog.init is skipped and the view flag below is still evaluated.
			logLevel = _constRepo.getStringValue("logLevel", logLevel);
			logFile  = _constRepo.getStringValue("logFile", logFile);
			logDir   = _constRepo.getStringValue("logDir",  logDir);
			if (logDir == null) {
				PluginLog.init(logLevel);
			}
			else {
				PluginLog.init(logLevel, logDir, logFile);
			}
		}
		catch (Exception e) {}

		try {
			// Compares the configured level name, not PluginLog's stored one, ignoring case, so
			// "debug" also qualifies.
			_viewTables = logLevel.equalsIgnoreCase(PluginLog.LogLevel.DEBUG) &&
					_constRepo.getStringValue("viewTablesInDebugMode", "no").equalsIgnoreCase("yes");
		}
		catch(Exception e) {}
	}

	private void createItemsForSelection(Table itemList) throws OException {
		String group = "Settlement Info";
		// The internal names given here are exactly the ones retrieveGenerationData matches on.
		ItemList.add(itemList, group, "Internal Account Number", "olfIntAccountNumber", 1);
		ItemList.add(itemList, group, "Internal Account Name", "olfIntAccountName", 1);
		ItemList.add(itemList, group, "External Account Number", "olfExtAccountNumber", 1);
		ItemList.add(itemList, group, "External Account Name", "olfExtAccountName", 1);

		if (_viewTables) {
			itemList.viewTable();
		}
	}

	private void retrieveGenerationData() throws OException {
		Table eventData = getEventDataTable();
		Table genTbl = getGenDataTable();
		Table itemList = getItemListTable();

		// Gives the generation data table a row before any field is set on it.
		if (genTbl.getNumRows() == 0) {
			genTbl.addRow();
		}

		// The events of the document; row 1 is the event of the first event data row.
		Table accounts = Table.tableNew("accounts");
		// Only events numbered above 0 are looked up; the four account columns start empty and are
		// filled below.
		accounts.select(eventData, "event_num", "event_num GT 0");
		accounts.addCols("S(int_account_number)S(int_account_name)S(ext_account_number)S(ext_account_name)");
		if (accounts.getNumRows() > 0) {
			// The event numbers reach the database through query_result64_plugin rather than
			// inside the SQL text; queryId selects this run's rows in the join.
			int queryId = Query.tableQueryInsert(accounts, "event_num", "query_result64_plugin");
			Table settle = Table.tableNew("ab_tran_event_settle");
			try {
				DBaseTable.execISql(settle, "select s.event_num, a1.account_number int_account_number, a1.account_name int_account_name,"
						+ " a2.account_number ext_account_number, a2.account_name ext_account_name from ab_tran_event_settle s"
						+ " join query_result64_plugin q on q.query_result = s.event_num and q.unique_id = " + queryId
						+ " left join account a1 on a1.account_id = s.int_account_id"
						+ " left join account a2 on a2.account_id = s.ext_account_id");
			} finally {
				// In finally, so the query rows are cleared even when the SQL throws.
				Query.clear(queryId);
			}
			// Copies the account columns onto each work row whose event_num matches a settle row;
			// the left joins leave a missing account as null, which accountValue turns into an
			// empty string.
			accounts.select(settle, "int_account_number, int_account_name, ext_account_number, ext_account_name", "event_num EQ $event_num");
			settle.destroy();
		} else {
			PluginLog.warn("No event in the event data");
		}

		int internalCol = itemList.getColNum("internal_field_name");
		int outputCol = itemList.getColNum("output_field_name");
		// Rows are 1-based. A blank internal name is skipped and an unknown one gets "[n/a]"; e.g.
		// all four items for an event with internal account 1001 and no external account give
		// 1001, its name, and two empty strings.
		for (int row = 1; row <= itemList.getNumRows(); row++) {
			String item = itemList.getString(internalCol, row);
			String field = itemList.getString(outputCol, row);
			if (item == null || item.trim().length() == 0) {
				continue;
			}
			String value;
			if (item.equals("olfIntAccountNumber")) {
				value = accountValue(accounts, "int_account_number");
			} else if (item.equals("olfIntAccountName")) {
				value = accountValue(accounts, "int_account_name");
			} else if (item.equals("olfExtAccountNumber")) {
				value = accountValue(accounts, "ext_account_number");
			} else if (item.equals("olfExtAccountName")) {
				value = accountValue(accounts, "ext_account_name");
			} else {
				value = "[n/a]";
			}
			GenData.setField(genTbl, field, value);
		}
		// Destroyed only after every item has read from it.
		accounts.destroy();

		if (_viewTables) {
			genTbl.viewTable();
		}
	}

	/** The value of the first event, or an empty string without an event or account. */
	private String accountValue(Table accounts, String col) throws OException {
		// Only row 1 counts, so with several events the accounts of the later events are never
		// output.
		String value = accounts.getNumRows() > 0 ? accounts.getString(col, 1) : null;
		return value == null ? "" : value;
	}
}
