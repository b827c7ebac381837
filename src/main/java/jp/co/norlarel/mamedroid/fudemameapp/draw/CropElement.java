/*
 * Draws a replaceable cropped image in two layers. drawClipped pops the canvas state that
 * Element.drawElement saved and, unless skipBase is set, paints the uncropped base image at the
 * clip rectangle through drawWithDummy. It then saves again, clips to that rectangle, rotates
 * about the element's center and paints the element's own bitmap.
 */
package jp.co.norlarel.mamedroid.fudemameapp.draw;

import android.content.Context;
import android.graphics.Canvas;

import jp.co.norlarel.collection.Point2;

public class CropElement extends Element
{

	public static void drawWithDummy(Context context,
			Canvas canvas,
			Element element) {
		Element dummy = new BitmapItem();
		{
			// The base layer shows the original source stretched over the clip rectangle, not over
			// the element's own bounds.
			dummy.src = element.originalSrc;
			
			dummy.baseWidth = element.baseWidth;
			dummy.baseHeight = element.baseHeight;
			dummy.left = element.clipLeft;
			dummy.top = element.clipTop;
			dummy.width = element.clipWidth;
			dummy.height = element.clipHeight;
		}
		
		BitmapItem.drawBitmap(context, canvas, dummy);
		
		if (dummy.src.isEmpty()) {
			if (dummy.width > dummy.height) {
				dummy.src = "dummy_yoko";
			} else {
				dummy.src = "dummy_tate";
			}
		}
	}

	public static void drawClipped(Context context, Canvas canvas, Element element)
	{
		// Pops the save and rotation made in drawElement so the base layer is drawn unrotated; the
		// save below rebalances the stack so drawElement's closing restore still has a state to
		// pop.
		canvas.restore();

		if (!element.skipBase) {
			drawWithDummy(context, canvas, element);
		}

		canvas.save();
		
		// ここで切り取り
		// クロッピング施した画像の描画領域をクリッピング
		canvas.clipRect(
				element.clipLeft,
				element.clipTop,
				element.clipLeft + element.clipWidth,
				element.clipTop + element.clipHeight );

		// 回転
		if (element.angle != 0) {
			Point2 center = element.getCenter();

	 		canvas.rotate(element.angle, center.x, center.y);
	 	}

		CropElement.drawContent(context, canvas, element);
	}

	public static void drawContent(Context context, Canvas canvas, Element element)
	{
		BitmapItem.drawBitmap(context, canvas, element);
	}
}
