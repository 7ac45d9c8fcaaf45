// Stand-in for the host API (com.olf.openjvs): not the real host.
// Console output of a plug-in, written to System.out.
package com.olf.openjvs;

public class OConsole {
    private OConsole() {
    }

    /** Prints the text as it is (no newline added). */
    public static void oprint(String text) {
        System.out.print(text);
        System.out.flush();
    }
}
