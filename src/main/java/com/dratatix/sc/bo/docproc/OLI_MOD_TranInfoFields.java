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
import com.olf.openjvs.enums.SHM_USR_TABLES_ENUM;
import com.dratatix.util.constrepository.ConstRepository;
import com.dratatix.util.logging.PluginLog;

/**
 * This plugin is a module to produce data of the info fields attached to a transaction, read from ab_tran_info
 * or ins_parameter_info.
 * All entries in the tran_info_types with ins_or_tran 0, 1 or 2 will be taken.
 *
 * Input arguments:
 *   None. The tran_num and ins_num are taken from the event data table.
 */
@PluginCategory(SCRIPT_CATEGORY_ENUM.SCRIPT_CAT_STLDOC_MODULE)
@ScriptAttributes(allowNativeExceptions = false)
public class OLI_MOD_TranInfoFields extends OLI_MOD_ModuleBase implements IScript {

	protected ConstRepository _constRepo;
	protected static boolean _viewTables = false;
	
	@Override
	public void execute(IContainerContext context) throws OException {
		_constRepo = new ConstRepository("BackOffice", "OLI-TranInfoFields");

 		initPluginLog();
		try {
			/*
			 * This is the arguments table, which carries over the input given by the report creator.
			 */			
			Table argt = context.getArgumentsTable();			
			String module    = getModuleName(argt);
			// 1 means the item list is being built; otherwise data is produced for the selected
			// items.
			if (argt.getInt("GetItemList", 1) == 1) {
				/**
				 * The item list is filled with the values which can then be selected.
				 */
				PluginLog.info("Generating item list" + (module == null ? "" : " for module '" + module + "'"));
				createItemsForSelection(argt.getTable("ItemList", 1));
			} else {
				/**
				 * The report creation profile was executed - we have to produce the data.
				 */
				PluginLog.info("Retrieving gen data" + (module == null ? "" : " for module '" + module + "'"));
				/*
				 * if the selected data are not equal to zero, you continue, else exit the procedure
				 */
				if (argt.getTable("ItemList", 1).getNumRows()>0) {
					// here you retrieve and fill data
					retrieveGenerationData();
				
					setXmlData(argt, this.getClass().getSimpleName());
				} else {
					PluginLog.info("No items selected - nothing to do");
				}
							
			} 
		}
		catch (Exception e) {
			// Exceptions are logged, not rethrown, so the exit status below is still reported.
			PluginLog.error("Exception: " + e.getMessage());
		}
		PluginLog.exitWithStatus();
	}
		
	/**
	 * Initializes logging with the level, file and directory from the constants repository.
	 * Without a log directory the default logging location is used.
	 */
	
	private void initPluginLog() {		
		// Retrieve constants from repository, define defaults, if not existing
		String logLevel = "Error";
		String logFile  = this.getClass().getSimpleName() + ".log";
		String logDir   = null;
		try {
			logLevel = _constRepo.getStringValue("logLevel", logLevel);
			logFile  = _constRepo.getStringValue("logFile", logFile);
			logDir   = _constRepo.getStringValue("logDir",  logDir);
			// Without a log directory only the level is passed, so the default location is used.
			if (logDir == null) {
				PluginLog.init(logLevel);
			}
			else {
				PluginLog.init(logLevel, logDir, logFile);
			}
		}
		catch (Exception e) {}	// use default logfile dir	

		// Retrieve debug level table view settings
		try {
			// Tables are shown only when the log level is DEBUG and the constant is "yes"; any
			// error leaves this false.
			_viewTables = logLevel.equalsIgnoreCase(PluginLog.LogLevel.DEBUG) && 
					_constRepo.getStringValue("viewTablesInDebugMode", "no").equalsIgnoreCase("yes");
		} 
		catch(Exception e) {}	// use default(no)

	}
	
	/**
	 * This is the function, where the list of item values to be selected is generated. 
	 * 
	 * @param rawTable Created by CM, do not modify, or destroy.
	 * @throws OException
	 */
	private void createItemsForSelection(Table rawTable)
			throws OException {
		createInfoFieldItems(rawTable);
		
		if(_viewTables) {
			rawTable.viewTable();	// for debugging purposes
		}
	}
	
