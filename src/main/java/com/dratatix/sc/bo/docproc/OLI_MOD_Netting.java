/*
 * Builds the data for a netting settlement document from the event data of a document-processing
 * run. execute either registers the selectable output items or, on the generation pass, calls
 * retrieveGenerationData. That method selects event rows into a work table, adds cash and tax
 * amounts, and looks up locations through database queries keyed by temporary query results. It
 * then writes a detailed table, an aggregated table and three totals into the generation data, one
 * for each item the item list requests. Work tables are registered with the shared Container field
 * so execute's finally block can view and destroy them.
 */
package com.dratatix.sc.bo.docproc;

import com.olf.openjvs.DBaseTable;
import com.olf.openjvs.IContainerContext;
import com.olf.openjvs.IScript;
import com.olf.openjvs.OCalendar;
import com.olf.openjvs.OException;
import com.olf.openjvs.PluginCategory;
import com.olf.openjvs.Ref;
import com.olf.openjvs.ScriptAttributes;
import com.olf.openjvs.Table;
import com.olf.openjvs.enums.COL_TYPE_ENUM;
import com.olf.openjvs.enums.DATE_FORMAT;
import com.olf.openjvs.enums.DATE_LOCALE;
import com.olf.openjvs.enums.SCRIPT_CATEGORY_ENUM;
import com.olf.openjvs.enums.SEARCH_ENUM;
import com.olf.openjvs.enums.SHM_USR_TABLES_ENUM;
import com.dratatix.util.constrepository.ConstRepository;
import com.dratatix.util.logging.PluginLog;

/**
 * Module to generate data for Netting document.
 */

@PluginCategory(SCRIPT_CATEGORY_ENUM.SCRIPT_CAT_STLDOC_MODULE)
@ScriptAttributes(allowNativeExceptions = false)
public class OLI_MOD_Netting extends OLI_MOD_ModuleBase implements IScript {

    /**
     * Date format and locale applied to every date column of the netting table before its columns
     * are turned into text.
     */
    private static DATE_FORMAT _dateFormat = DATE_FORMAT.DATE_FORMAT_DMLY_NOSLASH;
    private static DATE_LOCALE _dateLocale = DATE_LOCALE.DATE_LOCALE_DEFAULT;

    /**
     * Id looked up in the document type table; its name, with spaces turned into underscores, is
     * the suffix of the per-document-type event data columns read below.
     */
    private static final int STLDOC_DOCUMENT_TYPE_INVOICE = 1;

    /* Constants Repository variables */
    private ConstRepository       _constRepo;

    /* View various tables during the run */
    protected static boolean      _viewTables           = false;

    /**
     * Collects the work tables built during one run; it is created fresh in execute and destroyed
     * in execute's finally block.
     */
    private Container             _container            = null;

    /**
     * The arguments table's GetItemList flag picks the pass: 1 fills the item list offered for
     * selection, and any other value gathers the data and hands argt to setXmlData. A copy of argt
     * goes into the container so it can be viewed with the other tables in debug mode. Exceptions
     * are logged rather than rethrown, and the container is viewed and destroyed whether or not
     * the work succeeded.
     */
    @Override
    public void execute(IContainerContext context) throws OException {
        
        // Initialise constant repository variables to default values
        _constRepo = new ConstRepository("BackOffice", "OLI-Netting");
        // Created before the try block because the finally block views and destroys it on every
        // path.
        _container = new Container();

        // Init the log file
        initPluginLog();

        try {
            Table argt = context.getArgumentsTable();
            _container.addCopy("argt", argt, _viewTables);

            if (argt.getInt("GetItemList", 1) == 1) {
                PluginLog.info("Generating item list");
                createItemsForSelection(argt.getTable("ItemList", 1));
            }
            else {
                PluginLog.info("Retrieving gen data");
                retrieveGenerationData();
                setXmlData(argt, this.getClass().getSimpleName());

            }

        } catch (Exception e) {
            // Catch everything and log the error message
            PluginLog.error("Exception: " + e.getMessage());
        } finally {
        	_container.view(this.getClass().getSimpleName(), _viewTables );
            // Cleans up the memory
            _container.destroy();
        }

        // Runs after the cleanup, so the log status is reported even when an exception was caught
        // and logged above.
        PluginLog.exitWithStatus();
    }

