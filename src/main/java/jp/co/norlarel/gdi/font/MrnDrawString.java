/*
 * Draws a string onto an Android Canvas one glyph at a time, using outline points fetched from a
 * native font library instead of Canvas text drawing. A caller sets a font id, opens a font file,
 * sets size, bounds, margin and text, then calls draw. For each character, draw asks the native
 * side for its point list and point codes, builds a Path from them and fills it, optionally after
 * drawing a shadow or an outline stroke. Vertical text runs top to bottom in columns that move
 * right to left; horizontal text runs in rows. Glyph widths, wrapping and the grouping of one or
 * two digits in vertical text all depend on metrics the native side reports for the glyph it last
 * loaded.
 */
package jp.co.norlarel.gdi.font;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.system.Os;

import jp.co.norlarel.collection.Offset;
import jp.co.norlarel.collection.Point2;

// 文字列描画クラス
public class MrnDrawString {
	static {
		// A machine string containing "64" but not "86" gets c++_shared; every other machine gets
		// stlport_shared. Either way that library loads before MrnString.
		if(!Os.uname().machine.contains("86")
		&&  Os.uname().machine.contains("64"))
		{
			System.loadLibrary("c++_shared");
		}
		else
			System.loadLibrary("stlport_shared");

		System.loadLibrary("MrnString");
	}

	public MrnDrawString()
	{
		// Defaults are size 48, black on white, vertical layout, no border and font id -1 until
		// setFontId is called. Bounds, margin and text stay null and must be set before draw.
		loaded				= false;
		ready				= false;
		m_typeface			= null;
		m_textSize			= 48;
		m_color				= 0xFF000000;		// black
		m_backColor			= 0xFFFFFFFF;		// white
		m_scale				= 1;
		m_vertical			= true;
		m_note				= "";
		m_borderStyle		= 0;
		m_outlineColor		= 0xFFFFFFFF;
		m_shadowColor		= 0xFF888888;
		m_fontId			= -1;
		m_wrapText			= false;
	}

	public MrnDrawString(MrnDrawString ref) {

		// Bounds, margin and text are copied into new objects, while the typeface is shared. No
		// native call is made here, so both objects pass the same font id to the native side.
		m_typeface			= ref.m_typeface;
		m_textSize			= ref.m_textSize;
		m_color				= ref.m_color;
		m_backColor			= ref.m_backColor;
		m_fitWidth			= ref.m_fitWidth;
		m_fitHeight			= ref.m_fitHeight;
		m_boldOutline		= ref.m_boldOutline;
		m_italicOutline		= ref.m_italicOutline;
		m_bounds			= null;
		if(ref.m_bounds != null)
			m_bounds			= new Rect(ref.m_bounds);
		m_margin			= null;
		if(ref.m_margin != null)
			m_margin			= new Offset(ref.m_margin);
		m_scale				= ref.m_scale;
		m_vertical			= ref.m_vertical;
		m_text				= null;
		if(ref.m_text != null)
			m_text				= new String(ref.m_text);
		m_note				= ref.m_note;
		m_borderStyle		= ref.m_borderStyle;
		m_shadowColor		= ref.m_shadowColor;
		m_outlineColor		= ref.m_outlineColor;
		m_fontId			= ref.m_fontId;
		loaded				= ref.loaded;
		ready				= ref.ready;
		m_wrapText			= ref.m_wrapText;
	}

	public boolean openFont(String fontFile)
	{
		// The native font for m_fontId is initialised and the file loaded only when the native
		// side reports no font for that id. Otherwise the existing font is kept and fontFile is
		// not loaded. loaded becomes true only on the success paths.
		if (isLoadedFont(m_fontId) == false) {
			// Invalid font parameter?
			if (initFreeType(m_fontId) == false)
				return false;
			else
				if(selectFont(fontFile) == false)
					return false;
		} else {
			if (isValidText(fontFile) == false)
				;
		}

		loaded  = true;
		return true;
	}

	public boolean selectFont(String fontFile)
	{
		if (isValidText(fontFile) == false)
			;
		return loadFont(m_fontId, fontFile);
	}

	public void release()
	{
		uninitFreeType(m_fontId);
	}

