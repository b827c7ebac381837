/*
 * Draws a brush element by passing it unchanged to PolylineItem.drawPolyline, so brush strokes
 * render exactly like pen strokes.
 */
package jp.co.norlarel.mamedroid.fudemameapp.draw;

import android.graphics.Canvas;

/**
 * Draws the brush kinds (16 to 22). Their strokes are stored as the pen's are, so they are drawn
 * as pen strokes.
 */
public class BrushRenderer {
	public static void draw(Canvas canvas, Element element) {
		PolylineItem.drawPolyline(canvas, element);
	}
}
