/*
 * Document module that either offers two tax items for selection or, in data mode, builds a table
 * of the tax events in the event data and sums their settle amounts. Each tax event row gets two
 * event info values, loaded per event and looked up by names from the
 * BackOffice/OLI-TaxSettlements settings, with the setting name itself as fallback. The event
 * number, settle amount and currency are then turned into text, so the total has to be summed
 * before that conversion. The flag item receives a copy of the table under its output field name,
 * and the total item receives a two-decimal string.
 */
package com.dratatix.sc.bo.docproc;

import com.olf.openjvs.IContainerContext;
import com.olf.openjvs.IScript;
import com.olf.openjvs.OException;
import com.olf.openjvs.PluginCategory;
import com.olf.openjvs.ScriptAttributes;
import com.olf.openjvs.Str;
import com.olf.openjvs.Table;
import com.olf.openjvs.Transaction;
import com.olf.openjvs.enums.SCRIPT_CATEGORY_ENUM;
import com.olf.openjvs.enums.SEARCH_CASE_ENUM;
import com.olf.openjvs.enums.SHM_USR_TABLES_ENUM;
import com.dratatix.util.constrepository.ConstRepository;
import com.dratatix.util.logging.PluginLog;

/**
 * Module producing the tax events (event_type 98) of the event data as a table with their taxed
 * event number and tax rate name (the event infos that OLI_OpsPost_SaveTaxData writes, named by
 * the "OLI-TaxSettlements" settings), settle amount and currency, and their total tax amount.
 */
@PluginCategory(SCRIPT_CATEGORY_ENUM.SCRIPT_CAT_STLDOC_MODULE)
@ScriptAttributes(allowNativeExceptions = false)
public class OLI_MOD_SettleTaxData extends OLI_MOD_ModuleBase implements IScript {

	/**
	 * Settings of BackOffice/OLI-SettleTaxData, used only for logging; the tax info names come
	 * from a second repository.
	 */
	protected ConstRepository _constRepo;
	/**
	 * Static and reset by every initPluginLog, true only for a configured Debug level with
	 * viewTablesInDebugMode set to yes.
	 */
	protected static boolean _viewTables = false;

