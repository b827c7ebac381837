/*
 * Defaults to a null status list and a level of 65535, the missing value.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * Battery state of a portable printer.
 */
public class CLSSBatteryInfo {
	public int[] status = null;
	public int level = 65535;
}
