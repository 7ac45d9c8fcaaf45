/*
 * Subclass of the docproc class of the same name, adding no members.
 */
package com.dratatix.esp.confandinv.taxes.lib;

public class OLI_MOD_SettleTaxData extends com.dratatix.sc.bo.docproc.OLI_MOD_SettleTaxData {
}
