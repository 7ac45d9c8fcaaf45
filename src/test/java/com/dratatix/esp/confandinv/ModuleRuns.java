/*
 * Shared helpers for the document module tests. One runs a module's item list and data run on the
 * same files and returns both outputs joined; the other checks one output field by exact text.
 */
package com.dratatix.esp.confandinv;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.olf.openjvs.Runner;

/** What the document module tests share: the item list and data run of a module, and a field of its output. */
final class ModuleRuns {

	private ModuleRuns() {
	}

	/** Runs the item list and the data run on the same files; both must succeed. Returns item list output + data output. */
	static String itemsAndData(String module, String... files) {
		// The layout is kind, module, files. The array is reused and only args[0] changes between
		// the runs, so both runs see the same module and files.
		String[] args = new String[files.length + 2];
		System.arraycopy(files, 0, args, 2, files.length);
		args[1] = module;
		args[0] = "items";
		String items = Runner.run(args);
		args[0] = "module";
		String data = Runner.run(args);
		assertTrue(items.contains("Script status: succeeded"), items);
		assertTrue(data.contains("Script status: succeeded"), data);
		return items + data;
	}

	static void assertField(String out, String name, String value) {
		// The value must sit directly between the tags, so an empty expected value passes only for
		// an empty element.
		assertTrue(out.contains("<field name=\"" + name + "\">" + value + "</field>"), name + " = " + value + "\n" + out);
	}
}
