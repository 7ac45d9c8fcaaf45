/*
 * Sets the tax transaction type and subtype on each deal handed to this trade operations service,
 * but only for deals whose toolset has an enabled tax configuration. execute builds the repository
 * first, then starts logging, then runs process; any exception is logged and reported through
 * OpService.serviceFailCheckAll. For each deal, process reads the default-address rows of the
 * internal and external legal entities and takes the tax type from the internal country. The
 * subtype comes first from a party info value that both parties share. If that gives no result, it
 * falls back to the countries or the external party's geographic zone. Both names are checked
 * against the tax type and subtype tables before they are written to the original transaction.
 */
package com.dratatix.sc.bo.docproc;

import com.olf.openjvs.DBaseTable;
import com.olf.openjvs.IContainerContext;
import com.olf.openjvs.IScript;
import com.olf.openjvs.OException;
import com.olf.openjvs.OpService;
import com.olf.openjvs.PluginCategory;
import com.olf.openjvs.ScriptAttributes;
import com.olf.openjvs.Table;
import com.olf.openjvs.Transaction;
import com.olf.openjvs.enums.OLF_RETURN_CODE;
import com.olf.openjvs.enums.SCRIPT_CATEGORY_ENUM;
import com.olf.openjvs.enums.SEARCH_ENUM;
import com.olf.openjvs.enums.TRANF_FIELD;
import com.dratatix.util.constrepository.ConstRepository;
import com.dratatix.util.logging.PluginLog;

/**
 * <h2>Associated Repository settings</h2>
 * <table>
 * <thead><tr><th>Name</th><th>Values</th><th>Remarks</th></tr></thead>
 * <tbody>
 * <tr><td>logLevel</td><td>Debug | Info | Warn | Error | None</td><td></td></tr>
 * <tr><td>viewTablesInDebugMode</td><td>yes | no</td><td>Specifies whether to view the tables\n containers in the workflow. Only considered \nwhen  <ins>logLevel=Debug</ins>.</td></tr>
 * <tr><td>logDir</td><td><em>path</em></td><td></td></tr>
 * <tr><td>logFile</td><td><em>filename</em></td><td></td></tr>
 * </tbody>
 * </table>
 * 
 * @see IContainerContext
 * @see Table
 * @see Transaction
 * @see TRANF_FIELD
 * @see SEARCH_ENUM
 */
@com.olf.openjvs.PluginCategory(value=SCRIPT_CATEGORY_ENUM.SCRIPT_CAT_OPS_SVC_TRADE)
@com.olf.openjvs.ScriptAttributes(allowNativeExceptions = false)
public class OLI_OpsPre_TaxTypeDetermination implements IScript {
    /**
     * Created at the start of execute, before initPluginLog and process read from it, so every
     * settings lookup depends on that order.
     */
    private ConstRepository     _constRepo;
    /**
     * Becomes true only when the log level read from the repository is Debug and
     * viewTablesInDebugMode is "yes".
     */
    private static boolean      _viewTables     = false;
    
    
    /**
     * Repository key whose value names the party info type that holds each legal entity's VAT
     * group.
     */
    private final String INTERNAL_VAT_GROUP      = "Internal VAT Group";
    /**
     * With the empty default, getInternalVatGroupPartyInfoId skips its query and returns -1, which
     * turns off the party-info approach for the whole run.
     */
    private       String strPartyInfo_InternalVatGroup = "";

    /**
     * Repository key for the subtype returned when both parties' party info value is "yes".
     */
    private final String INTERNAL_TAX_TYPE       = "Internal Tax Subtype";
    /**
     * Passed to defineTaxSubtype as strValueIfTrue.
     */
    private       String strTaxSubtype_InternalSubtype = "";

    
    
