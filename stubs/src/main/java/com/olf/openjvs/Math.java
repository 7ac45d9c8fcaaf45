// Stand-in for the host API (com.olf.openjvs): not the real host.
// The host's math helpers that the plug-ins call.
package com.olf.openjvs;

public class Math {
    private Math() {
    }

    public static double abs(double value) throws OException {
        return java.lang.Math.abs(value);
    }
}
