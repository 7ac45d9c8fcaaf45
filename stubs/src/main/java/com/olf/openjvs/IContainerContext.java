// Stand-in for the host API (com.olf.openjvs): not the real host.
// What the host hands to IScript.execute: the argument table of the run.
package com.olf.openjvs;

public interface IContainerContext {
    Table getArgumentsTable();
}
