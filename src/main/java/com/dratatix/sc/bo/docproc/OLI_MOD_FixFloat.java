/*
 * Fills a settlement document's generation data with per-leg details of a swap-style deal, or
 * lists the fields the module can supply. execute reads the "GetItemList" flag: when it is 1,
 * createItemsForSelection adds the leg 1 and leg 2 fields to the item list; otherwise
 * retrieveGenerationData walks the item list and writes one value per item into the generation
 * data table. Leg detail, payment date and last reset date values come from lazily built one-row
 * tables per leg, from database reads of profile, reset, reset_view and idx_def, and from the
 * transaction fields. Legs beyond the first pair get field names with an "S<n>" suffix.
 * initPluginLog must run first, because it sets up logging and the static _viewTables flag that
 * the later methods read.
 */
package com.dratatix.sc.bo.docproc;

import com.olf.openjvs.DBaseTable;
import com.olf.openjvs.IContainerContext;
import com.olf.openjvs.IScript;
import com.olf.openjvs.Instrument;
import com.olf.openjvs.OException;
import com.olf.openjvs.PluginCategory;
import com.olf.openjvs.Ref;
import com.olf.openjvs.ScriptAttributes;
import com.olf.openjvs.Str;
import com.olf.openjvs.Table;
import com.olf.openjvs.Transaction;
import com.olf.openjvs.Util;
import com.olf.openjvs.enums.COL_TYPE_ENUM;
import com.olf.openjvs.enums.DATE_FORMAT;
import com.olf.openjvs.enums.DATE_LOCALE;
import com.olf.openjvs.enums.OLF_RETURN_CODE;
import com.olf.openjvs.enums.SCRIPT_CATEGORY_ENUM;
import com.olf.openjvs.enums.SHM_USR_TABLES_ENUM;
import com.olf.openjvs.enums.TOOLSET_ENUM;
import com.olf.openjvs.enums.TRANF_FIELD;
import com.dratatix.util.constrepository.ConstRepository;
import com.dratatix.util.logging.PluginLog;

@PluginCategory(SCRIPT_CATEGORY_ENUM.SCRIPT_CAT_STLDOC_MODULE)
@ScriptAttributes(allowNativeExceptions = false)
public class OLI_MOD_FixFloat extends OLI_MOD_ModuleBase implements IScript {
	/**
	 * Holds the configuration for this module, keyed by "BackOffice" and "OLI-FixFloat". It is
	 * created on each execute before initPluginLog reads logging settings from it.
	 */
	protected ConstRepository _constRepo;
	/**
	 * Static, so it is shared by every instance in the JVM; initPluginLog sets it on each run, and
	 * when true the item list and the per-leg output table are opened in a viewer.
	 */
	protected static boolean _viewTables = false;
       
    /**
     * Entry point. The repository and the log are set up before the try block, so a failure in
     * either is not caught by the handler below.
     */
    public void execute(IContainerContext context) throws OException
    {    
    	_constRepo = new ConstRepository("BackOffice", "OLI-FixFloat");
    	initPluginLog();
    	
        try
        {            
    		Table argt = context.getArgumentsTable();

        	// Row 1 of the arguments table picks the mode: 1 means the caller wants the list of
        	// available fields, any other value means generation data must be produced for a deal.
        	if(argt.getInt("GetItemList", 1) == 1)
			{
				PluginLog.info("Generating item list");
				
				Table itemList = argt.getTable("ItemList", 1);				
		        createItemsForSelection(itemList);			
			}
			else
			{				
				PluginLog.info("Retrieving gen data");
				// setXmlData is called only after every field is written to the generation data
				// table, and it is passed this class's simple name.
				retrieveGenerationData();
				setXmlData(argt, this.getClass().getSimpleName());			
			}          
        }
        
        catch (Exception e) 
        {
            // Any exception from either mode is logged by its message only and not rethrown, so
            // the plugin still reaches the exit call below.
            PluginLog.error("Exception: " + e.getMessage());
        }
        // Runs on both the success path and the caught-exception path, ending the plugin with the
        // status that PluginLog holds.
        PluginLog.exitWithStatus();
    }
    
    /**
     * Reads logLevel, logFile and logDir from the repository, with "Error", "<ClassName>.log" and
     * null as defaults. With no logDir configured, the log is set up with a level only. Failures
     * are swallowed so that logging problems never stop the module. Then _viewTables is derived:
     * true only when the level equals the debug level (case-insensitive) and viewTablesInDebugMode
     * is "yes".
     */
    private void initPluginLog() {
		String level = "Error";
		String logFile = this.getClass().getSimpleName() + ".log";
		String logDir = null;

		try {
			// Initialise Plugin Log - Retrieve the Log Level and Log File from Constants Repository
			level = _constRepo.getStringValue("logLevel", level);
			logFile = _constRepo.getStringValue("logFile", logFile);
			logDir = _constRepo.getStringValue("logDir", logDir);

			// A null logDir means the repository had no value and the default stayed, so the
			// two-argument-free init with only the level is used.
			if (logDir == null) {
				PluginLog.init(level);
			} else {
				PluginLog.init(level, logDir, logFile);
			}
		} catch (Exception e) {
			//Should continuing after this, we dont want it killing our plugin
		}
		
		try{
			// If the repository lookup throws, _viewTables keeps its previous value, which is
			// false on a fresh JVM.
			_viewTables = level.equalsIgnoreCase(PluginLog.LogLevel.DEBUG) && _constRepo.getStringValue("viewTablesInDebugMode", "no").equalsIgnoreCase("yes");
		}catch (Exception e) {
			//Should continue after this, we dont want it killing our plugin
		}
	}
    
