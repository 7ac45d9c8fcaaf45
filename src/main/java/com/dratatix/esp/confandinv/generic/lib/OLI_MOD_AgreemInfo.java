/*
 * Subclass of the docproc class of the same name, adding no members.
 */
package com.dratatix.esp.confandinv.generic.lib;

public class OLI_MOD_AgreemInfo extends com.dratatix.sc.bo.docproc.OLI_MOD_AgreemInfo {
}
