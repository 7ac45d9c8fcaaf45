/*
 * Fills settlement-document fields for power, gas and emissions option deals, in one of two modes
 * chosen by the GetItemList flag of the argument table. In list mode it only registers the
 * selectable output field names. In generation mode it reads the deal's tran and ins numbers from
 * the event data and classifies the product and instrument. It then writes option type, parties,
 * strikes, premium, exercise flags and two sub-tables into the generation data. Most helpers query
 * the database by giTranNum and giInsNum, so those fields must be set before any helper runs;
 * helpers mostly report failure by logging and returning Util.NULL_TABLE, -1 or a placeholder such
 * as UNKNOWN.
 */
package com.dratatix.sc.bo.docproc;

import com.olf.openjvs.DBUserTable;
import com.olf.openjvs.DBaseTable;
import com.olf.openjvs.IContainerContext;
import com.olf.openjvs.IScript;
import com.olf.openjvs.OCalendar;
import com.olf.openjvs.ODateTime;
import com.olf.openjvs.OException;
import com.olf.openjvs.PluginCategory;
import com.olf.openjvs.Ref;
import com.olf.openjvs.ScriptAttributes;
import com.olf.openjvs.Str;
import com.olf.openjvs.Table;
import com.olf.openjvs.Transaction;
import com.olf.openjvs.Util;
import com.olf.openjvs.enums.BUY_SELL_ENUM;
import com.olf.openjvs.enums.CFLOW_TYPE;
import com.olf.openjvs.enums.COL_TYPE_ENUM;
import com.olf.openjvs.enums.DATE_FORMAT;
import com.olf.openjvs.enums.DATE_LOCALE;
import com.olf.openjvs.enums.EVENT_TYPE_ENUM;
import com.olf.openjvs.enums.IDX_GROUP_ENUM;
import com.olf.openjvs.enums.INS_TYPE_ENUM;
import com.olf.openjvs.enums.OPTION_SETTLEMENT_TYPE;
import com.olf.openjvs.enums.OPTION_TYPE;
import com.olf.openjvs.enums.SCRIPT_CATEGORY_ENUM;
import com.olf.openjvs.enums.SEARCH_CASE_ENUM;
import com.olf.openjvs.enums.SHM_USR_TABLES_ENUM;
import com.olf.openjvs.enums.TIME_FORMAT;
import com.olf.openjvs.enums.TOOLSET_ENUM;
import com.olf.openjvs.enums.TRANF_FIELD;
import com.dratatix.util.constrepository.ConstRepository;
import com.dratatix.util.logging.PluginLog;

@PluginCategory(SCRIPT_CATEGORY_ENUM.SCRIPT_CAT_STLDOC_MODULE)
@ScriptAttributes(allowNativeExceptions = false)
public class OLI_MOD_Options extends OLI_MOD_ModuleBase implements IScript {

	/**
	 * Created at the start of each execute call for the BackOffice / OLI-Options context.
	 * initPluginLog and GetConfigStringN both read settings from it, so neither may run before
	 * execute has set it.
	 */
	protected ConstRepository _constRepo;
	/**
	 * Static, so it is shared by every instance in the same JVM. It is true only when the
	 * configured log level is DEBUG and viewTablesInDebugMode is yes, and then
	 * createItemsForSelection shows the filled list with viewTable.
	 */
	protected static boolean _viewTables;
	
	/**
	 * Deal keys copied from row 1 of the event data in retrieveGenerationData. Every SQL helper
	 * and Transaction.retrieve put them straight into their queries, and until that copy they hold
	 * -1.
	 */
	public int giTranNum = -1;
	public int giInsNum = -1;
	
	public OLI_MOD_Options() {	}
	
	/**
	 * The GetItemList value in row 1 of the argument table picks the mode. A value of 1 fills the
	 * ItemList sub-table with selectable fields; any other value computes generation data and
	 * hands it to setXmlData under the simple class name. An exception from either path is logged
	 * by its message and swallowed, so PluginLog.exitWithStatus runs on both paths.
	 */
	public void execute(IContainerContext context) throws OException { 
		// The repository must exist before initPluginLog, which reads the log level, file and
		// directory from it.
		_constRepo = new ConstRepository("BackOffice", "OLI-Options");
		initPluginLog();
		try {
			Table itemList;
			Table argt = context.getArgumentsTable();
			if (argt.getInt("GetItemList", 1) == 1) {
				PluginLog.info("Generating item list");
				itemList = argt.getTable("ItemList", 1);
				createItemsForSelection(itemList);
			} else {
				PluginLog.info("Retrieving gen data");
				retrieveGenerationData();
				setXmlData(argt, this.getClass().getSimpleName());
			}
		} catch (Exception e) {
			PluginLog.error("Exception: " + e.getMessage());
		}
		PluginLog.exitWithStatus();
	}
	
	/**
	 * Defaults are level Error, a log file named after the class, and no directory; without a
	 * configured logDir PluginLog is initialised with the level alone. Exceptions from both try
	 * blocks are swallowed, so a repository or logging problem does not stop the script. If the
	 * second block throws, _viewTables keeps whatever static value it had before.
	 */
	private void initPluginLog() { 
		String logLevel = "Error";
		String logFile = this.getClass().getSimpleName() + ".log";
		String logDir = null;

		try{
			logLevel = _constRepo.getStringValue("logLevel", logLevel);
			logFile = _constRepo.getStringValue("logFile", logFile);
			logDir = _constRepo.getStringValue("logDir", logDir);

			if (logDir == null) {
				PluginLog.init(logLevel);
			} else {
				PluginLog.init(logLevel, logDir, logFile);
			}
		} catch (Exception e) { }

		try {
			// Both conditions must hold: the level read above equals DEBUG in any letter case, and
			// viewTablesInDebugMode equals yes in any case. The default no keeps the flag false
			// when the item is missing.
			_viewTables = logLevel.equalsIgnoreCase(PluginLog.LogLevel.DEBUG) && 
					_constRepo.getStringValue("viewTablesInDebugMode", "no").equalsIgnoreCase("yes");
		} catch (Exception e) { }
	}
	
	/**
	 * Registers 23 output fields under the category OLI Options through the ItemList helper, with
	 * the display label before the output name. Apart from the two Flag entries, each output name
	 * is a key that the option detail methods later write with GenData.setField. No database
	 * access happens in this mode.
	 */
	private void createItemsForSelection(Table itemList) throws OException {
		String category = "";
		category = "OLI Options";
		
		// OLI OPTIONS
		ItemList.add(itemList, category, "Options Type", "olfOptionsType", 1);
		ItemList.add(itemList, category, "Option Writer", "olfOptionWriter", 1);
		ItemList.add(itemList, category, "Option Holder", "olfOptionHolder", 1);
		ItemList.add(itemList, category, "Option Style", "olfOptionStyle", 1);
		ItemList.add(itemList, category, "Strike Price", "olfStrikePrice", 1);
		ItemList.add(itemList, category, "IndexStrikePriceStyle", "olfIndexStrikePriceStyle", 1);
		ItemList.add(itemList, category, "Second Strike Price", "olfSecondStrikePrice", 1);
		ItemList.add(itemList, category, "Capped Price", "olfCappedPrice", 1);
		ItemList.add(itemList, category, "Floored Price", "olfFlooredPrice", 1);
		ItemList.add(itemList, category, "Option Currency", "olfOptionCurrency", 1);
		ItemList.add(itemList, category, "Premium Rate", "olfPremiumRate", 1);
		ItemList.add(itemList, category, "Premium Currency", "olfPremiumCurrency", 1);
		ItemList.add(itemList, category, "Premium Unit/Currency", "olfPremiumUnitCurrency", 1);
		ItemList.add(itemList, category, "Premium Unit/Capacity", "olfPremiumUnitCapacity", 1);
		ItemList.add(itemList, category, "Total Premium Value", "olfTotalPremiumValue", 1);
		ItemList.add(itemList, category, "Premium Payment Date", "olfPremiumPaymentDate", 1);
		ItemList.add(itemList, category, "Exercise Date Time", "olfExerciseDateTime", 1);
		ItemList.add(itemList, category, "Automatic Exercise", "olfAutomaticExercise", 1);
		ItemList.add(itemList, category, "Early Exercise", "olfEarlyExercise", 1);
		ItemList.add(itemList, category, "Written ConfirmationOfExercise", "olfWrittenConfirmationOfExercise", 1);
		ItemList.add(itemList, category, "Cash Settlement", "olfCashSettlement", 1);
		ItemList.add(itemList, category, "Premium Payments Table (Flag)", "olfPremiumPaymentsFlag", 1);
		ItemList.add(itemList, category, "Exercise Schedule Table (Flag)", "olfExerciseScheduleFlag", 1);

		// Debug aid only: shows the filled list when initPluginLog has set _viewTables.
		if (_viewTables) {
			itemList.viewTable();
		}
	}
	
	/**
	 * Works through fixed steps. It makes sure genData has a row, normalises the premium date and
	 * copies the deal keys into giTranNum and giInsNum. It then classifies product and instrument,
	 * works out holder and writer, and fills the option fields only for option transaction types.
	 * The tran info and parameter tables it loads are passed down to SetOptionDetails and
	 * destroyed here afterwards.
	 */
	private void retrieveGenerationData() throws OException {
	
		Table genData;
		Table dataTable;
		Table itemList;
		
		String sField = "";
		String sOut = "";
		 
		int iNumRows = 0, iRow = 0, iCol_IntField = 0, iCol_OutFName = 0, toolset = 0,
		 ins_type = 0, base_ins_type = 0, buy_sell = 0, idx_group = 0,
		 internal_bunit = 0, external_bunit = 0;
		
		int itranNum;
		int iinsNum;
		dataTable = getEventDataTable();
		genData = getGenDataTable();
		itemList = getItemListTable();
		
		boolean isFixed = false;
		
		// Fields are read from and written to row 1, so an empty generation table gets one row
		// first.
		if (genData.getNumRows() == 0)
		{
			genData.addRow();
		}
		// Runs before any other field is written; a value that OCalendar cannot parse is left
		// unchanged.
		tryReformatDateInGenData(genData, "olfPremDate", DATE_FORMAT.DATE_FORMAT_DMLY_NOSLASH, DATE_LOCALE.DATE_LOCALE_DEFAULT);

		// Only row 1 of the event data is read, and it supplies the single deal the document is
		// built for.
		itranNum = dataTable.getInt("tran_num",1);
		iinsNum = dataTable.getInt("ins_num",1);
		iNumRows = itemList.getNumRows();
		iCol_IntField = itemList.getColNum("internal_field_name");
		iCol_OutFName = itemList.getColNum("output_field_name");
		
		for (iRow = 1; iRow <= iNumRows; iRow++)
		{
			sField = itemList.getString(iCol_IntField, iRow);
			sOut = itemList.getString(iCol_OutFName, iRow);
			// common case where no internal field name is included in the mapping
			if ((sField != null) && (sField.trim().length() == 0))
				continue;
		}	
		// These must be set before GetTranInfoTable and the other query helpers below, which build
		// their SQL from them.
		giTranNum = itranNum;
		giInsNum = iinsNum;
		ins_type = dataTable.getInt("ins_type",1);
        // GetBaseInsType returns ins_type itself when no base type is recorded or the lookup
        // fails, so the classification helpers then work on the instrument's own type.
        base_ins_type = GetBaseInsType(ins_type);
		toolset = dataTable.getInt("toolset", 1);
		idx_group = dataTable.getInt("idx_group", 1);
		internal_bunit = dataTable.getInt("internal_bunit", 1);
		external_bunit = dataTable.getInt("external_bunit", 1);
		buy_sell = dataTable.getInt("buy_sell", 1);
		isFixed = false;
		 Table tblTranInfo = GetTranInfoTable();
		 // Stays Util.NULL_TABLE when the product type is UNKNOWN, which the isTableValid check
		 // before the final destroy relies on.
		 Table tblParam = Util.NULL_TABLE;
		 String productType = GetProductType(toolset, idx_group);
		if (productType.equalsIgnoreCase("Power")) 
		{
		    // For power, the fixed variant (isFixed true) is chosen for sub type 6000, for the
		    // fixed power options and for the fixed power swaptions. Spread and basis power types
		    // stay false.
		    tblParam = GetParamData_Pwr();
            if (dataTable.getInt("ins_sub_type", 1) == 6000)
            {
                isFixed = true;
            }
            if(IsFixedPwrOption(base_ins_type))
            {
    	        isFixed = true;
            }
            if(IsFixedPwrSwaption(base_ins_type))
            {
    	        isFixed = true;
            }
        } 
		else if (productType.equalsIgnoreCase("Gas"))
		{
		    tblParam = GetParamData_Gas();
		    // Swaps other than the commodity basis swap count as fixed. For every other instrument
		    // the fx_flt flag of side 2, which is row 3 of the grouped parameter table, decides: 0
		    // means fixed, and any other value means floating. The -1 that GetDealInfoForSideInt
		    // returns for a missing row or a failed load also counts as floating. Example: a deal
		    // with only two parameter legs has rows 1 and 2, reads -1 and stays not fixed.
		    if(IsSwap(base_ins_type))
		    {
				isFixed = base_ins_type != INS_TYPE_ENUM.commodity_basis_swap.toInt();
		    }
		    else
		    {
				isFixed = GetDealInfoForSideInt(tblParam, "fx_flt", 2) == 0;
		    }
		} 
		else if (productType.equalsIgnoreCase("CO2")) 
		{
			tblParam = GetParamData_CO2();
			// Same fixed or floating rule as the gas branch, applied to a parameter table loaded
			// by the same query.
			if(IsSwap(base_ins_type))
			{
				isFixed = base_ins_type != INS_TYPE_ENUM.commodity_basis_swap.toInt();
			}
			else
			{
				isFixed = GetDealInfoForSideInt(tblParam, "fx_flt", 2) == 0;
    		}
		}
        String strBuyer = "[Buyer]";
        String strSeller = "[Seller]";

        String optionHolder;
        String optionWriter;
        // A sell means the internal business unit writes the option and the external one holds it.
        // A buy, or any other buy_sell value, gives the reverse; both names come from the party
        // table.
        if (buy_sell == BUY_SELL_ENUM.SELL.toInt()) 
        {
            optionHolder = Ref.getName(SHM_USR_TABLES_ENUM.PARTY_TABLE, external_bunit);
            optionWriter = Ref.getName(SHM_USR_TABLES_ENUM.PARTY_TABLE, internal_bunit);
        } 
        else 
        {
            optionHolder = Ref.getName(SHM_USR_TABLES_ENUM.PARTY_TABLE, internal_bunit);
            optionWriter = Ref.getName(SHM_USR_TABLES_ENUM.PARTY_TABLE, external_bunit);
        }

    	// Only the five option transaction types below lead to option fields. FXD_SWP, FLT_SWP,
    	// FOR and PHYS_INX deals leave every option field unwritten by this module.
    	String transactionType =GetTransactionType(ins_type, isFixed);
    	if((Str.iEqual(transactionType, "OPT") == 1)
    	        || (Str.iEqual(transactionType, "OPT_PHYS_INX") == 1)
        		|| (Str.iEqual(transactionType, "OPT_FXD_SWP") == 1)
        		|| (Str.iEqual(transactionType, "OPT_FLT_SWP") == 1)
        		|| (Str.iEqual(transactionType, "OPT_FIN_INX") == 1))
	        {
            int isFinancialTransaction = IsFinancialTransaction(base_ins_type) ? 1 : 0;
            // Power uses the overload that takes premium units from the option data. Gas passes
            // tblParam, so its premium capacity unit comes from side 2 of the parameter table.
            if (productType.equalsIgnoreCase("Power")) 
            {
                SetOptionDetails(genData, dataTable, tblTranInfo, transactionType, isFinancialTransaction, optionWriter, optionHolder);
            } 
            else if (productType.equalsIgnoreCase("Gas"))
            {
                SetOptionDetails(genData, dataTable, tblTranInfo, tblParam, transactionType, isFinancialTransaction, optionWriter, optionHolder);
            } 
            else if (productType.equalsIgnoreCase("CO2"))
            {
            }
        }		
		// Destroyed here because the SetOptionDetails overloads only read it.
		tblTranInfo.destroy();
		
	    // Checked because tblParam stays Util.NULL_TABLE for UNKNOWN products, and a failed load
	    // also returns it.
	    if (Table.isTableValid(tblParam) == 1) 
	    {
	    	tblParam.destroy();
	    }

	}
	