	// 文字の送り
	public Offset measureCell()
	{
		if (mm_fontResolution == 0 || mm_fontWidth ==0 || mm_fontHeight == 0)
			return new Offset(0,0);

		// The result is about size × resolution / 254, so sizes are tenths of a millimetre at
		// resolution dots per inch. With resolution 300 and width 30: scale = 216000/254 + 0.5 ≈
		// 850.89, and dx = 3 × 850.89 / 72 ≈ 35.45, giving 35.
		float scale = 72f * 10 * mm_fontResolution / (254f) + 0.5f;		//フォントの解像度   1mm = 10  インチ/72

		Offset advance = new Offset();
		advance.dx = (int)(mm_fontWidth / 10f * scale / 72f);        //英数字の最大値のX軸のピクセル数
		advance.dy = (int)(mm_fontHeight / 10f * scale / 72f);       //英数字の最大値のY軸のピクセル数

		return advance;
	}

	// 縦書き
	public void setVertical(boolean value) {
		m_vertical = value;
		// The native side gets the same direction that draw reads from m_vertical for layout.
		setDirection(m_fontId, m_vertical);
	}

	// テキストを四角内に収める
	public void setWrapText(boolean isValid) { m_wrapText = isValid;	}

	// テキストを四角内に収める
	public boolean isWrapText() { return m_wrapText;	}

	// テキストの色を設定する
	public void setColor(int aarrggbb) { m_color = aarrggbb; }

	// アウトラインの文字の太さ
	public void setBoldOutline(boolean bold) { m_boldOutline = bold; }

	// アウトラインの文字の斜体
	public void setItalicOutline(boolean italic) { m_italicOutline = italic; }

	// アウトライン描画スタイル
	public void applyOutlineStyle() {
		// Bold and italic flags set by the two setters above reach the native side only through
		// this call.
		setOutlineGlyphStyle(m_fontId, m_boldOutline, m_italicOutline);
	}

	// 出力文字列を設定する
	public void setText(String text) {
		// The text is stored by reference; draw requires it to be non-null.
		m_text = text;
	}

	private int m_fontId;

	public void setFontId(int fontId) { m_fontId = fontId; }

	public int getFontId() { return m_fontId; }

	/**
	 * In horizontal layout these characters get their bearing doubled, and in vertical digit
	 * groups they get different placement.
	 */
	private static final String[] narrowChars = { "1", "i", "l", "!", ")", "|", "`", ";", ":", "[", "]", "+", "^", ",", "." };

	private int mm_fontResolution;//解像度
	private int mm_fontWidth;	  //最大値の幅を指定
	private int mm_fontHeight;    //最大値の高さを指定

	public static boolean isNarrowChar(char c)
	{
		for(String str : narrowChars) {
			// Only the first character of each entry is compared.
			if((str.toCharArray())[0] == c)
				return true;
		}
		return false;
	}

	//フォントの高さと幅を設定します
	public boolean setFontSize(float resolution, float width, float height)
	{
		// Values are truncated toward zero, so 299.9 becomes 299.
		return setFontSize((int) resolution, (int)width, (int)height);
	}

	public boolean setFontSize(int resolution, int width, int height)
	{
		// These values are cached for measureCell and also passed on as the native glyph size.
		mm_fontResolution = resolution;
		mm_fontWidth      = width;
		mm_fontHeight     = height;
		return setGlyphFontSize(m_fontId, resolution, width, height);
	}

	// 文字色
	public void applyColor()
	{
		setGlyphColor(m_fontId, m_color, m_backColor);
	}

	public Offset getAdvance(char c) {

		// Loads c as the current glyph and puts getAdvanceX into both components. Returns (0,0) if
		// c cannot be loaded. draw reads only dx.
		if (loadGlyphData(m_fontId, c))
			return new Offset((int)getAdvanceX(m_fontId), (int)getAdvanceX(m_fontId));
		else
			return new Offset(0, 0);
	}

	private String m_text;

	public void setTextSize(int textSize) { m_textSize = textSize; }

	// グリフのサイズを取得する
	public Offset getGlyphSize(char c)
	{
		// Loading c makes it the glyph that later bound and advance queries report on.
		if(loadGlyphData(m_fontId, c))
			return new Offset(getBoundWidth(m_fontId), getBoundHeight(m_fontId));
		else
			return new Offset(0, 0);
	}

	// 横書き文字の有効設定を行います
	public void setHoriValid(boolean isValid) {
		setValidHoriGlyph(m_fontId, isValid);
	}

	private int m_borderStyle;

	private int m_shadowColor;

