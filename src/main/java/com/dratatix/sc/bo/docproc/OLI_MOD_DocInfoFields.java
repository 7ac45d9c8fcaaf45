/*
 * Implements a settlement document module that offers stldoc info fields, grouped by document
 * type, and outputs their values for the current document. List mode reads stldoc_info_types,
 * turns the document type ids into names, and adds one item per info type under a "Document Types,
 * <name>" group. Data mode takes the document number from row 1 of the event data table and looks
 * up each selected field's value in stldoc_info. A matching stldoc_info_type_<id> column in the
 * event data overrides the stored value. Non-empty items of any other kind get "[n/a]". Logging
 * setup and mode selection are the same as in the blotter module, but use the OLI-DocInfoFields
 * repository context.
 */
package com.dratatix.sc.bo.docproc;

import com.olf.openjvs.DBaseTable;
import com.olf.openjvs.IContainerContext;
import com.olf.openjvs.IScript;
import com.olf.openjvs.OException;
import com.olf.openjvs.PluginCategory;
import com.olf.openjvs.ScriptAttributes;
import com.olf.openjvs.Str;
import com.olf.openjvs.Table;
import com.olf.openjvs.enums.SCRIPT_CATEGORY_ENUM;
import com.olf.openjvs.enums.SEARCH_ENUM;
import com.olf.openjvs.enums.SHM_USR_TABLES_ENUM;
import com.dratatix.util.constrepository.ConstRepository;
import com.dratatix.util.logging.PluginLog;

/**
 * Vector of xml attributes for generation<br>
 * Will be invoked with GetItemList=1: return table with available items
 * (according to module type)<br>
 * Otherwise: return xml document (table) with data for selected items
 * 
 * 
 */
