package com.dratatix.sc.bo.docproc;

import com.olf.openjvs.DBaseTable;
import com.olf.openjvs.IContainerContext;
import com.olf.openjvs.IScript;
import com.olf.openjvs.OConsole;
import com.olf.openjvs.OException;
import com.olf.openjvs.Query;
import com.olf.openjvs.Ref;
import com.olf.openjvs.Table;
import com.olf.openjvs.enums.COL_TYPE_ENUM;
import com.olf.openjvs.enums.OLF_RETURN_CODE;
import com.olf.openjvs.enums.SHM_USR_TABLES_ENUM;
import com.dratatix.util.constrepository.ConstRepository;
import com.dratatix.util.logging.PluginLog;

/**
 * A DataLoader script that adds the columns "int_metal_account" (Internal Account)
 * and "ext_metal_account" (External Account) to the argument table and fills them
 * per transaction with the account numbers of the settlement accounts of its
 * events (event types 14 and 98 with a non-zero unit), provided the account is of
 * class 'Metal Account' and has status 1.
 */
public class OLI_DL_MetalAccount implements IScript {
	
	
	final String ACCT_CLASS_METAL = "Metal Account";
	protected static final int OLF_RETURN_SUCCEED = OLF_RETURN_CODE.OLF_RETURN_SUCCEED.jvsValue();

    private final String defaultLogLevel = "warn";
    private final String CONST_REPO_CONTEXT = "BackOffice";
    private final String CONST_REPO_SUBCONTEXT = "OLI-MetalAccount";
    private final String CONST_REPO_VAR_LOGLEVEL = "logLevel";
    private final String CONST_REPO_VAR_LOGFILE = "logFile";
    private final String CONST_REPO_VAR_LOGDIR = "logDir";
    private final String CONST_REPO_VAR_VIEWTABLES = "viewTablesInDebugMode";	

    private final String ARGT_COL_NAME_EXT_METAL_ACCOUNT = "ext_metal_account";
    private final String ARGT_COL_NAME_INT_METAL_ACCOUNT = "int_metal_account";
    private final String ARGT_COL_TITLE_EXT_METAL_ACCOUNT = "CP Metal\nAccount";
    private final String ARGT_COL_TITLE_INT_METAL_ACCOUNT = "Our Metal\nAccount";    
   
    ConstRepository _constRepo = null;
    boolean _viewTables = false;
    String _logLevel = "info";
    String _logFile = this.getClass().getSimpleName() + ".log";
    String _logDir = null;




	@Override
	public void execute(IContainerContext context) throws OException {      
        long start = System.currentTimeMillis();    
        
    	_constRepo = new ConstRepository(CONST_REPO_CONTEXT, CONST_REPO_SUBCONTEXT);
        //initialise log level and log file so that we can used logging functions
        tryRetrieveLogSettingsFromConstRepo(defaultLogLevel, _logDir, _logFile);
        try {        	        	        	
            // A failed logger setup is only printed to the console and processing still goes
            // ahead.
            PluginLog.init(_logLevel, _logDir, _logFile);
        } catch (Exception e) {
        	//failed to initialise logger
            OConsole.oprint(e.getMessage());
        }
        try {        	
            process(context);
        }
        catch (Exception e){        	 
            PluginLog.error("Exception: "+ e.getMessage());
            // After marking the failure, the finally block still logs the elapsed time.
            PluginLog.exitWithStatus();//mark plugin failure
            return;
        } finally {
        	PluginLog.info("Done in " + (System.currentTimeMillis() - start) + " ms");
        }	
	}
	
