/*
 * A plain holder with one public field, initially 65535.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * One borderless extension amount; 65535 means none.
 */
public class CLSSBorderInfo {
	public int extension = 65535;
}
