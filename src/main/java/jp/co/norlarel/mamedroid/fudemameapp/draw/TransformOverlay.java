/*
 * Selection overlay for one Element on a view. It caches the element drawn without any transform
 * in a bitmap, then redraws that bitmap with the element's current rotation, flip and clip, plus a
 * frame and two handle icons. Touch input turns into changes on the live element: drags move it,
 * and the rotate handle sets its angle and scale. Every layout calculation runs on a copy fitted
 * to the view's size. updateHandles must run after each change so the handle positions, which
 * drive both drawing and hit tests, stay current. clear sets the view and handles to null and
 * recycles every bitmap.
 */
package jp.co.norlarel.mamedroid.fudemameapp.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import jp.co.norlarel.collection.Bounds;
import jp.co.norlarel.collection.Point2;
import jp.co.norlarel.mamedroid.fudemameapp.util.EditorUtils;

public class TransformOverlay {
	private View view;
	/**
	 * The live element: moves, angle and scale are written straight into it, while all layout is
	 * done on copies.
	 */
	private Element item;
	/**
	 * The item at scale 1, angle 0, unflipped and at origin 0,0. It is rebuilt only by setItem.
	 */
	private Bitmap renderedBitmap;
	/**
	 * Handle centres in view coordinates. moveRotateHandle writes this one directly; updateHandles
	 * recomputes both.
	 */
	private Point2 rotateHandle;
	private Point2 flipHandle;
	private Bitmap flipIcon;
	private Bitmap rotateIcon;
	
	public TransformOverlay(View view) {
		this.view = view;
		this.item = null;
		this.renderedBitmap = null;
		this.rotateHandle = new Point2();
		this.flipHandle = new Point2();
		// The icon sizes also set the size of each handle's hit box.
		flipIcon = EditorUtils.loadBitmap(view.getContext(), "btn_flip.png");
		rotateIcon = EditorUtils.loadBitmap(view.getContext(), "btn_rotate.png");
	}
	
	private void redrawBitmap() {
		// The old cache is recycled first, so a null item leaves no bitmap behind.
		this.recycleBitmap();
		if (this.item == null || this.view == null) {
			return;
		}
		// A kind 1 copy is fitted to the view before its position is reset. Other kinds keep their
		// stored width and height. Both branches clear angle, flip, scale and origin.
		if (this.item.getKind() == 1) {
			Element item = new Element(this.item);
			item.angle = 0;
			item.flip = false;
			item.fitTo(this.view.getContext(), this.view.getWidth(), this.view.getHeight());
			item.left = 0;
			item.top = 0;
			item.scale = 1f;
			item.baseWidth = item.width;
			item.baseHeight = item.height;
			// A zero or negative size deselects the item and leaves no bitmap.
			if (item.width <= 0 || item.height <= 0) {
				this.item = null;
				return;
			}
			renderedBitmap = Bitmap.createBitmap(item.width, item.height, Bitmap.Config.ARGB_8888);
			if (renderedBitmap != null) {
				Canvas canvas = new Canvas(renderedBitmap);
				if (item.getKind() == 4) {
					item.fitToCanvas(this.view.getContext(), canvas);
					CropElement.drawContent(this.view.getContext(), canvas, item);
				} else {
					item.draw(this.view.getContext(), canvas);
				}
			}
		} else {
			Element item = new Element(this.item);
			item.left = 0;
			item.top = 0;
			item.baseWidth = item.width;
			item.baseHeight = item.height;
			item.angle = 0;
			item.scale = 1f;
			item.flip = false;
			if (item.width <= 0 || item.height <= 0) {
				this.item = null;
				return;
			}
			renderedBitmap = Bitmap.createBitmap(item.width, item.height, Bitmap.Config.ARGB_8888);
			if (renderedBitmap != null) {
				Canvas canvas = new Canvas(renderedBitmap);
				if (item.getKind() == 4) {
					item.fitToCanvas(this.view.getContext(), canvas);
					CropElement.drawContent(this.view.getContext(), canvas, item);
				} else {
					item.draw(this.view.getContext(), canvas);
				}
			}
		}
	}
	
