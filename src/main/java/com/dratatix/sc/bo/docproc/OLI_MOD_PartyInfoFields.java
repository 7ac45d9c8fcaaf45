/*
 * Offers party info types as selectable document fields and, once some are chosen, fills in their
 * values for the deal being processed. When the arguments ask for an item list, it adds one entry
 * per party info type, grouped under our party and counterparty legal entity and business unit.
 * Otherwise it reads the deal's party ids from the event data and writes each selected type's
 * value into the gen data table, which setXmlData then passes on. initPluginLog must run first,
 * because it sets the _viewTables flag that both modes check before showing tables.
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
import com.dratatix.util.constrepository.ConstRepository;
import com.dratatix.util.logging.PluginLog;

@PluginCategory(SCRIPT_CATEGORY_ENUM.SCRIPT_CAT_STLDOC_MODULE)
@ScriptAttributes(allowNativeExceptions = false)
@SuppressWarnings("unused")
public class OLI_MOD_PartyInfoFields extends OLI_MOD_ModuleBase implements IScript {

	// Global data values.
	protected ConstRepository _constRepo;
	/**
	 * Static, so all instances share it, but each run recomputes it in initPluginLog.
	 */
	protected static boolean _viewTables = false;

	public void execute(IContainerContext context) throws OException {
		
		// Must be created before initPluginLog, which reads the log level, file, directory and
		// view flag from it.
		_constRepo = new ConstRepository("BackOffice", "OLI-PartyInfoFields");

		initPluginLog();

		try {
			Table argt = context.getArgumentsTable();
			String moduleName = getModuleName(argt);

			// A value of 1 asks for the selection list; any other value means generation for the
			// items already selected.
			int getItemList = argt.getInt("GetItemList", 1);

			if (getItemList == 1) {
				PluginLog.info("Generating item list" + ((moduleName == null) ? "" : " for module '" + moduleName + "'"));
				createItemsForSelection(argt.getTable("ItemList", 1));
			} else {
				PluginLog.info("Retrieving gen data" + ((moduleName == null) ? "" : " for module '" + moduleName + "'"));
				// With an empty selection, neither retrieveGenerationData nor setXmlData runs.
				if (argt.getTable("ItemList", 1).getNumRows() > 0) {
					retrieveGenerationData();
					setXmlData(argt, this.getClass().getSimpleName());
				} else {
					PluginLog.info("No items selected - nothing to do");
				}
			}

		} catch (Exception e) {
			// Exceptions are only logged, so control still reaches exitWithStatus and the script
			// ends with a logged status instead of throwing.
			PluginLog.error("Exception: " + e.getMessage());
		}

		PluginLog.exitWithStatus();
	}

	/**
	 * Initialize plugin log.
	 */
	private void initPluginLog() {
		// These defaults apply to any key the repository does not supply.
		String logLevel = "Error";
		String logFile = this.getClass().getSimpleName() + ".log";
		String logDir = null;

		try {
			logLevel = _constRepo.getStringValue("logLevel", logLevel);
			logFile = _constRepo.getStringValue("logFile", logFile);
			logDir = _constRepo.getStringValue("logDir", logDir);

			// With no log directory configured, only the level is passed and no log file name is
			// given.
			if (logDir == null) {
				PluginLog.init(logLevel);
			} else {
				PluginLog.init(logLevel, logDir, logFile);
			}
		} catch (Exception e) {
			// No need to handle
		}

		// Here we set the view tables flag. This flag enables/disables viewing of tables.
		try {
			// Both conditions must hold: for example, logLevel "debug" together with
			// viewTablesInDebugMode "YES" gives true, since both comparisons ignore case.
			_viewTables = logLevel.equalsIgnoreCase(PluginLog.LogLevel.DEBUG)
					&& _constRepo.getStringValue("viewTablesInDebugMode", "no").equalsIgnoreCase("yes");
		} catch (Exception e) {
			// No need to handle
		}
	}

	/**
	 * Create Item List, ie the list of selectable items that will be presented to the user so that they can decide which
	 * variables will be passed into the formatting engine.
	 * 
	 * @param itemList
	 * @throws OException
	 */
	@SuppressWarnings("rawtypes")
	private void createItemsForSelection(Table itemList) throws OException {
		createInfoFieldItems(itemList);

		if (_viewTables) {
			itemList.viewTable();
		}
	}

	/**
	 * Create party info fields list for LE and BU.
	 * 
	 * @param itemList
	 * @throws OException
	 */
	@SuppressWarnings("rawtypes")
	private void createInfoFieldItems(Table itemList) throws OException {
		Table ivtPartyInfoTypes = null;
		Table ivtPartyInfoTypeSubList = null;
		String groupName = "";

		// All types are loaded once, and each group below is cut from this in-memory table rather
		// than queried again.
		ivtPartyInfoTypes = Table.tableNew("party_info_types");
		String sql = "select type_id, type_name, party_class, int_ext from party_info_types";
		DBaseTable.execISql(ivtPartyInfoTypes, sql);

		ivtPartyInfoTypeSubList = Table.tableNew();
		ivtPartyInfoTypeSubList.clearRows();
		// party_class 0 with int_ext 0 feeds the "Our Party LE" group; the other groups vary these
		// two values.
		ivtPartyInfoTypeSubList.select(ivtPartyInfoTypes, "type_id, type_name", "party_class EQ 0 AND int_ext EQ 0");
		int nRows = ivtPartyInfoTypeSubList.getNumRows();

		groupName = "Our Party LE";
		// Counts down from the last row to row 1, so items are added in reverse order of the
		// selected rows.
		for (int i = nRows; i > 0; i--) {
			// The internal name is a prefix plus the type id, for example type_id 20015 gives
			// "olfOurLE_20015"; retrieveGenerationData parses that prefix and id back out.
			ItemList.add(itemList, groupName, ivtPartyInfoTypeSubList.getString("type_name", i), "olfOurLE_"
					+ ivtPartyInfoTypeSubList.getInt("type_id", i), 1);
		}

		// Clearing first keeps each group's subset from piling onto the rows of the previous one.
		ivtPartyInfoTypeSubList.clearRows();
		ivtPartyInfoTypeSubList.select(ivtPartyInfoTypes, "type_id, type_name", "party_class EQ 1 AND int_ext EQ 0");
		nRows = ivtPartyInfoTypeSubList.getNumRows();

		groupName = "Our Party BU";
		for (int i = nRows; i > 0; i--) {
			ItemList.add(itemList, groupName, ivtPartyInfoTypeSubList.getString("type_name", i), "olfOurBU_"
					+ ivtPartyInfoTypeSubList.getInt("type_id", i), 1);
		}

		ivtPartyInfoTypeSubList.clearRows();
		ivtPartyInfoTypeSubList.select(ivtPartyInfoTypes, "type_id, type_name", "party_class EQ 0 AND int_ext EQ 1");
		nRows = ivtPartyInfoTypeSubList.getNumRows();

		// Counterparty groups list external types (int_ext 1, marked "(ext)") and internal types
		// (int_ext 0, marked "(int)") with the same prefix, and retrieval later keeps only the
		// kind that matches the counterparty.
		groupName = "Counterparty LE";
		for (int i = nRows; i > 0; i--) {
			ItemList.add(itemList, groupName, ivtPartyInfoTypeSubList.getString("type_name", i) + " (ext)", "olfCtpLE_"
					+ ivtPartyInfoTypeSubList.getInt("type_id", i), 1);
		}

		ivtPartyInfoTypeSubList.clearRows();
		ivtPartyInfoTypeSubList.select(ivtPartyInfoTypes, "type_id, type_name", "party_class EQ 0 AND int_ext EQ 0");
		nRows = ivtPartyInfoTypeSubList.getNumRows();

		groupName = "Counterparty LE";
		for (int i = nRows; i > 0; i--) {
			ItemList.add(itemList, groupName, ivtPartyInfoTypeSubList.getString("type_name", i) + " (int)", "olfCtpLE_"
					+ ivtPartyInfoTypeSubList.getInt("type_id", i), 1);
		}

		ivtPartyInfoTypeSubList.clearRows();
		ivtPartyInfoTypeSubList.select(ivtPartyInfoTypes, "type_id, type_name", "party_class EQ 1 AND int_ext EQ 1");
		nRows = ivtPartyInfoTypeSubList.getNumRows();

		groupName = "Counterparty BU";
		for (int i = nRows; i > 0; i--) {
			ItemList.add(itemList, groupName, ivtPartyInfoTypeSubList.getString("type_name", i) + " (ext)", "olfCtpBU_"
					+ ivtPartyInfoTypeSubList.getInt("type_id", i), 1);
		}

		ivtPartyInfoTypeSubList.clearRows();
		ivtPartyInfoTypeSubList.select(ivtPartyInfoTypes, "type_id, type_name", "party_class EQ 1 AND int_ext EQ 0");
		nRows = ivtPartyInfoTypeSubList.getNumRows();

		groupName = "Counterparty BU";
		for (int i = nRows; i > 0; i--) {
			ItemList.add(itemList, groupName, ivtPartyInfoTypeSubList.getString("type_name", i) + " (int)", "olfCtpBU_"
					+ ivtPartyInfoTypeSubList.getInt("type_id", i), 1);
		}

		// Both work tables are destroyed once all groups have been added.
		ivtPartyInfoTypeSubList.destroy();
		ivtPartyInfoTypes.destroy();
	}

	/**
	 * Fills the gen data table with the party info values of the selected items.
	 * 
	 * @throws OException
	 */
	private void retrieveGenerationData() throws OException {
		Table eventData = getEventDataTable();
		Table genData = getGenDataTable();
		Table itemList = getItemListTable();
		if (genData.getNumRows() == 0) {
			genData.addRow(); // Ensure that we have 1 row to be populated.
		}

		// Only row 1 of the event data is read, so every value comes from that row's parties.
		int internalLegalEntityId = eventData.getInt("internal_lentity", 1);
		int externalLegalEntityId = eventData.getInt("external_lentity", 1);
		int internalBusUnitId = eventData.getInt("internal_bunit", 1);
		int externalBusUnitId = eventData.getInt("external_bunit", 1);
		int typeId;
		String output;
		Table ourField = null;
		Table ctpField = null;

		Table dbt = Table.tableNew(); // For dB search.
		// Any row returned means the external business unit or legal entity is itself an internal
		// party (int_ext 0).
		DBaseTable.execISql(dbt, "select party_id from party where party_id in (" + externalBusUnitId + ","
				+ externalLegalEntityId + ") and int_ext=0");
		int ctpIsInternal = (dbt.getNumRows() > 0) ? 1 : 0;
		dbt.destroy();

		int n = itemList.getNumRows();
		String fieldNameInternal;
		String fieldNameForOutput;
		String valStr;
		// Column numbers are looked up once, outside the loop.
		int colNumInternal = itemList.getColNum("internal_field_name");
		int colNumOutput = itemList.getColNum("output_field_name");
		int id;
		for (int i = 1; i <= n; i++) {

			fieldNameInternal = itemList.getString(colNumInternal, i);
			fieldNameForOutput = itemList.getString(colNumOutput, i);

			if ((fieldNameInternal == null) || (fieldNameInternal.trim().length() == 0)) {
				continue; // Header lines in Item List.
			}

			// Offset 6 follows the six-character prefix, so "olfOurBU_7" reaches the
			// internal-party branch at the end, while "olfCtpLE_7" and "olfExtBU_7" fall into this
			// outer block.
			if ((!fieldNameInternal.startsWith("olfInt") && !fieldNameInternal.startsWith("olfOur"))
					|| (!fieldNameInternal.startsWith("LE_", 6) && !fieldNameInternal.startsWith("BU_", 6))) {

				if (fieldNameInternal.startsWith("olfExt")
						&& (fieldNameInternal.startsWith("LE_", 6) || fieldNameInternal.startsWith("BU_", 6))) {
					// Every non-digit is dropped, so "olfExtLE_7" yields "7"; digits found
					// anywhere in the name are joined together.
					String idStr = fieldNameInternal.replaceAll("[^0-9]", ""); // Keep only the digits.
					if (idStr.length() == 0) {
						PluginLog.error("Couldn't extract id from '" + fieldNameInternal + "'");
						continue;
					}
					typeId = Str.strToInt(idStr);

					Table it = Table.tableNew();
					DBaseTable.execISql(it, "select value from party_info where party_id in (" + externalBusUnitId
							+ "," + externalLegalEntityId + ") and type_id=" + typeId);
					if (it.getNumRows() == 1) { // Either a single row or more.
						output = it.getString(1, 1);
					} else if (it.getNumRows() > 1) {
						// Several values are grouped on the value column and joined with ", ", for
						// example "X" and "Y" give "X, Y".
						it.group("value");
						output = it.getString(1, 1);
						for (int partRow = 2; partRow <= it.getNumRows(); partRow++) {
							output = output + ", " + it.getString(1, partRow);
						}
					} else {
						output = ""; // Dummy up.
					}
					it.destroy();

					// External fields always get a column, even an empty one when no row matched.
					OLI_MOD_ModuleBase.GenData.setField(genData, fieldNameForOutput, output);
				} else if (fieldNameInternal.startsWith("olfCtp")
						&& (fieldNameInternal.startsWith("LE_", 6) || fieldNameInternal.startsWith("BU_", 6))) {
					String idStr = fieldNameInternal.replaceAll("[^0-9]", ""); // Keep only the digits.
					if (idStr.length() == 0) {
						PluginLog.error("Couldn't extract id from '" + fieldNameInternal + "'");
						continue;
					}
					valStr = null;
					typeId = Str.strToInt(idStr);
					// The join keeps only types whose int_ext is 0 when the counterparty is
					// internal and 1 otherwise, so only one of the "(int)" and "(ext)" items for a
					// type gets a value.
					Table it = Table.tableNew();

					// Value should be zero or 1 record. If more then it means same or multiple counterparties.
					DBaseTable.execISql(it, "select i.value from party_info i, party_info_types it"
							+ " where i.party_id in (" + externalBusUnitId + "," + externalLegalEntityId + ")"
							+ " and i.type_id=it.type_id and i.type_id=" + typeId + " and it.int_ext="
							+ ((ctpIsInternal != 0) ? 0 : 1));
					if (it.getNumRows() == 1) { // Either a single row or more.
						valStr = it.getString(1, 1);
					} else if (it.getNumRows() > 1) {
						it.group("value");
						valStr = it.getString(1, 1);
						for (int partRow = 2; partRow <= it.getNumRows(); partRow++) {
							valStr = valStr + ", " + it.getString(1, partRow);
						}
					}
					it.destroy();

					// On no match, an existing column is left untouched and an empty one is
					// created only if the column is absent, so an earlier value under the same
					// output name survives.
					if (valStr != null) {
						OLI_MOD_ModuleBase.GenData.setField(genData, fieldNameForOutput, valStr);
					} else if (genData.getColNum(fieldNameForOutput) < 1) {
						OLI_MOD_ModuleBase.GenData.setField(genData, fieldNameForOutput, "");
					}
				} else {
					// Give Indication that didn't spot required fieldTag.
					OLI_MOD_ModuleBase.GenData.setField(genData, fieldNameForOutput, "[n/a]");
				}
			} else { // Internal party fields.
				// Our-party fields query the internal business unit and legal entity, using the
				// same extract, join and empty-string rules as the external branch.
				String idStr = fieldNameInternal.replaceAll("[^0-9]", ""); // Keep only the digits.
				if (idStr.length() == 0) {
					PluginLog.error("Couldn't extract id from '" + fieldNameInternal + "'");
					continue;
				}
				typeId = Str.strToInt(idStr);

				Table it = Table.tableNew();
				DBaseTable.execISql(it, "select value from party_info where party_id in (" + internalBusUnitId + ","
						+ internalLegalEntityId + ") and type_id=" + typeId);
				if (it.getNumRows() == 1) { // Either a single row or more.
					output = it.getString(1, 1);
				} else if (it.getNumRows() > 1) {
					it.group("value");
					output = it.getString(1, 1);
					for (int partRow = 2; partRow <= it.getNumRows(); partRow++) {
						output = output + ", " + it.getString(1, partRow);
					}
				} else {
					output = ""; // Dummy up.
				}
				it.destroy();

				OLI_MOD_ModuleBase.GenData.setField(genData, fieldNameForOutput, output);
			}
		}
		// Lets a debugging user inspect the filled gen data before the caller builds the XML.
		if (_viewTables) {
			genData.viewTable();
		}
	}

}
