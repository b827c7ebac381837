/*
 * Reads CLSS XML replies into numbers and maps protocol codes to their names and back. Each name
 * table holds a code's text at that code's index. codeOf and nameOf convert in both directions and
 * fall back to the decimal number for anything unlisted. A caller runs parse once to get the root
 * element, then uses the element, text and value helpers, which search under it by local name and
 * ignore prefixes. expect checks a reply's operation and result before its fields are read, and
 * 65535 stands for a missing value throughout.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.clss;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSPrintSettingsInfo;

/**
 * Helpers for the CLSS XML documents: protocol and tray lookups, and the name tables and element
 * access shared by the command builder and the reply parsers.
 */
public final class CLSSUtility {
	/** Operation names; the index is the operation ID. */
	static final String[] OPERATIONS = {
		null, "GetCapability", "GetCapabilityResponse", "GetConfiguration", "GetConfigurationResponse",
		"SetConfiguration", "SetConfigurationResponse", "StartJob", "StartJobResponse", "EndJob",
		"EndJobResponse", "CancelJob", "CancelJobResponse", "GetStatus", "GetStatusResponse",
		"SendData", "SendDataResponse", null, null, null,
		null, "VendorCmd", "VendorCmdResponse", "SetJobConfiguration", "SetJobConfigurationResponse",
	};
	/** Vendor operation names; the index is the vendor operation ID. */
	static final String[] IJOPERATIONS = {
		null, "ModeShift", "ModeShiftResponse", null, null, "SetPageConfiguration", "SetPageConfigurationResponse",
	};
	/** Result names; the index is the result code. */
	static final String[] RESPONSES = { null, "OK", "NG" };
	/** Result detail names; the index is the detail code. */
	static final String[] RESPONSE_DETAILS = { null, "None", "InvalidParameter", "Unsupported", "NotAvailable", "Busy" };
	/** Printer status names; the index is the status code. */
	static final String[] STATUSES = { null, "idle", "processing", "stopped", "notready", "sleep", "canceling" };
	/** Status detail names; the index is the detail code, "none" is 65535. */
	static final String[] STATUS_DETAILS = { null, "other", "jam", "cover_open", "no_paper", null, "busy", "error" };
	/** Send data formats; the index is the format code. */
	static final String[] FORMATS = { null, "raw", "jpeg", "jpegpage" };

	private CLSSUtility() {
	}

	/**
	 * Returns 2 when the device ID lists CHMP among its command sets, 1 for BJNP (IVEC); a missing
	 * or unreadable device ID throws.
	 */
	public static int getProtocol(String deviceId) throws CLSS_Exception {
		if (deviceId == null) {
			throw new CLSS_Exception("device id is null");
		}
		// Keeps the value of the CMD entry. The loop does not stop early, so when there are
		// several CMD entries the last one wins. For "MFG:X;CMD:BJNP,CHMP;" the items are "MFG:X"
		// and "CMD:BJNP,CHMP", so commands becomes "BJNP,CHMP".
		String commands = null;
		for (String item : deviceId.split(";")) {
			int colon = item.indexOf(':');
			// colon > 0 skips items with no key. The key is trimmed, so " CMD" after "; " still
			// matches, but its case must be exact.
			if (colon > 0 && item.substring(0, colon).trim().equals("CMD")) {
				commands = item.substring(colon + 1);
			}
		}
		if (commands == null) {
			throw new CLSS_Exception("no command set in device id");
		}
		// Each command is trimmed, so "BJNP, CHMP" still returns 2, while an empty CMD value
		// returns 1.
		for (String command : commands.split(",")) {
			if (command.trim().equals("CHMP")) {
				return 2;
			}
		}
		return 1;
	}

	/**
	 * Input bins 1 to 3 are trays and give their number; any other bin gives 0.
	 */
	public static int getTray(CLSSPrintSettingsInfo info) {
		if (info == null) {
			return 0;
		}
		// The default inputbin of 65535 gives 0, as does bin 4, and bin 2 gives 2.
		return (info.inputbin >= 1 && info.inputbin <= 3) ? info.inputbin : 0;
	}