	/**
	 * Joins ab_tran_info with tran_info_types for giTranNum, so each row pairs a tran info value
	 * with its type_name, which GetTranInfo searches. On a load error the table is destroyed, the
	 * error is logged and Util.NULL_TABLE is returned.
	 */
	private Table GetTranInfoTable() throws OException
	{
		Table td;  
		int ret = 0; 
		
		td = Table.tableNew();  
		ret = DBaseTable.loadFromDbWithSQL(td, "a.tran_num, a.value, b.type_name", "ab_tran_info a, tran_info_types b", "a.type_id = b.type_id and a.tran_num = " + giTranNum);  
		if (ret != OLF_RETURN_SUCCEED)
		{
			td.destroy();
			PluginLog.error(DBUserTable.dbRetrieveErrorInfo(ret, "Could not load tran info table"));
			return Util.NULL_TABLE;
		}
		return td;
	}

	/**
	 * Loads one row per parameter leg of giInsNum with fx_flt, currency name, start date and unit
	 * label. The idx_def join keeps only legs whose projection index has db_status 1. Grouping by
	 * param_seq_num puts the legs in sequence order, and the side + 1 row rule of
	 * GetDealInfoForSideInt and GetDealInfoForSide depends on that order.
	 */
	private Table GetParamData_Gas() throws OException
	{
		Table td;  
		int ret = 0; 
		
		td = Table.tableNew();  
		ret = DBaseTable.loadFromDbWithSQL(td, "p.param_seq_num, p.fx_flt, c.name ccy_label, p.start_date, u.unit_label", "parameter p, currency c, idx_def i, idx_unit u", "p.ins_num = " + giInsNum +  " and p.currency = c.id_number and i.index_id = p.proj_index and i.db_status = 1 and p.unit = u.unit_id");  
		if (ret != OLF_RETURN_SUCCEED)
		{
			td.destroy();
			PluginLog.error(DBUserTable.dbRetrieveErrorInfo(ret, "Could not load the param data"));
			return Util.NULL_TABLE;
		}
		td.group("param_seq_num");
		return td;
	}
	
	/**
	 * Same query, error handling and ordering as GetParamData_Gas, used for emissions deals.
	 */
	private Table GetParamData_CO2() throws OException
	{
		Table td;  
		int ret = 0; 
		
		td = Table.tableNew();  
		ret = DBaseTable.loadFromDbWithSQL(td, "p.param_seq_num, p.fx_flt, c.name ccy_label, p.start_date, u.unit_label", "parameter p, currency c, idx_def i, idx_unit u", "p.ins_num = " + giInsNum +  " and p.currency = c.id_number and i.index_id = p.proj_index and i.db_status = 1 and p.unit = u.unit_id");  
		if (ret != OLF_RETURN_SUCCEED)
		{
			td.destroy();
			PluginLog.error(DBUserTable.dbRetrieveErrorInfo(ret, "Could not load the param data"));
			return Util.NULL_TABLE;
		}
		td.group("param_seq_num");
		return td;
	}
	
	/**
	 * Reads legs from ins_parameter instead of parameter and has no index join, so a power leg is
	 * kept whatever its projection index is. The result is grouped by param_seq_num like the other
	 * two loaders, so the same side rule applies.
	 */
	private Table GetParamData_Pwr() throws OException
	{
		Table td;  
		int ret = 0; 
		
		td = Table.tableNew();  
		ret = DBaseTable.loadFromDbWithSQL(td, "a.param_seq_num, a.fx_flt, c.name ccy_label, a.start_date, u.unit_label", "ins_parameter a, currency c, idx_unit u", "a.ins_num = " + giInsNum +  " and a.currency = c.id_number and a.unit = u.unit_id");  
		if (ret != OLF_RETURN_SUCCEED)
		{
			td.destroy();
			PluginLog.error(DBUserTable.dbRetrieveErrorInfo(ret, "Could not load the param data"));
			return Util.NULL_TABLE;
		}
		td.group("param_seq_num");
		return td;
	}
	
	/**
	 * Reads fieldName from row side + 1, so side is a zero-based leg index in param_seq_num order;
	 * side 2 reads row 3. Returns -1 when the table is invalid, the column is missing, side is
	 * negative or there are too few rows. A -1 stored in the column looks the same to the caller.
	 */
	public int GetDealInfoForSideInt(Table table, String fieldName, int side) throws OException
	{
		int value = -1;
		if ((Table.isTableValid(table) == 0) || (table.getColNum(fieldName) <= 0) || (side < 0) || ((side + 1) > table.getNumRows()))
			return value;
		value = table.getInt(fieldName, side + 1);
		return value;
	}
	
	/**
	 * Power is checked first, so a power toolset or an electricity index group is Power even when
	 * the emissions group also applies. The emissions group otherwise gives CO2, and the listed
	 * commodity toolsets give Gas. Anything else is UNKNOWN, and then no parameter table is loaded
	 * and isFixed stays false.
	 */
	private String GetProductType(int instrument_toolset, int idx_group ) throws OException 
	{
        String productType = "UNKNOWN";
        if (instrument_toolset == TOOLSET_ENUM.POWER_TOOLSET.toInt() || idx_group == IDX_GROUP_ENUM.IDX_GROUP_ELECTRICITY.toInt()) 
        {
            productType = "Power";
        } 
        else if (idx_group == IDX_GROUP_ENUM.IDX_GROUP_EMISSIONS.toInt()) 
        {
            productType = "CO2";
        } 
        else if(instrument_toolset == TOOLSET_ENUM.COM_FUT_TOOLSET.toInt()
                || instrument_toolset == TOOLSET_ENUM.COM_OPT_TOOLSET.toInt() 
                || instrument_toolset == TOOLSET_ENUM.COMMODITY_TOOLSET.toInt()
                || instrument_toolset == TOOLSET_ENUM.COM_SWAP_TOOLSET.toInt()
                || instrument_toolset == TOOLSET_ENUM.COM_SWAPTION_TOOLSET.toInt())
        {
            productType = "Gas";
        }
        return productType;
    }
    
    /**
     * Resolves the base type again and tests the classes in a fixed order: swap, swaption, option,
     * Asian financial option, then anything else. The first match wins, and isFixed picks between
     * the two names of that class; the Asian class ignores isFixed. Example:
     * comm_opt_call_swaption is listed by IsOption and not by IsSwaption, so with isFixed false it
     * yields OPT_PHYS_INX rather than OPT_FLT_SWP.
     */
    public String GetTransactionType(int insType, boolean isFixed) throws OException
    {
        int base_insType = GetBaseInsType(insType);
        boolean isSwap = IsSwap(base_insType);
        boolean isOption = IsOption(base_insType);
        boolean isFinancialOption = IsFinOption(base_insType);
        boolean isSwaption = IsSwaption(base_insType);
        String transactionType = "UNKNOWN";
        
        if (isSwap)
        {
            if (isFixed)
            {
                transactionType = "FXD_SWP";
            }
            else
            {
                transactionType = "FLT_SWP";
            }
        } 
        else if (isSwaption)
        {
            if (isFixed)
            {
                transactionType = "OPT_FXD_SWP";
            }
            else
            {
                transactionType = "OPT_FLT_SWP";
            }
            
        } 
        else if (isOption)
        {
            if (isFixed)
            {
                transactionType = "OPT";
            }
            else
            {
                transactionType = "OPT_PHYS_INX";
            }
            
        }
        else if(isFinancialOption)
        {
        	transactionType = "OPT_FIN_INX";
        }
        else
        {
        	if(isFixed)
        	{
        		transactionType = "FOR";
        	}
        	else
        	{
        		transactionType = "PHYS_INX";
        	}
        }
        
        PluginLog.info("Transaction Type: "+ transactionType);
        
        return transactionType;
    }
    
    /**
     * True for the power, commodity and commodity basis swap types. The basis swap is the one that
     * the gas and CO2 branches treat as floating.
     */
    private boolean IsSwap(int base_insType) throws OException
    {
        INS_TYPE_ENUM insType = INS_TYPE_ENUM.fromInt(base_insType);
        boolean result = false;
        switch(insType)
        {
            case power_swap:
            case commodity_swap:
            case commodity_basis_swap:
                result = true;
                break;
            default:
                result = false;
        }
        return result;
    }
    
    /**
     * Covers plain and spread power options of the listed periods and the daily, monthly and
     * swaption commodity options. Power swaptions are not listed here, while the commodity
     * swaptions are.
     */
    private boolean IsOption(int base_insType) throws OException
    {
        INS_TYPE_ENUM insType = INS_TYPE_ENUM.fromInt(base_insType);
        boolean result = false;
        switch(insType)
        {
            case power_opt_call_daily:
            case power_opt_call_hourly:
            case power_opt_call_monthly:
            case power_opt_call_weekly:
            case power_opt_call_quarterly:
            case power_opt_call_yearly:
            case power_opt_put_daily:
            case power_opt_put_hourly:
            case power_opt_put_monthly:
            case power_opt_put_weekly:
            case power_opt_put_quarterly:
            case power_opt_put_yearly:
            case power_opt_spd_call_daily:
            case power_opt_spd_call_hourly:
            case power_opt_spd_call_monthly:
            case power_opt_spd_call_weekly:
            case power_opt_spd_put_daily:
            case power_opt_spd_put_hourly:
            case power_opt_spd_put_monthly:
            case power_opt_spd_put_weekly:
            case comm_opt_call_daily:
            case comm_opt_put_daily:
            case comm_opt_call_monthly:
            case comm_opt_put_monthly:
            case comm_opt_call_swaption:
            case comm_opt_put_swaption:
                result = true;
                break;
            default:
                result = false;
        }
        return result;
    }
    
    /**
     * Only the Asian put and call. The Asian collar and corridor are known to IsAsianOption but
     * not here, so GetTransactionType sends them to FOR or PHYS_INX.
     */
    private boolean IsFinOption(int base_insType) throws OException
    {
    	INS_TYPE_ENUM insType = INS_TYPE_ENUM.fromInt(base_insType);
        boolean result = false;
        switch(insType)
        {
        	case asian_price_commod_put:
        	case asian_price_commod_call:
                result = true;
                break;
            default:
                result = false;
        }
        return result;
    }
    
    /**
     * Power swaptions, including the basis variants, and the energy payer and receiver options.
     * GetTransactionType tests this before IsOption.
     */
    private boolean IsSwaption(int base_insType) throws OException
    {
        INS_TYPE_ENUM insType = INS_TYPE_ENUM.fromInt(base_insType);
        boolean result = false;
        switch(insType)
        {
        	case power_opt_call_swaption:
        	case power_opt_put_swaption:
        	case power_opt_call_swaption_basis:
        	case power_opt_put_swaption_basis:
        	case energy_payers_option:
            case energy_receivers_option:
                result = true;
                break;
            default:
                result = false;
        }
        return result;
    }
    
