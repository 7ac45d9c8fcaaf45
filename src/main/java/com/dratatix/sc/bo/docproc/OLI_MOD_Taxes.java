/*
 * Document module that either offers the tax type and tax subtype items for selection or fills
 * them from the transaction of the first event data row. The transaction is fetched once, through
 * retrieveTransactionObjectFromArgt with that row's tran_num, and every selected item reads its
 * field from it. When no transaction is found, the error is logged, every tax item is set to an
 * empty string, and the run ends as failed through exitWithStatus. Logging follows the
 * BackOffice/OLI-Taxes settings.
 */
package com.dratatix.sc.bo.docproc;

import com.olf.openjvs.IContainerContext;
import com.olf.openjvs.IScript;
import com.olf.openjvs.OException;
import com.olf.openjvs.PluginCategory;
import com.olf.openjvs.ScriptAttributes;
import com.olf.openjvs.Table;
import com.olf.openjvs.Transaction;
import com.olf.openjvs.enums.SCRIPT_CATEGORY_ENUM;
import com.olf.openjvs.enums.TRANF_FIELD;
import com.dratatix.util.constrepository.ConstRepository;
import com.dratatix.util.logging.PluginLog;

/**
 * Module producing the tax type and tax subtype of the deal of the first event data row, the
 * transaction fields that OLI_OpsPre_TaxTypeDetermination sets.
 */
@PluginCategory(SCRIPT_CATEGORY_ENUM.SCRIPT_CAT_STLDOC_MODULE)
@ScriptAttributes(allowNativeExceptions = false)
public class OLI_MOD_Taxes extends OLI_MOD_ModuleBase implements IScript {

	/**
	 * Settings of BackOffice/OLI-Taxes, read only by initPluginLog.
	 */
	protected ConstRepository _constRepo;
	/**
	 * Static, shared across instances and set again by each initPluginLog.
	 */
	protected static boolean _viewTables = false;

	@Override
	public void execute(IContainerContext context) throws OException {
		_constRepo = new ConstRepository("BackOffice", "OLI-Taxes");

		// Must run before the try block, because it clears the error flag that decides the exit
		// status.
		initPluginLog();
		try {
			Table argt = context.getArgumentsTable();
			String module = getModuleName(argt);
			// 1 lists the selectable items; any other value fills the chosen ones.
			if (argt.getInt("GetItemList", 1) == 1) {
				PluginLog.info("Generating item list" + (module == null ? "" : " for module '" + module + "'"));
				createItemsForSelection(argt.getTable("ItemList", 1));
			} else {
				PluginLog.info("Retrieving gen data" + (module == null ? "" : " for module '" + module + "'"));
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
			// Table viewing needs both the configured Debug level, in any case, and
			// viewTablesInDebugMode set to yes.
			_viewTables = logLevel.equalsIgnoreCase(PluginLog.LogLevel.DEBUG) &&
					_constRepo.getStringValue("viewTablesInDebugMode", "no").equalsIgnoreCase("yes");
		}
		catch(Exception e) {}
	}

	private void createItemsForSelection(Table itemList) throws OException {
		String group = "Taxes";
		ItemList.add(itemList, group, "Tax Type", "olfTaxType", 1);
		ItemList.add(itemList, group, "Tax Subtype", "olfTaxSubtype", 1);

		if (_viewTables) {
			itemList.viewTable();
		}
	}

	private void retrieveGenerationData() throws OException {
		Table eventData = getEventDataTable();
		Table genTbl = getGenDataTable();
		Table itemList = getItemListTable();

		if (genTbl.getNumRows() == 0) {
			genTbl.addRow();
		}

		// Only row 1 is used, so with events of several deals only the first deal's tax fields are
		// output.
		int tranNum = eventData.getInt("tran_num", 1);
		Transaction tran = retrieveTransactionObjectFromArgt(tranNum);
		// Checked once here so the loop can still fill every item, with an empty string, without
		// reading from a missing transaction.
		boolean noTran = Transaction.isNull(tran) == 1;
		if (noTran) {
			// Logged as an error, so the run ends as failed even though the generation data is
			// still filled.
			PluginLog.error("Unable to retrieve transaction info due to invalid transaction object found. Tran#" + tranNum);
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
			if (item.equals("olfTaxType")) {
				// The transaction field is read through getField by the int code of its
				// TRANF_FIELD value.
				value = noTran ? null : tran.getField(TRANF_FIELD.TRANF_TAX_TRAN_TYPE.toInt());
			} else if (item.equals("olfTaxSubtype")) {
				value = noTran ? null : tran.getField(TRANF_FIELD.TRANF_TAX_TRAN_SUBTYPE.toInt());
			} else {
				value = "[n/a]";
			}
			// Null, from a missing transaction or an unset field, becomes an empty string; unknown
			// items get "[n/a]".
			GenData.setField(genTbl, field, value == null ? "" : value);
		}

		if (_viewTables) {
			genTbl.viewTable();
		}
	}
}