	private int m_outlineColor;

	public void setBorderStyle(int borderStyle) {m_borderStyle = borderStyle;}

	// 指定位置から続く数字の数を返す(1文字または2文字の場合のみ、それ以外は0)
	public static int measureRun(String text, int index)
	{
		// Examples: in "A12B" at index 1 the result is 2. In "123" at index 0 three digits give 0.
		// In "A12" at index 2 the preceding '1' gives 0.
		if(text == null || text.isEmpty())
			return 0;

		int length = text.length();
		int count = 0;
		// Three positions are enough to tell a run of one or two digits from a longer number.
		for(int pos = index; pos < index + 3; pos++) {
			if(pos >= length || !isDigit(text.charAt(pos)))
				break;
			count++;
		}
		// 3文字以上続く数字は対象外
		if(count == 3)
			count = 0;

		// 直前が数字なら対象外
		if(count != 0) {
			int prev = index - 1;
			if(prev >= 0 && isDigit(text.charAt(prev)))
				return 0;
		}
		return count;
	}

	// 文字列を描画する
	public void draw(Canvas g) {
		// ２文字同時表示対応
		boolean        simultaneous   = false;    //同時描画の有無
		boolean        longSimul      = false;     //同時描画対象が1文字か
		boolean        firstOfRun     = false;     //同時描画対象の先頭文字か

		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(m_color);
		p.setTypeface(m_typeface);
		p.setTextSize(m_textSize);

		// The advance of 'あ' sets the scale for the shadow offset and the outline width.
		Offset fontSize = getAdvance('あ'); // 基準文字の送り
		float outline;
		float offsetX = 0;
		float offsetY = 0;

		switch(m_borderStyle)
		{
		case 1:	// 影
			// For example, an advance of 60 gives a shadow offset of 2 pixels. The value is zero
			// only when the advance is 0, and then 1 is used.
			offsetX = fontSize.dx / 30f; // 影のずれ幅
			if (offsetX == 0)
				offsetX = 1;
			offsetY = offsetX;
			outline = 0;
			break;

		case 2:	// 縁取り
			// An advance of 60 gives a 2-pixel stroke; an advance of 0 falls back to 2.
			outline = fontSize.dx / 30f; // アウトラインの太さ
			if (outline == 0)
				outline = 2;
			break;
		default:
			outline = 0;
			break;
		}

		float borderWidth = outline;
		// Y位置のずらし方や幅などを調整
		Offset cellOfs   = m_margin;
		// A stroke is centred on the path, so the start is inset by half the border to keep the
		// outline inside the bounds. In vertical mode x starts at the right edge of the first
		// column.
		float  y         = m_bounds.top + cellOfs.dy + (borderWidth / 2);
		float  x         = m_bounds.right - cellOfs.dx - (borderWidth / 2);
		if (m_vertical == false) {
			x       = m_bounds.left + cellOfs.dx;
			y       = m_bounds.top + cellOfs.dy;
		}

		int cnt = 0;
		//バッファ
		String[] pattern = null;

		//配列を用意する(1個ずつの文字)
		int len = m_text.length();									// 全文字数を取得
		// One-character strings are built here for the GlyphSpacing lookups below.
		pattern = new String[len];

		//生成するデータ(配列)
		String temp;

		//スペースも入れるためトリムはしない
		for(int ii = 0; ii < len; ii++, cnt++) {			// 1文字ずつ

			temp = m_text.substring(ii, ii + 1);	// 1文字ずつ切り出す
			pattern[cnt] = temp;					// バッファーに入れる
		}

		// 文字バッファ
		char[] buf  = m_text.toCharArray();

		for(int ii = 0; ii < len; ii++) {

			// Called first with null buffers to get the point count, so the arrays can be sized
			// for the second call.
			int length = loadGlyphStroke(m_fontId, buf[ii], null, null); // ストローク数の取得
			if(length <= 0 ) {
				int fn;
				float ww = 0;
				// Glyphs without strokes only move the pen: the ideographic space by the width of
				// 'あ', a space or no-break space by the width of 'A', and anything else by zero.
				// No wrap check is made for them.
				if(buf[ii] == '　') {
					fn = getGlyphSize('あ').dx;
					ww = fn;
				}
				else if(buf[ii] == ' ' || buf[ii] == (char)160) {
					fn = getGlyphSize('A').dx;
					ww = fn;
				}
				if(m_vertical)
					y += ww;
				else
					x += ww;
				continue;
			}

			// arr holds an x,y pair for each point, and code holds one entry per point.
			int[] arr = new int[length * 2];
			byte[] code = new byte[length];
			length = loadGlyphStroke(m_fontId, buf[ii], arr, code); // 各座標の値の取得
			if(length <= 0) {
				continue;
 			}

			//Path描画
			float minx = 0;

			if (m_vertical == true)
			{
				// 同時描画の対象か判定
				if(m_wrapText) {
					boolean check;
					// State trace for vertical wrap mode. A run of 1 sets all three flags, and the
					// next glyph clears them and re-checks. A run of 2 marks its first digit; the
					// second digit gets check false and firstOfRun false. The glyph after that
					// clears simultaneous and re-checks. Stroke-less glyphs skip this logic.
					if(!simultaneous) {
						check = true;
					} else if(firstOfRun) {
						if(longSimul) {
							check = true;
							simultaneous = false;
							firstOfRun = false;
							longSimul = false;
						} else {
							check = false;
							firstOfRun = false;
						}
					} else {
						check = true;
						simultaneous = false;
					}

					if(check) {

						// il is 1 for a lone digit, which sets longSimul, or 2 for a pair.
						int il = measureRun(m_text, ii);	// 同時描画の文字数を取得(0=無し・1<)
						if(il != 0) {


							simultaneous = true;
							firstOfRun = true;

							if(il == 1)
								longSimul = true;
						}

					}
				}
			}
			Path path = new Path();
			int s = 0;
			// A quadratic segment uses two points and skips the next code entry; a cubic uses
			// three and skips two.
			for(int i = 0; i < length; i++) {
				switch (code[i]){
					case MoveTo:
						path.moveTo(arr[s], arr[s+1]);
						s += 2;
						break;
					case LineTo:
						path.lineTo(arr[s], arr[s+1]);
						s += 2;
						break;
					case QuadraticTo:
						path.quadTo(arr[s], arr[s+1], arr[s+2], arr[s+3]);
						s += 4;
						i += 1;
						break;
					case CubicTo:
						path.cubicTo(arr[s], arr[s+1], arr[s+2], arr[s+3],arr[s+4], arr[s+5]);
						s += 6;
						i += 2;
						break;
				}
			}
			Path finalPath = path;

			//描画
			Paint paintPath = new Paint(){
				{
					setAntiAlias(true);
				}
			};

			Offset adv;
			float w, h;
			// getAdvanceX takes no character, so it reports on whichever glyph the native side
			// last loaded for this font id.
			float fontSpacing = getAdvanceX(m_fontId);
			// 水平ベアリング
			float horiBearing;

			// font set
			if(m_vertical == true && !isAlphanumeric(buf[ii])) {
				w = fontSpacing;
				h = 0f;
			} else {

				adv = getGlyphSize(buf[ii]);
				w = adv.dx;
				horiBearing = gethoriBearingX(m_fontId);
				if(m_vertical == true) {
					h = getAdvanceX(m_fontId);
					// Digits in a group are widened by the bearing: once for the first digit and
					// three times for the second. With width 20 and bearing 2, that gives 22 and
					// 26.
					if(isDigit(buf[ii]) && (simultaneous != false)) {

						float tyoteihosei = 0;
						float hos = horiBearing;

						if((firstOfRun == false)) {

							tyoteihosei = hos * 3f;

						} else {

							tyoteihosei = hos;

						}

						w = w + tyoteihosei;

					}
				} else {

					// For a narrow '1' with width 10 and bearing 3.4, the bearing becomes (int)6.8
					// = 6, so w = 16. A narrow glyph with a bearing under 1 keeps its bare width.
					if(isNarrowChar(buf[ii]) == true) {
						if(1f <= horiBearing) {
							horiBearing = (int)(horiBearing * 2f);
							w = w + horiBearing;
						}
					}
					else {
						w = w + horiBearing;
					}
					h = 0;
				}

			}
			float drawX = x;
			// These flags are set only in vertical wrap mode, so horizontal text never takes this
			// shift.
			if(simultaneous && firstOfRun) {

				if(isNarrowChar(buf[ii])) {
					if(longSimul == false) {
						drawX = x - ((fontSpacing / 2) + w);
					}else {
						drawX = x - ((fontSpacing / 2));
					}
				} else {
					if(longSimul) {
						drawX = x - ((fontSpacing / 3));
					}else {
						drawX = x - ((fontSpacing / 2));
					}
				}
			}
			// x marks the right side of the column, so the glyph is placed w to its left.
			if (m_vertical == true)
				drawX = drawX - (w + offsetX);

			g.save();

			// offsetX cancels in vertical mode. The shadow is drawn at (drawX + offsetX, y +
			// offsetY), and the translate back then places the glyph offsetX left and offsetY up
			// from it. The shadow therefore always falls down and to the right.
			g.translate(drawX + offsetX, y + offsetY);
			// Rotation is considered only for vertical glyphs outside a digit group. It applies
			// when GlyphSpacing has an entry with a non-zero rotation and the character is not
			// punctuation. Canvas.rotate takes degrees, and the glyph is then shifted up by w.
			if(m_vertical == true && simultaneous == false) {
				// 対象文字が非垂直フォントか判定
				GlyphSpacing spacing = GlyphSpacing.findEntry(pattern[ii]);
				if (spacing != null && spacing.rotation != 0.0f) {
					if(GlyphSpacing.isPunctuation(pattern[ii]) == false) {
						g.rotate(spacing.rotation);
						g.translate(0, -w);	// 非垂直フォントのみ

					}
				}
			}

			// Shadow and outline are exclusive, because each border style sets only one of offsetX
			// or borderWidth.
			if(0f < offsetX) {
				paintPath.setStyle(Paint.Style.FILL);
				paintPath.setColor(m_shadowColor);
				g.drawPath(finalPath, paintPath);
				g.translate(-offsetX, -offsetY);
			}

			else if(0f < borderWidth) {
				paintPath.setStyle(Paint.Style.STROKE);
				paintPath.setStrokeCap(Paint.Cap.ROUND);
				paintPath.setStrokeJoin(Paint.Join.ROUND);
				paintPath.setStrokeWidth(borderWidth);
				paintPath.setColor(m_outlineColor);
				g.drawPath(finalPath, paintPath);
			}
			paintPath.setStyle(Paint.Style.FILL);
			paintPath.setColor(m_color);
			g.drawPath(finalPath, paintPath);

			g.restore();


			// Vertical alphanumeric glyphs step by their advance rather than their width.
			if(h != 0)
				w = h;

			int cellX = m_margin.dx;
			int cellY = m_margin.dy;
			// minx is the distance to the next column in vertical mode, or the next row in
			// horizontal mode.
			minx = cellX + w;

			if(m_vertical) {

				// Subtracting and then adding w leaves y unchanged, so the second digit of a pair
				// shares the first digit's row.
				if(simultaneous && firstOfRun && !longSimul) {
					y = y - w;
				}

				y = y + w;

				boolean wrapped  = false;

				// wrapped調整
				if( (y + w) > (m_bounds.bottom - cellY) ) {
					if(m_wrapText == false) {
						wrapped = true;
					} else wrapped = false;

				} else wrapped = false;

				if(wrapped) {
					x = x - minx;
					y = m_bounds.top + cellY;
				}
				// Drawing ends once the next column would start at or left of the bounds.
				if(x <= m_bounds.left) {
					return;
				}
			} else {

				x = x + w;
				boolean wrapped  = false;

				// wrapped調整
				if( (x + w) > (m_bounds.right - cellX) ) {
					if(m_wrapText == false) {
						wrapped = true;
					} else wrapped = false;

				} else wrapped = false;

				if(wrapped) {
					x = m_bounds.left + cellX;	// 左端
					y = y + minx;
				}

				if(m_wrapText == false) {
					// Without wrap mode, drawing stops when the next row would reach the bottom
					// edge.
					if( (y + w) >= m_bounds.bottom) break;
				}
			}
		}
}