    /**
     * Plain power calls and puts of every listed period, without the spread types; the Power
     * branch marks these as fixed.
     */
    private boolean IsFixedPwrOption(int base_insType) throws OException
    {
        INS_TYPE_ENUM insType = INS_TYPE_ENUM.fromInt(base_insType);
        boolean result = false;
        switch(insType)
        {
            case power_opt_call_daily:
            case power_opt_call_hourly:
            case power_opt_call_monthly:
            case power_opt_call_weekly:
            case power_opt_call_quarterly:
            case power_opt_call_yearly:
            case power_opt_put_daily:
            case power_opt_put_hourly:
            case power_opt_put_monthly:
            case power_opt_put_weekly:
            case power_opt_put_quarterly:
            case power_opt_put_yearly:
            	result = true;
                break;
            default:
                result = false;
        }
        return result;
    }
    
    /**
     * Only the non-basis power swaptions; the basis ones stay floating in the Power branch.
     */
    private boolean IsFixedPwrSwaption(int base_insType) throws OException
    {
        INS_TYPE_ENUM insType = INS_TYPE_ENUM.fromInt(base_insType);
        boolean result = false;
        switch(insType)
        {
        	case power_opt_call_swaption:
        	case power_opt_put_swaption:
                result = true;
                break;
            default:
                result = false;
        }
        return result;
    }
    
    /**
     * True for any swap, swaption or Asian put or call, by combining the three class checks.
     */
    private boolean IsFinancialTransaction(int base_insType) throws OException
    {
    	return IsSwap(base_insType) || IsSwaption(base_insType) || IsFinOption(base_insType);
    }
    
    /**
     * Wider than the commodity cases of IsOption, since it also lists quarterly, weekly and yearly
     * commodity options. It decides where the strike is read in AddStrikePriceSequenceToTable and
     * which time zone field SetOptionDetails uses.
     */
    private boolean IsCommOption(int base_insType) throws OException
    {
    	INS_TYPE_ENUM insType = INS_TYPE_ENUM.fromInt(base_insType);
        boolean result = false;
        switch(insType)
        {
            case comm_opt_call_daily:
            case comm_opt_put_daily:
            case comm_opt_call_monthly:
            case comm_opt_put_monthly:
            case comm_opt_call_swaption:
            case comm_opt_put_swaption:
            case comm_opt_call_quarterly:
            case comm_opt_call_weekly:
            case comm_opt_call_yearly:
            case comm_opt_put_quarterly:
            case comm_opt_put_weekly:
            case comm_opt_put_yearly:
                result = true;
                break;
            default:
                result = false;
        }
        return result;
    }
    
    /**
     * All power option types, including spreads and both kinds of swaption. It is used with
     * IsAsianOption to read the strike from leg 0 and to pick the transaction time zone field.
     */
    private boolean IsPowerOption(int base_insType) throws OException
    {
    	INS_TYPE_ENUM insType = INS_TYPE_ENUM.fromInt(base_insType);
        boolean result = false;
        switch(insType)
        {
        	case power_opt_call_daily:
        	case power_opt_call_hourly:
        	case power_opt_call_monthly:
        	case power_opt_call_weekly:
        	case power_opt_call_quarterly:
        	case power_opt_call_yearly:
        	case power_opt_put_daily:
        	case power_opt_put_hourly:
        	case power_opt_put_monthly:
        	case power_opt_put_weekly:
        	case power_opt_put_quarterly:
        	case power_opt_put_yearly:
        	case power_opt_spd_call_daily:
        	case power_opt_spd_call_hourly:
        	case power_opt_spd_call_monthly:
        	case power_opt_spd_call_weekly:
        	case power_opt_spd_put_daily:
        	case power_opt_spd_put_hourly:
        	case power_opt_spd_put_monthly:
        	case power_opt_spd_put_weekly:
        	case power_opt_call_swaption:
        	case power_opt_put_swaption:
        	case power_opt_call_swaption_basis:
        	case power_opt_put_swaption_basis:
                result = true;
                break;
            default:
                result = false;
        }
        return result;
    }
    
    /**
     * All four Asian commodity types, collar and corridor included, unlike IsFinOption.
     */
    private boolean IsAsianOption(int base_insType) throws OException
    {
    	INS_TYPE_ENUM insType = INS_TYPE_ENUM.fromInt(base_insType);
        boolean result = false;
        switch(insType)
        {
        	case asian_price_commod_put:
        	case asian_price_commod_call:
        	case asian_price_commod_collar:
        	case asian_price_commod_corridor:
                result = true;
                break;
            default:
                result = false;
        }
        return result;
    }
    
    /**
     * Looks up base_ins_id for the type in the instruments table. It falls back to the given id
     * when the query fails, returns no row, or the base id is -1. Example: a type stored with
     * base_ins_id -1 is its own base, so the input comes back unchanged. Each call runs a query,
     * and one document triggers several calls.
     */
    private int GetBaseInsType(int ins_type) throws OException
    {
    	String strSQLStmt = "select base_ins_id from instruments where id_number = " + ins_type;
    	int baseInsTypeID = ins_type;
    	Table tbl = Table.tableNew();
    	int ret = DBaseTable.execISql(tbl, strSQLStmt);
    	if(ret != OLF_RETURN_SUCCEED)
    	{
    		PluginLog.error("Could not retrieve base instrument type");
    	}
    	else
    	{
    		if(tbl.getNumRows() > 0)
    		{
    			// Reads column 1 by position because the query selects only base_ins_id.
    			baseInsTypeID = tbl.getInt(1, 1);
    			if(baseInsTypeID == -1)
    			{
    				baseInsTypeID = ins_type;
    				PluginLog.info("Is base ins type: " + Ref.getName(SHM_USR_TABLES_ENUM.INSTRUMENTS_TABLE,ins_type) + "(" + ins_type + ")" );            
    			}
    			else
    			{        
    				PluginLog.info("Got base ins type: " + Ref.getName(SHM_USR_TABLES_ENUM.INSTRUMENTS_TABLE,baseInsTypeID) + "(" + baseInsTypeID + ")" + " for: " + Ref.getName(SHM_USR_TABLES_ENUM.INSTRUMENTS_TABLE,ins_type) + "(" + ins_type + ")");      
    			}
    		}
    	}
    	if(Table.isTableValid(tbl) != 0)
    	{
    		tbl.destroy();
    	}
        return baseInsTypeID;
    }
    
    /**
     * Maps the call and put instrument types to Call and Put from the type alone. Only the Asian
     * corridor looks at the put_call text, giving Floored_Put for Put and Capped_Call for Call.
     * Any other type, or a corridor whose put_call is neither, returns UNKNOWN.
     */
    private String GetOptionType(int base_ins_type, String put_call) throws OException 
	{
		INS_TYPE_ENUM insType = INS_TYPE_ENUM.fromInt(base_ins_type);
		String optionType = "UNKNOWN";
		switch (insType) {
			case power_opt_spd_call_daily:
			case power_opt_spd_call_hourly:
			case power_opt_spd_call_monthly:
			case power_opt_spd_call_weekly:
			case power_opt_call_daily:
			case power_opt_call_hourly:
			case power_opt_call_monthly:
			case power_opt_call_weekly:
			case power_opt_call_quarterly:
			case power_opt_call_yearly:
			case comm_opt_call_swaption:
			case comm_opt_call_daily:
			case comm_opt_call_monthly:
			case energy_payers_option:
			case energy_payers_basis_option:
			case power_opt_call_swaption:
			case power_opt_call_swaption_basis:
			case asian_price_commod_call:
				optionType = "Call";
				break;
			case power_opt_put_daily:
			case power_opt_put_hourly:
			case power_opt_put_monthly:
			case power_opt_put_weekly:
			case power_opt_put_quarterly:
			case power_opt_put_yearly:
			case power_opt_spd_put_daily:
			case power_opt_spd_put_hourly:
			case power_opt_spd_put_monthly:
			case power_opt_spd_put_weekly:
			case comm_opt_put_daily:
			case comm_opt_put_monthly:
			case comm_opt_put_swaption:
			case energy_receivers_option:
			case energy_receivers_basis_option:
			case power_opt_put_swaption:
			case power_opt_put_swaption_basis:
			case asian_price_commod_put:
				optionType = "Put";
				break;
			case asian_price_commod_corridor:
				if (Str.iEqual(put_call, "Put") != 0) {
					optionType = "Floored_Put";
				} else if (Str.iEqual(put_call, "Call") != 0) {
					optionType = "Capped_Call";
				}
				break;
		}
		return optionType;
	}
	
