/*
 * Turns a printer's parsed capability reply and current print configuration into two persisted
 * settings sets, one primary and one secondary. getDefaultCapabilities fills each set through
 * applyCapabilities. That method copies the configuration and substitutes the first listed size
 * and media when either is unset. It then checks the border, color, duplex and image-processing
 * choices against the capability lists using the lookup helpers. 65535 serves as the unset value
 * throughout. A failing helper resets the derived fields instead of failing the whole call.
 */
package app.printer.settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import printer.annotations.PersistedField;
import app.printer.net.PrinterCapabilities;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSCapabilityResponsePrint;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSMediaInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSPaperSizeInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSPrintSettingsInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.util.NetLog;

public final class CapabilitySettings extends PrinterCapabilities {
    /**
     * Filled by applyCapabilities with primary set to true, which prefers borderless printing and
     * computes the image-correction and sharpness values.
     */
    @PersistedField public PrintSettingsValues primarySettings = new PrintSettingsValues();
    /**
     * Filled with primary set to false, using a fixed paper size and media type instead of the
     * configured ones.
     */
    @PersistedField private PrintSettingsValues secondarySettings = new PrintSettingsValues();

    public CapabilitySettings() {
        super();
    }

    /**
     * Returns -1 only when the configuration or capability reply is missing, or when the size or
     * media list is empty. Errors inside the lookups are logged and swallowed, and it still
     * returns 0. The chosen settings object is changed in place.
     */
    private int applyCapabilities(boolean primary) {
        CLSSPrintSettingsInfo conf = getConfPrint();
        CLSSCapabilityResponsePrint cap = getCapPrint();
        if (conf == null || cap == null) {
            return -1;
        }
        CLSSPaperSizeInfo[] sizes = cap.sizeinfo;
        CLSSMediaInfo[] medias = cap.mediainfo;
        if (sizes == null || medias == null || sizes.length == 0 || medias.length == 0) {
            return -1;
        }

        PrintSettingsValues settings = null;
        if (primary) {
            settings = primarySettings;
        } else {
            settings = secondarySettings;
        }
        settings.enabled = 1;
        settings.paperSize = conf.papersize;
        settings.mediaType = conf.mediatype;
        settings.borderless = conf.borderlessprint;
        settings.colorMode = conf.colormode;
        settings.duplex = conf.duplexprint;
        settings.printMode = 1;
        settings.quality = conf.quality;
        settings.inputBin = conf.inputbin;
        settings.paperGap = conf.papergap;
        settings.loadMediaType = conf.loadmediatype;
        settings.multiTrayType = conf.multitraytype;
        settings.multiTrayPos = conf.multitraypos;
        // These four start unset. The primary path never sets fitToPaper and the secondary path
        // never sets imageCorrection or sharpness, so those fields stay 65535.
        settings.imageCorrection = 65535;
        settings.sharpness = 65535;
        settings.fitToPaper = 65535;
        settings.borderExtension = 65535;
        // Secondary settings use paper size 1 when isPdrSupported is true, else 4, and always
        // media type 1.
        if (!primary) {
            if (isPdrSupported()) {
                settings.paperSize = 1;
            } else {
                settings.paperSize = 4;
            }
            settings.mediaType = 1;
        }

        // If either the size or the media is 65535, both are replaced by the first capability
        // entries. The non-empty check above guarantees that index 0 exists. Example: size 65535
        // with media 5 becomes the first listed size and the first listed media, not media 5.
        boolean paramUnset = (settings.paperSize == 65535) || (settings.mediaType == 65535);
        if (paramUnset) {
            settings.paperSize = cap.sizeinfo[0].papersizeID;
            settings.mediaType = cap.mediainfo[0].papertypeID;
        }

        try {
            // A configured borderless value of 65535 skips this block and stays unset. Any other
            // value is replaced by a mode that the chosen size and media allow.
            if (settings.borderless != 65535) {
                int paperSizeId = settings.paperSize;
                int mediaTypeId = settings.mediaType;
                // func only decides which of the two border modes is tried first below.
                int func = 1;
                if (primary) {
                    func = 2;
                }

                if (getCapPrint() == null || getCapPrint().sizeinfo == null || getCapPrint().mediainfo == null || paperSizeId < 0 || mediaTypeId < 0) {
                    throw new Exception();
                }

                // A search that reaches the end of the array has found no match and throws. The
                // catch then resets the derived fields.
                int size = 0;
                for (; size < getCapPrint().sizeinfo.length; size++) {
                    if (getCapPrint().sizeinfo[size].papersizeID == paperSizeId) {
                        break;
                    }
                }
                if (size == getCapPrint().sizeinfo.length) {
                    throw new Exception();
                }

                int type = 0;
                for (; type < getCapPrint().mediainfo.length; type++) {
                    if (getCapPrint().mediainfo[type].papertypeID == mediaTypeId) {
                        break;
                    }
                }
                if (type == getCapPrint().mediainfo.length) {
                    throw new Exception();
                }

                // Primary settings prefer borderless (2), the others prefer bordered (1)
                if (func == 2) {
                    // A mode is available only when the size's length and width for it are both
                    // nonzero and the media flags it available. If neither mode qualifies, the
                    // exception resets the derived fields.
                    if ((getCapPrint().sizeinfo[size].borderlessprintLength == 0) || (getCapPrint().sizeinfo[size].borderlessprintWidth == 0) || !getCapPrint().mediainfo[type].borderlessprintAvailable) {
                        if ((getCapPrint().sizeinfo[size].borderprintLength == 0) || (getCapPrint().sizeinfo[size].borderprintWidth == 0) || !getCapPrint().mediainfo[type].borderprintAvailable) {
                            throw new Exception();
                        }

                        settings.borderless = 1;
                    } else {
                        settings.borderless = 2;
                    }

                } else if ((getCapPrint().sizeinfo[size].borderprintLength == 0) || (getCapPrint().sizeinfo[size].borderprintWidth == 0) || !getCapPrint().mediainfo[type].borderprintAvailable) {
                    if ((getCapPrint().sizeinfo[size].borderlessprintLength == 0) || (getCapPrint().sizeinfo[size].borderlessprintWidth == 0) || !getCapPrint().mediainfo[type].borderlessprintAvailable) {
                        throw new Exception();
                    }
                    settings.borderless = 2;
                } else {
                    settings.borderless = 1;
                }

            }

            // Color mode and duplex are checked against the media (and, for duplex, the size) only
            // when the configuration gave a value other than 65535.
            if (settings.colorMode != 65535) {
                settings.colorMode = colorModeValue(settings.mediaType, settings.colorMode);
            }

            if (settings.duplex != 65535) {
                settings.duplex = duplexValue(settings.paperSize, settings.mediaType, settings.duplex);
            }

            if (primary) {
                settings.imageCorrection = imageCorrectionValue(primary);
                settings.sharpness = sharpnessValue(primary);
            } else {
                if (getCapPrint() == null) {
                    throw new Exception();
                }
                // Set to 1 when the reply advertises fit-to-paper, else to 65535.
                settings.fitToPaper = !getCapPrint().availableFitToPaper ? 65535 : 1;
            }
            // Computed from the final border value, so it can differ from 65535 only when
            // borderless resolved to 2.
            settings.borderExtension = hasCapability(settings.borderless);
        } catch (Exception err) {
            NetLog.error(err.toString());
            settings.borderless = 65535;
            settings.colorMode = 65535;
            settings.duplex = 65535;
            settings.imageCorrection = 65535;
            settings.sharpness = 65535;
            settings.borderExtension = 65535;
        }

        return 0;
    }