	private void recycleBitmap() {
		if (renderedBitmap != null) {
			renderedBitmap.recycle();
			renderedBitmap = null;
		}
	}

	
	protected void releaseResources() {
		this.clear();
	}
	
	public void clear() {
		this.view = null;
		this.item = null;
		this.rotateHandle = null;
		this.flipHandle = null;
		if (this.flipIcon != null) {
			this.flipIcon.recycle();
			this.flipIcon = null;
		}
		if (this.rotateIcon != null) {
			this.rotateIcon.recycle();
			this.rotateIcon = null;
		}
		this.recycleBitmap();
	}
	
	public Element getItem() {
		return this.item;
	}
	
	public float getScale() {
		// Converts view pixels into item units. With a base width of 2000 and a view 1000 wide,
		// the result is 2, so a 10-pixel drag moves the item 20. It needs a selected item.
		return (float)this.item.baseWidth / this.view.getWidth();
	}
	
	public boolean hasItem() {
		return (this.item != null);
	}
	
	@Override
	protected void finalize() throws Throwable {
		try {
			super.finalize();
		} finally {
			this.releaseResources();
		}
	}
	
	/**
	 * Kind 3, and kind 4 or 5 without a source, are refused with false and the previous item is
	 * kept. Passing null clears the selection.
	 */
	public boolean setItem(Element item) {
		if (item != null) {
			if (item.getKind() == 3) {
				return false;
			}
			if (
				item.getKind() == 4 ||
				item.getKind() == 5
			) {
				// 画像が設定されていなければ何もしない
				if (item.src == null || item.src.isEmpty()) {
					return false;
				}
			}
		}
		this.item = item;
		// Handles are placed before the bitmap is rebuilt, because redrawBitmap may drop the item.
		this.updateHandles(this.view.getWidth(), this.view.getHeight());
		this.redrawBitmap();
		return true;
	}
	
	public boolean hitTest(int x, int y) {
		if (!this.hasItem() || this.view == null) return false;
		return this.hitTestWithSize(x, y, this.view.getWidth(), this.view.getHeight());
	}
	
	public boolean hitTestWithSize(int x, int y, int width, int height) {
		if (!this.hasItem()) return false;
		// Testing on a laid-out copy leaves the live item untouched.
		Element item = new Element(this.item);
		this.configureItem(item, this.view.getContext(), width, height);
		return item.hitTest(this.view.getContext(), x, y);
	}
	
	public void moveItem(int x, int y) {
		if (this.item == null || this.view == null) return;
		float scale = this.getScale();
		// Deltas are scaled, then truncated to int. At scale 0.5, a 1-pixel drag moves nothing.
		this.item.left += (int)(x * scale);
		this.item.top += (int)(y * scale);
		this.updateHandles(this.view.getWidth(), this.view.getHeight());
	}
	
	public void moveRotateHandle(int x, int y) {
		this.rotateHandle.x = x;
		// The handle follows the touch point. Angle and scale are derived from it, then it is
		// moved back onto the corner the new values give.
		this.rotateHandle.y = y;
		this.updateRotationAndScale(this.view.getWidth(), this.view.getHeight());
		this.updateHandles(this.view.getWidth(), this.view.getHeight());
	}

