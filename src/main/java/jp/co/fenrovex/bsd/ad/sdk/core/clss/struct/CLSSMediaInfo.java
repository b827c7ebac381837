/*
 * Both print-mode flags start false, and the duplex and colour-mode ID lists start null.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * One media type with the print modes it allows.
 */
public class CLSSMediaInfo {
	public int papertypeID = 65535;
	public boolean borderlessprintAvailable = false;
	public boolean borderprintAvailable = false;
	public int[] duplexID = null;
	public int[] colormodeID = null;
}
