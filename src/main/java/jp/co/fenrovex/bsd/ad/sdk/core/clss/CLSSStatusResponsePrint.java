/*
 * Parses a GetStatus reply once and keeps the root, so the two factory methods can read ink and
 * battery data later on demand. The constructor reads the status fields first and then picks one
 * jobinfo element: the first one without a UUID, or the one whose job_description equals the UUID.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.clss;

import org.w3c.dom.Element;

import java.util.List;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSBatteryInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSInkInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSStatusInfo;

/**
 * Reads a GetStatus reply of the print service: printer status, detail, support code, the job it
 * reports on, and on request its ink and battery information.
 */
public class CLSSStatusResponsePrint extends CLSSStatusInfo {
	public String jobID = null;
	public int complete_impression = 65535;
	/** 0 when the reply was read (and, with a UUID, lists that job); 1 when the UUID is not listed. */
	public int result = 0;

	/**
	 * Kept after construction so the factories read from it without parsing again.
	 */
	private final Element root;

	public CLSSStatusResponsePrint(String xml, int type) throws CLSS_Exception {
		this(xml, null, type);
	}

	/**
	 * With a UUID, the job whose description is that UUID is reported; result is 1 when the reply
	 * lists no such job.
	 */
	public CLSSStatusResponsePrint(String xml, String uuid, int type) throws CLSS_Exception {
		root = CLSSUtility.parse(xml);
		CLSSUtility.expect(root, 14);
		status = CLSSUtility.codeOf(CLSSUtility.STATUSES, CLSSUtility.text(root, "status"), 65535);
		String detail = CLSSUtility.text(root, "status_detail");
		// The literal "none" maps to unset before the table lookup.
		statusDetail = "none".equals(detail) ? 65535 : CLSSUtility.codeOf(CLSSUtility.STATUS_DETAILS, detail, 65535);
		support_codeID = CLSSUtility.text(root, "current_support_code");

		List<Element> jobs = CLSSUtility.elements(root, "jobinfo");
		Element job = null;
		if (uuid == null) {
			// With no jobinfo and no UUID, jobID falls back to a jobID element read from the whole
			// document.
			job = jobs.isEmpty() ? null : jobs.get(0);
		} else {
			for (Element candidate : jobs) {
				if (uuid.equals(CLSSUtility.text(candidate, "job_description"))) {
					job = candidate;
					break;
				}
			}
			// result 1 leaves jobID null and complete_impression 65535, because neither fallback
			// applies when a UUID is given.
			if (job == null) {
				result = 1;
			}
		}
		if (job != null) {
			jobID = CLSSUtility.text(job, "jobID");
			complete_impression = CLSSUtility.intOf(job, "complete_impression", 65535);
		} else if (uuid == null) {
			jobID = CLSSUtility.text(root, "jobID");
		}
	}

	/** The ink tanks listed in the reply, or null when it lists none. */
	public CLSSInkInfo[] CLSSInkInfoFactry() {
		List<Element> inks = CLSSUtility.elements(root, "ink");
		if (inks.isEmpty()) {
			return null;
		}
		CLSSInkInfo[] infos = new CLSSInkInfo[inks.size()];
		for (int i = 0; i < infos.length; i++) {
			Element ink = inks.get(i);
			infos[i] = new CLSSInkInfo();
			String model = CLSSUtility.text(ink, "model");
			String color = CLSSUtility.text(ink, "color");
			// Missing model or color text becomes the empty string, not null, and order defaults
			// to -1 rather than 65535.
			infos[i].model = model == null ? "" : model;
			infos[i].color = color == null ? "" : color;
			infos[i].inkstatus = CLSSUtility.intOf(ink, "inkstatus", 65535);
			infos[i].level = CLSSUtility.intOf(ink, "level", 65535);
			infos[i].order = CLSSUtility.intOf(ink, "order", -1);
		}
		return infos;
	}

	/** The battery state in the reply, or null when it has none. */
	public CLSSBatteryInfo CLSSBatteryInfoFactory() {
		Element battery = CLSSUtility.element(root, "battery");
		if (battery == null) {
			return null;
		}
		CLSSBatteryInfo info = new CLSSBatteryInfo();
		info.level = CLSSUtility.intOf(battery, "level", 65535);
		// status holds every code listed under battery, read through intsOf.
		info.status = CLSSUtility.intsOf(battery, "status");
		return info;
	}
}
