/*
 * Document module that either lists its eight generic items or, in data mode, writes the chosen
 * ones as string fields into GenData row 1. Every value is read from event data row 1. Numbers are
 * written as text, the event date is formatted, and currency and business-unit ids are replaced by
 * their reference names. A missing column or empty event data yields an empty field and a warning.
 * After the fields are set, the base class writes GenData as XML into XmlData.
 */
package com.dratatix.sc.bo.docproc;

import com.olf.openjvs.IContainerContext;
import com.olf.openjvs.IScript;
import com.olf.openjvs.OCalendar;
import com.olf.openjvs.OException;
import com.olf.openjvs.PluginCategory;
import com.olf.openjvs.Ref;
import com.olf.openjvs.ScriptAttributes;
import com.olf.openjvs.Str;
import com.olf.openjvs.Table;
import com.olf.openjvs.enums.DATE_FORMAT;
import com.olf.openjvs.enums.DATE_LOCALE;
import com.olf.openjvs.enums.SCRIPT_CATEGORY_ENUM;
import com.olf.openjvs.enums.SHM_USR_TABLES_ENUM;
import com.dratatix.util.constrepository.ConstRepository;
import com.dratatix.util.logging.PluginLog;

/**
 * Module producing the generic document fields: document, deal and tran number, event date,
 * settle amount and currency, internal and external business unit.
 * All values are taken from the first row of the event data; ids are shown by their names.
 */
@PluginCategory(SCRIPT_CATEGORY_ENUM.SCRIPT_CAT_STLDOC_MODULE)
@ScriptAttributes(allowNativeExceptions = false)
public class OLI_MOD_Generic extends OLI_MOD_ModuleBase implements IScript {

	protected ConstRepository _constRepo;
	/**
	 * The flag is static, so it is shared by all instances in the JVM; each run's initPluginLog
	 * sets it anew.
	 */
	protected static boolean _viewTables = false;