    /**
     * Throws when the reply or its photo-processing block is missing, and the array access fails
     * when the list is empty. Returns 65535 when the first entry is 65535 or the settings are
     * secondary. Otherwise it returns 2 if any entry equals 2, else the first entry. Example: {3,
     * 2} gives 2, and {3, 4} gives 3.
     */
    private int imageCorrectionValue(boolean primary) throws Exception {
        if (getCapPrint() == null || getCapPrint().imageProcessPhoto == null) {
            throw new Exception();
        }

        if (getCapPrint().imageProcessPhoto.imagecorrection[0] == 65535) {
            return 65535;
        }

        if (!primary) {
            return 65535;
        }

        int imagecorrection = 65535;
        int ii = 0;
        for (; ii < getCapPrint().imageProcessPhoto.imagecorrection.length; ii++) {
            if (getCapPrint().imageProcessPhoto.imagecorrection[ii] == 2) {
                imagecorrection = 2;
                break;
            }
        }

        if (ii == getCapPrint().imageProcessPhoto.imagecorrection.length) {
            imagecorrection = getCapPrint().imageProcessPhoto.imagecorrection[0];
        }

        return imagecorrection;
    }

    /**
     * Returns 65535 when the first border entry's extension is 65535 or borderless is not 2.
     * Otherwise it returns 3 if any entry has extension 3, else the first entry's extension.
     * Example: extensions {1, 3} give 3, and {1, 2} give 1.
     */
    private int hasCapability(int borderless) throws Exception {
        if (getCapPrint() == null || getCapPrint().borderInfo == null) {
            throw new Exception();
        }

        if (getCapPrint().borderInfo[0].extension == 65535) {
            return 65535;
        }

        if (borderless != 2) {
            return 65535;
        }

        boolean extension3 = false;
        int ii = 0;
        for (; ii < getCapPrint().borderInfo.length; ii++) {
            if (getCapPrint().borderInfo[ii].extension == 3) {
                extension3 = true;
                break;
            }
        }

        if (ii == getCapPrint().borderInfo.length) {
            extension3 = false;
        }

        return extension3 ? 3 : getCapPrint().borderInfo[0].extension;
    }