	public void updateHandles(float viewWidth, float viewHeight) {
		if (this.item == null) return;

		Element item = new Element(this.item);
		this.configureItem(item, this.view.getContext(), viewWidth, viewHeight);
		Bounds b = item.getBounds();

		// the flip handle sits on the rotated top-right corner, the rotate handle on the bottom-right one
		double cx = b.left + b.width / 2.0;
		double cy = b.top + b.height / 2.0;
		double right = (double)b.left + b.width;
		double bottom = (double)b.top + b.height;
		// halfWidth and halfHeight are half of b.width and b.height, so r is half the diagonal.
		double halfWidth = (right - b.left) / 2.0;
		double halfHeight = (bottom - b.top) / 2.0;
		double r = Math.sqrt(halfWidth * halfWidth + halfHeight * halfHeight);
		// Degrees become radians. Adding this to each corner's angle rotates the corner about the
		// centre, matching canvas.rotate in the draw methods. For 100x100 bounds at the origin
		// with angle 0: centre 50,50, r about 70.7, theta1 -45° gives 100,0 and theta2 45° gives
		// 100,100.
		double theta = (item.angle * Math.PI) / 180.0;
		double theta1 = Math.atan2(b.top - cy, right - cx)+theta;
		double theta2 = Math.atan2(bottom - cy, right - cx)+theta;

		Point p1 = new Point(
				(int)((Math.cos(theta1) * r) + cx),
				(int)((Math.sin(theta1) * r) + cy));
		Point p2 = new Point(
				(int)((Math.cos(theta2) * r) + cx),
				(int)((Math.sin(theta2) * r) + cy));
		this.rotateHandle.x = p2.x;
		this.rotateHandle.y = p2.y;
		this.flipHandle.x = p1.x;
		this.flipHandle.y = p1.y;
	}
	
	public void updateRotationAndScale(float viewWidth, float viewHeight) {
		if (this.item == null) return;
		Element item = new Element(this.item);
		// Scale is reset so the corner is measured on unscaled bounds, which makes the distance
		// ratio an absolute scale.
		item.scale = 1f;
		this.configureItem(item, this.view.getContext(), viewWidth, viewHeight);
		Bounds b = item.getBounds();
		// angle and scale follow the rotate handle relative to the unscaled bottom-right corner
		double cx = b.left + b.width / 2.0;
		double cy = b.top + b.height / 2.0;
		double cornerY = b.top + b.height - cy;
		double cornerX = b.left + b.width - cx;
		double a1 = Math.atan2(cornerY, cornerX);
		double handleY = this.rotateHandle.y - cy;
		double handleX = this.rotateHandle.x - cx;
		// With the corner at 50,50 from the centre and the handle at 0,100, the angle is 90° minus
		// 45°, so 45°. The scale is 100 / 70.7, about 1.41. As the difference of two atan2
		// results, the angle lies strictly between -360 and 360.
		double ang = (Math.atan2(handleY, handleX) - a1) * 180.0 / Math.PI;
		double l1 = Math.sqrt(cornerX * cornerX + cornerY * cornerY);
		double scale = Math.sqrt(handleX * handleX + handleY * handleY) / l1;
		this.item.angle = (float)ang;
		this.item.scale = (float)scale;
	}
	
