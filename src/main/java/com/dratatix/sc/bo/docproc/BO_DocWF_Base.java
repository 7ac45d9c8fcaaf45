package com.dratatix.sc.bo.docproc;

import com.olf.openjvs.OException;
import com.olf.openjvs.Ref;
import com.olf.openjvs.Table;
import com.olf.openjvs.Util;
import com.olf.openjvs.enums.SHM_USR_TABLES_ENUM;
import com.dratatix.util.logging.PluginLog;

/**
 * Base for document workflow plugins; process rows come from the user bo_docwf_config table.
 */
public abstract class BO_DocWF_Base extends BO_CommonLogic {
	private final String CONFIG_TABLE = "bo_docwf_config";
	/**
	 * These fields are static, so a change made by one instance is seen by every instance in the
	 * same JVM.
	 */
	protected static String _workflowGroup = "Confirmations";
	protected static String _debugLevel = "info";
	protected static boolean _viewTables = false;
	/**
	 * Hides the static constant of BO_CommonLogic; both hold the success code.
	 */
	protected final int OLF_RETURN_SUCCEED = com.olf.openjvs.enums.OLF_RETURN_CODE.OLF_RETURN_SUCCEED.toInt ();
	protected final String METHOD_STARTED = "started";
	protected final String METHOD_FINISHED = "finished";

	/**
	 * Executes the defined definitionID for all events of the transaction returned by the passed query
	 * @param transaction
	 * @param pqueryID - name of the saved query
	 * @param pdoc_stlDefId - id of definition to execute 
	 * @return true on succcess, false otherwise
	 * @throws OException
	 */
	protected boolean startWorkflow (int transaction, String pqueryID, int pdoc_stlDefId) throws OException {
		// The definition name is used only in log output.
		String defName = Ref.getName(SHM_USR_TABLES_ENUM.STLDOC_DEFINITIONS_TABLE, pdoc_stlDefId);
		PluginLog.debug("started for tran# " + transaction + " query '" + pqueryID+ "' stldef '" + defName + "'");

		boolean ok = true;
		// Resolves to BO_CommonLogic.Query, which returns 0 on any failure; 0 lands in the error
		// branch below.
		int queryID = Query.run(pqueryID);

		if (queryID > 0) {
			Table stlTable = Table.tableNew();
			// Keeps only the query's events that belong to this transaction, so other deals'
			// events are never processed.
			String query = 
					  "SELECT ate.event_num " +
					  " FROM " + Query.getResultTableForId(queryID) +  " qr" + 
					  "     , ab_tran_event ate" +
					  " WHERE qr.unique_id = " + queryID +
					  "   AND qr.query_result = ate.event_num" +
					  "   AND ate.tran_num = " + transaction;
			int ret = com.olf.openjvs.DBaseTable.execISql(stlTable, query);

			if (ret != OLF_RETURN_SUCCEED) {
				String failMsg = com.olf.openjvs.DBUserTable.dbRetrieveErrorInfo(ret, "Failed to retrieve event data with sql: "+ query);
				PluginLog.error (failMsg);
				ok = false;
			}
			else if (stlTable.getNumRows() > 0) {
				PluginLog.debug("Retrieved " + "event data");

				PluginLog.info("Processing docs for definition '" + defName + "'(" + pdoc_stlDefId + ")");
				if (_viewTables)
					stlTable.viewTable();
				
				ret = com.olf.openjvs.StlDoc.processDocs(pdoc_stlDefId, 0, stlTable);

				if (ret != OLF_RETURN_SUCCEED) {
					PluginLog.error("Failed to process with error: " + ret);
					ok = false;
				}
				else 
					PluginLog.info("Processing done");
			}
			else {
				PluginLog.debug("No event data available");
			}

			// Both the table and the query id are released whether or not processing succeeded.
			stlTable.destroy();

			Query.clear(queryID);
		}
		else {
			PluginLog.error("Failed to execute query '" + pqueryID+ "' with error: " + queryID);
			ok = false;
		}

		PluginLog.debug(METHOD_FINISHED);

		return ok;
	}
	