    // Constants
    private static final int OLF_RETURN_SUCCEED         = OLF_RETURN_CODE.OLF_RETURN_SUCCEED.toInt();

    
    /** Entrypoint.
     * 
     * @param context
     * @throws OException
     */
    public void execute(IContainerContext context)
                                    throws OException
    {
        // Retrieve repository
        this._constRepo = new ConstRepository("BackOffice", "OLI-TaxSettlements");

        // Must come after the repository is created, because initPluginLog reads logLevel, logFile
        // and logDir from _constRepo.
        initPluginLog();

        try {
            // Any exception from the deal loop ends processing of the remaining deals and is
            // routed to the catch below.
            process(context);
            
        } catch (Exception exc) {
            PluginLog.error("Exception: " + exc.getMessage());
            // Reports the failure message for the whole service call, not for one deal.
            OpService.serviceFailCheckAll("Exception: " + exc.getMessage(), 0);
        }
        
        PluginLog.exitWithStatus();
    }



    /**
     * 
     * @param context
     * @throws OException
     */
    private void process(IContainerContext context)
                            throws OException
    {

        // Retrieve attributes from settings/repository
        this.strPartyInfo_InternalVatGroup = fixString(tryRetrieveSettingFromConstRep(INTERNAL_VAT_GROUP, strPartyInfo_InternalVatGroup));
        // fixString trims both settings and turns null into an empty string, so later length
        // checks need no null test.
        this.strTaxSubtype_InternalSubtype = fixString(tryRetrieveSettingFromConstRep(INTERNAL_TAX_TYPE, strTaxSubtype_InternalSubtype));
        
        // Looked up once per run rather than per deal; -1 means no usable party info type, so only
        // the location fallback is used.
        final int piTypeId_InternalVatGroup = getInternalVatGroupPartyInfoId();
        
        Transaction originalTran;
        int l_numberOfTrans;
        int i;

        
        // Loop through the list of deals to process
        Table arg_tbl       = context.getArgumentsTable();
        // Only the row count of this table is used; each deal is then fetched by its 1-based index
        // through OpService.retrieveOriginalTran.
        Table dealTable     = arg_tbl.getTable("Deal Info", 1);
        
        
        // The count is assigned inside the condition, so it is set even when only one or no deal
        // is present and nothing is logged.
        if ((l_numberOfTrans = dealTable.getNumRows()) > 1) {
            PluginLog.debug("Looping thru " + l_numberOfTrans + " deals");
        }
        // The pre-increment in the condition runs i over 1..n; for n = 3, i takes 1, 2 and 3, then
        // 4 fails the test, and for n = 0 the body never runs.
        for (i = 0; ++i <= l_numberOfTrans; ) {
            
            originalTran        = OpService.retrieveOriginalTran(i);
            final int toolsetId = originalTran.getFieldInt(TRANF_FIELD.TRANF_TOOLSET_ID.toInt());
            // Same field as the line above but in its string form, used only in log messages.
            final String toolsetName = originalTran.getField(TRANF_FIELD.TRANF_TOOLSET_ID.toInt());
            final int tranNum   = originalTran.getTranNum();
            
            PluginLog.debug("Tran# " + tranNum + " (" + toolsetName + ") - ...");
            
            // Skip any transaction for which there is no tax configuration
            Table table = Table.tableNew();
            // Only the row count survives; the query result table is destroyed in the finally
            // block, even when the query throws.
            final int doTaxProcessing;
            try {
                doTaxProcessing = retrieveTaxConfigurationsForToolset(table, toolsetId);
            } finally {
                table.destroy(); table = null;
            }
            // Zero rows means no idx_tax_configuration row with tax_configuration = 1 exists for
            // this toolset, so the transaction is left unchanged.
            if (doTaxProcessing <= 0) {
                PluginLog.debug("Tran# " + tranNum + " (" + toolsetName + ") - skipped");
                continue;
            }

            // Declare the output variables
            String strTaxType       = "";
            // May briefly hold null when the party-info lookup yields nothing; the fallback branch
            // then overwrites it.
            String strTaxSubtype    = "";

            // Retrieve the internal and external Lentity
            final int internalPartyId       = originalTran.getFieldInt(TRANF_FIELD.TRANF_INTERNAL_LENTITY.toInt());
            final int externalPartyId       = originalTran.getFieldInt(TRANF_FIELD.TRANF_EXTERNAL_LENTITY.toInt());

            // Retrieve the default address (and thus country) of the internal and external Lentity
            Table locationsTab        = Table.tableNew();
            try {
                retrieveLocations(locationsTab, internalPartyId, externalPartyId, toolsetId);

                // Throws when a party has no default-address row, which aborts the whole loop;
                // when both ids are equal, both lookups return the same row.
                int intRowOfParty = findRowOfParty(locationsTab, internalPartyId);
                final String internalCountry = locationsTab.getString("country", intRowOfParty);
                final String internalShortName = locationsTab.getString("short_name", intRowOfParty);
                
                final int extRowOfParty = findRowOfParty(locationsTab, externalPartyId);
                final String externalCountry = locationsTab.getString("country", extRowOfParty);

                // Tax type is the internal country name. The party-info subtype is tried only when
                // the type id is 0 or more. A null result (a missing, empty, "no" or mismatched
                // value) sends the subtype to defineTaxSubType, which uses the location rows.
                strTaxType = defineTaxType(internalShortName, internalCountry);
                // Party info approach first, fall back to the locations if nothing found
                if (piTypeId_InternalVatGroup >= 0
                && (strTaxSubtype = defineTaxSubtype(
                                                    internalPartyId
                                                    , externalPartyId
                                                    , piTypeId_InternalVatGroup
                                                    , strTaxSubtype_InternalSubtype
                                                    )) != null) {
                    // OK
                } else {
                    // Fallback, using the countries and geographic zones of the default addresses
                    strTaxSubtype = defineTaxSubType(
                                                    locationsTab
                                                    , intRowOfParty
                                                    , extRowOfParty
                                                    , internalCountry
                                                    , externalCountry
                                                    );
                }

            } finally {
                // The locations table is released even when a lookup above throws.
                locationsTab.destroy(); locationsTab = null;
            }
            
            PluginLog.debug("Tran# " + tranNum + " (" + toolsetName + ") - " + strTaxType + " | " + strTaxSubtype);


            // Set the fields TRANF_TAX_TRAN_TYPE and TRANF_TAX_TRAN_SUBTYPE
            setFieldsToTran(
                            originalTran
                            , strTaxType
                            , strTaxSubtype
                            );
        }

    }



