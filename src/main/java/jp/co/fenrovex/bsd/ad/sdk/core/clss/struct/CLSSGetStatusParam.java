/*
 * Public fields plus setters. The service type starts at 65535 and the job ID at null, and both
 * stay that way until their setters run.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * Parameters of the GetStatus command; a null job ID asks for the printer status only.
 */
public class CLSSGetStatusParam {
	public int serviceType = 65535;
	public String jobID = null;

	public void setServiceType(int serviceType) {
		this.serviceType = serviceType;
	}

	public void setJobID(String jobID) {
		this.jobID = jobID;
	}
}
