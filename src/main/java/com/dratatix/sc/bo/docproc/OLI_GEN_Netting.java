package com.dratatix.sc.bo.docproc;

import com.olf.openjvs.PluginCategory;
import com.olf.openjvs.ScriptAttributes;
import com.olf.openjvs.enums.SCRIPT_CATEGORY_ENUM;

/**
 * Document generation for a netting document: its total amount and issue date are set exactly as
 * OLI_GEN_Invoice sets them for an invoice, so nothing is added here.
 */
@ScriptAttributes(allowNativeExceptions = false)
@PluginCategory(SCRIPT_CATEGORY_ENUM.SCRIPT_CAT_STLDOC_GENERATE)
public class OLI_GEN_Netting extends OLI_GEN_Invoice {
}
