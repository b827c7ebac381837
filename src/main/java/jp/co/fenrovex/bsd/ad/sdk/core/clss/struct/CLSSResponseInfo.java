/*
 * Every int field starts at 65535 and jobID at null, the same missing values the CLSS helpers use.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * Common part of every CLSS reply: operation, result, service type and job.
 */
public class CLSSResponseInfo {
	public int operationID = 65535;
	public int response = 65535;
	public int responseDetail = 65535;
	public int serviceType = 65535;
	public int ijoperationID = 65535;
	public String jobID = null;
}