	/**
	 * Writes the option fields for power deals from the stored transaction and the option data. It
	 * returns -1 after logging when the option data or transaction cannot be loaded, or when an
	 * OPT deal is neither American nor European; fields already written stay in genData. Otherwise
	 * it returns 1 after destroying its option data and transaction.
	 */
	public int SetOptionDetails(final Table genData, final Table tranData, final Table tblTranInfo, final String transactionType, final int isFinancialTransaction, final String optionWriter, final String optionHolder)
			throws OException {

		String putCall, optionType, strOptionStyle, strPremium, strTempPremium, premiumUnitCurrency, premiumUnitCapacity, autoExercise, earlyExercise, writtenConfOfExercise;
		double Premium_Per_Unit_ABS;
		int ins_type, settlement_type, option_type, base_insType;
		Transaction tran = null;
		Table exerciseSchedule = null, optionData = null, premiumPayments = null;
		
		PluginLog.info("option details start");
		
		// Loaded first because its currency label feeds the strike, the premium currency and the
		// unit fields below.
		optionData = GetOptionData();  
		
		if (optionData == Util.NULL_TABLE)
		{
			PluginLog.error("Failed to retrieve option data"); 
			return -1; 
		}
		
		// Loads the full transaction for giTranNum. Every return after this point destroys it.
		tran = Transaction.retrieve(giTranNum);
		if(Transaction.isNull(tran) != 0)
		{
			PluginLog.error("Failed to retrieve tran num " + giTranNum);
			if (Table.isTableValid(optionData) != 0)
			{
				optionData.destroy();
			}
			return -1;
		}    
		
		ins_type = tran.getFieldInt(TRANF_FIELD.TRANF_INS_TYPE.toInt());
		putCall = tran.getField(TRANF_FIELD.TRANF_PUT_CALL.toInt());
		base_insType = GetBaseInsType(ins_type);
		
		optionType = GetOptionType(base_insType, putCall);
		 
		if(Str.iEqual(optionType, null) == 1)
		{
			PluginLog.error(tran.getField(TRANF_FIELD.TRANF_INS_TYPE.toInt())+ " is not supported");
			
	        if (Table.isTableValid(optionData) != 0)
			{
	        	optionData.destroy();
			}
	
			tran.destroy(); 
			
	        return -1;
		}
		
		GenData.setField(genData, "olfOptionsType", optionType);
		GenData.setField(genData, "olfOptionWriter", optionWriter);
		GenData.setField(genData, "olfOptionHolder", optionHolder);

		// The same transaction field is read twice: as its enum id for the checks and as display
		// text for olfOptionStyle.
		option_type = tran.getFieldInt(TRANF_FIELD.TRANF_OPTION_TYPE.toInt());
		strOptionStyle = tran.getField(TRANF_FIELD.TRANF_OPTION_TYPE.toInt());
		
		// Only the OPT type must be American or European. Other option types continue with any
		// style, and the early-exercise step below only logs an unexpected one.
		if(Str.iEqual(transactionType, "OPT") == 1
		    && option_type != OPTION_TYPE.OPTION_TYPE_AMERICAN.toInt() 
		    && option_type != OPTION_TYPE.OPTION_TYPE_EUROPEAN.toInt()){	        
		    PluginLog.error("Option Type must be American or European"); 
		    if (Table.isTableValid(optionData) != 0)
		    	optionData.destroy();
		    if (Transaction.isNull(tran) == 0)    
		    {
		    	tran.destroy(); 
		    }
		    return -1;	    
		}
		
		// Overrides the style text for the corridor results of GetOptionType. Example: Capped_Call
		// writes Cap instead of the option type's display text.
		if(Str.iEqual(optionType, "Capped_Call") == 1)
		{
			strOptionStyle = "Cap";
		}
		if(Str.iEqual(optionType, "Floored_Put") == 1)
		{
			strOptionStyle = "Floor";
		}    
		if(Str.iEqual(optionType, "Collar") == 1)
		{
			strOptionStyle = "Collar";
		}
		
		GenData.setField(genData, "olfOptionStyle", strOptionStyle);
		AddStrikePriceSequenceToTable(genData, tran, transactionType, ins_type, putCall, strOptionStyle, optionData.getString("ccy_label", 1));
		strPremium = "";
		// The premium per unit is written as a magnitude, so -2.5 and 2.5 give the same field; the
		// text is produced by FormatDoubleThruCore.
		Premium_Per_Unit_ABS = tran.getFieldDouble(TRANF_FIELD.TRANF_PREMIUM_PER_UNIT.toInt());      
		if( Premium_Per_Unit_ABS < 0)
		{
		    Premium_Per_Unit_ABS = -Premium_Per_Unit_ABS;
		}
		
		strPremium = FormatDoubleThruCore(Premium_Per_Unit_ABS);        
		GenData.setField(genData, "olfPremiumRate", strPremium);
		GenData.setField(genData, "olfPremiumCurrency", optionData.getString("ccy_label", 1));  
		
		strTempPremium = "";      
		premiumUnitCurrency = "";
		premiumUnitCapacity = "";   
		// Anything other than exactly one option data row, none included, leaves both unit fields
		// empty and logs an error.
		if(optionData.getNumRows() == 1)
		{
		    premiumUnitCurrency = optionData.getString("ccy_label", 1);      
		    premiumUnitCapacity = optionData.getString("unit_label", 1);
		}
		else
		{
		    PluginLog.error("Retrieved Tran Data Table has not just one row");
		}
		

		GenData.setField(genData, "olfPremiumUnitCurrency", premiumUnitCurrency);
		GenData.setField(genData, "olfPremiumUnitCapacity", premiumUnitCapacity);
		// The total premium is also written as an absolute value, through the same formatter as
		// the rate.
		GenData.setField(genData, "olfTotalPremiumValue", FormatDoubleThruCore(com.olf.openjvs.Math.abs(tran.getFieldDouble(TRANF_FIELD.TRANF_PREMIUM.toInt()))));
		   
		strTempPremium = "";
		// The premium date is stored as a julian date on the transaction and is written as DMLY
		// text without slashes in the default locale.
		strTempPremium = OCalendar.formatJd(tran.getFieldInt(TRANF_FIELD.TRANF_PREMIUM_DATE.toInt()),DATE_FORMAT.DATE_FORMAT_DMLY_NOSLASH, DATE_LOCALE.DATE_LOCALE_DEFAULT);
		GenData.setField(genData, "olfPremiumPaymentDate", strTempPremium);
		  
		// Cleared first, so a schedule with zero or several rows leaves it empty; only a one-row
		// schedule fills it below.
		GenData.setField(genData, "olfExerciseDateTime", "");    
		autoExercise =  ""; 
		earlyExercise = ""; 
		writtenConfOfExercise = "false";
		  
		// Physical settlement gives false and cash gives true. Any other type keeps the empty
		// string, and the same value goes to both olfAutomaticExercise and olfCashSettlement.
		settlement_type = tran.getFieldInt(TRANF_FIELD.TRANF_SETTLEMENT_TYPE.toInt());  
		if(settlement_type == OPTION_SETTLEMENT_TYPE.SETTLEMENT_TYPE_PHYSICAL.toInt()){
		    autoExercise = "false";    
		}
		else if(settlement_type == OPTION_SETTLEMENT_TYPE.SETTLEMENT_TYPE_CASH.toInt())
		{
		    autoExercise = "true";
		}
		else
		{   
		    PluginLog.error("unexpected settlement type: " + tran.getField(TRANF_FIELD.TRANF_SETTLEMENT_TYPE.toInt()));   
		}
		   
		// European gives false and American gives true; any other style leaves the field empty
		// after an error is logged.
		if(option_type == OPTION_TYPE.OPTION_TYPE_EUROPEAN.toInt())
		{
		    earlyExercise = "false";     
		}
		else if(option_type == OPTION_TYPE.OPTION_TYPE_AMERICAN.toInt())
		{
		    earlyExercise = "true";     
		}
		else
		{      
		    PluginLog.error("unexpected option style: " + tran.getField(TRANF_FIELD.TRANF_OPTION_TYPE.toInt()));
		}
		   
		// The tran info type name comes from the repository item written_conf_of_exercise and is
		// matched with exact case. Only a value of Yes, with blanks stripped, gives true. A
		// missing or blank field gives false with a warning, and any other text gives false
		// silently.
		writtenConfOfExercise = GetTranInfo(tblTranInfo, GetConfigStringN("written_conf_of_exercise"));
		if((Str.iEqual(writtenConfOfExercise, null) == 1) || (Str.iEqual(writtenConfOfExercise, "UNKNOWN") == 1) || (Str.iEqual(Str.stripBlanks(writtenConfOfExercise), "") == 1))
		{
		    writtenConfOfExercise = "false";     
		    PluginLog.warn("tran info field for 'WrittenConfirmationOfExercise' not found or is invalid, defaulting the value to false");
		    
		}
		else if(Str.iEqual(Str.stripBlanks(writtenConfOfExercise), "Yes") == 1)
		{
		    writtenConfOfExercise = "true";
		}
		else
		{
		    writtenConfOfExercise = "false";
		}
		  
		GenData.setField(genData, "olfAutomaticExercise", autoExercise); 
		GenData.setField(genData, "olfEarlyExercise", earlyExercise);   
		GenData.setField(genData, "olfWrittenConfirmationOfExercise", writtenConfOfExercise); 
		GenData.setField(genData, "olfCashSettlement", autoExercise);
		
		// A failed or empty premium payment table is replaced by one with a single blank row, so
		// genData gets the PremiumPayments structure either way.
		premiumPayments = GetPremiumPayments();
		if(premiumPayments == Util.NULL_TABLE || premiumPayments.getNumRows() < 1)
		{
			PluginLog.error("Couldn't retrieve Premium Payments");
			if (Table.isTableValid(premiumPayments) != 0)
				premiumPayments.destroy();
			premiumPayments = createPremiumPaymentsTable(true);
		}
		GenData.setField(genData, premiumPayments);
		
		// 0 means no time zone conversion in GetExerciseSchedule. Commodity options read the
		// commodity time zone from leg 1 and power options the transaction time zone; Asian and
		// other types stay at 0.
		int timeZone = 0;
		if (IsCommOption(base_insType))
		{
			timeZone = tran.getFieldInt(TRANF_FIELD.TRANF_COMM_TIME_ZONE.toInt(), 1);
		}
		else if (IsPowerOption(base_insType))
		{
			timeZone = tran.getFieldInt(TRANF_FIELD.TRANF_TIME_ZONE.toInt());
		}
		exerciseSchedule = GetExerciseSchedule(transactionType, ins_type, timeZone);
		// A missing schedule is replaced by one blank row. Otherwise every row's DealTimeZone gets
		// the deal time zone's name, and a single-row schedule also fills olfExerciseDateTime.
		if(exerciseSchedule == Util.NULL_TABLE || exerciseSchedule.getNumRows() < 1)
		{
			PluginLog.warn("Couldn't retrieve Exercise Schedule");
			GenData.setField(genData, createExerciseScheduleTable(true));
		}
		else
		{
			String TimeZoneName = Ref.getName(SHM_USR_TABLES_ENUM.TIME_ZONE_TABLE, timeZone);
			exerciseSchedule.setColValString("DealTimeZone", TimeZoneName);  	
			GenData.setField(genData, exerciseSchedule);
			if(exerciseSchedule.getNumRows() == 1)
			{
				String strDateTime = exerciseSchedule.getString("ExerciseDateTime", 1);
				GenData.setField(genData, "olfExerciseDateTime", strDateTime);
			}
		}
		
		if (Table.isTableValid(optionData) != 0)
			optionData.destroy();
		
		tran.destroy(); 
		
		return 1;
	} 
	
	/**
	 * Same flow, checks and return values as the power overload, with two differences. The premium
	 * capacity unit is the unit label of side 2 (row 3) of tblParam, passed through AdjustGasUnit.
	 * A missing exercise schedule is logged as an error rather than a warning.
	 */
	public int SetOptionDetails(final Table genData, final Table tranData,  final Table tblTranInfo, final Table tblParam, final String transactionType, final int isFinancialTransaction, final String optionWriter, final String optionHolder)
			throws OException {

		String putCall, optionType, strOptionStyle, strPremium, strTempPremium, premiumUnitCurrency, premiumUnitCapacity, autoExercise, earlyExercise, writtenConfOfExercise;
		double Premium_Per_Unit_ABS;
		int ins_type, settlement_type, option_type, base_insType;
		Transaction tran = null;
		Table exerciseSchedule = null, optionData = null, premiumPayments = null;
		
		PluginLog.info("option details start");
		
		optionData = GetOptionData();  
		
		if (optionData == Util.NULL_TABLE)
		{
			PluginLog.error("Failed to retrieve option data"); 
			return -1; 
		}
		
		tran = Transaction.retrieve(giTranNum);
		if(Transaction.isNull(tran) != 0)
		{
			PluginLog.error("Failed to retrieve tran num " + giTranNum);
			if (Table.isTableValid(optionData) != 0)
			{
				optionData.destroy();
			}
			return -1;
		}    
		
		ins_type = tran.getFieldInt(TRANF_FIELD.TRANF_INS_TYPE.toInt());
		putCall = tran.getField(TRANF_FIELD.TRANF_PUT_CALL.toInt());
		base_insType = GetBaseInsType(ins_type);
		
		optionType = GetOptionType(base_insType, putCall);
		 
		if(Str.iEqual(optionType, null) == 1)
		{
			PluginLog.error(tran.getField(TRANF_FIELD.TRANF_INS_TYPE.toInt())+ " is not supported");
			
	        if (Table.isTableValid(optionData) != 0)
			{
	        	optionData.destroy();
			}
	
			tran.destroy(); 
			
	        return -1;
		}
		
		GenData.setField(genData, "olfOptionsType", optionType);
		GenData.setField(genData, "olfOptionWriter", optionWriter);
		GenData.setField(genData, "olfOptionHolder", optionHolder);

		option_type = tran.getFieldInt(TRANF_FIELD.TRANF_OPTION_TYPE.toInt());
		strOptionStyle = tran.getField(TRANF_FIELD.TRANF_OPTION_TYPE.toInt());
		
		if(Str.iEqual(transactionType, "OPT") == 1
		    && option_type != OPTION_TYPE.OPTION_TYPE_AMERICAN.toInt() 
		    && option_type != OPTION_TYPE.OPTION_TYPE_EUROPEAN.toInt()){	        
		    PluginLog.error("Option Type must be American or European"); 
		    if (Table.isTableValid(optionData) != 0)
		    	optionData.destroy();
		    if (Transaction.isNull(tran) == 0)    
		    {
		    	tran.destroy(); 
		    }
		    return -1;	    
		}
		
		if(Str.iEqual(optionType, "Capped_Call") == 1)
		{
			strOptionStyle = "Cap";
		}
		if(Str.iEqual(optionType, "Floored_Put") == 1)
		{
			strOptionStyle = "Floor";
		}    
		if(Str.iEqual(optionType, "Collar") == 1)
		{
			strOptionStyle = "Collar";
		}
		
		GenData.setField(genData, "olfOptionStyle", strOptionStyle);
		AddStrikePriceSequenceToTable(genData, tran, transactionType, ins_type, putCall, strOptionStyle, optionData.getString("ccy_label", 1));
		strPremium = "";
		Premium_Per_Unit_ABS = tran.getFieldDouble(TRANF_FIELD.TRANF_PREMIUM_PER_UNIT.toInt());      
		if( Premium_Per_Unit_ABS < 0)
		{
		    Premium_Per_Unit_ABS = -Premium_Per_Unit_ABS;
		}
		
		strPremium = FormatDoubleThruCore(Premium_Per_Unit_ABS);        
		GenData.setField(genData, "olfPremiumRate", strPremium);
		GenData.setField(genData, "olfPremiumCurrency", optionData.getString("ccy_label", 1));  
		
		strTempPremium = "";      
		premiumUnitCurrency = "";
		premiumUnitCapacity = "";   
		if(optionData.getNumRows() == 1)
		{
		    premiumUnitCurrency = optionData.getString("ccy_label", 1);      
		    // If tblParam has fewer than three rows or failed to load, GetDealInfoForSide gives
		    // UNKNOWN, which AdjustGasUnit returns unchanged. Example: a unit label of Therm
		    // becomes ThermPerDay.
		    premiumUnitCapacity = AdjustGasUnit(GetDealInfoForSide(tblParam, "unit_label", 2));
		}
		else
		{
		    PluginLog.error("Retrieved Tran Data Table has not just one row");
		}
		

		GenData.setField(genData, "olfPremiumUnitCurrency", premiumUnitCurrency);
		GenData.setField(genData, "olfPremiumUnitCapacity", premiumUnitCapacity);
		GenData.setField(genData, "olfTotalPremiumValue", FormatDoubleThruCore(com.olf.openjvs.Math.abs(tran.getFieldDouble(TRANF_FIELD.TRANF_PREMIUM.toInt()))));
		   
		strTempPremium = "";
		strTempPremium = OCalendar.formatJd(tran.getFieldInt(TRANF_FIELD.TRANF_PREMIUM_DATE.toInt()),DATE_FORMAT.DATE_FORMAT_DMLY_NOSLASH, DATE_LOCALE.DATE_LOCALE_DEFAULT);
		GenData.setField(genData, "olfPremiumPaymentDate", strTempPremium);
		  
		GenData.setField(genData, "olfExerciseDateTime", "");    
		autoExercise =  ""; 
		earlyExercise = ""; 
		writtenConfOfExercise = "false";
		  
		settlement_type = tran.getFieldInt(TRANF_FIELD.TRANF_SETTLEMENT_TYPE.toInt());  
		if(settlement_type == OPTION_SETTLEMENT_TYPE.SETTLEMENT_TYPE_PHYSICAL.toInt()){
		    autoExercise = "false";    
		}
		else if(settlement_type == OPTION_SETTLEMENT_TYPE.SETTLEMENT_TYPE_CASH.toInt())
		{
		    autoExercise = "true";
		}
		else
		{   
		    PluginLog.error("unexpected settlement type: " + tran.getField(TRANF_FIELD.TRANF_SETTLEMENT_TYPE.toInt()));   
		}
		   
		if(option_type == OPTION_TYPE.OPTION_TYPE_EUROPEAN.toInt())
		{
		    earlyExercise = "false";     
		}
		else if(option_type == OPTION_TYPE.OPTION_TYPE_AMERICAN.toInt())
		{
		    earlyExercise = "true";     
		}
		else
		{      
		    PluginLog.error("unexpected option style: " + tran.getField(TRANF_FIELD.TRANF_OPTION_TYPE.toInt()));
		}
		   
		writtenConfOfExercise = GetTranInfo(tblTranInfo, GetConfigStringN("written_conf_of_exercise"));
		if((Str.iEqual(writtenConfOfExercise, null) == 1) || (Str.iEqual(writtenConfOfExercise, "UNKNOWN") == 1) || (Str.iEqual(Str.stripBlanks(writtenConfOfExercise), "") == 1))
		{
		    writtenConfOfExercise = "false";     
		    PluginLog.warn("tran info field for 'WrittenConfirmationOfExercise' not found or is invalid, defaulting the value to false");
		    
		}
		else if(Str.iEqual(Str.stripBlanks(writtenConfOfExercise), "Yes") == 1)
		{
		    writtenConfOfExercise = "true";
		}
		else
		{
		    writtenConfOfExercise = "false";
		}
		  
		GenData.setField(genData, "olfAutomaticExercise", autoExercise); 
		GenData.setField(genData, "olfEarlyExercise", earlyExercise);   
		GenData.setField(genData, "olfWrittenConfirmationOfExercise", writtenConfOfExercise); 
		GenData.setField(genData, "olfCashSettlement", autoExercise);
		
		premiumPayments = GetPremiumPayments();
		if(premiumPayments == Util.NULL_TABLE || premiumPayments.getNumRows() < 1)
		{
			PluginLog.error("Couldn't retrieve Premium Payments");
			if (Table.isTableValid(premiumPayments) != 0)
				premiumPayments.destroy();
			premiumPayments = createPremiumPaymentsTable(true);
		}
		GenData.setField(genData, premiumPayments);
		
		int timeZone = 0;
		if (IsCommOption(base_insType))
		{
			timeZone = tran.getFieldInt(TRANF_FIELD.TRANF_COMM_TIME_ZONE.toInt(), 1);
		}
		else if (IsPowerOption(base_insType))
		{
			timeZone = tran.getFieldInt(TRANF_FIELD.TRANF_TIME_ZONE.toInt());
		}
		exerciseSchedule = GetExerciseSchedule(transactionType, ins_type, timeZone);
		if(exerciseSchedule == Util.NULL_TABLE || exerciseSchedule.getNumRows() < 1)
		{
			PluginLog.error("Couldn't retrieve Exercise Schedule");
			GenData.setField(genData, createExerciseScheduleTable(true));
		}
		else
		{
			String TimeZoneName = Ref.getName(SHM_USR_TABLES_ENUM.TIME_ZONE_TABLE, timeZone);
			exerciseSchedule.setColValString("DealTimeZone", TimeZoneName);  	
			GenData.setField(genData, exerciseSchedule);
			if(exerciseSchedule.getNumRows() == 1)
			{
				String strDateTime = exerciseSchedule.getString("ExerciseDateTime", 1);
				GenData.setField(genData, "olfExerciseDateTime", strDateTime);
			}
		}
		
		if (Table.isTableValid(optionData) != 0)
			optionData.destroy();
		
		tran.destroy(); 
		
		return 1;
	}
	
