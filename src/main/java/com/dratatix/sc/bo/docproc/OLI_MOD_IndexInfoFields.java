package com.dratatix.sc.bo.docproc;

import com.olf.openjvs.DBaseTable;
import com.olf.openjvs.IContainerContext;
import com.olf.openjvs.IScript;
import com.olf.openjvs.OException;
import com.olf.openjvs.PluginCategory;
import com.olf.openjvs.ScriptAttributes;
import com.olf.openjvs.Str;
import com.olf.openjvs.Table;
import com.olf.openjvs.enums.COL_TYPE_ENUM;
import com.olf.openjvs.enums.SCRIPT_CATEGORY_ENUM;
import com.olf.openjvs.enums.SEARCH_ENUM;
import com.olf.openjvs.enums.SHM_USR_TABLES_ENUM;
import com.dratatix.util.constrepository.ConstRepository;
import com.dratatix.util.logging.PluginLog;

/**
 * Document generation module providing index info fields for the parameters
 * of the deals in the event data.
 * 
 * <H3>Configuring the plugin</H3>
 * This plugin uses standard plugin configuration settings (see {@link PluginLog}),
 * read from the constants repository context 'BackOffice', sub context 'OLI-IndexInfoFields':
 * 'logLevel', 'logFile', 'logDir' and 'viewTablesInDebugMode'.
 */

@PluginCategory(SCRIPT_CATEGORY_ENUM.SCRIPT_CAT_STLDOC_MODULE)
@ScriptAttributes(allowNativeExceptions=false)

public class OLI_MOD_IndexInfoFields extends OLI_MOD_ModuleBase implements IScript  {
	
	protected ConstRepository _constRepo;
	/**
	 * Static, so the value persists across runs in the same JVM. It is reset on each run unless
	 * the repository lookup throws.
	 */
	protected static boolean _viewTables = false;
	
	/*
	 * 	Standard Object Model methods
	 */
    public void execute(IContainerContext context) throws OException {
    	
       /* Basic steps:
        *  1) Initialisation and setup
        *  2) Here we are requested to generate item list - select what fields we want to generate data for
        *  3) Next we are requested to generate data for the chosen items
        */
        _constRepo = new ConstRepository("BackOffice", "OLI-IndexInfoFields");
        initPluginLog();
        
        try {         
            Table argt = context.getArgumentsTable();
            String moduleName = getModuleName(argt);
            
            // A GetItemList flag of 1 means the item-list phase. Any other value requests data for
            // the chosen items.
            if (argt.getInt("GetItemList", 1) == 1)
            {
                PluginLog.info("Generating item list" + (moduleName == null ? "" : " for module '" + moduleName + "'"));
                createItemsForSelection(argt.getTable("ItemList", 1));
            }
            else 
            {
                PluginLog.info("Retrieving gen data" + (moduleName == null ? "" : " for module '" + moduleName + "'"));
                // An empty selection skips the data query and the XML run details.
                if (argt.getTable("ItemList", 1).getNumRows() > 0) {
                    retrieveGenerationData();
                    
                    // Populate xml with standard information about this run
                    setXmlData(argt, this.getClass().getSimpleName());    
                }
                else {
                    PluginLog.info("No items selected - nothing to do");
                }
            }
        } catch (Exception e) {
            // Exceptions are only logged, so exitWithStatus below still runs.
            PluginLog.error("Exception: " + e.getMessage());
        }        

        PluginLog.exitWithStatus();                        
    }
	

	/*
	 * 	Private helpers
	 */
	
