/*
 * Draws a block of layout text onto an Android canvas through an MrnDrawString glyph renderer,
 * either top-to-bottom (vertical) or left-to-right, and can measure the width that the block's
 * alias strings need. The renderer must be supplied with setFont before drawing. drawContent can
 * outline the clip box while the item is not loaded, then takes one of three paths based on
 * textBlock: per-item body text followed by label lines with spacing, alignment and alias strings;
 * a title drawn one glyph per line box; or a settings list drawn as columns or rows, with digits
 * converted or packed. measureLine and measureText give the width used to place alias strings at
 * the far end of a line.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import jp.co.norlarel.collection.Bounds;
import jp.co.norlarel.collection.Offset;
import jp.co.norlarel.collection.Point2;
import jp.co.norlarel.gdi.font.MrnDrawString;
import jp.co.norlarel.mamedroid.fudemameapp.common.layout.LayoutGroup;
import jp.co.norlarel.mamedroid.fudemameapp.common.layout.LayoutItem;
import jp.co.norlarel.mamedroid.fudemameapp.draw.DisplayItem;
import jp.co.norlarel.mamedroid.fudemameapp.draw.TextBounds;

public class RubyTextRenderer extends DisplayItem {

    /**
     * Result of measureText: width is the summed advance along the writing axis, and height holds
     * the per-character gap that was added to each advance, not a glyph height.
     */
    private static class TextExtent {
        public float width = 0;
        public float height = 0;
    }

	/**
	 * Null until setFont is called; every drawing and measuring path dereferences it except the
	 * title path when the title supplies its own renderer.
	 */
	private MrnDrawString drawString = null;

	/// LayoutItem[]の集合体
	public LayoutGroup textBlock = null;
	/**
	 * Passed with each setFontSize call so the glyph renderer can size fonts for the screen
	 * density.
	 */
	public int screenDpiX = 0;
	public int screenDpiY = 0;

	/**
	 * Chooses the writing axis for every path: true advances along top and moves between lines
	 * leftwards, false advances along left and moves between lines downwards.
	 */
	public boolean vertical = true;
	/**
	 * When true, a light gray frame is drawn around the clip box until getLoaded reports true.
	 */
	public boolean drawFrame = true;

	/// <summary>
	/// コンストラクタ
	/// </summary>
	/// <param name="boundary">描画範囲(矩形)</param>
	/// <param name="clip">クリップ範囲(矩形)</param>
	public RubyTextRenderer(Context context, Rect boundary, Rect clip) {
		super(boundary, clip);
	}

	/**
	 * Returns the index of the first half-width or full-width space, or -1 for null, empty or
	 * space-free text; label drawing uses -1 to mean the label is centered rather than split.
	 */
	protected static int indexOfSpace(String text) {
        int ret = -1;
        if(text == null || text.isEmpty()) return ret;
        final int n = text.length();
        for(int idx = 0; idx < n; idx++) {
            char ch = text.charAt(idx);
            switch(ch) {
                case ' ':
                case '　':
                    ret = idx;
                    return ret;
            }
        }
        return ret;
    }

	public void setFont(MrnDrawString font) {
		this.drawString = font;
	}

	/**
	 * 単行の横幅(固定フォントサイズ)を求める.
	 */
	protected float measureLine(LayoutItem item) {
		// Result is the widest of the item's fontName string and every label's second string,
		// measured in screen units and then converted to design units; it stays 0 when none of
		// them has text.
		float maxWidth = 0;

		TextExtent extent = measureText(item.fontName);
		if(extent != null) {
			maxWidth = extent.width;
		}

        // Labels whose alias is null or empty are skipped, so they never narrow or widen the
        // result.
        if(item.labels != null && item.labels.size() != 0) {
            final int nLabels = item.labels.size();
            for (int index = 0; index < nLabels; index++) {
                String label = item.labels.get(index).second;
                if(label == null || label.isEmpty()) continue;
                extent = measureText(label);
                if(extent != null) {
                	if(maxWidth < extent.width) maxWidth = extent.width;
				}
            }
        }

		// The conversion follows the writing axis because measureText measured advances along that
		// axis.
		if(vertical) {
        	// 縦組み
			maxWidth = toDesignHeight(maxWidth);
        } else {
        	// 横組み
			maxWidth = toDesignWidth(maxWidth);
        }
        return maxWidth;
    }

	/**
	 * Returns null for null or empty text so callers can tell nothing was measured from a zero
	 * width.
	 */
	private TextExtent measureText(String text) {
		TextExtent ret = null;

		if(text == null || text.isEmpty()) return  ret;

		ret = new TextExtent();

		// 1文字ごとに加える余白
		ret.height = (float)(vertical ? toScreenHeight(10) : toScreenWidth(10));

		final int nLabel = text.length();
		for(int index = 0; index < nLabel; index++) {
			// Vertical text uses each glyph's dy, horizontal text its dx; for three glyphs of 20
			// px with a 2 px gap, width becomes 3 × 22 = 66.
			Offset csz = drawString.getGlyphSize(text.charAt(index));
			int dx = (vertical ? csz.dy : csz.dx);
			// Adding the float gap to the int dx truncates it, so a fractional gap is dropped on
			// every character.
			dx += ret.height;
			ret.width += dx;
		}

		return ret;
	}

	/**
	 * ブロックの内容を描画する.
	 */
	@Override
	public void drawContent(Context context, Canvas canvas, Point2 offset, TextBounds clipbox) {

		// The frame follows the clip box edges, not the item's boundary, and is drawn before any
		// text so glyphs paint over it.
		if(drawFrame && !this.getLoaded()) {
			Paint brush = new Paint(Paint.ANTI_ALIAS_FLAG);
			Bounds bounds = new Bounds();
			bounds.left = clipbox.offsetX;
			bounds.top = clipbox.offsetY;
			bounds.width = clipbox.width;
			bounds.height = clipbox.height;
			int cc = Color.LTGRAY;
			brush.setColor(cc);
			brush.setStrokeWidth(2);
			canvas.drawLine(bounds.left, bounds.top, bounds.getRight(), bounds.top, brush);
			canvas.drawLine(bounds.getRight(),  bounds.top, bounds.getRight(), bounds.getBottom(), brush);
			canvas.drawLine(bounds.left, bounds.getBottom(), bounds.getRight(), bounds.getBottom(), brush);
			canvas.drawLine(bounds.left, bounds.top, bounds.left, bounds.getBottom(), brush);
		}

        if (null == textBlock) return;

		// Items take precedence: the title and settings paths are used only when the item list is
		// empty.
		if(0 < textBlock.items.size()) {
			final int nLabels = textBlock.items.size();
			Rect lastRect = null;	// 本体を描画した直近の矩形
			for (int index = 0; index < nLabels; index++) {
				LayoutItem item = textBlock.items.get(index);
				// Each item's posX is passed as the font size, and the renderer's cell size for
				// that size supplies the fallback advance and the label line step.
				this.drawString.setFontSize((int)item.posX, screenDpiX, screenDpiY);
				Offset csz = drawString.measureCell();	// 全角(1文字分)の大きさをとる
				// The cursor rectangle starts as the clip box; the item's bounds left and top then
				// shift its origin, and non-zero right and bottom are treated as width and height
				// from that origin, all in design units.
				Rect scrRect = new Rect(clipbox.offsetX, clipbox.offsetY, clipbox.offsetX + clipbox.width, clipbox.offsetY + clipbox.height);

				// 基準点の取得(基準となる矩形の左上端座標)
				Rect bounds = item.bounds;
	
				// 基準点
				if(0 != bounds.left) scrRect.left += (int)toScreenWidth(bounds.left);
				if(0 != bounds.top) scrRect.top += (int)toScreenHeight(bounds.top);
				// 基準点の横幅・縦幅
				if(0 != bounds.right) scrRect.right = scrRect.left + (int)toScreenWidth(bounds.right);
				if(0 != bounds.bottom) scrRect.bottom = scrRect.top + (int)toScreenHeight(bounds.bottom);

				// sizeX is a design-unit offset along the writing axis, and a non-zero sizeY adds
				// ten times its value along the same axis.
				if(vertical) {
					scrRect.top += toScreenHeight(item.sizeX);
				} else {
					scrRect.left += toScreenWidth(item.sizeX);
				}

				if(item.sizeY != 0) {
					if (vertical) {
						scrRect.top += toScreenHeight(item.sizeY * 10.0f);
					} else {
						scrRect.left += toScreenWidth(item.sizeY * 10.0f);
					}
				}

				// Saved start position along the writing axis; labels without a split restart from
				// here.
				float topSeed = vertical ? scrRect.top : scrRect.left;

				// 1文字の大きさ
				float csx = vertical ? toScreenHeight(item.angle) : toScreenWidth(item.angle);
				float csy = vertical ? toScreenHeight(item.alpha) : toScreenWidth(item.alpha);
				float spx = vertical ? toScreenHeight(item.spacing * 10.0f) : toScreenWidth(item.spacing * 10.0f);
				float spy = vertical ? toScreenHeight(item.fontSize) : toScreenWidth(item.fontSize);
				// A zero angle means no advance was given, so the renderer's cell height
				// (vertical) or width is used; the per-character step is then csx plus the gap
				// csy.
				if(csx == 0) {
					csx = vertical ? csz.dy : csz.dx;
				}

				// 基準となる幅(高さ)を求める
				float rubWidth = measureLine(item);
				// measureLine returns design units, so the width is converted back to screen units
				// before it is used to place alias strings.
				if(vertical) {
					rubWidth = toScreenHeight(rubWidth);
				} else {
					rubWidth = toScreenWidth(rubWidth);
				}

				int rubLineOffset;
				if(vertical) {
					rubLineOffset = clipbox.offsetY;
					spy = toScreenHeight(item.weight);
				} else {
					rubLineOffset = clipbox.offsetX;
					spy = toScreenWidth(item.weight);
				}

				final boolean hasLabels = item.labels.size() != 0;

				// 区切りの空白の後の位置
				int y1 = 0;

				// 本体(基本文字列)
				final String text = item.name;
				// A null body skips straight to the labels, leaving y1 at 0 and lastRect
				// unchanged.
				if(text != null) {
					final int nText = text.length();

					boolean spaceDetected = false;
					int n = 0;
					// Stays 0 unless layer 3 spreads the remaining characters; a non-zero value
					// replaces the normal step for every later body glyph.
					float pitch = 0;	// 均等割りの文字送り

					for (int charIndex = 0; charIndex < nText; charIndex++) {
						char xxch = item.name.charAt(charIndex);

						// 行頭以外で最初の空白(一字開け)
						if (charIndex != 0 && !spaceDetected && (xxch == ' ' || xxch == '　')) {
							// The first space after the first character acts as a field separator:
							// the cursor first pads out to align cells counted since the start, so
							// text before it always occupies at least align cells.
							if (n < item.align ) {
								for (; n < item.align; n++) {
									if (vertical) scrRect.top += csx + csy;
									else scrRect.left += csx + csy;
								}
							}
							drawGlyphBox(canvas, scrRect.left, scrRect.top, csz.dx, csz.dy);

							// After the pad and one blank cell, y1 records where the text after
							// the separator begins so labels can line up with it.
							if (vertical) {
								scrRect.top += csx + csy;
								y1 = scrRect.top;
							} else {
								scrRect.left += csx + csy;
								y1 = scrRect.left;
							}

							// The gravity layout is applied only when labels exist, and then only
							// if fewer than gravity characters follow the space.
							if (hasLabels && y1 != 0) {
								// 空白の後の残り文字数
								int nRest = nText - (charIndex + 1);
								// With gravity 4, two remaining characters and a 30 px step, gap
								// is 2 and extra is 60; layer 0 shifts by 30, layer 2 by 60, layer
								// 1 not at all.
								if (item.gravity > nRest) {
									int gap = item.gravity - nRest;
									float cellPitch = csx + csy;
									float extra = gap * cellPitch;
									int layer = item.layer;
									// Spreading a single character is meaningless, so layer 3
									// falls back to centering in that case.
									if (nRest == 1 && layer == 3) {
										layer = 0;
									}
									int shift;
									switch (layer) {
										case 0:
											shift = (int) extra / 2;
											break;
										case 1:
											shift = 0;
											break;
										case 2:
											shift = (int) extra;
											break;
										// Layer 3 spreads instead of shifting: with gap 1 and
										// three remaining characters the pitch is step + extra/2;
										// with a larger gap the whole extra space goes into each
										// step.
										case 3:
											if (gap == 1) {
												nRest--;
											} else {
												nRest--;
												pitch = cellPitch + extra / nRest;
												nRest = 0;
											}
											if (nRest != 0) {
												pitch = cellPitch + extra / nRest;
											}
											if (pitch == 0) {
												pitch = cellPitch + extra;
											}
											shift = 0;
											break;
										default:
											shift = 0;
											break;
									}
									if (shift != 0) {
										if (vertical) {
											scrRect.top += shift;
										} else {
											scrRect.left += shift;
										}
									}
								}
							}

							n = 0;
							spaceDetected = true;
						} else {
							// The font size is set again before each glyph, so any size change
							// left by other calls cannot leak into this one.
							drawString.setFontSize((int) (item.posX), screenDpiX, screenDpiY);
							drawString.drawGlyph(canvas, xxch, scrRect);
							n++;
							drawGlyphBox(canvas, scrRect.left, scrRect.top, csz.dx, csz.dy);
							if(vertical) {
								if(0 != pitch) {
									scrRect.top += pitch;
								} else {
									scrRect.top += csx + csy;
								}
							} else {
								if(0 != pitch) {
									scrRect.left += pitch;
								} else {
									scrRect.left += csx + csy;
								}
							}
						}
					}

					// The item's fontName string is drawn as an alias after the body, aligned to
					// the far end of the rectangle within the rubWidth span.
					String aliasText = item.fontName;
					if(aliasText != null) {
						drawGlyphBox(canvas, scrRect.left, scrRect.top, csz.dx, (int)(toScreenHeight(item.fontSize)));
						if (vertical) {
							scrRect.top = scrRect.bottom - (int)(rubWidth);
						} else {
							scrRect.left = scrRect.right - (int)(rubWidth);
						}

						// エイリアス文字列の横幅に応じて、中央寄せする
						TextExtent textWidth = measureText(aliasText);
						// Narrower aliases are centered in rubWidth: a 60 px alias in a 100 px
						// span starts 20 px further in.
						if((textWidth != null) && ((int)(textWidth.width) < (int)(rubWidth))) {
							int dx = ((int)rubWidth - (int)(textWidth.width));
							if(0 < dx) {
								if (vertical) {
									scrRect.top += (dx) / 2;
								} else {
									scrRect.left += (dx) / 2;
								}
							}
						}

						// Alias glyphs advance by their own size without the gap that measureText
						// adds, so they can end before the span edge.
						final int nAlias = aliasText.length();
						for (int charIndex = 0; charIndex < nAlias; charIndex++) {
							drawString.setFontSize((int) (item.posX), screenDpiX, screenDpiY);
							drawString.drawGlyph(canvas, aliasText.charAt(charIndex), scrRect);
							Offset eachCsz = drawString.getGlyphSize(aliasText.charAt(charIndex));
							if (vertical) {
								scrRect.top += eachCsz.dy;
							} else {
								scrRect.left += eachCsz.dx;
							}
						}
					}
					// lastRect refers to this same object, so it ends at the position reached
					// after this item's labels too; a later item with no body uses it to center a
					// lone label.
					lastRect = scrRect;
				}
				
				final int nLabel = item.labels.size();
				// Items without labels go straight to the next item, keeping the cursor rectangle
				// of this item discarded.
				if(nLabel == 0) continue;
				for(int labelIndex = 0; labelIndex < nLabel; labelIndex++) {

					String labelText = item.labels.get(labelIndex).first;
					final int nLabelText = labelText.length();

					// 区切りの空白の位置
					final int spaceIndex = indexOfSpace(labelText);

					// labelを表示する位置を求める
					if(vertical) {
						// Each label takes the next line: one cell to the left in vertical text,
						// one cell lower in horizontal text.
						scrRect.left -= csz.dx;
					} else {
						scrRect.top += csz.dy;
					}
					// An unsplit label starts right after the body's separator when the body had
					// one; a split label, or any label when no body separator was found, restarts
					// from topSeed.
					if((spaceIndex == -1) && (y1 != 0)) {	// -1:not found.
						if(vertical) {
							scrRect.top = y1;
						} else {
							scrRect.left = y1;
						}
					}
					else {
						if(vertical) {
							scrRect.top = (int)(topSeed);
						} else {
							scrRect.left = (int)(topSeed);
						}
					}

					if(item.name == null) {
						// A lone label with no body is centered across the line axis, between the
						// clip start and the last drawn body rectangle or across the whole clip
						// box; a 200 px wide clip with no previous body puts its center 100 px in.
						if(nLabel == 1) {
							// 本体がなくラベルが1つだけの場合
							Rect bnds = new Rect(clipbox.offsetX, clipbox.offsetY, clipbox.offsetX + clipbox.width, clipbox.offsetY + clipbox.height);
							if (vertical) {
								// 縦組みのとき
								int ptl = 0;
								if (lastRect != null)
									ptl = lastRect.left - bnds.left;
								else
									ptl = bnds.width();
								scrRect.left = bnds.left + (ptl / 2) - (csz.dx / 2);
							} else {
								// 横組みのとき
								int ptop = 0;
								if (lastRect != null)
									ptop = lastRect.top - bnds.top;
								else
									ptop = bnds.height();
								scrRect.top = bnds.top + (ptop / 2) - (csz.dy / 2);
							}
						}
					}

					// Only characters after the label's space count toward gravity, so alignment
					// applies to the second field.
					int nCountLabelText = nLabelText;
					if(spaceIndex != -1) {
						nCountLabelText = nLabelText - (spaceIndex + 1);
					}

					// Unsplit labels apply the gravity shift before the first glyph; split labels
					// apply it after the space instead.
					final boolean bCentering = (spaceIndex == -1);   // 中央寄せ

					float pitch = 0;	// 均等割りの文字送り
					int shift = 0;

					// ラベルの残りの文字数の方が、指定された揃える桁より小さい場合
					if (item.gravity > nCountLabelText) {
						// Same gravity rules as the body; the layer 3 branch always sees a
						// non-zero gap here because gravity exceeds the counted length.
						int gap = item.gravity - nCountLabelText;
						float cellPitch = csx + csy;
						float extra = gap * cellPitch;
						int layer = item.layer;
						if (nCountLabelText == 1 && layer == 3) {
							layer = 0;
						}
						switch (layer) {
							case 0: // center
								shift = (int) extra / 2;
								break;
							case 1:
								break;
							case 2:
								shift = (int) extra;
								break;
							case 3:
								if (gap != 0) {
									if (gap != 1) {
										nCountLabelText--;
										pitch = cellPitch + extra / nCountLabelText;
										nCountLabelText = 0;
									} else {
										nCountLabelText--;
									}
								} else {
									nCountLabelText = 0;
								}
								if (nCountLabelText != 0) {
									pitch = extra / nCountLabelText + cellPitch;
								}
								if (pitch == 0) {
									pitch = cellPitch + extra;
								}
								break;
							default:
                                break;
						}
						// The up-front shift is skipped for split labels because their shift is
						// added when the space is reached.
						if (bCentering) {
							if (vertical) {
								scrRect.top += shift;
							} else {
								scrRect.left += shift;
							}
						}
					}

					int n = 0;
					boolean spaceDetected = false;

					// Pitch is used only for glyphs after the space or in unsplit labels, so the
					// first field of a split label keeps the normal step.
					for (int charIndex = 0; charIndex < nLabelText; charIndex++) {
						char xxch = labelText.charAt(charIndex);

						switch (xxch) {
							case ' ', '　' -> {    // 全角半角スペース
								// Padding here steps by csx only, without the gap, unlike the
								// body's padding.
								if ((n < item.align)) {
									for (; n < item.align; n++) {
										if (vertical)
											scrRect.top += csx;
										else
											scrRect.left += csx;
									}
								}
								// When the body recorded a separator position, the label's second
								// field jumps to it; otherwise this space becomes the separator
								// for the following labels.
								if (y1 != 0) {
									if (vertical) {
										scrRect.top = y1;
									} else {
										scrRect.left = y1;
									}
								} else if (vertical) {
									scrRect.top += csx + csy;
									y1 = scrRect.top;
								} else {
									scrRect.left += csx + csy;
									y1 = scrRect.left;
								}
								if (vertical) {
									scrRect.top += shift;
								} else {
									scrRect.left += shift;
								}

								n = 0;
								spaceDetected = true;
							}
							default -> {    // その他(全角半角スペース以外)
								drawString.setFontSize((int) (item.posX), screenDpiX, screenDpiY);
								drawString.drawGlyph(canvas, xxch, scrRect);
								n++;
								drawGlyphBox(canvas, scrRect.left, scrRect.top, csz.dx, csz.dy);
								// drawGlyphBox receives the renderer's cell size for each drawn
								// glyph.
								if (vertical) {
									// 縦組みの場合は、縦をずらす
									if ((!spaceDetected && !bCentering) || 0 == pitch) {
										scrRect.top += csx + csy;
									} else {
										scrRect.top += pitch;
									}
								} else {
									// 横組みの場合は、横をずらす
									if ((!spaceDetected && !bCentering) || 0 == pitch) {
										scrRect.left += csx + csy;
									} else {
										scrRect.left += pitch;
									}
								}
							}
						}
					}

					// The label's second string is drawn as its alias, positioned and centered
					// exactly as the body alias.
					String aliasText = item.labels.get(labelIndex).second;
					if(aliasText != null) {
						if (vertical) {
							scrRect.top = scrRect.bottom - (int)(rubWidth);
						} else {
							scrRect.left = scrRect.right - (int)(rubWidth);
						}

						// エイリアス文字列の横幅に応じて、中央寄せする
						TextExtent textWidth = measureText(aliasText);
						if((textWidth != null) && ((int)(textWidth.width) < (int)(rubWidth))) {
							int dx = ((int)rubWidth - (int)(textWidth.width));
							if(0 < dx) {
								if (vertical) {
									scrRect.top += (dx) / 2;
								} else {
									scrRect.left += (dx) / 2;
								}
							}
						}

						final int nAlias = aliasText.length();
						for (int charIndex = 0; charIndex < nAlias; charIndex++) {
							drawString.setFontSize((int) (item.posX), screenDpiX, screenDpiY);
							drawString.drawGlyph(canvas, aliasText.charAt(charIndex), scrRect);
							Offset eachCsz = drawString.getGlyphSize(aliasText.charAt(charIndex));
							if (vertical) {
								scrRect.top += eachCsz.dy;
							} else {
								scrRect.left += eachCsz.dx;
							}
						}
					}
				}
			}
		}
		else if(textBlock.title != null) {
			// Title path: each character of the title text gets its own bounds entry from lines,
			// so lines must hold at least as many entries as the text has characters.
			LayoutGroup details = this.textBlock;
			if(details.title.text != null) {
				float fontSize = details.title.size;
				// A zero title size falls back to 12, and a title renderer, when set, replaces the
				// block's renderer.
				if(fontSize == 0) fontSize = 12;
				MrnDrawString drawString = (details.title.renderer != null) ? details.title.renderer : this.drawString;
				drawString.setFontSize((int)(fontSize), screenDpiX, screenDpiY);
				// The size of 'あ' serves as the reference cell for every title character.
				Offset csz = drawString.getGlyphSize('あ');
				Paint brush = new Paint(Paint.ANTI_ALIAS_FLAG);
				brush.setColor(Color.BLUE);
				final int nText = details.title.text.length();
				for (int index = 0; index < nText; index++) {
					Bounds bounds = details.title.lines.get(index);
					Rect scrRect = new Rect();
					// Title bounds are in design units and are placed relative to the offset
					// argument rather than the clip box.
					scrRect.left = (int) (toScreenWidth(bounds.left)) + offset.x;
					scrRect.top = (int) (toScreenHeight(bounds.top)) + offset.y;
					scrRect.right = scrRect.left + (int) (toScreenWidth(bounds.width));
					scrRect.bottom = scrRect.top + (int) (toScreenHeight(bounds.height));
					// X座標は行の右端に寄せる
					scrRect.left = scrRect.right - csz.dx;
					// The glyph is right-aligned in its line box and then pushed right by 40% of
					// its width for bold titles or 20% otherwise.
					float adjust = details.title.bold == true ? (csz.dx * 0.4f) : (csz.dx * 0.2f);
					scrRect.left += adjust;
					// Vertical centering happens only when the box is taller than the glyph: a 50
					// px box with a 30 px glyph moves down 10 px.
					if (csz.dy < scrRect.height()) {
						scrRect.top += scrRect.height() / 2 - csz.dy / 2;
					}
					drawString.drawGlyph(canvas, details.title.text.charAt(index), scrRect);
				}
			}
		}
		else if(this.textBlock.settings != null)
		{
			// Settings path: each string in names is one column (vertical, running right to left)
			// or one row, with marginX as the cell size.
			this.drawString.setFontSize((int)(textBlock.settings.zoom), screenDpiX, screenDpiY);
			Rect scrRect = new Rect(clipbox.offsetX, clipbox.offsetY, clipbox.offsetX + clipbox.width, clipbox.offsetY + clipbox.height);
			if(vertical)
			{
				// In vertical text the first column starts one marginX width in from the right
				// edge of the clip box.
				scrRect.left = (int)(scrRect.right - toScreenWidth(this.textBlock.settings.marginX));
			}

			final int nSettingsName = textBlock.settings.names.size();
			int index = 0;
			while (index < nSettingsName)
			{
				String Ishop = textBlock.settings.names.get(index);
				final int nIshop = Ishop.length();
				// Later strings may start lower down: the final string is offset by offsetX minus
				// a third of its length plus one, and a string shorter than the previous one plus
				// two is offset by the previous length minus (2 × length + 2) / 3, in whole cells.
				if (index != 0) {
					int cy = 0;
					if (index + 1 == nSettingsName) {
						cy = (int)(textBlock.settings.offsetX - ((nIshop + 1) / 3));
					} else {
						final int nLast = textBlock.settings.names.get(index - 1).length();
						if (nIshop < (nLast + 2))
						{
							// With a previous length of 6 and a current length of 3, (8 / 3) is 2
							// in integer division, so the string starts 4 cells down.
							cy = (nLast - ((nIshop * 2) + 2) / 3);
						}
					}
					if (cy != 0.0f) {
						float lineSkip;
						if(vertical) {
							lineSkip = toScreenHeight(textBlock.settings.marginX);
						} else {
							lineSkip = toScreenWidth(textBlock.settings.marginX);
						}
						float saveY;
						if(vertical) {
							saveY = clipbox.height;
						}
						else {
							saveY = clipbox.width;
						}
						// When the offset would push the string past the clip extent, cy is
						// reduced until it fits; with 20 px cells, 200 px of room and 5
						// characters, cy 7 drops to 4 because 9 × 20 = 180 is the first total
						// under 200.
						if((int)saveY < (int)((cy + nIshop) * lineSkip)) {
							for (; (0 < cy); --cy) {
								if (((cy + nIshop) * lineSkip) < saveY) {
									break;
								}
							}
							if (cy < 0) cy = 0;
						}
						if(vertical) {
							scrRect.top += lineSkip * cy;
						}
						else {
							scrRect.left += lineSkip * cy;
						}
					}
				}

				for (int charIndex = 0; charIndex < nIshop; charIndex++)
				{
					char name = Ishop.charAt(charIndex);
					// Spaces draw nothing and advance half a cell.
					switch (name) {
						case ' ', '　':    // 全角半角スペース
							if (vertical) {
								scrRect.top += toScreenHeight(textBlock.settings.marginX) / 2;
							} else {
								scrRect.left += toScreenWidth(textBlock.settings.marginX) / 2;
							}
							continue;
					}
					boolean hankaku;
					boolean draw;
					// Digits are handled by flags: visible turns each into a kanji numeral; locked
					// packs runs of two to four digits into one cell and nudges a single digit by
					// a quarter cell; with neither flag digits are drawn as they are.
					if (isDigit2(name) == true) {
						// 算用数字
						if (textBlock.settings.visible == true) {
							name = toKanjiNumeral(name);
							hankaku = false;
							draw = true;
						}
						else if (textBlock.settings.locked == true)
						{
							// 続く数字を最大4桁までまとめる
							String Ikkagetsu = String.valueOf(name);
							// The run stops at the first non-digit or after four digits, so a
							// longer run continues as a new group on the next character.
							for (int next = charIndex + 1; next < nIshop; next++) {
								char nextChar = Ishop.charAt(next);
								if (isDigit2(nextChar) == false) {
									break;
								}
								Ikkagetsu += String.valueOf(nextChar);
								if (4 <= Ikkagetsu.length()) {
									break;
								}
							}
							int nIkkagetsu = Ikkagetsu.length();
							// Packed digits share one cell, each stepping source.dx divided by the
							// digit count; the loop's own step afterwards still advances just one
							// cell for the whole group.
							if (2 <= nIkkagetsu) {
								Rect nantode = new Rect(scrRect.left, scrRect.top, scrRect.right, scrRect.bottom);
								int H = nIkkagetsu;	// 字詰めて除算
								for (int index2 = 0; index2 < nIkkagetsu; index2++) {
									char ch = Ikkagetsu.charAt(index2);
									this.drawString.drawGlyph(canvas, ch, nantode);
									nantode.left += this.textBlock.settings.source.dx / H;
								}
								// Skipping count minus one characters leaves the loop's increment
								// to move past the last packed digit.
								--H;
								charIndex += H;
								hankaku = false;
								draw = false;
							}
							else {
								hankaku = true;
								draw = true;
							}
						}
						else {
							hankaku = false;
							draw = true;
						}
					} else {
						hankaku = false;
						draw = true;
					}

					// Both '-' and code point 0xFF0D are drawn as code point 0x30FC.
					if(name == 0xff0d || name == '-')   // wide hyphen
						name = 0x30fc;

					Rect nantode = new Rect(scrRect.left, scrRect.top, scrRect.right, scrRect.bottom);
					// Latin letters and single locked digits are shifted right by a quarter cell.
					if(isLatinLetter(name) || hankaku) {
						nantode.left += toScreenWidth(textBlock.settings.marginX) / 4;
					}
					if (draw)
					{
						drawString.setFontSize((int)(textBlock.settings.zoom), screenDpiX, screenDpiY);
						drawString.drawGlyph(canvas, name, nantode);
					}
					// Every character that reaches here, drawn or packed, advances exactly one
					// marginX cell.
					if (vertical) {
						// 縦書きの場合は、縦をずらす
						scrRect.top += toScreenHeight(textBlock.settings.marginX);
					} else {
						scrRect.left += toScreenWidth(textBlock.settings.marginX);
					}
				}

				// 次の列へ移動
				if (++index < nSettingsName) {
					// Moving to the next string resets the start along the writing axis to the
					// clip origin and steps one marginX line across.
					if (vertical) {
						scrRect.top = clipbox.offsetY;
						scrRect.left = (int)(scrRect.left - toScreenWidth(textBlock.settings.marginX));
					} else {
						scrRect.left = clipbox.offsetX;
						scrRect.top += toScreenHeight(textBlock.settings.marginX);
					}
				}
            }
        }
    }

	/**
	 * Accepts ASCII digits and full-width digits alike.
	 */
	protected static boolean isDigit2(char c) {
		return ('0' <= c && c <= '9') || ('０' <= c && c <= '９');
	}

	/**
	 * Accepts ASCII and full-width Latin letters in both cases; other letters such as accented
	 * ones return false.
	 */
	protected static boolean isLatinLetter(char c) {
		return ('A' <= c && c <= 'Z') || ('a' <= c && c <= 'z') || ('Ａ' <= c && c <= 'Ｚ') || ('ａ' <= c && c <= 'ｚ');
	}

    /**
     * Receives each drawn glyph's position and cell size; the body is empty here, and as a
     * protected non-final method it can be overridden.
     */
    protected void drawGlyphBox(Canvas canvas, int left, int top, int dx, int dy) {
	}

	/**
	 * Maps ASCII and full-width digits to the same kanji numeral; drawContent calls it only after
	 * isDigit2 accepted the character.
	 */
	protected char toKanjiNumeral(char digit) {
		char ret;
		switch(digit) {
			case '0', '０': ret = '〇'; break;
			case '1', '１': ret = '一'; break;
			case '2', '２': ret = '二'; break;
			case '3', '３': ret = '三'; break;
			case '4', '４': ret = '四'; break;
			case '5', '５': ret = '五'; break;
			case '6', '６': ret = '六'; break;
			case '7', '７': ret = '七'; break;
			case '8', '８': ret = '八'; break;
			case '9', '９': ret = '九'; break;
			// Any non-digit becomes '-', which drawContent never reaches because of its isDigit2
			// check.
			default:
					ret = '-';
					break;
		}

		return ret;
	}

}
