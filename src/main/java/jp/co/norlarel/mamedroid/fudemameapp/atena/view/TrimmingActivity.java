/*
 * Lets the user crop a picture and saves the selection as a PNG of a fixed output size. onCreate
 * reads the output size and path and resolves a readable source file from the intent Uri. On
 * Android Q and later it does this by writing a decoded copy as a timestamped JPEG; on earlier
 * versions it queries the media or downloads provider. Layout waits for the first window focus,
 * when the content size is known. The picture, with its EXIF rotation applied, is fitted into the
 * area the trimming bar leaves free, and a square CropOverlayView is centred on it. OK in the
 * DialogView runs saveCroppedImage; cancel and destroy recycle the bitmap.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.view;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageDecoder;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.norlarel.mamedroid.fudemameapp.common.storage.StorageDirs;
import jp.co.norlarel.mamedroid.fudemameapp.draw.DisplayItem;
import jp.co.norlarel.mamedroid.fudemameapp.util.StorageUtils;
import android.support.media.ExifInterface;

public class TrimmingActivity extends AppCompatActivity {
	private String sourcePath = "";
	private String	outputPath	 	= "";
	private int     outputWidth		= 0;
	private int     outputHeight	= 0;
	RelativeLayout rootLayout = null;
	private ImageView imageView = null;
	/**
	 * A screen-sized, already rotated copy of the source drawn at cropRect's size, so its pixels
	 * match view pixels 1:1. A null value means there is nothing to save.
	 */
	private Bitmap bitmap = null;
	private CropOverlayView cropOverlay = null;
	private DialogView trimmingView = null;
	/**
	 * The picture's on-screen rectangle in content coordinates, used to convert the overlay
	 * selection into bitmap coordinates.
	 */
	private RectF cropRect = null;
	/**
	 * Makes the layout in onWindowFocusChanged run only on the first focus gain.
	 */
	private boolean	initialized = false;

	/**
	 * Maps the EXIF Orientation tag to a clockwise angle: 6 gives 90, 3 gives 180, 8 gives 270.
	 * Any other value, the default 1 for a missing tag, or an IOException gives 0.
	 */
	public int getExifRotation(final String path) {
		int res = 0;
		try {
			ExifInterface exifReader = new ExifInterface(path);
			int orientation = exifReader.getAttributeInt("Orientation", 1);
			switch (orientation) {
				case 6:
					res = 90;
					break;

				case 3:
					res = 180;
					break;

				case 8:
					res = 270;
					break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res;
	}


	/**
	 * 保存
	 */
	public void saveCroppedImage() {
		// With no picture loaded, the activity finishes without setting RESULT_OK.
		if (bitmap == null) {
			finish();
			return;
		}
		Rect cr = cropOverlay.getCropRect();
		// The overlay rectangle is in content coordinates; subtracting cropRect's top-left gives
		// bitmap pixels. For example, cropRect top 96 and selection top 300 give bitmap row 204.
		cr.offset((int)-cropRect.left, (int)-cropRect.top);

		Bitmap output = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		// The selected region is scaled to exactly outputWidth by outputHeight, so a 400x400
		// selection becomes the default 200x200 at half size, and a different aspect ratio is
		// stretched.
		canvas.drawBitmap(bitmap, cr,
				new Rect(0, 0, outputWidth, outputHeight), paint);

		boolean saved = false;
		try {
			FileOutputStream out = new FileOutputStream(outputPath, false);
			// saved is true only when compress reports success; PNG is lossless, so the quality
			// value does not affect the output.
			saved = output.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		output.recycle();
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		// RESULT_OK is set only when the file was written; otherwise finish leaves the default
		// cancelled result.
		if (saved) {
			setResult(RESULT_OK);
		}
		finish();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must run before any content is set, so this call comes before
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Intent intent = getIntent();
		outputWidth = intent.getIntExtra("outputX", 200);
		outputHeight = intent.getIntExtra("outputY", 200);

		Uri uri = intent.getData();

		outputPath = intent.getStringExtra("outputFilePath");
		// On Android Q and later this may write a copy of the picture; an empty string means no
		// usable source file.
		sourcePath = resolveSourcePath(uri, intent.getStringExtra("sourceImageFilePath"));
		rootLayout = new RelativeLayout(this);
		setContentView(rootLayout);
		imageView = new ImageView(this);
		rootLayout.addView(imageView);

		// RelativeLayout draws children in the order they are added, so the overlay draws above
		// the picture and the trimming bar above both.
		cropOverlay = new CropOverlayView(this);
		cropOverlay.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		rootLayout.addView(cropOverlay);

		trimmingView = new DialogView(this);
		trimmingView.setListener(new DialogView.ButtonListener() {
			@Override
			public void onOk() {
				saveCroppedImage();
			}

			@Override
			public void onCancel() {
				if (bitmap != null) {
					bitmap.recycle();
					bitmap = null;
				}
				finish();
			}
		});
		trimmingView.setMessage("トリミング");
		rootLayout.addView(trimmingView);

		// Sizing is deferred to onWindowFocusChanged because the views have no measured size yet.
		initialized = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && !initialized) {
			// Any earlier bitmap is detached from the view with setImageResource(0) before it is
			// recycled.
			cropRect = null;
			if (bitmap != null) {
				imageView.setImageResource(0);
				bitmap.recycle();
				bitmap = null;
			}
			ViewGroup content = (ViewGroup)findViewById(android.R.id.content);

			int width  = content.getWidth();
			int height = content.getHeight();

			// トリミングUIの高さを確保
			int uiHeight = (int)(height / 15);
			int uiTop = 0;
			int uiBottom = height;
			if (height <  width) {
				uiHeight = (int)(height / 14);
				uiBottom = height - uiHeight;
				uiTop = uiHeight + (int)((height - uiBottom) / 2);
			}

			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes only the bounds, reading the size without allocating pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(sourcePath, options);

			int rot = getExifRotation(sourcePath);
			// Width and height are swapped for 90 and 270 so fitting uses the displayed
			// orientation; a 4000x3000 file tagged 6 is fitted as 3000x4000.
			int imageWidth = (rot == 90 || rot == 270) ? options.outHeight : options.outWidth;
			int imageHeight = (rot == 90 || rot == 270) ? options.outWidth : options.outHeight;

			cropRect = DisplayItem.fitRect(new RectF(0, uiTop, width, uiBottom), imageWidth, imageHeight);
			int cropWidth  = ((int)cropRect.width());
			int cropHeight = ((int)cropRect.height());

			// The bitmap is decoded at exactly cropRect's size, which keeps the 1:1 mapping that
			// saveCroppedImage relies on.
			bitmap = loadScaledBitmap(this, sourcePath, cropWidth, cropHeight, true, rot);

			imageView.setImageBitmap(bitmap);

			// The image view is sized and offset to cropRect so the bitmap appears where the
			// rectangle was placed.
			imageView.setLayoutParams(
					new RelativeLayout.LayoutParams((int) cropRect.width(), (int) cropRect.height()));
			((ViewGroup.MarginLayoutParams) imageView.getLayoutParams()).leftMargin = (int)cropRect.left;
			((ViewGroup.MarginLayoutParams) imageView.getLayoutParams()).topMargin = (int)cropRect.top;

			Point cropCenter = new Point(width / 2, height / 2);
			// The initial selection is a square 8*size wide, where size is a tenth of the shorter
			// side. At 1080x1920, size is 108, giving a square from (108,528) to (972,1392).
			int size = height > width ? width / 10 : height / 10;
			cropOverlay.setRect(
					cropCenter.x - 4 * size, cropCenter.y - 4 * size,
					cropCenter.x + 4 * size, cropCenter.y + 4 * size
			);
			// The bounds passed to the overlay are the picture's on-screen rectangle.
			cropOverlay.setCropBounds((int)cropRect.left, (int)cropRect.top, (int)cropRect.right, (int)cropRect.bottom);
			// 画面サイズに合わせてハンドルの大きさを決める
			float scale = Math.min(width / 720.0f, height / 1280.0f);
			cropOverlay.setHandleSize((int)(50 * scale));

			// The bar spans the full width and is uiHeight tall; with no layout rules it sits at
			// the top left.
			RelativeLayout.LayoutParams trimmingParam = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					uiHeight
			);
			trimmingView.setLayoutParams(trimmingParam);
			initialized = true;
		}
	}

	/**
	 * フォトメディアで選択したトリム画像のフルパスを取得する
	 * @return 取得したフルパス
	 */
	private String resolveSourcePath(Uri uri, String selectedImagePath) {
			// On Android Q and later the Uri is decoded and saved as a JPEG named from the current
			// time in the image folder, and that path is returned. Any IOException returns an
			// empty string instead of the passed path. On earlier versions the provider lookup is
			// used, and the passed path is kept when the lookup is empty.
			String imagePath = selectedImagePath;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				try {
					Bitmap bitmap1 = ImageDecoder.decodeBitmap(ImageDecoder.
							createSource(getContentResolver(), uri));

					String folderPath = StorageDirs.getImageFolderPath(this);
					String fileName =
							DateFormat.format("yyyy-MM-dd_kk.mm.ss", System.currentTimeMillis()).toString() + ".jpeg";
					imagePath = folderPath + fileName;
					try {
						FileOutputStream fos = new FileOutputStream(imagePath);
						bitmap1.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						fos.flush();
						fos.close();
						bitmap1.recycle();
						return imagePath;
					}
					catch (IOException e) {
						e.printStackTrace();
					}
				}
				catch (IOException e) {
					e.printStackTrace();
				}
				// Reached only when decoding or writing the copy failed.
				imagePath = "";
			}
			else {
				String str = getDocumentPath(uri);
				if (!TextUtils.isEmpty(str)) {
					imagePath = str;
				}
			}

			return imagePath;
	}

	/**
	 * Only the media and downloads document authorities are handled; any other Uri yields an empty
	 * string. A media document id such as "image:42" is split on the colon and the part after it
	 * is used as the row id.
	 */
	private String getDocumentPath(@NonNull Uri uri) {
			boolean isMediaDocument = "com.android.providers.media.documents".equals(uri.getAuthority());
			String path = "";
			if (isMediaDocument) {
				final String docId = DocumentsContract.getDocumentId(uri);
				final String[] split = docId.split(":");
				final String id = split[1];
				final ContentResolver resolver = getContentResolver();
				final String[] columns = {MediaStore.Images.Media.DATA};
				final Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						columns,
						MediaStore.Images.Media._ID + "=?",
						new String[]{id},
						null);

				if (cursor != null) {
					if (cursor.moveToFirst()) {
						try {
							path = cursor.getString(cursor.getColumnIndexOrThrow(columns[0]));
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						}
					}
					cursor.close();
				}
			} else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
				// A downloads id that is not a number returns the empty path.
				final String id = DocumentsContract.getDocumentId(uri);
				final Uri contentUri;
				try {
					contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
							Long.valueOf(id));
				} catch (NumberFormatException e) {
					return path;
				}

				String[] columns = new String[]{"_data"};
				Cursor cursor = getContentResolver().query(contentUri, columns, null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						// Column 0 is the only requested column, _data.
						path = cursor.getString(0);
					}
					cursor.close();
				}
			}
		return path;
	}

	/**
	 * The url is first looked up as a drawable resource name in the app package; only when that
	 * lookup gives 0 is it decoded as a file path. A bounds pass comes before the real decode. The
	 * result is exactly width by height, drawn through a rotation matrix.
	 */
	public static Bitmap loadScaledBitmap(
			Context context, String url, int width, int height, boolean argbFlag, int rotation) {
		Bitmap	bmp	= null;
		int	id	= context.getResources().getIdentifier(url,
				"drawable", context.getPackageName());

		BitmapFactory.Options options	= new BitmapFactory.Options();

		options.inJustDecodeBounds	= true;
		if (id != 0) {
			BitmapFactory.decodeResource(context.getResources(), id, options);
		}
		else {
			BitmapFactory.decodeFile(url, options);
		}

		// Above five times the StorageUtils default area, inSampleSize 2 decodes at half width and
		// half height, a quarter of the pixels.
		if ((options.outWidth * options.outHeight) > StorageUtils.defaultSize.dx * StorageUtils.defaultSize.dy * 5) {
			options.inSampleSize	= 2;
		}
		// With argbFlag false, both the decode and the output use RGB_565, which has no alpha
		// channel.
		if (argbFlag == false) {
			options.inPreferredConfig = Bitmap.Config.RGB_565;
		}

		options.inJustDecodeBounds = false;
		if (id != 0) {
			bmp = BitmapFactory.decodeResource(context.getResources(), id, options);
		}
		else {
			bmp = BitmapFactory.decodeFile(url, options);
		}

		if (bmp != null) {
			android.graphics.Rect imageRect = new android.graphics.Rect(0, 0, bmp.getWidth(), bmp.getHeight());
			android.graphics.RectF outRect = new android.graphics.RectF(0, 0, width, height);

			Bitmap bitmap1;
			if (argbFlag == false)
				bitmap1 = Bitmap.createBitmap((int) outRect.width(), (int) outRect.height(),
						Bitmap.Config.RGB_565);
			else
				bitmap1 = Bitmap.createBitmap((int) outRect.width(), (int) outRect.height(),
						Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap1);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			// Pre-operations apply to bitmap points in reverse order: scale first, then rotate
			// about the origin, then translate. The translation moves the rotated picture back
			// into the visible area of the output.
			Matrix matrix = new Matrix();

			if (rotation == 90) {
				matrix.preTranslate(outRect.width(), 0);
				matrix.preRotate(90);
				matrix.preScale(outRect.width() / imageRect.height(), outRect.height() / imageRect.width());
			} else if (rotation == 180) {
				matrix.preTranslate(outRect.width(), outRect.height());
				matrix.preRotate(180);
				matrix.preScale(outRect.width() / imageRect.width(), outRect.height() / imageRect.height());
			} else if (rotation == 270) {
				matrix.preTranslate(0, outRect.height());
				matrix.preRotate(270);
				matrix.preScale(outRect.width() / imageRect.height(), outRect.height() / imageRect.width());
			}
			else {
				matrix.preScale(outRect.width() / imageRect.width(), outRect.height() / imageRect.height());
			}

			canvas.drawBitmap(bmp, matrix, paint);

			// The decoded source is recycled, so callers get only the new bitmap; when the decode
			// fails, null is returned.
			bmp.recycle();
			return bitmap1;
		}
		return bmp;
	}

}
