/*
 * Stand-in for the Epson print SDK's printer entry (com.epson.isv.eprinterdriver.Common.EpsPrinter,
 * not served by any registry). An entry is also the stand-in printer itself: it keeps the pages it is
 * sent (the bytes of each page file) and the page attribute of the last job.
 */
package com.epson.isv.eprinterdriver.Common;

import com.epson.isv.eprinterdriver.Ctrl.PageAttribute;

import java.util.ArrayList;
import java.util.List;

public class EpsPrinter {

    private final String modelName;
    private final String location;
    private final String printerID;

    private final List<byte[]> receivedPages = new ArrayList<>();
    private PageAttribute receivedPageAttribute;

    public EpsPrinter(String modelName, String location, String printerID) {
        this.modelName = modelName;
        this.location = location;
        this.printerID = printerID;
    }

    public String getModelName() {
        return modelName;
    }

    /** Where the printer is reached (its IP address). */
    public String getLocation() {
        return location;
    }

    public String getPrinterID() {
        return printerID;
    }

    /** The page files the printer was sent, in order. */
    public synchronized List<byte[]> getReceivedPages() {
        return new ArrayList<>(receivedPages);
    }

    /** The paper size, media type and quality of the last job. */
    public synchronized PageAttribute getReceivedPageAttribute() {
        return receivedPageAttribute;
    }

    /** The print manager starts a job on this printer. */
    public synchronized void receiveJob(PageAttribute pageAttribute) {
        receivedPageAttribute = pageAttribute;
    }

    /** The print manager sends a page file's bytes. */
    public synchronized void receivePage(byte[] page) {
        receivedPages.add(page);
    }
}