	private Table createPremiumPaymentsTable() throws OException
	{
		return createPremiumPaymentsTable(false);
	}
	
	/**
	 * Builds the PremiumPayments structure with two string columns, named as GetPremiumPayments
	 * renames its event columns. With bWithRow set, one blank row is added, which is the
	 * placeholder form. The result of each step is ANDed into ret; a 0 from any step only logs a
	 * warning, and the table is returned anyway.
	 */
	private Table createPremiumPaymentsTable(boolean bWithRow) throws OException
	{
		int ret = 1;
		Table premiumPayments = Table.tableNew("PremiumPayments");
		ret &= premiumPayments.addCol("PremiumPaymentDate", COL_TYPE_ENUM.COL_STRING);
		ret &= premiumPayments.addCol("PremiumPaymentValue", COL_TYPE_ENUM.COL_STRING);
		
		if(bWithRow)
		{
			ret &= premiumPayments.addRow();
		}
		
		if(ret == 0)
			PluginLog.warn("Premium Payments table not properly created");
		
		return premiumPayments;
	}
	
	private void setExerciseSchedule()
	{
		
	}
	
	private Table createExerciseScheduleTable() throws OException
	{
		return createExerciseScheduleTable(false);
	}
	
	/**
	 * Five string columns that GetExerciseSchedule fills by name and SetOptionDetails completes
	 * with DealTimeZone. GetExerciseSchedule uses the form without rows; the one-row form is the
	 * placeholder for a missing schedule.
	 */
	private Table createExerciseScheduleTable(boolean bWithRow) throws OException
	{
		int ret = 1;
		Table exerciseSchedule = Table.tableNew("ExerciseSchedule");
		ret &= exerciseSchedule.addCol("DeliveryStartDateTime", COL_TYPE_ENUM.COL_STRING);
		ret &= exerciseSchedule.addCol("DeliveryEndDateTime", COL_TYPE_ENUM.COL_STRING);
		ret &= exerciseSchedule.addCol("ExerciseDateTime", COL_TYPE_ENUM.COL_STRING);
		ret &= exerciseSchedule.addCol("ExerciseTimeZone", COL_TYPE_ENUM.COL_STRING);
		ret &= exerciseSchedule.addCol("DealTimeZone", COL_TYPE_ENUM.COL_STRING);
		
		if(bWithRow)
		{
			ret &= exerciseSchedule.addRow();
		}
		
		if(ret == 0)
			PluginLog.warn("Exercise Schedule table not properly created");
		
		return exerciseSchedule;
	}
	
	/**
	 * Loads the deal's price with the currency name of ab_tran's currency and the unit label of
	 * parameter leg 1. When leg 1 gives no rows, for example on a deal with only leg 0, the query
	 * runs again for leg 0. It returns Util.NULL_TABLE only when a load fails; an empty result
	 * after the retry is returned as it is.
	 */
	private Table GetOptionData() throws OException
	{
		Table td;  
		int ret = 0;  
		int lParaSeqNum;
		String strSQLStmt = "";
		
		lParaSeqNum = 1;
		td = Table.tableNew();  
		strSQLStmt = "distinct at.tran_num, at.ins_num, at.price, c.name ccy_label, iu.unit_label";
		String from = "ab_tran at, currency c, idx_unit iu, ins_parameter ip"; 
		String where = " at.tran_num = " + Str.intToStr(giTranNum) + " and at.ins_num = ip.ins_num" + " and at.currency = c.id_number" + " and ip.unit = iu.unit_id" + " and ip.param_seq_num = " + Str.intToStr(lParaSeqNum);
		ret = DBaseTable.loadFromDbWithSQL(td, strSQLStmt, from, where);
		 
		if (ret != OLF_RETURN_SUCCEED)
		{
			td.destroy();
			PluginLog.error(DBUserTable.dbRetrieveErrorInfo(ret, "Could not get option data"));
			return Util.NULL_TABLE;
		}
		if(td.getNumRows() == 0)
		{
			if (Table.isTableValid(td) != 0)
			{
				td.destroy();
			}
			td = Table.tableNew();
			lParaSeqNum = 0;
			where = " at.tran_num = " + Str.intToStr(giTranNum) + " and at.ins_num = ip.ins_num" + " and at.currency = c.id_number" + " and ip.unit = iu.unit_id" + " and ip.param_seq_num = " + Str.intToStr(lParaSeqNum);
			ret = DBaseTable.loadFromDbWithSQL(td, strSQLStmt, from, where);
			if (ret != OLF_RETURN_SUCCEED)
			{
				td.destroy();
				PluginLog.error(DBUserTable.dbRetrieveErrorInfo(ret, "Could not get option data"));
				return Util.NULL_TABLE;
			}	
		}
		return td;
	}
	
	/**
	 * Writes the strike, index strike style, second strike, capped and floored prices and option
	 * currency. The strike comes from the spread rate of leg 2 for commodity options and from the
	 * rate of leg 0 for Asian and power options; other types keep 0.0. A zero strike counts as
	 * index-based: Index_Dated when GetTradeDateEqualsResetDate returns 1, otherwise
	 * Index_Following. A non-zero strike leaves the style empty.
	 */
	private void AddStrikePriceSequenceToTable(Table contractDetails, Transaction tran, String transactionType, int ins_type, String putCall, String strOptionStyle, String strCcyLabel) throws OException
	{
		String strStrikeCurrency = "";
		String secondStrikePrice, cappedPrice, flooredPrice;
		double dStrikePrice = 0.0;
		
		int base_insType = GetBaseInsType(ins_type);
		if(IsCommOption(base_insType))
		{
			dStrikePrice = tran.getFieldDouble(TRANF_FIELD.TRANF_RATE_SPD.toInt(), 2);
		}
		if(IsAsianOption(base_insType) || IsPowerOption(base_insType))
		{
			dStrikePrice = tran.getFieldDouble(TRANF_FIELD.TRANF_RATE.toInt(), 0);		
		}
		
		// Formatted through FormatDoubleThruCore, while the prices below use Str.doubleToStr.
		GenData.setField(contractDetails, "olfStrikePrice", FormatDoubleThruCore(dStrikePrice));
		
		String strStrikePriceStyle = "";
		if(dStrikePrice == 0.0)
		{
			strStrikePriceStyle = "Index_Following";
			int iRet = GetTradeDateEqualsResetDate();
			if(iRet < 0)
			{
				PluginLog.error("retrieving Index Strike Price Style; defaulting to 'Index_Following'");
			}
			else if(iRet == 1)
				strStrikePriceStyle = "Index_Dated";
		}
		
		GenData.setField(contractDetails, "olfIndexStrikePriceStyle", strStrikePriceStyle);	
      
		secondStrikePrice = "";
        // The second strike is read from leg 1 only for the Collar style and stays empty
        // otherwise.
        if((Str.iEqual(strOptionStyle, "Collar") == 1))
        {
        	secondStrikePrice = Str.doubleToStr(tran.getFieldDouble(TRANF_FIELD.TRANF_RATE.toInt(), 1));
        }        
      	GenData.setField(contractDetails, "olfSecondStrikePrice", secondStrikePrice);      
      
      	cappedPrice = "";
      	flooredPrice = "";
          // Leg 1's rate goes to the capped price for a call and to the floored price for a put;
          // any other put_call text leaves both empty.
          if(Str.iEqual(putCall, "Call") != 0)
          {
        	  cappedPrice = Str.doubleToStr(tran.getFieldDouble(TRANF_FIELD.TRANF_RATE.toInt(), 1));               
          }
          else if(Str.iEqual(putCall, "Put") != 0)
          {
        	  flooredPrice = Str.doubleToStr(tran.getFieldDouble(TRANF_FIELD.TRANF_RATE.toInt(), 1));
          } 
          
          GenData.setField(contractDetails, "olfCappedPrice", cappedPrice);
          GenData.setField(contractDetails, "olfFlooredPrice", flooredPrice);
          strStrikeCurrency = "";
          
          // The option currency is the currency label from row 1 of the option data, passed in by
          // the caller.
          GenData.setField(contractDetails, "olfOptionCurrency", strCcyLabel);
	}
	
	/**
	 * Returns the repository value for conItem, with null as the default. The UNKNOWN start value
	 * is kept only when the lookup throws OException, which is logged. The caller treats null,
	 * UNKNOWN and blank alike.
	 */
	private String GetConfigStringN(String conItem) throws OException
	{
		String sResult = "UNKNOWN";
		try
		{
			sResult = _constRepo.getStringValue(conItem, null);
		}
		catch(OException oe)
		{
			PluginLog.error(oe.getMessage());
		}
		
		return sResult;
	}
	
    /**
     * Returns the value of the first row whose type_name equals info with exact case, or UNKNOWN
     * when no row matches.
     */
    private String GetTranInfo(Table tranInfoTable, String info) throws OException
    {
    	String sResult;
    	int iRow = 0;
    	sResult = "UNKNOWN";
    	iRow = tranInfoTable.unsortedFindString("type_name", info, SEARCH_CASE_ENUM.CASE_SENSITIVE);
        if (iRow > 0) 
        {
        	sResult = tranInfoTable.getString("value", iRow);
         }
    	return sResult;
    }
    
    /**
     * Formats a double by putting it in a one-cell double column and letting the table convert
     * that column to string. The text therefore follows the table's own number format rather than
     * Java's. The finally block destroys the table even when a step throws.
     */
    private String FormatDoubleThruCore(double value) throws OException
    {
    	String result;
    	Table tbl = Table.tableNew();
    	try
    	{
	    	tbl.addCols("F(dbl_value)");
	    	int row = tbl.addRow();
	    	tbl.setDouble(1, row, value);
	    	tbl.convertColToString(1);
	    	result = tbl.getString(1, 1);
    	}
    	finally
    	{
    		tbl.destroy();
    		tbl = null;
    	}
    	return result;
    }
    