	/**
	 * Processes the documents of the transaction for each applicable row of the passed process table
	 * @param transaction
	 * @param doc - rows with query name, doc type, definition id, next doc status and parent status check flag
	 * @return true if an error occurred, false otherwise; exit with status is called if the security privilege check fails
	 * @throws OException
	 */
	protected boolean generateDocuments (int transaction, Table doc) throws OException {
		PluginLog.debug("started for tran# " + transaction);

		// Any missing privilege leads to PluginLog.exitWithStatus before any document is touched.
		if (!checkSecurityPrivileges())
			PluginLog.exitWithStatus();
		

		boolean Error = false;

		// One table is reused for all rows and reset at the start of each iteration.
		Table stlTable = Table.tableNew();
		String query;

		int qrow = doc.getNumRows();
		PluginLog.debug("Looping thru " + qrow + " row(s)");

		for( int i=1; i<=qrow; i++ ) {
			cleanUpProcessTable(stlTable);

			String qryName = doc.getString("query_name", i);
			int currentDocType = doc.getInt("doc_type", i);
			int doc_stlDefId = doc.getInt("def_id", i);
			int nextDocStatus = doc.getInt("next_doc_status", i);
			// Only the value 1 enables the parent check; any other value disables it.
			boolean checkParentStatus = doc.getInt("check_parent_status", i) == 1;
			int qryId = Query.run(qryName);

			// A failed query stops the loop, so the remaining rows are skipped and true is
			// returned.
			if (qryId < 1) {
				Error = true;
				break;
			}

			PluginLog.debug("Query id: " + qryId);

			// A negative status omits the column; for example, 5 gives ",5 next_doc_status".
			String nextStatus = nextDocStatus >= 0 ? ("," + nextDocStatus + " next_doc_status") : "";
			query = 
					"SELECT ate.event_num " +
					"     , CASE WHEN ate.para_tran_num != ate.tran_num THEN ate.para_tran_num ELSE 0 END AS para_tran_num" +
					nextStatus +
					"  FROM " + Query.getResultTableForId(qryId) + " qr" +
					"     , ab_tran_event ate" +
					" WHERE qr.unique_id = " + qryId +
					"   AND qr.query_result = ate.event_num" +
					"   AND ate.tran_num = " + transaction;

			int ret = com.olf.openjvs.DBaseTable.execISql(stlTable, query);

			// A failed lookup is logged and counts as an error; the row is then judged by whatever
			// rows the table holds.
			if (ret != OLF_RETURN_SUCCEED) {
				PluginLog.error(com.olf.openjvs.DBUserTable.dbRetrieveErrorInfo(ret, "Error executing sql: " + query));
				Error = true;
			}

			// Only stlTable is needed from here on, so the query id is released before processing.
			Query.clear(qryId);

			// Exactly one event must match; several are logged as not unique without setting
			// Error, and none means the row does not apply.
			if (stlTable.getNumRows() == 1) {
				boolean doProcess = true;

				PluginLog.debug("Query '" + qryName + "' applicable for tran #" + transaction + ". Transaction will be processed to status "
						+ nextDocStatus + " using definition id " + doc_stlDefId + ".");

				// if required, check the status of parent transaction if matching document exists
				if (checkParentStatus) {
					int parentTranNum = stlTable.getInt("para_tran_num", 1);
					if (parentTranNum > 0) {
						String queryParentDoc = "SELECT sd.tran_num " +
								"     , sd.event_num " +
								"     , sh.doc_status " +
								"  FROM ab_tran_event_view te " +
								"     , stldoc_header sh " +
								"     , stldoc_details sd " +
								" WHERE te.event_num = sd.event_num " +
								"   AND sd.document_num = sh.document_num " +
								"   AND sd.doc_version = sh.doc_version " +
								"   AND sh.doc_type = " + currentDocType +
								"   AND sd.tran_num = " + parentTranNum;
						Table tableParentDoc = Table.tableNew();
						int ret2 = com.olf.openjvs.DBaseTable.execISql(tableParentDoc, queryParentDoc);

						if (ret2 != OLF_RETURN_SUCCEED) {
							PluginLog.error(com.olf.openjvs.DBUserTable.dbRetrieveErrorInfo(ret2, "Error executing sql: " + queryParentDoc));
						}

						// The parent must have exactly one matching document, and it must be in
						// nextDocStatus; otherwise this row is skipped, but Error stays false.
						if (tableParentDoc.getNumRows() == 1) {
							int docStatus = tableParentDoc.getInt("doc_status", 1);
							if (docStatus != nextDocStatus) {
								doProcess = false;
								PluginLog.error("Document of current transaction #" + transaction + " will not be processed since parent transaction #" + parentTranNum
										+ " does not have a matching document in required status " + nextDocStatus + ".");
							}
						}
						else if (tableParentDoc.getNumRows() > 1) {
							PluginLog.error("Cannot find document status of parent transaction since query returned more than one documents. Document of current transaction #" + transaction + " will not be processed.");
							doProcess = false;
						}
						else {
							PluginLog.error("Cannot find document status of parent transaction since query returned no documents. Document of current transaction #" + transaction + " will not be processed.");
							doProcess = false;
						}

						tableParentDoc.destroy();
					}
				}

				if (doProcess) {
					// The table passed on holds event_num and para_tran_num, plus next_doc_status
					// when configured.
					ret = com.olf.openjvs.StlDoc.processDocs(doc_stlDefId, 0, stlTable);

					if (ret != OLF_RETURN_SUCCEED) {
						PluginLog.error("Error processing document: " + ret);
						PluginLog.error(com.olf.openjvs.DBUserTable.dbRetrieveErrorInfo(ret, "Error processing document."));
						Error = true;
					}
					else {
						PluginLog.debug("Processing document succeeded!");
					}
				}
			}
			else if (stlTable.getNumRows() > 1) {
				PluginLog.error("Error retrieving next document status for transaction #" + transaction + ". Result is not unique.");
				PluginLog.error(stlTable.toString());
			}
			else {
				PluginLog.debug("Query '" + qryName + "' not applicable for tran #" + transaction);
			}
		}

		PluginLog.debug("Looping done");
		stlTable.destroy();

		PluginLog.debug(METHOD_FINISHED);
		return Error;
	}