@ScriptAttributes(allowNativeExceptions = false)
@PluginCategory(SCRIPT_CATEGORY_ENUM.SCRIPT_CAT_STLDOC_MODULE)
public class OLI_MOD_DocInfoFields extends OLI_MOD_ModuleBase implements
		IScript {
	protected ConstRepository _constRepo;
	protected static boolean _viewTables = false;

	@Override
	public void execute(IContainerContext context) throws OException {
		// Every setting in this module, including "Dataload Script"-style keys and logging, is
		// read under this context.
		_constRepo = new ConstRepository("BackOffice", "OLI-DocInfoFields");
		initPluginLog();

		try {
			Table argumentTable = context.getArgumentsTable();
			String moduleName = getModuleName(argumentTable);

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
				if (itemListTable.getNumRows() > 0) {
					retrieveGenerationData();
					setXmlData(argumentTable, this.getClass().getSimpleName());
				} else {
					PluginLog.info("No items selected - nothing to do");
				}
			}

		} catch (Exception e) {
			PluginLog.error("Exception: " + e.getMessage());
		}

		PluginLog.exitWithStatus();
	}

	private void initPluginLog() {
		String logLevel = "Error";
		String logFile = this.getClass().getSimpleName() + ".log";
		String logDir = null;
		try {
			logLevel = _constRepo.getStringValue("logLevel", logLevel);
			logFile = _constRepo.getStringValue("logFile", logFile);
			logDir = _constRepo.getStringValue("logDir", logDir);
			if (logDir == null) {
				PluginLog.init(logLevel);
			} else {
				PluginLog.init(logLevel, logDir, logFile);
			}
		} catch (Exception e) {
		}
		try {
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

		// Stldoc info types
		String infoTypeItemGroup = "Document Types, ";

		// - Select info field types
		sql = "select type_id, type_name, doc_type doc_type_id, doc_type doc_type_name "
				+ "from stldoc_info_types order by doc_type_id";

		// doc_type is selected twice: one copy keeps the numeric id for grouping and searching,
		// and the other is formatted as a document type reference and then turned into its name.
		Table infoTypes = Table.tableNew("stldoc_info_types");
		DBaseTable.execISql(infoTypes, sql);
		// -- Doc type name
		infoTypes.setColFormatAsRef("doc_type_name",
				SHM_USR_TABLES_ENUM.STLDOC_DOCUMENT_TYPE_TABLE);
		infoTypes.convertColToString(infoTypes.getColNum("doc_type_name"));
		// - Select document types covered
		Table docTypes = Table.tableNew();
		docTypes.select(infoTypes, "DISTINCT, doc_type_id, doc_type_name",
				"doc_type_id GE 0");

		// - Prepare group by doc type
		infoTypes.group("doc_type_id, type_id");
		// - Process
		String docTypeName = null;
		int row = 0;
		int rowFirst = 0;
		int rowLast = 0;
		// Walks the distinct document types selected with doc_type_id GE 0, so negative ids are
		// left out, in reverse row order.
		for (row = docTypes.getNumRows(); row > 0; row--) {
			int doc_type_id = docTypes.getInt("doc_type_id", row);
			// Id 0 is labelled "All" instead of using the reference name.
			if (doc_type_id > 0) {
				docTypeName = docTypes.getString("doc_type_name", row);
			} else {
				docTypeName = "All";
			}
			// -- Retrieve limits for group
			rowFirst = infoTypes.findInt("doc_type_id", doc_type_id,
					SEARCH_ENUM.FIRST_IN_GROUP);
			// The first and last rows for this id are found by group search, which relies on the
			// grouping by doc_type_id done above. For example, rows 3 to 5 of one type produce
			// three items.
			rowLast = infoTypes.findInt("doc_type_id", doc_type_id,
					SEARCH_ENUM.LAST_IN_GROUP);
			// -- Go through group
			for (; rowFirst <= rowLast; rowFirst++) {
				// Add items to item list
				ItemList.add(itemList, infoTypeItemGroup + docTypeName,
						infoTypes.getString("type_name", rowFirst),
						"olfStlDocTypeInfo" + infoTypes.getInt("type_id", rowFirst), 1);
			}
		}
		// - Cleanup
		docTypes.destroy();
		infoTypes.destroy();
	}

	// Retrieve gen data for requested items
	private void retrieveGenerationData() throws OException {
		Table queryResult = getEventDataTable();
		Table genData = getGenDataTable();
		Table itemList = getItemListTable();

		// Add row (to fill exported data into)
		if (genData.getNumRows() == 0) {
			genData.addRow();
		}

		// Go through items and set output fields
		int row = 0;
		int numRows = itemList.getNumRows();
		String item = null;
		String field = null;

		int coliItemName = itemList.getColNum("internal_field_name");
		int coloOutput = itemList.getColNum("output_field_name");
		// Only row 1 is read, so one document number is used for every item in this run.
		int documentNum = queryResult.getInt("document_num", 1);

		for (row = 1; row <= numRows; row++) {
			item = itemList.getString(coliItemName, row);
			field = itemList.getString(coloOutput, row);

			// No item specified?
			if (item == null || item.trim().length() == 0) {
			} else if (item.startsWith("olfStlDocTypeInfo")) {
				// Stldoc document type info field
				String infoFieldIdText = item.replaceAll("[^0-9]","");
				if (infoFieldIdText.length() == 0) {
					PluginLog.error("Couldn't extract id from '" + item + "'");
				} else {
					String value = null;
					int infoFieldId = Str.strToInt(infoFieldIdText);
					// Query value generated for current document
					Table infoValue = Table.tableNew();
					// The query is built from two integers, the document number and the parsed id.
					String sql = "select value from stldoc_info where document_num="
							+ documentNum + " and type_id=" + infoFieldId;
					DBaseTable.execISql(infoValue, sql);
					if (infoValue.getNumRows() > 0) {
						value = infoValue.getString(1, 1);
					}
					// Overwrite with value generated by plugin (if exists)
					int covCol = queryResult.getColNum("stldoc_info_type_"
							+ infoFieldIdText);
					// If the event data has a column such as "stldoc_info_type_12", its row 1
					// value replaces the database value, even when that value is empty.
					if (covCol > 0) {
						value = queryResult.getString(covCol, 1);
					}
					infoValue.destroy();
					// With no stored row and no override column, the field is written as an empty
					// string.
					if (value == null) {
						value = "";
					}
					GenData.setField(genData, field, value);
				}
			} else {
				// Any non-empty item that is not an info field item is written as the literal
				// "[n/a]".
				GenData.setField(genData, field, "[n/a]");
			}
		}

		// The gen data table is shown only when viewing is enabled through DEBUG logging and the
		// repository flag.
		if (_viewTables) {
			genData.viewTable();
		}
	}
}
