// Stand-in for the host API (com.olf.openjvs): not the real host.
// Marks a plug-in class with run-time attributes (recorded only; the stand-in does not act on them).
package com.olf.openjvs;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ScriptAttributes {
    boolean allowNativeExceptions();
}
