/*
 * Both status codes start at 65535, and the support code ID is text that starts null.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * Printer status from a GetStatus reply.
 */
public class CLSSStatusInfo {
	public int status = 65535;
	public int statusDetail = 65535;
	public String support_codeID = null;
}
