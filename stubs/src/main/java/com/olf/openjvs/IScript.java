// Stand-in for the host API (com.olf.openjvs): not the real host.
// A plug-in the host runs: it gets the argument table through the context.
package com.olf.openjvs;

public interface IScript {
    void execute(IContainerContext context) throws OException;
}