    /**
     * Initialises the PluginLog from Constant repository
     */
    private void initPluginLog() {
        // Initialise the output
        String logLevel = "Error";
        String logFile = this.getClass().getSimpleName() + ".log";
        String logDir = null;

        // Failures while reading settings or initialising the log are swallowed, so the module
        // still runs with whatever logging state results.
        try {
            // Each setting falls back to the default passed in, so an empty repository gives level
            // Error, a log file named after this class, and no directory.
            logLevel = _constRepo.getStringValue("logLevel", logLevel);
            logFile = _constRepo.getStringValue("logFile", logFile);
            logDir = _constRepo.getStringValue("logDir", logDir);

            // Without a directory the log is initialised with the level only, and the file name is
            // not used.
            if (logDir == null) {
                // Initialise the PluginLog
                PluginLog.init(logLevel);
            } else {
                // Initialise the PluginLog
                PluginLog.init(logLevel, logDir, logFile);
            }
        } catch (Exception e) {
        }

        try {
            // Table viewing is on only when the log level is debug and viewTablesInDebugMode is
            // yes, in any letter case; any other value or a failure keeps it off.
            _viewTables = (logLevel.equalsIgnoreCase(PluginLog.LogLevel.DEBUG) && _constRepo.getStringValue("viewTablesInDebugMode", "no").equalsIgnoreCase("yes"));
        } catch (Exception e) {
        }

    }

    /**
     * Registers the five output items under the OLI Netting category. Each internal name added
     * here is the key that retrieveGenerationData searches for in the item list before producing
     * that item.
     */
    private void createItemsForSelection(Table genItemList) throws OException {
        Table itemList = null;

        String moduleCategory = "OLI Netting";
        ItemList.add(genItemList, moduleCategory, "Netting Table (Flag)", "olfNettingFlag",  1);
        ItemList.add(genItemList, moduleCategory, "Netting Table Aggregated (Flag)", "olfNettingAggregatedFlag",  1);
        ItemList.add(genItemList, moduleCategory, "Total Amount", "olfPymtTotal",  1);
        ItemList.add(genItemList, moduleCategory, "Total Amount Cash", "olfPymtTotalCash",  1);
        ItemList.add(genItemList, moduleCategory, "Total Amount Tax", "olfPymtTotalTax",  1);
    }