    /**
     * Returns 1 when every reset date of giInsNum equals the trade date of giTranNum, and 0 when
     * they differ. It returns -1 when the trade date query does not give exactly one row, or when
     * the reset query fails or finds no resets. Example: resets all on the trade date give 1;
     * resets on two different days give 0, even if one of them is the trade date.
     */
    private int GetTradeDateEqualsResetDate() throws OException
    {
    	int trade_date;
    	int result;
    	
    	Table tbl = Table.tableNew();
    	int ret = DBaseTable.execISql(tbl, "SELECT trade_date FROM ab_tran WHERE tran_num = " + Str.intToStr(giTranNum));
    	if((ret != OLF_RETURN_SUCCEED) || (tbl.getNumRows() != 1))
    	{
    		PluginLog.error(DBUserTable.dbRetrieveErrorInfo(ret, "DBaseTable.execISql() for trade date failed"));
    		result = -1;
    	}
    	else
    	{
    		trade_date = tbl.getDate("trade_date", 1);
    		if (Table.isTableValid(tbl) != 0)
    		{
    			tbl.destroy();
    		}
    		// The trade date table is destroyed and a new one is made for the reset query; the
    		// check at the end destroys whichever table is current.
    		tbl = Table.tableNew();
    		ret = DBaseTable.execISql(tbl, "SELECT DISTINCT reset_date FROM reset WHERE ins_num = " + Str.intToStr(giInsNum));
    		if((ret != OLF_RETURN_SUCCEED) || (tbl.getNumRows() < 1))
    		{
    			PluginLog.error(DBUserTable.dbRetrieveErrorInfo(ret, "DBaseTable.execISql() for reset date failed"));
    			result = -1;
    		}
    		else
    		{
    			tbl.group("reset_date");
    			int first, last;
    			first = tbl.getDate("reset_date", 1);
    			last = tbl.getDate("reset_date", tbl.getNumRows());
    			// after grouping, all reset dates are equal only if the first and last are equal
    			result = ((first == last) && (first == trade_date)) ? 1 : 0;
    		}
    	}
    	if (Table.isTableValid(tbl) != 0)
		{
    		tbl.destroy();
		}
    	return result;
    }
    
    /**
     * Turns the premium cash settlement events into a PremiumPayments table. The event date
     * becomes DMLY text without slashes and para_position becomes plain text; both are then
     * renamed to the payment column names and copied across by name. With no events the result has
     * its columns but no rows, which SetOptionDetails replaces with a placeholder.
     */
    private Table GetPremiumPayments() throws OException
    {
    	Table result;
    	int numRows;
    	Table events;

    	events = GetCashSettleEvents();
		numRows = events.getNumRows();
		
    	result = Table.tableNew("PremiumPayments");
    	result.addCol("PremiumPaymentDate", COL_TYPE_ENUM.COL_STRING);
    	result.addCol("PremiumPaymentValue", COL_TYPE_ENUM.COL_STRING);
    	
        if (numRows > 0) {
	        events.setColFormatAsDate("event_date", DATE_FORMAT.DATE_FORMAT_DMLY_NOSLASH, DATE_LOCALE.DATE_LOCALE_DEFAULT);
	        // The format is cleared before the string conversion, so the conversion does not apply
	        // a display format to the amount.
	        events.setColFormatNone("para_position");
	        events.convertColToString(events.getColNum("event_date"));
	        events.convertColToString(events.getColNum("para_position"));
	        events.setColName("event_date", "PremiumPaymentDate");
	        events.setColName("para_position", "PremiumPaymentValue");
			events.copyRowAddAllByColName(result);
        }
    	events.destroy();
    	return result;
    }
    
    /**
     * Selects the event date and para_position of cash settle events with the premium payment type
     * for the deal's tran and ins numbers. The rows are grouped by date, so payments come out in
     * date order. On a query error the error is logged and the table is still returned, so callers
     * never get Util.NULL_TABLE from here.
     */
    private Table GetCashSettleEvents() throws OException
    {
    	Table result;
    	int ret;
    	String strSQL = "";
    	
    	result = Table.tableNew();
    	strSQL = strSQL + "SELECT event_date, para_position ";
    	strSQL = strSQL + "FROM ab_tran_event ";
    	strSQL = strSQL + "WHERE event_type = " + EVENT_TYPE_ENUM.EVENT_TYPE_CASH_SETTLE.toInt() + " ";
    	strSQL = strSQL + "  AND pymt_type = " + CFLOW_TYPE.PREMIUM_CFLOW.toInt() + " ";
    	strSQL = strSQL + "  AND tran_num = " + giTranNum + " ";
    	strSQL = strSQL + "  AND ins_num = " + giInsNum;
    	
    	ret = DBaseTable.execISql(result, strSQL);
    	if(ret != OLF_RETURN_SUCCEED)
    	{
    		PluginLog.error(DBUserTable.dbRetrieveErrorInfo(ret, "DBaseTable.execISql() for cash settlement events failed"));
    	}
    	else
    	{
    		result.group("event_date");
    	}
    	
    	return result;
    }
    
    /**
     * Appends PerDay to Therm, Therms, MJ, GJ, 100MJ and MMJ, compared with Str.iEqual; for
     * example GJ becomes GJPerDay. Any other unit, UNKNOWN included, is returned as a copy.
     */
    private String AdjustGasUnit(String param_unit) throws OException
    {
        String adjParamUnit = "";
        if (Str.iEqual(param_unit, "Therm") == 1 || Str.iEqual(param_unit, "Therms") == 1 || Str.iEqual(param_unit, "MJ") == 1 || Str.iEqual(param_unit, "GJ") == 1 || Str.iEqual(param_unit, "100MJ") == 1 || Str.iEqual(param_unit, "MMJ") == 1) 
        {
            adjParamUnit = Str.concat(param_unit, "PerDay");
        } 
        else 
        {
            adjParamUnit = Str.copy(param_unit);
        }
        
        return adjParamUnit;
    }
    
    /**
     * The string form of GetDealInfoForSideInt, using the same side + 1 row rule. It returns
     * "UNKNOWN" for the same failure cases and for a null cell.
     */
    private String GetDealInfoForSide(Table table, String fieldName, int side) throws OException
    {
    	String strVal = "UNKNOWN";
		if ((Table.isTableValid(table) == 0) || (table.getColNum(fieldName) <= 0) || (side < 0) || ((side + 1) > table.getNumRows()))
		{
		    return strVal;
		}
		strVal = table.getString(fieldName, side + 1);
		if (strVal == null)
		{
		    strVal = "UNKNOWN";
		}
		return strVal;
    }
    
    /**
     * Reads the option lead time of parameter leg 0 for giInsNum, joined to ab_tran rows with
     * tran_status 3. It returns the first row's value as text, or an empty string when the query
     * fails or finds nothing. GetExerciseSchedule skips the lead time step for an empty string.
     */
    private String GetOptionLeadTime() throws OException
    {
        String retval ="";
        Table option_lead_time; 
        String str_sql ="";
        int ret;
        
        option_lead_time = Table.tableNew();
        str_sql = "SELECT DISTINCT ip.option_lead_time ";
        str_sql = str_sql + " FROM ins_parameter ip, ab_tran at";
        str_sql = str_sql + " WHERE ip.ins_num = " + giInsNum;
        str_sql = str_sql + "  AND  ip.ins_num = at.ins_num";
        str_sql = str_sql + "  AND  ip.param_seq_num = 0";
        str_sql = str_sql + "  AND  at.tran_status = 3";
        
        ret = DBaseTable.execISql(option_lead_time, str_sql);
        if(ret != OLF_RETURN_SUCCEED)
        {
        	PluginLog.error(DBUserTable.dbRetrieveErrorInfo(ret, "DBaseTable.execISql() for option lead time failed"));
        }
        else
        {
        	if(option_lead_time.getNumRows() > 0)
	        {
	        	retval = option_lead_time.getString(1, 1);
	        }
        }

        return retval;
    }
    
    /**
     * Parses a lead time of the form H, H:M or H:M:S and adds it to dateTime in place, so the
     * caller's object changes. Example: 2:15:30 gives hours 2 from the text before the first
     * colon, then the tail 15:30 gives minutes 15 and seconds 30. A fourth part resets all three
     * to 0. A negative last part is set to 0. Both cases are logged.
     */
    private void AddLeadTimeToDateTime(ODateTime dateTime, String leadTime) throws OException
    {
        int hours = 0, minutes = 0, seconds = 0, colon1 = 0, colon2 = 0;
        String tail;

        String strLeadTime = Str.copy(leadTime);
        
        colon1 = Str.findSubString(leadTime, ":");
        
        if (colon1 > 0){
            hours = Str.strToInt(Str.substr(leadTime, 0, colon1));     
            // The length passed to substr is the number of characters after the colon; for 2:15:30
            // it takes 5 characters starting at position 2.
            tail = Str.substr(leadTime, colon1 + 1, Str.len(leadTime) - colon1 - 1);
            colon2 = Str.findSubString(tail, ":");
            if(colon2 > 0){
                minutes = Str.strToInt(Str.substr(tail, 0, colon2));
                tail = Str.substr(tail, colon2 + 1, Str.len(tail) - colon2 - 1);        
                if(Str.findSubString(tail, ":") > 0){
                    
                    minutes = 0;
                    seconds = 0; 
                    hours = 0;        
                    PluginLog.error("invalid time String" + strLeadTime);
                }
                else
                {
                    seconds = Str.strToInt(tail);
                    if(seconds < 0)
                    {
                        seconds = 0;
                        PluginLog.error("invalid time String" + strLeadTime);
                    }                
                }
            }
            else
            {
                minutes = Str.strToInt(tail);
                if(minutes < 0)
                {
                    minutes = 0;
                    PluginLog.error("invalid time String" + strLeadTime);
                }
            }
        }
        else
        {
            hours = Str.strToInt(leadTime);
            if(hours < 0)
            {
                hours = 0;
                PluginLog.error("invalid time String" + strLeadTime);
            }
        }
        
        dateTime.addHoursToDateTime(dateTime, hours);
        dateTime.addMinutesToDateTime(dateTime, minutes);
        dateTime.addSecondsToDateTime(dateTime, seconds);
    }
    
    /**
     * Builds the raw schedule for the deal's base type and converts it into the ExerciseSchedule
     * layout. Daily and monthly power and commodity options use dedicated builders; every other
     * type uses GetExerciseScheduleTable, which reads the lead time per leg. It returns
     * Util.NULL_TABLE when the builder fails or yields no rows. Otherwise it returns a new table,
     * and the raw source is destroyed here.
     */
    private Table GetExerciseSchedule(String transactionType, int insType, int timeZone) throws OException
    {
    	int base_ins_type = GetBaseInsType(insType);
        Table result = null;

        switch(INS_TYPE_ENUM.fromInt(base_ins_type))
        {
            case power_opt_put_daily:
            case power_opt_call_daily:
                result = GetExerciseScheduleDailyPwr();
                // The dedicated builders leave option_lead_time empty, so the single deal-level
                // lead time is written into every row.
                if (result != Util.NULL_TABLE)
                    result.setColValString("option_lead_time", GetOptionLeadTime());
                break;
             case power_opt_call_monthly:
             case power_opt_put_monthly:
            	 result = GetExerciseScheduleMonthlyPwr();
                 if (result != Util.NULL_TABLE)
                     result.setColValString("option_lead_time", GetOptionLeadTime());
                 break;
            case comm_opt_put_daily:
            case comm_opt_call_daily:
                result = GetExerciseScheduleDaily();
                if (result != Util.NULL_TABLE)
                    result.setColValString("option_lead_time", GetOptionLeadTime());
                break;
            case comm_opt_put_monthly:
            case comm_opt_call_monthly:
                result = GetExerciseScheduleMonthly();
                if (result != Util.NULL_TABLE)
                    result.setColValString("option_lead_time", GetOptionLeadTime());
                break;
            default:
                result = GetExerciseScheduleTable();
                break;
        }

        if (result == Util.NULL_TABLE)
        	return result;

        String cOptionLeadTime = "";
        
        int rows = result.getNumRows();

        Table generixResult = createExerciseScheduleTable();
        if(rows > 0){
	        int dateFormat = DATE_FORMAT.DATE_FORMAT_DMLY_NOSLASH.toInt();
	        int timeFormat = TIME_FORMAT.TIME_FORMAT_HM24.toInt();  
	        
	        // Offset in minutes from getTimeZoneOffset; it stays 0 when timeZone is 0, and then no
	        // lookup is made.
	        int offset = 0;
	        // Rows are added up front so that each setString below writes into the matching row r.
	        generixResult.addNumRows(rows);
	        
	        for(int r=1; r<=rows; r++) {
	        ODateTime dtStartDate = result.getDateTime("start_date", r);
			ODateTime dtEndDate = result.getDateTime("end_date", r);
			ODateTime dtExerciseDateTime = result.getDateTime("end_exercise_date", r);
			cOptionLeadTime = result.getString("option_lead_time", r);
			
			String strStartDate = "";
			String strEndDate = "";
			String strExerciseDateTime = "";
			
			if (timeZone != 0)
			{
				// Looked up for the stored exercise time, before the lead time is added to it.
				offset = getTimeZoneOffset(timeZone, dtExerciseDateTime);
			}
			
			strStartDate = Str.dtToString(dtStartDate, dateFormat, timeFormat);
			strEndDate = Str.dtToString(dtEndDate, dateFormat, timeFormat);

			// Skipped for an empty lead time, so the exercise time then stays as stored.
			if(Str.len(cOptionLeadTime) > 0)
	    	{
				AddLeadTimeToDateTime(dtExerciseDateTime, cOptionLeadTime);
			}
			strExerciseDateTime = Str.dtToString(dtExerciseDateTime, dateFormat, timeFormat);

			// OPT and OPT_PHYS_INX get the delivery window and exercise time unshifted;
			// OPT_PHYS_INX also gets the offset in whole hours, e.g. 90 minutes gives 1. Other
			// types get only the exercise time, shifted back by the offset, and their delivery
			// columns stay empty. Example: 13:00 with an offset of 60 becomes 12:00.
			if (Str.iEqual(transactionType,"OPT") == 1 || Str.iEqual(transactionType,"OPT_PHYS_INX") == 1)
			{
				generixResult.setString("DeliveryStartDateTime", r, strStartDate);
				generixResult.setString("DeliveryEndDateTime", r, strEndDate);
				generixResult.setString("ExerciseDateTime", r, strExerciseDateTime);
				if (Str.iEqual(transactionType,"OPT_PHYS_INX") == 1)
				{
					generixResult.setString("ExerciseTimeZone", r, Str.intToStr(offset/60));
				}
			}
			else
			{
				dtExerciseDateTime.addMinutesToDateTime(dtExerciseDateTime, -offset);
				generixResult.setString("ExerciseDateTime", r, Str.dtToString(dtExerciseDateTime, dateFormat, timeFormat));
			}
			}
        }
        else
        {
            PluginLog.warn("Retrieved Exercise Schedule has no rows");
            if(Table.isTableValid(result) != 0)
        	{
        		result.destroy();
        	}
    		return Util.NULL_TABLE;
        }

        if(Table.isTableValid(result) != 0)
    	{
    		result.destroy();
    	}
        return generixResult;
    }
    
