/*
 * A print job whose fields PrintJobFactory fills in. When started, it hands the work to a
 * JobWorker chosen by protocol version and mode. Progress, status text and error code come from
 * that worker. Before start they are -1, null and 0. buildSettingsInfo packs the settings into a
 * CLSSPrintSettingsInfo.
 */
package app.print.job;

import android.content.Context;

import app.print.core.AbstractPrintJob;
import app.print.core.JobListener;
import app.printer.settings.PrintSettingsValues;

import java.util.List;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSPrintSettingsInfo;

public final class PrintJob3 extends AbstractPrintJob {
    Context context;
    PrintSettingsValues settings;
    int pageRange;
    String jobTitle;
    List files;
    boolean hasCopyCount;
    int copyCount;
    boolean grayscale;
    int layoutMode;
    int duplexMode;
    int paperType;
    int printQuality;
    int inputTray;
    boolean borderless;
    int pageCount;
    int protocolVersion;
    private JobWorker handler;
    /**
     * Makes start a one-time call, so only one worker is ever created.
     */
    private boolean started;

    public PrintJob3(Context context, int paramInt) {
        super(paramInt);
        this.context = context;
    }

    /**
     * @see JobWorker#getErrorCode()
     */
    @Override
    public final int loadConfDevice() {
        // Returns 0 until start has created a worker.
        return handler != null ? handler.getErrorCode() : 0;
    }

    @Override
    public final int getProgress() {
        return handler != null ? handler.getProgress() : -1;
    }

    @Override
    public final String getStatusMessage() {
        return handler != null ? handler.getStatusMessage() : null;
    }

    /**
     * Build settings info.
     */
    public final CLSSPrintSettingsInfo buildSettingsInfo() {
        // settings must already be set, as PrintJobFactory.create does. Otherwise reading its
        // fields throws NullPointerException.
        CLSSPrintSettingsInfo settingsInfo = new CLSSPrintSettingsInfo();
        // The fixed constants 65535, Integer.MAX_VALUE and 4294967295L fill positions that take no
        // value from settings. The argument order must match CLSSPrintSettingsInfo.set exactly.
        settingsInfo.set(
            settings.paperSize,
            settings.mediaType,
            settings.borderless,
            settings.colorMode,
            settings.duplex,
            settings.quality,
            settings.inputBin,
            settings.paperGap,
            settings.loadMediaType,
            settings.multiTrayType,
            settings.multiTrayPos,
            65535,
            65535,
            65535,
            settings.auxSetting,
            65535,
            Integer.MAX_VALUE,

            Integer.MAX_VALUE,
            4294967295L,
            4294967295L,
            65535,
            65535,
            65535,
            65535,
            65535,
            65535,

            4294967295L,
            4294967295L,
            settings.imageCorrection,
            settings.sharpness,
            settings.fitToPaper,
            settings.borderExtension
        );
        return settingsInfo;
    }

    @Override
    public final int start(JobListener jobListener) {

        if(this.started)
            throw new IllegalStateException("this method can be invoked only once");

        // started is set before the worker is chosen. After an unknown-mode exception, the job
        // cannot be started again.
        this.started = true;

        // Protocol version 1 selects PrintJob4 whatever the mode. Otherwise mode 0 selects
        // PrintJob and mode 3 selects PrintJob2.
        if (this.protocolVersion == 1)
            this.handler = new PrintJob4(this);
        else {
            switch(this.mode) {
                case 0:
                    this.handler = new PrintJob(this);
                    break;
                case 3:
                    this.handler = new PrintJob2(this);
                    break;
                default:
                    throw new IllegalStateException("Unknown protocol " + this.mode);
            }


        }

        // Returns whatever the chosen worker's execute returns, and the listener receives that
        // worker's reports.
        return this.handler.execute(jobListener);

    }
}
