/*
 * Checks that the device service's configuration reply passes expect and carries service type 1,
 * reading nothing else.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.clss;

import org.w3c.dom.Element;

/**
 * Checks the configuration reply of the device service.
 */
public class CLSSConfigurationResponseDevice {
	public CLSSConfigurationResponseDevice(String xml) throws CLSS_Exception {
		Element root = CLSSUtility.parse(xml);
		CLSSUtility.expect(root, 4);
		if (CLSSUtility.serviceTypeOf(root) != 1) {
			throw new CLSS_Exception("not a device configuration");
		}
	}
}
