/*
 * Places and draws a raster image element. loadImage reads only the file's size, shrinks oversized
 * images to fit the base area and centres them. drawBitmap decodes the file at no more than canvas
 * size, optionally mirrors it, stretches it into the element's bounds and frees the pixels after
 * drawing.
 */
package jp.co.norlarel.mamedroid.fudemameapp.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import jp.co.norlarel.collection.Bounds;
import jp.co.norlarel.collection.Offset;
import jp.co.norlarel.mamedroid.fudemameapp.util.EditorUtils;

    public class BitmapItem extends Element {
        public BitmapItem() {
            setKind(5);
        }

        public boolean loadImage(Context context, Offset container, String src) {
            // Called before the checks below, which read baseWidth and baseHeight.
            super.applyDesignSize(context, container);

            setKind(5);
            this.src = src;

            BitmapFactory.Options ops = new BitmapFactory.Options();
            // Reads the header only, so no pixels are allocated.
            ops.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(this.src, ops);
            width = ops.outWidth;
            height = ops.outHeight;

            // Oversized images shrink to 80% of the base side that limits them, keeping aspect, e.g.
            // 2000x1000 on a 600x800 base becomes 480x240.
            if(width > baseWidth || height > baseHeight) {
                float aspect = (float) width / height;
                if(aspect > (float) baseWidth / baseHeight) {
                    width = (int) (baseWidth * 0.8f);
                    height = (int) (width / aspect);
                } else {
                    height = (int) (baseHeight * 0.8f);
                    width = (int) (height * aspect);
                }
            }

            // Centres the element on the base area, e.g. 480x240 on 600x800 gives left 60, top
            // 280.
            this.left = (baseWidth/2 - width/2);
            this.top = (baseHeight/2 - height/2);

            return true;
        }

        public static void drawBitmap(Context context, Canvas canvas, Element item) {
            int w = canvas.getWidth();
            int h = canvas.getHeight();
            int width = item.width;
            int height = item.height;
            // An empty src draws nothing.
            if (item.src.isEmpty()) {
            } else {
                // One factor fits both sides to the canvas, e.g. 1600x800 on an 800x800 canvas
                // scales by 0.5 to 800x400.
                if (width > w || height > h) {
                    float fit = Math.min((float) w / width, (float) h / height);
                    width = (int) (width * fit);
                    height = (int) (height * fit);
                }


                Bitmap bitmap = EditorUtils.loadScaledBitmap(context, item.src, width, height);
                if (bitmap != null) {
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setFilterBitmap(true);

                    // The whole bitmap maps onto the item's bounds, so the drawn size follows the
                    // bounds, not the decode size.
                    Bounds ir = new Bounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    Bounds orir = item.getBounds();

                    if (item.flip) {
                        Matrix mat = new Matrix();
                        mat.preScale(-1.f, 1.f);
                        // createBitmap with the mirror matrix returns a new bitmap, which is
                        // recycled right after drawing.
                        Bitmap flipped = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, false);
                        canvas.drawBitmap(flipped, ir.toRect(), orir.toRect(), paint);
                        flipped.recycle();
                    } else {
                        canvas.drawBitmap(bitmap, ir.toRect(), orir.toRect(), paint);
                    }
                    // Pixels are released after each draw, so every call decodes the file again.
                    bitmap.recycle();
                }
            }
        }
    }
