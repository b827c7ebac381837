/*
 * Builds each CLSS command as one XML string. Every public method checks its parameter, then opens
 * the document with begin (header, operation name, and a param_set carrying the service name). It
 * then adds elements and closes with TAIL. The numeric add drops unset values and the text add
 * drops null, so only set values are sent. SendData, page configuration and job configuration
 * always use service type 0, while the others take it from the parameter or argument.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.clss;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSCancelJobParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSEndJobParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSGetStatusParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSModeShiftParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSPrintSettingsInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSSendDataParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSSetConfigurationParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSSetJobConfigurationParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSSetPageConfigurationParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSStartJobParam;

/**
 * Builds the CLSS XML commands. Values left unset (65535, or null for text) are left out of the
 * command; a missing parameter object throws.
 */
public class CLSSMakeCommand {
	/**
	 * HEAD leaves contents open and TAIL closes param_set, contents and cmd. Each command
	 * therefore needs exactly one begin before its adds and one TAIL after them.
	 */
	private static final String HEAD = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>"
			+ "<cmd xmlns:ivec=\"urn:ivec:common\" xmlns:vcn=\"urn:ivec:vendor\"><ivec:contents>";
	private static final String TAIL = "</ivec:param_set></ivec:contents></cmd>";

	public CLSSMakeCommand() {
	}

	private static StringBuilder begin(String operation, int serviceType) throws CLSS_Exception {
		StringBuilder xml = new StringBuilder(HEAD);
		xml.append("<ivec:operation>").append(operation).append("</ivec:operation>");
		// serviceName turns the numeric service type into the attribute text, and it is the only
		// call here that can raise the declared CLSS_Exception.
		xml.append("<ivec:param_set servicetype=\"").append(CLSSUtility.serviceName(serviceType)).append("\">");
		return xml;
	}

	/**
	 * The value is escaped, and null leaves the element out entirely.
	 */
	private static void add(StringBuilder xml, String tag, String value) {
		if (value != null) {
			xml.append('<').append(tag).append('>').append(escape(value)).append("</").append(tag).append('>');
		}
	}

	/**
	 * Numbers go through the text add, skipping 65535, Integer.MAX_VALUE and 0xFFFFFFFF as unset,
	 * so a real value equal to any of them is never sent. An int -1 widens to -1L, not 0xFFFFFFFF,
	 * so it is written.
	 */
	private static void add(StringBuilder xml, String tag, long value) {
		if (value != 65535 && value != Integer.MAX_VALUE && value != 0xFFFFFFFFL) {
			add(xml, tag, String.valueOf(value));
		}
	}

