/*
 * Printable lengths and widths come in border, borderless and duplex pairs, all starting at 0.
 * Only the size ID defaults to 65535.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * One paper size with its printable area for each print mode; 0 means the mode is not offered.
 */
public class CLSSPaperSizeInfo {
	public int papersizeID = 65535;
	public int borderlessprintLength = 0;
	public int borderlessprintWidth = 0;
	public int borderprintLength = 0;
	public int borderprintWidth = 0;
	public int duplexprintLength = 0;
	public int duplexprintWidth = 0;
}
