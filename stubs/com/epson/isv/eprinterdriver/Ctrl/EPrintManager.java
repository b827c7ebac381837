/*
 * Stand-in for the Epson print SDK's driver (com.epson.isv.eprinterdriver.Ctrl.EPrintManager, not
 * served by any registry) and the printers it reaches. A search reports the printers it holds
 * (getPrinters; one stand-in printer to start with). A print job asks the listener for each page
 * (onPageBegin gives the page file), sends the file's bytes to the printer chosen in EPSetting (which
 * keeps them), and reports the page end; it stops after EPSetting's total pages or when
 * onPageFinished answers false, and reports the job end. A page file that can't be read pauses the
 * job (onPrintPause) until continuePrint sends that page again or cancelPrint ends the job. The
 * listeners are called later, on the main looper; one search and one print listener at a time.
 */
package com.epson.isv.eprinterdriver.Ctrl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.epson.isv.eprinterdriver.Common.EpsPrinter;
import com.epson.isv.eprinterdriver.Common.EpsStatus;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class EPrintManager {

    /** Error code of a pause: the page file could not be read. */
    public static final int ERROR_PAGE_FILE = 1;

    private static final EPrintManager instance = new EPrintManager();

    private final List<EpsPrinter> printers = new ArrayList<>();
    private ISearchPrinterListener searchListener;
    private IPrintListener printListener;
    private boolean libraryReady;
    // A search or job runs while its number is the current one; cancelling moves the number on.
    private int searchNumber;
    private int lastJobId;
    private int currentJobId;
    private int pausedPage;
    private int errorCount;

    private EPrintManager() {
        printers.add(new EpsPrinter("EPSON Stand-in Printer", "127.0.0.1", "STANDIN-EPSON-0001"));
    }

    public static EPrintManager instance() {
        return instance;
    }

    /** The printers a search finds. */
    public List<EpsPrinter> getPrinters() {
        return printers;
    }

    public void initEscprLib(Context context) {
        libraryReady = true;
    }

    /** Ends any search and job. */
    public void releaseEscprLib(Context context) {
        libraryReady = false;
        searchNumber++;
        currentJobId = 0;
        pausedPage = 0;
    }

    public void addSearchListener(ISearchPrinterListener listener) {
        searchListener = listener;
    }

    public void addPrintListener(IPrintListener listener) {
        printListener = listener;
    }

    /** Forgets the listener if it is the one added. */
    public void removeSearchListener(ISearchPrinterListener listener) {
        if (searchListener == listener) searchListener = null;
    }

    public void removePrintListener(IPrintListener listener) {
        if (printListener == listener) printListener = null;
    }

    /** Searches for timeoutSeconds at most; every printer held answers at once. */
    public void findPrinter(int timeoutSeconds) {
        final int search = ++searchNumber;
        post(new Runnable() {
            @Override
            public void run() {
                ISearchPrinterListener listener = searchListener;
                if (search != searchNumber || listener == null) return;
                listener.onSearchBegin();
                for (EpsPrinter printer : new ArrayList<>(printers)) {
                    if (search != searchNumber) return;
                    listener.onFindPrinter(printer);
                }
                if (search != searchNumber) return;
                searchNumber++;
                listener.onSearchFinished(0);
            }
        });
    }

    public void cancelFindPrinter() {
        searchNumber++;
    }

    /** Prints EPSetting's total pages on EPSetting's printer. */
    public void startPrint() {
        final EpsPrinter printer = EPSetting.instance().getSelEpsPrinter();
        if (!libraryReady || printer == null || printListener == null) return;
        final int jobId = ++lastJobId;
        currentJobId = jobId;
        pausedPage = 0;
        errorCount = 0;
        printer.receiveJob(EPSetting.instance().getSelPageAttri());
        post(new Runnable() {
            @Override
            public void run() {
                if (jobId != currentJobId) return;
                printListener.onPrintBegin();
                sendPage(jobId, printer, 1);
            }
        });
    }

    /** Sends the page the job paused on again. */
    public void continuePrint() {
        if (currentJobId == 0 || pausedPage == 0) return;
        final int page = pausedPage;
        pausedPage = 0;
        final int jobId = currentJobId;
        final EpsPrinter printer = EPSetting.instance().getSelEpsPrinter();
        post(new Runnable() {
            @Override
            public void run() {
                if (jobId != currentJobId) return;
                printListener.onPrintResume();
                sendPage(jobId, printer, page);
            }
        });
    }

    /** Ends the job; the listener hears onPrintFinished. */
    public void cancelPrint() {
        if (currentJobId == 0) return;
        final int jobId = currentJobId;
        currentJobId = 0;
        pausedPage = 0;
        final IPrintListener listener = printListener;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onPrintFinished(jobId);
            }
        });
    }

    private void sendPage(final int jobId, final EpsPrinter printer, final int page) {
        post(new Runnable() {
            @Override
            public void run() {
                if (jobId != currentJobId) return;
                IPrintListener listener = printListener;
                String path = listener.onPageBegin(page);
                if (path != null && !path.isEmpty()) {
                    byte[] data;
                    try {
                        data = Files.readAllBytes(new File(path).toPath());
                    } catch (IOException e) {
                        pausedPage = page;
                        listener.onPrintPause(jobId, ++errorCount, new EpsStatus(ERROR_PAGE_FILE, true));
                        return;
                    }
                    printer.receivePage(data);
                }
                boolean next = listener.onPageFinished(page);
                if (jobId != currentJobId) return;
                if (next && page < EPSetting.instance().getTotalPages()) {
                    sendPage(jobId, printer, page + 1);
                } else {
                    currentJobId = 0;
                    listener.onPrintFinished(jobId);
                }
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