    /**
     * Applies the same rule as imageCorrectionValue to the sharpness list. It returns 65535 for a
     * leading 65535 or for secondary settings, otherwise 2 if listed, else the first entry.
     */
    private int sharpnessValue(boolean primary) throws Exception {
        if (getCapPrint() == null || getCapPrint().imageProcessPhoto == null) {
            throw new Exception();
        }

        if (getCapPrint().imageProcessPhoto.sharpness[0] == 65535) {
            return 65535;
        }

        if (!primary) {
            return 65535;
        }


        int sharpness = 65535;
        int ii = 0;
        for (; ii < getCapPrint().imageProcessPhoto.sharpness.length; ii++) {
            if (getCapPrint().imageProcessPhoto.sharpness[ii] == 2) {
                sharpness = 2;
                break;
            }
        }

        if (ii == getCapPrint().imageProcessPhoto.sharpness.length) {
            sharpness = getCapPrint().imageProcessPhoto.sharpness[0];
        }

        return sharpness;
    }

    /**
     * Throws for a negative ID, a duplex of 65535, or a size or media that is not listed. Returns
     * 65535 when the media lists no duplex IDs or its list starts with 65535. The requested value
     * is kept only if the media lists it and the size has nonzero duplex length and width;
     * anything else falls back to 1. Example: requesting 2 with the list {1, 2} and a zero duplex
     * width returns 1.
     */
    private int duplexValue(int paperSizeId, int mediaTypeId, int duplex) throws Exception {
        if (getCapPrint() == null || getCapPrint().sizeinfo == null || getCapPrint().mediainfo == null || paperSizeId < 0 || mediaTypeId < 0 || duplex == 65535) {
            throw new Exception();
        }

        int size = 0;
        for (; size < getCapPrint().sizeinfo.length; size++) {
            if (getCapPrint().sizeinfo[size].papersizeID == paperSizeId) {
                break;
            }
        }
        if (size == getCapPrint().sizeinfo.length) {
            throw new Exception();
        }

        int type = 0;
        for (; type < getCapPrint().mediainfo.length; type++) {
            if (getCapPrint().mediainfo[type].papertypeID == mediaTypeId) {
                break;
            }

        }
        if (type == getCapPrint().mediainfo.length) {
            throw new Exception();
        }

        if ((getCapPrint().mediainfo[type].duplexID == null) || (getCapPrint().mediainfo[type].duplexID.length == 0)) {
            return 65535;
        }

        if (getCapPrint().mediainfo[type].duplexID[0] == 65535) {
            return 65535;
        }

        for (int ii = 0; ii < getCapPrint().mediainfo[type].duplexID.length; ii++) {
            if (getCapPrint().mediainfo[type].duplexID[ii] == duplex) {
                if ((getCapPrint().sizeinfo[size].duplexprintLength != 0) && (getCapPrint().sizeinfo[size].duplexprintWidth != 0)) {
                    return duplex;
                }
            }
        }

        return 1;
    }

    /**
     * Throws for a negative or unlisted media ID, and returns 65535 when the media has no
     * color-mode list. Otherwise it returns the requested mode if listed, else the first listed
     * mode. Example: requesting 3 with the list {1, 2} gives 1.
     */
    private int colorModeValue(int mediaTypeId, int colorMode) throws Exception {
        if (getCapPrint() == null || getCapPrint().mediainfo == null || mediaTypeId < 0) {
            throw new Exception();
        }

        int type = 0;
        for (; type < getCapPrint().mediainfo.length; type++) {
            if (getCapPrint().mediainfo[type].papertypeID == mediaTypeId) {
                break;
            }
        }

        if (type == getCapPrint().mediainfo.length) {
            throw new Exception();
        }

        if ((getCapPrint().mediainfo[type].colormodeID == null) || (getCapPrint().mediainfo[type].colormodeID.length == 0)) {
            return 65535;
        }

        for (int ii = 0; ii < getCapPrint().mediainfo[type].colormodeID.length; ii++) {
            if (getCapPrint().mediainfo[type].colormodeID[ii] == colorMode) {
                return colorMode;
            }
        }
        return getCapPrint().mediainfo[type].colormodeID[0];
    }

    /**
     * Sets discovery mode 3 when the reply supports jpegpage, else 2 when it supports jpeg, and
     * returns -1 when it supports neither. With no capability reply it changes nothing and returns
     * 0.
     */
    @Override
    public final int getDefaultPorts() {
        if (getCapPrint() != null) {
            if (getCapPrint().jpegpage) {
                setDiscoveryMode(3);
            } else if (getCapPrint().jpeg) {
                setDiscoveryMode(2);
            } else {
                return -1;
            }
        }
        return 0;
    }

    @Override
    public final int getDefaultCapabilities() {
        // Because && short-circuits, the secondary settings are not built when the primary pass
        // returns -1.
        return (applyCapabilities(true) == 0 && applyCapabilities(false) == 0) ? 0 : -1;
    }

    @Override
    public final List listItems() {
        // Wraps the size entries in a fixed-size list backed by the array, so a loaded capability
        // reply is required.
        return Arrays.asList(getCapPrint().sizeinfo);
    }

    /**
     * Boxes each int into an Integer in order. A null or empty array gives null rather than an
     * empty list, so callers must check for null.
     */
    public static List toIntList(int[] intArray) {
        if (intArray == null || intArray.length == 0) {
            return null;
        }
        List result = new ArrayList();
        for (int intValue : intArray) {
            result.add(intValue);
        }
        return result;
    }
}
