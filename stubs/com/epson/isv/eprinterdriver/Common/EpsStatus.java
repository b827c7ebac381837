/*
 * Stand-in for the Epson print SDK's printer status (com.epson.isv.eprinterdriver.Common.EpsStatus,
 * not served by any registry): the error that paused a job, and whether the job can go on after it.
 */
package com.epson.isv.eprinterdriver.Common;

public class EpsStatus {

    private final int errorCode;
    private final boolean jobContinue;

    public EpsStatus(int errorCode, boolean jobContinue) {
        this.errorCode = errorCode;
        this.jobContinue = jobContinue;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean isJobContinue() {
        return jobContinue;
    }

    @Override
    public String toString() {
        return "EpsStatus(error=" + errorCode + ", continue=" + jobContinue + ")";
    }
}