    /**
     * @param tbl
     * @param iToolsetId
     * @return 
     * @throws OException 
     */
    private int retrieveTaxConfigurationsForToolset(final Table tbl, final int iToolsetId)
                    throws OException
    {
        // The toolset id is an int, so it is appended straight into the SQL; only rows flagged
        // tax_configuration = 1 are counted.
        final StringBuilder strSql = new StringBuilder()
        .append("SELECT toolset_id, tax_configuration \n FROM idx_tax_configuration itc \n WHERE itc.toolset_id = ").append(iToolsetId).append(" AND tax_configuration = 1")
        ;
        if (DBaseTable.execISql(tbl, strSql.toString()) != OLF_RETURN_SUCCEED) {
            throw new OException("Could not excecute sql: \n" + strSql);
        }
        // The caller treats any positive count as "process this deal".
        return tbl.getNumRows();
    }



    /**
     * @param originalTran
     * @param strTaxType
     * @param strTaxSubtype
     * @throws OException 
     * @throws NumberFormatException 
     */
    private void setFieldsToTran(
                    Transaction originalTran
                    , final String strTaxType
                    , final String strTaxSubtype
                    )
                    throws OException, NumberFormatException
    {
        // Both names are validated before either field is written, so an unknown name throws and
        // leaves the transaction untouched.
        verifyTaxType(strTaxType);
        verifyTaxSubtype(strTaxSubtype);
        
        String fieldVal = null;
        // The field is written only when its current value is null or differs. For a current
        // "France" and strTaxType "France", no setField call is made; a setField result of 0 or
        // less is treated as failure.
        if (!(
                     (fieldVal = originalTran.getField(TRANF_FIELD.TRANF_TAX_TRAN_TYPE.toInt())) != null
                  && fieldVal.equals(strTaxType)
                  )
        && originalTran.setField(TRANF_FIELD.TRANF_TAX_TRAN_TYPE.toInt(), 0, "", strTaxType) <= 0
        ) {
            throw new OException("Could not set the tax type \"" + strTaxType + "\" on tran# " + originalTran.getTranNum() + ".");
        }
        
        // Same compare-then-set rule as for the tax type, applied to the subtype field.
        if (!(
                        (fieldVal = originalTran.getField(TRANF_FIELD.TRANF_TAX_TRAN_SUBTYPE.toInt())) != null
                    && fieldVal.equals(strTaxSubtype)
                    )
        && originalTran.setField(TRANF_FIELD.TRANF_TAX_TRAN_SUBTYPE.toInt(), 0, "", strTaxSubtype) <= 0
        ) {
            throw new OException("Could not set the tax sub type \"" + strTaxSubtype + "\" on tran# " + originalTran.getTranNum() + ".");
        }
        
    }