    /**
     * Uses the one instant as both the start and the end of the window.
     */
    private int getTimeZoneOffset(int timeZone, ODateTime dt) throws OException
    {
    	return getTimeZoneOffset(timeZone, dt, dt);
    }
    
    /**
     * Returns the offset of the first time_zone_cnvrt row for the zone whose GMT window covers
     * start to end. It returns 0 when the query fails or no row matches.
     */
    private int getTimeZoneOffset(int timeZone, ODateTime start, ODateTime end) throws OException
	{
    	int offset = 0;
    	Table tzData = Table.tableNew();
    	
    	int ret = DBaseTable.execISql(tzData, "SELECT offset " +
    						"FROM time_zone_cnvrt " +
    						"WHERE time_zone_id = " + timeZone + 
    						"   AND start_gmt_time <= '" + start.formatForDbAccess() + "'" +
    						"   AND end_gmt_time >= '" + end.formatForDbAccess() + "'");
    	if(ret != OLF_RETURN_SUCCEED)
    	{
    		PluginLog.error(DBUserTable.dbRetrieveErrorInfo(ret, "retrieving time zone offset failed"));
    	}
    	else
    	{
    		if (tzData.getNumRows() > 0)
    		{
    			offset = tzData.getInt("offset", 1);
    		}
    		else
    		{
    			PluginLog.warn("no offset data found for time zone " + timeZone);
    		}
    	}
    	if (Table.isTableValid(tzData) == 1)
		{
			tzData.destroy();
		}
		return offset;
    }
    
    /**
     * Joins the deal's parameter legs, options and profiles, pairing each option with the profile
     * of the same sequence number on the same leg, limited to ab_tran rows with tran_status 3. It
     * returns Util.NULL_TABLE on a query error. An empty result is returned as it is, and
     * GetExerciseSchedule rejects it.
     */
    private Table GetExerciseScheduleTable() throws OException
    {    
        Table result;
        String sql;
        int row, ret;
        
        result = Table.tableNew();
        
        row = 0;
        sql = "";
        sql = sql + "SELECT ip.ins_num, ip.param_seq_num, io.option_seq_num, ip.option_type, io.beg_exercise_date, io.end_exercise_date, ip.option_lead_time, p.start_date, p.end_date ";
        sql = sql + " FROM ins_parameter ip, ab_tran at, ins_option io, profile p";
        sql = sql + " WHERE ip.ins_num = " + giInsNum;
        sql = sql + "  AND  ip.ins_num = at.ins_num";
        sql = sql + "  AND  ip.ins_num = io.ins_num";
        sql = sql + "  AND  ip.ins_num = p.ins_num";
        sql = sql + "  AND  ip.param_seq_num = io.param_seq_num";
        sql = sql + "  AND  io.param_seq_num = p.param_seq_num";
        sql = sql + "  AND  io.option_seq_num = p.profile_seq_num";
        sql = sql + "  AND  at.tran_status = 3";
        
        ret = DBaseTable.execISql(result, sql);    
        if(ret != OLF_RETURN_SUCCEED)
        {
            PluginLog.error(DBUserTable.dbRetrieveErrorInfo(ret, "DBaseTable.execISql() for exercise schedule failed"));
        	if (Table.isTableValid(result) != 0)
    		{
    			result.destroy();
    		}
    		return Util.NULL_TABLE;
        }
        
        row = result.getNumRows();
        // Walks the rows from last to first, calling addHoursToDateTime with 24 hours on each
        // row's end_date.
        for (; row > 0; row--){
               result.getDateTime("end_date", row).addHoursToDateTime(result.getDateTime("end_date", row),24);                  
        }
        
        return result;    
    }
	
	/**
	 * Selects only the dates of the deal's exercised events. It returns Util.NULL_TABLE on a query
	 * error and may return an empty table otherwise.
	 */
	private Table GetEventList() throws OException
	{
	   Table result;
	   String sql;
	   int ret;
	   
	   result = Table.tableNew();
	   
	   sql = "";
	   sql = sql + "SELECT event_date ";
	   sql = sql + "FROM ab_tran_event ";
	   sql = sql + "WHERE event_type = " + EVENT_TYPE_ENUM.EVENT_TYPE_EXERCISED.toInt();
	   sql = sql + "  AND  tran_num = " + giTranNum;
	   sql = sql + "  AND  ins_num = " + giInsNum;
	   
	   ret = DBaseTable.execISql(result, sql);
	   if (ret != OLF_RETURN_SUCCEED)
	   {
	      PluginLog.error(DBUserTable.dbRetrieveErrorInfo(ret, "retrieving event list failed"));
	      if (Table.isTableValid(result) != 0)
	      {
	         result.destroy();
	      }
	      return Util.NULL_TABLE;
	   }
	   
	   return result;
	}
	
	/**
	 * Local start and end times of the commodity schedule headers of giInsNum with bav_flag 1;
	 * Util.NULL_TABLE on a query error.
	 */
	private Table GetScheduleList() throws OException
	{
	   Table result;
	   String sql;
	   int ret;
	   
	   result = Table.tableNew();
	   
	   sql = "";
	   sql = sql + "SELECT loc_start_date_time, loc_end_date_time ";
	   sql = sql + " FROM comm_schedule_header ";
	   sql = sql + "WHERE ins_num = " + giInsNum;
	   sql = sql + "  AND  bav_flag = " + 1;
	   
	   ret = DBaseTable.execISql(result, sql);
	   if (ret != OLF_RETURN_SUCCEED)
	   {
	      PluginLog.error(DBUserTable.dbRetrieveErrorInfo(ret, "retrieving schedule list failed"));
	      if (Table.isTableValid(result) != 0)
	      {
	         result.destroy();
	      }
	      return Util.NULL_TABLE;
	   }
	   
	   return result;
	}
	
	/**
	 * Builds one row per day from the first schedule start to the last schedule end and pairs row
	 * r with the r-th exercise event in date order. The day count, EndDate minus StartDate, must
	 * equal the event count, or Util.NULL_TABLE is returned. Example: a schedule from day 1 06:00
	 * to day 4 06:00 is 3 days and needs 3 events. The rows then run from 1 to 2, 2 to 3 and 3 to
	 * 4, each at 06:00.
	 */
	private Table GetExerciseScheduleDaily() throws OException
	{
		   Table result;
		   Table eventDates;
		   Table scheduleDates;
		   ODateTime start;
		   int r;
		
		   eventDates = GetEventList();   
		   if(eventDates == Util.NULL_TABLE || eventDates.getNumRows() <= 0)
		   {
			   if (Table.isTableValid(eventDates) != 0)
			   {
				   eventDates.destroy();
			   } 
			   return Util.NULL_TABLE;
		   }
		   scheduleDates = GetScheduleList();
		   if(scheduleDates == Util.NULL_TABLE || scheduleDates.getNumRows() <= 0)
		   {
			   if (Table.isTableValid(eventDates) != 0)
			   {
				   eventDates.destroy();
			   }
			   if (Table.isTableValid(scheduleDates) != 0)
			   {
				   scheduleDates.destroy();
			   }   
			   return Util.NULL_TABLE;
		   }

		   // Sorting both tables makes row 1 the earliest start and lines event r up with day r.
		   eventDates.group("event_date");
		   scheduleDates.group("loc_start_date_time");
		   
		   int StartDate = scheduleDates.getDate("loc_start_date_time", 1);
		   int StartTime = scheduleDates.getTime("loc_start_date_time", 1);
		   // The end is taken from the last row after sorting by start, so it is the end of the
		   // header that starts latest.
		   int EndDate = scheduleDates.getDate("loc_end_date_time", scheduleDates.getNumRows());
		   int EndTime = scheduleDates.getTime("loc_end_date_time", scheduleDates.getNumRows());
		   
		   int eventCount = eventDates.getNumRows();
		   int scheduleCount = EndDate - StartDate;
		   if(eventCount != scheduleCount)
		   {
			   PluginLog.error("event number does not match to granulated schedule number");
			   if (Table.isTableValid(eventDates) != 0)
			   {
				   eventDates.destroy();
			   }
			   if (Table.isTableValid(scheduleDates) != 0)
			   {
				   scheduleDates.destroy();
			   }
			   return Util.NULL_TABLE;
		   }
		   
		   start = ODateTime.dtNew();
		   // start walks forward 24 hours per row from the first schedule start, keeping its time
		   // of day.
		   start.setDateTime(StartDate, StartTime);

		   result = Table.tableNew();

		   result.addCols("T(start_date) T(end_date) T(end_exercise_date) S(option_lead_time)");

		   result.addNumRows( scheduleCount);
		   r = 1;
		   result.setDateTimeByParts("start_date", 1, StartDate, StartTime);
		   result.setDateTimeByParts("end_exercise_date", 1,  
				   eventDates.getDate("event_date", 1), eventDates.getTime("event_date", 1));
		   // Each step sets the start of row r and the end of row r - 1 to the same moment, so
		   // consecutive rows meet without a gap.
		   for(r = 2; r <= scheduleCount; r++)
		   {  
			   start.addHoursToDateTime(start, 24);
			   int dateWork = start.getDate();
			   int timeWork = start.getTime();
	          
			   result.setDateTimeByParts("start_date", r, dateWork, timeWork);
	          
			   result.setDateTimeByParts("end_date", r - 1, dateWork,  timeWork);
			   
			   int eveDate = eventDates.getDate("event_date", r); 
			   int eveTime = eventDates.getTime("event_date", r);
			   
			   result.setDateTimeByParts("end_exercise_date", r,  eveDate , eveTime);
	
		    }

		   // After the loop r is scheduleCount + 1, so this sets the last row's end. With one day
		   // the loop never runs, r stays 2, and row 1 gets the schedule end.
		   result.setDateTimeByParts("end_date", r - 1, EndDate, EndTime);
		   start.destroy();
		   if (Table.isTableValid(eventDates) != 0)
		   {
			   eventDates.destroy();
		   }
		   if (Table.isTableValid(scheduleDates) != 0)
		   {
			   scheduleDates.destroy();
		   }
		   return result;
	}
	
	/**
	 * Same event pairing as the daily builder, with one row per calendar month. The count is the
	 * month difference including years. Example: a start in November and an end in February of the
	 * next year give 2 - 11 + 12 = 3 rows, each starting one month after the previous at the first
	 * start's time. The last row ends at the schedule end.
	 */
	private Table GetExerciseScheduleMonthly() throws OException
	{
		Table result;
		Table eventDates;
		Table scheduleDates;
		int r;
		int EndTime;
		int EndDate;
		
		eventDates = GetEventList();
		if (eventDates == Util.NULL_TABLE || eventDates.getNumRows() <= 0)
		{
			if (Table.isTableValid(eventDates) != 0)
			{
				eventDates.destroy();
			}
			return Util.NULL_TABLE;
		}
		scheduleDates = GetScheduleList();
		if (scheduleDates == Util.NULL_TABLE || scheduleDates.getNumRows() <= 0)
		{
			if (Table.isTableValid(eventDates) != 0)
			{
				eventDates.destroy();
			}
			if (Table.isTableValid(scheduleDates) != 0)
			{
				scheduleDates.destroy();
			}
			return Util.NULL_TABLE;
		}
		
		eventDates.group("event_date");
		scheduleDates.group("loc_start_date_time");
		
		int StartDate = scheduleDates.getDate("loc_start_date_time", 1);
		int StartTime = scheduleDates.getTime("loc_start_date_time", 1);
		EndDate = scheduleDates.getDate("loc_end_date_time", scheduleDates.getNumRows());
		EndTime = scheduleDates.getTime("loc_end_date_time", scheduleDates.getNumRows());
		
		int eventCount = eventDates.getNumRows();
		int scheduleCount = OCalendar.getMonth(EndDate) - OCalendar.getMonth(StartDate) + 12* (OCalendar.getYear(EndDate) - OCalendar.getYear(StartDate));
		if (eventCount != scheduleCount)
		{
			PluginLog.error("event number does not match to granulated schedule number");
			if (Table.isTableValid(eventDates) != 0)
			{
				eventDates.destroy();
			}
			if (Table.isTableValid(scheduleDates) != 0)
			{
				scheduleDates.destroy();
			}
			return Util.NULL_TABLE;
		}
		
		result = Table.tableNew();
		
		result.addCols("T(start_date) T(end_date) T(end_exercise_date) S(option_lead_time)");
		result.addNumRows( scheduleCount);
		
		result.setDateTimeByParts("start_date", 1, StartDate, StartTime);
		int dt1 = eventDates.getDate("event_date", 1);
		int tm1 = eventDates.getTime("event_date", 1);
		result.setDateTimeByParts("end_exercise_date", 1, dt1, tm1);
		
		for(r = 2; r <= scheduleCount ; r++)
		{
			// Each new start date, one month on, also closes the previous row at the same time of
			// day.
			StartDate = OCalendar.jumpMonths(StartDate, 1);
			result.setDateTimeByParts("start_date", r, StartDate, StartTime);    
			result.setDateTimeByParts("end_date", r - 1, StartDate, StartTime);    
			
			int eveDate = eventDates.getDate("event_date", r);    
			int eveTime = eventDates.getTime("event_date", r);
			result.setDateTimeByParts("end_exercise_date", r, eveDate, eveTime);    
		}
		
		// r is scheduleCount + 1 after the loop, so the last row ends at the schedule end.
		result.setDateTimeByParts("end_date", r - 1, EndDate, EndTime);
		
		if (Table.isTableValid(eventDates) != 0)
		{
			eventDates.destroy();
		}
		
		if (Table.isTableValid(scheduleDates) != 0)
		{
			scheduleDates.destroy();
		}
		return result;
	}
	
