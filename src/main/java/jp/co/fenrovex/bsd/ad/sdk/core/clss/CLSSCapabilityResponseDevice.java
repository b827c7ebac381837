/*
 * Parses the device service's capability XML in its constructor and keeps two values from it.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.clss;

import org.w3c.dom.Element;

/**
 * Reads the capability reply of the device service.
 */
public class CLSSCapabilityResponseDevice {
	public boolean flg_bininfo_settable = false;
	public String pdrID = null;

	/** For the copies that AnnotatedFieldCopier makes; they are filled by parsing again. */
	private CLSSCapabilityResponseDevice() {
	}

	/**
	 * Throws unless the document passes the expect check and carries service type 1, so a print
	 * reply can't be read as a device reply.
	 */
	public CLSSCapabilityResponseDevice(String xml) throws CLSS_Exception {
		Element root = CLSSUtility.parse(xml);
		CLSSUtility.expect(root, 2);
		if (CLSSUtility.serviceTypeOf(root) != 1) {
			throw new CLSS_Exception("not a device capability");
		}
		flg_bininfo_settable = CLSSUtility.boolOf(root, "bininfo_settable");
		pdrID = CLSSUtility.text(root, "pdrID");
	}
}
