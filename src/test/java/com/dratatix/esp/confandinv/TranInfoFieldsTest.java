/*
 * Runs the tran info fields module on examples/tran_info_fields.sql and checks which info types
 * the item list offers and which values the data run prints. It then checks that a log level file
 * makes INFO lines show only when it names this module's context.
 */
package com.dratatix.esp.confandinv;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.olf.openjvs.Runner;

class TranInfoFieldsTest {

	private static final String MODULE = "com.dratatix.esp.confandinv.addon.lib.OLI_MOD_TranInfoFields";

	@Test
	void listsInfoTypesAndJoinsSeveralValuesInValueOrder() throws Exception {
		String items = Runner.run("items", MODULE, "examples/tran_info_fields.sql");
		assertTrue(items.contains("Script status: succeeded"), items);
		// Group names are padded to one width: Transaction, the longest, has a single space before
		// the bar, while Instrument and Parameter have one or more.
		assertTrue(items.matches("(?s).*Transaction \\| Broker .*olfTranInfo20002.*"), items);
		assertTrue(items.matches("(?s).*Instrument +\\| Index Region .*olfInsInfo20003.*"), items);
		assertTrue(items.matches("(?s).*Parameter +\\| Delivery Point .*olfParamInfo20004.*"), items);

		String data = Runner.run("module", MODULE, "examples/tran_info_fields.sql");
		assertTrue(data.contains("Script status: succeeded"), data);
		assertTrue(data.contains("<field name=\"olfTranInfo20001\">Urgent</field>"), data);
		assertTrue(data.contains("<field name=\"olfInsInfo20003\">EMEA</field>"), data);
		// Several values of one info are joined with a comma and a space, in value order.
		assertTrue(data.contains("<field name=\"olfParamInfo20004\">Bacton, Zeebrugge</field>"), data);
	}

	@Test
	void logLevelSettingAppliesToItsOwnContextAndSubContextOnly() throws Exception {
		String own = Runner.run("module", MODULE, "examples/tran_info_fields.sql", "support/log_debug_tran_info.sql");
		assertTrue(own.contains("[INFO] Retrieving gen data for module 'OLI_MOD_TranInfoFields'"), own);

		String other = Runner.run("module", MODULE, "examples/tran_info_fields.sql", "support/log_debug_other.sql");
		assertFalse(other.contains("[INFO]"), other);
		assertTrue(other.contains("Script status: succeeded"), other);
	}
}