	/**
	 * Cleans up the table and reverts it to original state
	 * 
	 * @param tbl
	 * @throws OException
	 */
	private void cleanUpProcessTable(Table tbl) throws OException {
		// Only next_doc_status is dropped, because an earlier row may have added it while the next
		// row's SQL might not select it; the other columns stay.
		tbl.clearRows();

		if (tbl.getColNum("next_doc_status") > 0)
			tbl.delCol("next_doc_status");
	}

	/** 
	 * Checks the required security privileges 
	 * <br> 44190
	 * <br> 44191
	 * <br> 44308
	 *  
	 * @return true if all rights are there, false otherwise
	 * @throws OException
	 */
	private boolean checkSecurityPrivileges() throws OException {
		// All three privileges are checked even after one fails, so every missing one is logged.
		boolean ok = true;

		// check security priv. 44190
		if (Util.userCanAccess(44190) == 0) {
			PluginLog.error("Security Privilage 44190 is Missing");
			ok = false;
		}

		// check security priv. 44191
		if (Util.userCanAccess(44191) == 0) {
			PluginLog.error("Security Privilage 44191 is Missing");
			ok = false;
		}

		// check security priv. 44308
		if (Util.userCanAccess(44308) == 0) {
			PluginLog.error("Security Privilage 44308 is Missing");
			ok = false;
		}

		return ok;
	}

	/**
	 * Retrieves data table with process configuration
	 * <br> using the default workflow process from field _workflowGroup
	 * 
	 * @return resulting table with process config data
	 * @throws OException
	 */
	protected Table getProcessConfigTable() throws OException {
		// Uses "Confirmations" unless _workflowGroup has been changed.
		return getProcessConfigTable (_workflowGroup);
	}
	
	/**
	 * Retrieves data table with process configuration
	 * <br> using the passed workflowGroup
	 * 
	 * @param workflowGroup
	 * @return resulting table with process config data
	 * @throws OException
	 */
	protected Table getProcessConfigTable(String workflowGroup) throws OException {
		PluginLog.debug("started for workflow " + workflowGroup);
		Table tableProcesses = Table.tableNew (workflowGroup);
		//table containing process configuration
		String userPrefix = "";

		// Oracle gets "user_bo_docwf_config"; other databases get "USER_bo_docwf_config".
		if (com.olf.openjvs.DBase.getDbType() == com.olf.openjvs.enums.DBTYPE_ENUM.DBTYPE_ORACLE.toInt())
			userPrefix = "user_";
		else
			userPrefix = "USER_";

		String configTable = userPrefix + CONFIG_TABLE;

		// quotes in the group name are doubled so the name stays a single SQL literal
		String query = "SELECT * FROM " + configTable + " WHERE workflow_group = '"
				+ (workflowGroup == null ? null : workflowGroup.replace("'", "''")) + "'" + " ORDER BY process_order";
		// Rows arrive ordered by process_order, so callers see the processes in their configured
		// sequence.
		int retVal = com.olf.openjvs.DBaseTable.execISql (tableProcesses, query);

		// On failure the unformatted table is still returned; the caller owns it and must destroy
		// it.
		if (retVal != OLF_RETURN_SUCCEED) {
			PluginLog.error (com.olf.openjvs.DBUserTable.dbRetrieveErrorInfo (retVal,"Failed to retrieve process config table with sql: " + query));
		}
		else {			
			// Reference formats make viewers show names for these id columns.
			tableProcesses.setTableTitle ("ProcessConfig:" + workflowGroup);
			tableProcesses.setColFormatAsRef ("doc_type_id", SHM_USR_TABLES_ENUM.STLDOC_DOCUMENT_TYPE_TABLE);
			tableProcesses.setColFormatAsRef ("sd_def_id", SHM_USR_TABLES_ENUM.STLDOC_DEFINITIONS_TABLE);
			tableProcesses.setColFormatAsRef ("first_doc_status_id", SHM_USR_TABLES_ENUM.STLDOC_DOCUMENT_STATUS_TABLE);
			tableProcesses.setColFormatAsRef ("last_doc_status_id", SHM_USR_TABLES_ENUM.STLDOC_DOCUMENT_STATUS_TABLE);
			
			if (_viewTables) {
				tableProcesses.viewTable ();
			}
		}

		PluginLog.debug(METHOD_FINISHED);

		return tableProcesses;
	}
	
}