    /**
     * @param strToCheck
     * @throws OException 
     */
    private void verifyTaxType(final String strToCheck)
                    throws OException
    {
        // escapeSql doubles single quotes, so a name such as O'Brien becomes O''Brien inside the
        // literal.
        String strSql = "select 1 from tax_tran_type where type_name = '" + escapeSql(strToCheck) + "'"; 
        Table verifyTab = Table.tableNew();
        try {
            try {
                if (DBaseTable.execISql(verifyTab, strSql) != OLF_RETURN_SUCCEED) {
                    throw new OException("Failed when executing sql statement\n" + strSql);
                }
            } catch (Throwable exc) {
                // Catching Throwable also catches the OException thrown just above, so every query
                // failure surfaces with this same message.
                throw new OException("Failed when executing sql statement\n" + strSql);
            }
            // An empty result means no tax_tran_type row has this exact name.
            if (verifyTab.getNumRows() <= 0)
                throw new OException("Tax Type \"" + strToCheck + "\" doesn't exist");
        } finally {
            // Runs on success and on every exception path, so the table is always released.
            verifyTab.destroy();
            verifyTab = null;
        }
            
    }



    /**
     * @param strToCheck
     * @throws OException 
     */
    private void verifyTaxSubtype(final String strToCheck)
                    throws OException
    {
        // Mirrors verifyTaxType, but checks subtype_name in tax_tran_subtype.
        String strSql = "select 1 from tax_tran_subtype where subtype_name = '" + escapeSql(strToCheck) + "'"; 
        Table verifyTab = Table.tableNew();
        try {
            try {
                if (DBaseTable.execISql(verifyTab, strSql) != OLF_RETURN_SUCCEED) {
                    throw new OException("Failed when executing sql statement\n" + strSql);
                }
            } catch (Throwable exc) {
                throw new OException("Failed when executing sql statement\n" + strSql);
            }
            if (verifyTab.getNumRows() <= 0)
                throw new OException("Tax Subtype \"" + strToCheck + "\" doesn't exist");
        } finally {
            verifyTab.destroy();
            verifyTab = null;
        }
            
    }