    /**
     * Adds one entry per supported field under two section headings. Leg 2 internal and output
     * names carry an "S2" suffix; retrieveGenerationData relies on that suffix both to pick the
     * right-hand leg and to rewrite the name for further legs, for example "olfRateS2" becomes
     * "olfRateS4".
     */
    private void createItemsForSelection(Table itemList) throws OException {        
        String sec_main = "Swap Base Trade Info, Details, Leg 1";
        
        OLI_MOD_ModuleBase.ItemList.add(itemList, sec_main, "Notional Amount", "olfNotnl", 1);
        OLI_MOD_ModuleBase.ItemList.add(itemList, sec_main, "Notional Currency", "olfNotnlCcy", 1);
        OLI_MOD_ModuleBase.ItemList.add(itemList, sec_main, "Payment Currency", "olfPymtCcy", 1);
        OLI_MOD_ModuleBase.ItemList.add(itemList, sec_main, "First Payment Date", "olfFirstPymtDate", 1);
        OLI_MOD_ModuleBase.ItemList.add(itemList, sec_main, "Payment Category", "olfPymtCategory", 1);
        OLI_MOD_ModuleBase.ItemList.add(itemList, sec_main, "Payment Period", "olfPymtPeriod", 1);
        OLI_MOD_ModuleBase.ItemList.add(itemList, sec_main, "Last Payment Date", "olfLastPymtDate", 1);
        OLI_MOD_ModuleBase.ItemList.add(itemList, sec_main, "Fixed/Flating Rate", "olfRate", 1);
        OLI_MOD_ModuleBase.ItemList.add(itemList, sec_main, "Yield Basis", "olfYldBasis", 1);
        OLI_MOD_ModuleBase.ItemList.add(itemList, sec_main, "Payment Holiday Schedule", "olfHolSchd", 1);
        OLI_MOD_ModuleBase.ItemList.add(itemList, sec_main, "Business Day Convention", "olfPymtConv", 1);        
        OLI_MOD_ModuleBase.ItemList.add(itemList, sec_main, "Floating Rate Reference", "olfRefSource", 1);
        OLI_MOD_ModuleBase.ItemList.add(itemList, sec_main, "Floating Rate Index", "olfProjIndex", 1);
        OLI_MOD_ModuleBase.ItemList.add(itemList, sec_main, "Index Tenor", "olfIndexTenor", 1);
        OLI_MOD_ModuleBase.ItemList.add(itemList, sec_main, "Floating Spread", "olfFloatSpd", 1);
        OLI_MOD_ModuleBase.ItemList.add(itemList, sec_main, "Compounding Period:", "olfCompPeriod", 1);
        OLI_MOD_ModuleBase.ItemList.add(itemList, sec_main, "Averaging Period", "olfAvgPeriod", 1);
        OLI_MOD_ModuleBase.ItemList.add(itemList, sec_main, "Method of Averaging", "olfAvgType", 1);
        OLI_MOD_ModuleBase.ItemList.add(itemList, sec_main, "Reset Holiday Schedule", "olfRstHolSchd", 1);
        OLI_MOD_ModuleBase.ItemList.add(itemList, sec_main, "Reset Dates", "olfRstDate", 1);
        OLI_MOD_ModuleBase.ItemList.add(itemList, sec_main, "Total Rows In Amorting Table", "olfTotalAmort", 1);        
        OLI_MOD_ModuleBase.ItemList.add(itemList, sec_main, "Fix/Float", "olfFxFlt", 1);
        OLI_MOD_ModuleBase.ItemList.add(itemList, sec_main, "Pay/Receive", "olfPayRec", 1);
        OLI_MOD_ModuleBase.ItemList.add(itemList, sec_main, "Index Label", "olfIdxLabel", 1);
        OLI_MOD_ModuleBase.ItemList.add(itemList, sec_main, "Buy/Sell", "olfBuySell", 1);
        OLI_MOD_ModuleBase.ItemList.add(itemList, sec_main, "Put/Call", "olfPutCall", 1);
        OLI_MOD_ModuleBase.ItemList.add(itemList, sec_main, "Price Unit Conv", "olfPriceUnitConv", 1);
        OLI_MOD_ModuleBase.ItemList.add(itemList, sec_main, "Unit Conv Factor", "olfUnitConvFactor", 1);
        
        OLI_MOD_ModuleBase.ItemList.add(itemList, sec_main, "Last Reset Date", "olfLastResetDate", 1);

        // The same fields as leg 1 with "S2" appended. Renaming one here means changing the
        // matching name in retrieveGenerationData's classification as well.
        String sec_main2 = "Swap Base Trade Info, Details, Leg 2";
        
        OLI_MOD_ModuleBase.ItemList.add(itemList, sec_main2, "First Payment Date", "olfFirstPymtDateS2", 1);
        OLI_MOD_ModuleBase.ItemList.add(itemList, sec_main2, "Payment Category", "olfPymtCategoryS2", 1);
        OLI_MOD_ModuleBase.ItemList.add(itemList, sec_main2, "Payment Period", "olfPymtPeriodS2", 1);
        OLI_MOD_ModuleBase.ItemList.add(itemList, sec_main2, "Last Payment Date", "olfLastPymtDateS2", 1);
        OLI_MOD_ModuleBase.ItemList.add(itemList, sec_main2, "Fixed/Flating Rate", "olfRateS2", 1);
        OLI_MOD_ModuleBase.ItemList.add(itemList, sec_main2, "Yield Basis", "olfYldBasisS2", 1);
        OLI_MOD_ModuleBase.ItemList.add(itemList, sec_main2, "Payment Holiday Schedule", "olfHolSchdS2", 1);
        OLI_MOD_ModuleBase.ItemList.add(itemList, sec_main2, "Business Day Convention", "olfPymtConvS2", 1);        
        OLI_MOD_ModuleBase.ItemList.add(itemList, sec_main2, "Floating Rate Reference", "olfRefSourceS2", 1);
        OLI_MOD_ModuleBase.ItemList.add(itemList, sec_main2, "Floating Rate Index", "olfProjIndexS2", 1);
        OLI_MOD_ModuleBase.ItemList.add(itemList, sec_main2, "Index Tenor", "olfIndexTenorS2", 1);
        OLI_MOD_ModuleBase.ItemList.add(itemList, sec_main2, "Floating Spread", "olfFloatSpdS2", 1);
        OLI_MOD_ModuleBase.ItemList.add(itemList, sec_main2, "Compounding Period:", "olfCompPeriodS2", 1);
        OLI_MOD_ModuleBase.ItemList.add(itemList, sec_main2, "Averaging Period", "olfAvgPeriodS2", 1);
        OLI_MOD_ModuleBase.ItemList.add(itemList, sec_main2, "Method of Averaging", "olfAvgTypeS2", 1);
        OLI_MOD_ModuleBase.ItemList.add(itemList, sec_main2, "Reset Holiday Schedule", "olfRstHolSchdS2", 1);
        OLI_MOD_ModuleBase.ItemList.add(itemList, sec_main2, "Reset Dates", "olfRstDateS2", 1);
        OLI_MOD_ModuleBase.ItemList.add(itemList, sec_main2, "Total Rows In Amorting Table", "olfTotalAmortS2", 1);        
        OLI_MOD_ModuleBase.ItemList.add(itemList, sec_main2, "Notional Amount", "olfNotnlS2", 1);
        OLI_MOD_ModuleBase.ItemList.add(itemList, sec_main2, "Notional Currency", "olfNotnlCcyS2", 1);
        OLI_MOD_ModuleBase.ItemList.add(itemList, sec_main2, "Payment Currency", "olfPymtCcyS2", 1);
        OLI_MOD_ModuleBase.ItemList.add(itemList, sec_main2, "Fix/Float", "olfFxFltS2", 1);
        OLI_MOD_ModuleBase.ItemList.add(itemList, sec_main2, "Pay/Receive", "olfPayRecS2", 1);
        OLI_MOD_ModuleBase.ItemList.add(itemList, sec_main2, "Index Label", "olfIdxLabelS2", 1);
        OLI_MOD_ModuleBase.ItemList.add(itemList, sec_main2, "Buy/Sell", "olfBuySellS2", 1);
        OLI_MOD_ModuleBase.ItemList.add(itemList, sec_main2, "Put/Call", "olfPutCallS2", 1);
        OLI_MOD_ModuleBase.ItemList.add(itemList, sec_main2, "Price Unit Conv", "olfPriceUnitConvS2", 1);
        OLI_MOD_ModuleBase.ItemList.add(itemList, sec_main2, "Unit Conv Factor", "olfUnitConvFactorS2", 1);
        
        OLI_MOD_ModuleBase.ItemList.add(itemList, sec_main2, "Last Reset Date", "olfLastResetDateS2", 1);
        
       	// Debug aid only; it opens the finished list when table viewing is enabled.
       	if(_viewTables)
       		itemList.viewTable();
        
    }
    
