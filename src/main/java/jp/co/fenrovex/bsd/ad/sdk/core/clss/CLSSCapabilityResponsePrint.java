/*
 * Parses the print service's capability XML into per-size and per-media tables, and answers
 * whether a given print setting fits them. While walking the size and media elements, the
 * constructor also gathers distinct size IDs, media IDs, color modes and duplex modes, and notes
 * whether any media allows bordered or borderless printing. These lists become the
 * available*Settings arrays, which CLSSConfigurationResponsePrint uses to drop unlisted sizes and
 * media. isPrintableSettings reads only the parsed tables, so it needs an instance built by the
 * parsing constructor.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.clss;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSBorderInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSImageProcessInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSMediaInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSPaperSizeInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSPrintSettingsInfo;

/**
 * Reads the capability reply of the print service: the paper sizes and media with their print
 * modes, the data formats, and the values each setting can take.
 */
public class CLSSCapabilityResponsePrint {
	/**
	 * Numeric fields start at 65535, the unset value used across this package, and keep it when
	 * their element is absent.
	 */
	public int host_environment = 65535;
	public int support_datetime = 65535;
	public int nextpage = 65535;
	public int device_side_guide = 65535;
	public int dvd_print_preparation = 65535;
	public boolean media_detection = false;
	public boolean jpeg = false;
	public boolean jpegpage = false;
	public boolean availableFitToPaper = false;
	public CLSSPaperSizeInfo[] sizeinfo = null;
	public CLSSMediaInfo[] mediainfo = null;
	public CLSSImageProcessInfo imageProcessPhoto = null;
	public CLSSBorderInfo[] borderInfo = null;
	public int[] availableDuplexSettings = null;
	public int[] availableBorderSettings = null;
	public int[] availableMediaSettings = null;
	public int[] availableSizeSettings = null;
	public int[] availableColorSettings = null;
	public int[] availableInputBinSettings = null;

	/** For the copies that AnnotatedFieldCopier makes; they are filled by parsing again. */
	private CLSSCapabilityResponsePrint() {
	}

	/**
	 * The type argument is not read. The reply must pass expect and carry service type 0, or this
	 * throws before any field is set.
	 */
	public CLSSCapabilityResponsePrint(String xml, int type) throws CLSS_Exception {
		Element root = CLSSUtility.parse(xml);
		CLSSUtility.expect(root, 2);
		if (CLSSUtility.serviceTypeOf(root) != 0) {
			throw new CLSS_Exception("not a print capability");
		}
		host_environment = CLSSUtility.intOf(root, "host_environment", 65535);
		support_datetime = CLSSUtility.intOf(root, "support_datetime", 65535);
		nextpage = CLSSUtility.intOf(root, "nextpage", 65535);
		device_side_guide = CLSSUtility.intOf(root, "device_side_guide", 65535);
		dvd_print_preparation = CLSSUtility.intOf(root, "dvd_print_preparation", 65535);
		media_detection = CLSSUtility.boolOf(root, "media_detection");
		jpeg = CLSSUtility.boolOf(root, "jpeg");
		jpegpage = CLSSUtility.boolOf(root, "jpegpage");
		availableFitToPaper = CLSSUtility.boolOf(root, "availableFitToPaper");

		List<Element> sizes = CLSSUtility.elements(root, "sizeinfo");
		// Sized to the number of sizeinfo elements, so none gives an empty array rather than null,
		// unlike borderInfo below.
		sizeinfo = new CLSSPaperSizeInfo[sizes.size()];
		List<Integer> sizeIds = new ArrayList<>();
		boolean border = false;
		boolean borderless = false;
		for (int i = 0; i < sizeinfo.length; i++) {
			Element size = sizes.get(i);
			CLSSPaperSizeInfo info = new CLSSPaperSizeInfo();
			info.papersizeID = CLSSUtility.intOf(size, "papersizeID", 65535);
			// Printable lengths and widths default to 0, which isPrintableSettings treats as that
			// mode being unavailable for the size.
			info.borderlessprintLength = CLSSUtility.intOf(size, "borderlessprintLength", 0);
			info.borderlessprintWidth = CLSSUtility.intOf(size, "borderlessprintWidth", 0);
			info.borderprintLength = CLSSUtility.intOf(size, "borderprintLength", 0);
			info.borderprintWidth = CLSSUtility.intOf(size, "borderprintWidth", 0);
			info.duplexprintLength = CLSSUtility.intOf(size, "duplexprintLength", 0);
			info.duplexprintWidth = CLSSUtility.intOf(size, "duplexprintWidth", 0);
			sizeinfo[i] = info;
			// Two entries with one size ID stay separate in sizeinfo but appear only once in
			// availableSizeSettings.
			addOnce(sizeIds, info.papersizeID);
		}

		List<Element> medias = CLSSUtility.elements(root, "mediainfo");
		mediainfo = new CLSSMediaInfo[medias.size()];
		List<Integer> mediaIds = new ArrayList<>();
		List<Integer> colors = new ArrayList<>();
		List<Integer> duplexes = new ArrayList<>();
		for (int i = 0; i < mediainfo.length; i++) {
			Element media = medias.get(i);
			CLSSMediaInfo info = new CLSSMediaInfo();
			info.papertypeID = CLSSUtility.intOf(media, "papertypeID", 65535);
			info.borderlessprintAvailable = CLSSUtility.boolOf(media, "borderlessprintAvailable");
			info.borderprintAvailable = CLSSUtility.boolOf(media, "borderprintAvailable");
			info.duplexID = CLSSUtility.intsOf(media, "duplexID");
			info.colormodeID = CLSSUtility.intsOf(media, "colormodeID");
			mediainfo[i] = info;
			addOnce(mediaIds, info.papertypeID);
			// OR-ed across all media, so a single media allowing a mode is enough to list that
			// mode in availableBorderSettings.
			border |= info.borderprintAvailable;
			borderless |= info.borderlessprintAvailable;
			// Media whose color or duplex list is null add nothing to the gathered lists.
			if (info.colormodeID != null) {
				for (int color : info.colormodeID) {
					addOnce(colors, color);
				}
			}
			if (info.duplexID != null) {
				for (int duplex : info.duplexID) {
					addOnce(duplexes, duplex);
				}
			}
		}

		Element photo = CLSSUtility.element(root, "imageProcessPhoto");
		// imageProcessPhoto stays null without this element. With it, each list replaces the
		// struct's own value only when present.
		if (photo != null) {
			imageProcessPhoto = new CLSSImageProcessInfo();
			int[] corrections = CLSSUtility.intsOf(photo, "imagecorrection");
			int[] sharpness = CLSSUtility.intsOf(photo, "sharpness");
			if (corrections != null) {
				imageProcessPhoto.imagecorrection = corrections;
			}
			if (sharpness != null) {
				imageProcessPhoto.sharpness = sharpness;
			}
		}

		List<Element> borders = CLSSUtility.elements(root, "borderInfo");
		// Left null, not empty, when the reply has no borderInfo elements.
		if (!borders.isEmpty()) {
			borderInfo = new CLSSBorderInfo[borders.size()];
			for (int i = 0; i < borderInfo.length; i++) {
				borderInfo[i] = new CLSSBorderInfo();
				borderInfo[i].extension = CLSSUtility.intOf(borders.get(i), "extension", 65535);
			}
		}

		List<Integer> borderModes = new ArrayList<>();
		// Mode 1 means bordered and 2 borderless, the codes isPrintableSettings checks. For
		// example, media that allow only borderless give {2}.
		if (border) {
			borderModes.add(1);
		}
		if (borderless) {
			borderModes.add(2);
		}
		availableSizeSettings = toArray(sizeIds);
		availableMediaSettings = toArray(mediaIds);
		availableBorderSettings = toArray(borderModes);
		availableColorSettings = toArray(colors);
		availableDuplexSettings = toArray(duplexes);
		// Taken straight from the reply, so it is not deduplicated like the arrays built from the
		// lists.
		availableInputBinSettings = CLSSUtility.intsOf(root, "inputbin");
	}