    /**
     * @return
     * @throws OException 
     * @throws NumberFormatException 
     */
    private int getInternalVatGroupPartyInfoId()
                    throws OException, NumberFormatException
    {
        // -1 is the "not available" value that process tests with >= 0.
        int piTypeId    = -1;
        
        // An empty setting skips the query entirely, and -1 is returned.
        if (this.strPartyInfo_InternalVatGroup.length() > 0) {
            // Only party info types matching the int_ext, party_class and multi_select_flag
            // filters and the configured name qualify.
            final String strSql = new StringBuilder()
                            .append("select type_id from party_info_types where int_ext=0 and party_class=0 and multi_select_flag=0 and type_name = '").append(escapeSql(this.strPartyInfo_InternalVatGroup)).append("'")
                            .toString()
                            ;
            final Table verifyTab = Table.tableNew();
            try {
                try {
                    if (DBaseTable.execISql(verifyTab, strSql) != OLF_RETURN_SUCCEED) {
                        throw new OException("Failed when executing sql statement\n" + strSql);
                    }
                } catch (Throwable exc) {
                    throw new OException("Failed when executing sql statement\n" + strSql);
                }
                // More than one matching type is rejected rather than resolved by picking one.
                if (verifyTab.getNumRows() > 1) {
                    throw new OException("Ambigious setup found when executing sql statement\n" + strSql);
                }
                if (verifyTab.getNumRows() > 0) {
                    // Column 1 is type_id, the only selected column.
                    piTypeId = verifyTab.getInt(1, 1);
                } else {
                    // A missing type only logs a warning; the run continues with the location
                    // fallback for every deal.
                    PluginLog.warn("Party Info '" + this.strPartyInfo_InternalVatGroup + "' not found when executing sql statement\n" + strSql);
                }
            } finally {
                verifyTab.destroy();
            }
        }
        return piTypeId;
    }



    /**
     * @param internalShortName
     * @param internalCountry
     * @return 
     */
    private String defineTaxType(final String internalShortName, final String internalCountry)
    {
        // The short name is not used; the result is the internal legal entity's country name as
        // read from the location rows.
        return internalCountry;
    }



    /**
     * @param internalPartyId
     * @param externalPartyId
     * @param piTypeId
     * @param strValueIfTrue
     * @return 
     * @throws OException 
     * @throws NumberFormatException 
     */
    private String defineTaxSubtype(
                    final int internalPartyId
                    , final int externalPartyId
                    , final int piTypeId
                    , final String strValueIfTrue
                    )
                    throws OException, NumberFormatException
    {
        // Retrieve the configured party info for both parties
        // Create final SQL
        final StringBuilder strSql = new StringBuilder()
            .append("select party_id, value from party_info where type_id=").append(piTypeId)
            .append(" and party_id in (").append(internalPartyId).append(",").append(externalPartyId).append(")");
        ;

        // Execute SQL
        final Table tbl_out = Table.tableNew();
        // Rows come back only for parties that have a value for this party info type, so the row
        // count tells how many of the two parties are configured.
        try {
            try {
                if (DBaseTable.execISql(tbl_out, strSql.toString()) != OLF_RETURN_SUCCEED) {
                    throw new OException("Failed when executing sql statement\n" + strSql);
                }
            } catch (Throwable exc) {
                throw new OException("Failed when executing sql statement\n" + strSql);
            }
            // Each case returns null whenever the parties do not both carry the same usable value,
            // and null makes the caller use the location fallback.
            switch (tbl_out.getNumRows()) {
                // Neither party has the party info.
                case 0: return null;
                case 1: {
                    // With two distinct parties, a single row means only one of them is
                    // configured. When internal and external are the same entity, that one row
                    // covers both.
                    if (internalPartyId != externalPartyId) {
                        return null;
                    }
                    String strVal0;
                    PluginLog.debug("Found '" + strPartyInfo_InternalVatGroup + "' \"" + (strVal0 = tbl_out.getString(2, 1)) + "\" for party " + internalPartyId);
                    
                    // The value is trimmed before use; a null or blank value counts as not
                    // configured.
                    if ((strVal0 != null && ((strVal0 = strVal0.trim()).length() > 0))
                    ) {
                    } else {
                        return null;
                    }
                    // "no" (any case) gives null and thus the fallback, "yes" gives
                    // strValueIfTrue, and any other text is returned as the group itself, e.g. "
                    // Group A " becomes "Group A".
                    return "no".equalsIgnoreCase(strVal0)
                                    ? null
                                    : // Non Vat
                                    "yes".equalsIgnoreCase(strVal0)
                                    ? strValueIfTrue
                                    : // Internal Vat Group
                                    strVal0 // Arbitrary Vat group
                                    ;
                    
                }
                // Only rows 1 and 2 are read; for two distinct parties these are normally one row
                // per party.
                default: {
                    String strVal0;
                    PluginLog.debug("Found '" + strPartyInfo_InternalVatGroup + "' \"" + (strVal0 = tbl_out.getString(2, 1)) + "\" for party " + tbl_out.getInt(1, 1));
                    String strVal1;
                    PluginLog.debug("Found '" + strPartyInfo_InternalVatGroup + "' \"" + (strVal1 = tbl_out.getString(2, 2)) + "\" for party " + tbl_out.getInt(1, 2));
                    
                    // Both values must be non-blank after trimming and equal in exact case; e.g.
                    // "GroupA" and "groupa" give null.
                    if (!(strVal0 != null && ((strVal0 = strVal0.trim()).length() != 0 ))
                                 || !(strVal1 != null && ((strVal1 = strVal1.trim()).length() != 0 ))
                                 || !strVal0.equals(strVal1)
                                 ) {
                        return null;
                    } 
                    
                    // Same "no"/"yes"/other mapping as in the single-row case.
                    return "no".equalsIgnoreCase(strVal0)
                                    ? null
                                    : // Non Vat
                                    "yes".equalsIgnoreCase(strVal0)
                                    ? strValueIfTrue
                                    : // Internal Vat Group
                                    strVal0 // Arbitrary Vat group
                                    ;
                    
                }
            }
        } finally {
            // Released on every return path, including the returns inside the switch.
            tbl_out.destroy();
        }
        
    }



