/*
 * The text fields start empty rather than null, and status and level start at 65535.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * One ink tank; order -1 marks an unused entry.
 */
public class CLSSInkInfo {
	public String model = "";
	public String color = "";
	public int inkstatus = 65535;
	public int level = 65535;
	public int order = -1;
}
