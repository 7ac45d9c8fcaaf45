/*
 * Copies tax linkage data onto the event info fields of the deals passed to an operations service
 * run. process first reads the field names and the rate-name column from the constants repository,
 * normalises the column and resolves the two event info type ids. It then stores the run's tran
 * numbers in query_result, so one subquery feeds both the cash/tax pairing query and the PPA
 * lookup. saveEventInfos walks the paired rows: it writes the linked cash event number and the
 * rate name to each tax event, the rate name to each cash event, and the rate name of the original
 * cash event to each PPA event, saving only events whose values change. The settings must be
 * resolved before any SQL runs, because the column copy and the event info lookups both depend on
 * them.
 */
package com.dratatix.sc.bo.docproc;

import com.olf.openjvs.DBaseTable;
import com.olf.openjvs.IContainerContext;
import com.olf.openjvs.IScript;
import com.olf.openjvs.OException;
import com.olf.openjvs.PluginCategory;
import com.olf.openjvs.Query;
import com.olf.openjvs.ScriptAttributes;
import com.olf.openjvs.Table;
import com.olf.openjvs.Transaction;
import com.olf.openjvs.enums.COL_TYPE_ENUM;
import com.olf.openjvs.enums.OLF_RETURN_CODE;
import com.olf.openjvs.enums.SCRIPT_CATEGORY_ENUM;
import com.olf.openjvs.enums.SEARCH_CASE_ENUM;
import com.dratatix.util.constrepository.ConstRepository;
import com.dratatix.util.logging.PluginLog;

@PluginCategory(value = SCRIPT_CATEGORY_ENUM.SCRIPT_CAT_OPS_SVC_TRADE)
@ScriptAttributes(allowNativeExceptions = false)
public class OLI_OpsPost_SaveTaxData implements IScript {

    /**
     * Created anew in execute before logging is set up; every setting lookup reads from it, so it
     * must be assigned before initPluginLog or process runs.
     */
    protected ConstRepository _constRepo;
    /**
     * Static, so it is shared by all instances of the class. It is true only when the log level is
     * DEBUG and viewTablesInDebugMode is "yes"; intermediate tables are then shown with viewTable.
     */
    protected static boolean _viewTables = false;

    /**
     * Defaults for the two event info type names and the rate-name column setting; process
     * replaces each with the repository value stored under the same key, falling back to these
     * strings.
     */
    private String TaxedEventNum_EventInfo = "Taxed Event Num";
    private String TaxRateName_EventInfo = "Tax Rate Name";
    /**
     * Both stay -1 until checkEventInfoFieldsExist finds the type; process throws before any SQL
     * uses them if either type is missing.
     */
    private int TaxedEventNum_EventInfo_Id = -1;
    private int TaxRateName_EventInfo_Id = -1;
    private String TaxRateName_ColName = "Tax Rate Name Column";
    /**
     * Only these select-list columns of getCashTaxTable can supply the rate name; element 0 is the
     * fallback for an unrecognised setting.
     */
    private final String[] validTaxRateNameColNames = {"short_name", "rate_name", "rate_description"};

    /**
     * Integer form of the success code, compared with the results of execISql.
     */
    protected static final int OLF_RETURN_SUCCEED = OLF_RETURN_CODE.OLF_RETURN_SUCCEED.jvsValue();

    public void execute(IContainerContext context) throws OException {
        _constRepo = new ConstRepository("BackOffice", "OLI-TaxSettlements");

        initPluginLog();

        try {
            process(context);
        } catch (Exception e) {
            // Any exception from process, including the setup OException, is only logged, so
            // exitWithStatus still runs.
            PluginLog.error("Exception: " + e.getMessage());
        }

        PluginLog.exitWithStatus();
    }