    /**
     * Get the generation data.
     * 
     * @throws OException
     */
    @SuppressWarnings("unused")
    private void retrieveGenerationData() throws OException {
    	// Reads the event rows, the generation fields and the items chosen for this document from
    	// the base class.
    	Table tEventData = getEventDataTable();
    	Table tGenData   = getGenDataTable();
    	Table tItemList  = getItemListTable();

        // Ensure the generation data has at least one row
        if (tGenData.getNumRows() == 0) {
            // Every field is written to row 1, so an empty generation table needs one row first.
            tGenData.addRow();
        }

        int doc_type_id = STLDOC_DOCUMENT_TYPE_INVOICE;
        String doc_type = Ref.getName(SHM_USR_TABLES_ENUM.STLDOC_DOCUMENT_TYPE_TABLE, doc_type_id);
        if (doc_type == null || doc_type.trim().length() == 0) {
            PluginLog.warn("No Document Type found for id: " + doc_type_id);
        } else {
            PluginLog.debug("Doc type is '" + doc_type + "'");
        }
        // For example, a type named Final Invoice yields the suffix Final_Invoice, so the
        // reference column becomes our_ref_Final_Invoice.
        String doc_type_postfix = doc_type.replaceAll(" ", "_");
        String our_ref_fld = "our_ref"+ "_" + doc_type_postfix;
        String cpt_ref_fld = "cpt_ref"+ "_" + doc_type_postfix;
        String ext_ref_fld = "ext_ref"+ "_" + doc_type_postfix;
        String settle_amount_fld = "settle_amount"+ "_" + doc_type_postfix;
        String pymt_due_date_fld = "pymt_due_date"+ "_" + doc_type_postfix;
        String invoice_date_fld = "invoice_date"+ "_" + doc_type_postfix;
        String this_doc_num_fld = "this_doc_num"+ "_" + doc_type_postfix;
        
        // Column numbers start at 1, so a result above 0 means the event data carries that
        // per-type column; only present columns are selected and later used in keys and sums.
        boolean has_our_ref_fld = tEventData.getColNum(our_ref_fld) > 0;
        boolean has_cpt_ref_fld = tEventData.getColNum(cpt_ref_fld) > 0;
        boolean has_ext_ref_fld = tEventData.getColNum(ext_ref_fld) > 0;
        boolean has_settle_amount_fld = tEventData.getColNum(settle_amount_fld) > 0;
        boolean has_pymt_due_date_fld = tEventData.getColNum(pymt_due_date_fld) > 0;
        boolean has_invoice_date_fld = tEventData.getColNum(invoice_date_fld) > 0;
        boolean has_this_doc_num_fld = tEventData.getColNum(this_doc_num_fld) > 0;

        int tblR;

        // Fixed event columns come first, then the optional per-type columns, as one
        // comma-separated select list.
        StringBuilder sb = new StringBuilder();
        sb.append("event_num");
        sb.append(",deal_tracking_num");
        sb.append(",tran_num");
        sb.append(",ins_num");
        sb.append(",ins_para_seq_num");
        sb.append(",actual_amount");
        sb.append(",saved_settle_amount");
        sb.append(",settle_ccy");
        sb.append(",cflow_type");
        sb.append(",ins_type");
        sb.append(",buy_sell");
        sb.append(",pymt_due_date");
        if (has_our_ref_fld) {
            sb.append("," + our_ref_fld);
        }
        if (has_cpt_ref_fld) {
            sb.append("," + cpt_ref_fld);
        }
        if (has_ext_ref_fld) {
            sb.append("," + ext_ref_fld);
        }
        if (has_settle_amount_fld) {
            sb.append("," + settle_amount_fld);
        }
        if (has_pymt_due_date_fld) {
            sb.append("," + pymt_due_date_fld);
        }
        if (has_invoice_date_fld) {
            sb.append("," + invoice_date_fld);
        }
        if (has_this_doc_num_fld) {
            sb.append("," + this_doc_num_fld);
        }
        String selectedCols = sb.toString();
        Table tNetting = Table.tableNew("Netting");
        _container.add("Netting - work data", tNetting);
        // Only event rows with a positive event number are taken.
        tNetting.select(tEventData, selectedCols, "event_num GT 0");
        // Two float columns that receive the per-type settle amount split by event type; they stay
        // 0 when the settle amount column is absent.
        tNetting.addCols("F(cash_amount_Invoice)F(tax_amount_Invoice)");
        if (has_settle_amount_fld) {
        	// The cash column takes the settle amount of event rows with the same event number and
        	// event_type 14, and the tax column takes those with event_type 98.
        	tNetting.select(tEventData, settle_amount_fld + "(cash_amount_Invoice)", "event_num EQ $event_num AND event_type EQ 14");
        	tNetting.select(tEventData, settle_amount_fld + "(tax_amount_Invoice)", "event_num EQ $event_num AND event_type EQ 98");
        }
        
        // An empty location column, placed just before buy_sell, is filled from the location
        // lookups below.
        tNetting.insertCol("location", "buy_sell", COL_TYPE_ENUM.COL_STRING);
        // row_id is put first and numbered 1, 2, 3 and so on; it is the key that links location
        // rows back to their netting row.
        tNetting.insertCol("row_id", 1, COL_TYPE_ENUM.COL_INT);
        tNetting.setColIncrementInt(1, 1, 1);
        
        // Copied after numbering, so every location row carries the row_id, trade, instrument and
        // reference columns of its netting row.
        Table tLocation = tNetting.copyTable();
        _container.add("Netting - location", tLocation);

        // The trade and instrument numbers are inserted as temporary query results whose ids the
        // SQL below joins on; they are cleared in the finally block once the queries have run.
        int trade_qid = BO_CommonLogic.Query.tableQueryInsert(tNetting, "tran_num");
        int ins_qid = BO_CommonLogic.Query.tableQueryInsert(tNetting, "ins_num");

        {
            sb.setLength(0);
            // Physical instrument parameters: location, zone, pipeline and product per parameter,
            // using left joins so parameters lacking physical data still return a row.
            sb.append("select ip.ins_num, ip.param_seq_num ins_para_seq_num, ph.pricing_level, ip.param_id, ip.param_group, pa.product_id, p.unit, p.ins_type commodity, id.idx_group, p.pipeline_name, z.zone_name, l.location_name, l.loc_long_name, pa.time_zone,  l.time_zone_id location_time_zone, p.time_zone pipeline_time_zone from ins_parameter ip ");
            sb.append("join query_result q   on q.query_result=ip.ins_num and q.unique_id=").append(ins_qid).append(" ");
            sb.append("left join phys_header ph");
            sb.append("   on ip.ins_num=ph.ins_num");
            sb.append(" left join gas_phys_param pa");
            sb.append("   on ip.ins_num=pa.ins_num and ip.param_group=pa.param_seq_num");
            sb.append(" left join gas_phys_location l");
            sb.append("   on pa.location_id = l.location_id");
            sb.append(" left join gas_phys_zones z");
            sb.append("   on l.zone_id=z.zone_id and l.pipeline_id=z.pipeline_id");
            sb.append(" left join gas_phys_pipelines p");
            sb.append("   on l.pipeline_id=p.pipeline_id");
            sb.append(" left join parameter pm");
            sb.append("   on ip.ins_num=pm.ins_num and ip.param_seq_num=pm.param_seq_num");
            sb.append(" left join idx_def id");
            sb.append("   on pm.proj_index=id.index_id and id.db_status=1");
            String sPhys = sb.toString();

            sb.setLength(0);
            // Power trade data: the location is the delivery point when buy_sell is 1 and the
            // receipt point otherwise; the inner join keeps only trades that have power auxiliary
            // data.
            sb.append("select t.tran_num, t.deal_tracking_num, d.commodity, d.region, d.ctl_area_id, a.id_number sub_ctl_area_id, a.name sub_ctl_area_name, a.inactive sub_ctl_area_inactive, case t.buy_sell when 1 then d.pt_of_delivery_loc else d.pt_of_receipt_loc end as location, d.time_zone, d.product from ab_tran t ");
            sb.append("join query_result q   on q.query_result=t.tran_num and q.unique_id=").append(trade_qid).append(" ");
            sb.append("join pwr_tran_aux_data d   on t.tran_num=d.tran_num ");
            sb.append("left join pwr_sub_ctl_area a   on d.region=a.region and d.ctl_area_id=a.ctl_area");
            String sTrade = sb.toString();

            sb.setLength(0);
            // Power parameters per instrument, read into the fifth result table.
            sb.append("select pa.ins_num, pa.param_seq_num, pa.location_id, pa.commodity, pa.sub_commodity, pa.product, pa.time_zone ");
            sb.append(" from pwr_phys_param pa");
            sb.append(" where 1=1 and pa.ins_num in (select query_result from query_result where unique_id=").append(ins_qid).append(")");
            String sPower = sb.toString();

            // Holds the query result tables, one per row
            Table sqlResultsContainer = Table.tableNew("ABCDE");
            _container.add("Netting - location", sqlResultsContainer);
            // One table column and five rows, each holding an empty result table for one query;
            // rows 1, 2 and 5 receive the physical, trade and power results.
            sqlResultsContainer.addCols("A(tbl)");
            sqlResultsContainer.addNumRows(5);
            tblR = 1;
            sqlResultsContainer.setTable(1, tblR++, Table.tableNew("A"));
            sqlResultsContainer.setTable(1, tblR++, Table.tableNew("B"));
            sqlResultsContainer.setTable(1, tblR++, Table.tableNew("C"));
            sqlResultsContainer.setTable(1, tblR++, Table.tableNew("D"));
            sqlResultsContainer.setTable(1, tblR++, Table.tableNew("E"));

            boolean getPhys = true;
            boolean getTrade = true;
            boolean getPower = true;

            try {
                Table tPhys = sqlResultsContainer.getTable(1, 1);

                if (getPhys) {
                    DBaseTable.execISql(tPhys, sPhys);
                    if (tPhys.getNumRows() > 0) {
                        int locationR = tPhys.getNumRows();
                        // Walking from the last row to the first, rows whose commodity is 0 take
                        // the index group of their projection index instead.
                        while (locationR > 0) {
                            if (tPhys.getInt("commodity", locationR) == 0) {
                                tPhys.setInt("commodity", locationR, tPhys.getInt("idx_group", locationR));
                            }
                            locationR--;
                        }
                        int colNum = tPhys.getColNum("commodity");
                        // Each id column is formatted against its reference table and then
                        // converted, so it holds the reference name as text.
                        tPhys.setColFormatAsRef(colNum, SHM_USR_TABLES_ENUM.IDX_GROUP_TABLE);
                        tPhys.convertColToString(colNum);
                        colNum = tPhys.getColNum("time_zone");
                        tPhys.setColFormatAsRef(colNum, SHM_USR_TABLES_ENUM.TIME_ZONE_TABLE);
                        tPhys.convertColToString(colNum);
                        colNum = tPhys.getColNum("product_id");
                        tPhys.setColFormatAsRef(colNum, SHM_USR_TABLES_ENUM.PWR_PRODUCT_TABLE);
                        tPhys.convertColToString(colNum);

                        // Copies each parameter's location name into the matching location rows,
                        // matched on instrument number and parameter sequence.
                        tLocation.select(tPhys, "location_name(location)", "ins_num EQ $ins_num AND ins_para_seq_num EQ $ins_para_seq_num");
                    }
                }
                Table tTrade = sqlResultsContainer.getTable(1, 2);

                if (getTrade) {
                    DBaseTable.execISql(tTrade, sTrade);

                    if (tTrade.getNumRows() > 0) {
                        // Hidden columns stay in the table but are not shown when it is viewed.
                        tTrade.colHide("sub_ctl_area_id");
                        tTrade.colHide("sub_ctl_area_inactive");
                        int colNum = tTrade.getColNum("commodity");
                        tTrade.setColFormatAsRef(colNum, SHM_USR_TABLES_ENUM.IDX_GROUP_TABLE);
                        tTrade.convertColToString(colNum);
                        colNum = tTrade.getColNum("region");
                        tTrade.setColFormatAsRef(colNum, SHM_USR_TABLES_ENUM.PWR_REGION_TABLE);
                        tTrade.convertColToString(colNum);
                        colNum = tTrade.getColNum("ctl_area_id");
                        tTrade.setColFormatAsRef(colNum, SHM_USR_TABLES_ENUM.PWR_CTL_AREA_TABLE);
                        tTrade.convertColToString(colNum);
                        colNum = tTrade.getColNum("location");
                        tTrade.setColFormatAsRef(colNum, SHM_USR_TABLES_ENUM.PWR_LOCATION_TABLE);
                        tTrade.convertColToString(colNum);
                        colNum = tTrade.getColNum("time_zone");
                        tTrade.setColFormatAsRef(colNum, SHM_USR_TABLES_ENUM.TIME_ZONE_TABLE);
                        tTrade.convertColToString(colNum);
                        colNum = tTrade.getColNum("product");
                        tTrade.setColFormatAsRef(colNum, SHM_USR_TABLES_ENUM.PWR_PRODUCT_TABLE);
                        tTrade.convertColToString(colNum);

                        // Sets location from the power trade data for rows with the same deal
                        // number; this runs after the physical select.
                        tLocation.select(tTrade, "location", "deal_tracking_num EQ $deal_tracking_num");
                    }
                }

                Table tPower = sqlResultsContainer.getTable(1, 5);

                if (getPower) {
                    DBaseTable.execISql(tPower, sPower);

                    if (tPower.getNumRows() > 0) {

                    }
                }

            } finally {
                // Query ids are cleared only when they were allocated (above 0), and this runs
                // even when a query throws.
                if (trade_qid > 0) {
                    BO_CommonLogic.Query.clear(trade_qid);
                }
                if (ins_qid > 0) {
                    BO_CommonLogic.Query.clear(ins_qid);
                }
            }
        }
        
        // The trade and instrument ids were needed only for the lookups. From here on, row_id
        // alone links location rows to netting rows, and the netting outputs no longer carry these
        // ids.
        tLocation.delCol("tran_num");
        tLocation.delCol("ins_num");
        tLocation.delCol("ins_para_seq_num");

        tNetting.delCol("tran_num");
        tNetting.delCol("ins_num");
        tNetting.delCol("ins_para_seq_num");

        // No more location rows than netting rows is taken to mean at most one location per
        // row_id, which a direct select by row_id copies across.
        if (tLocation.getNumRows() <= tNetting.getNumRows()) {
            tNetting.select(tLocation, "location", "row_id EQ $row_id");
        }
        else {
            // Several locations per row: join them into a comma separated list
        	int locationNumRows = tLocation.getNumRows();
        	// Grouping by row_id and then location sorts the rows so that each row_id's locations
        	// are contiguous, which the LAST_IN_GROUP search relies on.
        	tLocation.group("row_id, location");
            int row = 1 ;
            while (row <= locationNumRows) {
                String lstr = "";
                int row_id = tLocation.getInt("row_id", row);
                int last_row = tLocation.findInt("row_id", row_id, SEARCH_ENUM.LAST_IN_GROUP);
                while (row <= last_row) {
                    // For locations A and B of row_id 3, lstr builds as ", A, B"; the leading two
                    // characters are then cut, giving "A, B".
                    lstr = lstr + ", " + tLocation.getString("location", row++);
                }
                if (lstr.length()> 2) {
                	lstr = lstr.substring(2);
                }
                // An unsorted search is used because tNetting has not been grouped; a row_id with
                // no netting row is skipped.
                int r = tNetting.unsortedFindInt("row_id", row_id);
                if (r > 0) {
                    tNetting.setString("location", r, lstr);
                }
            }
        }
        
        // Reference and date formats make convertAllColsToString render names and formatted dates
        // instead of raw ids and date numbers.
        tNetting.setColFormatAsRef("settle_ccy", SHM_USR_TABLES_ENUM.CURRENCY_TABLE);
        tNetting.setColFormatAsRef("cflow_type", SHM_USR_TABLES_ENUM.CFLOW_TYPE_TABLE);
        tNetting.setColFormatAsRef("ins_type", SHM_USR_TABLES_ENUM.INS_TYPE_TABLE);
        tNetting.setColFormatAsRef("buy_sell", SHM_USR_TABLES_ENUM.BUY_SELL_TABLE);
        tNetting.setColFormatAsDate("pymt_due_date", _dateFormat, _dateLocale);
        if (has_pymt_due_date_fld) {
            tNetting.setColFormatAsDate(pymt_due_date_fld, _dateFormat, _dateLocale);
        }
        if (has_invoice_date_fld) {
            tNetting.setColFormatAsDate(invoice_date_fld, _dateFormat, _dateLocale);
        }

        // Sorting by internal name lets each findString below locate its item; a result of 0 or
        // less means the item was not selected, and its output is skipped.
        tItemList.group("internal_field_name");
        tblR = tItemList.findString("internal_field_name", "olfNettingFlag", SEARCH_ENUM.FIRST_IN_GROUP);
        if (tblR > 0) {
            // The detailed output is a copy of the whole netting table, renamed to the item's
            // output field name, without row_id, and with every column as text.
            Table t = tNetting.copyTable();

            String tableName = tItemList.getString("output_field_name", tblR);
            t.setTableName(tableName);
            t.delCol("row_id");
            convertAllColsToString(t);
            _container.addCopy("olfNettingFlag", t, _viewTables);

            OLI_MOD_ModuleBase.GenData.setField(tGenData, t);
        }
        tblR = tItemList.findString("internal_field_name", "olfNettingAggregatedFlag", SEARCH_ENUM.FIRST_IN_GROUP);
        if (tblR > 0) {
            // cloneTable copies only the structure, so the aggregated table starts empty but with
            // the netting columns.
            Table t = tNetting.cloneTable();

            String tableName = tItemList.getString("output_field_name", tblR);
            t.setTableName(tableName);
            sb.setLength(0);
            // Gives one row per distinct combination of reference, currency, buy/sell, due date
            // and the optional columns present; these columns form the aggregation key.
            sb.append("DISTINCT, ").append(our_ref_fld).append(",settle_ccy").append(",buy_sell").append(",pymt_due_date");
            if (has_cpt_ref_fld) {
                sb.append("," + cpt_ref_fld);
            }
            if (has_ext_ref_fld) {
                sb.append("," + ext_ref_fld);
            }
            if (has_pymt_due_date_fld) {
                sb.append("," + pymt_due_date_fld);
            }
            if (has_invoice_date_fld) {
                sb.append("," + invoice_date_fld);
            }
            if (has_this_doc_num_fld) {
                sb.append("," + this_doc_num_fld);
            }
            
            // Rows with a negative settle_ccy are left out.
            t.select(tNetting, sb.toString(), "settle_ccy GE 0");
            // Renumbers row_id 1, 2, 3 over the aggregated rows for the location join below.
            t.setColIncrementInt("row_id", 1, 1);

            Table tLocation_aggr = t.copyTable();
            _container.add("Netting - location aggr", tLocation_aggr);
            sb.setLength(0);
            // Location rows match an aggregated row when every key column is equal, so each
            // aggregated row gets the locations of all its netting rows.
            sb.append(our_ref_fld).append(" EQ $").append(our_ref_fld).append(" AND settle_ccy EQ $settle_ccy");
            sb.append(" AND buy_sell EQ $buy_sell");
            sb.append(" AND pymt_due_date EQ $pymt_due_date");
            if (has_cpt_ref_fld) {
                sb.append(" AND " + cpt_ref_fld + " EQ $" + cpt_ref_fld);
            }
            if (has_ext_ref_fld) {
                sb.append(" AND " + ext_ref_fld + " EQ $" + ext_ref_fld);
            }
            if (has_pymt_due_date_fld) {
                sb.append(" AND " + pymt_due_date_fld + " EQ $" + pymt_due_date_fld);
            }
            if (has_invoice_date_fld) {
                sb.append(" AND " + invoice_date_fld + " EQ $" + invoice_date_fld);
            }
            if (has_this_doc_num_fld) {
                sb.append(" AND " + this_doc_num_fld + " EQ $" + this_doc_num_fld);
            }
            tLocation_aggr.select(tLocation, "location", sb.toString());
            // Duplicate location rows are dropped, so a location shared by several netting rows of
            // one group is listed once.
            tLocation_aggr.makeTableUnique();
            // The same single-or-comma-joined location rule as for the detailed table, now applied
            // per aggregated row.
            if (tLocation_aggr.getNumRows() <= t.getNumRows()) {
                t.select(tLocation_aggr, "location", "row_id EQ $row_id");
            }
            else {
            	int locationNumRows = tLocation_aggr.getNumRows();
            	tLocation_aggr.group("row_id, location");
                int row = 1 ;
                while (row <= locationNumRows) {
                    String lstr = "";
                    int row_id = tLocation_aggr.getInt("row_id", row);
                    int last_row = tLocation_aggr.findInt("row_id", row_id, SEARCH_ENUM.LAST_IN_GROUP);
                    while (row <= last_row) {
                        lstr = lstr + ", " + tLocation_aggr.getString("location", row++);
                    }
                    if (lstr.length()> 2) {
                    	lstr = lstr.substring(2);
                    }
                    int r = t.unsortedFindInt("row_id", row_id);
                    if (r > 0) {
                        t.setString("location", r, lstr);
                    }
                }
            }
            sb.setLength(0);
            sb.append(our_ref_fld).append(" EQ $").append(our_ref_fld).append(" AND settle_ccy EQ $settle_ccy");
            sb.append(" AND buy_sell EQ $buy_sell");
            sb.append(" AND pymt_due_date EQ $pymt_due_date");
            if (has_cpt_ref_fld) {
                sb.append(" AND " + cpt_ref_fld + " EQ $" + cpt_ref_fld);
            }
            if (has_ext_ref_fld) {
                sb.append(" AND " + ext_ref_fld + " EQ $" + ext_ref_fld);
            }
            if (has_pymt_due_date_fld) {
                sb.append(" AND " + pymt_due_date_fld + " EQ $" + pymt_due_date_fld);
            }
            if (has_invoice_date_fld) {
                sb.append(" AND " + invoice_date_fld + " EQ $" + invoice_date_fld);
            }
            if (has_this_doc_num_fld) {
                sb.append(" AND " + this_doc_num_fld + " EQ $" + this_doc_num_fld);
            }
            // The same key condition as the location join, reused for the sums.
            String sumWhere = sb.toString();
            sb.setLength(0);
            // SUM adds the amounts of all netting rows matching the key into each aggregated row;
            // the settle, cash and tax amounts are included only when the per-type settle column
            // exists.
            sb.append("SUM");
            sb.append(", actual_amount").append(",saved_settle_amount");
            if (has_settle_amount_fld) {
                sb.append("," + settle_amount_fld + ",cash_amount_Invoice,tax_amount_Invoice");
            }
            
            t.select(tNetting, sb.toString(), sumWhere);
            // cflow_type is not part of the key, so it is set to -1 on every aggregated row.
            t.setColValInt("cflow_type", -1);
            t.delCol("row_id");
            convertAllColsToString(t);
            _container.addCopy("olfNettingAggregatedFlag", t, _viewTables);

            OLI_MOD_ModuleBase.GenData.setField(tGenData, t);
        }
        tblR = tItemList.findString("internal_field_name", "olfPymtTotal", SEARCH_ENUM.FIRST_IN_GROUP);
        if (tblR > 0) {
        	double d = 0.0;
        	// Sums the per-type settle amount over all netting rows; without that column the total
        	// is 0.
        	int settle_amount_col_num = tNetting.getColNum(settle_amount_fld);
        	if (settle_amount_col_num > 0) {
	            int row = tNetting.getNumRows();
	            while (row > 0) {
	                d += tNetting.getDouble(settle_amount_col_num, row--);
	            }
        	}
            // A one-cell float table converts the total to text with the table's number formatting
            // before it is stored as a plain generation field.
            Table t = Table.tableNew("olfPymtTotal");
            t.addCols("F(dbl2str)");
            t.setDouble(1, t.addRow(), d);
            t.convertColToString(1);
            _container.add(t);

            OLI_MOD_ModuleBase.GenData.setField(tGenData, tItemList.getString("output_field_name", tblR), t.getString(1, 1));
        	
        }
        tblR = tItemList.findString("internal_field_name", "olfPymtTotalCash", SEARCH_ENUM.FIRST_IN_GROUP);
        if (tblR > 0) {
        	double d = 0.0;
        	// The same total, taken over the cash column filled from event_type 14 rows.
        	int cash_amount_col_num = tNetting.getColNum("cash_amount_Invoice");
        	if (cash_amount_col_num > 0) {
	            int row = tNetting.getNumRows();
	            while (row > 0) {
	                d += tNetting.getDouble(cash_amount_col_num, row--);
	            }
        	}
            Table t = Table.tableNew("olfPymtTotal_Cash");
            t.addCols("F(dbl2str)");
            t.setDouble(1, t.addRow(), d);
            t.convertColToString(1);
            _container.add(t);

            OLI_MOD_ModuleBase.GenData.setField(tGenData, tItemList.getString("output_field_name", tblR), t.getString(1, 1));
        	
        }
        tblR = tItemList.findString("internal_field_name", "olfPymtTotalTax", SEARCH_ENUM.FIRST_IN_GROUP);
        if (tblR > 0) {
        	double d = 0.0;
        	// The same total, taken over the tax column filled from event_type 98 rows.
        	int tax_amount_col_num = tNetting.getColNum("tax_amount_Invoice");
        	if (tax_amount_col_num > 0) {
	            int row = tNetting.getNumRows();
	            while (row > 0) {
	                d += tNetting.getDouble(tax_amount_col_num, row--);
	            }
        	}
            Table t = Table.tableNew("olfPymtTotal_Tax");
            t.addCols("F(dbl2str)");
            t.setDouble(1, t.addRow(), d);
            t.convertColToString(1);
            _container.add(t);

            OLI_MOD_ModuleBase.GenData.setField(tGenData, tItemList.getString("output_field_name", tblR), t.getString(1, 1));
        	
        }
    }
    
