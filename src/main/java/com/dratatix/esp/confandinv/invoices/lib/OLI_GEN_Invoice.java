/*
 * Subclass of the docproc class of the same name, adding no members.
 */
package com.dratatix.esp.confandinv.invoices.lib;

public class OLI_GEN_Invoice extends com.dratatix.sc.bo.docproc.OLI_GEN_Invoice {
}
