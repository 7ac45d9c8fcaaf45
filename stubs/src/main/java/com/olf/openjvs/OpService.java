// Stand-in for the host API (com.olf.openjvs): not the real host.
// State of the running trade operation service: its original deals and its failure message.
package com.olf.openjvs;

import java.util.ArrayList;
import java.util.List;

public class OpService {
	private static List<Transaction> originals = new ArrayList<>();
	private static String failMessage;

	private OpService() {
	}

	/** Starts a service run over these deals (set by the runner). */
	static void start(List<Transaction> deals) {
		originals = new ArrayList<>(deals);
		failMessage = null;
	}

	/** The original deals of the running service. */
	static List<Transaction> originals() {
		return originals;
	}

	/** The message recorded by serviceFailCheckAll, null while the service has not failed. */
	static String failMessage() {
		return failMessage;
	}

	/** The i-th (1-based) original deal of the running service. */
	public static Transaction retrieveOriginalTran(int i) throws OException {
		if (i < 1 || i > originals.size()) {
			throw new OException("No original transaction " + i + " (the service has " + originals.size() + ")");
		}
		return originals.get(i - 1);
	}

	/** Fails the whole service call with the message; nothing of it is saved. */
	public static void serviceFailCheckAll(String message, int code) throws OException {
		failMessage = message == null ? "" : message;
	}
}