	@Override
	public void execute(IContainerContext context) throws OException {
		_constRepo = new ConstRepository("BackOffice", "OLI-SettleTaxData");

		// Initialises the log before the first message; any error logged later ends the run as
		// failed through exitWithStatus.
		initPluginLog();
		try {
			Table argt = context.getArgumentsTable();
			String module = getModuleName(argt);
			// 1 lists the selectable items; any other value fills the chosen items.
			if (argt.getInt("GetItemList", 1) == 1) {
				PluginLog.info("Generating item list" + (module == null ? "" : " for module '" + module + "'"));
				createItemsForSelection(argt.getTable("ItemList", 1));
			} else {
				PluginLog.info("Retrieving gen data" + (module == null ? "" : " for module '" + module + "'"));
				// With no items chosen, neither the tax events nor the XML are produced, and the
				// run succeeds.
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
		String logLevel = "Error";
		String logFile  = this.getClass().getSimpleName() + ".log";
		String logDir   = null;
		try {
			// If the settings cannot be read, PluginLog.init is skipped; if the level is unknown,
			// init resets to Error on the console and throws, and this catch ends the step.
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
			_viewTables = logLevel.equalsIgnoreCase(PluginLog.LogLevel.DEBUG) &&
					_constRepo.getStringValue("viewTablesInDebugMode", "no").equalsIgnoreCase("yes");
		}
		catch(Exception e) {}
	}

	/**
	 * The event_type of tax events; event data rows of any other type stay out of both the table
	 * and the total.
	 */
	private static final int EVENT_TYPE_TAX = 98;

	private void createItemsForSelection(Table itemList) throws OException {
		String group = "Settle Tax Data";
		ItemList.add(itemList, group, "Tax Events Table (Flag)", "olfTaxEventsFlag", 1);
		ItemList.add(itemList, group, "Total Tax Amount", "olfTaxTotal", 1);

		if (_viewTables) {
			itemList.viewTable();
		}
	}

	private void retrieveGenerationData() throws OException {
		Table eventData = getEventDataTable();
		Table genTbl = getGenDataTable();
		Table itemList = getItemListTable();

		// Gives the generation data a row before any field is set.
		if (genTbl.getNumRows() == 0) {
			genTbl.addRow();
		}

		// Event info names as OLI_OpsPost_SaveTaxData reads them
		ConstRepository taxRepo = new ConstRepository("BackOffice", "OLI-TaxSettlements");
		// A missing or unreadable setting leaves the info name equal to the setting name, e.g.
		// "Taxed Event Num".
		String taxedEventNumInfo = setting(taxRepo, "Taxed Event Num");
		String taxRateNameInfo = setting(taxRepo, "Tax Rate Name");

		Table taxEvents = Table.tableNew("Tax Events");
		// Only these three columns are copied; the two info columns are added as text and filled
		// row by row.
		taxEvents.select(eventData, "event_num, settle_amount, settle_ccy", "event_type EQ " + EVENT_TYPE_TAX);
		taxEvents.addCols("S(taxed_event_num)S(tax_rate_name)");
		double total = 0.0;
		// The total is the plain signed sum of settle_amount; e.g. tax events of 100.0 and 33.0
		// give 133.0, and no tax event gives 0.0.
		for (int row = 1; row <= taxEvents.getNumRows(); row++) {
			total += taxEvents.getDouble("settle_amount", row);
			// One event info load per tax event; the table is destroyed right after its two values
			// are read.
			Table infos = Transaction.loadEventInfo(taxEvents.getInt64("event_num", row));
			taxEvents.setString("taxed_event_num", row, eventInfo(infos, taxedEventNumInfo));
			taxEvents.setString("tax_rate_name", row, eventInfo(infos, taxRateNameInfo));
			infos.destroy();
		}
		if (taxEvents.getNumRows() == 0) {
			PluginLog.info("No tax events in the event data");
		}
		// Points the currency column at the currency table, so the conversion to text below gives
		// the currency's name instead of its id.
		taxEvents.setColFormatAsRef("settle_ccy", SHM_USR_TABLES_ENUM.CURRENCY_TABLE);
		// From here the three columns hold text, so settle_amount can no longer be read as a
		// double; the total was taken before this point.
		taxEvents.convertColToString(taxEvents.getColNum("event_num"));
		taxEvents.convertColToString(taxEvents.getColNum("settle_amount"));
		taxEvents.convertColToString(taxEvents.getColNum("settle_ccy"));

		int internalCol = itemList.getColNum("internal_field_name");
		int outputCol = itemList.getColNum("output_field_name");
		for (int row = 1; row <= itemList.getNumRows(); row++) {
			String item = itemList.getString(internalCol, row);
			String field = itemList.getString(outputCol, row);
			if (item == null || item.trim().length() == 0) {
				continue;
			}
			if (item.equals("olfTaxEventsFlag")) {
				// A copy, because taxEvents is destroyed after the loop; it is renamed to the
				// output field name before it goes into the generation data.
				Table t = taxEvents.copyTable();
				t.setTableName(field);
				GenData.setField(genTbl, t);
			} else if (item.equals("olfTaxTotal")) {
				// Two decimals, e.g. 133.0 becomes "133.00".
				GenData.setField(genTbl, field, Str.doubleToStr(total, 2));
			} else {
				GenData.setField(genTbl, field, "[n/a]");
			}
		}
		taxEvents.destroy();

		if (_viewTables) {
			genTbl.viewTable();
		}
	}

	/** The setting's value; the setting's name is its default. */
	private String setting(ConstRepository repo, String name) {
		try {
			// The name doubles as the default, so a missing setting yields the name unchanged.
			return repo.getStringValue(name, name);
		} catch (Exception e) {
			PluginLog.warn("Couldn't solve setting for: " + name + " - " + e.getMessage());
			return name;
		}
	}

	/** The value of the named event info, or an empty string when the event has none. */
	private String eventInfo(Table infos, String typeName) throws OException {
		// Case-sensitive search over type_name; a missing info and a null value both give an empty
		// string.
		int row = infos.unsortedFindString("type_name", typeName, SEARCH_CASE_ENUM.CASE_SENSITIVE);
		String value = row > 0 ? infos.getString("value", row) : null;
		return value == null ? "" : value;
	}
}