    /**
     * Produces the generation data for one deal. The deal's params are paired into left and right
     * legs, and each item in the item list is classified by its internal name as a leg detail, a
     * payment date or a last reset date. The matching value is then written for the first pair
     * and, with a segment suffix, for every further pair. Leg tables are built at most once per
     * leg and reused across items through the four tmp arrays.
     */
    private void retrieveGenerationData() throws OException {
    	
        /* get the input tables */
        Table eventData = getEventDataTable();
        Table genData = getGenDataTable();
        Table itemList = getItemListTable();
    	
        Table output = null;
        Table legDetails = Util.NULL_TABLE;
        int row_count = 0;
        int ins_num = 0;
        
		// event data columns
		int ins_para_seq_num = eventData.getInt("ins_para_seq_num", 1);
		int ins_seq_num      = eventData.getInt("ins_seq_num", 1);
		int toolset          = eventData.getInt("toolset", 1);
		int tranNum     = eventData.getInt("tran_num", 1);    	
		ins_num              = eventData.getInt("ins_num", 1);
		int ins_type         = eventData.getInt("ins_type", 1);
		// The base instrument type is what getDealFixedLegTable uses to exempt equity swaps and
		// CFDs from the pay/receive reversal.
		int baseInsType      = Instrument.getBaseInsType( ins_type );
            
    	String internalName, outputName;
    	
    	int i, j, row_num;
  
        Table[] tmpLeg1PymtDate, tmpLeg2PymtDate, tmpLeg1Details, tmpLeg2Details;
         
		// param_seq_num of the first leg on the left (leg 1) and right (leg 2) side
		int leftParamSeqNum = 0;
		int rightParamSeqNum = 1;
		int legPairCount = 0;

    	// Ensures row 1 exists in the generation data table before any field is written to it.
    	if (genData.getNumRows() <= 0)
    		genData.addRow();
    	
    	row_count = itemList.getNumRows();
    	
    	Transaction tran;
    	tran = retrieveTransactionObjectFromArgt(tranNum);
    	 
    	int colNum = itemList.getColNum( "internal_field_name" );
    	int colNumOut = itemList.getColNum( "output_field_name" );
    	
        // Params are paired as left/right legs. Example with 4 params: legPairCount is 2, the left
        // legs are param 0 and 2, and the right legs are param 1 and 3. With 5 params: left legs 1
        // and 3, right legs 2 and 4, so param 0 falls outside every pair.
        int param_cnt = tran.getNumParams();     	
    	
        legPairCount = ( param_cnt / 2 );
		boolean isOddLegNum = false;
		
		// A deal with fewer than two params still gets one pair. Setting rightParamSeqNum to -1
		// marks that there is no right leg, and the right-leg detail items are then written as
		// empty strings.
		if( param_cnt < 2 ) 
		{ 
			legPairCount = 1; 
			rightParamSeqNum = -1; 
		}
		else if( param_cnt % 2 == 1 ) 
		{ 
			// Odd param count, for example 3: legPairCount is 1, the left leg is param 1 and the
			// right leg is param 2, and isOddLegNum shifts the segment numbering and flips the
			// pay/receive reversal rule.
			leftParamSeqNum = 1; 
			rightParamSeqNum = 2; 
			isOddLegNum = true;
		}

		legDetails = Table.tableNew("Swap Base Trade Info, Details by Leg");
		legDetails.addCols("I(Pair#)A(LeftLegDetails)A(LeftPymtDate)A(RightLegDetails)A(RightPymtDate)");
		legDetails.addNumRows(legPairCount);
		
		// One slot per leg pair. A slot set to NULL_TABLE means not built yet, which is what makes
		// the lazy construction below work.
		tmpLeg1Details = new Table[legPairCount];
		tmpLeg2Details = new Table[legPairCount];
		tmpLeg1PymtDate = new Table[legPairCount];
		tmpLeg2PymtDate = new Table[legPairCount];	
		
		// Read once for the whole deal and destroyed after the item loop; getLastResetDateForLeg
		// looks up each leg in it.
		Table lastResetDates = getLastResetDates(ins_num);

		// Counts down from legPairCount-1 to 0, marking every slot as empty.
		i = legPairCount; 
    	while (--i >= 0)
    	{
    		tmpLeg1Details[i] = Util.NULL_TABLE;
    		tmpLeg2Details[i] = Util.NULL_TABLE;
    		tmpLeg1PymtDate[i] = Util.NULL_TABLE;
    		tmpLeg2PymtDate[i] = Util.NULL_TABLE;
    	}

    	// Item rows are 1-based, as elsewhere in these tables.
    	for (i = 1; i <= row_count; i++)
    	{
    		// The flags tell which side an item belongs to (segS1 left, segS2 right) and which
    		// kind it is: segCommon for leg detail fields, segS1S2 for payment dates. Last reset
    		// dates set only a side flag. An item matching no name, such as olfRstDate or
    		// olfTotalAmort, leaves all flags at zero and writes nothing.
    		int segS1 = 0, segS2 = 0, segS1S2 = 0, segCommon = 0;
    		internalName = itemList.getString( colNum, i );
    		outputName   = itemList.getString( colNumOut, i );  		
    		
    		// Set Front Office values into General Data Table.
    		if (internalName.equals("olfFxFlt")			||//fixed or float
				internalName.equals("olfPayRec")		||
				internalName.equals("olfNotnl")			||
				internalName.equals("olfNotnlCcy")		||
				internalName.equals("olfPymtCcy")		||
				internalName.equals("olfRate")			||
				internalName.equals("olfYldBasis")		||				
				internalName.equals("olfPymtCategory")	||	
				internalName.equals("olfPymtPeriod")	||
				internalName.equals("olfHolSchd")		||
				internalName.equals("olfPymtConv")		||
				internalName.equals("olfRefSource")		||
				internalName.equals("olfProjIndex")		||				
				internalName.equals("olfAvgType")		||
				internalName.equals("olfAvgPeriod")		||
				internalName.equals("olfRstHolSchd")	||
				internalName.equals("olfFloatSpd")		||
				internalName.equals("olfCompPeriod")	||
				internalName.equals("olfIndexTenor")	||
				internalName.equals("olfIdxLabel")		||
				internalName.equals("olfBuySell")		||
				internalName.equals("olfPutCall")		||
				internalName.equals("olfPriceUnitConv")	||
				internalName.equals("olfUnitConvFactor"))				
    		{    			
    			// Left-side leg detail item, served from the leg tables built by
    			// getDealFixedLegTable or getDealFloatLegTable.
    			segS1 = 1;
    			segCommon = 1;
    		}
    		else if (internalName.equals("olfFxFltS2")			||//fixed or float
    		    	 internalName.equals("olfPayRecS2")			||
    				 internalName.equals("olfNotnlS2")			||
    				 internalName.equals("olfNotnlCcyS2")		||
    				 internalName.equals("olfPymtCcyS2")		||
    				 internalName.equals("olfRateS2")			||
    				 internalName.equals("olfYldBasisS2")		||				
    				 internalName.equals("olfPymtCategoryS2")	||	
    				 internalName.equals("olfPymtPeriodS2")		||
    				 internalName.equals("olfHolSchdS2")		||
    				 internalName.equals("olfPymtConvS2")		||
    				 internalName.equals("olfRefSourceS2")		||
    				 internalName.equals("olfProjIndexS2")		||				
    				 internalName.equals("olfAvgTypeS2")			||
    				 internalName.equals("olfAvgPeriodS2")		||
    				 internalName.equals("olfRstHolSchdS2")		||
    				 internalName.equals("olfFloatSpdS2")		||
    				 internalName.equals("olfCompPeriodS2")		||
    				 internalName.equals("olfIndexTenorS2")		||
    				 internalName.equals("olfIdxLabelS2")			||
    				 internalName.equals("olfBuySellS2")			||
    				 internalName.equals("olfPutCallS2")			||
    				 internalName.equals("olfPriceUnitConvS2")	||
    				 internalName.equals("olfUnitConvFactorS2"))
    		{
    			segS2 = 1;
    			segCommon = 1;
   		
    		}
    		else if( internalName.equals("olfFirstPymtDate") ||	internalName.equals("olfLastPymtDate") ) { segS1 = 1; segS1S2 = 1; }
    		else if( internalName.equals("olfFirstPymtDateS2") ||  internalName.equals("olfLastPymtDateS2") ) { segS2 = 1; segS1S2 = 1; }             	
    		else if( internalName.equals("olfLastResetDate") ) {segS1 = 1;}
    		else if( internalName.equals("olfLastResetDateS2") ) {segS2 = 1; }
    		
    		//Set deal item values to General Data table.

			if( segCommon == 1 )
			{
				// The leg's fixed/float text decides which builder is used and is also put into
				// the table name.
				String fxFlt;
				
				if ( segS1 == 1 )
				{
					// Read for every left item even when the leg table is already cached, because
					// it is used for nothing else once the table exists.
					fxFlt = tran.getField(TRANF_FIELD.TRANF_FX_FLT.toInt(), leftParamSeqNum, null);
					// Builds the first left leg table only on the first left item; later items
					// reuse it. This table keeps unsuffixed column names so they match leg 1 item
					// names such as "olfRate".
					if (tmpLeg1Details[0] == Util.NULL_TABLE) {
						if (Str.iEqual(fxFlt, "fixed") != 0)
							tmpLeg1Details[0] = getDealFixedLegTable(tran, leftParamSeqNum, baseInsType, isOddLegNum);
						else 
							tmpLeg1Details[0] = getDealFloatLegTable(toolset, tran, leftParamSeqNum, ins_seq_num, ins_para_seq_num);
						tmpLeg1Details[0].setTableName("LegDetails S1 " + fxFlt);
					}
					OLI_MOD_ModuleBase.GenData.setField(genData, outputName, tmpLeg1Details[0], internalName, 1);
					// Extra pairs. Example with 4 params: j=1 gives legNum 2, realLegNum 3 and
					// segment "S3", so item "olfRate" is written as "olfRateS3" from a table whose
					// columns were suffixed "S3". With 5 params, j=1 gives legNum 3, realLegNum 3,
					// and again "S3".
					for (j = 1; j < legPairCount; j++){
						int legNum = leftParamSeqNum + j*2;
						int realLegNum = legNum+(isOddLegNum?0:1);
						String segment = "S" + realLegNum;
						fxFlt = tran.getField(TRANF_FIELD.TRANF_FX_FLT.toInt(), legNum, null);
						if (tmpLeg1Details[j] == Util.NULL_TABLE) {
							if (Str.iEqual(fxFlt, "fixed") != 0)
								tmpLeg1Details[j] = getDealFixedLegTable(tran, legNum, baseInsType, isOddLegNum);
							else 
								tmpLeg1Details[j] = getDealFloatLegTable(toolset, tran, legNum, ins_seq_num, ins_para_seq_num);
							addPostfixToAllCols(tmpLeg1Details[j], segment);
							tmpLeg1Details[j].setTableName("LegDetails " + segment + " " + fxFlt);
						}
						// Both the output name and the column name get the segment suffix,
						// matching the suffixed columns of the cached table.
						OLI_MOD_ModuleBase.GenData.setField(genData, outputName + segment, tmpLeg1Details[j], internalName + segment, 1);
					}
				}
				else if( rightParamSeqNum >= 0 )
				{
					// Right side of the first pair. This branch is reached only when a right leg
					// exists; otherwise the field is written as an empty string.
					fxFlt = tran.getField( TRANF_FIELD.TRANF_FX_FLT.toInt(), rightParamSeqNum, null );
					
					if( (tmpLeg2Details[0] == Util.NULL_TABLE ) )
					{
						if (Str.iEqual(fxFlt, "fixed") != 0)
							tmpLeg2Details[0] = getDealFixedLegTable(tran, rightParamSeqNum, baseInsType, isOddLegNum);
						else 
							tmpLeg2Details[0] = getDealFloatLegTable(toolset, tran, rightParamSeqNum, ins_seq_num, ins_para_seq_num);	
						// Right-side columns are suffixed "S2" so that they match leg 2 item names
						// such as "olfRateS2".
						addPostfixToAllCols(tmpLeg2Details[0], "S2");
						tmpLeg2Details[0].setTableName("LegDetails S2 " + fxFlt);
					}
					// Item names already end in "S2" here, so no rewriting is needed for the first
					// pair.
					OLI_MOD_ModuleBase.GenData.setField(genData, outputName, tmpLeg2Details[0], internalName, 1);
					for (j = 1; j < legPairCount; j++){
						int legNum = rightParamSeqNum + j*2;
						int realLegNum = legNum+(isOddLegNum?0:1);
						String segment = "S" + realLegNum;
						fxFlt = tran.getField(TRANF_FIELD.TRANF_FX_FLT.toInt(), legNum, null);
						if (tmpLeg2Details[j] == Util.NULL_TABLE) {
							if (Str.iEqual(fxFlt, "fixed") != 0)
								tmpLeg2Details[j] = getDealFixedLegTable(tran, legNum, baseInsType, isOddLegNum);
							else 
								tmpLeg2Details[j] = getDealFloatLegTable(toolset, tran, legNum, ins_seq_num, ins_para_seq_num);
							addPostfixToAllCols(tmpLeg2Details[j], segment);
							tmpLeg2Details[j].setTableName("LegDetails " + segment + " " + fxFlt);
						}
						// replace rewrites every "S2" in the names. Example with 4 params: j=1
						// gives legNum 3, realLegNum 4, so "olfRateS2" becomes "olfRateS4",
						// matching the table suffixed "S4".
						OLI_MOD_ModuleBase.GenData.setField(genData, outputName.replace("S2", segment), tmpLeg2Details[j], internalName.replace("S2", segment), 1);
					}
				}
    			else
    				OLI_MOD_ModuleBase.GenData.setField(genData, outputName, "");    			
			}    			
			else if ( segS1S2 == 1 )
			{
				//	Separate the multi-leg 
				if( segS1 == 1 ){
					// Loads the first left leg's payment profile only once; the table holds both
					// olfFirstPymtDate and olfLastPymtDate in row 1.
					if (tmpLeg1PymtDate[0] == Util.NULL_TABLE) {
						PluginLog.debug("Retrieve profile table for LEG 1");
						tmpLeg1PymtDate[0] = getProfilePymtDateTable(ins_num, leftParamSeqNum);
						tmpLeg1PymtDate[0].setTableName("PymtDate S1");
					}
					// Row 1 holds the first payment date and, in its own column, the last one
					// copied from the final profile row.
					OLI_MOD_ModuleBase.GenData.setField(genData, outputName, tmpLeg1PymtDate[0].getString(internalName, 1));
					for (j = 1; j < legPairCount; j++){
						int param_seq_num = leftParamSeqNum + j*2;
						int realLegNum = param_seq_num+(isOddLegNum?0:1);
						String segment = "S" + realLegNum;
						if (tmpLeg1PymtDate[j] == Util.NULL_TABLE) {
							PluginLog.debug("Retrieve profile table for LEG " + realLegNum);
							tmpLeg1PymtDate[j] = getProfilePymtDateTable(ins_num,param_seq_num);
							addPostfixToAllCols(tmpLeg1PymtDate[j], segment);
							tmpLeg1PymtDate[j].setTableName("PymtDate " + segment);
						}
						OLI_MOD_ModuleBase.GenData.setField(genData, outputName + segment, tmpLeg1PymtDate[j], internalName + segment, 1);
					}
				}else{
					// Uses rightParamSeqNum even when it is -1 for a deal with fewer than two
					// params; getProfilePymtDateTable still returns a table with at least one row.
					if (tmpLeg2PymtDate[0] == Util.NULL_TABLE) {
						PluginLog.debug("Retrieve profile table for LEG 2");
						tmpLeg2PymtDate[0] = getProfilePymtDateTable(ins_num, rightParamSeqNum);
						// The "S2" suffix turns the columns into olfFirstPymtDateS2 and
						// olfLastPymtDateS2, matching leg 2 item names.
						addPostfixToAllCols(tmpLeg2PymtDate[0], "S2");
						tmpLeg2PymtDate[0].setTableName("PymtDate S2");
					}
					// The internal name already carries "S2", so it names the suffixed column
					// directly.
					OLI_MOD_ModuleBase.GenData.setField(genData, outputName, tmpLeg2PymtDate[0].getString(internalName, 1));
					for (j = 1; j < legPairCount; j++){
						int param_seq_num = rightParamSeqNum + j*2;
						int realLegNum = param_seq_num+(isOddLegNum?0:1);
						String segment = "S" + realLegNum;
						if (tmpLeg2PymtDate[j] == Util.NULL_TABLE) {
							PluginLog.debug("Retrieve profile table for LEG " + realLegNum);
							tmpLeg2PymtDate[j] = getProfilePymtDateTable(ins_num,param_seq_num);
							addPostfixToAllCols(tmpLeg2PymtDate[j], segment);
							tmpLeg2PymtDate[j].setTableName("PymtDate " + segment);
						}
						// The same suffix rewriting as for leg details, applied to payment dates
						// of further right legs.
						OLI_MOD_ModuleBase.GenData.setField(genData, outputName.replace("S2", segment), tmpLeg2PymtDate[j], internalName.replace("S2", segment), 1);
					}					
				}
			}
			else if ( segS1 == 1 ) {
				// An empty string is written when the reset query returned no row for that param.
				OLI_MOD_ModuleBase.GenData.setField(genData, outputName, getLastResetDateForLeg(lastResetDates, leftParamSeqNum));
				for (j = 1; j < legPairCount; j++) {
					int param_seq_num = leftParamSeqNum + j*2;
					int realLegNum = param_seq_num+(isOddLegNum?0:1);
					String segment = "S" + realLegNum;
					String lastResetDate = getLastResetDateForLeg(lastResetDates, param_seq_num);
					OLI_MOD_ModuleBase.GenData.setField(genData, outputName + segment, lastResetDate);
				}
			}
			else if ( segS2 == 1 ){
				// For a single-param deal rightParamSeqNum is -1, which matches no reset row and
				// so yields an empty string.
				OLI_MOD_ModuleBase.GenData.setField(genData, outputName, getLastResetDateForLeg(lastResetDates, rightParamSeqNum));
				for (j = 1; j < legPairCount; j++) {
					int param_seq_num = rightParamSeqNum + j*2;
					int realLegNum = param_seq_num+(isOddLegNum?0:1);
					String segment = "S" + realLegNum;
					String lastResetDate = getLastResetDateForLeg(lastResetDates, param_seq_num);
					OLI_MOD_ModuleBase.GenData.setField(genData, outputName.replace("S2", segment), lastResetDate);
				}
			}
    	}  //for( i)     
		
		// Released only after the loop, since every last reset item in the list reads it.
		lastResetDates.destroy();

		// fill out output table's main part with two-dimensional array data
		row_num = legPairCount;
		// Collects the per-pair tables into one table: column 2 holds left details, 3 left payment
		// dates, 4 right details and 5 right payment dates. Slots never built stay NULL_TABLE.
		output = Table.tableNew("Swap Base Trade Info, Details by Leg");
		output.addCols("I(LegPair#)A(LeftLegDetails)A(LeftPymtDate)A(RightLegDetails)A(RightPymtDate)");
		output.addNumRows(row_num);
		
		// Fills rows from the last pair down to the first; row numbers are pair index plus one.
		while	(--row_num>=0)
		{
			output.setInt(1, row_num + 1, row_num + 1);
			output.setTable(2, row_num + 1, tmpLeg1Details[row_num]);
			output.setTable(4, row_num + 1, tmpLeg2Details[row_num]);
			output.setTable(3, row_num + 1, tmpLeg1PymtDate[row_num]);
			output.setTable(5, row_num + 1, tmpLeg2PymtDate[row_num]);
		}
		
		if(_viewTables)
			output.viewTable();
		
		// The table is opened in a viewer before this only when _viewTables is set.
		output.destroy();
		legDetails.destroy();
    }
    
