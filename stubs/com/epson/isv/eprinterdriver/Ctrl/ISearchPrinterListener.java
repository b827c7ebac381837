/*
 * Stand-in for the Epson print SDK's search listener
 * (com.epson.isv.eprinterdriver.Ctrl.ISearchPrinterListener, not served by any registry).
 * EPrintManager calls it on the main looper.
 */
package com.epson.isv.eprinterdriver.Ctrl;

import com.epson.isv.eprinterdriver.Common.EpsPrinter;

public interface ISearchPrinterListener {

    void onFindPrinter(EpsPrinter epsPrinter);

    void onSearchBegin();

    /** The search ended; 0 when it ran to the end. */
    void onSearchFinished(int result);
}
