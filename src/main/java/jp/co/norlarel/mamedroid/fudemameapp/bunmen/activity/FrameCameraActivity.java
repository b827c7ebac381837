/*
 * Runs a camera preview sized to the card's shape, lays a dimmed template background over it with
 * the photo frame's window open, and returns one captured frame as a JPEG. onCreate reads the card
 * size, clip window and background from the intent. A layout listener and startPreview both call
 * fitPreviewArea, which sizes the preview area and the camera view. The shutter asks for one
 * preview frame. onPreviewFrame decodes that NV21 frame, and savePicture turns it by
 * getDisplayRotation and cuts it with centerCrop, using the same centred cover rule that
 * fitPreviewArea uses on screen. Subclasses change only the layout and the turn.
 */
package jp.co.norlarel.mamedroid.fudemameapp.bunmen.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.util.EditorUtils;

/**
 * Frame camera: shows the camera preview under the template's background, with the photo frame's
 * clip window left open, and saves the picture cut to the card's shape. The result carries
 * "camera_savefile_path" (the JPEG) and "camera_photo_object_index" (the frame's index, -1 for
 * none). The saved picture covers the whole card, so the subject sits where the clip window
 * showed it. This class is the portrait card; FrameCameraLandActivity the landscape one.
 */
public class FrameCameraActivity extends AppCompatActivity
        implements SurfaceHolder.Callback, Camera.PreviewCallback, View.OnClickListener {

    /**
     * Null while the activity is paused or when opening failed; every use checks for null first.
     */
    protected Camera camera;
    /**
     * Tracks whether the preview surface exists, because the camera may open before or after the
     * surface is created.
     */
    protected boolean surfaceReady = false;
    /**
     * Set while a one-shot frame is pending, so repeated shutter taps ask for only one picture.
     */
    protected boolean shooting = false;
    protected SurfaceView previewView;
    protected FrameLayout previewArea;
    protected FrameOverlayView overlayView;

    protected int photoObjectIndex = -1;
    /**
     * Card size in document units. When no size is passed in, the defaults are in 0.1 mm.
     */
    protected int documentWidth;
    protected int documentHeight;
    /**
     * Clip window in the same document units as documentWidth and documentHeight; null when no
     * frame size was given.
     */
    protected Rect clipRect;
    /**
     * Null when no path was given or the file could not be decoded; the overlay then draws only
     * the outline.
     */
    protected Bitmap backgroundBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        // Without a frame (the menu's camera) the card is 100 x 148 mm in 0.1 mm, turned by
        // KEY_DIRECTION (1 portrait, 0 landscape).
        Intent intent = getIntent();
        int direction = intent.getIntExtra("KEY_DIRECTION", 1);
        documentWidth = intent.getIntExtra("camera_clip_document_width", 0);
        documentHeight = intent.getIntExtra("camera_clip_document_height", 0);
        // A missing or non-positive width or height replaces both values. For example,
        // KEY_DIRECTION 0 gives a card of 1480 x 1000.
        if ((documentWidth <= 0) || (documentHeight <= 0)) {
            documentWidth = (direction == 1) ? 1000 : 1480;
            documentHeight = (direction == 1) ? 1480 : 1000;
        }
        photoObjectIndex = intent.getIntExtra("camera_photo_object_index", -1);
        int clipWidth = intent.getIntExtra("camera_clip_width", 0);
        int clipHeight = intent.getIntExtra("camera_clip_height", 0);
        // The window is only built when both sizes are positive; otherwise the overlay draws
        // nothing at all.
        if ((clipWidth > 0) && (clipHeight > 0)) {
            int clipLeft = intent.getIntExtra("camera_clip_left", 0);
            int clipTop = intent.getIntExtra("camera_clip_top", 0);
            clipRect = new Rect(clipLeft, clipTop, clipLeft + clipWidth, clipTop + clipHeight);
        }
        String backgroundPath = intent.getStringExtra("camera_background_path");
        if (backgroundPath != null) {
            backgroundBitmap = BitmapFactory.decodeFile(backgroundPath);
        }

        previewArea = (FrameLayout) findViewById(R.id.layout_camera_preview);
        previewView = (SurfaceView) findViewById(R.id.surfaceview_camera_preview);
        previewView.getHolder().addCallback(this);
        overlayView = new FrameOverlayView(this);
        // Added after the camera view, so the FrameLayout draws the overlay on top of the preview.
        previewArea.addView(overlayView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        findViewById(R.id.button_camera_shutter).setOnClickListener(this);
        findViewById(R.id.button_camera_cancel).setOnClickListener(this);

        // The preview area takes the card's shape, as large as the screen allows.
        final View root = findViewById(R.id.layout_camera_root);
        // Runs on every layout pass. fitPreviewArea only sets new params when the size changes, so
        // this does not loop.
        root.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                fitPreviewArea(right - left, bottom - top);
            }
        });
    }

    protected int getLayoutId() {
        return R.layout.activity_frame_camera;
    }

    /**
     * The camera's picture is landscape: a portrait screen shows it turned by 90 degrees.
     */
    protected int getDisplayRotation() {
        return 90;
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open throws when the camera is in use and returns null when the device has no
            // back camera; both cases close the screen as cancelled.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            Toast.makeText(this, R.string.camera_open_error, Toast.LENGTH_SHORT).show();
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        // The orientation is set before the preview starts, so the preview shows the same turn
        // that savePicture applies.
        camera.setDisplayOrientation(getDisplayRotation());
        // If the surface already exists, the preview starts here; otherwise surfaceCreated starts
        // it once the surface is ready.
        if (surfaceReady) {
            startPreview(previewView.getHolder());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is released on every pause so other apps can open it, and onResume opens it
        // again.
        releaseCamera();
    }

    protected void releaseCamera() {
        if (camera != null) {
            // The preview callback is cleared before stopping, so no frame reaches onPreviewFrame
            // after release.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        // Clears a pending shot, so the shutter works again after resuming.
        shooting = false;
    }

    protected void startPreview(SurfaceHolder holder) {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The layout is refitted once the camera exists, because sizing the camera view needs its
        // preview size.
        fitPreviewArea(findViewById(R.id.layout_camera_root).getWidth(), findViewById(R.id.layout_camera_root).getHeight());
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (camera != null) {
            // Only the preview stops here; the camera is kept until onPause.
            camera.stopPreview();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button_camera_shutter) {
            // The next preview frame is the picture: it is what the screen shows.
            if ((camera != null) && !shooting) {
                shooting = true;
                // The next preview frame goes to onPreviewFrame once, then the callback is
                // dropped, so the picture is exactly what the screen shows.
                camera.setOneShotPreviewCallback(this);
            }
        } else if (view.getId() == R.id.button_camera_cancel) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera previewCamera) {
        // A frame can still arrive after release; without a camera its preview size cannot be
        // read, so the frame is dropped.
        if (camera == null) {
            return;
        }
        // The preview size gives the data's width and height, which decodeNv21 needs because the
        // byte array carries no size of its own.
        Camera.Size size = camera.getParameters().getPreviewSize();
        Bitmap frame = decodeNv21(data, size.width, size.height);
        // A frame that is too short decodes to null and is reported as a save error.
        String path = (frame != null) ? savePicture(frame) : null;
        if (frame != null) {
            frame.recycle();
        }
        // Cleared before the result check, so after a failure the user can shoot again.
        shooting = false;
        if (path == null) {
            Toast.makeText(this, R.string.camera_save_error, Toast.LENGTH_SHORT).show();
            // On failure the screen stays open rather than finishing.
            return;
        }
        Intent result = new Intent();
        result.putExtra("camera_savefile_path", path);
        result.putExtra("camera_photo_object_index", photoObjectIndex);
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    /**
     * Turns the frame as the screen shows it, cuts the middle to the card's shape (the part the
     * preview area shows) and writes it as a JPEG into the photo folder. Returns the path, or null.
     */
    protected String savePicture(Bitmap frame) {
        Matrix matrix = new Matrix();
        // The same turn as the display, so the saved picture is upright as it looked on screen.
        matrix.postRotate(getDisplayRotation());
        // With a turn of 0 this can return the frame itself, which is why the recycle calls below
        // compare bitmaps before recycling.
        Bitmap turned = Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), matrix, true);
        // Example: a 640 x 480 preview turned by 90 is 480 x 640. For a 1000 x 1480 card, the
        // height would be 710, which is more than 640, so the crop is 432 x 640 at left 24, top 0.
        Rect crop = centerCrop(turned.getWidth(), turned.getHeight());
        Bitmap picture = Bitmap.createBitmap(turned, crop.left, crop.top, crop.width(), crop.height());

        String dir = EditorUtils.getPhotoDir(getBaseContext());
        EditorUtils.ensureDir(dir, true);
        String currentTimeStamp = DateFormat.format("yyyy-MM-dd_kk.mm.ss", System.currentTimeMillis()).toString();
        String fileName = dir + "camera_" + currentTimeStamp + ".jpeg";
        String result = null;
        try {
            FileOutputStream fos = new FileOutputStream(fileName);
            picture.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            // The path is only set after the JPEG was written, so any IOException returns null.
            result = fileName;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Intermediate bitmaps are freed, but only when they differ from a bitmap that is still
        // needed.
        if (picture != turned) {
            picture.recycle();
        }
        if (turned != frame) {
            turned.recycle();
        }
        return result;
    }

    /**
     * The largest rectangle of the card's shape in the middle of a width x height picture.
     */
    protected Rect centerCrop(int width, int height) {
        int cropWidth = width;
        // The long cast keeps width times documentHeight from overflowing an int.
        int cropHeight = (int) ((long) width * documentHeight / documentWidth);
        // Fitting to the width first would make the crop too tall for the picture, so it falls
        // back to the full height and narrows the width.
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = (int) ((long) height * documentWidth / documentHeight);
        }
        int left = (width - cropWidth) / 2;
        int top = (height - cropHeight) / 2;
        return new Rect(left, top, left + cropWidth, top + cropHeight);
    }

    /**
     * Preview frames come as NV21 (the default preview format): a full-size Y plane, then V/U
     * pairs at half resolution.
     */
    protected static Bitmap decodeNv21(byte[] data, int width, int height) {
        // NV21 needs width x height bytes of luma plus half that again for chroma; for 640 x 480
        // that is 460800 bytes.
        if ((data == null) || (data.length < width * height * 3 / 2)) {
            return null;
        }
        int[] pixels = new int[width * height];
        int frameSize = width * height;
        for (int y = 0; y < height; y++) {
            // One chroma row serves two luma rows, so y >> 1 picks the row. uvp then advances two
            // bytes for every two pixels.
            int uvp = frameSize + (y >> 1) * width;
            int u = 0;
            int v = 0;
            for (int x = 0; x < width; x++) {
                int yp = y * width + x;
                // Luma is offset by 16 and clamped at 0, so values of 16 and below map to black.
                int luma = (0xff & data[yp]) - 16;
                if (luma < 0) {
                    luma = 0;
                }
                // One V/U pair covers two neighbouring pixels; it is read on even x and reused on
                // odd x, V first.
                if ((x & 1) == 0) {
                    v = (0xff & data[uvp++]) - 128;
                    u = (0xff & data[uvp++]) - 128;
                }
                // The fixed-point values have 10 fraction bits. Each channel is clamped to 18 bits
                // (262143), and the shifts below take bits 10 to 17 as the 8-bit channel. Example:
                // luma 235 with u = v = 0 gives 219 x 1192 = 261048, which is 254 in each channel.
                int y1192 = 1192 * luma;
                int r = y1192 + 1634 * v;
                int g = y1192 - 833 * v - 400 * u;
                int b = y1192 + 2066 * u;
                r = Math.max(0, Math.min(262143, r));
                g = Math.max(0, Math.min(262143, g));
                b = Math.max(0, Math.min(262143, b));
                pixels[yp] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Sizes the preview area to the card's shape inside the screen, and the camera picture to
     * cover it (centred, the rest cut off, as savePicture cuts it).
     */
    protected void fitPreviewArea(int width, int height) {
        // Called before the first layout with a size of 0; it waits for a real size.
        if ((width <= 0) || (height <= 0)) {
            return;
        }
        int areaWidth = width;
        // Example: a 1080 x 1920 root and a 1000 x 1480 card give 1080 x 1598, which fits the
        // height, so the width stays 1080.
        int areaHeight = (int) ((long) width * documentHeight / documentWidth);
        if (areaHeight > height) {
            areaHeight = height;
            areaWidth = (int) ((long) height * documentWidth / documentHeight);
        }
        FrameLayout.LayoutParams areaParams = (FrameLayout.LayoutParams) previewArea.getLayoutParams();
        if (camera != null) {
            Camera.Size size = camera.getParameters().getPreviewSize();
            // With a turn of 90 the preview's width and height swap on screen.
            boolean turned = (getDisplayRotation() % 180) != 0;
            float pictureWidth = turned ? size.height : size.width;
            float pictureHeight = turned ? size.width : size.height;
            // The larger scale covers the area. Example: 480 x 640 after turning, into 1080 x
            // 1598, gives max(2.25, 2.497), so the view is 1198 x 1598 and its sides fall outside
            // the area, centred as centerCrop cuts them.
            float scale = Math.max(areaWidth / pictureWidth, areaHeight / pictureHeight);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) previewView.getLayoutParams();
            // Params are only set when they change, which keeps the layout listener from
            // triggering endless relayouts.
            if ((params.width != (int) (pictureWidth * scale)) || (params.height != (int) (pictureHeight * scale))) {
                params.width = (int) (pictureWidth * scale);
                params.height = (int) (pictureHeight * scale);
                params.gravity = Gravity.CENTER;
                previewView.setLayoutParams(params);
            }
        }
        // Runs even without a camera, so the card area still gets its shape while the camera is
        // unavailable.
        if ((areaParams.width != areaWidth) || (areaParams.height != areaHeight)) {
            areaParams.width = areaWidth;
            areaParams.height = areaHeight;
            areaParams.gravity = Gravity.CENTER;
            previewArea.setLayoutParams(areaParams);
        }
    }

    /**
     * Draws the background over the preview, dimmed, with the frame's clip window open and
     * outlined.
     */
    protected class FrameOverlayView extends View {
        /**
         * Filtering smooths the background when it is scaled to the view.
         */
        private final Paint backgroundPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public FrameOverlayView(Context context) {
            super(context);
            // An alpha of 180 out of 255 lets the preview show through the background.
            backgroundPaint.setAlpha(180);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setColor(Color.WHITE);
            linePaint.setStrokeWidth(3.0f);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (clipRect == null) {
                return;
            }
            // Maps document units to view pixels. The x and y scales match while the area keeps
            // the card's shape.
            float scaleX = (float) getWidth() / documentWidth;
            float scaleY = (float) getHeight() / documentHeight;
            RectF clip = new RectF(clipRect.left * scaleX, clipRect.top * scaleY, clipRect.right * scaleX, clipRect.bottom * scaleY);
            Path outside = new Path();
            // With even-odd filling, the inner rectangle cancels the outer one, so the path covers
            // only the part outside the clip window.
            outside.setFillType(Path.FillType.EVEN_ODD);
            outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            outside.addRect(clip, Path.Direction.CW);
            if (backgroundBitmap != null) {
                canvas.save();
                // Clipping to that path keeps the background out of the window, so the live
                // preview shows there.
                canvas.clipPath(outside);
                canvas.drawBitmap(backgroundBitmap, null, new Rect(0, 0, getWidth(), getHeight()), backgroundPaint);
                canvas.restore();
            }
            canvas.drawRect(clip, linePaint);
        }
    }
}
