/*
 * Kind 23 element that draws a template address block. loadFromPage sets a fixed design size and
 * box for the chosen direction, then copies an entry's fields into the postal code, address,
 * company, phone, fax, title and extra text lines. When drawn, drawText hands those fields to a
 * LayoutView mapped from the source box to the scaled display box, then draws the postal code
 * itself with the selected font.
 */
package jp.co.norlarel.mamedroid.fudemameapp.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.util.ArrayList;

import jp.co.norlarel.collection.AssetFileExtractor;
import jp.co.norlarel.collection.Offset;
import jp.co.norlarel.collection.Point2;
import jp.co.norlarel.mamedroid.fudemameapp.detail.GameEntry;
import jp.co.norlarel.mamedroid.fudemameapp.common.layout.StringPair;
import jp.co.norlarel.mamedroid.fudemameapp.storage.ObjectStore;

public class TextElement extends Element
{
	/**
	 * Kind 23 makes Element.drawElement send this element to drawText.
	 */
	public TextElement()
	{
		super();

		setKind(23);
	}
	

	/**
	 * displayRect is the scaled box on the canvas and boundsRect the unscaled source box, so
	 * LayoutView maps source layout onto the display.
	 */
	public static void drawText(Context context, Canvas canvas, Element element)
	{
		Rect displayRect = new Rect(
				element.left,
				element.top,
				element.left + element.width,
				element.top + element.height);
		
		Rect boundsRect = new Rect(
				0, 0,
				element.sourceWidth,
				element.sourceHeight);

		LayoutView layoutView = new LayoutView(context, boundsRect, displayRect, 1.0f, true);
		// fontFamily must hold a decimal integer; loadFromPage stores one, and it also selects the
		// postal code font below.
		int fontType = Integer.parseInt(element.fontFamily);

		// フォントの配置パス
		try {
			AssetFileExtractor assetFileExtractor = new AssetFileExtractor(context);

			layoutView.fontNameA = assetFileExtractor.unzipAssetToFiles("CRCCGRYM4.zip", "CRCCGRYM4.ttf");
			layoutView.fontNameB = assetFileExtractor.unzipAssetToFiles("jkai00m4.zip", "jkai00m4.ttf");
			layoutView.fontNameC = assetFileExtractor.unzipAssetToFiles("jftp00e4.zip", "jftp00e4.ttf");

			layoutView.ocrFontName = assetFileExtractor.copyAssetToDataDir("Ocr-b.ttf");

			// Layout is vertical unless direction is exactly "h".
			boolean horizontal = true;
			boolean vertical = horizontal;

			if (element.direction.equals("h")) {
				vertical = false;
			}
			
			layoutView.enabled = horizontal;
			layoutView.resetItems(fontType);
			layoutView.setFontDirection(vertical);
		} catch (ClassCastException e) {

		}

		// 文字設定
		layoutView.dExtra = element.address;
		layoutView.sName = element.addressDetail;
		layoutView.sCorp = element.companyName;
		layoutView.sBusho = element.phone;
		layoutView.sBusho2 = element.fax;
		layoutView.sYaku = element.title;
		layoutView.sRecipients = (ArrayList<StringPair>) element.stringPairs.clone();

		layoutView.updateItems(true, true);
		layoutView.updateRects(boundsRect, displayRect);
		
		layoutView.setItemsSelectable(false);

		String fontPath = null;

		// Font type 0 and 1 pick the first two extracted fonts; every other value falls through to
		// the third.
		if (fontType == 0)
			fontPath = layoutView.fontNameA;
		else
		if (fontType == 1)
			fontPath = layoutView.fontNameB;
		else
			fontPath = layoutView.fontNameC;
		
		layoutView.drawItems(canvas);

		// The LayoutView is released before the postal code is drawn; the postal code only needs
		// the font path chosen above.
		layoutView.release();

		if (element.postalCode != null && !element.postalCode.isEmpty()) {
			String postalCodeStr = "〒";
			
			// A hyphen goes before the fourth character, so "1234567" becomes "〒123-4567".
			for (int i=0; i<element.postalCode.length(); i++)
			{
				if (i == 3) {
					postalCodeStr += "-";
				} 
				postalCodeStr += element.postalCode.charAt(i);
			}

			Typeface typeface = Typeface.createFromFile(fontPath);
			
			float txtsize = element.fontSize;
			// Offsets are in source units and scaled to the display box. Example: width 122 for a
			// 244 source gives 0.5, so the vertical offset becomes (40, 15).
			float scale = (float)element.width / (float)element.sourceWidth;
			Point2 offset;

			offset = new Point2(0, 0);
			if (element.direction.equals("v")) {
				offset.x = (int)(80 * scale);
				offset.y = (int)(30 * scale);
			} else {
				offset.x = 0;
				offset.y = (int)(30 * scale);
			}

			int px = element.left + offset.x;
			int py = element.top + offset.y;
			
			if (typeface != null) {
				Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

				textPaint.setColor(0xff000000);
				textPaint.setTypeface(typeface);
				textPaint.setTextSize(txtsize);

				canvas.drawText(postalCodeStr,
						px,
						py,
						textPaint);
			}
		}
	}

	
	
