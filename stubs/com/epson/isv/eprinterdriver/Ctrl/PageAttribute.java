/*
 * Stand-in for the Epson print SDK's page attribute (com.epson.isv.eprinterdriver.Ctrl.PageAttribute,
 * not served by any registry): the ESC/P-R paper size id (16 postcard), media type id and print
 * quality id (4 high) of a job.
 */
package com.epson.isv.eprinterdriver.Ctrl;

public class PageAttribute {

    private final int mediaSizeId;
    private final int mediaTypeId;
    private final int printQuality;

    public PageAttribute(int mediaSizeId, int mediaTypeId, int printQuality) {
        this.mediaSizeId = mediaSizeId;
        this.mediaTypeId = mediaTypeId;
        this.printQuality = printQuality;
    }

    public int getMediaSizeId() {
        return mediaSizeId;
    }

    public int getMediaTypeId() {
        return mediaTypeId;
    }

    public int getPrintQuality() {
        return printQuality;
    }
}