    /**
     * Fallback subtype built from the location rows. The same country on both sides gives
     * "<country> (Domestic)", for example "France (Domestic)". Different countries give the
     * external party's geographic zone name.
     */
    private String defineTaxSubType(
                    final Table locationsTab
                    , final int iRowOfInternal
                    , final int iRowOfExternal
                    , final String internalCountry
                    , final String externalCountry
                    )
                    throws OException
    {
        String strGeoZone;
        // Plain case-sensitive string comparison of the two country names.
        if (internalCountry.equals(externalCountry)) {
            strGeoZone = externalCountry;
            strGeoZone += " (Domestic)";
        } else {
            strGeoZone = locationsTab.getString("geographic_zone", iRowOfExternal);
        }
        
        return strGeoZone;
    }



    /**
     * @param locationsTab
     * @param partyId
     * @return
     * @throws OException 
     */
    private int findRowOfParty(final Table locationsTab, final int partyId)
                    throws OException
    {
        // Grouping by party_id is needed for the FIRST_IN_GROUP search below to find the party's
        // first row.
        locationsTab.group("party_id");
        int intRowOfParty = locationsTab.findInt("party_id", partyId, SEARCH_ENUM.FIRST_IN_GROUP);
        // findInt returns a value below 1 when no row matches, which happens when the location
        // query dropped the party.
        if (intRowOfParty < 1)
            throw new OException("Could not find all data for the Lentity " + partyId
                            + ". Please check the data (e.g. if it has a default address)"
            );
        
        return intRowOfParty;
    }



    /**
     * @param locationsTab
     * @param internalPartyId
     * @param externalPartyId
     * @param toolsetId
     * @return
     * @throws NumberFormatException
     * @throws OException
     */
    private int retrieveLocations(final Table locationsTab, final int internalPartyId, final int externalPartyId, final int toolsetId)
                                    throws NumberFormatException, OException
    {
        // The party ids are ints concatenated into the SQL text.
        final String strSql = getLocationSql(internalPartyId, externalPartyId, toolsetId);
        
        // A failed query throws; an empty result does not, so missing parties are only detected
        // later by findRowOfParty.
        if (DBaseTable.execISql(locationsTab, strSql) != OLF_RETURN_SUCCEED) {
            throw new OException("Error while executing sql: \n" + strSql);
        }
        
        // Returns the number of location rows fetched.
        return locationsTab.getNumRows();
    }