    protected void process(IContainerContext context) throws OException {
        // Each name serves as both the repository key and its default, so an absent key keeps the
        // built-in name.
        TaxedEventNum_EventInfo = tryRetrieveSettingFromConstRep(TaxedEventNum_EventInfo, TaxedEventNum_EventInfo);
        TaxRateName_EventInfo = tryRetrieveSettingFromConstRep(TaxRateName_EventInfo, TaxRateName_EventInfo);
        TaxRateName_ColName = tryRetrieveSettingFromConstRep(TaxRateName_ColName, TaxRateName_ColName);

        // Must run before getCashTaxTable, which copies from the column named here.
        verifyTaxRateNameColName();

        if (!checkEventInfoFieldsExist()) {
            throw new OException("Insufficient setup - see log for details");
        }
        if (_viewTables)
            context.getArgumentsTable().viewTable();

        // The tran_num column of Deal Info goes into query_result under a new unique_id; the same
        // subquery text is then given to both the pairing query and the PPA lookup.
        int queryId = Query.tableQueryInsert(context.getArgumentsTable().getTable("Deal Info", 1), "tran_num");
        Table cashEventNumsVsTaxEventNums = getCashTaxTable("select query_result tran_num from query_result where unique_id=" + queryId);

        try {
            saveEventInfos(cashEventNumsVsTaxEventNums, "select query_result tran_num from query_result where unique_id=" + queryId);
        } finally {
            cashEventNumsVsTaxEventNums.destroy();
            // Releases the query_result rows only after both getCashTaxTable and saveEventInfos have
            // used the subquery, also when saving fails.
            Query.clear(queryId);
        }
    }

    protected final void initPluginLog() {
        String logLevel = "Error";
        String logFile = this.getClass().getSimpleName() + ".log";
        String logDir = null;

        try {
            // A failing lookup keeps the earlier values and skips init; errors here are swallowed,
            // so logging setup never stops the run.
            logLevel = _constRepo.getStringValue("logLevel", logLevel);
            logFile = _constRepo.getStringValue("logFile", logFile);
            logDir = _constRepo.getStringValue("logDir", logDir);

            // Without a configured directory only the level is passed, and logFile is not used.
            if (logDir == null) {
                PluginLog.init(logLevel);
            } else {
                PluginLog.init(logLevel, logDir, logFile);
            }
        } catch (Exception e) {
        }
        try {
            _viewTables = logLevel.equalsIgnoreCase(PluginLog.LogLevel.DEBUG) && _constRepo.getStringValue("viewTablesInDebugMode", "no").equalsIgnoreCase("yes");
        } catch (Exception e) {
        }
    }

    protected final String tryRetrieveSettingFromConstRep(String name, String defaultValue) {
        try {
            // On an exception the passed default is kept and a warning is logged; the finally
            // block logs whichever value is returned.
            defaultValue = _constRepo.getStringValue(name, defaultValue);
        } catch (Exception e) {
            PluginLog.warn("Couldn't solve setting for: " + name + " - " + e.getMessage());
        } finally {
            PluginLog.debug(name + ": " + defaultValue);
        }

        return defaultValue;
    }

    private boolean checkEventInfoFieldsExist() throws OException {
        Table checkTable = Table.tableNew();
        // The type names are embedded in quotes in the IN list; the result holds the name in
        // column 1 and the id in column 2.
        DBaseTable.execISql(checkTable, "SELECT type_name, type_id FROM tran_event_info_types WHERE type_name IN ('" + TaxedEventNum_EventInfo + "','" + TaxRateName_EventInfo + "')");
        int row;
        // Both types are looked up and warned about before returning, so the log lists every
        // missing field at once. Each type that is found sets the id field used later in SQL.
        boolean taxedEventNumFound = (row = checkTable.unsortedFindString(1, TaxedEventNum_EventInfo, SEARCH_CASE_ENUM.CASE_SENSITIVE)) != -1;
        if (!taxedEventNumFound) {
            PluginLog.warn("Event Info Field '" + TaxedEventNum_EventInfo + "' doesn't exist. Check configuration.");
        } else {
            TaxedEventNum_EventInfo_Id = checkTable.getInt(2, row);
        }

        boolean taxRateNameFound = (row = checkTable.unsortedFindString(1, TaxRateName_EventInfo, SEARCH_CASE_ENUM.CASE_SENSITIVE)) != -1;
        if (!taxRateNameFound) {
            PluginLog.warn("Event Info Field '" + TaxRateName_EventInfo + "' doesn't exist. Check configuration.");
        } else {
            TaxRateName_EventInfo_Id = checkTable.getInt(2, row);
        }

        checkTable.destroy();

        return taxedEventNumFound && taxRateNameFound;
    }

