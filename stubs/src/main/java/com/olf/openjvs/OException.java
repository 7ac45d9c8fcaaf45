// Stand-in for the host API (com.olf.openjvs): not the real host.
// The checked exception that host calls throw.
package com.olf.openjvs;

public class OException extends Exception {
    private static final long serialVersionUID = 1L;

    public OException() {
        super();
    }

    public OException(String message) {
        super(message);
    }
}
