/*
 * Document module with two modes, chosen by the GetItemList flag of its argument table. In listing
 * mode it lists the three items it can deliver. In data mode it reads the instrument of the first
 * event row and loads that instrument's physical legs, with their names, through a query result.
 * It then writes each chosen item as a string field into GenData row 1, and the base class turns
 * GenData into XmlData.
 */
package com.dratatix.sc.bo.docproc;

import java.util.LinkedHashSet;
import java.util.Set;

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
 * Module producing pipeline, zone and location of the legs of the deal of the first event data
 * row (gas_phys_param with its location, zone and pipeline). The values of several legs are
 * joined with ", " in leg order, each value once.
 */
@PluginCategory(SCRIPT_CATEGORY_ENUM.SCRIPT_CAT_STLDOC_MODULE)
@ScriptAttributes(allowNativeExceptions = false)
public class OLI_MOD_Commodity extends OLI_MOD_ModuleBase implements IScript {

	protected ConstRepository _constRepo;
	/**
	 * The flag is static, so it is shared by all instances in the same JVM; each run's
	 * initPluginLog sets it again.
	 */
	protected static boolean _viewTables = false;

	@Override
	public void execute(IContainerContext context) throws OException {
		_constRepo = new ConstRepository("BackOffice", "OLI-Commodity");

		// Logging is set up outside the try so that the catch below can already log.
		initPluginLog();
		try {
			Table argt = context.getArgumentsTable();
			String module = getModuleName(argt);
			if (argt.getInt("GetItemList", 1) == 1) {
				PluginLog.info("Generating item list" + (module == null ? "" : " for module '" + module + "'"));
				createItemsForSelection(argt.getTable("ItemList", 1));
			} else {
				PluginLog.info("Retrieving gen data" + (module == null ? "" : " for module '" + module + "'"));
				// With no items chosen nothing is generated, and XmlData is not written.
				if (argt.getTable("ItemList", 1).getNumRows() > 0) {
					retrieveGenerationData();
					// This must follow retrieveGenerationData, because it serialises GenData row 1
					// as it stands at that moment.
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
		// These defaults hold when the const repository lacks the keys or throws.
		String logLevel = "Error";
		String logFile  = this.getClass().getSimpleName() + ".log";
		String logDir   = null;
		try {
			logLevel = _constRepo.getStringValue("logLevel", logLevel);
			logFile  = _constRepo.getStringValue("logFile", logFile);
			logDir   = _constRepo.getStringValue("logDir",  logDir);
			// Without a log directory only the level is passed, so the log file name goes unused.
			if (logDir == null) {
				PluginLog.init(logLevel);
			}
			else {
				PluginLog.init(logLevel, logDir, logFile);
			}
		}
		catch (Exception e) {}

		// A failure in the first block is swallowed and leaves logging as it was. The flag is
		// still evaluated here with whatever level had been read.
		try {
			_viewTables = logLevel.equalsIgnoreCase(PluginLog.LogLevel.DEBUG) &&
					_constRepo.getStringValue("viewTablesInDebugMode", "no").equalsIgnoreCase("yes");
		}
		catch(Exception e) {}
	}

	private void createItemsForSelection(Table itemList) throws OException {
		String group = "Commodity";
		// ItemList.add sets the output name equal to the internal name.
		ItemList.add(itemList, group, "Pipeline", "olfPipeline", 1);
		ItemList.add(itemList, group, "Zone", "olfZone", 1);
		ItemList.add(itemList, group, "Location", "olfLocation", 1);

		if (_viewTables) {
			itemList.viewTable();
		}
	}

	private void retrieveGenerationData() throws OException {
		Table eventData = getEventDataTable();
		Table genTbl = getGenDataTable();
		Table itemList = getItemListTable();

		// Fields are written to row 1, so that row must exist first.
		if (genTbl.getNumRows() == 0) {
			genTbl.addRow();
		}

		// The instrument of the deal, handed to the SQL through a query result.
		Table ins = Table.tableNew("ins");
		ins.addCols("I(ins_num)");
		ins.addRow();
		// Only the instrument of event row 1 is used for the whole document.
		ins.setInt("ins_num", 1, eventData.getInt("ins_num", 1));
		int queryId = Query.tableQueryInsert(ins, "ins_num");
		Table legs = Table.tableNew("legs");
		try {
			// Left joins keep legs whose location, zone or pipeline is missing; those names come
			// back empty and joinLegs skips them. Ordering by param_seq_num gives the leg order of
			// the joined values.
			DBaseTable.execISql(legs, "select pa.param_seq_num, p.pipeline_name, z.zone_name, l.location_name from gas_phys_param pa"
					+ " join " + Query.getResultTableForId(queryId) + " q on q.query_result = pa.ins_num and q.unique_id = " + queryId
					+ " left join gas_phys_location l on pa.location_id = l.location_id"
					+ " left join gas_phys_zones z on l.zone_id = z.zone_id and l.pipeline_id = z.pipeline_id"
					+ " left join gas_phys_pipelines p on l.pipeline_id = p.pipeline_id"
					+ " order by pa.param_seq_num");
		} finally {
			// Doing this in finally frees the query result and the ins table even when the SQL
			// throws.
			Query.clear(queryId);
			ins.destroy();
		}
		// The run continues after this warning, and every item then gets an empty string.
		if (legs.getNumRows() == 0) {
			PluginLog.warn("No physical legs found for ins# " + eventData.getInt("ins_num", 1));
		}

		int internalCol = itemList.getColNum("internal_field_name");
		int outputCol = itemList.getColNum("output_field_name");
		for (int row = 1; row <= itemList.getNumRows(); row++) {
			String item = itemList.getString(internalCol, row);
			String field = itemList.getString(outputCol, row);
			// Rows without an internal name are skipped and produce no field.
			if (item == null || item.trim().length() == 0) {
				continue;
			}
			String value;
			if (item.equals("olfPipeline")) {
				value = joinLegs(legs, "pipeline_name");
			} else if (item.equals("olfZone")) {
				value = joinLegs(legs, "zone_name");
			} else if (item.equals("olfLocation")) {
				value = joinLegs(legs, "location_name");
			} else {
				// An unknown item still gets a field, holding the text [n/a], so its output column
				// exists.
				value = "[n/a]";
			}
			// The field takes the item's output name and is created as a string column on its
			// first write.
			GenData.setField(genTbl, field, value);
		}
		legs.destroy();

		if (_viewTables) {
			genTbl.viewTable();
		}
	}

	/** The legs' values of the column in leg order, each once, joined with ", ". */
	private String joinLegs(Table legs, String col) throws OException {
		// LinkedHashSet keeps the first-seen order and drops repeats. Zones A, B, A over three
		// legs give "A, B"; no legs give an empty string.
		Set<String> values = new LinkedHashSet<>();
		for (int row = 1; row <= legs.getNumRows(); row++) {
			String leg = legs.getString(col, row);
			if (leg != null && leg.length() > 0) {
				values.add(leg);
			}
		}
		return String.join(", ", values);
	}
}