    /**
     * @param internalPartyId
     * @param externalPartyId
     * @param toolsetId
     * @return
     */
    private String getLocationSql(final int internalPartyId, final int externalPartyId, final int toolsetId)
    {
        // Inner joins on the default address, its country and that country's geographic zone. A
        // party lacking any of these produces no row, and one with several default addresses
        // produces several rows, of which findRowOfParty uses the first.
        final StringBuilder sb = new StringBuilder()
        .append("SELECT\n p.party_id\n , p.short_name\n , p.long_name\n , c.name country\n , gz.name geographic_zone\n \tFROM \n party p\n , party_address pa\n , country c\n , geographic_zone gz\n \tWHERE\n p.party_id IN (")
        .append(internalPartyId).append(", ").append(externalPartyId).append(")")
        .append("\n").append(" AND pa.party_id = p.party_id")
        .append("\n").append(" AND pa.default_flag = 1")
        .append("\n").append(" AND pa.country = c.id_number")
        .append("\n").append(" AND c.geographic_zone = gz.id_number")
        ;
        return sb.toString();
    }



    /** Doubles single quotes so the value can be used inside an SQL string literal.
     * 
     * @param value
     * @return
     */
    private static String escapeSql(final String value) {
        // Null is passed through unchanged.
        return value == null ? null : value.replace("'", "''");
    }



    /** Returns the trimmed string, or an empty string for null.
     * 
     * @param stringToFix
     * @return
     */
    private final String fixString(final String stringToFix) {
        // Used on repository values so callers can rely on a non-null, trimmed string.
        return stringToFix == null ? "" : stringToFix.trim();
    }

   /** Retrieves a setting from the repository, falling back to the given default.
    * 
    * @param name
    * @param defValue
    * 
    * @return
    */
   private final String tryRetrieveSettingFromConstRep(String name, String defValue) {
       // Any exception from the repository lookup is logged as a warning, and the given default is
       // returned instead.
       try {
           defValue = _constRepo.getStringValue(name, defValue);
       } catch (Exception e) {
           PluginLog.warn("Couldn't solve setting for: " + name + " - " + e.getMessage());
           return defValue;
       } finally {
           // Logs the resolved value on both the success and the failure path.
           PluginLog.debug(name + ": " + defValue);
       }
       return defValue;
   }
   
   /** Initializes the logging from the repository settings.
    * 
    */
   private final void initPluginLog() {
       // These defaults stay in force when a repository lookup throws, since the exception is
       // swallowed below.
       String logLevel = "Error"; // Default-Level
       String logFile = getClass().getSimpleName() + ".log";
       String logDir = null;
       
       try {
           logLevel = _constRepo.getStringValue("logLevel", logLevel);
           logFile = _constRepo.getStringValue("logFile", logFile);
           logDir = _constRepo.getStringValue("logDir", logDir);
           
           // Without a logDir setting, logging is set up with only the level, and the logFile
           // value is not passed on.
           if (logDir == null) {
               PluginLog.init(logLevel);
           } else {
               PluginLog.init(logLevel, logDir, logFile);
           }
       } catch (Exception exc) {
           // Ignore, no log enabled
       }
       
       // An exception here leaves the current value of _viewTables unchanged.
       try {
           _viewTables = (logLevel.equalsIgnoreCase(PluginLog.LogLevel.DEBUG) 
                          && (_constRepo.getStringValue("viewTablesInDebugMode", "no")).equalsIgnoreCase("yes")
                          );
       } catch (Exception exc) {
           // Ignore, tables are not viewed
       }
   }
   
}
