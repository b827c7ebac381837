/*
 * Parses the fields shared by any CLSS reply into the inherited CLSSResponseInfo, mapping each
 * element's text to a code through CLSSUtility's tables.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.clss;

import org.w3c.dom.Element;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSResponseInfo;

/**
 * Reads the common part of any CLSS reply: operation, result, detail, service type, vendor
 * operation and job ID. Unset values stay 65535 (the job ID null).
 */
public class CLSSResponseCommon extends CLSSResponseInfo {
	/**
	 * Unlike the typed replies, this makes no expect or service-type check, so any reply that
	 * parses is accepted.
	 */
	public CLSSResponseCommon(String xml) throws CLSS_Exception {
		Element root = CLSSUtility.parse(xml);
		operationID = CLSSUtility.codeOf(CLSSUtility.OPERATIONS, CLSSUtility.text(root, "operation"), 65535);
		response = CLSSUtility.codeOf(CLSSUtility.RESPONSES, CLSSUtility.text(root, "response"), 65535);
		responseDetail = CLSSUtility.codeOf(CLSSUtility.RESPONSE_DETAILS, CLSSUtility.text(root, "response_detail"), 65535);
		serviceType = CLSSUtility.serviceTypeOf(root);
		ijoperationID = CLSSUtility.codeOf(CLSSUtility.IJOPERATIONS, CLSSUtility.text(root, "ijoperation"), 65535);
		jobID = CLSSUtility.text(root, "jobID");
	}
}
