/*
 * Tests for the invoice and netting scripts, run through Runner in generate, dataload, items and
 * module mode against examples/invoices.sql plus one document-specific file. The generate tests
 * compare the printed database change line of the document, including total, currency and issue
 * date. The module test checks the totals and the two netting tables. Expected issue dates use the
 * business date from the openjvs.business.date system property, or today's date when it is unset.
 */
package com.dratatix.esp.confandinv;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;

import org.junit.jupiter.api.Test;

import com.olf.openjvs.Runner;

/** Invoice and netting totals, the netting data load and the netting module (data in examples/invoices*.sql). */
class InvoicesTest {

	private static final String LIB = "com.dratatix.esp.confandinv.invoices.lib.";
	private static final String HOST = "examples/invoices.sql";
	private static final String INVOICE = "examples/invoices_invoice.sql";
	private static final String NETTING = "examples/invoices_netting.sql";

	/**
	 * Must give the same date the run uses; without the property, today's date is expected.
	 */
	private static String businessDate() {
		return System.getProperty("openjvs.business.date", LocalDate.now().toString());
	}

	@Test
	void invoiceGetsTotalAndIssueDate() {
		String out = Runner.run("generate", LIB + "OLI_GEN_Invoice", HOST, INVOICE);
		assertTrue(out.contains("Script status: succeeded"), out);
		// The trailing comma makes the issue date match in full rather than as a prefix.
		assertTrue(out.contains("+ document_num=103, doc_version=1, doc_type=1, doc_status=5, stldoc_def_id=1, total_amount=1428.0,"
				+ " currency=51, unit=0, doc_issue_date=" + businessDate() + ","), out);
	}

	@Test
	void nettingGetsTotalOfAllItsEvents() {
		String out = Runner.run("generate", LIB + "OLI_GEN_Netting", HOST, NETTING);
		assertTrue(out.contains("Script status: succeeded"), out);
		// 833.0 is the sum over all events of the netting, the same figure the module prints as
		// olfPymtTotal.
		assertTrue(out.contains("+ document_num=201, doc_version=1, doc_type=2, doc_status=5, stldoc_def_id=2, total_amount=833.0,"
				+ " currency=51, unit=0, doc_issue_date=" + businessDate() + ","), out);
	}

	@Test
	void dataLoadAddsLatestInvoiceColumns() {
		String out = Runner.run("dataload", LIB + "OLI_DL_Netting", HOST, NETTING);
		assertTrue(out.contains("Script status: succeeded"), out);
		// event 70001 is on invoice 101 versions 1 (900) and 2 (1000): version 2 counts
		assertTrue(out.matches("(?s).*\\| 70001 .*\\| 101 +\\| 101 +\\| 1000\\.00 +\\| 20-Mar-2024 +\\| 04-Mar-2024 +\\|.*"), out);
		// Negative amounts keep their sign: invoice 102 carries -152.00.
		assertTrue(out.matches("(?s).*\\| 70005 .*\\| 102 +\\| 102 +\\| -152\\.00 +\\| 25-Mar-2024 +\\| 05-Mar-2024 +\\|.*"), out);
	}

	@Test
	void nettingModuleListsItemsGivesTotalsAndSumsPerInvoiceWithItsLocations() {
		String items = Runner.run("items", LIB + "OLI_MOD_Netting", HOST, NETTING);
		assertTrue(items.contains("Script status: succeeded"), items);
		assertTrue(items.contains("olfNettingAggregatedFlag") && items.contains("olfPymtTotalTax"), items);

		String out = Runner.run("module", LIB + "OLI_MOD_Netting", HOST, NETTING);
		assertTrue(out.contains("Data load " + LIB + "OLI_DL_Netting: succeeded"), out);
		assertTrue(out.contains("Script status: succeeded"), out);
		// 833.00 = 700.00 cash + 133.00 tax, checked in the next two lines.
		assertTrue(out.contains("<field name=\"olfPymtTotal\">833.00</field>"), out);
		assertTrue(out.contains("<field name=\"olfPymtTotalCash\">700.00</field>"), out);
		assertTrue(out.contains("<field name=\"olfPymtTotalTax\">133.00</field>"), out);
		// Five netting rows collapse into two aggregated rows, one per invoice.
		assertTrue(out.contains("Table 'olfNettingFlag': 5 rows"), out);
		assertTrue(out.contains("Table 'olfNettingAggregatedFlag': 2 rows"), out);
		// Aggregated row of invoice 101: 1785.00 = 1500.00 + 285.00, with both locations joined by
		// a comma.
		assertTrue(out.matches("(?s).*\\| 1785\\.00 +\\| EUR .*\\| Bacton, Zeebrugge \\| Sell .*\\| 101 .*\\| 1500\\.00 +\\| 285\\.00 +\\|.*"), out);
		// Invoice 102: -952.00 = -800.00 + -152.00, the same total the issue-date test expects for
		// document 102.
		assertTrue(out.matches("(?s).*\\| -952\\.00 +\\| EUR .*\\| NBP +\\| Buy .*\\| 102 .*\\| -800\\.00 +\\| -152\\.00 +\\|.*"), out);
	}

	@Test
	void previewChangesNothing() {
		// The extra preview.sql makes the document a preview, after which no database change may
		// follow.
		String out = Runner.run("generate", LIB + "OLI_GEN_Invoice", HOST, INVOICE, "invoices/preview.sql");
		assertTrue(out.contains("Document is previewed - doing nothing"), out);
		assertTrue(out.contains("Database changes:\n(none)"), out);
	}

	@Test
	void severalCurrenciesLeaveDocumentUnchanged() {
		// non_unique.sql takes the place of the invoice file; mixed settle currency or unit must
		// leave the document untouched and log a warning.
		String out = Runner.run("generate", LIB + "OLI_GEN_Invoice", HOST, "invoices/non_unique.sql");
		assertTrue(out.contains("[WARN] Found non-unique data - check Settle Ccy & Settle Unit"), out);
		assertTrue(out.contains("Database changes:\n(none)"), out);
	}

	@Test
	void issueDateKeptWhenSet() {
		String out = Runner.run("generate", LIB + "OLI_GEN_Invoice", HOST, "invoices/issue_date_set.sql");
		// The issue date already stored, 2024-03-05, is kept instead of the business date.
		assertTrue(out.contains("+ document_num=102, doc_version=1, doc_type=1, doc_status=5, stldoc_def_id=1, total_amount=-952.0,"
				+ " currency=51, unit=0, doc_issue_date=2024-03-05,"), out);
		assertFalse(out.contains("Updating doc issue date"), out);
	}
}
