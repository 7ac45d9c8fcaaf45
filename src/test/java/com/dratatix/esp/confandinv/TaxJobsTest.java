/*
 * Runs the tax type and tax data ops service plug-ins and the back office script through Runner,
 * each on its base data file plus optional overlay files. The written values are read back out of
 * the printed output with regular expressions. field and info return the first written value for a
 * deal field or an event info, and noChanges tells whether a run wrote nothing.
 */
package com.dratatix.esp.confandinv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import com.olf.openjvs.Runner;

class TaxJobsTest {

	private static final String PKG = "com.dratatix.esp.confandinv.taxes.lib.";
	private static final String TYPE_DATA = "examples/taxes_type.sql";
	private static final String TAX_DATA = "examples/taxes_data.sql";

	private static String taxType(String... overlay) {
		return run("opsservice", PKG + "OLI_OpsPre_TaxTypeDetermination", TYPE_DATA, overlay);
	}

	private static String taxData(String... overlay) {
		return run("opsservice", PKG + "OLI_OpsPost_SaveTaxData", TAX_DATA, overlay);
	}

	/**
	 * The arguments are kind, plugin class and data file, then the overlays in the given order.
	 */
	private static String run(String kind, String plugin, String data, String... overlay) {
		String[] args = new String[3 + overlay.length];
		args[0] = kind;
		args[1] = plugin;
		args[2] = data;
		System.arraycopy(overlay, 0, args, 3, overlay.length);
		return Runner.run(args);
	}

	/** The value written for the deal's field, or null when the run wrote none. */
	private static String field(String out, int tranNum, String field) {
		// The comma after the number keeps tran_num=300 from matching 3001, and the lazy groups
		// stop at the first ", id=". For example, a line "+ tran_num=3001,
		// field_name=TRANF_TAX_TRAN_SUBTYPE, ..., value=Germany (Domestic), id=..." gives Germany
		// (Domestic).
		Matcher m = Pattern.compile("\\+ tran_num=" + tranNum + ", field_name=TRANF_TAX_TRAN_" + field
				+ ", .*?value=(.*?), id=").matcher(out);
		return m.find() ? m.group(1) : null;
	}

	/** The event info value written for the event and info type id, or null when the run wrote none. */
	private static String info(String out, long eventNum, int typeId) {
		// Without DOTALL the value runs to the end of its line and is then trimmed. The comma
		// after the event number keeps a shorter number from matching a longer one.
		Matcher m = Pattern.compile("\\+ event_num=" + eventNum + ", type_id=" + typeId + ", value=(.*)").matcher(out);
		return m.find() ? m.group(1).trim() : null;
	}

	private static boolean noChanges(String out) {
		// \\R accepts any line break, so (none) must be the very next line after "Database
		// changes:".
		return out.matches("(?s).*Database changes:\\R\\(none\\).*");
	}

	@Test
	void taxTypeJobSetsTypeAndDomesticOrZoneSubtypeOnDealsOfConfiguredToolsets() {
		String out = taxType();
		assertTrue(out.contains("Script status: succeeded"), out);
		for (int tran = 3001; tran <= 3004; tran++) {
			assertEquals("Germany", field(out, tran, "TYPE"), out);
		}
		assertEquals("Germany (Domestic)", field(out, 3001, "SUBTYPE"), out);
		assertEquals("European Union", field(out, 3002, "SUBTYPE"), out);
		// yes against no: the parties disagree, so the zone of Norway decides
		assertEquals("Third Country", field(out, 3004, "SUBTYPE"), out);
		// a deal of a toolset without tax configuration is left alone
		assertFalse(out.contains("+ tran_num=3005"), out);
	}

	@Test
	void partyInfoYesGivesInternalSubtypeGroupNameItselfAndNoFallsBack() {
		// Each taxType call is a separate run, and only the overlay changes the subtype of deal
		// 3003, from Intra Group to Nordic Pool or European Union.
		assertEquals("Intra Group", field(taxType(), 3003, "SUBTYPE"));
		assertEquals("Nordic Pool", field(taxType("taxes/type_group.sql"), 3003, "SUBTYPE"));
		assertEquals("European Union", field(taxType("taxes/type_no.sql"), 3003, "SUBTYPE"));
	}

	@Test
	void unknownSubtypeOrMissingDefaultAddressFailsTheService() {
		String out = taxType("taxes/type_unknown.sql");
		assertTrue(out.contains("Service failed: Exception: Tax Subtype \"Baltic Pool\" doesn't exist"), out);
		assertTrue(noChanges(out), out);
		out = taxType("taxes/type_no_address.sql");
		assertTrue(out.contains("Service failed: Exception: Could not find all data for the Lentity 202."), out);
	}

	@Test
	void taxDataJobWritesTaxedEventAndRateNameOnPairedTaxCashAndPpaEvents() {
		String out = taxData();
		assertTrue(out.contains("Script status: succeeded"), out);
		// The expected values show type 40 carrying the number of the taxed cash event and type 41
		// carrying the rate name.
		assertEquals("900001", info(out, 900002, 40), out);
		assertEquals("DE VAT 19%", info(out, 900002, 41), out);
		// a tax event pairs with its cash event only by profile or cashflow source
		assertEquals("DE VAT 19%", info(out, 900001, 41), out);
		assertEquals("900011", info(out, 900012, 40), out);
		assertEquals("DE Energy Tax", info(out, 900011, 41), out);
		assertFalse(out.contains("event_num=900013"), out); // cash source 17 has no tax of source 22
		// The contains check on the prefix event_num=90003 rules out, in this run, every event
		// number that starts with 90003, such as 900031.
		assertFalse(out.contains("event_num=90003"), out); // deal 4003 is not in Deal Info
		// a PPA event gets the rate name of its original cash event
		assertEquals("DE VAT 19%", info(out, 900021, 41), out);
	}

	@Test
	void unchangedValuesAreNotRewritten() {
		assertFalse(taxData().contains("event_num=900004"));
		// all values stored already, one differing only in case
		String out = taxData("taxes/data_done.sql");
		assertTrue(out.contains("Script status: succeeded") && noChanges(out), out);
	}

	@Test
	void missingEventInfoTypeStopsWithInsufficientSetup() {
		String out = taxData("taxes/data_no_type.sql");
		assertTrue(out.contains("Script status: failed"), out);
		assertTrue(out.contains("Insufficient setup"), out);
		assertTrue(noChanges(out), out);
	}

	@Test
	void backOfficeScriptTakesTheDealsOfTheSavedQuery() {
		// This is a script run instead of an ops service run, with examples/taxes_query.sql added
		// after TAX_DATA. As a result 900032 is written here, while 900012, which the ops service
		// run writes, is not.
		String out = run("script", PKG + "OLI_BO_SaveTaxData", TAX_DATA, "examples/taxes_query.sql");
		assertTrue(out.contains("Script status: succeeded"), out);
		assertEquals("900031", info(out, 900032, 40), out);
		assertEquals("900001", info(out, 900002, 40), out);
		assertFalse(out.contains("event_num=900012"), out);
	}
}
