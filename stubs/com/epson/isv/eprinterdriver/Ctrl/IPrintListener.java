/*
 * Stand-in for the Epson print SDK's print listener (com.epson.isv.eprinterdriver.Ctrl.IPrintListener,
 * not served by any registry). EPrintManager calls it on the main looper.
 */
package com.epson.isv.eprinterdriver.Ctrl;

import com.epson.isv.eprinterdriver.Common.EpsStatus;

public interface IPrintListener {

    /** Page pageNum (from 1) is next: the path of its image file, or "" for none. */
    String onPageBegin(int pageNum);

    /** Page pageNum was sent: true to go on with the next page. */
    boolean onPageFinished(int pageNum);

    void onPrintFinished(int jobId);

    /** The job stopped on an error; continuePrint or cancelPrint decides. */
    void onPrintPause(int jobId, int errCount, EpsStatus epsStatus);

    void onPrintBegin();

    void onPrintResume();

    void onPrintAutoContinue();

    void onCleaningTime(int timeSeconds);
}