	@Override
	public void execute(IContainerContext context) throws OException {
		_constRepo = new ConstRepository("BackOffice", "OLI-Generic");

		initPluginLog();
		try {
			Table argt = context.getArgumentsTable();
			String module = getModuleName(argt);
			// A flag of 1 asks for the item list; any other value asks for generation data.
			if (argt.getInt("GetItemList", 1) == 1) {
				PluginLog.info("Generating item list" + (module == null ? "" : " for module '" + module + "'"));
				createItemsForSelection(argt.getTable("ItemList", 1));
			} else {
				PluginLog.info("Retrieving gen data" + (module == null ? "" : " for module '" + module + "'"));
				// Generation is skipped when nothing was chosen, and XmlData is then not written.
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
		// The level stays Error unless the const repository supplies logLevel.
		String logLevel = "Error";
		String logFile  = this.getClass().getSimpleName() + ".log";
		String logDir   = null;
		try {
			logLevel = _constRepo.getStringValue("logLevel", logLevel);
			logFile  = _constRepo.getStringValue("logFile", logFile);
			logDir   = _constRepo.getStringValue("logDir",  logDir);
			// A null logDir means only the level is set, and logFile goes unused.
			if (logDir == null) {
				PluginLog.init(logLevel);
			}
			else {
				PluginLog.init(logLevel, logDir, logFile);
			}
		}
		catch (Exception e) {}

		// This runs even if the block above failed, using whatever level had been read by then.
		try {
			_viewTables = logLevel.equalsIgnoreCase(PluginLog.LogLevel.DEBUG) &&
					_constRepo.getStringValue("viewTablesInDebugMode", "no").equalsIgnoreCase("yes");
		}
		catch(Exception e) {}
	}

	private void createItemsForSelection(Table itemList) throws OException {
		String group = "Generic";
		// ItemList.add sets each item's output name equal to its internal name.
		ItemList.add(itemList, group, "Document Number", "olfDocumentNum", 1);
		ItemList.add(itemList, group, "Deal Number", "olfDealNum", 1);
		ItemList.add(itemList, group, "Tran Number", "olfTranNum", 1);
		ItemList.add(itemList, group, "Event Date", "olfEventDate", 1);
		ItemList.add(itemList, group, "Settle Amount", "olfSettleAmount", 1);
		ItemList.add(itemList, group, "Settle Currency", "olfSettleCcy", 1);
		ItemList.add(itemList, group, "Internal Business Unit", "olfIntBunit", 1);
		ItemList.add(itemList, group, "External Business Unit", "olfExtBunit", 1);

		if (_viewTables) {
			itemList.viewTable();
		}
	}

	private void retrieveGenerationData() throws OException {
		Table eventData = getEventDataTable();
		Table genTbl = getGenDataTable();
		Table itemList = getItemListTable();

		// All fields go into row 1, so the row is created here when GenData is empty.
		if (genTbl.getNumRows() == 0) {
			genTbl.addRow();
		}

		// These column numbers are looked up once, outside the loop. They are the columns that
		// ItemList.add creates.
		int internalCol = itemList.getColNum("internal_field_name");
		int outputCol = itemList.getColNum("output_field_name");
		for (int row = 1; row <= itemList.getNumRows(); row++) {
			String item = itemList.getString(internalCol, row);
			String field = itemList.getString(outputCol, row);
			if (item == null || item.trim().length() == 0) {
				continue;
			}
			String value;
			if (item.equals("olfDocumentNum")) {
				value = intValue(eventData, "document_num");
			} else if (item.equals("olfDealNum")) {
				value = intValue(eventData, "deal_tracking_num");
			} else if (item.equals("olfTranNum")) {
				value = intValue(eventData, "tran_num");
			} else if (item.equals("olfEventDate")) {
				// The event date is a Julian day number. A value of 0 or a missing column gives an
				// empty field instead of a formatted date.
				int jd = hasValue(eventData, "event_date") ? eventData.getDate("event_date", 1) : 0;
				value = jd > 0 ? OCalendar.formatJd(jd, DATE_FORMAT.DATE_FORMAT_DMLY_NOSLASH, DATE_LOCALE.DATE_LOCALE_DEFAULT) : "";
			} else if (item.equals("olfSettleAmount")) {
				// The amount is turned into text with Str.doubleToStr; a missing column gives an
				// empty field.
				value = hasValue(eventData, "settle_amount") ? Str.doubleToStr(eventData.getDouble("settle_amount", 1)) : "";
			} else if (item.equals("olfSettleCcy")) {
				// Ids are shown by name through a reference table: the currency table for the
				// settle currency, and the party table for both business units.
				value = refName(eventData, "settle_ccy", SHM_USR_TABLES_ENUM.CURRENCY_TABLE);
			} else if (item.equals("olfIntBunit")) {
				value = refName(eventData, "internal_bunit", SHM_USR_TABLES_ENUM.PARTY_TABLE);
			} else if (item.equals("olfExtBunit")) {
				value = refName(eventData, "external_bunit", SHM_USR_TABLES_ENUM.PARTY_TABLE);
			} else {
				// Unknown items get [n/a], so a field still appears for them.
				value = "[n/a]";
			}
			GenData.setField(genTbl, field, value);
		}

		if (_viewTables) {
			genTbl.viewTable();
		}
	}

	/** True when the event data has the column and a first row; otherwise the item stays empty. */
	private boolean hasValue(Table eventData, String col) throws OException {
		// getColNum returns 0 or less for an absent column. The warning is logged once for each
		// item that reads the column.
		if (eventData.getColNum(col) <= 0 || eventData.getNumRows() < 1) {
			PluginLog.warn("Event data has no value for '" + col + "'");
			return false;
		}
		return true;
	}

	private String intValue(Table eventData, String col) throws OException {
		// The int is written as text, so a tran_num of 12345 gives "12345".
		return hasValue(eventData, col) ? "" + eventData.getInt(col, 1) : "";
	}

	private String refName(Table eventData, String col, SHM_USR_TABLES_ENUM refTable) throws OException {
		// Ref.getName maps the id in row 1 to its name in the given reference table.
		return hasValue(eventData, col) ? Ref.getName(refTable, eventData.getInt(col, 1)) : "";
	}
}
