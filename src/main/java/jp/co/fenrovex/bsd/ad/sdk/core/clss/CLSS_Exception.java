/*
 * A checked exception with an optional message, raised by the CLSS parsing and naming helpers.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.clss;

/**
 * Thrown when a CLSS command cannot be built or a CLSS reply cannot be read.
 */
public class CLSS_Exception extends Exception {
	private static final long serialVersionUID = 1L;

	public CLSS_Exception() {
		super();
	}

	public CLSS_Exception(String message) {
		super(message);
	}
}