	// 1文字を描画する
	public void drawGlyph(Canvas g, char ch, Rect bounds)
	{
		// フォント読み込み
		if (loadGlyphData(m_fontId, ch)     == false)
		{
			// Nothing is drawn if the glyph cannot be loaded.
			return;
		}

		Point2 pos = new Point2(bounds.left, bounds.top);

		if(m_vertical == false) {
			pos.x = bounds.left;
		}

		int w = getBoundWidth(m_fontId);
		int h = getBoundHeight(m_fontId);

		// A glyph with empty bounds, such as a blank, draws nothing.
		if( (w == 0) || (h == 0) ) {
			return;
		}


		// ストローク数の取得
		int length = loadGlyphStroke(m_fontId, ch, null, null);
		if(length <= 0 ) {
			return;
		}

		int[] arr = new int[length * 2];
		byte[] code = new byte[length];
		length = loadGlyphStroke(m_fontId, ch, arr, code);
		if(length <= 0) {
			return;
		}


		Path path = new Path();
		int s = 0;
		for(int i = 0; i < length; i++) {

			switch (code[i]){
				case MoveTo:

					path.moveTo(arr[s], arr[s+1]);
					s += 2;
					break;
				case LineTo:

					path.lineTo(arr[s], arr[s+1]);
					s += 2;
					break;
				case QuadraticTo:
					path.quadTo(arr[s], arr[s+1], arr[s+2], arr[s+3]);
					s += 4;
					i += 1;
					break;
				case CubicTo:
					path.cubicTo(arr[s], arr[s+1], arr[s+2], arr[s+3],arr[s+4], arr[s+5]);
					s += 6;
					i += 2;
					break;
			}
		}
		Path finalPath = path;

		Paint paint = new Paint(){
			{
				setAntiAlias(true);
			}
		};
		float xx = pos.x;
		float yy = pos.y;

		g.save();
		// Only a fill in m_color is drawn, with no shadow or outline, and the glyph origin is
		// placed at the top-left of bounds.
		g.translate(xx, yy);

		paint.setStyle(Paint.Style.FILL);

		paint.setColor(m_color);
		g.drawPath(finalPath, paint);

		g.restore();


	}

