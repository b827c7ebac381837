/*
 * The job ID setter is spelled setjobID, and dateTime is kept as plain text with no parsing. The
 * int fields start at 65535 and the strings at null.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * Parameters of the SetJobConfiguration command.
 */
public class CLSSSetJobConfigurationParam {
	public String jobID = null;
	public String dateTime = null;
	public int deviceSideGuide = 65535;
	public int mediaDetec = 65535;

	public void setjobID(String jobID) {
		this.jobID = jobID;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public void setDeviceSideGuide(int deviceSideGuide) {
		this.deviceSideGuide = deviceSideGuide;
	}

	public void setMediaDetec(int mediaDetec) {
		this.mediaDetec = mediaDetec;
	}
}
