/*
 * Base for print jobs built on PrinterProbe with a mode. Callers start a job with a listener, then
 * poll its progress and status text.
 */
package app.print.core;

import printer.base.PrinterProbe;

public abstract class AbstractPrintJob extends PrinterProbe {

    public AbstractPrintJob(int mode) {
        super(mode);
    }

    public abstract int start(JobListener jobListener);

    public abstract int getProgress();

    public abstract String getStatusMessage();
}
