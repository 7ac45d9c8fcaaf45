/*
 * Implements a settlement document module that runs in one of two modes, chosen by the GetItemList
 * argument. In list mode it adds a flag item and one item per event info type and per stldoc info
 * type, each read from the database. In data mode it copies the event data table and runs an
 * optional configured dataload script on the copy. It then drops or renames the info type columns
 * according to the selected items, turns every column into strings and stores the result in the
 * gen data table before setXmlData. Logging and table viewing are configured from the constants
 * repository, which must be built before initPluginLog runs.
 */
package com.dratatix.sc.bo.docproc;

import com.olf.openjvs.DBaseTable;
import com.olf.openjvs.IContainerContext;
import com.olf.openjvs.IScript;
import com.olf.openjvs.OException;
import com.olf.openjvs.PluginCategory;
import com.olf.openjvs.Ref;
import com.olf.openjvs.ScriptAttributes;
import com.olf.openjvs.Table;
import com.olf.openjvs.Util;
import com.olf.openjvs.enums.SCRIPT_CATEGORY_ENUM;
import com.olf.openjvs.enums.SEARCH_CASE_ENUM;
import com.olf.openjvs.enums.SHM_USR_TABLES_ENUM;
import com.dratatix.util.constrepository.ConstRepository;
import com.dratatix.util.logging.PluginLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Vector of xml attributes for generation<br>
 * Will be invoked with GetItemList=1: return table with available items
 * (according to module type)<br>
 * Otherwise: return xml document (table) with data for selected items
 * 
 */
