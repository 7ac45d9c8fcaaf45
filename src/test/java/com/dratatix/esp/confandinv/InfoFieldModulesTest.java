/*
 * Tests for five info field modules, each run through ModuleRuns.itemsAndData on a SQL data file
 * under examples/, sometimes with an extra file from src/test/resources added. The assertions
 * check both the item list, as table rows of group, label and internal name, and the generation
 * data, through assertField or through regular expressions over the whole output. The (?s) flag
 * lets . cross line ends, so a pattern can match anywhere in the multi-line output. The last test
 * runs five modules through Runner with a no_items file and expects each one to stop before any
 * generation data appears.
 */
package com.dratatix.esp.confandinv;

import static com.dratatix.esp.confandinv.ModuleRuns.assertField;
import static com.dratatix.esp.confandinv.ModuleRuns.itemsAndData;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.olf.openjvs.Runner;

/** Agreement, blotter, document, index and party info modules: item list and data run on examples/. */
class InfoFieldModulesTest {

	/**
	 * Modules are named by their full class name; the subpackage differs per module.
	 */
	private static final String LIB = "com.dratatix.esp.confandinv.";
	private static final String AGREEM = LIB + "generic.lib.OLI_MOD_AgreemInfo";
	private static final String BLOTTER = LIB + "addon.lib.OLI_MOD_BlotterData";
	private static final String DOC = LIB + "addon.lib.OLI_MOD_DocInfoFields";
	private static final String INDEX = LIB + "addon.lib.OLI_MOD_IndexInfoFields";
	private static final String PARTY = LIB + "addon.lib.OLI_MOD_PartyInfoFields";

	@Test
	void agreementFieldsInfoFieldsAndLanguagesEffectiveToday() {
		String out = itemsAndData(AGREEM, "examples/agreem_info.sql");
		// Item list rows: the group, the label and the internal field name, separated by | with
		// padding.
		assertTrue(out.matches("(?s).*Agreement Info, Info Fields, Netting +\\| Threshold Amount +\\| olfAgreeInfo20015.*"), out);
		assertTrue(out.matches("(?s).*Agreement Info, Terms, LanguageDetails \\| Collateral +\\| olfLanguage3 .*"), out);
		assertField(out, "olfCovStartDate", "01-Jul-2019");
		assertField(out, "olfDocStatus", "Signed");
		assertField(out, "olfDocName", "ISDA Master Agreement");
		assertField(out, "olfPAgreemEndDate", "30-Jun-2029");
		assertField(out, "olfPAgreemDate", "14-Jun-2019");
		assertField(out, "olfPAgreemLawType", "English Law");
		assertField(out, "olfPAgreemTerms", "Net 30 days");
		assertField(out, "olfPAgreemName", "ISDA Bank A");
		assertField(out, "olfAgreeInfo20015", "5,000,000 EUR");
		// An agreement info without a value must still appear, as an empty field.
		assertField(out, "olfAgreeInfo20017", "");
		// Cuts the output down to the olfLanguages table, from its opening tag to the first
		// closing tag after it, so the checks below see only that table.
		String languages = out.substring(out.indexOf("<table name=\"olfLanguages\">"));
		languages = languages.substring(0, languages.indexOf("</table>"));
		assertTrue(languages.contains("Governing Law") && languages.contains("Cross Default"), languages);
		// Set-off and Collateral are selectable items, yet must be left out of the languages
		// table.
		assertFalse(languages.contains("Set-off") || languages.contains("Collateral"), languages);
		assertField(out, "olfLanguage4", "Cross default threshold applies.");
		assertField(out, "olfLanguageID2", "");
		assertField(out, "olfLanguageID3", "");
	}

	@Test
	void blotterListsInfoTypesAndGivesRenamedEventTableAfterTheDataLoad() {
		String out = itemsAndData(BLOTTER, "examples/blotter_data.sql");
		// Info types are offered as items in their own groups, with generated internal names.
		assertTrue(out.matches("(?s).*Event Info Types +\\| Taxed Event Num +\\| event_info_type_1 .*"), out);
		assertTrue(out.matches("(?s).*Stldoc Info Types \\| Payment Text +\\| stldoc_info_type_6 .*"), out);
		assertTrue(out.contains("<table name=\"olfBlotter\">"), out);
		assertTrue(out.matches("(?s).*\\| 3002 +\\| 90003 +\\| 14 +\\| +\\| REF-B .*"), out);
		// The header fixes the column order of the olfBlotter table, with int_metal_account and
		// ext_metal_account at the end.
		assertTrue(out.contains("| tran_num | event_num | event_type | taxed_event_num | stldoc_info_type_5 "
				+ "| int_metal_account | ext_metal_account |"), out);
		assertTrue(out.matches("(?s).*\\| 3001 +\\| 90002 +\\| 98 +\\| +\\| REF-A +\\| XAU-OUR-001 +\\| XAU-CP-777 +\\|.*"), out);
		// An empty external metal account shows as a blank cell, not as a missing row.
		assertTrue(out.matches("(?s).*\\| 3002 +\\| 90003 +\\| 14 +\\| +\\| REF-B +\\| XAG-OUR-002 +\\| +\\|.*"), out);
	}

