// Stand-in for the host API (com.olf.openjvs): not the real host.
// Marks a plug-in class with its category.
package com.olf.openjvs;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import com.olf.openjvs.enums.SCRIPT_CATEGORY_ENUM;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PluginCategory {
    SCRIPT_CATEGORY_ENUM value();
}
