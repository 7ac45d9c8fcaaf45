/*
 * Document module that lists six party items or, in data mode, fills the chosen ones from the
 * internal and external legal entity of event data row 1. It loads every party with the country of
 * its default address in one query and finds the two legal entities in that result by id. It
 * writes their short name, long name or country as string fields into GenData row 1. A legal
 * entity that is not found gives empty fields. The base class then writes GenData into XmlData.
 */
package com.dratatix.sc.bo.docproc;

import com.olf.openjvs.DBaseTable;
import com.olf.openjvs.IContainerContext;
import com.olf.openjvs.IScript;
import com.olf.openjvs.OException;
import com.olf.openjvs.PluginCategory;
import com.olf.openjvs.ScriptAttributes;
import com.olf.openjvs.Table;
import com.olf.openjvs.enums.SCRIPT_CATEGORY_ENUM;
import com.dratatix.util.constrepository.ConstRepository;
import com.dratatix.util.logging.PluginLog;

/**
 * Module producing short name, long name and default-address country of the internal and the
 * external legal entity of the first event data row (internal_lentity, external_lentity).
 */
@PluginCategory(SCRIPT_CATEGORY_ENUM.SCRIPT_CAT_STLDOC_MODULE)
@ScriptAttributes(allowNativeExceptions = false)
public class OLI_MOD_PartyData extends OLI_MOD_ModuleBase implements IScript {

	protected ConstRepository _constRepo;
	/**
	 * The flag is static, so it is shared across instances in the JVM; each initPluginLog resets
	 * it.
	 */
	protected static boolean _viewTables = false;

	@Override
	public void execute(IContainerContext context) throws OException {
		_constRepo = new ConstRepository("BackOffice", "OLI-PartyData");

		initPluginLog();
		try {
			Table argt = context.getArgumentsTable();
			String module = getModuleName(argt);
			// A flag of 1 selects item listing; any other value selects data generation.
			if (argt.getInt("GetItemList", 1) == 1) {
				PluginLog.info("Generating item list" + (module == null ? "" : " for module '" + module + "'"));
				createItemsForSelection(argt.getTable("ItemList", 1));
			} else {
				PluginLog.info("Retrieving gen data" + (module == null ? "" : " for module '" + module + "'"));
				// Without chosen items nothing is generated, and XmlData stays unwritten.
				if (argt.getTable("ItemList", 1).getNumRows() > 0) {
					retrieveGenerationData();
					setXmlData(argt, this.getClass().getSimpleName());
				} else {
					PluginLog.info("No items selected - nothing to do");
				}
			}
		}
		catch (Exception e) {
			PluginLog.error("Exception: " + e.getMessage());
		}
		PluginLog.exitWithStatus();
	}

	private void initPluginLog() {
		// These defaults are used when the const repository has no value or fails.
		String logLevel = "Error";
		String logFile  = this.getClass().getSimpleName() + ".log";
		String logDir   = null;
		try {
			logLevel = _constRepo.getStringValue("logLevel", logLevel);
			logFile  = _constRepo.getStringValue("logFile", logFile);
			logDir   = _constRepo.getStringValue("logDir",  logDir);
			// With no logDir only the level is set, and logFile is then unused.
			if (logDir == null) {
				PluginLog.init(logLevel);
			}
			else {
				PluginLog.init(logLevel, logDir, logFile);
			}
		}
		catch (Exception e) {}

		// This is evaluated even after a failure above, using the level read so far.
		try {
			_viewTables = logLevel.equalsIgnoreCase(PluginLog.LogLevel.DEBUG) &&
					_constRepo.getStringValue("viewTablesInDebugMode", "no").equalsIgnoreCase("yes");
		}
		catch(Exception e) {}
	}

	private void createItemsForSelection(Table itemList) throws OException {
		String group = "Party Data";
		// ItemList.add copies each internal name into output_field_name.
		ItemList.add(itemList, group, "Internal LE Short Name", "olfIntLEShortName", 1);
		ItemList.add(itemList, group, "Internal LE Long Name", "olfIntLELongName", 1);
		ItemList.add(itemList, group, "Internal LE Country", "olfIntLECountry", 1);
		ItemList.add(itemList, group, "External LE Short Name", "olfExtLEShortName", 1);
		ItemList.add(itemList, group, "External LE Long Name", "olfExtLELongName", 1);
		ItemList.add(itemList, group, "External LE Country", "olfExtLECountry", 1);

		if (_viewTables) {
			itemList.viewTable();
		}
	}

	private void retrieveGenerationData() throws OException {
		Table eventData = getEventDataTable();
		Table genTbl = getGenDataTable();
		Table itemList = getItemListTable();

		// Fields go into row 1, which is created here if GenData has no row.
		if (genTbl.getNumRows() == 0) {
			genTbl.addRow();
		}

		// Both legal entity ids come from event row 1 only.
		int intLE = eventData.getInt("internal_lentity", 1);
		int extLE = eventData.getInt("external_lentity", 1);

		// All parties with the country of their default address; the two legal entities are
		// picked below.
		Table parties = Table.tableNew("party");
		// The whole party table is read once, and the two entities are then looked up in memory.
		// Left joins keep parties without a default address; their country comes back null and is
		// later written as an empty string.
		DBaseTable.execISql(parties, "select p.party_id, p.short_name, p.long_name, c.name country from party p"
				+ " left join party_address pa on pa.party_id = p.party_id and pa.default_flag = 1"
				+ " left join country c on c.id_number = pa.country");
		// A result below 1 means the id is not in the table, which is what the checks below test
		// for.
		int intRow = parties.unsortedFindInt("party_id", intLE);
		int extRow = parties.unsortedFindInt("party_id", extLE);
		// A missing entity is only logged; its items are written as empty strings.
		if (intRow < 1) {
			PluginLog.warn("Internal legal entity " + intLE + " not found");
		}
		if (extRow < 1) {
			PluginLog.warn("External legal entity " + extLE + " not found");
		}

		int internalCol = itemList.getColNum("internal_field_name");
		int outputCol = itemList.getColNum("output_field_name");
		for (int row = 1; row <= itemList.getNumRows(); row++) {
			String item = itemList.getString(internalCol, row);
			String field = itemList.getString(outputCol, row);
			if (item == null || item.trim().length() == 0) {
				continue;
			}
			String value;
			if (item.equals("olfIntLEShortName")) {
				value = partyValue(parties, "short_name", intRow);
			} else if (item.equals("olfIntLELongName")) {
				value = partyValue(parties, "long_name", intRow);
			} else if (item.equals("olfIntLECountry")) {
				value = partyValue(parties, "country", intRow);
			} else if (item.equals("olfExtLEShortName")) {
				value = partyValue(parties, "short_name", extRow);
			} else if (item.equals("olfExtLELongName")) {
				value = partyValue(parties, "long_name", extRow);
			} else if (item.equals("olfExtLECountry")) {
				value = partyValue(parties, "country", extRow);
			} else {
				// Unknown items get [n/a], so their field still appears.
				value = "[n/a]";
			}
			// Each value goes into the column named by the item's output name, created as a string
			// column on its first write.
			GenData.setField(genTbl, field, value);
		}
		parties.destroy();

		if (_viewTables) {
			genTbl.viewTable();
		}
	}

	/** The party's value, or an empty string for a party that was not found. */
	private String partyValue(Table parties, String col, int row) throws OException {
		// row is below 1 for an entity that was not found. A null column value, such as a missing
		// country, is treated the same way.
		String value = row > 0 ? parties.getString(col, row) : null;
		return value == null ? "" : value;
	}
}