    /**
     * Reads a generation field, parses it as a date and, when parsing gives a date (not -1),
     * writes it back in the given format. An empty value is left as it is, and any error is
     * swallowed so the field keeps its old text.
     */
    private void tryReformatDateInGenData(Table tGenData, String colName, DATE_FORMAT dateFormat, DATE_LOCALE dateLocale) {
    	try {
        	String value = getGenDataField(tGenData, colName);
        	if (value.length() > 0) {
        		int jd = OCalendar.parseString(value);
	        	if (jd != -1) {
	        	    OLI_MOD_ModuleBase.GenData.setField(colName, OCalendar.formatJd(jd, dateFormat, dateLocale));
	        	}
        	}
		} catch (Throwable t) {
		}
    }

    /**
     * Get the value from the data table using the name to find the correct field.
     * 
     * @param tGenData field data table
     * @param fieldName name of the field to find
     * @return value of the field or an empty string if it is not found
     * @throws OException
     */
    private String getGenDataField(Table tGenData, String fieldName) throws OException {
        // Reads the field from row 1, the row that retrieveGenerationData makes sure exists; a
        // missing column gives an empty string.
        String value = "";
        int col = tGenData.getColNum(fieldName);
        if (col > 0) {
            value = tGenData.getString(col, 1);
        }
        return value;
    }
    
}
