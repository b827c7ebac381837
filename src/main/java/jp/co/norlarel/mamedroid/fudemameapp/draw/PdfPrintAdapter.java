/*
 * Print-framework adapter that builds a PDF with a fixed page count and hands the drawing of each
 * page to a PageRenderer set by the caller. onLayout keeps the new print attributes and reports
 * the page count. onWrite then rebuilds a document from those attributes, draws only the pages in
 * the requested ranges and writes the result to the destination descriptor. The pdfDocument field
 * is shared by both callbacks and is always closed before it is replaced. release drops the
 * context, so any later layout is cancelled.
 */
package jp.co.norlarel.mamedroid.fudemameapp.draw;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.pdf.PrintedPdfDocument;

import java.io.FileOutputStream;
import java.io.IOException;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class PdfPrintAdapter extends PrintDocumentAdapter {

	public interface PageRenderer {
		/**
		 * pageNumber is zero-based, the same indexing that PageRange and startPage use.
		 */
		void render(Canvas canvas, int pageNumber);
	}

	/**
	 * Fixed at construction; it is both the count reported to the framework and the upper bound of
	 * the write loop.
	 */
	private final int pageCount;
	private PrintedPdfDocument pdfDocument = null;
	private PrintAttributes attributes = null;
	private PageRenderer renderer = null;
	private Context context = null;

	public PdfPrintAdapter(Context context, int pageCount) {
		this.context = context;
		this.pageCount = pageCount;
	}

	protected void release() {
		// With no context, onLayout can no longer create documents and cancels instead.
		context = null;
		closeDocument();
	}

	protected void closeDocument() {
		if (pdfDocument != null) {
			pdfDocument.close();
			pdfDocument = null;
		}
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			super.finalize();
		} finally {
			release();
		}
	}
	
	@Override
	public void onFinish() {
		super.onFinish();
	}

	@Override
	public void onLayout(PrintAttributes oldAttributes,
						 PrintAttributes newAttributes, CancellationSignal cancellationSignal,
						 LayoutResultCallback callback, Bundle metadata) {
		// A released adapter is handled like a cancelled layout.
		if (
				cancellationSignal.isCanceled() ||
						context == null
				) {
			callback.onLayoutCancelled();
			return;
		}
		closeDocument();
		pdfDocument = new PrintedPdfDocument(context, newAttributes);
		// Kept for onWrite, which creates its own document from these attributes.
		attributes = newAttributes;
		callback.onLayoutFinished(new PrintDocumentInfo.Builder("androids.pdf")
				.setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
				.setPageCount(pageCount)
				.build(), true);
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onWrite(PageRange[] pageRanges,
						ParcelFileDescriptor destination,
						CancellationSignal cancellationSignal,
						WriteResultCallback callback) {
		// Without a layout there are no attributes to write with, and no callback is sent.
		if (attributes == null) return;
		// Each write starts from an empty document for the current layout.
		closeDocument();
		pdfDocument = new PrintedPdfDocument(context, attributes);
		for (int number = 0; number < pageCount; number++) {
			if (cancellationSignal.isCanceled()) {
				callback.onWriteCancelled();
				// The partly filled document is closed on cancel; a later write starts a new one.
				closeDocument();
				return;
			}
			if (isPageInRange(pageRanges, number)) {
				PdfDocument.Page page = pdfDocument.startPage(number);
				drawPage(page.getCanvas(), number);
				pdfDocument.finishPage(page);
			}
		}
		try {
			pdfDocument.writeTo(new FileOutputStream(
					destination.getFileDescriptor()));
		} catch (IOException e) {
			// The document stays open until the next layout, write or release closes it.
			callback.onWriteFailed(e.toString());
			return;
		}
		// Only the requested ranges are reported as written, matching the pages drawn.
		callback.onWriteFinished(pageRanges);
	}


	/**
	 * Both ends of each range are inclusive, so a range from 2 to 4 matches pages 2, 3 and 4. An
	 * empty array matches nothing, so no pages are drawn.
	 */
	public boolean isPageInRange(PageRange[] ranges, int page) {
		for (PageRange range : ranges) {
			if (
					(range.getStart() <= page) &&
							(range.getEnd() >= page)
					) {
				  return true;
			}
		}
		return false;
	}

	public void drawPage(Canvas canvas, int number) {
		// Numbers at or past pageCount are ignored. With no renderer set, the page is left blank.
		if (pageCount <= number) return;
		if (renderer != null) {
			renderer.render(canvas, number);
		}
	}

    /**
     * Read only in drawPage, so it must be set before the framework calls onWrite.
     */
    public void setRenderer(PageRenderer renderer) {
		this.renderer = renderer;
    }

}
