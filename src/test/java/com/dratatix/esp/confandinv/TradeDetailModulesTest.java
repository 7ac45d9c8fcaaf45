/*
 * Runs the fixed/float, options and power document modules on their example files, adding files
 * from src/test/resources/trade_details/ for the special cases. Generated fields are compared as
 * exact text. Each module gets one items run proving a late item is listed, one plain data run,
 * and further data runs in which an added file changes the deal. The power tests also rebuild the
 * delivery rows from the XML to check that they join without gaps.
 */
package com.dratatix.esp.confandinv;

import static com.dratatix.esp.confandinv.ModuleRuns.assertField;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import com.olf.openjvs.Runner;

/** The fixed/float, options and power document modules. */
class TradeDetailModulesTest {

	private static final String FIXFLOAT = "com.dratatix.esp.confandinv.generic.lib.OLI_MOD_FixFloat";
	private static final String OPTIONS = "com.dratatix.esp.confandinv.options.lib.OLI_MOD_Options";
	private static final String POWER = "com.dratatix.esp.confandinv.power.lib.OLI_MOD_Power";
	/**
	 * This is a folder prefix. File names are appended to it directly, so it must keep its closing
	 * slash.
	 */
	private static final String DATA = "src/test/resources/trade_details/";

	@Test
	void fixFloatShowsLegDetailsPayReceivePaymentDatesAndResets() {
		String items = Runner.run("items", FIXFLOAT, "examples/fixfloat.sql");
		assertTrue(items.contains("Script status: succeeded") && items.contains("olfLastResetDateS2"), items);

		String out = Runner.run("module", FIXFLOAT, "examples/fixfloat.sql");
		assertTrue(out.contains("Script status: succeeded"), out);
		// Formats differ by leg: 3.1500 on the first leg against 2.310000 on the S2 leg. Because
		// assertField compares text, changing a number format breaks these checks.
		assertField(out, "olfRate", "3.1500");
		assertField(out, "olfPymtCategory", "annually");
		assertField(out, "olfRateS2", "2.310000");
		assertField(out, "olfIdxLabelS2", "EURIBOR 6 Months");
		// Dates print as the day without a leading zero, the full month name and the year.
		assertField(out, "olfFirstPymtDateS2", "4 September 2026");
		assertField(out, "olfLastPymtDateS2", "4 March 2027");
		assertField(out, "olfLastResetDate", "");
		assertField(out, "olfLastResetDateS2", "2 September 2026");
		// pay/receive is reversed on the left leg when it is fixed
		assertField(out, "olfPayRec", "receive");
		assertField(out, "olfPayRecS2", "receive");
	}

	@Test
	void oddLegCountLeavesOutFirstLegAndReversesPayReceiveOfLeftFixedLeg() {
		String out = Runner.run("module", FIXFLOAT, "examples/fixfloat.sql", DATA + "fixfloat_three_legs.sql");
		assertTrue(out.contains("Script status: succeeded"), out);
		assertField(out, "olfFxFlt", "Fixed");
		assertField(out, "olfRate", "2.8000");
		assertField(out, "olfFirstPymtDate", "4 September 2026");
		// With three legs the S2 rate reads UNKNOWN rather than a number.
		assertField(out, "olfRateS2", "UNKNOWN");
		assertField(out, "olfFirstPymtDateS2", "8 June 2026");
		assertField(out, "olfLastResetDateS2", "3 August 2026");
		assertField(out, "olfPayRec", "receive");
	}

	@Test
	void oneParamDealGetsPaymentDatesWithoutRightLeg() {
		String out = Runner.run("module", FIXFLOAT, "examples/fixfloat.sql", DATA + "fixfloat_one_leg.sql");
		assertTrue(out.contains("Script status: succeeded"), out);
		assertField(out, "olfFirstPymtDate", "8 December 2026");
		// With a single leg the S2 fields are present but empty.
		assertField(out, "olfFxFltS2", "");
	}