	/**
	 * Design size is 1000 by 1480 when orientation is 1 and swapped otherwise. The box size,
	 * direction and font size are set even when entry is null; only then does it return false
	 * without loading text fields.
	 */
	public boolean loadFromPage(Context context, int orientation, GameEntry entry, String fieldOrientation) {
		Offset size = new Offset(1000, 1480);

		if (orientation != 1)
		{
			size.dx = 1480;
			size.dy = 1000;
		}

		super.applyDesignSize(context, size);

		this.direction = fieldOrientation;

		if (this.direction.equals("v")) {
			this.width = 244;
			this.height = 630;

			this.sourceWidth = 244;
			this.sourceHeight = 630;
		} else {
			this.width = 487;
			this.height = 260;

			this.sourceWidth = 487;
			this.sourceHeight = 260;
		}
		
		this.left = 0;
		this.top = 0;
		this.fontSize = 30.0f;

		if (entry != null) {
			this.postalCode = null;
			this.address = null;
			this.addressDetail = null;
			this.companyName = null;
			this.phone = null;
			this.fax = null;
			this.title = null;

			this.stringPairs.clear();
			
			ObjectStore store = new ObjectStore(context);
			
			store.setDataType(ObjectStore.DataType.atnData);

	      	// The font type comes from the stored dimension height, or 0 when nothing is loaded.
	      	if (store.load()) {
	      		this.fontFamily = String.valueOf(store.dimensions.getHeight());
	      	} else {
	      		this.fontFamily = "0";
	      	}
	      	
			// 郵便番号
			{
				String postalCode = entry.getThumbnail();
				
				if (postalCode != null && !postalCode.isEmpty()) {
					// Keeps the first seven digits in order and skips other characters.
					int len = postalCode.length();
	
					if (len >= 1) {
						int count = 0;
						char[] chs = new char[7];
						
						for (int i=0; i<len; i++) {
							if (count >= 7) break;
	
							char ch = postalCode.charAt(i);
							
							if (DisplayItem.isDigit(ch)) {
								chs[count++] = ch;
							}
						}
						
						// The string is always seven chars long; slots not filled by digits hold
						// the char value 0.
						this.postalCode = new String(chs);
					}
				}
				
			}
			
			// 住所1
			{
				String value = entry.getIcon();

				if (value != null && !value.isEmpty()) {
					this.address = value;
				}
			}
			
			// 住所2
			{
				String value = entry.getUrl();

				if (value != null && !value.isEmpty()) {
					this.addressDetail = value;
				}
			}

			// 項目追加
			{
				int count = entry.getItemCount();
				
				for (int i=0; i<count; i++) {
					String note = entry.getItem(i).getText();
					
					if (note != null && !note.isEmpty()) {
						addTextLine(note, null, true);
					}
				}
			}

			// 会社名
			{
				String companyName = entry.getNote();

				if (companyName != null && !companyName.isEmpty()) {
					this.companyName = companyName;
				}
			}

			// 電話
			{
				String phone = entry.getLink();

				if (phone != null && !phone.isEmpty()) {
					this.phone = phone;
				}
			}

			// FAX
			{
				String fax = entry.getMemo();

				if (fax != null && !fax.isEmpty()) {
					this.fax = fax;
				}
			}
			
			// タイトル
			{
				String title = entry.getSummary();

				if (title != null && !title.isEmpty()) {
					this.title = title;
				}
			}

			return true;
		}

		return false;
	}
	
	/**
	 * With add true the right side is dropped and the pair appended; with add false nothing is
	 * stored, and a null left is ignored.
	 */
	public void addTextLine(String left, String right, boolean add) {
		if (left == null) return;
		
		if (add) {
			right = null;
		}
		StringPair pair = new StringPair(left, right);

		if (add) {
			stringPairs.add(pair);
		}
	}
}
