/*
 * Runs six document modules through ModuleRuns.itemsAndData on the shared file
 * examples/docproc_modules.sql, adding extra files where a case needs them. Each test first makes
 * sure the module lists its items in the item list run. It then compares field values as exact
 * text with ModuleRuns.assertField.
 */
package com.dratatix.esp.confandinv;

import static com.dratatix.esp.confandinv.ModuleRuns.assertField;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.olf.openjvs.Runner;

/** The six docproc modules that the first commit lacked, each run from its esp class on examples/docproc_modules.sql. */
class MissingDocprocModulesTest {

	private static final String PKG = "com.dratatix.esp.confandinv.";
	private static final String DATA = "examples/docproc_modules.sql";

	/** The item list and data run of the module on DATA and the extra files; the items must show in the item list run. */
	private static String itemsAndData(String module, String itemsRegex, String... extra) {
		// DATA always goes first and the extra files follow in the given order; the taxes test,
		// for example, runs on DATA and then examples/docproc_unknown_item.sql.
		String[] files = new String[1 + extra.length];
		files[0] = DATA;
		System.arraycopy(extra, 0, files, 1, extra.length);
		String out = ModuleRuns.itemsAndData(PKG + module, files);
		// (?s) lets .* cross line breaks, so the items only need to appear in the given order,
		// each somewhere before the text (kind: module), anywhere in the combined item list and
		// data output.
		assertTrue(out.matches("(?s).*" + itemsRegex + ".*\\(kind: module\\).*"), out);
		return out;
	}

	@Test
	void genericTakesTheFirstEventRowAndSaysWhenNothingIsSelected() throws Exception {
		String data = itemsAndData("generic.lib.OLI_MOD_Generic", "olfDocumentNum.*olfDealNum.*olfExtBunit");
		assertField(data, "olfDocumentNum", "4711");
		assertField(data, "olfDealNum", "90001");
		assertField(data, "olfEventDate", "15 March 2024");
		assertField(data, "olfSettleAmount", "12500.0");
		assertField(data, "olfSettleCcy", "EUR");
		assertField(data, "olfExtBunit", "NORDGAS BU");

		// Only the data run matters in this case, so Runner is called directly. With
		// examples/docproc_no_items.sql added, the module must log that nothing was selected and
		// print no <GenData element at all.
		String none = Runner.run("module", PKG + "generic.lib.OLI_MOD_Generic", DATA, "examples/docproc_no_items.sql");
		assertTrue(none.contains("Script status: succeeded"), none);
		assertTrue(none.contains("[INFO] No items selected - nothing to do"), none);
		assertFalse(none.contains("<GenData"), none);
	}

	@Test
	void partyDataGivesDefaultAddressCountryAndEmptyCountryWithoutOne() throws Exception {
		String data = itemsAndData("generic.lib.OLI_MOD_PartyData", "olfIntLEShortName.*olfExtLECountry");
		assertField(data, "olfIntLELongName", "Dratatix Energy AG");
		assertField(data, "olfIntLECountry", "Germany");
		assertField(data, "olfExtLEShortName", "NORDGAS LE");
		// An empty expected value still needs the field element to be present, with nothing
		// between its tags.
		assertField(data, "olfExtLECountry", "");
	}

	@Test
	void settleInfoGivesTheAccountsOfTheFirstEventAndEmptyForAnUnknownAccount() throws Exception {
		String data = itemsAndData("generic.lib.OLI_MOD_SettleInfo", "olfIntAccountNumber.*olfExtAccountName");
		assertField(data, "olfIntAccountNumber", "DE89370400440532013000");
		assertField(data, "olfIntAccountName", "DRX EUR Settlement");
		assertField(data, "olfExtAccountNumber", "");
		assertField(data, "olfExtAccountName", "");
	}

	@Test
	void commodityJoinsTheLegsAndSkipsALocationWithoutZone() throws Exception {
		String data = itemsAndData("commodity.lib.OLI_MOD_Commodity", "olfPipeline.*olfZone.*olfLocation");
		// Values from several legs come joined with a comma and a space, in the order shown.
		assertField(data, "olfPipeline", "OGE, GTS");
		assertField(data, "olfZone", "THE H-Gas");
		assertField(data, "olfLocation", "Bunde, Emden, Oude Statenzijl");
	}

	@Test
	void taxesGivesTypeAndSubtypeAndNaForAnUnknownItem() throws Exception {
		String data = itemsAndData("taxes.lib.OLI_MOD_Taxes", "olfTaxType.*olfTaxSubtype",
				"examples/docproc_unknown_item.sql");
		// The data fields checked here are named without the olf prefix that the listed items
		// carry. TaxRate shows [n/a] once the unknown item file is added.
		assertField(data, "TaxType", "Germany");
		assertField(data, "TaxSubtype", "Europe (Non-EU)");
		assertField(data, "TaxRate", "[n/a]");
	}

	@Test
	void settleTaxDataListsTaxEventsWithTheirInfosAndTotal() throws Exception {
		String data = itemsAndData("taxes.lib.OLI_MOD_SettleTaxData", "olfTaxEventsFlag.*olfTaxTotal");
		// \\s* allows any whitespace between tags, so only tag order and values count. The first
		// row must hold exactly these five fields for event 800002. The table's last row must
		// start with event 800004 and end with an empty tax_rate_name.
		assertTrue(data.matches("(?s).*<table name=\"olfTaxEventsFlag\">\\s*<row>\\s*"
				+ "<field name=\"event_num\">800002</field>\\s*<field name=\"settle_amount\">2375.00</field>\\s*"
				+ "<field name=\"settle_ccy\">EUR</field>\\s*<field name=\"taxed_event_num\">800001</field>\\s*"
				+ "<field name=\"tax_rate_name\">DE VAT 19%</field>\\s*</row>\\s*<row>\\s*"
				+ "<field name=\"event_num\">800004</field>.*<field name=\"tax_rate_name\"></field>\\s*</row>\\s*</table>.*"), data);
		assertField(data, "olfTaxTotal", "2470.00");
	}
}