	/**
	 * Local start and end times of the deal's power schedule intervals with bav_flag 1. Only
	 * intervals whose absolute schedule_rate exceeds 0.0000009 are kept, ordered by GMT start.
	 */
	private Table GetScheduleListPwr() throws OException
	{
	   Table result;
	   String sql;
	   int ret;
	   
	   result = Table.tableNew();
	   
	   sql = "";
	   sql = sql + "SELECT tstd.loc_start_date_time,  tstd.loc_end_date_time ";
	   sql = sql + " FROM tran_schedule_details tsd,";
	   sql = sql + "       tran_schedule_time_details tstd";
	   sql = sql + " WHERE tsd.tran_num = " + giTranNum;
	   sql = sql + "  AND abs(tstd.schedule_rate) > 0.0000009";
	   sql = sql + "  AND tsd.bav_flag = " + 1;
	   sql = sql + "  AND tsd.schedule_id = tstd.schedule_id";
	   sql = sql + " ORDER BY tstd.gmt_start_date_time";
	   
	   ret = DBaseTable.execISql(result, sql);
	   if (ret != OLF_RETURN_SUCCEED)
	   {
	      PluginLog.error(DBUserTable.dbRetrieveErrorInfo(ret, "Could not get base power schedule information"));
	      if (Table.isTableValid(result) != 0)
	      {
	         result.destroy();
	      }
	      return Util.NULL_TABLE;
	   }
	   
	   return result;
	}
	
	/**
	 * Computes the daily power schedule in one query. For each leg and profile period it takes the
	 * earliest local start and the latest local end of the non-zero-rate intervals. It joins
	 * ab_tran_event rows of event_type 7 for that same leg and profile to get the exercise date.
	 * The lead time column is an empty placeholder filled by GetExerciseSchedule. Periods without
	 * a matching event produce no row, and Util.NULL_TABLE is returned only on a query error.
	 */
	private Table GetExerciseScheduleDailyPwr() throws OException
	{
         String strSql;
         strSql = "";
         strSql = strSql + "select d.start_date, d.end_date, ate.event_date end_exercise_date, '' option_lead_time ";
         strSql = strSql + " from ab_tran_event ate, ";
         strSql = strSql + "(SELECT min(tstd.loc_start_date_time)start_date,  max(tstd.loc_end_date_time)end_date, tsd.tran_num, tsd.param_seq_num, tsd.profile_seq_num ";
         strSql = strSql + " FROM tran_schedule_details tsd,";
         strSql = strSql + "       tran_schedule_time_details tstd";
         strSql = strSql + " WHERE tsd.tran_num = " + giTranNum;
         strSql = strSql + "   AND abs(tstd.schedule_rate) > 0.0000009";
         strSql = strSql + "   AND tsd.bav_flag = 1";
         strSql = strSql + "   AND tsd.schedule_id = tstd.schedule_id";
         strSql = strSql + " GROUP BY tsd.tran_num, tsd.param_seq_num,tsd.profile_seq_num";
         strSql = strSql + ")d";
         strSql = strSql + " where ate.tran_num=d.tran_num and ate.ins_para_seq_num=d.param_seq_num";
         strSql = strSql + "   and ate.ins_seq_num=d.profile_seq_num and ate.event_type=7";
         strSql = strSql + " order by start_date";
         
         Table result = Table.tableNew();
         int ret = DBaseTable.execISql(result,strSql);
         if (ret != OLF_RETURN_SUCCEED)
         {
            PluginLog.error(DBUserTable.dbRetrieveErrorInfo(ret, "retrieving daily power exercise schedule failed"));
            result.destroy();
            return Util.NULL_TABLE;
         }
         
         return result;
    
	}
	
private Table GetExerciseScheduleDailyPwr_backup() throws OException
{
   Table result;
   Table eventDates;
   Table scheduleDates;
   ODateTime start;
   int r;
	
   eventDates = GetEventList();   
   if(eventDates == Util.NULL_TABLE || eventDates.getNumRows() <= 0)
   {
      if (Table.isTableValid(eventDates) != 0)
      {
         eventDates.destroy();
      }
   
      return Util.NULL_TABLE;
   }
   
   scheduleDates = GetScheduleListPwr();
   if(scheduleDates == Util.NULL_TABLE || scheduleDates.getNumRows() <= 0)
   {
      if (Table.isTableValid(eventDates) != 0)
      {
         eventDates.destroy();
      }
      
      if (Table.isTableValid(scheduleDates) != 0)
      {
         scheduleDates.destroy();
      }
      
      return Util.NULL_TABLE;
   }

   eventDates.group("event_date");
   scheduleDates.group("loc_start_date_time");
   
   int StartDate = scheduleDates.getDate("loc_start_date_time", 1);
   int StartTime = scheduleDates.getTime("loc_start_date_time", 1);
   int EndDate = scheduleDates.getDate("loc_end_date_time", scheduleDates.getNumRows());
   int EndTime = scheduleDates.getTime("loc_end_date_time", scheduleDates.getNumRows());
   
   int eventCount = eventDates.getNumRows();
   
   int scheduleCount = EndDate - StartDate;
   // a schedule ending after midnight counts one more day
   if (EndTime > 0) {
	   scheduleCount++;
   }
   
   if(eventCount != scheduleCount)
   {
      PluginLog.error("event number does not match to granulated schedule number");
      if (Table.isTableValid(eventDates) != 0)
      {
         eventDates.destroy();
      }
      if (Table.isTableValid(scheduleDates) != 0)
      {
         scheduleDates.destroy();
      }
      return Util.NULL_TABLE;
   }
   
   start = ODateTime.dtNew();
   start.setDateTime(StartDate, StartTime);

   result = Table.tableNew();

   result.addCols("T(start_date) T(end_date) T(end_exercise_date) S(option_lead_time)");

   result.addNumRows( scheduleCount);
   r = 1;
   result.setDateTimeByParts("start_date", 1, StartDate, StartTime);
   result.setDateTimeByParts("end_exercise_date", 1,  
   eventDates.getDate("event_date", 1), eventDates.getTime("event_date", 1));
   for(r = 2; r <= scheduleCount; r++)
   {  
	   start.addHoursToDateTime(start, 24);
	   int dateWork = start.getDate();
	   int timeWork = start.getTime();
	          
	   result.setDateTimeByParts("start_date", r, dateWork, timeWork);
	          
	   result.setDateTimeByParts("end_date", r - 1, dateWork,  timeWork);
	   
	   int eveDate = eventDates.getDate("event_date", r); 
	   int eveTime = eventDates.getTime("event_date", r);
       
	   result.setDateTimeByParts("end_exercise_date", r,  eveDate , eveTime);
	
    }

   result.setDateTimeByParts("end_date", r - 1, EndDate, EndTime);
   start.destroy();
   if (Table.isTableValid(eventDates) != 0)
   {
      eventDates.destroy();
   }
   if (Table.isTableValid(scheduleDates) != 0)
   {
      scheduleDates.destroy();
   }
   return result;
}
	
/**
 * Builds one row per month from the first non-zero-rate power interval to the last, pairing row r
 * with the r-th exercise date in order. Each row starts at StartDate with the first interval's
 * time. It ends on the last day of that calendar month at the last interval's time, so rows do not
 * share a boundary as the commodity monthly rows do. Example: 1 January 00:00 to 31 March 23:00
 * gives 3 - 1 = 2, plus 1 for the end time, so three rows and three events.
 */
private Table GetExerciseScheduleMonthlyPwr() throws OException
{
	Table result;
	Table eventDates;
	Table scheduleDates;
	int r;
	int EndTime;
	int EndDate;
	
	eventDates = GetEventList();
	if (eventDates == Util.NULL_TABLE || eventDates.getNumRows() <= 0)
	{
		if (Table.isTableValid(eventDates) != 0)
		{
			eventDates.destroy();
		}
		
		// fall back to the exercise dates of the option definition
		eventDates = Table.tableNew();
		DBaseTable.execISql(eventDates, "select end_exercise_date event_date from ins_option where ins_num = " + giInsNum);
		if (eventDates == Util.NULL_TABLE || eventDates.getNumRows() <= 0)
		{
			if (Table.isTableValid(eventDates) != 0)
			{
				eventDates.destroy();
			} 
			return Util.NULL_TABLE;
		}
	}
	
	scheduleDates = GetScheduleListPwr();
	if (scheduleDates == Util.NULL_TABLE || scheduleDates.getNumRows() <= 0)
	{
		if (Table.isTableValid(eventDates) != 0)
		{
			eventDates.destroy();
		}
		if (Table.isTableValid(scheduleDates) != 0)
		{
			scheduleDates.destroy();
		}
		return Util.NULL_TABLE;
	}

	eventDates.group("event_date");
	scheduleDates.group("loc_start_date_time");
	
	// raw values are julian dates
	int StartDate = scheduleDates.getDate("loc_start_date_time", 1);
	int StartTime = scheduleDates.getTime("loc_start_date_time", 1);
	EndDate = scheduleDates.getDate("loc_end_date_time", scheduleDates.getNumRows());
	EndTime = scheduleDates.getTime("loc_end_date_time", scheduleDates.getNumRows());
	
	int eventCount = eventDates.getNumRows();
   
	int scheduleCount = OCalendar.getMonth(EndDate) - OCalendar.getMonth(StartDate) + 12* (OCalendar.getYear(EndDate) - OCalendar.getYear(StartDate));
	// a schedule ending after midnight counts one more period
	if (EndTime > 0) {
		scheduleCount++;
	}
	if (eventCount != scheduleCount)
	{
		PluginLog.error("event number does not match to granulated schedule number");
		if (Table.isTableValid(eventDates) != 0)
		{
			eventDates.destroy();
		}
		if (Table.isTableValid(scheduleDates) != 0)
		{
			scheduleDates.destroy();
		}
		return Util.NULL_TABLE;
	}
	
	result = Table.tableNew();
	
	result.addCols("T(start_date) T(end_date) T(end_exercise_date) S(option_lead_time)");
	result.addNumRows( scheduleCount);
	
	for(r = 1; r <= scheduleCount ; r++)
	{
		int endOfMonth = OCalendar.getEOM(StartDate);
		
		result.setDateTimeByParts("start_date", r, StartDate, StartTime);    
		result.setDateTimeByParts("end_date", r, endOfMonth, EndTime);    
		// The end of month for this row is taken before this step; the jump then moves the start
		// to the same day of the next month.
		StartDate = OCalendar.jumpMonths(StartDate, 1);
		int eveDate = eventDates.getDate("event_date", r);
		int eveTime = eventDates.getTime("event_date", r);
		result.setDateTimeByParts("end_exercise_date", r, eveDate, eveTime);    
	}
	
	if (Table.isTableValid(eventDates) != 0)
	{
		eventDates.destroy();
	}
	
	if (Table.isTableValid(scheduleDates) != 0)
	{
		scheduleDates.destroy();
	}
	return result;
}
	
	/**
	 * Reads fieldName from row 1 and parses it with OCalendar.parseString. When that gives a date
	 * other than -1, it formats the date with the given format and locale and writes it back
	 * through GenData.setField. An empty field is left alone, and any Throwable is swallowed, so a
	 * bad value does not stop generation.
	 */
	private void tryReformatDateInGenData(Table genData, String fieldName, DATE_FORMAT srcFormat, DATE_LOCALE srcLocale)
	{
		try {
			String dateInNonDatabaseFormat;
			dateInNonDatabaseFormat = getGenDataField(genData, fieldName);
			if (dateInNonDatabaseFormat.length() > 0) {
				int date = OCalendar.parseString(dateInNonDatabaseFormat);
				if (date != -1) {
					String dateInDatabaseFormat = OCalendar.formatJd(date, srcFormat, srcLocale);
					GenData.setField(fieldName, dateInDatabaseFormat);
				}
			}
		} catch (Throwable e) { }
	}
	
	/**
	 * Returns the row 1 value of the named column, or an empty string when the column does not
	 * exist.
	 */
	private String getGenDataField(Table genData, String fieldName) throws OException
	{
		String result = "";
		int col = 0;
		
		col = genData.getColNum(fieldName);
		if (col > 0) {
			result = genData.getString(col, 1);
		}
		return result;
	}
	
	
}