	public boolean isOnFlipHandle(int x, int y) {
		// Kind 1 shows no flip handle, so it never matches.
		if (this.item == null || this.item.getKind() == 1) {
			return false;
		}
		// The hit box is an icon-sized square centred on the handle, with its edges excluded.
		if (
				this.flipHandle != null &&
				this.flipIcon != null &&
				this.flipHandle.x - (this.flipIcon.getWidth() / 2) < x &&
				x < this.flipHandle.x + (this.flipIcon.getWidth() / 2) &&
				this.flipHandle.y - (this.flipIcon.getHeight() / 2) < y &&
				y < this.flipHandle.y + (this.flipIcon.getHeight() / 2)
		) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isOnRotateHandle(int x, int y) {
		if (
				this.rotateHandle != null &&
				this.rotateIcon != null &&
				this.rotateHandle.x - (this.rotateIcon.getWidth() / 2) < x &&
				x < this.rotateHandle.x + (this.rotateIcon.getWidth() / 2) &&
				this.rotateHandle.y - (this.rotateIcon.getHeight() / 2) < y &&
				y < this.rotateHandle.y + (this.rotateIcon.getHeight() / 2)
		) {
			return true;
		} else {
			return false;
		}
	}
	
	public void setScale(float scale) {
		// Writes to the live item, so an item must be selected.
		this.getItem().scale = scale;
		this.updateHandles(this.view.getWidth(), this.view.getHeight());
	}
	
	protected void configureItemForCanvas(Element item, Context context, Canvas canvas) {
		// The view's size, as the buffer and the handles use: a window drawn in software hands
		// every view the window's canvas.
		this.configureItem(item, context, (float)this.view.getWidth(), (float)this.view.getHeight());
	}

	protected void configureItem(Element item, Context context, float width, float height) {
		// Every caller in this class passes a copy, so the live item keeps kind 1.
		if (item.getKind() == 1) {
			item.setKind(5);
		}
		item.fitTo(context, width, height);
	}
	
	public void drawItem(Canvas canvas) {
		if (renderedBitmap == null || item == null) return;

		Element item = new Element(this.item);
		this.configureItemForCanvas(item, this.view.getContext(), canvas);

		Paint paint = new Paint();

		// src covers the whole cache. dst is the laid-out rectangle, so drawBitmap does the
		// scaling.
		Rect src = new Rect(0, 0, renderedBitmap.getWidth(), renderedBitmap.getHeight());
		Rect dst = new Rect(
				item.left,
				item.top,
				item.left + item.width,
				item.top + item.height);

		canvas.save();

		// The clip is applied before rotating, so the clip rectangle stays axis-aligned. save and
		// restore undo both.
		if (this.item.getKind() == 4) {
			Element crop = new Element(this.item);
			this.configureItemForCanvas(crop, this.view.getContext(), canvas);
			canvas.clipRect(
					crop.clipLeft,
					crop.clipTop,
					crop.clipLeft + crop.clipWidth,
					crop.clipTop + crop.clipHeight);
		}

		if (item.angle != 0) {
			Point2 c = item.getCenter();
			canvas.rotate(item.angle, c.x, c.y);
		}

		if (item.flip && item.getKind() != 1) {
			// Mirrors the cache horizontally into a temporary bitmap, made and recycled on every
			// draw.
			Matrix matrix = new Matrix();
			matrix.preScale(-1f, 1f);
			Bitmap flipped = Bitmap.createBitmap(renderedBitmap, 0, 0, renderedBitmap.getWidth(), renderedBitmap.getHeight(), matrix, false);
			canvas.drawBitmap(flipped, src, dst, paint);
			flipped.recycle();
		} else {
			canvas.drawBitmap(renderedBitmap, src, dst, paint);
		}

		canvas.restore();
	}
	
	public void drawControls(Canvas canvas) {
		if (this.item == null) return;
		Element item = new Element(this.item);
		this.configureItemForCanvas(item, this.view.getContext(), canvas);

		// Only the frame is rotated. The icons are drawn after restore, so they stay upright at
		// handle positions that are already rotated.
		canvas.save();
		
		if (item.angle != 0) {
			Point2 c = item.getCenter();
			canvas.rotate(item.angle, c.x, c.y);
		}
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(item.getBounds().toRect(), paint);
		
		canvas.restore();

		// Kind 1 gets only the rotate icon, matching isOnFlipHandle.
		if (this.item.getKind() != 1) {
			if (this.flipIcon != null) {
				canvas.drawBitmap(
						this.flipIcon,
						new Rect(0, 0, this.flipIcon.getWidth(), this.flipIcon.getHeight()),
						new Rect(
								this.flipHandle.x - (this.flipIcon.getWidth() / 2),
								this.flipHandle.y - (this.flipIcon.getHeight() / 2),
								this.flipHandle.x + (this.flipIcon.getWidth() / 2),
								this.flipHandle.y + (this.flipIcon.getHeight() / 2)),
						paint);
			}
		}
		if (this.rotateIcon != null) {
			canvas.drawBitmap(
					this.rotateIcon,
					new Rect(0, 0, this.rotateIcon.getWidth(), this.rotateIcon.getHeight()),
					new Rect(
							this.rotateHandle.x - (this.rotateIcon.getWidth() / 2),
							this.rotateHandle.y - (this.rotateIcon.getHeight() / 2),
							this.rotateHandle.x + (this.rotateIcon.getWidth() / 2),
							this.rotateHandle.y + (this.rotateIcon.getHeight() / 2)),
					paint);
		}
	}
	
}