    private void verifyTaxRateNameColName() {
        int pos = validTaxRateNameColNames.length;

        // Scans from the end. A case-insensitive match replaces the setting with the canonical
        // spelling, e.g. "Rate_Name" becomes "rate_name"; a value such as "abc" falls through to
        // short_name and is logged.
        while (--pos >= 0) {
            if (validTaxRateNameColNames[pos].equalsIgnoreCase(TaxRateName_ColName)) {
                TaxRateName_ColName = validTaxRateNameColNames[pos];
                return;
            }
        }

        TaxRateName_ColName = validTaxRateNameColNames[0];
        PluginLog.debug("Tax Rate Name Column: '" + TaxRateName_ColName + "'");
    }

    private Table getCashTaxTable(int queryId) throws OException {
        // Delegates with the number as text, which is placed directly inside the tran_num IN list
        // of the query.
        return getCashTaxTable("" + queryId);
    }

    private Table getCashTaxTable(String queryIdSql) throws OException {
        // Pairs each ins_tax row with one event aliased tax (type 98) and one aliased cash (type
        // 14) on the same tran and parameter seq. Via profile_seq_num, the sources must differ by
        // 20, 18 or 6; via cflow_seq_num, by 20 or 6. For example, cash source 1 pairs with tax
        // source 21, and cash source 17 with tax source 23.
        String sql = "select it.tran_num,cash.event_num cash_event_num,tax.event_num tax_event_num,it.tax_rate_id,tr.rate_name,tr.short_name,tr.rate_description\n"
                + "from ins_tax it,ab_tran_event cash,ab_tran_event tax,tax_rate tr\n"
                + "where tax.tran_num=it.tran_num and tax.event_type=98\n"
                + "  and tax.ins_para_seq_num=it.param_seq_num\n"
                + "  and tax.ins_seq_num=it.tax_seq_num\n"
                + "  and cash.tran_num=tax.tran_num and cash.event_type=14\n"
                + "  and cash.ins_para_seq_num=it.param_seq_num\n"
                + "  and\n"
                + "  ((cash.ins_seq_num=it.profile_seq_num\n"
                + "    and((cash.event_source in(1,21)and cash.event_source=(tax.event_source-20))\n"
                + "      or(cash.event_source in(3,21)and cash.event_source=(tax.event_source-18))\n"
                + "      or(cash.event_source in(17,23)and cash.event_source=(tax.event_source-6))\n"
                + "       )\n"
                + "    )or\n"
                + "    (cash.ins_seq_num=it.cflow_seq_num\n"
                + "    and((cash.event_source in(2,22)and cash.event_source=(tax.event_source-20))\n"
                + "      or(cash.event_source in(18,24)and cash.event_source=(tax.event_source-6))\n"
                + "      )\n"
                + "    )\n"
                + "  )\n"
                + "and tr.tax_rate_id=it.tax_rate_id\n"
                + "and it.tran_num in(" + queryIdSql + ")";

        PluginLog.debug("Loading data for " + queryIdSql);
        Table cashEventNumsVsTaxEventNums = Table.tableNew("Cash Events vs Tax Events");
        long start = System.currentTimeMillis();
        int ret = DBaseTable.execISql(cashEventNumsVsTaxEventNums, sql);
        long runTime = System.currentTimeMillis() - start;
        // On failure only the error is logged, and the table is returned without the tax_rate_name
        // column.
        if (ret != OLF_RETURN_SUCCEED) {
            PluginLog.error("Executing SQL failed:\n" + sql);
        } else {
            int numRows = cashEventNumsVsTaxEventNums.getNumRows();
            PluginLog.debug("Executing SQL done in " + runTime + " millis - " + numRows + " row" + (numRows == 1 ? "" : "s") + " returned");

            cashEventNumsVsTaxEventNums.addCol("tax_rate_name", COL_TYPE_ENUM.COL_STRING);
            // tax_rate_name mirrors whichever of short_name, rate_name or rate_description
            // verifyTaxRateNameColName chose, so later code reads one fixed column name.
            cashEventNumsVsTaxEventNums.copyCol(TaxRateName_ColName, cashEventNumsVsTaxEventNums, "tax_rate_name");

            if (_viewTables) {
                cashEventNumsVsTaxEventNums.viewTable();
            }
        }
        return cashEventNumsVsTaxEventNums;
    }

