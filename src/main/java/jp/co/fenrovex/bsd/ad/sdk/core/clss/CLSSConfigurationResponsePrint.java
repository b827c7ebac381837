/*
 * Parses the print service's configuration XML into the inherited settings fields, and parses the
 * capability XML to check two of them.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.clss;

import org.w3c.dom.Element;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSPrintSettingsInfo;

/**
 * Reads the current print settings from the configuration reply of the print service. A paper
 * size or media type that the capability does not list is read as unset (65535).
 */
public class CLSSConfigurationResponsePrint extends CLSSPrintSettingsInfo {
	/** For the copies that AnnotatedFieldCopier makes; they are filled by parsing again. */
	private CLSSConfigurationResponsePrint() {
	}

	/**
	 * The capability is parsed before any setting is read, so a bad capXml throws and no settings
	 * object is made. type is only passed on.
	 */
	public CLSSConfigurationResponsePrint(String confXml, String capXml, int type) throws CLSS_Exception {
		Element root = CLSSUtility.parse(confXml);
		CLSSUtility.expect(root, 4);
		if (CLSSUtility.serviceTypeOf(root) != 0) {
			throw new CLSS_Exception("not a print configuration");
		}
		CLSSCapabilityResponsePrint cap = new CLSSCapabilityResponsePrint(capXml, type);
		papersize = CLSSUtility.intOf(root, "papersize", 65535);
		// The papertype element fills mediatype and printcolormode fills colormode, the same names
		// getSetConfiguration writes back.
		mediatype = CLSSUtility.intOf(root, "papertype", 65535);
		borderlessprint = CLSSUtility.intOf(root, "borderlessprint", 65535);
		colormode = CLSSUtility.intOf(root, "printcolormode", 65535);
		duplexprint = CLSSUtility.intOf(root, "duplexprint", 65535);
		quality = CLSSUtility.intOf(root, "printquality", 65535);
		inputbin = CLSSUtility.intOf(root, "inputbin", 65535);
		papergap = CLSSUtility.intOf(root, "papergap", 65535);
		loadmediatype = CLSSUtility.intOf(root, "loadmediatype", 65535);
		multitraytype = CLSSUtility.intOf(root, "multitraytype", 65535);
		multitraypos = CLSSUtility.intOf(root, "multitraypos", 65535);
		// Only size and media are checked against the capability. For example, papersize 5 with
		// availableSizeSettings {1, 3} becomes 65535, while color and duplex values pass through
		// unchecked.
		if (!CLSSUtility.contains(cap.availableSizeSettings, papersize)) {
			papersize = 65535;
		}
		if (!CLSSUtility.contains(cap.availableMediaSettings, mediatype)) {
			mediatype = 65535;
		}
	}
}
