/*
 * Settlement-document generation plugin that, unless the run is a preview, reads the source event
 * rows passed in the arguments table and sums their settlement amounts. It then writes that total
 * onto the document header. The rows with a positive document number must share a single document,
 * currency and unit, or nothing is written. If the first event row has no positive issue date,
 * today's business date is written as the issue date. execute must set up the constant repository
 * and logging before process runs, and the tables held by the shared container are viewed and then
 * released in a finally block.
 */
package com.dratatix.sc.bo.docproc;

import com.olf.openjvs.IContainerContext;
import com.olf.openjvs.IScript;
import com.olf.openjvs.OCalendar;
import com.olf.openjvs.OException;
import com.olf.openjvs.PluginCategory;
import com.olf.openjvs.ScriptAttributes;
import com.olf.openjvs.StlDoc;
import com.olf.openjvs.Table;
import com.olf.openjvs.Util;
import com.olf.openjvs.enums.OLF_RETURN_CODE;
import com.olf.openjvs.enums.SCRIPT_CATEGORY_ENUM;
import com.olf.openjvs.enums.SEARCH_CASE_ENUM;
import com.olf.openjvs.enums.SHM_USR_TABLES_ENUM;
import com.dratatix.util.constrepository.ConstRepository;
import com.dratatix.util.logging.PluginLog;

@ScriptAttributes(allowNativeExceptions = false)
@PluginCategory(SCRIPT_CATEGORY_ENUM.SCRIPT_CAT_STLDOC_GENERATE)
public class OLI_GEN_Invoice implements IScript
{
	protected static final int OLF_RETURN_SUCCEED = OLF_RETURN_CODE.OLF_RETURN_SUCCEED.toInt();

	private ConstRepository _constRepo;
	/**
	 * Static, so a value set by one run stays until initPluginLog overwrites it. It is true only
	 * when the log level is DEBUG and viewTablesInDebugMode is "yes".
	 */
	private static boolean _viewTables = false;
	
	private Container _container = null;

	public OLI_GEN_Invoice()
	{
		super();
	}
	
	public void execute(IContainerContext context) throws OException
	{
        /*
         * Initialise the Const Repository for default values.
         */
		_constRepo = new ConstRepository("BackOffice", "OLI-Invoice");
        _container = new Container();
        
        // Must follow creation of _constRepo, because initPluginLog reads its settings from it.
        initPluginLog();
        
        try
        {
        	process(context);
        }
        catch (Exception e)
        {
			// Any exception from process is logged here rather than thrown out of execute.
			PluginLog.error("Exception: " + e.getMessage());
			
            PluginLog.exitWithStatus();
        }
        finally
        {
        	// The view must come before destroy, since destroy releases the tables that view would
        	// show.
        	_container.view(this.getClass().getSimpleName(), _viewTables);
        	_container.destroy();
        } 

		PluginLog.info("done"); 
	}
	
	/* #############################################################################
	 * initPluginLog
	 * #############################################################################
	 */
	private void initPluginLog()
	{
		String logLevel = "Error";
		String defaultLogFile = this.getClass().getSimpleName() + ".log";
		String defaultLogDir = null;

		try
		{
			// Defaults apply when the repository has no entry. Any failure is swallowed, which can
			// leave logging uninitialised while logLevel keeps "Error" for the check below.
			logLevel = _constRepo.getStringValue("logLevel", logLevel);
			String logFile = _constRepo.getStringValue("logFile", defaultLogFile);
			String logDir = _constRepo.getStringValue("logDir", defaultLogDir);

			if (null == logDir)
			{
				PluginLog.init(logLevel);
			}
			else
			{
				PluginLog.init(logLevel, logDir, logFile);
			}
		}
		catch (Exception e)
		{
		}
		
		try
		{
			// Kept in its own try so that a failure here leaves _viewTables at its previous value
			// without affecting logging.
			_viewTables = logLevel.equalsIgnoreCase(PluginLog.LogLevel.DEBUG) && _constRepo.getStringValue("viewTablesInDebugMode", "no").equalsIgnoreCase("yes");
		}
		catch (Exception e)
		{
		}
	}
	
