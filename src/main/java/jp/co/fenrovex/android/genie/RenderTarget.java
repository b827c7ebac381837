package jp.co.fenrovex.android.genie;

import jp.co.fenrovex.android.genie.pdf.PDFDocument;

/**
 * <b>Class having any settings information of the target executing rendering printing.
 */
public class RenderTarget {
    /** A value of output PDF */
    private PDFDocument pdfDocument_;

    /**
     * Instantiates variable.
     * And makes accessible , not instantiable  by private.
     */
    private RenderTarget() {
        pdfDocument_ = null;
    }

    /**
     * Create a RenderTarget for PDF target.
     * @param pdfDocument PDF Document instance.
     * @return Rendertarget instance if arg is valid, otherwise is null.
     */
    public static RenderTarget createPDFTarget(PDFDocument pdfDocument) {
        RenderTarget result = null;
        try {
            // The private constructor rejects a null document; this catch turns that failure into
            // a null return value.
            result = new RenderTarget(pdfDocument);
        } catch (IllegalArgumentException e) {
            result = null;
        }
        return result;
    }

    // --- for internal use ----------------------------------------------------
    /**
     * Gets pdf document.
     * @return pdfDocument
     */
    PDFDocument getPdfDocument() {
        return pdfDocument_;
    }

    boolean isPDFTarget() {
        // This is false only for an instance built through the no-argument constructor;
        // createPDFTarget never returns such an instance.
        return (pdfDocument_ != null);
    }

    /**
     * Structure of this class.
     * constructor is private.
     * @param pdfDocument pdfDocument
     */
    private RenderTarget(PDFDocument pdfDocument) {
        this();
        if (pdfDocument == null) {
            throw new IllegalArgumentException("Invalid pdf document");
        }
        pdfDocument_ = pdfDocument;
    }

}