    /**
     * Runs one SQL query over the reset table for the instrument, keeping calc_type 4 rows grouped
     * by param_seq_num, with a row count and the latest reset_date per param. The date column is
     * formatted and then converted to strings, so callers read text.
     */
    private Table getLastResetDates(int ins_num) throws OException {
    	String queryString = "SELECT COUNT(ins_num) count, MAX(reset_date) last_reset, param_seq_num FROM reset " +
    			"WHERE " +
    			"ins_num = " + ins_num + " and calc_type = 4 group by param_seq_num";

        Table lastResetDates= Table.tableNew();
        DBaseTable.execISql(lastResetDates, queryString);
        // The format must be set before the column is converted, since the conversion turns each
        // date into text using it.
        lastResetDates.setColFormatAsDate("last_reset", DATE_FORMAT.DATE_FORMAT_DMLY_NOSLASH, DATE_LOCALE.DATE_LOCALE_DEFAULT);
        lastResetDates.convertColToString(lastResetDates.getColNum("last_reset"));
        return lastResetDates;
	}
    
    /**
     * Looks up a param's row in the grouped reset table and returns its latest reset date as text,
     * or an empty string.
     */
    private String getLastResetDateForLeg(Table lastResetDates, int param_seq_num) throws OException {
    	int row = lastResetDates.unsortedFindInt("param_seq_num", param_seq_num);

    	String result = "";
    	// A row number not greater than zero is treated as not found.
    	if(row > 0) {
    		int count = lastResetDates.getInt("count",row);
    		if(count > 0) {
    			result = lastResetDates.getString("last_reset", row);
    		}
    	}
		return result;
	}