@ScriptAttributes(allowNativeExceptions = false)
@PluginCategory(SCRIPT_CATEGORY_ENUM.SCRIPT_CAT_STLDOC_MODULE)
public class OLI_MOD_BlotterData extends OLI_MOD_ModuleBase implements
		IScript {
	protected ConstRepository _constRepo;
	protected static boolean _viewTables = false;

	@Override
	public void execute(IContainerContext context) throws OException {
		// The repository must exist before initPluginLog, because the log level, file, directory
		// and the view flag are all read from it.
		_constRepo = new ConstRepository("BackOffice", "OLI-BlotterData");
		initPluginLog();

		try {
			Table argumentTable = context.getArgumentsTable();
			String moduleName = getModuleName(argumentTable);

			// A value of 1 in row 1 selects list mode, and any other value selects data mode.
			if (argumentTable.getInt("GetItemList", 1) == 1) {
				PluginLog.info("Generating item list"
						+ (moduleName != null ? " for module '" + moduleName
								+ "'" : ""));
				createItemsForSelection(argumentTable.getTable("ItemList", 1));
			} else {
				PluginLog.info("Retrieving gen data"
						+ (moduleName != null ? " for module '" + moduleName
								+ "'" : ""));
				Table itemListTable = argumentTable.getTable("ItemList", 1);
				// An empty selection skips both generation and setXmlData, so no XML is produced.
				if (itemListTable.getNumRows() > 0) {
					retrieveGenerationData();
					setXmlData(argumentTable, this.getClass().getSimpleName());
				} else {
					PluginLog.info("No items selected - nothing to do");
				}
			}

		} catch (Exception e) {
			// Exceptions are only logged, so exitWithStatus below is still reached.
			PluginLog.error("Exception: " + e.getMessage());
		}

		PluginLog.exitWithStatus();
	}

	/**
	 * Each setting keeps its hard-coded default ("Error" level, a log file named after the class,
	 * no directory) until the repository supplies a value; repository exceptions are swallowed.
	 */
	private void initPluginLog() {
		String logLevel = "Error";
		String logFile = this.getClass().getSimpleName() + ".log";
		String logDir = null;
		try {
			logLevel = _constRepo.getStringValue("logLevel", logLevel);
			logFile = _constRepo.getStringValue("logFile", logFile);
			logDir = _constRepo.getStringValue("logDir", logDir);
			// Without a directory only the level is passed, so logFile has no effect in that case.
			if (logDir == null) {
				PluginLog.init(logLevel);
			} else {
				PluginLog.init(logLevel, logDir, logFile);
			}
		} catch (Exception e) {
		}
		try {
			// Viewing tables needs both the DEBUG level and viewTablesInDebugMode set to "yes",
			// compared case-insensitively.
			_viewTables = logLevel.equalsIgnoreCase(PluginLog.LogLevel.DEBUG)
					&& _constRepo.getStringValue("viewTablesInDebugMode", "no")
							.equalsIgnoreCase("yes");
		} catch (Exception e) {
		}
	}

	private void createItemsForSelection(Table itemList) throws OException {
		createInfoFieldItems(itemList);
		if (_viewTables) {
			itemList.viewTable();
		}
	}

	// Create info field item list
	private void createInfoFieldItems(Table itemList) throws OException {
		String sql = null;

		// Event Data Table component and flag
		ItemList.add(itemList, "Event Data Table", "Event Data Table (Flag)",
				"olfEventDataTableFlag", 1);

		// Event info types
		String infoTypeItemGroup = "Event Data Table, Dynamic Columns, Event Info Types";

		// The query sorts names descending and the loop below walks rows from last to first, so
		// items are added in ascending name order.
		sql = "select type_id, type_name " + "from tran_event_info_types "
				+ "order by type_name desc";

		Table infoTypes = Table.tableNew();
		DBaseTable.execISql(infoTypes, sql);

		// Add items to item list
		for (int r = infoTypes.getNumRows(); r > 0; r--) {
			// The internal name is the prefix plus the id, so type_id 7 becomes
			// "event_info_type_7"; removeOrRenameColumns later matches event data columns against
			// these names.
			ItemList.add(itemList, infoTypeItemGroup,
					infoTypes.getString(2, r), "event_info_type_"
							+ infoTypes.getInt(1, r), 1);
		}
		infoTypes.destroy();

		// Stldoc info types
		infoTypeItemGroup = "Event Data Table, Dynamic Columns, Stldoc Info Types";

		// Stldoc info types follow the same pattern, using the "stldoc_info_type_" prefix.
		sql = "select type_id, type_name " + "from stldoc_info_types "
				+ "order by type_name desc";

		Table stldocInfoTypes = Table.tableNew();
		DBaseTable.execISql(stldocInfoTypes, sql);

		// Add items to item list
		for (int r = stldocInfoTypes.getNumRows(); r > 0; r--) {
			ItemList.add(itemList, infoTypeItemGroup,
					stldocInfoTypes.getString(2, r), "stldoc_info_type_"
							+ stldocInfoTypes.getInt(1, r), 1);
		}
		stldocInfoTypes.destroy();
	}

	// Retrieve gen data for requested items
	private void retrieveGenerationData() throws OException {
		Table queryResult = getEventDataTable();
		Table genData = getGenDataTable();
		Table itemList = getItemListTable();

		// Add row (to fill exported data into)
		if (genData.getNumRows() == 0) {
			// GenData.setField needs a row to write into, so one is added when the table is empty.
			genData.addRow();
		}

		// Go through items and set output fields
		int row = 0;
		int numRows = itemList.getNumRows();
		String item = null;
		String field = null;

		int coliItemName = itemList.getColNum("internal_field_name");
		int coloOutput = itemList.getColNum("output_field_name");
		// Colums to ignore
		ArrayList<String> colsToIgnore = new ArrayList<String>(3);
		// The entries are column names with their digits stripped, so "orig_event_info_type_12"
		// matches "orig_event_info_type_".
		colsToIgnore.add("orig_stldoc_info_type_");
		colsToIgnore.add("orig_event_info_type_");
		colsToIgnore.add("valid_flag_event_info_type_");
		// Columns to rename
		HashMap<String, String> colsToRename = new HashMap<String, String>(
				numRows);
		// The item list is grouped before both loops read it by row, so rows are visited in
		// output-then-internal-name order.
		itemList.group("output_field_name,internal_field_name");

		// First pass: only info type items whose output name differs from the internal name are
		// mapped, e.g. "event_info_type_7" to "Trader Ref". If an internal name appears twice, the
		// later row overwrites the earlier one.
		for (row = 1; row <= numRows; row++) {
			item = itemList.getString(coliItemName, row);
			field = itemList.getString(coloOutput, row);

			// If internal field and field name differ
			if (item != null && item.trim().length() != 0
					&& (item.startsWith("event_info_type_") || item.startsWith("stldoc_info_type_"))
					&& !item.equals(field)) {
				colsToRename.put(item, field);
			}
		}
		if (PluginLog.LogLevel.DEBUG.equalsIgnoreCase(PluginLog.getLogLevel())) {
			String dbg = "";
			for (String s : colsToRename.keySet()) {
				dbg += "\n" + s
						+ (s.startsWith("event") ? "  > " : " > ")
						+ colsToRename.get(s);
			}
			PluginLog.debug("Column rename map:" + dbg);
		}

		// Second pass: only the olfEventDataTableFlag item produces output. The info type items
		// matter only through the rename map and the column filter.
		for (row = 1; row <= numRows; row++) {
			item = itemList.getString(coliItemName, row);
			field = itemList.getString(coloOutput, row);

			// No Item specified?
			if (item == null || item.trim().length() == 0) {
			}
			// Event Data Table from main product processor
			else if ("olfEventDataTableFlag".equals(item)) {
				// Copy and run module dataload script
				Table eventData = queryResult.copyTable();
				// The dataload script runs on the full copy before any columns are removed or
				// renamed.
				runDataload(eventData);
				// Remove info type columns
				removeOrRenameColumns(eventData, colsToIgnore, colsToRename,
						itemList, coliItemName);
				// Set table name
				eventData.setTableName(field);
				// Ensure columns contain only strings
				convertAllColsToString(eventData);
				// Add to transform table
				GenData.setField(genData, eventData);
			}
		}
		colsToIgnore.clear();
		colsToIgnore = null;
		colsToRename.clear();
		colsToRename = null;
		if (_viewTables) {
			genData.viewTable();
		}
	}

	/**
	 * Columns are visited from last to first, so deleting one does not shift the indexes still to
	 * be visited. Columns that match none of the three cases are kept unchanged.
	 */
	private void removeOrRenameColumns(Table eventData,
			ArrayList<String> colsToIgnore, HashMap<String, String> colsToRename, Table itemList, int coliItemName) throws OException {
		String colName = null;
		for (int col = eventData.getNumCols(); col > 0; col--) {
			colName = eventData.getColName(col);
			/* Ignore columns whose name without digits is in the ignore list */
			if (colsToIgnore
					.contains(colName.replaceAll("[0-9]", ""))) {
				eventData.delCol(col);
			} else if (colsToRename.containsKey(colName)) {
				String newColName = colsToRename.get(colName);
				// A rename is skipped and logged if a column with the target name already exists,
				// so the original name stays.
				if (eventData.getColNum(newColName) <= 0) {
					eventData.setColName(col, newColName);
				} else {
					PluginLog.error("Column already exists: " + newColName);
				}
			} else if ((colName.startsWith("event_info_type_") || colName.startsWith("stldoc_info_type_"))
				&& itemList.unsortedFindString(coliItemName, colName,
					SEARCH_CASE_ENUM.CASE_SENSITIVE) <= 0) {
				// An info type column that was not selected and not renamed is dropped from the
				// output.
				eventData.delCol(col);
			}
		}
	}

	private void runDataload(Table eventData) throws OException {
		String scriptName = null;
		try {
			// A missing, blank or unreadable "Dataload Script" entry leaves the name empty, and no
			// script runs.
			scriptName = _constRepo.getStringValue("Dataload Script", "");
			if (scriptName != null) {
				scriptName = scriptName.trim();
			}
		} catch (Throwable t) {
		}

		if (scriptName != null && scriptName.length() > 0) {
			int scriptId = Ref.getValue(SHM_USR_TABLES_ENUM.SCRIPT_TABLE,
					scriptName);

			// A lookup result of zero or less is treated as an unknown script name: a warning is
			// logged and the event data is passed on as it is.
			if (scriptId <= 0) {
				PluginLog.warn("Unknown script: " + scriptName);
			} else {
				Table dataloadResult = Table.tableNew();
				try {
					PluginLog.debug("Calling script '" + scriptName + "' (id:"
							+ scriptId + ") ...");
					// The return code is only written to the debug log; the result table is always
					// destroyed in the finally block.
					int ret = Util.runScript(scriptId, eventData,
							dataloadResult);
					PluginLog.debug("Calling script '" + scriptName + "' (id:"
							+ scriptId + ") : " + ret);
				} finally {
					dataloadResult.destroy();
				}
			}
		}
	}
}
