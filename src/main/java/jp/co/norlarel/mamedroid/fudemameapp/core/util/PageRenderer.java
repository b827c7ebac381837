package jp.co.norlarel.mamedroid.fudemameapp.core.util;

import android.graphics.Canvas;

import jp.co.norlarel.collection.Offset;

/**
 * Draws the pages of a document for printing and previews.
 * The host activity of the print fragments implements it (util.PageRenderer is the same interface).
 */
public interface PageRenderer {
	/** Draws page pageIndex onto canvas for the printer printerId. */
	void drawPage(Canvas canvas, int pageIndex, int printerId);

	/** Size in pixels of a page for the printer printerId. */
	Offset getPageSize(int printerId);

	/** File name of page pageIndex. */
	String getPageName(int pageIndex);

	/** Preview mode on while the print screen shows the pages, off while they are sent. */
	void setPreviewMode(boolean previewMode);

	/** Page pageIndex has been sent. */
	void onPageFinished(int pageIndex);
}