	private Offset m_margin;
	private Rect m_bounds;

	public void setBackColor(int backColor) {
		m_backColor = backColor;
	}

	/**
	 * Margin and bounds are stored by reference, so later changes by the caller show up in draw.
	 */
	public void setMargin(Offset margin) { m_margin = margin; }

	public void setBounds(Rect bounds) { m_bounds = bounds; }

	/**
	 * Only ASCII is accepted, so full-width digits and letters return false.
	 */
	public static boolean isAlphanumeric(char ch)
	{
		return ('0' <= ch && ch <= '9'	) || // 数字
				('A' <= ch && ch <= 'Z'	) || // 英大文字
				('a' <= ch && ch <= 'z'	) ;
	}

	public static boolean isDigit(char ch)
	{
		return ('0' <= ch && ch <= '9'	);
	}

	/**
	 * Glyph queries take no character, so they report on the glyph chosen by an earlier load call
	 * for the same font id.
	 */
	private static native boolean initFreeType(int fontId);
	private static native boolean setGlyphFontSize(int fontId, int resolution, int width, int height);
	private static native void uninitFreeType(int fontId);
	private static native boolean loadFont(int fontId, String filePath);
	private static native boolean loadGlyphData(int fontId, char ch);
	private static native boolean isLoadedFont(int fontId);
	private static native int loadGlyphStroke(int fontId, char ch, int[] buf, byte[] code);
	private static native void setGlyphColor(int fontId, int color, int backColor);
	private static native void setDirection(int fontId, boolean vertical);
	private static native void setValidHoriGlyph(int fontId, boolean isValid);
	private static native int getBoundWidth(int fontId);
	private static native int getBoundHeight(int fontId);
	private static native float getAdvanceX(int fontId);
	public  static native float gethoriBearingX(int fontId);
	private static native void setOutlineGlyphStyle(int fontId, boolean boldflag, boolean italicflag);


	private boolean ready;
	private boolean loaded;
	private Typeface m_typeface;
	private int		m_textSize;
	private int		m_color;
	private int		m_backColor;
	private boolean	m_fitWidth;			// 幅をあわせる
	private boolean	m_fitHeight;		// 高さをあわせる
	private boolean	m_boldOutline;		// アウトライン：太字
	private boolean	m_wrapText;			// テキストが四角形に収まる機能
	private int		m_scale;
	private boolean	m_vertical;			// 縦書き
	private String	m_note;				// 注記
	private boolean	m_italicOutline;	// アウトライン：斜体

	/**
	 * These are the point codes that loadGlyphStroke writes into its code array.
	 */
	private final static int MoveTo        = 1;

	private final static int LineTo        = 2;

	private final static int QuadraticTo   = 3;

	private final static int CubicTo       = 4;


	private boolean isValidText(String text)
	{
		return true;
	}

}