	/**
	 * '&' is replaced first, so the '&' in the "&lt;" and "&gt;" produced next is not escaped
	 * twice. Quotes stay as they are, since values only go into element text.
	 */
	private static String escape(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * A null parameter object throws rather than giving a partial command.
	 */
	private static void check(Object param) throws CLSS_Exception {
		if (param == null) {
			throw new CLSS_Exception("parameter is null");
		}
	}

	public String getStartJob(CLSSStartJobParam param) throws CLSS_Exception {
		check(param);
		// The order of the add calls is the element order in the output.
		StringBuilder xml = begin("StartJob", param.serviceType);
		add(xml, "ivec:jobID", param.jobID);
		add(xml, "ivec:bidi", param.bidi);
		add(xml, "vcn:host_environment", param.hostEnvID);
		add(xml, "vcn:key_misdetection", param.keyMisdetection);
		add(xml, "vcn:forcepmdetection", param.forcepmdetection);
		add(xml, "vcn:application_id", param.applicationID);
		add(xml, "ivec:job_description", param.uuid);
		return xml.append(TAIL).toString();
	}

	public String getEndJob(CLSSEndJobParam param) throws CLSS_Exception {
		check(param);
		StringBuilder xml = begin("EndJob", param.serviceType);
		add(xml, "ivec:jobID", param.jobID);
		return xml.append(TAIL).toString();
	}

	public String getCancelJob(CLSSCancelJobParam param) throws CLSS_Exception {
		check(param);
		StringBuilder xml = begin("CancelJob", param.serviceType);
		add(xml, "ivec:jobID", param.jobID);
		return xml.append(TAIL).toString();
	}

	public String getGetStatus(CLSSGetStatusParam param) throws CLSS_Exception {
		check(param);
		StringBuilder xml = begin("GetStatus", param.serviceType);
		add(xml, "ivec:jobID", param.jobID);
		return xml.append(TAIL).toString();
	}

	public String getModeShift(CLSSModeShiftParam param) throws CLSS_Exception {
		check(param);
		StringBuilder xml = begin("VendorCmd", param.serviceType);
		add(xml, "ivec:jobID", param.jobID);
		// ijoperation is fixed text, so it is always present, and ModeShift is sent as a VendorCmd
		// operation.
		add(xml, "vcn:ijoperation", "ModeShift");
		add(xml, "vcn:ijmode", param.ijMode);
		return xml.append(TAIL).toString();
	}

	public String getSendData(CLSSSendDataParam param) throws CLSS_Exception {
		check(param);
		StringBuilder xml = begin("SendData", 0);
		add(xml, "ivec:jobID", param.jobID);
		// The format code is turned into its name through the FORMATS table, and if that lookup
		// gives null the element is left out.
		add(xml, "ivec:format", CLSSUtility.nameOf(CLSSUtility.FORMATS, param.format));
		// dataSize goes through String.valueOf, so it bypasses the unset check and is always
		// written, even at 65535.
		add(xml, "ivec:datasize", String.valueOf(param.dataSize));
		return xml.append(TAIL).toString();
	}

	public String getSetPageConfiguration(CLSSSetPageConfigurationParam param) throws CLSS_Exception {
		check(param);
		StringBuilder xml = begin("VendorCmd", 0);
		add(xml, "ivec:jobID", param.jobID);
		add(xml, "vcn:ijoperation", "SetPageConfiguration");
		add(xml, "vcn:nextpage", param.nextPage);
		add(xml, "vcn:printpreparation", param.preparation);
		return xml.append(TAIL).toString();
	}

	/**
	 * The settings go out under the names the configuration reply uses.
	 */
	public String getSetConfiguration(CLSSSetConfigurationParam param, int type, String capXml) throws CLSS_Exception {
		// Both the parameter and its printSettings must be non-null. type and capXml are not read,
		// so nothing is checked against the capability here.
		check(param);
		check(param.printSettings);
		CLSSPrintSettingsInfo s = param.printSettings;
		StringBuilder xml = begin("SetConfiguration", param.serviceType);
		add(xml, "ivec:jobID", param.jobID);
		add(xml, "ivec:papersize", s.papersize);
		add(xml, "ivec:papertype", s.mediatype);
		add(xml, "ivec:borderlessprint", s.borderlessprint);
		add(xml, "ivec:printcolormode", s.colormode);
		add(xml, "ivec:duplexprint", s.duplexprint);
		add(xml, "ivec:printquality", s.quality);
		add(xml, "ivec:inputbin", s.inputbin);
		add(xml, "vcn:papergap", s.papergap);
		add(xml, "vcn:loadmediatype", s.loadmediatype);
		add(xml, "vcn:multitraytype", s.multitraytype);
		add(xml, "vcn:multitraypos", s.multitraypos);
		// auxsetting and the fields after it are not read by CLSSConfigurationResponsePrint, but
		// they are still written when set.
		add(xml, "vcn:auxsetting", s.auxsetting);
		add(xml, "ivec:copies", s.copies);
		add(xml, "vcn:imagecorrection", s.imagecorrection);
		add(xml, "vcn:sharpness", s.sharpness);
		add(xml, "vcn:fittopaper", s.fittopaper);
		add(xml, "vcn:borderextension", s.borderextension);
		return xml.append(TAIL).toString();
	}

	public String getSetJobConfiguration(CLSSSetJobConfigurationParam param, String capXml) throws CLSS_Exception {
		check(param);
		// capXml is not read, and the service type is fixed at 0.
		StringBuilder xml = begin("SetJobConfiguration", 0);
		add(xml, "ivec:jobID", param.jobID);
		add(xml, "ivec:datetime", param.dateTime);
		add(xml, "vcn:device_side_guide", param.deviceSideGuide);
		add(xml, "vcn:media_detection", param.mediaDetec);
		return xml.append(TAIL).toString();
	}

	public String getGetCapability(int serviceType) throws CLSS_Exception {
		// begin followed directly by TAIL gives an empty param_set.
		return begin("GetCapability", serviceType).append(TAIL).toString();
	}

	public String getGetConfigration(int serviceType) throws CLSS_Exception {
		return begin("GetConfiguration", serviceType).append(TAIL).toString();
	}
}
