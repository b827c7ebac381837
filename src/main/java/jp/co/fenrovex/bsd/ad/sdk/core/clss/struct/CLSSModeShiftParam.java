/*
 * Public fields with setters that store their argument unchanged. ijMode and jobID start null and
 * the service type starts at 65535.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * Parameters of the ModeShift vendor command.
 */
public class CLSSModeShiftParam {
	public int serviceType = 65535;
	public String jobID = null;
	public String ijMode = null;

	public void setServiceType(int serviceType) {
		this.serviceType = serviceType;
	}

	public void setJobID(String jobID) {
		this.jobID = jobID;
	}

	public void setIjMode(String ijMode) {
		this.ijMode = ijMode;
	}
}