	/**
	 * True when the size and media are listed and the chosen border mode, color mode and duplex
	 * are offered for them; unset values (65535) pass.
	 */
	public boolean isPrintableSettings(CLSSPrintSettingsInfo info, int type, String capXml) {
		// type and capXml are not read, and a null table or null settings gives false.
		if (info == null || sizeinfo == null || mediainfo == null) {
			return false;
		}
		CLSSPaperSizeInfo size = null;
		// The loop has no break, so when an ID repeats, the last matching entry is the one
		// checked.
		for (CLSSPaperSizeInfo candidate : sizeinfo) {
			if (candidate.papersizeID == info.papersize) {
				size = candidate;
			}
		}
		CLSSMediaInfo media = null;
		for (CLSSMediaInfo candidate : mediainfo) {
			if (candidate.papertypeID == info.mediatype) {
				media = candidate;
			}
		}
		if (size == null || media == null) {
			return false;
		}
		// Bordered (1) needs the media to allow it and the size to have non-zero bordered length
		// and width, and borderless (2) the same for its own values. Any other value except 65535
		// fails.
		if (info.borderlessprint == 1) {
			if (!media.borderprintAvailable || size.borderprintLength == 0 || size.borderprintWidth == 0) {
				return false;
			}
		} else if (info.borderlessprint == 2) {
			if (!media.borderlessprintAvailable || size.borderlessprintLength == 0 || size.borderlessprintWidth == 0) {
				return false;
			}
		} else if (info.borderlessprint != 65535) {
			return false;
		}
		if (info.colormode != 65535 && !CLSSUtility.contains(media.colormodeID, info.colormode)) {
			return false;
		}
		// Duplex 1 passes without checks, like 65535. Any other value must be listed for the media
		// and have non-zero duplex dimensions, so duplex 2 with duplexprintWidth 0 gives false.
		if (info.duplexprint != 65535 && info.duplexprint != 1) {
			if (!CLSSUtility.contains(media.duplexID, info.duplexprint) || size.duplexprintLength == 0 || size.duplexprintWidth == 0) {
				return false;
			}
		}
		return true;
	}

	/** True when the capability document names a host application. */
	public boolean hasHostApplication(int type, String capXml) {
		// Parses capXml afresh instead of using the fields. type is not read, and a parse failure
		// counts as no host application.
		try {
			String application = CLSSUtility.text(CLSSUtility.parse(capXml), "host_application");
			return application != null && !application.isEmpty();
		} catch (CLSS_Exception e) {
			return false;
		}
	}

	/**
	 * Keeps first-seen order. contains compares boxed Integers with equals, so large IDs outside
	 * the Integer cache still match.
	 */
	private static void addOnce(List<Integer> list, int value) {
		if (!list.contains(value)) {
			list.add(value);
		}
	}

	/**
	 * Copies into a new array of the same length, so an empty list gives an empty array, never
	 * null.
	 */
	private static int[] toArray(List<Integer> list) {
		int[] result = new int[list.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = list.get(i);
		}
		return result;
	}
}
