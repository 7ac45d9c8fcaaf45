package com.dratatix.sc.bo.docproc;

import com.olf.openjvs.IContainerContext;
import com.olf.openjvs.OException;
import com.olf.openjvs.Query;
import com.olf.openjvs.Table;
import com.olf.openjvs.enums.COL_TYPE_ENUM;
import com.dratatix.util.constrepository.ConstRepository;
import com.dratatix.util.logging.PluginLog;

/**
 * Collects the transactions from a saved query into "Deal Info", then runs the inherited tax-data
 * handling.
 */
public class OLI_BO_SaveTaxData extends OLI_OpsPost_SaveTaxData {
/**
 * Runs the saved query named by the const repository setting (BackOffice / OLI-TaxSettlements)
 * and collects the resulting transactions in the "Deal Info" argument table.
 * The default handling of the base class is applied afterwards [OLI_OpsPost_SaveTaxData]
 */

private String SavedQuery = "Saved Query";

    /**
     * The inherited handling runs after this class's process, so it sees the filled Deal Info
     * table.
     */
    @Override
    public void execute (IContainerContext context) throws OException {
        _constRepo = new ConstRepository ("BackOffice", "OLI-TaxSettlements");
        initPluginLog ();
        
        try {
            process (context);
            super.process (context);
        }
        catch (Exception e) {
            // Exceptions are only logged; exitWithStatus is still reached.
            PluginLog.error ("Exception: " + e.getMessage ());
        }
        
        PluginLog.exitWithStatus ();
    }
    
    @Override
    protected void process (IContainerContext context) throws OException {
    	// The field's initial text serves as both arguments of the const repository lookup.
    	SavedQuery= tryRetrieveSettingFromConstRep( SavedQuery , SavedQuery);

        Table dealInfoTable = Table.tableNew ("Deal Info");
        dealInfoTable.addCols ("I(tran_num)");
        // Assumes the argument table has no Deal Info column; the table is attached to row 1.
        context.getArgumentsTable ().addCol ("Deal Info", COL_TYPE_ENUM.COL_TABLE);

        context.getArgumentsTable ().addRow ();
        context.getArgumentsTable ().setTable ("Deal Info", 1, dealInfoTable);
        // Fills tran_num from ab_tran.tran_num; on failure the table may stay empty and processing
        // continues.
        int error = Query.executeDirect(SavedQuery,null,dealInfoTable,"ab_tran.tran_num");
        if (error !=OLF_RETURN_SUCCEED) {
        	PluginLog.warn ("Failed when executing Saved Trading Query: " + SavedQuery);
        }
    }
}