    private Table loadCurrentEventInfos(Table cashTaxTable) throws OException {

        long start = System.currentTimeMillis();
        PluginLog.debug("Storing event numbers in query table");

        // Both event-number columns go into query_result64_plugin under separate unique ids; the
        // SQL matches events from either id.
        int cashEventQueryId = Query.tableQueryInsert(cashTaxTable, "cash_event_num", "query_result64_plugin");
        int taxEventQueryId = Query.tableQueryInsert(cashTaxTable, "tax_event_num", "query_result64_plugin");
        long runTime = System.currentTimeMillis() - start;
        PluginLog.debug("Storing done in " + runTime + " millis");

        String sql = "select atei.event_num,atei.type_id,atei.value\n"
                + "from ab_tran_event_info atei,query_result64_plugin qr\n"
                + "where atei.type_id in(" + TaxRateName_EventInfo_Id + "," + TaxedEventNum_EventInfo_Id + ")\n"
                + "and atei.event_num=qr.query_result and qr.unique_id in(" + cashEventQueryId + "," + taxEventQueryId + ")";
        PluginLog.debug("Loading current event info values");
        Table result = Table.tableNew("Event Info");
        start = System.currentTimeMillis();
        int ret = DBaseTable.execISql(result, sql);
        runTime = System.currentTimeMillis() - start;
        if (ret != OLF_RETURN_SUCCEED) {
            PluginLog.error("Executing SQL failed:\n" + sql);
        } else {
            int numRows = result.getNumRows();
            PluginLog.debug("Executing SQL done in " + runTime + " millis - " + numRows + " row" + (numRows == 1 ? "" : "s") + " returned");
            // Pivots the result, which has one row per event and type. For example, event 500 with
            // rows (rate type, "X") and (taxed type, "600") becomes one row 500 / X / 600: copy
            // gets one row per distinct event_num, then each select fills one new column from the
            // rows of the matching type.
            result.addCols("S(tax_rate_name)S(taxed_event_num)");
            Table copy = result.cloneTable();
            result.copyColDistinct("event_num", copy, "event_num");

            copy.select(result, "value(tax_rate_name)", "event_num EQ $event_num AND type_id EQ " + TaxRateName_EventInfo_Id);
            copy.select(result, "value(taxed_event_num)", "event_num EQ $event_num AND type_id EQ " + TaxedEventNum_EventInfo_Id);

            // Replaces the per-type rows with the pivoted rows; type_id and value are not filled
            // in them.
            result.clearRows();
            copy.copyRowAddAll(result);

            copy.destroy();

            if (_viewTables) {
                result.viewTable();
            }
        }

        // Both query ids are cleared whether or not the SQL succeeded.
        Query.clear(cashEventQueryId);
        Query.clear(taxEventQueryId);

        return result;
    }

    private void saveEventInfos(Table cashEventNumsVsTaxEventNums, int cashEventQueryId) throws OException {
        // Passes the number as text into the tran_num IN list of the PPA query.
        saveEventInfos(cashEventNumsVsTaxEventNums, "" + cashEventQueryId);
    }