	   /**
     * Reads the log level, log file, log directory and the view-tables flag from
     * the const repository, falling back to the given defaults.
     *
     * @return true if the settings were applied, false on error
     */
   boolean tryRetrieveLogSettingsFromConstRepo(String defaultLogLevel, String defaultLogDir, String defaultLogFile){
	        try {            
	            boolean debugMode = false;
	            if (_constRepo != null) {
	                defaultLogLevel = _constRepo.getStringValue(CONST_REPO_VAR_LOGLEVEL, defaultLogLevel);
	                defaultLogFile = _constRepo.getStringValue(CONST_REPO_VAR_LOGFILE, defaultLogFile);
	                defaultLogDir = _constRepo.getStringValue(CONST_REPO_VAR_LOGDIR, defaultLogDir);
	                String viewTables = _constRepo.getStringValue(CONST_REPO_VAR_VIEWTABLES, "no");
	                debugMode = viewTables.equalsIgnoreCase("yes");
	            }
	            _logLevel = defaultLogLevel;
	            _logFile = defaultLogFile;
	            _logDir = defaultLogDir ;
	            // Tables are only shown when the repository flag is "yes" and the log level is
	            // debug; either alone leaves _viewTables false.
	            _viewTables =  debugMode && PluginLog.LogLevel.DEBUG.equalsIgnoreCase(_logLevel);
	            return true;
	        } catch (Exception e) {
	            //Do nothing
	        }
	        return false;
  }
		
   private void process(IContainerContext context) throws OException {
   
        Table parameters = context.getArgumentsTable();                           
        // add the columns to the argt - Metal Account (ext) and
        // Metal Account (int)        
        COL_TYPE_ENUM colType = COL_TYPE_ENUM.COL_STRING;                
        parameters.addCol(ARGT_COL_NAME_INT_METAL_ACCOUNT, colType, ARGT_COL_TITLE_INT_METAL_ACCOUNT);
        parameters.addCol(ARGT_COL_NAME_EXT_METAL_ACCOUNT, colType, ARGT_COL_TITLE_EXT_METAL_ACCOUNT);
        // The columns are added even for an empty argument table, so later steps always find them.
        if (parameters.getNumRows() > 0) {
        	// The transaction numbers are written to a query result table so the SQL can join on
        	// them by unique_id instead of listing them inline.
        	int queryId = Query.tableQueryInsert(parameters, "tran_num");
        	// The account class id is looked up by its name, so the SQL filters on the id of
        	// 'Metal Account'.
        	int iAccountClass = Ref.getValue(SHM_USR_TABLES_ENUM.ACCOUNT_CLASS_TABLE, ACCT_CLASS_METAL);
        	String tableName = Query.getResultTableForId(queryId);
        	        	
			StringBuilder sqlQuery = new StringBuilder();        	
			// The left joins keep settlement events whose accounts are not active Metal Accounts,
			// giving a null account number, and distinct merges events of one transaction that
			// share the same pair of accounts.
			sqlQuery.append("select distinct ate.tran_num, acc1.account_number int_metal_account, acc2.account_number ext_metal_account from ab_tran_event ate ")
					.append("join ").append(tableName).append(" qr on ate.tran_num=qr.query_result and qr.unique_id=")
					.append(queryId).append(" join ab_tran_event_settle ates on ate.event_num=ates.event_num")
					.append(" left join account acc1 on acc1.account_id=ates.int_account_id and acc1.account_status=1 and acc1.account_class=")
					.append(iAccountClass).append(" left join account acc2 on acc2.account_id=ates.ext_account_id ")
					.append("and acc2.account_status=1 and acc2.account_class=").append(iAccountClass)
					.append(" where ate.event_type in (14,98)").append(" and ate.unit<>0");
    
			Table resultTab = Table.tableNew("queried");        
			DBaseTable.execISql(resultTab, sqlQuery.toString());
			// The query result rows are only needed by the SQL above, so they are cleared once it
			// has run.
			Query.clear(queryId);
        
			if (resultTab.getNumRows() > 0){
				// Only argument rows whose tran_num matches a queried row get the two account
				// values copied in.
				parameters.select(resultTab, ARGT_COL_NAME_INT_METAL_ACCOUNT+ "," + ARGT_COL_NAME_EXT_METAL_ACCOUNT, 
						"tran_num" +" EQ "+ "$" + "tran_num");
			}
        resultTab.destroy();
        }
   }

}