	@Test
	void docInfoGroupedPerDocumentTypeAndPluginColumnOverridesStoredValue() {
		String out = itemsAndData(DOC, "examples/doc_info_fields.sql");
		// One pattern in three parts, so the items must appear in this order.
		assertTrue(out.matches("(?s).*Document Types, Invoice +\\| Invoice Remark +\\| olfStlDocTypeInfo8 .*"
				+ "Document Types, Invoice +\\| Due Date Text +\\| olfStlDocTypeInfo11 .*"
				+ "Document Types, All +\\| Archive Id +\\| olfStlDocTypeInfo9 .*"), out);
		assertField(out, "olfStlDocTypeInfo8", "Please pay promptly");
		assertField(out, "olfStlDocTypeInfo9", "ARC-77");
		assertField(out, "olfStlDocTypeInfo7", "PR-PLUGIN-2024");
		assertField(out, "olfStlDocTypeInfo10", "");
		assertField(out, "olfStlDocTypeInfo11", "");
	}

	@Test
	void indexInfoPerFloatLeg() {
		String out = itemsAndData(INDEX, "examples/index_info_fields.sql");
		assertTrue(out.matches("(?s).*Index Market, Money Market \\| Fixing Time +\\| olfIdxInfoType2 .*"), out);
		// The three fields of a float leg (deal, leg, value) must appear together, and the exact
		// line breaks and indentation are part of the expected text.
		assertTrue(out.contains("<field name=\"olfIdxInfoType1_deal\">6001</field>\n"
				+ "      <field name=\"olfIdxInfoType1_leg\">1</field>\n"
				+ "      <field name=\"olfIdxInfoType1_value\">Reuters EURIBOR=</field>"), out);
		assertTrue(out.matches("(?s).*\\| 6002 +\\| 0 +\\| ECB +\\|.*"), out);
		assertTrue(out.matches("(?s).*\\| 6002 +\\| 1 +\\| NL TTF +\\|.*"), out);
		assertFalse(out.contains("Old Source"), out);
	}

	@Test
	void partyInfoOfOurPartyAndCounterparty() {
		String out = itemsAndData(PARTY, "examples/party_info_fields.sql");
		assertTrue(out.matches("(?s).*Counterparty LE +\\| LEI \\(int\\) +\\| olfCtpLE_101 .*"), out);
		assertField(out, "olfOurLE_101", "5299000OURBANK00001");
		assertField(out, "olfOurBU_103", "MET-01");
		assertField(out, "olfCtpLE_112", "Approved, Passed 2024");
		assertField(out, "olfCtpBU_113", "ACMEGB2L");
		// The counterparty's LEI item stays empty with this data; the next test gives it a value
		// by adding party_internal_cpty.sql.
		assertField(out, "olfCtpLE_101", "");
	}

	@Test
	void partyInfoOfInternalCounterparty() {
		// The third argument adds data on top of the example file.
		String out = itemsAndData(PARTY, "examples/party_info_fields.sql", "src/test/resources/info_fields/party_internal_cpty.sql");
		assertField(out, "olfCtpLE_101", "5299000OURSUB000002");
		assertField(out, "olfCtpBU_103", "TRS-07");
		assertField(out, "olfCtpLE_111", "");
		assertField(out, "olfCtpBU_113", "");
	}

	@Test
	void emptySelectionDoesNothing() {
		String[][] runs = {{BLOTTER, "examples/blotter_data.sql"}, {DOC, "examples/doc_info_fields.sql"},
				{INDEX, "examples/index_info_fields.sql"}, {PARTY, "examples/party_info_fields.sql"},
				{LIB + "addon.lib.OLI_MOD_TranInfoFields", "examples/tran_info_fields.sql"}};
		for (String[] r : runs) {
			// Each module runs with its example data plus no_items.sql.
			String out = Runner.run("module", r[0], r[1], "src/test/resources/info_fields/no_items.sql");
			// All three conditions must hold for every module: the info message, a succeeded
			// status and no GenData element.
			assertTrue(out.contains("[INFO] No items selected - nothing to do")
					&& out.contains("Script status: succeeded") && !out.contains("<GenData"), out);
		}
	}
}