	/**
	 * Returns the root element of a reply. Null text, text without a tag pair, or any parser error
	 * throws CLSS_Exception.
	 */
	static Element parse(String xml) throws CLSS_Exception {
		if (xml == null) {
			throw new CLSS_Exception("no document");
		}
		// Only the span from the first '<' to the last '>' is parsed, so bytes before or after the
		// document are dropped: "xx<a/>yy" parses as "<a/>".
		int start = xml.indexOf('<');
		int end = xml.lastIndexOf('>');
		if (start < 0 || end < start) {
			throw new CLSS_Exception("not a document");
		}
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Prefixed names stay whole as node names, and localName strips the prefix when
			// searching.
			factory.setNamespaceAware(false);
			// Turns secure processing on and external entities and the external DTD off. Each
			// feature goes through setFeature, so a parser that lacks one still builds.
			setFeature(factory, XMLConstants.FEATURE_SECURE_PROCESSING, true);
			setFeature(factory, "http://xml.org/sax/features/external-general-entities", false);
			setFeature(factory, "http://xml.org/sax/features/external-parameter-entities", false);
			setFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			byte[] bytes = xml.substring(start, end + 1).getBytes("UTF-8");
			return factory.newDocumentBuilder().parse(new ByteArrayInputStream(bytes)).getDocumentElement();
		} catch (Exception e) {
			// Every failure, whether from the parser, the encoding or I/O, becomes a
			// CLSS_Exception that holds only the original exception's text.
			throw new CLSS_Exception(e.toString());
		}
	}

	/**
	 * Sets one feature and ignores ParserConfigurationException, so parse carries on with the
	 * remaining features.
	 */
	private static void setFeature(DocumentBuilderFactory factory, String feature, boolean value) {
		try {
			factory.setFeature(feature, value);
		} catch (ParserConfigurationException e) {
			// the platform parser does not offer this feature
		}
	}

	/**
	 * Returns the text after the first colon: "ns:operation" gives "operation", and "operation"
	 * stays as it is.
	 */
	static String localName(Node node) {
		String name = node.getNodeName();
		int colon = name.indexOf(':');
		return colon < 0 ? name : name.substring(colon + 1);
	}

	/** All descendant elements with the given name, whatever their prefix, in document order. */
	static List<Element> elements(Element root, String name) {
		List<Element> found = new ArrayList<>();
		if (root == null) {
			return found;
		}
		// Lists every descendant element in document order. The root itself is not among them, so
		// the root's own name matches only nested elements.
		NodeList all = root.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++) {
			if (localName(all.item(i)).equals(name)) {
				found.add((Element) all.item(i));
			}
		}
		return found;
	}

	static Element element(Element root, String name) {
		List<Element> found = elements(root, name);
		return found.isEmpty() ? null : found.get(0);
	}

	/** Text of the first element with the given name, trimmed, or null. */
	static String text(Element root, String name) {
		Element element = element(root, name);
		// getTextContent joins the text of all nested nodes, so an element with children returns
		// their text run together.
		return element == null ? null : element.getTextContent().trim();
	}

	/**
	 * Gives missing for null, empty, non-numeric or out-of-range text. The text is not trimmed
	 * here, so " 5" also gives missing.
	 */
	static int toInt(String value, int missing) {
		if (value == null || value.isEmpty()) {
			return missing;
		}
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return missing;
		}
	}

	static int intOf(Element root, String name, int missing) {
		return toInt(text(root, name), missing);
	}

	static boolean boolOf(Element root, String name) {
		String value = text(root, name);
		// Only "1", "true" or "enable" count as true, the last two in any case. An absent element,
		// "0" and any other text are false.
		return value != null && (value.equals("1") || value.equalsIgnoreCase("true") || value.equalsIgnoreCase("enable"));
	}

	/** A comma separated list of numbers, or null when the element is absent or empty. */
	static int[] intsOf(Element root, String name) {
		String value = text(root, name);
		if (value == null || value.isEmpty()) {
			return null;
		}
		// Bad items become 65535 rather than failing: "1,,x,3" gives {1, 65535, 65535, 3}. split
		// drops trailing empty items, so "1,2," gives {1, 2}.
		String[] items = value.split(",");
		int[] result = new int[items.length];
		for (int i = 0; i < items.length; i++) {
			result[i] = toInt(items[i].trim(), 65535);
		}
		return result;
	}

	/** True when the list holds the value; a missing list holds nothing. */
	static boolean contains(int[] values, int value) {
		if (values != null) {
			for (int candidate : values) {
				if (candidate == value) {
					return true;
				}
			}
		}
		return false;
	}

	/** Index of name in the table, or the given value when it is not listed. */
	static int codeOf(String[] table, String name, int missing) {
		if (name == null) {
			return missing;
		}
		for (int i = 0; i < table.length; i++) {
			if (name.equals(table[i])) {
				return i;
			}
		}
		// A name that is not in the table may itself be a number. With RESPONSES, both "NG" and
		// "2" give 2. Null slots never match, because name is not null here.
		return toInt(name, missing);
	}

	/**
	 * The inverse of codeOf. Out-of-range codes and null slots give the decimal text, so
	 * nameOf(STATUSES, 9) is "9".
	 */
	static String nameOf(String[] table, int code) {
		if (code >= 0 && code < table.length && table[code] != null) {
			return table[code];
		}
		return String.valueOf(code);
	}

	static int serviceTypeOf(String name) {
		if ("print".equals(name)) {
			return 0;
		} else if ("device".equals(name)) {
			return 1;
		} else if ("eis".equals(name)) {
			return 10;
		}
		return toInt(name, 65535);
	}

	/**
	 * Unlike nameOf, an unknown type throws instead of falling back to a number, so a parameter
	 * left at 65535 cannot be named.
	 */
	static String serviceName(int serviceType) throws CLSS_Exception {
		switch (serviceType) {
			case 0:
				return "print";
			case 1:
				return "device";
			case 10:
				return "eis";
			default:
				throw new CLSS_Exception("unknown service type " + serviceType);
		}
	}

	/** The service type of the document's param_set, or 65535. */
	static int serviceTypeOf(Element root) {
		Element paramSet = element(root, "param_set");
		if (paramSet == null) {
			return 65535;
		}
		// Only the first param_set counts. An absent or non-numeric servicetype attribute ends in
		// toInt and gives 65535.
		return serviceTypeOf(paramSet.getAttribute("servicetype"));
	}

	/** Throws unless the document is a reply to the given operation with result OK. */
	static void expect(Element root, int operationID) throws CLSS_Exception {
		// The operation may be given by name or by number. It is checked before the result, so a
		// reply to another command fails on its operation even when its result is NG.
		int operation = codeOf(OPERATIONS, text(root, "operation"), 65535);
		if (operation != operationID) {
			throw new CLSS_Exception("unexpected operation " + operation);
		}
		// Only code 1 (OK) passes. NG, any other number or a missing response element throws.
		if (codeOf(RESPONSES, text(root, "response"), 65535) != 1) {
			throw new CLSS_Exception("response is not OK");
		}
	}
}