	/**
	 * Builds a one-row table of string fields for a fixed leg, with column names equal to leg 1
	 * item names. With a null transaction or a negative leg, the table is returned with its empty
	 * row. Payment period and convention codes are expanded to long text, and an empty yield basis
	 * becomes "N/A".
	 */
	Table getDealFixedLegTable(Transaction  out_tranf, int leg, int base_ins_type, boolean isOddLegNum) throws OException {
        Table outTable       = null;
        
        // The instrument type name is what exempts "Equity-Swap" and "Equity-CFD" from the
        // reversal below.
        String ins_type_name = Ref.getName(SHM_USR_TABLES_ENUM.INSTRUMENTS_TABLE, base_ins_type);
        
        outTable = Table.tableNew("Fixed Leg Table");
        outTable.addCol("olfFxFlt", COL_TYPE_ENUM.COL_STRING);
        outTable.addCol("olfHolSchd", COL_TYPE_ENUM.COL_STRING);
        outTable.addCol("olfNotnl", COL_TYPE_ENUM.COL_STRING);
        outTable.addCol("olfNotnlCcy", COL_TYPE_ENUM.COL_STRING);
        outTable.addCol("olfPayRec", COL_TYPE_ENUM.COL_STRING);
        outTable.addCol("olfPymtCategory", COL_TYPE_ENUM.COL_STRING);
        outTable.addCol("olfPymtCcy", COL_TYPE_ENUM.COL_STRING);
        outTable.addCol("olfPymtConv", COL_TYPE_ENUM.COL_STRING);
        outTable.addCol("olfPymtPeriod",  COL_TYPE_ENUM.COL_STRING);
        outTable.addCol("olfRate", COL_TYPE_ENUM.COL_STRING);
        outTable.addCol("olfYldBasis", COL_TYPE_ENUM.COL_STRING);
        outTable.addCol("olfBuySell", COL_TYPE_ENUM.COL_STRING);
        outTable.addCol("olfPutCall", COL_TYPE_ENUM.COL_STRING);
        outTable.addCol("olfPriceUnitConv", COL_TYPE_ENUM.COL_STRING);
        outTable.addCol("olfUnitConvFactor", COL_TYPE_ENUM.COL_STRING);
        // The single row exists before the early return, so callers can always read row 1.
        outTable.addRow();        
        
        if( ( out_tranf == Util.NULL_TRAN ) || ( leg < 0 ) )
        	return outTable;

		// Lower-cased so that "Recd" and similar spellings become "receive" for the checks below.
		String payRec = Str.toLower(out_tranf.getField( TRANF_FIELD.TRANF_PAY_REC.toInt(), leg, null));
		if(Str.iEqual(payRec, "recd") != 0)//if recd
			payRec =  "receive";
		
		// except for equity swaps and CFDs, pay/receive is reversed on every other leg
		if ((Str.iEqual(ins_type_name, "Equity-Swap") == 0)	&& 
			(Str.iEqual(ins_type_name, "Equity-CFD") == 0)	&&
			(isOddLegNum ^ leg % 2 == 0)) {
			// The flip applies when isOddLegNum differs from leg being even (== binds tighter than
			// ^). With an even param count it flips legs 0 and 2; with an odd count it flips legs
			// 1 and 3, which are the left-side legs in both cases. Floating legs are never
			// flipped.
			if (Str.iEqual(payRec, "pay") != 0)
				payRec = "receive";
			else if (Str.iEqual(payRec, "receive") != 0)
				payRec = "pay";
		}
		
		outTable.setString("olfPayRec", 1, payRec);
		outTable.setString("olfFxFlt", 1, out_tranf.getField(TRANF_FIELD.TRANF_FX_FLT.toInt(), leg, null));
		outTable.setString("olfPymtCcy", 1,  out_tranf.getField(TRANF_FIELD.TRANF_CURRENCY.toInt(), leg, null));
		outTable.setString("olfNotnlCcy", 1,  out_tranf.getField(TRANF_FIELD.TRANF_NOTNL_CURRENCY.toInt(), leg, null));

		outTable.setString("olfNotnl", 1,  out_tranf.getField(TRANF_FIELD.TRANF_NOTNL.toInt(), leg, null));
		outTable.setString("olfRate", 1,  out_tranf.getField(TRANF_FIELD.TRANF_RATE.toInt(), leg, null));
		// An empty yield basis is shown as "N/A" on fixed legs; floating legs write the raw value.
		String yieldBasis = out_tranf.getField(TRANF_FIELD.TRANF_YIELD_BASIS.toInt(), leg, null);
		if (Str.isEmpty(yieldBasis) != 0) {
			yieldBasis = "N/A";
		}
		outTable.setString("olfYldBasis", 1,  yieldBasis);
		String pymtPeriod = out_tranf.getField(TRANF_FIELD.TRANF_PYMT_PERIOD.toInt(), leg, null);
		// One raw period such as "3m" feeds two fields: the long name "3 months" and the category
		// "quarterly".
		outTable.setString("olfPymtPeriod", 1, getPeriodLongName(pymtPeriod));
		outTable.setString("olfPymtCategory", 1, getPeriodCategory(pymtPeriod));
		outTable.setString("olfHolSchd", 1, out_tranf.getField(TRANF_FIELD.TRANF_HOL_LIST.toInt(), leg, null));
		outTable.setString("olfPymtConv", 1, getPaymentConvertionFullName(out_tranf.getField(TRANF_FIELD.TRANF_PAYMENT_CONV.toInt(), leg, null)));

		// A null buy/sell or put/call value is stored as an empty string.
		String sStr = out_tranf.getField(TRANF_FIELD.TRANF_ODC_BUY_SELL.toInt(), leg, null);
		outTable.setString("olfBuySell", 1, sStr!=null?sStr:"");
		sStr = out_tranf.getField(TRANF_FIELD.TRANF_PUT_CALL.toInt(), leg, null);
		outTable.setString("olfPutCall", 1, sStr!=null?sStr:"");
		outTable.setString("olfPriceUnitConv", 1, out_tranf.getField(TRANF_FIELD.TRANF_PRICE_UNIT_CONV.toInt(), leg, null));
		outTable.setString("olfUnitConvFactor", 1, out_tranf.getField(TRANF_FIELD.TRANF_UNIT_CONV_FACTOR.toInt(), leg, null));
        
        return outTable;
    }

