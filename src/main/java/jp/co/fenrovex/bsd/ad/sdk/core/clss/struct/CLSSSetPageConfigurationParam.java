/*
 * Holds the job ID, the next-page value and the preparation value. setjobID and setPreraration
 * store jobID and preparation, and both ints start at 65535.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * Parameters of the SetPageConfiguration vendor command.
 */
public class CLSSSetPageConfigurationParam {
	public String jobID = null;
	public int nextPage = 65535;
	public int preparation = 65535;

	public void setjobID(String jobID) {
		this.jobID = jobID;
	}

	public void setNextPage(int nextPage) {
		this.nextPage = nextPage;
	}

	public void setPreraration(int preparation) {
		this.preparation = preparation;
	}
}
