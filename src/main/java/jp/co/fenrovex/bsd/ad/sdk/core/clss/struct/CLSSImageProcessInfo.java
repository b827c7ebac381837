/*
 * Both lists start as one-element arrays holding 65535 rather than as null.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * Image processing choices offered for photos; a single 65535 means none.
 */
public class CLSSImageProcessInfo {
	public int[] imagecorrection = new int[] { 65535 };
	public int[] sharpness = new int[] { 65535 };
}