	private void process(IContainerContext context) throws OException
	{
		Table argumentsTable = context.getArgumentsTable();
		_container.addCopy("argt", argumentsTable, _viewTables);
		
		if (isPreview(argumentsTable))
		{
			PluginLog.info("Document is previewed - doing nothing");
			return;
		}
		
		Table eventData = getEventData(argumentsTable);
		
		if (null == eventData)
		{
			PluginLog.error("Failed to retrieve Event Data table");
			return;
		}
		
		int numRows = eventData.getNumRows();
		
		if (numRows < 1)
		{
			PluginLog.info("No data rows available");
			return;
		}
		
		PluginLog.debug("Preparing data (" + numRows + " row" + (numRows == 1 ? ")" : "s)"));
		
		Table table = Table.tableNew("Total Amount");
		_container.add("Amounts - work data", table);
		table.addCols("I(document_num)I(settle_ccy)I(settle_unit)F(settle_amount)");
		table.setColFormatAsRef("settle_ccy", SHM_USR_TABLES_ENUM.CURRENCY_TABLE);
		table.setColFormatAsRef("settle_unit", SHM_USR_TABLES_ENUM.UNIT_DISPLAY_TABLE);
		// DISTINCT keeps one row per document, currency and unit among rows with document_num
		// above 0. For example, three events for one document in one currency give one row, while
		// a second currency gives two rows and stops the run below.
		table.select(eventData, "DISTINCT, document_num,settle_ccy,settle_unit", "document_num GT 0");
		
		if (table.getNumRows() > 1)
		{
			PluginLog.warn("Found non-unique data - check Settle Ccy & Settle Unit");
			return;
		}
		
		// $document_num matches each work row's document to the event rows and stores their summed
		// settle_amount there. For example, 100.0, 250.5 and -50.0 give 300.5.
		table.select(eventData, "SUM, settle_amount", "document_num EQ $document_num");

		// The ids are read as ints before columns 2 and 3 are converted to strings below.
		int documentNum = table.getInt("document_num", 1);
		int settleCcy = table.getInt("settle_ccy", 1);
		int settleUnit = table.getInt("settle_unit", 1);
		double settleAmount = table.getDouble("settle_amount", 1);
		
		// turn ccy and unit ids into their display names for logging
		table.convertColToString(2);
		table.convertColToString(3);

		PluginLog.info("Updating total amount for document " + documentNum + " (" + table.getString(3, 1) + "; " + table.getString(2, 1) + "; " + settleAmount + ")");		
		
		// A failed update is only logged, and the issue-date step still runs.
		int ret = StlDoc.updateHeaderTotalAmount(documentNum, settleAmount, settleUnit, settleCcy);
		
		if (ret != OLF_RETURN_SUCCEED)
		{
			PluginLog.error("An (" + ret + ") error occured within updating the total amount for document " + documentNum + " - check privileges");
			
			PluginLog.info("SECURITY: 44334 is required to run function.");
		}
		
		// Only the first event row is checked, and a date of 0 or less counts as unset.
		if (eventData.getDate("doc_issue_date", 1) <= 0)
		{
			int today = Util.getBusinessDate();
			
			PluginLog.info("Updating doc issue date for document " + documentNum + " (" + OCalendar.formatJd(today) + ";" + today + ")");
			
			ret = StlDoc.updateHeaderDocIssueDate(documentNum, today);
			
			if (ret != OLF_RETURN_SUCCEED)
			{
				PluginLog.error("An (" + ret + ") error occured within updating the doc issue date for document " + documentNum + " - check privileges");
				
				PluginLog.info("SECURITY: 44335 is required to run function.");
			}
		}
	}
	
	private boolean isPreview(Table argumentsTable) throws OException
	{
		boolean preview = false;
		// A positive row means the entry was found. A missing entry, or any value other than
		// "View" in any letter case, means the document is processed.
		int row = argumentsTable.unsortedFindString("col_name", "View/Process", SEARCH_CASE_ENUM.CASE_SENSITIVE);
		
		if (row > 0)
		{
			String value = argumentsTable.getString("col_data",row);
			
			preview = "View".equalsIgnoreCase(value);
		}
		
		return preview;
	}

	private Table getEventData(Table argumentsTable) throws OException
	{
		Table eventData = null;
		// Returns null when the entry is absent, which process logs as an error before stopping.
		int row = argumentsTable.unsortedFindString("col_name", "*SourceEventData", SEARCH_CASE_ENUM.CASE_SENSITIVE);
		
		if (row > 0)
		{
			eventData = argumentsTable.getTable("doc_table", row);
		}
		
		return eventData;
	}
}
