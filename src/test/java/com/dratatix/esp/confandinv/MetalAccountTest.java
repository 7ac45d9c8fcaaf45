/*
 * Runs the OLI_DL_MetalAccount data load on examples/metal_account.sql and checks the printed
 * result table row by row. Each expected row pairs a deal and a second number with two account
 * cells, and either cell may be empty.
 */
package com.dratatix.esp.confandinv;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.olf.openjvs.Runner;

/** Metal account numbers per deal (data in examples/metal_account.sql). */
class MetalAccountTest {

	private static final String DATA_LOAD = "com.dratatix.sc.bo.docproc.OLI_DL_MetalAccount";

	@Test
	void addsActiveMetalAccountsPerDealAndLeavesClosedOrNonMetalAccountEmpty() {
		String out = Runner.run("dataload", DATA_LOAD, "examples/metal_account.sql");
		assertTrue(out.contains("Script status: succeeded"), out);
		// Rows are compared as whole printed lines, padding and bars included, so any change in
		// column widths fails these checks even when the values are right.
		assertTrue(out.contains("| 2001     | 80001     | 14         | MA-INT-001        | MA-EXT-777        |"), out);
		assertTrue(out.contains("| 2001     | 80002     | 98         | MA-INT-001        | MA-EXT-777        |"), out);
		assertTrue(out.contains("| 2002     | 80003     | 14         | MA-INT-001        |                   |"), out);
		assertTrue(out.contains("| 2003     | 80004     | 14         |                   | MA-EXT-777        |"), out);
		assertTrue(out.contains("| 2004     | 80005     | 14         |                   |                   |"), out);
	}
}
