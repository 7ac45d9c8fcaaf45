/*
 * Subclass of the docproc class of the same name, adding no members.
 */
package com.dratatix.esp.confandinv.commodity.lib;

public class OLI_MOD_Commodity extends com.dratatix.sc.bo.docproc.OLI_MOD_Commodity {
}