    /**
     * Builds a one-row table of string fields for a floating leg, with column names equal to leg 1
     * item names. It returns the empty row for a null transaction, a negative leg, or a non-first
     * leg of a one-param option deal. Otherwise it fills reset, averaging, spread and index
     * fields, and looks up the index label in idx_def.
     */
    Table getDealFloatLegTable( int toolset, Transaction out_tranf, int leg, int ins_seq_num, int ins_para_seq_num ) throws OException
    {
        Table outTable       = null;
        
        outTable = Table.tableNew("Floating Leg Table");
        outTable.addCol("olfAvgPeriod", COL_TYPE_ENUM.COL_STRING);
        outTable.addCol("olfAvgType", COL_TYPE_ENUM.COL_STRING);
        outTable.addCol("olfCompPeriod", COL_TYPE_ENUM.COL_STRING);
        outTable.addCol("olfFloatSpd", COL_TYPE_ENUM.COL_STRING);
        outTable.addCol("olfFxFlt", COL_TYPE_ENUM.COL_STRING);
        outTable.addCol("olfHolSchd", COL_TYPE_ENUM.COL_STRING);
        outTable.addCol("olfIndexTenor", COL_TYPE_ENUM.COL_STRING);
        outTable.addCol("olfNotnl", COL_TYPE_ENUM.COL_STRING);
        outTable.addCol("olfNotnlCcy", COL_TYPE_ENUM.COL_STRING);
        outTable.addCol("olfPayRec", COL_TYPE_ENUM.COL_STRING);
        outTable.addCol("olfProjIndex", COL_TYPE_ENUM.COL_STRING);
        outTable.addCol("olfPymtCategory", COL_TYPE_ENUM.COL_STRING);
        outTable.addCol("olfPymtCcy", COL_TYPE_ENUM.COL_STRING);
        outTable.addCol("olfPymtConv", COL_TYPE_ENUM.COL_STRING);
        outTable.addCol("olfPymtPeriod", COL_TYPE_ENUM.COL_STRING);
        outTable.addCol("olfRate", COL_TYPE_ENUM.COL_STRING);
        outTable.addCol("olfRefSource", COL_TYPE_ENUM.COL_STRING);
        outTable.addCol("olfRstHolSchd", COL_TYPE_ENUM.COL_STRING);
        outTable.addCol("olfYldBasis", COL_TYPE_ENUM.COL_STRING);
        outTable.addCol("olfIdxLabel", COL_TYPE_ENUM.COL_STRING);
        outTable.addCol("olfBuySell", COL_TYPE_ENUM.COL_STRING);
        outTable.addCol("olfPutCall", COL_TYPE_ENUM.COL_STRING);
        outTable.addCol("olfPriceUnitConv", COL_TYPE_ENUM.COL_STRING);
        outTable.addCol("olfUnitConvFactor", COL_TYPE_ENUM.COL_STRING);
        
        outTable.addRow();
        
        if( ( out_tranf == Util.NULL_TRAN ) || ( leg < 0 ) )
        	return outTable;

        // For an option toolset deal with a single param, any leg above 0 does not exist, so the
        // empty row is returned.
        if( ( toolset == TOOLSET_ENUM.OPTION_TOOLSET.toInt() ) &&
        	( out_tranf.getNumParams() == 1 ) && ( leg > 0 ) )
        	return outTable;
        
		// The averaging type is read only when an averaging period is set: an empty period or
		// "n/a" gives "N/A".
		outTable.setString("olfPymtCcy", 1,  out_tranf.getField(TRANF_FIELD.TRANF_CURRENCY.toInt(), leg, null));
		outTable.setString("olfNotnl", 1,  out_tranf.getField(TRANF_FIELD.TRANF_NOTNL.toInt(), leg, null));
		
        outTable.setString("olfYldBasis", 1,  out_tranf.getField(TRANF_FIELD.TRANF_YIELD_BASIS.toInt(), leg, null));
		String pymtPeriod = out_tranf.getField(TRANF_FIELD.TRANF_PYMT_PERIOD.toInt(), leg, null);
        outTable.setString("olfPymtPeriod", 1, getPeriodLongName(pymtPeriod));
        outTable.setString("olfPymtCategory", 1, getPeriodCategory(pymtPeriod));
        outTable.setString("olfHolSchd", 1, out_tranf.getField(TRANF_FIELD.TRANF_HOL_LIST.toInt(), leg, null));
        outTable.setString("olfPymtConv", 1, getPaymentConvertionFullName(out_tranf.getField(TRANF_FIELD.TRANF_PAYMENT_CONV.toInt(), leg, null)));
        outTable.setString("olfRefSource", 1, out_tranf.getField(TRANF_FIELD.TRANF_REF_SOURCE.toInt(), leg, null));
        outTable.setString("olfProjIndex", 1, out_tranf.getField(TRANF_FIELD.TRANF_PROJ_INDEX.toInt(), leg, null));
        
        
		String avgPeriod = out_tranf.getField(TRANF_FIELD.TRANF_AVG_PERIOD.toInt(), leg, null);
        outTable.setString("olfAvgPeriod", 1, avgPeriod);
		String avgType;
		if (Str.iEqual(avgPeriod, "n/a") == 0 && Str.isEmpty(avgPeriod) == 0) {
			avgType = out_tranf.getField(TRANF_FIELD.TRANF_AVG_TYPE.toInt(), leg, null);
		} else {
			avgType = "N/A";
		}
        
        outTable.setString("olfAvgType", 1, avgType);
        outTable.setString("olfRstHolSchd", 1, out_tranf.getField(TRANF_FIELD.TRANF_RESET_HOL_LIST.toInt(), leg, null));
        outTable.setString("olfFloatSpd", 1, out_tranf.getField(TRANF_FIELD.TRANF_FLOAT_SPD.toInt(), leg, null));
        outTable.setString("olfCompPeriod", 1, getPeriodLongName(out_tranf.getField(TRANF_FIELD.TRANF_COMP_PERIOD.toInt(), leg, null)));
		// In the swap toolset, an "Unknown" reset status shows the rate as "UNKNOWN". Otherwise
		// the rate comes from getFloatSideFirstResetRate, which takes only the transaction and not
		// the leg.
		String sValStatus = out_tranf.getField(TRANF_FIELD.TRANF_RESET_VALUE_STATUS.toInt(), leg, null, ins_seq_num, ins_para_seq_num);
		if (toolset == TOOLSET_ENUM.SWAP_TOOLSET.toInt() && Str.iEqual(sValStatus, "Unknown") == 1) {
			outTable.setString("olfRate", 1, "UNKNOWN");
		} else {
			outTable.setString("olfRate", 1, getFloatSideFirstResetRate(out_tranf));
		}
        outTable.setString("olfNotnlCcy", 1, out_tranf.getField(TRANF_FIELD.TRANF_NOTNL_CURRENCY.toInt(), leg, null));

		String payRec = Str.toLower(out_tranf.getField(TRANF_FIELD.TRANF_PAY_REC.toInt(), leg, null));
		if(Str.iEqual(payRec, "recd") != 0) { payRec =  "receive"; }
		outTable.setString("olfPayRec", 1, payRec);

		outTable.setString("olfFxFlt", 1, out_tranf.getField(TRANF_FIELD.TRANF_FX_FLT.toInt(), leg, null));
        outTable.setString("olfIndexTenor", 1, getPeriodLongName(out_tranf.getField(TRANF_FIELD.TRANF_PROJ_INDEX_TENOR.toInt(), leg, null)));
        String projIdx = out_tranf.getField(TRANF_FIELD.TRANF_PROJ_INDEX.toInt(), leg, null);
        String projIdxLabel = "";
        if (projIdx != null) {
        	// Single quotes in the index name are doubled so that the name forms one SQL string
        	// literal. Only rows with db_status 1 are read.
        	String queryString = "select label from idx_def where index_name='"+projIdx.replace("'", "''")+"' and db_status=1";
        	Table idxDef = Table.tableNew();
        	DBaseTable.execISql(idxDef, queryString);
        	// Takes the label from row 1, column 1 when any row is found; otherwise the label
        	// stays empty.
        	if (idxDef.getNumRows() > 0) {
        		projIdxLabel = idxDef.getString(1,1);
        	}
        	idxDef.destroy();
        }
        outTable.setString("olfIdxLabel", 1, projIdxLabel);
        String sStr = out_tranf.getField(TRANF_FIELD.TRANF_ODC_BUY_SELL.toInt(), leg, null);
		outTable.setString("olfBuySell", 1, sStr!=null?sStr:"");
		sStr = out_tranf.getField(TRANF_FIELD.TRANF_PUT_CALL.toInt(), leg, null);
		outTable.setString("olfPutCall", 1, sStr!=null?sStr:"");
		outTable.setString("olfPriceUnitConv", 1, out_tranf.getField(TRANF_FIELD.TRANF_PRICE_UNIT_CONV.toInt(), leg, null));
		outTable.setString("olfUnitConvFactor", 1, out_tranf.getField(TRANF_FIELD.TRANF_UNIT_CONV_FACTOR.toInt(), leg, null));
        
        return outTable;
    }
    
