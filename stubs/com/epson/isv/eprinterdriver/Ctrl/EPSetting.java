/*
 * Stand-in for the Epson print SDK's job settings (com.epson.isv.eprinterdriver.Ctrl.EPSetting, not
 * served by any registry): one shared set that EPrintManager.startPrint reads.
 */
package com.epson.isv.eprinterdriver.Ctrl;

import com.epson.isv.eprinterdriver.Common.EpsPrinter;

public class EPSetting {

    private static final EPSetting instance = new EPSetting();

    private PageAttribute selPageAttri;
    private int printDirection;
    private int colorMode;
    private int paperSource;
    private boolean borderless;
    private boolean duplexPrint;
    private int totalPages;
    private EpsPrinter selEpsPrinter;

    private EPSetting() {
    }

    public static EPSetting instance() {
        return instance;
    }

    public void setSelPageAttri(PageAttribute pageAttribute) {
        this.selPageAttri = pageAttribute;
    }

    PageAttribute getSelPageAttri() {
        return selPageAttri;
    }

    public void setPrintDirection(int printDirection) {
        this.printDirection = printDirection;
    }

    public void setColorMode(int colorMode) {
        this.colorMode = colorMode;
    }

    public void setPaperSource(int paperSource) {
        this.paperSource = paperSource;
    }

    public void setBorderless(boolean borderless) {
        this.borderless = borderless;
    }

    public void setDuplexPrint(boolean duplexPrint) {
        this.duplexPrint = duplexPrint;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setSelEpsPrinter(EpsPrinter printer) {
        this.selEpsPrinter = printer;
    }

    EpsPrinter getSelEpsPrinter() {
        return selEpsPrinter;
    }
}
