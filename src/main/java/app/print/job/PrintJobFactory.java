/*
 * Creates PrintJob3 jobs for JobFactoryRegistry when the capabilities are a CapabilitySettings and
 * the marker is a PrintSettingsValues. create checks its inputs, then copies connection data, a
 * new settings object and job options from the capabilities onto the job. The id from the registry
 * goes to the PrintJob3 constructor.
 */
package app.print.job;

import android.content.Context;

import app.print.core.AbstractPrintJob;
import app.print.core.JobFactoryRegistry;
import app.print.core.JobRequest;
import app.printer.net.CapabilityMarker;
import app.printer.net.PrinterCapabilities;
import app.printer.settings.CapabilitySettings;
import app.printer.settings.PrintSettingsValues;

import java.util.List;

public final class PrintJobFactory implements JobFactoryRegistry.JobFactory {
    public PrintJobFactory() {
    }

    @Override
    public final boolean accepts(PrinterCapabilities paramCapabilities, CapabilityMarker paramCapabilityMarker) {
        // instanceof is false for null, so accepts already rejects null arguments.
        return paramCapabilities instanceof CapabilitySettings && paramCapabilityMarker instanceof PrintSettingsValues;
    }

    @Override
    public final AbstractPrintJob create(Context paramContext, int paramInt, PrinterCapabilities paramCapabilities, CapabilityMarker paramCapabilityMarker, JobRequest paramJobRequest) {
        CapabilitySettings localConfig = (CapabilitySettings)paramCapabilities;
        PrintSettingsValues localSettings = (PrintSettingsValues)paramCapabilityMarker;
        List paramList = paramJobRequest.files;
        // These checks matter only when create is called without accepts. The casts above let null
        // through.
        if(localConfig == null || paramCapabilityMarker == null)
            throw new IllegalArgumentException("printer and settings cannot be null");
        if(paramList == null || paramList.size() == 0)
            throw new IllegalArgumentException("files must contain at least one file");
        // Rejects settings whose enabled value is 0 or negative.
        if(localSettings.enabled <= 0)
            throw new IllegalArgumentException("Invalid print settings: copies must be larger than 0");
        PrintJob3 localPrintJob = new PrintJob3(paramContext, paramInt);
        localPrintJob.protocolVersion = localConfig.getStatus();
        localPrintJob.mode = localConfig.getPort();
        localPrintJob.deviceAddress = localConfig.deviceAddress;
        // hasCopyCount takes the collate flag. With collate true, copyCount is the requested
        // copies, for example 3. Otherwise it is the number of files, for example 2 for two files.
        if((localPrintJob.hasCopyCount = paramJobRequest.collate))
            localPrintJob.copyCount = paramJobRequest.copies;
        else
            localPrintJob.copyCount = paramList.size();
        localPrintJob.settings = new PrintSettingsValues(localSettings);
        localPrintJob.files = paramList;
        localPrintJob.pageCount = localConfig.getDiscoveryMode();
        localPrintJob.jobTitle = localConfig.capPrintXml;
        localPrintJob.layoutMode = localConfig.getHostEnvironment();
        // paramInt has already been passed to the constructor, so it is reused here as scratch. A
        // bin-info mode of 2 gives duplex mode 2, and 1 or any other value gives 0.
        switch(localConfig.getBinInfoMode()) {
            default:
                paramInt = 0;
                break;
            case 1:
                paramInt = 0;
                break;
            case 2:
                paramInt = 2;
                break;
        }
        localPrintJob.duplexMode = paramInt;
        // grayscale is true only when getSupportDatetime returns exactly 2.
        localPrintJob.grayscale = localConfig.getSupportDatetime() == 2;
        localPrintJob.paperType = localConfig.getNextPage();
        localPrintJob.printQuality = localConfig.getDeviceSideGuide();
        localPrintJob.inputTray = localConfig.getDvdPrintPreparation();
        localPrintJob.borderless = localConfig.isMediaDetection();
        // pageRange becomes 0 when hasHostApp is true and 65535 when it is false.
        paramInt = 0;
        if(!localConfig.hasHostApp())
            paramInt = 65535;
        localPrintJob.pageRange = paramInt;
        return localPrintJob;
    }
}