	@Test
	void floatingLegItemsAreEmptyOnFixedLeg() {
		String out = Runner.run("module", FIXFLOAT, "examples/fixfloat.sql", DATA + "fixfloat_all_items.sql");
		assertTrue(out.contains("Script status: succeeded"), out);
		assertField(out, "olfRefSource", "");
		assertField(out, "olfRefSourceS2", "EURIBOR01");
	}

	@Test
	void optionsShowPowerOptionDetailsAndSkipUnsupportedType() {
		String items = Runner.run("items", OPTIONS, "examples/options.sql");
		assertTrue(items.contains("Script status: succeeded") && items.contains("olfExerciseScheduleFlag"), items);

		String out = Runner.run("module", OPTIONS, "examples/options.sql");
		assertTrue(out.contains("Script status: succeeded"), out);
		assertField(out, "olfOptionHolder", "DRATATIX TRADING BU");
		assertField(out, "olfOptionWriter", "NORDIC ENERGY AS BU");
		assertField(out, "olfOptionStyle", "European");
		assertField(out, "olfCashSettlement", "true");
		assertField(out, "olfStrikePrice", "62.50");
		assertField(out, "olfPremiumRate", "4.50");
		assertField(out, "olfPremiumPaymentDate", "18 February 2026");
		assertField(out, "olfWrittenConfirmationOfExercise", "true");
		assertField(out, "DeliveryEndDateTime", "30 April 2026 20:00");
		assertField(out, "ExerciseDateTime", "27 March 2026 10:30");
		assertField(out, "DealTimeZone", "Europe/Berlin");

		String other = Runner.run("module", OPTIONS, "examples/options.sql", DATA + "options_unsupported.sql");
		assertTrue(other.contains("Script status: succeeded") && other.contains("Transaction Type: PHYS_INX"), other);
		// Only the opening tag is searched, so an olfOptionsType element with any value, empty
		// included, fails the check.
		assertFalse(other.contains("<field name=\"olfOptionsType\""), other);
	}

	@Test
	void soldGasOptionHasInternalWriterAndExternalHolder() {
		String out = Runner.run("module", OPTIONS, "examples/options.sql", DATA + "options_gas_sell.sql");
		assertTrue(out.contains("Script status: succeeded"), out);
		assertField(out, "olfOptionWriter", "DRATATIX TRADING BU");
		assertField(out, "olfOptionHolder", "NORDIC ENERGY AS BU");
		assertField(out, "olfPremiumUnitCapacity", "ThermPerDay");
		assertField(out, "olfWrittenConfirmationOfExercise", "false");
		assertField(out, "ExerciseDateTime", "28 April 2026 02:00");
		assertField(out, "ExerciseTimeZone", "1");
	}

	@Test
	void scheduleNotMatchingExercisedEventsGivesBlankExerciseSchedule() {
		// Two files are added in this order. The run must log the error, print no Exception
		// anywhere and still give the premium date.
		String out = Runner.run("module", OPTIONS, "examples/options.sql", DATA + "options_gas_sell.sql",
				DATA + "options_exercise_missing.sql");
		assertTrue(out.contains("[ERROR] Couldn't retrieve Exercise Schedule") && !out.contains("Exception"), out);
		assertField(out, "olfPremiumPaymentDate", "19 February 2026");
		// The match includes the newline and the indents of four and six spaces. So the first
		// ExerciseSchedule row must open with an empty DeliveryStartDateTime, in exactly this
		// layout.
		assertTrue(out.contains("<table name=\"ExerciseSchedule\">\n    <row>\n      <field name=\"DeliveryStartDateTime\"></field>"), out);
	}

