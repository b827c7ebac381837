/*
 * Bundles a service type and a job ID with a CLSSPrintSettingsInfo. setPrintSettings keeps the
 * given object itself, so later changes to that object show through this parameter.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * Parameters of the SetConfiguration command.
 */
public class CLSSSetConfigurationParam {
	public int serviceType = 65535;
	public String jobID = null;
	public CLSSPrintSettingsInfo printSettings = null;

	public void setServiceType(int serviceType) {
		this.serviceType = serviceType;
	}

	public void setJobID(String jobID) {
		this.jobID = jobID;
	}

	public void setPrintSettings(CLSSPrintSettingsInfo printSettings) {
		this.printSettings = printSettings;
	}
}
