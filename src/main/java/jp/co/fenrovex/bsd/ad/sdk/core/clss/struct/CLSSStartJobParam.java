/*
 * Holds the StartJob fields, each filled by its own setter, which stores the argument unchanged.
 * The text fields jobID, bidi and uuid start null, and every numeric field starts at 65535.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * Parameters of the StartJob command; a null text value is left out.
 */
public class CLSSStartJobParam {
	public int serviceType = 65535;
	public String jobID = null;
	public int hostEnvID = 65535;
	public String bidi = null;
	/**
	 * The two detection values are plain ints, and their setters check no range.
	 */
	public int keyMisdetection = 65535;
	public int forcepmdetection = 65535;
	/**
	 * The uuid is stored as given, and no format is checked here.
	 */
	public String uuid = null;
	public int applicationID = 65535;

	public void setServiceType(int serviceType) {
		this.serviceType = serviceType;
	}

	public void setJobID(String jobID) {
		this.jobID = jobID;
	}

	public void setHostEnvID(int hostEnvID) {
		this.hostEnvID = hostEnvID;
	}

	public void setBidi(String bidi) {
		this.bidi = bidi;
	}

	public void setKeyMisdetection(int keyMisdetection) {
		this.keyMisdetection = keyMisdetection;
	}

	public void setForcepmdetection(int forcepmdetection) {
		this.forcepmdetection = forcepmdetection;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setApplicationID(int applicationID) {
		this.applicationID = applicationID;
	}
}
