/*
 * Collects the trimmed text of every service element, in document order.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.clss;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the capability reply of the EIS service: the names of the services it lists. A document
 * that cannot be read lists none.
 */
public class CLSSCapabilityResponseEis {
	public String[] services = new String[0];

	public CLSSCapabilityResponseEis(String xml) {
		try {
			Element root = CLSSUtility.parse(xml);
			List<String> names = new ArrayList<>();
			for (Element service : CLSSUtility.elements(root, "service")) {
				names.add(service.getTextContent().trim());
			}
			services = names.toArray(new String[0]);
		} catch (CLSS_Exception e) {
			services = new String[0];
		}
	}
}
