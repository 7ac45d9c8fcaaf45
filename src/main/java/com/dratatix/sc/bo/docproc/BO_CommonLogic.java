/*
 * Turns a saved query name into a query id through the static Query.run, testing each SQL call
 * against the platform success code in OLF_RETURN_SUCCEED. The name is looked up among directory
 * nodes of type 3 joined to their primary query record, and only one match goes on. If that
 * record's result table is not query_result, the query is run, its results are read back from that
 * table and copied under a new id; otherwise the query is just run. Every failure is logged and
 * returns 0.
 */
package com.dratatix.sc.bo.docproc;

import com.olf.openjvs.OException;
import com.dratatix.util.logging.PluginLog;

public abstract class BO_CommonLogic {

	/**
	 * Its static run hides the inherited one, so calls inside name the platform class in full to
	 * reach the original rather than recurse.
	 */
	static public class Query extends com.olf.openjvs.Query {
		static public int run(String qName) throws OException {
			int queryId = 0;
			// quotes in the query name are doubled so the name stays a single SQL literal
			String sql =
					"select qp.result_table_name\n" +
							"--,dn.client_data_id,dn.node_id,dn.node_name,dn.node_type,dn.category,qp.*\n" +
							"from dir_node dn,query_primary qp\n" +
							"where dn.category=qp.group_id and dn.node_type=3 and dn.node_name = '" +
							(qName == null ? null : qName.replace("'", "''")) + "'";
			com.olf.openjvs.Table tblQuery = com.olf.openjvs.Table.tableNew();
			try {
				if (com.olf.openjvs.DBaseTable.execISql(tblQuery, sql) == OLF_RETURN_SUCCEED) {
					switch (tblQuery.getNumRows()) {
						case 0: {
							PluginLog.error("Query '" + qName + "' not found");
							break;
						}
						case 1: {
							// When the result table is query_result this empties the table, which
							// sends control to the plain run in the else branch.
							tblQuery.deleteWhereString("result_table_name", "query_result");
							if (tblQuery.getNumRows() > 0) {
								int tqId = com.olf.openjvs.Query.run(qName);
								try {
									sql =
											"select query_result from " + tblQuery.getString("result_table_name", 1) +
													" where unique_id=" + tqId;
									com.olf.openjvs.Table tblQueryResult = com.olf.openjvs.Table.tableNew();
									try {
										if (com.olf.openjvs.DBaseTable.execISql(tblQueryResult, sql) == OLF_RETURN_SUCCEED) {
											if (tblQueryResult.getColType(1) != com.olf.openjvs.enums.COL_TYPE_ENUM.COL_INT
													.toInt()) {
												PluginLog.warn("Column type mismatch: " +
														tblQuery.getString("result_table_name", 1) + ".query_result isn't " +
														com.olf.openjvs.enums.COL_TYPE_ENUM.COL_INT.toString());
											}
											// Column 1 is inserted even after the type warning,
											// and the new id becomes the return value.
											queryId = com.olf.openjvs.Query.tableQueryInsert(tblQueryResult, 1);
										} else {
											PluginLog.error("SQL failed - Check this:\n" + sql);
										}
									} finally {
										tblQueryResult.destroy();
									}
								} finally {
									// The id from the platform run only serves to read results and
									// is cleared unless it is the id being returned.
									if (tqId != queryId) {
										com.olf.openjvs.Query.clear(tqId);
									}
								}
							} else {
								queryId = com.olf.openjvs.Query.run(qName);
							}
							break;
						}
						default: {
							// Two or more nodes with this name leave queryId at 0.
							PluginLog.error("Query '" + qName + "' is ambigious - Check this:\n" + sql);
							break;
						}
					}
				} else {
					PluginLog.error("SQL failed - Check this:\n" + sql);
				}
			} finally {
				tblQuery.destroy();
			}
			return queryId;
		}
	}

	protected static final int OLF_RETURN_SUCCEED = com.olf.openjvs.enums.OLF_RETURN_CODE.OLF_RETURN_SUCCEED.jvsValue();
}
