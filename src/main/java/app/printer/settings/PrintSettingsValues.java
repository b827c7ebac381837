/*
 * Holds one persisted set of print settings as int fields. Most selection fields start at -1. The
 * image-correction, sharpness, fit, extension and auxiliary fields start at 65535, the value that
 * CapabilitySettings treats as unset.
 */
package app.printer.settings;

import printer.annotations.PersistedField;
import app.printer.net.CapabilityMarker;

public final class PrintSettingsValues implements CapabilityMarker {
    /**
     * Starts at 1, and applyCapabilities also sets it to 1.
     */
    @PersistedField public int enabled = 1;

    @PersistedField public int paperSize = -1;
    @PersistedField public int mediaType = -1;

    @PersistedField public int borderless = -1;
    @PersistedField public int colorMode = -1;
    @PersistedField public int duplex = -1;
    @PersistedField int printMode = -1;

    @PersistedField public int quality = -1;
    @PersistedField public int inputBin = -1;

    @PersistedField public int paperGap = -1;
    @PersistedField public int loadMediaType = -1;
    @PersistedField public int multiTrayType = -1;
    @PersistedField public int multiTrayPos = -1;

    @PersistedField public int imageCorrection = 65535;
    @PersistedField public int sharpness = 65535;

    @PersistedField public int fitToPaper = 65535;
    @PersistedField public int borderExtension = 65535;
    @PersistedField public int auxSetting = 65535;
    @PersistedField private int flags = 0;

    public PrintSettingsValues(){}

    /**
     * Rejects null and copies every field, including the package-private printMode and the private
     * flags. A field added to the class must also be copied here, or copies will keep its default.
     */
    public PrintSettingsValues(PrintSettingsValues settings) {
        if (settings == null) {
            throw new IllegalArgumentException("settings cannot be null");
        }
        enabled = settings.enabled;
        paperSize = settings.paperSize;
        mediaType = settings.mediaType;
        borderless = settings.borderless;
        colorMode = settings.colorMode;
        duplex = settings.duplex;
        printMode = settings.printMode;
        quality = settings.quality;
        inputBin = settings.inputBin;
        paperGap = settings.paperGap;
        loadMediaType = settings.loadMediaType;
        multiTrayType = settings.multiTrayType;
        multiTrayPos = settings.multiTrayPos;
        imageCorrection = settings.imageCorrection;
        sharpness = settings.sharpness;
        fitToPaper = settings.fitToPaper;
        borderExtension = settings.borderExtension;
        auxSetting = settings.auxSetting;
        flags = settings.flags;
    }
}