    /**
     * Reads a leg's payment profile rows and returns a table whose row 1 holds the first payment
     * date as olfFirstPymtDate and the last as olfLastPymtDate. Example with profile rows 1 to 4
     * sorted: row 1's own date is the first date, and row 4's date is copied into row 1's
     * olfLastPymtDate.
     */
    Table getProfilePymtDateTable(int ins_num, int param_seq_num) throws OException {
    	Table profileTbl = Util.NULL_TABLE;
    	
    	String columns = "param_seq_num, profile_seq_num, pymt_date";
    	String table_name = "profile";
    	String where_clause ="ins_num = "+ins_num+" and param_seq_num = " + param_seq_num;
    	
    	profileTbl = Table.tableNew(table_name);
    	
    	loadDB(profileTbl, columns, table_name, where_clause);
    	
    	// With no profile rows, one blank row is added so that the row 1 reads below still have a
    	// row.
    	if(profileTbl.getNumRows() <= 0)
    		profileTbl.addRow();
    	
    	// Sorting by param then profile sequence makes row 1 the earliest period and the last row
    	// the final one.
    	profileTbl.group("param_seq_num, profile_seq_num");
    	
    	profileTbl.setColFormatAsDate("pymt_date", DATE_FORMAT.DATE_FORMAT_DMLY_NOSLASH, DATE_LOCALE.DATE_LOCALE_DEFAULT);
    	profileTbl.convertColToString(profileTbl.getColNum("pymt_date"));
        
       	profileTbl.setColName("pymt_date", "olfFirstPymtDate");
       	profileTbl.addCol("olfLastPymtDate", COL_TYPE_ENUM.COL_STRING);
       	// Reads the final row after sorting; with only one row, first and last date are the same.
       	profileTbl.setString("olfLastPymtDate", 1, profileTbl.getString("olfFirstPymtDate", profileTbl.getNumRows()));

    	return profileTbl;
    }
    