	@Test
	void powerShowsDeliveryInfoHoursFromScheduleAndEndAtMidnightAs2400() {
		String items = Runner.run("items", POWER, "examples/power.sql");
		assertTrue(items.contains("Script status: succeeded") && items.contains("olfDeliDetailsFlag"), items);

		String out = Runner.run("module", POWER, "examples/power.sql");
		assertTrue(out.contains("Script status: succeeded"), out);
		assertField(out, "olfIsStdPWRProduct", "1");
		assertField(out, "olfOasisNum", "OASIS-77120");
		assertField(out, "olfPodLoc", "Amprion");
		assertField(out, "olfPricFormuExists", "Yes");
		assertField(out, "olfPricBandPrice", "1.25");
		assertField(out, "olfDeliPrice", "84.5");
		assertField(out, "olfDeliUnit", "MWh");
		assertField(out, "olfDeliTimeZone", "Europe/Berlin");
		assertField(out, "olfHours", "72.0");
		assertField(out, "olfDeliToDate", "3 April 2026");
		// Delivery ending at midnight shows as 24:00:00 on the last delivery day. The test with
		// midnight adjustment turned off prints that same moment as 00:00:00 on the following day.
		assertField(out, "olfDeliToTime", "24:00:00");
	}

	@Test
	void hoursFromProductMatrixWithoutSchedule() {
		// With the product matrix file added, hours come out as 60.0 instead of the 72.0 of the
		// base run.
		String matrix = Runner.run("module", POWER, "examples/power.sql", DATA + "power_product_matrix.sql");
		assertTrue(matrix.contains("Script status: succeeded"), matrix);
		assertField(matrix, "olfHours", "60.0");
		assertField(matrix, "olfIsStdPWRProduct", "0");
	}

	@Test
	void oneDayDealFillsGapBetweenDeliveriesOnGrid() {
		String out = Runner.run("module", POWER, "examples/power.sql", DATA + "power_one_day_gap.sql");
		assertTrue(out.contains("Script status: succeeded"), out);
		assertField(out, "olfDeliFromTime", "12:00:00");
		// Both from times must appear somewhere, so the output holds at least two delivery rows,
		// one starting at 12:00:00 and one at 12:30:00.
		assertField(out, "olfDeliFromTime", "12:30:00");
		// The delivery rows as "from-to volume", in their order; each row starts where the one before ends.
		List<String> rows = new ArrayList<>();
		// Parsing starts at the first line that begins with XmlData:. When there is no such line,
		// indexOf gives -1 and substring throws instead of asserting. DOTALL with lazy .*? pairs
		// each from time with the next to time and volume.
		Matcher row = Pattern.compile("olfDeliFromTime\">([^<]*)<.*?olfDeliToTime\">([^<]*)<.*?olfDeliVolume\">([^<]*)<",
				Pattern.DOTALL).matcher(out.substring(out.indexOf("\nXmlData:")));
		while (row.find()) {
			// Each row reads like 13:00:00-13:15:00 0.0.
			rows.add(row.group(1) + "-" + row.group(2) + " " + row.group(3));
		}
		assertTrue(rows.contains("13:00:00-13:15:00 0.0") && rows.contains("13:15:00-13:30:00 20.0"), rows.toString());
		for (int i = 1; i < rows.size(); i++) {
			// The offsets assume HH:MM:SS times. In 13:00:00-13:15:00 0.0, substring(9, 17) is the
			// to time 13:15:00, and substring(0, 8) of the next row must equal it.
			assertEquals(rows.get(i - 1).substring(9, 17), rows.get(i).substring(0, 8), rows.toString());
		}
	}

	@Test
	void deliveryEndAtMidnightKeptWhenSettingTurnsAdjustmentOff() {
		String plain = Runner.run("module", POWER, "examples/power.sql", DATA + "power_no_midnight_adjust.sql");
		assertField(plain, "olfDeliToDate", "4 April 2026");
		assertField(plain, "olfDeliToTime", "00:00:00");
	}

	@Test
	void dealOfAnotherToolsetIsRefused() {
		String out = Runner.run("module", POWER, "examples/power.sql", DATA + "power_other_toolset.sql");
		assertTrue(out.contains("[WARN] Toolset is not a Power toolset!"), out);
		// Only the opening tag is searched, so any olfPWRProduct element fails the check.
		assertFalse(out.contains("<field name=\"olfPWRProduct\""), out);
	}
}
