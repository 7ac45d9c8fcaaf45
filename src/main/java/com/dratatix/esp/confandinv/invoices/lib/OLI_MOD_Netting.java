/*
 * Subclass of the docproc class of the same name, adding no members.
 */
package com.dratatix.esp.confandinv.invoices.lib;

public class OLI_MOD_Netting extends com.dratatix.sc.bo.docproc.OLI_MOD_Netting {
}