    /**
     * Utility Function to add a post-fix to all column names of a table
     * 
     * @throws OException
     */
    private static void addPostfixToAllCols(Table input, String postfix) throws OException {
		// Counts down over the 1-based columns, appending the postfix to each name.
		int j = input.getNumCols();
		while (j-->0){
			input.setColName(j+1, input.getColName(j+1) + postfix);
		}
	}

	/** 
     * This method is designed to get a float side rate.
     *
     * @param tran        - a deal transaction
     *
     * @return
     *   A rate string.
     * @throws OException 
     */
    public static String getFloatSideFirstResetRate(Transaction tran) throws OException {
    	
    	// Reads reset_view's value for the instrument's reset_seq_num 0 and returns it scaled by
    	// 100 as text, for example 0.0525 becomes 5.25 before formatting with precision 6. A null
    	// transaction, a failed load or an empty result gives an empty string and an error log.
    	// When several rows match, row 1 is used.
    	String columns = "value";
    	String tableName = "reset_view";
    	
        String rate=null;
        
    	if (tran == Util.NULL_TRAN) {
    		PluginLog.error("Invalid Transaction found when calling getFloatSideFirstResetRate()!");
    		return Str.strNew();
    	}

    	// The instrument number is taken from param 0 of the transaction.
    	String whereClause = "reset_seq_num = 0 and ins_num = " + tran.getFieldInt(TRANF_FIELD.TRANF_INS_NUM.toInt(), 0, null);
    	
    	Table resetTable= Table.tableNew(tableName);
    	
    	if ((loadDB(resetTable, columns, tableName, whereClause)== 1) &&
    	(resetTable.getNumRows() > 0) )
    	{
			// The stored value is a fraction; multiplying by 100 gives the percentage shown on the
			// document.
			double pct = resetTable.getDouble(1, 1);
			double result = 100 * pct;
			rate = Str.doubleToStr(result, 6);	    		
    	}
    	else
    	{
    		rate = Str.strNew();
    		PluginLog.error("reset rate not found from " + tableName + " table");
    	}
    	    	
    	resetTable.destroy();
    	
    	return rate;
    }
    
	
    /**
     * Expands three convention abbreviations ("Mod. Follow", "Follow", "Mod. Preceeding") to full
     * names; any other value is copied unchanged.
     */
    private static String getPaymentConvertionFullName(String shortName) throws OException {
    	String longName = "";
    	if (Str.iEqual(shortName, "Mod. Follow") == 1)
    		longName = "Modified Following";
    	else if (Str.iEqual(shortName, "Follow") == 1){
    		longName = "Following";
    	}else if (Str.iEqual(shortName, "Mod. Preceeding") == 1){
    		longName = "Modified Preceeding";
    	}else{
    		longName = Str.copy(shortName);
    	}
    	return longName;
	}
    
    /**
     * Maps "1m", "3m", "6m" and "12m" (case-insensitive) to frequency words. Any other code
     * becomes "every" plus its long name, for example "2w" gives "every 2 weeks" and "n/a" gives
     * "every n/a".
     */
    private static String getPeriodCategory(String periodName) throws OException {
    	String category = "";
    	if (Str.iEqual(periodName, "1m") == 1){//monthly
    		category = "monthly";
    	}else if (Str.iEqual(periodName, "3m") == 1){//quarterly
    		category = "quarterly";
    	}else if (Str.iEqual(periodName, "6m") == 1){//semiannually
    		category = "semiannually";
    	}else if (Str.iEqual(periodName, "12m") == 1){//annually
    		category = "annually";
    	}else{
    		category = "every " + getPeriodLongName(periodName);
    	}
    	return category;
    }
    
    /**
     * Turns a period code into words by splitting off the last character as the unit. Example
     * "6m": ord "6", unit " month", and 6 > 1 adds "s", giving "6 months"; "1y" gives "1 year".
     */
    private static String getPeriodLongName(String period) throws OException {
    	// n/a or empty periods are returned unchanged
    	if ((Str.iEqual(period, "n/a") == 1) || (Str.isEmpty(period) == 1))
    		return Str.copy(period);
    	
    	String periodLongName = "";
    	int d_pos = Str.len(period) - 1;
    	 	    	
    	// The last character is the unit; everything before it is the count.
    	char dim = Str.substr(period, d_pos, 1).charAt(0);
    	String ord = Str.substr(period, 0, d_pos);
    	String unitName = "";
    	
    	switch (dim) {//dimension
		case 'd':
			unitName = " day";
			break;
		case 'w':
			unitName = " week";
			break;
		case 'm':
			unitName = " month";
			break;
		case 'y':
			unitName = " year";
			break;
		// An unknown or upper-case unit gives no unit word, so "5X" becomes "5s" through the
		// plural rule below.
		default:
			unitName = Str.strNew();
			break;
		}
    	
		// Only counts above one are pluralised, so "1d" stays "1 day".
		if (Str.strToInt(ord) > 1) {			
			periodLongName = ord + unitName + "s";// translate into plural 
		} else {
			periodLongName = ord + unitName;
		}
		    	
		return periodLongName;
	}
    

    /**
     * Loads the given columns of a table with a where clause into retval. It returns 1 only when
     * the load reports success and the result has columns; every other case logs the SQL and
     * returns 0.
     */
    private static int loadDB(Table retval, String columns, String tableName, String where_clause) throws OException {
    	int nRetVal = 0;
    	String message = "Retrieving data from database table " + tableName + "...";
    	PluginLog.debug(message);
    	// Success is judged by comparing the load's return code with OLF_RETURN_SUCCEED.
    	if(DBaseTable.loadFromDbWithSQL(retval, columns, tableName, where_clause) == OLF_RETURN_CODE.OLF_RETURN_SUCCEED.toInt())
    	{
    		// A successful call that produced no columns is still treated as a failure.
    		if(retval.getNumCols() > 0)
    		{
    			message = "done.";
    			nRetVal = 1;
    		}
    		else
    		{
    			PluginLog.error("Call to database failed!  SQL: select " + columns +
    					" from " + tableName + " where " + where_clause);
    		}
    	}
    	else
    	{
    		PluginLog.error("NOT_FOUND on error when calling DBaseTable.loadFromDbWithSQL() SQL: select " +
    				columns + " form " + tableName + " where " + where_clause);
    	}
    	PluginLog.debug(message);
    	return nRetVal;
    }
}