    private void initPluginLog() {
        // If the repository lookups throw, these defaults stay in effect for the viewTables check.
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
            // Tables are shown only when the log level is debug and viewTablesInDebugMode is
            // "yes".
            _viewTables = (
                    logLevel.equalsIgnoreCase(PluginLog.LogLevel.DEBUG) 
                    && _constRepo
                        .getStringValue("viewTablesInDebugMode", "no")
                        .equalsIgnoreCase("yes"));
        } catch (Exception e) {
        }        
    }

    /**
     * Creates a full selection table of available items for the document generation plugin
     * 
     * @param dtItems
     * @throws OException
     */
    private void createItemsForSelection(Table dtItems) throws OException {
        // For each info field
        createInfoFieldItems(dtItems);
        
        // Let's look at what we have
        if (_viewTables) dtItems.viewTable();
    } 

    /**
     * Adds records describing each available index info type
     * 
     * @param dtItems
     * @throws OException
     */
    private void createInfoFieldItems(Table dtItems) throws OException {
        // Get the vital stats
        Table dtInfoTypes = null;
        
        dtInfoTypes = Table.tableNew("idx_info_types");
        // idx_market is selected twice: one copy stays numeric for grouping and lookup, the other
        // is turned into the market name below.
        DBaseTable.execISql(dtInfoTypes, 
                "select type_id, type_name, idx_market idx_market_id, idx_market idx_market_name from idx_info_types order by idx_market_id");
        
        // Swap current market ids for names
        dtInfoTypes.setColFormatAsRef("idx_market_name", SHM_USR_TABLES_ENUM.IDX_MARKET_TABLE);
        dtInfoTypes.convertColToString(dtInfoTypes.getColNum("idx_market_name"));
        
        Table dtMarkets = Table.tableNew();
        // One row per distinct market. Markets with an id below -100 get no items.
        dtMarkets.select(dtInfoTypes, "DISTINCT, idx_market_id, idx_market_name", "idx_market_id GE -100");
        // Grouping makes each market's rows contiguous, so the FIRST_IN_GROUP and LAST_IN_GROUP
        // lookups below bound one market's types.
        dtInfoTypes.group("idx_market_id, type_id");
        
        // For each market 
        for (int iRow = dtMarkets.getNumRows(); iRow > 0; iRow--) {
            int iId = dtMarkets.getInt("idx_market_id", iRow);
            String sName = dtMarkets.getString("idx_market_name", iRow);
            
            // Find the start and end row of its infos
            int iRowStart = dtInfoTypes.findInt("idx_market_id", iId, SEARCH_ENUM.FIRST_IN_GROUP);
            int iRowEnd = dtInfoTypes.findInt("idx_market_id", iId, SEARCH_ENUM.LAST_IN_GROUP);
       
            // Add a row for each info types
            for (; iRowStart <= iRowEnd; iRowStart++) {
                // The internal field name carries the info type id, which retrieveGenerationData
                // parses back out of the "olfIdxInfoType" prefix.
                OLI_MOD_ModuleBase.ItemList.add(dtItems, "Index Market, " + sName,
                        dtInfoTypes.getString("type_name", iRowStart), "olfIdxInfoType" + dtInfoTypes.getInt("type_id", iRowStart), 1);
            }
        }

        dtMarkets.destroy();
        dtInfoTypes.destroy();
    }
    
    private void retrieveGenerationData() throws OException {
        // Pickup copies of the main input tables 
        Table dtEventData = getEventDataTable(); 
        Table dtGenerationData = getGenDataTable();
        Table dtItemList = getItemListTable();
        
        // Fields are stored on the first row of the generation data, so that row must exist.
        if (dtGenerationData.getNumRows() == 0) {
            // Ensure that there is a row into which we can put data
            dtGenerationData.addRow();
        }
        
        int iItemCount = dtItemList.getNumRows();
        Table dtNewField = null;
        String sSql;
        int colItemsInternalFieldName = dtItemList.getColNum("internal_field_name");
        int colItemsOutputFieldName = dtItemList.getColNum("output_field_name");
        int iNewRow;
        
        // The query id scopes the SQL join to this run's transactions and is released once the
        // values are fetched.
        int iQueryId = BO_CommonLogic.Query.tableQueryInsert(dtEventData, "tran_num");

        // Pickup all the required info
        sSql = "SELECT t.*, t3.info_value FROM("; 
        // Grab relevant deals and legs (and project index)
        sSql += "\n SELECT * FROM (";
        sSql += "\n \tselect ab.deal_tracking_num, p.ins_num, p.param_seq_num,p.proj_index";
        sSql += "\n \tfrom parameter p, ab_tran ab, query_result qr";
        // Every matching leg is cross joined with every info type, so each leg gets one row per
        // type.
        sSql += "\n \twhere p.fx_flt = 1";
        sSql += "\n \tand p.ins_num = ab.ins_num";
        sSql += "\n \t and ab.tran_num = qr.query_result and qr.unique_id = " + iQueryId +"";
        sSql += "\n \t) T1,";
        // Grab all the types
        sSql += "\n \t(select t.type_id, t.idx_market from idx_info_types t) T2) T";
        // With the outer join, a type with no value for the leg's projection index still yields a
        // row, with a null info_value.
        sSql += "\n    left outer join(";
        // Grab all the values        
        sSql += "\n \tselect id.index_id, ii.type_id, ii.info_value ";
        sSql += "\n \tfrom idx_info ii, idx_def id";
        sSql += "\n \twhere id.db_status = 1";
        // Values are keyed by index_version_id, and only idx_def rows with db_status 1 count.
        sSql += "\n \tand id.index_version_id = ii.index_id ) T3";
        sSql += "\n    ON t3.index_id=T.proj_index AND T.type_id=T3.type_id";

        Table dtAllInfos = Table.tableNew("Index Info - Values");
        DBaseTable.execISql(dtAllInfos, sSql);
        
        BO_CommonLogic.Query.clear(iQueryId);
        // Orders rows by deal, then leg, so each output field lists its legs in that order.
        dtAllInfos.group("deal_tracking_num, param_seq_num");
        int iAllInfosNumRows = dtAllInfos.getNumRows();
        
        // Prepare output fields for each field
        for (int iRow = 1; iRow <= iItemCount; iRow++) {
            String sInternalFieldName = dtItemList.getString(colItemsInternalFieldName, iRow);
            String sOutputFieldName = dtItemList.getString(colItemsOutputFieldName, iRow);            
            
            // Do only if the relevant items were listed
            if (sInternalFieldName != null && sInternalFieldName.trim().length() != 0) {

                // Each selected item gets its own table, named by its output field, holding deal,
                // leg and value as strings.
                dtNewField = Table.tableNew(sOutputFieldName);
                
                dtNewField.addCol(sOutputFieldName + "_deal", COL_TYPE_ENUM.COL_STRING);
                dtNewField.addCol(sOutputFieldName + "_leg", COL_TYPE_ENUM.COL_STRING);
                dtNewField.addCol(sOutputFieldName + "_value", COL_TYPE_ENUM.COL_STRING);
                                
                // Field for an index info type
                if (sInternalFieldName.startsWith("olfIdxInfoType")) {
                    // Recovers the type id encoded at item creation, e.g. "olfIdxInfoType42"
                    // becomes "42". Every digit in the name is kept, wherever it appears.
                    String sTypeId = sInternalFieldName.replaceAll("[^0-9]", "");

                    // With no digits, the error is logged and no field is stored for this item.
                    if (sTypeId.length() == 0) {
                        PluginLog.error("Couldn't extract id from '" + sInternalFieldName + "'");
                    }
                    else {
                        int iTypeId = Str.strToInt(sTypeId);
                                
                        // Extract all the indices for this info type
                        for (int i = 1; i <= iAllInfosNumRows; i++) {
                            // Look for current info type
                            if (dtAllInfos.getInt("type_id", i) == iTypeId) {
                                // Add a record for each linked leg
                                iNewRow = dtNewField.addRow();
                                dtNewField.setString(sOutputFieldName + "_deal", iNewRow, Str.intToStr(dtAllInfos.getInt("deal_tracking_num", i)));
                                dtNewField.setString(sOutputFieldName + "_leg", iNewRow, Str.intToStr(dtAllInfos.getInt("param_seq_num", i)));
                                dtNewField.setString(sOutputFieldName + "_value", iNewRow, dtAllInfos.getString("info_value", i));
                            }
                        }
                        
                        // Keeps at least one blank row so the field exists even when no leg has
                        // this info type.
                        if (dtNewField.getNumRows() == 0) {
                            iNewRow = dtNewField.addRow();
                        }
                        
                        // Store the new field away in dtGenerationData
                        OLI_MOD_ModuleBase.GenData.setField(dtGenerationData, dtNewField);
                    }                    
                }
                else {
                    // An item not produced by this module is stored as a blank single-row field.
                    iNewRow = dtNewField.addRow();
                    
                    // Store away blank field
                    OLI_MOD_ModuleBase.GenData.setField(dtGenerationData, dtNewField);
                }
            }
        }

        dtAllInfos.destroy();
        dtNewField = null;

        // Let's look at what we have
        if (_viewTables) dtGenerationData.viewTable();
    }
}
