/*
 * Holds the job ID, a format code indexing CLSSUtility.FORMATS and the data size. Each has a
 * setter, and the defaults are null and 65535.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * Parameters of the SendData command that announces the page data that follows.
 */
public class CLSSSendDataParam {
	public String jobID = null;
	public int format = 65535;
	public int dataSize = 65535;

	public void setJobID(String jobID) {
		this.jobID = jobID;
	}

	public void setFormat(int format) {
		this.format = format;
	}

	public void setDataSize(int dataSize) {
		this.dataSize = dataSize;
	}
}
