/*
 * Runs the document workflow example script on examples/docwf.sql, adding files from the docwf
 * folder, and checks the printed process table, the Documents table and the database changes. The
 * plain run sets the baseline that the other tests compare against. In it, confirmation 1 of deal
 * 1001 goes from Generated to Sent, confirmation 2 of deal 1002 goes from New to Generated, and
 * invoices 3 and 4 start as New.
 */
package com.dratatix.examples;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.olf.openjvs.Runner;

class DocWorkflowTest {

	private static final String SCRIPT = "com.dratatix.examples.DocWorkflowExample";
	private static final String DATA = "examples/docwf.sql";

	private static String run(String... extra) {
		String[] args = new String[3 + extra.length];
		args[0] = "script";
		args[1] = SCRIPT;
		args[2] = DATA;
		for (int i = 0; i < extra.length; i++) {
			// Only the extra files get the docwf/ prefix; DATA is passed as given.
			args[3 + i] = "docwf/" + extra[i];
		}
		return Runner.run(args);
	}

	/** A document row of the printed Documents table: deal, document, type, status. */
	private static boolean doc(String out, int tran, int doc, String type, String status) {
		// Each cell needs at least one space after its value, so deal 100 cannot match a row of
		// deal 1001.
		return out.matches("(?s).*\\| " + tran + " +\\| " + doc + " +\\| " + type + " +\\| " + status + " +\\|.*");
	}

	@Test
	void movesEachConfirmationOneStepAndStartsInvoices() {
		String out = run();
		assertTrue(out.contains("Script status: succeeded"), out);
		// The two process rows must be consecutive lines joined by a single \n.
		assertTrue(out.matches("(?s).*\\| Confirmations +\\| 1 +\\| Confirmation +\\| Confirmation +\\| Generated +\\| Sent +\\|\n"
				+ "\\| Confirmations +\\| 2 +\\| Confirmation +\\| Confirmation +\\| New +\\| Generated +\\|.*"), out);
		assertTrue(!out.contains("| Invoices"), out);
		assertTrue(doc(out, 1001, 1, "Confirmation", "Sent") && doc(out, 1002, 2, "Confirmation", "Generated"), out);
		assertTrue(doc(out, 1001, 3, "Invoice", "New") && doc(out, 1002, 4, "Invoice", "New"), out);
		assertTrue(out.contains("+ document_num=3, doc_version=1, tran_num=1001, event_num=70013"), out);
	}

	@Test
	void processWithoutNextStatusRunsAndTheWorkflowGoesOn() {
		String out = run("no_next_status.sql");
		assertTrue(out.contains("Script status: succeeded"), out);
		assertTrue(doc(out, 1002, 2, "Confirmation", "New") && doc(out, 1002, 4, "Invoice", "New"), out);
	}

	@Test
	void childDocumentFollowsOnlyWhenParentDocumentIsInTheNextStatus() {
		String out = run("parent.sql");
		assertTrue(out.contains("#1003 will not be processed since parent transaction #1001 does not have"), out);
		assertTrue(doc(out, 1003, 5, "Confirmation", "New") && doc(out, 1004, 6, "Confirmation", "Generated"), out);
	}

	@Test
	void missingPrivilegeStopsBeforeAnyDocument() {
		String out = run("no_privilege.sql");
		// Only privilege 44191 is reported and the other two never appear. All messages are
		// matched letter for letter as printed.
		assertTrue(out.contains("[ERROR] Security Privilage 44191 is Missing"), out);
		assertTrue(!out.contains("Privilage 44190") && !out.contains("Privilage 44308"), out);
		assertTrue(out.contains("Script status: failed") && out.contains("Database changes:\n(none)"), out);
	}

	@Test
	void queryNotFoundOrAmbiguousStopsTheDealsProcesses() {
		String out = run("query_missing.sql");
		assertTrue(out.contains("[ERROR] Query 'Confirmation Generated' not found"), out);
		// Document 1 stays Generated and document 2 stays New, so neither confirmation moves when
		// the query is missing.
		assertTrue(doc(out, 1001, 1, "Confirmation", "Generated") && doc(out, 1002, 2, "Confirmation", "New"), out);
		assertTrue(out.contains("Script status: failed"), out);

		out = run("ambiguous.sql");
		assertTrue(out.contains("[ERROR] Query 'Confirmation New' is ambigious"), out);
		// Compared with the plain run, document 1 still reaches Sent while document 2 stays New,
		// so only the process whose query is ambiguous stops.
		assertTrue(doc(out, 1001, 1, "Confirmation", "Sent") && doc(out, 1002, 2, "Confirmation", "New"), out);
	}

	@Test
	void moreThanOneEventOfTheDealIsNotUnique() {
		String out = run("not_unique.sql");
		assertTrue(out.contains("transaction #1002. Result is not unique."), out);
		assertTrue(doc(out, 1001, 1, "Confirmation", "Sent") && doc(out, 1002, 2, "Confirmation", "New"), out);
		assertTrue(out.contains("Script status: failed"), out);
	}
}