    private void saveEventInfos(Table cashEventNumsVsTaxEventNums, String tranNumsSql) throws OException {

        // rowCount is read before grouping. group sorts by cash event, then rate name, then tax
        // event, so all rows for one cash event are adjacent.
        int rowCount = cashEventNumsVsTaxEventNums.getNumRows();
        // Each last value holds the event handled on the previous row, so an event is loaded once
        // per run of adjacent rows; -1 means no event yet.
        long lastCashEn = -1, lastTaxEn = -1, lastPpaEn = -1;
        int accnCol = cashEventNumsVsTaxEventNums.getColNum("tax_rate_name");
        int row = 0;

        PluginLog.debug("Handling " + rowCount + (rowCount == 1 ? " row" : " rows"));
        cashEventNumsVsTaxEventNums.group("cash_event_num,tax_rate_name,tax_event_num");
        while (++row <= rowCount) {
            long taxEn = cashEventNumsVsTaxEventNums.getInt64("tax_event_num", row);
            long cashEn = cashEventNumsVsTaxEventNums.getInt64("cash_event_num", row);
            String accn = cashEventNumsVsTaxEventNums.getString(accnCol, row);

            // A tax event whose rows are not adjacent is loaded again; values are compared before
            // writing, so unchanged events are not saved.
            if (lastTaxEn != taxEn) {
                boolean saveNeeded = false;
                Table eventInfoTable = Transaction.loadEventInfo(taxEn);

                //taxed event number stored?
                int position = eventInfoTable.unsortedFindString("type_name", TaxedEventNum_EventInfo, SEARCH_CASE_ENUM.CASE_SENSITIVE);
                // Rows are 1-based, so position > 0 means the field exists on the event; an absent
                // field is skipped. The cash event number is compared as text, ignoring case, and
                // written only when it differs.
                if (position > 0 && !("" + cashEn).equalsIgnoreCase(eventInfoTable.getString("value", position))) {
                    eventInfoTable.setString("value", position, "" + cashEn);
                    saveNeeded = true;
                }

                //tax rate name stored?
                position = eventInfoTable.unsortedFindString("type_name", TaxRateName_EventInfo, SEARCH_CASE_ENUM.CASE_SENSITIVE);
                if (position > 0 && !accn.equalsIgnoreCase(eventInfoTable.getString("value", position))) {
                    eventInfoTable.setString("value", position, accn);
                    saveNeeded = true;
                }

                if (saveNeeded) {
                    Transaction.saveEventInfo(taxEn, eventInfoTable);
                }

                eventInfoTable.destroy();

                lastTaxEn = taxEn;
            }

            // Cash events get only the rate name. Because rows are grouped by cash event first,
            // the rate name from the first row of each cash event is the one written.
            if (lastCashEn != cashEn) {
                boolean saveNeeded = false;
                Table eventInfoTable = Transaction.loadEventInfo(cashEn);

                //tax rate name stored?
                int position = eventInfoTable.unsortedFindString("type_name", TaxRateName_EventInfo, SEARCH_CASE_ENUM.CASE_SENSITIVE);
                if (position > 0 && !accn.equalsIgnoreCase(eventInfoTable.getString("value", position))) {
                    eventInfoTable.setString("value", position, accn);
                    saveNeeded = true;
                }

                if (saveNeeded) {
                    Transaction.saveEventInfo(cashEn, eventInfoTable);
                }

                eventInfoTable.destroy();

                lastCashEn = cashEn;
            }
        }

        // PPA
        String ppaSql = "select event_num ppa_event_num, original_tran_event_num orig_event_num from stl_ppa where tran_num in (" + tranNumsSql + ")";
        Table existingPpas = Table.tableNew();

        // PPA rows are fetched for the same trans. On SQL failure or an empty result the PPA step
        // is skipped, but existingPpas is still destroyed.
        if (DBaseTable.execISql(existingPpas, ppaSql) != OLF_RETURN_SUCCEED) {
            PluginLog.error("SQL exec failed: " + ppaSql);
        } else if (existingPpas.getNumRows() > 0) {
            // The new column has the same name as the chosen rate-name column, so select copies it
            // from the cash/tax row whose cash_event_num equals the PPA's orig_event_num.
            existingPpas.addCol(TaxRateName_ColName, COL_TYPE_ENUM.COL_STRING);
            existingPpas.select(cashEventNumsVsTaxEventNums, TaxRateName_ColName, "cash_event_num EQ $orig_event_num");
            cashEventNumsVsTaxEventNums.deleteWhere("tax_event_num", existingPpas, "ppa_event_num");
            // Grouped by PPA event, then by name, so when a PPA event has several names, the first
            // in sort order is written.
            existingPpas.group("ppa_event_num," + TaxRateName_ColName + ",orig_event_num");
            rowCount = existingPpas.getNumRows();
            accnCol = existingPpas.getColNum(TaxRateName_ColName);
            row = 0;

            PluginLog.debug("Handling " + rowCount + (rowCount == 1 ? " row" : " rows"));

            while (++row <= rowCount) {
                long ppaEn = existingPpas.getInt64("ppa_event_num", row);
                String accn = existingPpas.getString(accnCol, row);

                if (lastPpaEn != ppaEn) {
                    boolean saveNeeded = false;
                    Table eventInfoTable = Transaction.loadEventInfo(ppaEn);

                    //tax rate name stored?
                    int position = eventInfoTable.unsortedFindString("type_name", TaxRateName_EventInfo, SEARCH_CASE_ENUM.CASE_SENSITIVE);
                    // Same rule as for cash events: only the rate name field, only when it is
                    // present and differs ignoring case.
                    if (position > 0 && !accn.equalsIgnoreCase(eventInfoTable.getString("value", position))) {
                        eventInfoTable.setString("value", position, accn);
                        saveNeeded = true;
                    }

                    if (saveNeeded) {
                        Transaction.saveEventInfo(ppaEn, eventInfoTable);
                    }

                    eventInfoTable.destroy();

                    lastPpaEn = ppaEn;
                }
            }
        }
        existingPpas.destroy();
    }
}
