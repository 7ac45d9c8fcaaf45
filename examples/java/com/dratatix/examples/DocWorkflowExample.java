/*
 * Runs a full back-office document cycle for the deals of a saved query. It takes the process
 * configuration table from the inherited getProcessConfigTable and reshapes it into process rows.
 * For each deal it first runs those confirmation processes through generateDocuments and then
 * starts the invoice workflow. The processes table must stay alive until the deal loop ends,
 * because it is read for every deal. All tables are destroyed only after showDocuments has
 * displayed the resulting documents.
 */
package com.dratatix.examples;

import com.dratatix.sc.bo.docproc.BO_DocWF_Base;
import com.dratatix.util.logging.PluginLog;
import com.olf.openjvs.DBaseTable;
import com.olf.openjvs.IContainerContext;
import com.olf.openjvs.IScript;
import com.olf.openjvs.OException;
import com.olf.openjvs.Ref;
import com.olf.openjvs.Table;
import com.olf.openjvs.enums.SHM_USR_TABLES_ENUM;

/**
 * Example document workflow (back-office script): moves the confirmations of the deals of a saved
 * query through the processes of the "Confirmations" group of USER_bo_docwf_config, then starts
 * the invoice workflow for each deal.
 */
public class DocWorkflowExample extends BO_DocWF_Base implements IScript {
	/**
	 * Saved query whose result supplies the tran numbers; it is run with ab_tran.tran_num as the
	 * result column.
	 */
	private static final String DEAL_QUERY = "Confirmation Deals";
	private static final String INVOICE_QUERY = "Invoice Events";
	private static final String INVOICE_DEFINITION = "Invoice";

	@Override
	public void execute(IContainerContext context) throws OException {
		PluginLog.init(_debugLevel);

		Table config = getProcessConfigTable();
		// The raw configuration is shown before processRows reshapes it.
		config.viewTable();
		Table processes = processRows(config);

		Table deals = Table.tableNew("Deals");
		// A failed query is only logged, and the run goes on. The loop below then works on
		// whatever rows the deals table holds.
		if (Query.executeDirect(DEAL_QUERY, null, deals, "ab_tran.tran_num") != OLF_RETURN_SUCCEED)
			PluginLog.error("Failed to run saved query '" + DEAL_QUERY + "'");

		// The invoice definition id is looked up once by name, outside the loop, and reused for
		// every deal.
		int invoiceDefId = Ref.getValue(SHM_USR_TABLES_ENUM.STLDOC_DEFINITIONS_TABLE, INVOICE_DEFINITION);
		// Rows are 1-based, as in all Table access here. Each deal's confirmation step runs before
		// its invoice workflow.
		for (int row = 1; row <= deals.getNumRows(); row++) {
			int tranNum = deals.getInt("tran_num", row);
			if (generateDocuments(tranNum, processes))
				PluginLog.error("Confirmation workflow failed for tran #" + tranNum);
			if (!startWorkflow(tranNum, INVOICE_QUERY, invoiceDefId))
				PluginLog.error("Invoice workflow failed for tran #" + tranNum);
		}

		// Destruction waits until every deal is done, since processes is read inside the loop.
		showDocuments();
		deals.destroy();
		processes.destroy();
		config.destroy();
		PluginLog.exitWithStatus();
	}

	/** Prints the documents of the deals with type and status names. */
	private void showDocuments() throws OException {
		Table docs = Table.tableNew("Documents");
		DBaseTable.execISql(docs, "SELECT DISTINCT sd.tran_num, sh.document_num, sh.doc_type, sh.doc_status"
				+ " FROM stldoc_header sh, stldoc_details sd"
				+ " WHERE sd.document_num = sh.document_num AND sd.doc_version = sh.doc_version"
				+ " ORDER BY sd.tran_num, sh.document_num");
		docs.setColFormatAsRef("doc_type", SHM_USR_TABLES_ENUM.STLDOC_DOCUMENT_TYPE_TABLE);
		docs.setColFormatAsRef("doc_status", SHM_USR_TABLES_ENUM.STLDOC_DOCUMENT_STATUS_TABLE);
		docs.viewTable();
		docs.destroy();
	}

	/**
	 * One row per configured process with the columns generateDocuments reads. The saved query of a
	 * process is named after its document type and the status it starts from (e.g. "Confirmation
	 * New"); a child deal's document follows its parent's, so the parent status is always checked.
	 */
	private Table processRows(Table config) throws OException {
		Table rows = Table.tableNew("Processes");
		rows.addCols("S(query_name)I(doc_type)I(def_id)I(next_doc_status)I(check_parent_status)");
		for (int i = 1; i <= config.getNumRows(); i++) {
			rows.addRow();
			rows.setString("query_name", i, config.getString("doc_type_id", i) + " " + config.getString("first_doc_status_id", i));
			rows.setInt("doc_type", i, config.getInt("doc_type_id", i));
			rows.setInt("def_id", i, config.getInt("sd_def_id", i));
			rows.setInt("next_doc_status", i, config.getInt("last_doc_status_id", i));
			rows.setInt("check_parent_status", i, 1);
		}
		return rows;
	}
}