	/**
	 * Get all Info Fields with ins_or_tran= 0/1/2 
	 * Items are named 'olfTranInfo<type_id>', 'olfInsInfo<type_id>' or 'olfParamInfo<type_id>'.
	 * 
	 * @param rawTable Created by CM, do not modify, or destroy.
	 * 
	 * @throws OException
	 */
	private void createInfoFieldItems(Table rawTable) throws OException {
		String category;
		
		/**
		 * table container with all the info field types.
		 * return the type_id, type_name, and ins_or_tran.
		 */
		Table SQLInfoFieldTypes = Table.tableNew("tran_info_types");
		String selectSQL ="select type_id, type_name, ins_or_tran from tran_info_types";
		
		/**
		 * Selection execution
		 */
		DBaseTable.execISql(SQLInfoFieldTypes, selectSQL);
		SQLInfoFieldTypes.setColFormatAsRef("ins_or_tran",SHM_USR_TABLES_ENUM.INS_OR_TRAN_TABLE);
		Table tmpTable = Table.tableNew();
		tmpTable.select(SQLInfoFieldTypes, "type_id, type_name", "ins_or_tran EQ 0");
		category = "Transaction";
		// Counting down adds items in reverse order of the selected rows.
		for (int row = tmpTable.getNumRows(); row > 0; row --) {
			ItemList.add(rawTable, category, tmpTable.getString("type_name", row), "olfTranInfo"+tmpTable.getInt("type_id", row), 1);
		}
		tmpTable.clearRows();
		tmpTable.select(SQLInfoFieldTypes, "type_id, type_name", "ins_or_tran EQ 1");
		category = "Instrument";
		for (int row = tmpTable.getNumRows(); row > 0; row --) {
			ItemList.add(rawTable, category, tmpTable.getString("type_name", row), "olfInsInfo"+tmpTable.getInt("type_id", row), 1);
		}
		tmpTable.clearRows();
		tmpTable.select(SQLInfoFieldTypes, "type_id, type_name", "ins_or_tran EQ 2");
		category = "Parameter";
		for (int row = tmpTable.getNumRows(); row > 0; row --) {
			ItemList.add(rawTable, category, tmpTable.getString("type_name", row), "olfParamInfo"+tmpTable.getInt("type_id", row), 1);
		}
		tmpTable.destroy();
		SQLInfoFieldTypes.destroy();
	}
		
	private void retrieveGenerationData() throws OException {
		Table eventDataTbl;
		Table itemListTbl;
		Table genTbl;
		Table tran_parm_data;
		  
		eventDataTbl = getEventDataTable();
		genTbl = getGenDataTable();
		itemListTbl = getItemListTable();

		// GenData fields are written into one row, so an empty gen data table needs a row first.
		if (genTbl.getNumRows() == 0) {
			genTbl.addRow();
		}
		
		// Retrieve data - put everything into a local table
		int transNum = eventDataTbl.getInt("tran_num", 1);
		int insNum = eventDataTbl.getInt("ins_num", 1);
		tran_parm_data = Table.tableNew();
		Table tmpTable = Table.tableNew();			
		// Transaction info rows get param_seq_num -1 so they sort before any parameter row of the
		// same type id. UNION also drops rows that are identical in type id, sequence and value.
		DBaseTable.execISql(tran_parm_data, "select * from (" +
				"select type_id, -1 param_seq_num, value from ab_tran_info where tran_num=" + transNum + 
				" union (" +
				"select type_id, param_seq_num, value from ins_parameter_info where ins_num=" + insNum +
				")) h order by 1,2");
		
		// Assign report field names to table columns names
		int row;
		int numberOfRows = itemListTbl.getNumRows();
		String internal_name = null;
		String outputfield_name = null;
		int inputfield_colnum = itemListTbl.getColNum("internal_field_name");
		int outputfield_colnum = itemListTbl.getColNum("output_field_name");
		int id;
		String typeIdText;
		String value;
		int vRow;
		for (row=1; row <= numberOfRows; row++) {
			internal_name = itemListTbl.getString(inputfield_colnum, row);
			outputfield_name = itemListTbl.getString(outputfield_colnum, row);
			if (internal_name != null && internal_name.trim().length() != 0 ) {
				
				// Entries are retrieved as defined in the selection table; all values are taken as string.
				// Several values for the same type id are joined with ", ".
				if ( internal_name.startsWith("olfTranInfo") 
						|| internal_name.startsWith("olfInsInfo")
						|| internal_name.startsWith("olfParamInfo")) {
					// Keeps only the digits, so "olfParamInfo20015" gives id 20015; the prefixes
					// hold no digits, so every digit comes from the type id. Without digits an
					// error is logged and the output field is left unset.
					typeIdText = internal_name.replaceAll("[^0-9]", "");
					if (typeIdText.length()==0) 
						PluginLog.error("Couldn't extract id from '"+internal_name+"'");
					else {
						value=null;
						id = Str.strToInt(typeIdText);
						// The lookup is by type id alone, across both the transaction and
						// instrument parameter rows, whichever prefix matched.
						tmpTable.select(tran_parm_data, "value", "type_id EQ "+id);
						if (tmpTable.getNumRows() == 1)
							value=tmpTable.getString(1,1);
						else if (tmpTable.getNumRows()>1) {
							// Sorts the matches by value, so the joined text is in value order,
							// not leg order; for "B" and "A" the result is "A, B".
							tmpTable.group("value");
							value=tmpTable.getString(1,1);
							// The pre-increment starts the loop at row 2, since row 1 is already
							// in value.
							for (vRow=1; ++vRow <= tmpTable.getNumRows() ;)
								value+=", "+tmpTable.getString(1,vRow);
						} else
							value="";						
						// Empties the scratch table so the next item's row count covers only its
						// own id.
						tmpTable.clearRows();
						GenData.setField(genTbl, outputfield_name, value);
					}
				} else
					GenData.setField(genTbl, outputfield_name, "[n/a]");
			}
		}
		tmpTable.destroy();
		tran_parm_data.destroy();
		
		if (_viewTables) {
			genTbl.viewTable();	// for debugging purposes
		}
	}
}
