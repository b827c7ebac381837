/*
 * Draws an element's multi-line text onto an Android Canvas, and measures text or fits a font size
 * to a box. drawItem picks one of two paths. When the element's font file exists, drawLinesNative
 * hands each line to an MrnDrawString font engine. Otherwise drawLines lays glyphs out itself with
 * a default-typeface Paint, either horizontally or in right-to-left vertical columns, and sends
 * every glyph through drawStyledTextAngled and drawWithEffect for decoration. Both paths split
 * text with splitLines and read per-line alignment from the JSON array in textValue, falling back
 * to textAlign. measureSingleLine, measureLines and fitFontSize make the same font-file-or-default
 * choice, so measured sizes follow the path used for drawing.
 */
package jp.co.norlarel.mamedroid.fudemameapp.draw;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.ArrayList;

import jp.co.norlarel.collection.Bounds;
import jp.co.norlarel.collection.Offset;
import jp.co.norlarel.gdi.font.GlyphSpacing;
import jp.co.norlarel.gdi.font.MrnDrawString;
import jp.co.norlarel.mamedroid.fudemameapp.util.EditorUtils;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Element subclass with kind 1; the static methods work on any Element, while fitSizeForItem
 * applies them to this instance's own text, font, direction and size.
 */
public class TextRenderer extends Element {

    public TextRenderer(){
        setKind(1);
    }

    /*
        文字描画処理
     */
    public static void drawItem(Context context, Canvas canvas, Element item){
        // Null or empty text draws nothing, so neither drawing path has to handle an empty string.
        if (item.text == null) return;
        if (item.text.isEmpty()) return;
        // フォントファイルが無い場合は標準フォントで描画
        if (item.fontPath == null || item.fontPath.isEmpty()
                || !EditorUtils.fileExists(item.fontPath)){
            drawLines(context, canvas, item);
        }
        // フォントファイルがある場合
        else {
            drawLinesNative(context, canvas, item);
        }
    }

    protected static void drawLines(Context context, Canvas canvas, Element item){
        ArrayList<String> lines = splitLines(item.text);
        ArrayList<String> textAligns = new ArrayList<>();
        if (item.textValue != null && !item.textValue.isEmpty()) {
            try {
                JSONArray textValueList = new JSONArray(item.textValue);
                for (int i = 0; i < textValueList.length(); i++) {
                    textAligns.add(textValueList.getJSONObject(i).getString("textAlign"));
                }
            } catch (JSONException e){
                e.printStackTrace();
                return;
            }
        }
        if (textAligns.size() < lines.size()){
            int distance = lines.size() - textAligns.size();
            for (int i = 0; i < distance; i++){
                textAligns.add(item.textAlign);
            }
        }
        // fill must be a colour string that Color.parseColor accepts, such as #RRGGBB; anything
        // else throws IllegalArgumentException.
        int color = Color.parseColor(item.fill);
        float fontSize = item.fontSize;
        Bounds bounds = item.getBounds();

        // 横並び
        if (item.direction.equals("h")){
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
            paint.setTypeface(Typeface.DEFAULT);
            paint.setTextSize(fontSize);
            // 横並びの場合、高さは一定（高さ＝descent／ascent）
            float fontHeight = Math.abs(paint.ascent()) + Math.abs(paint.descent());
            // フォント幅
            float fontWidth = paint.getFontSpacing();

            // Both values are fontWidth / 16 and become the decoration offset or outline width in
            // drawStyledTextAngled; a font spacing of 32 gives 2.
            float baseX = toDisplayPixels(fontWidth);
            float scaleX = toPixels(fontWidth);
            // 左上指定だと上端がはみ出るのでascentを足す
            float baseY = bounds.top + Math.abs(paint.ascent());
            for(int i = 0; i < lines.size(); i++) {
                String str = lines.get(i);
                float nowY = baseY + (i * fontHeight) + (0.3f * fontHeight * i);
                float x = bounds.left;
                String textAlign = textAligns.get(i);
                // Only center and right move x; any other value stays at bounds.left. measureText
                // gets the same missing or empty font path here, so it also measures with the
                // default Paint. For example, a width of 300 and a line width of 120 centre the
                // line at left + 90.
                if(!textAlign.equals("left")){
                    Offset offsetXY = measureText(context, str, item.fontPath, item.direction, fontSize);
                    if (textAlign.equals("center")) {
                        x = bounds.left + ((bounds.width - offsetXY.dx) / 2.0f);
                    } else if (textAlign.equals("right")) {
                        x = bounds.left + bounds.width - offsetXY.dx;
                    }
                }
                drawStyledText(canvas, str, item, x, nowY, paint, baseX, scaleX);
            }
        }
        // 縦並び
        else {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
            paint.setTypeface(Typeface.DEFAULT);
            paint.setTextSize(fontSize);
            // metrics取得
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            // フォント幅
            float fontWidth = paint.getFontSpacing();
            // 縦並びの場合、行の幅は文字分＋余白
            // 余白はとりあえず固定値（6pixel）
            float lineWidth = fontWidth + 6f;

            // 右端から描画する
            float baseX = bounds.left + bounds.width;
            float baseY;
            // fontMetrics.top is the offset of the font's top above the baseline, normally
            // negative, so its magnitude is added to keep the first glyph inside bounds.top.
            if (fontMetrics.top < 0){
                baseY = bounds.top + (fontMetrics.top * -1);
            } else {
                baseY = bounds.top + fontMetrics.top;
            }

            float baseX2 = toDisplayPixels(fontWidth);
            float baseY2 = toPixels(fontWidth);

            // The first column's glyph x sits fontWidth + 3 in from the right edge, which is half
            // of the 6px column padding.
            float nowX = baseX - (fontWidth + 3f);
            float nowY = baseY;
            for(int i =0; i < lines.size(); i++){
                String str = lines.get(i);

                // One-character strings let each glyph be placed, tested for digits and looked up
                // in GlyphSpacing on its own.
                String[] chars = new String[str.length()];
                for(int j = 0; j < str.length(); j+=1){
                    chars[j] = str.substring(j, j+1);
                }

                String textAlign = textAligns.get(i);
                // In vertical text, center and right shift the column downward within
                // bounds.height; right means bottom-aligned.
                if(!textAlign.equals("left")){
                    Offset offsetXY = measureText(context, str, item.fontPath, item.direction, fontSize);
                    if (textAlign.equals("center")) {
                        nowY = nowY + ((bounds.height - offsetXY.dy) / 2.0f);
                    } else if (textAlign.equals("right")) {
                        nowY = nowY + (bounds.height - offsetXY.dy);
                    }
                }

                // 数字1～2文字を横並びで表示する（縦中横）
                boolean tate = false;
                boolean tate2 = false;
                boolean tate3 = false;
                int length = str.length();
                // Digit grouping state: tate marks the current glyph as part of a group. tate with
                // tate2 and tate3 means a lone digit. tate with only tate3 means the first of a
                // two-digit pair. tate without tate3 means the second of the pair. Tracing "A12B":
                // '1' sets tate and tate3; at '2' check is false and tate3 clears, so '2' is drawn
                // as the partner; at 'B' check resumes and tate resets.
                for(int c = 0; c < length; c++){
                    boolean check;
                    // check is false only for the second digit of a pair, which keeps the state
                    // set by the first digit instead of being tested itself.
                    if (!tate) {
                        check = true;
                    } else if (tate3) {
                        if (tate2) {
                            check = true;
                            tate = false;
                            tate2 = false;
                            tate3 = false;
                        } else {
                            // 2文字目は判定せず、前の文字と並べて表示
                            check = false;
                            tate3 = false;
                        }
                    } else {
                        check = true;
                        tate = false;
                    }
                    if (check) {
                        String ch = chars[c];
                        if (isDigit(ch.charAt(0))){
                            // For "123", '1' sees a third digit and is not grouped, and '2' and
                            // '3' are cancelled by the preceding-digit test below, so all three
                            // are drawn upright, one per cell.
                            if (c+1 < length && isDigit(chars[c+1].charAt(0)) ){
                                if (c+2 >= length || !isDigit(chars[c+2].charAt(0))){
                                    tate = true;
                                    tate3 = true;
                                }
                                // 3文字以上続く数字は縦中横にしない
                            } else {
                                tate = true;
                                tate2 = true;
                                tate3 = true;
                            }
                        }
                        // 直前が数字の場合は縦中横にしない
                        if (tate) {
                            if (c-1 >= 0 && isDigit(chars[c-1].charAt(0)) ){
                                tate = false;
                                tate2 = false;
                                tate3 = false;
                            }
                        }
                    }

                    // Glyphs in a digit group, or without a GlyphSpacing entry, are drawn upright
                    // in their cell; entries found for other glyphs supply the offset and
                    // rotation.
                    GlyphSpacing g = GlyphSpacing.findEntry(chars[c]);
                    float x = nowX;
                    float y = nowY;
                    if (g == null || tate){
                        if (tate){
                            // The second digit of a pair moves right by half a cell and back up
                            // one cell, so it sits beside the first digit; a lone digit is nudged
                            // right by a quarter cell to centre it.
                            if (!tate3) {
                                x = x + (fontWidth/ 2);
                                y = y - fontWidth;
                            } else {
                                if (tate2) {
                                    x = x + (fontWidth / 4f);
                                }
                            }
                        }
                        drawStyledText(canvas, chars[c], item, x, y, paint, baseX2, baseY2);
                        // The partner digit cancels its own advance, so a two-digit pair uses one
                        // cell in total, as charSpanAt assumes when measuring.
                        if (tate && !tate3) {
                            nowY = nowY - fontWidth;
                        }
                        nowY = nowY + fontWidth;
                    } else {
                        // Rotation 0 applies the entry's offsets, scaled by fontWidth; rotation 90
                        // also passes the angle so the shadow direction is corrected; other
                        // rotations ignore the offsets.
                        if (g.rotation == 0){
                            x = x + (g.offsetX * fontWidth);
                            y = y + (g.offsetY * fontWidth);
                            drawStyledText(canvas, chars[c], item, x, y, paint, baseX2, baseY2);
                            nowY = nowY + fontWidth;
                        } else if (g.rotation == 90){
                            // save and restore confine the rotation to this glyph, so later glyphs
                            // are drawn unrotated.
                            canvas.save();
                            canvas.rotate(g.rotation, x, y);
                            x = x + fontMetrics.top + (g.offsetY * fontWidth);
                            y = y - fontMetrics.bottom + (g.offsetX * fontWidth);
                            drawStyledTextAngled(canvas, chars[c], item, x, y, paint, baseX2, baseY2, g.rotation);
                            nowY = nowY + fontWidth;
                            canvas.restore();
                        } else {
                            canvas.save();
                            canvas.rotate(g.rotation, x, y);
                            x += fontMetrics.top;
                            y += fontMetrics.bottom * -1;
                            drawStyledText(canvas, chars[c], item, x, y, paint, baseX2, baseY2);
                            nowY = nowY + fontWidth;
                            canvas.restore();
                        }
                    }
                }
                // The next column starts lineWidth further left, and every later column starts at
                // bounds.top + fontWidth.
                nowX = nowX - lineWidth;
                nowY = bounds.top + fontWidth;
            }
        }
    }

    // フォントファイルありの場合、自前描画でなくネイティブ描画
    protected static void drawLinesNative(Context context, Canvas canvas, Element item){
        ArrayList<String> lines = splitLines(item.text);
        ArrayList<String> textAligns = new ArrayList<>();
        if (item.textValue != null && !item.textValue.isEmpty()) {
            try {
                JSONArray textValueList = new JSONArray(item.textValue);
                for (int i = 0; i < textValueList.length(); i++) {
                    textAligns.add(textValueList.getJSONObject(i).getString("textAlign"));
                }
            } catch (JSONException e){
                e.printStackTrace();
                return;
            }
        }
        if (textAligns.size() < lines.size()){
            int distance = lines.size() - textAligns.size();
            for (int i = 0; i < distance; i++){
                textAligns.add(item.textAlign);
            }
        }
        // Lines are measured through the font file before this engine is opened, so alignment uses
        // the same font's metrics.
        ArrayList<Offset> offsetAr = new ArrayList<Offset>();
        for(int i = 0; i < lines.size(); i++) {
            String str = lines.get(i);
            Offset mr = measureText(context, str, item.fontPath, item.direction, item.fontSize);
            offsetAr.add(mr);
        }
        MrnDrawString mrnString = new MrnDrawString();
        mrnString.setFontId(0);
        mrnString.setMargin(new Offset(0, 0));
        mrnString.setWrapText(true);
        if(!mrnString.openFont(item.fontPath)){
            Log.e("NDKSample3", "error MrnString.Initialize() fontname = " + item.fontPath);
        }
        int size = (int)item.fontSize;
        mrnString.setTextSize(size);
        float reduceSize  = item.fontSize;
        // The context must be an Activity; its default display's xdpi and ydpi are passed to the
        // engine together with the font size.
        DisplayMetrics outMetrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        mrnString.setFontSize((int)reduceSize, (int)outMetrics.xdpi, (int)outMetrics.ydpi);
        mrnString.setColor(Color.parseColor(item.fill));
        mrnString.setBackColor(Color.TRANSPARENT);
        mrnString.applyColor();
        mrnString.setBoldOutline(false);
        mrnString.setItalicOutline(false);
        mrnString.applyOutlineStyle();
        mrnString.setBorderStyle(item.decoration);
        mrnString.setHoriValid(true);
        mrnString.setVertical(item.direction.equals("h") ? false : true);

        // One Rect is reused for every line; only the alignment axis is reset on each pass, while
        // the other axis builds up through the shifts after each draw.
        Rect mrnBounds = item.getBounds().toRect();

        for (int i = 0; i < lines.size(); i++) {
            Bounds itemBounds = item.getBounds();
            String textAlign = textAligns.get(i);
            if (item.direction.equals("h")) {
                Offset offsetXY = offsetAr.get(i);
                //h-alignment
                if (textAlign.equals("center")) {
                    // Integer arithmetic: a width of 300 with a line width of 101 centres at left
                    // + 99.
                    mrnBounds.left = itemBounds.left + (itemBounds.width - offsetXY.dx) / 2;
                } else if (textAlign.equals("right")) {
                    mrnBounds.left = itemBounds.left + itemBounds.width - offsetXY.dx;
                } else { //left
                    mrnBounds.left = itemBounds.left;
                }
            } else {
                //v-alignment
                Offset offsetXY = offsetAr.get(i);
                if (textAlign.equals("center")) {
                    mrnBounds.top = itemBounds.top + (itemBounds.height - offsetXY.dy) / 2;
                } else if (textAlign.equals("right")) {
                    mrnBounds.top = itemBounds.top + itemBounds.height - offsetXY.dy;
                } else { //left
                    mrnBounds.top = itemBounds.top;
                }
            }
            mrnString.setText(lines.get(i));
            mrnString.setBounds(mrnBounds);
            mrnString.draw(canvas);
            // After each line the rectangle moves by its own size divided by the line count. A
            // 300-high box with 3 lines moves down 100 per line, while vertical text moves left so
            // that columns run right to left.
            if (item.direction.equals("h")) {
                final int savedHeight = mrnBounds.height();
                mrnBounds.top += (savedHeight / lines.size());
                mrnBounds.bottom += (savedHeight / lines.size());
            } else {
                final int savedWidth = mrnBounds.width();
                mrnBounds.right -= (savedWidth / lines.size());
                mrnBounds.left -= (savedWidth / lines.size());
            }
        }
        // The engine is released only after every line has been drawn.
        mrnString.release();
    }

    /**
     * Unrotated shortcut that passes an angle of 0.
     */
    protected static void drawStyledText(Canvas canvas, String text, Element item, float baseX, float baseY, Paint paint, float baseX1, float baseY1){
        drawStyledTextAngled(canvas, text, item, baseX, baseY, paint, baseX1, baseY1, 0f);
    }
    /**
     * decoration 1 draws an offset copy in borderColor, offset by baseX1; decoration 2 draws an
     * outline whose width comes from baseY1; any other value draws the fill alone.
     */
    protected static void drawStyledTextAngled(Canvas canvas, String text, Element item, float baseX, float baseY, Paint paint, float baseX1, float baseY1, float angled){
        int color0 = Color.parseColor(item.fill);
        int color1 = 0;
        float size1 = 0f;
        if (item.decoration == 1) {
            color1 = item.borderColor;
            size1 = baseX1;
        } else if (item.decoration == 2) {
            color1 = item.borderColor;
            size1 = baseY1;
        }
        drawWithEffect(canvas, text, baseX, baseY, paint, item.decoration, size1, color0, color1, angled);
    }

    // 中身描画前に描画する
    static void drawWithEffect(Canvas canvas,String text,float baseX,float baseY,Paint paint,int EFFECT,float size,int color0,int color1,float angled){
        if(EFFECT==1){
            paint.setColor(color1);
            // With the canvas rotated 90 degrees, the offset (+size, -size) still lands down-right
            // on screen, which matches the unrotated case.
            if (angled == 90f) {
                canvas.drawText(text, baseX + size, baseY - size, paint);
            } else {
                canvas.drawText(text, baseX + size, baseY + size, paint);
            }
            paint.setColor(color0);
        }
        else if(EFFECT==2){
            // Small text, or a canvas with no density, uses a round-joined stroke of half the
            // width, so size 2 gives a 1px stroke; the style goes back to FILL so the final draw
            // is solid.
            if(canvas.getDensity()==0 || paint.getTextSize()<=100){
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(color1);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeWidth(size/2);
                canvas.drawText(text,baseX,baseY,paint);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(color0);
            }else{
                // 円形のマスクに沿って少しずつずらして描画し、縁取りにする
                paint.setColor(color1);
                // Large text is stamped at every offset inside a disc. For example, size 8 becomes
                // 2, giving a 5x5 mask and offsets from -2 to 1 on each axis; a copy is drawn only
                // where the mask pixel is black, that is, where its blue channel is 0.
                size*=0.25;
                int bmpSize=(int)(size*2)+1;
                Bitmap bmp;
                bmp=Bitmap.createBitmap(bmpSize,bmpSize,Bitmap.Config.RGB_565);
                if(bmp!=null){
                    Canvas circleCanvas=new Canvas(bmp);
                    circleCanvas.drawColor(Color.WHITE);
                    Paint circlePaint=new Paint();
                    circlePaint.setStyle(Paint.Style.FILL);
                    circlePaint.setColor(Color.BLACK);
                    circleCanvas.drawCircle(bmp.getWidth()/2f,bmp.getHeight()/2f,bmp.getWidth()/2f, circlePaint);
                    int u=0;
                    for(int y=(int)(-1*size);y<(size);y++,u++){
                        int v=0;
                        for(int x=(int)(-1*size);x<(size);x++,v++){
                            if(Color.blue(bmp.getPixel(u,v))==0)
                                canvas.drawText(text,baseX+y,baseY+x,paint);
                        }
                    }
                    // The mask bitmap is created and recycled on every call, which means once per
                    // glyph drawn.
                    bmp.recycle();
                }
                paint.setColor(color0);
            }
        }
        canvas.drawText(text, baseX, baseY, paint);
    }

    // 改行で行に分割する（末尾の空行は含めない）
    public static ArrayList<String>  splitLines(String text){
        ArrayList<String> lines = new ArrayList<String>();
        int st = 0;
        for(int i = 0; i < text.length(); i+=1){
            if(text.charAt(i) == 0x0A){
                lines.add(text.substring(st, i));
                st = i + 1;
            }
        }
        String last = text.substring(st);
        if(!last.isEmpty()) lines.add(last);
        return lines;
    }

    // 指定位置から続く数字の文字数（1または2）、縦中横にしない場合は0
    public static int charSpanAt(String text, int pos){
        if(text == null || text.isEmpty()) return 0;
        int ret = 0;
        int len = text.length();
        for(int i = pos; i < pos + 3; i += 1){
            if(i < len && isDigit(text.charAt(i))){
                if(i == pos + 2) break;
                continue;
            }
            if(i == pos + 1){
                ret = 1;
            }else if(i == pos + 2){
                ret = 2;
            }
            break;
        }
        if(ret != 0){
            if((pos - 1) >= 0 && isDigit(text.charAt(pos - 1))) ret = 0;
        }
        return ret;
    }

    // テキストを指定領域のサイズに収めるためにフォントサイズを算出
    static public float fitFontSize(Context context, String text, String fontpath, String dir, float limitWidth, float limitHeight){
        ArrayList<String> lines = splitLines(text);
        if(fontpath == null || fontpath.isEmpty() || !EditorUtils.fileExists(fontpath)){
            float ret = 0;
            if(dir.equals("h")){
                if(!(limitWidth > 0 && limitHeight > 0)) return ret;
                float fontSize;
                ret = limitHeight / lines.size();
                for(int k = 0; k < lines.size(); k += 1){
                    fontSize  = (int)(limitHeight / lines.size());
                    Offset offset = measureText(context, lines.get(k), fontpath, dir, fontSize);
                    while(limitWidth < offset.dx || limitHeight < offset.dy){
                        if(1 >= fontSize) {
                            fontSize = 1;
                            break;
                        }
                        fontSize -= 1;
                        offset = measureText(context, lines.get(k), fontpath, dir, fontSize);
                    }
                    if(ret > fontSize) ret = fontSize;
                }
            }else{
                if(!(limitWidth > 0 && limitHeight > 0)) return ret;
                ret = limitHeight / lines.size();
                float divideWidth = limitWidth / lines.size();
                String mostText = "";
                int mostNum = 0;
                for(int count0 = 0; count0 < lines.size(); count0 += 1){
                    String textLine = lines.get(count0);
                    int textCount = 0;
                    // A digit pair counts as one cell, because the loop skips its second digit.
                    for(int count1 = 0, len = textLine.length(); count1 < len; count1 += 1){
                        int stride = charSpanAt(textLine, count1);
                        if(stride >= 2) count1++;
                        textCount += 1;
                    }
                    if(mostNum < textCount){
                        mostText = textLine;
                        mostNum = textCount;
                    }
                }
                float fontSize = ret;
                Offset offset = measureText(context, mostText, fontpath, dir, fontSize);
                while(divideWidth < offset.dx || limitHeight < offset.dy){
                    if(1 >= ret){
                        //一応１
                        ret = 1;
                        break;
                    }
                    ret -= 1;
                    offset = measureText(context, mostText, fontpath, dir, ret);
                }
            }
            return ret;
        }else {
            // 自分自身を再帰的に利用
            float testSize = fitFontSize(context, text, "", dir, limitWidth, limitHeight);
            // 行数分の占有サイズ
            Offset offset = measureLines(context, text, fontpath, dir, testSize);
            while (limitWidth < offset.dx || limitHeight < offset.dy) {
                testSize -= 1;
                if (0 >= testSize) {
                    return 0;
                }
                offset = measureLines(context, text, fontpath, dir, testSize);
            }
            return testSize;
        }
    }

    /**
     * Uses this element's own width and height as the limits.
     */
    public float fitSizeForItem(Context context){
        return fitFontSize(context, text, fontPath, direction, width, height);
    }

    // 複数行のテキスト全体の占有サイズ
    public static Offset measureLines(Context context, String text, String fontpath, String dir, float fontsize) {
        Offset ret = new Offset(0, 0);
        ArrayList<String> lines = splitLines(text);
        for(int i = 0; i < lines.size(); i++){
            Offset line = measureSingleLine(context, lines.get(i), fontpath, dir, fontsize, false);
            if(dir.equals("h")){
                if(ret.dx < line.dx) ret.dx = line.dx;
                ret.dy += line.dy;
            }else{
                ret.dx += line.dx;
                if(ret.dy < line.dy) ret.dy = line.dy;
            }
        }
        return ret;
    }

    // 1行分の占有サイズ
    public static Offset measureText(Context context, String text, String fontpath, String dir, float fontsize) {
        return measureSingleLine(context, text, fontpath, dir, fontsize, false);
    }

    /**
     * Default path: a horizontal line is its measured width by (ascent + descent) times 1.3, so 40
     * becomes 52. A vertical line is the font spacing + 6 wide and spacing times the character
     * count plus the bottom metric tall, which matches drawLines' cells.
     */
    public static Offset measureSingleLine(Context context, String text, String fontpath, String dir, float fontsize, boolean limit) {
        Offset ret = new Offset(0, 0);
        if(fontpath == null || fontpath.isEmpty() || !EditorUtils.fileExists(fontpath))
        {
            Paint paint = new Paint();
            paint.setTypeface(Typeface.DEFAULT);
            paint.setTextSize((float) fontsize);
            if (dir.equals("h")) {
                //横並びの場合、高さは一定（高さ＝descent／ascent）
                ret.dx = (int) paint.measureText(text);
                ret.dy = (int) (Math.abs(paint.ascent()) + Math.abs(paint.descent()));
                ret.dy += (ret.dy * 0.3f);
            } else {
                float w = paint.getFontSpacing();
                Paint.FontMetrics fontMetrics1 = paint.getFontMetrics();
                ret.dx = (int) (w + 6.0f);
                ret.dy = (int) (w * text.length()) + (int) fontMetrics1.bottom;
            }
        }
        else{
            MrnDrawString mrnString = new MrnDrawString();
            mrnString.setFontId(EditorUtils.itemLimit);
            mrnString.setWrapText(true);
            if(!mrnString.openFont(fontpath)){
                // openFont is tried a second time before giving up, and the call then returns a
                // zero Offset.
                if(!mrnString.openFont(fontpath)){
                    Log.e("NDKSample3", "error MrnString.Initialize()");
                    return ret;
                }
            }

            mrnString.setHoriValid(true);
            mrnString.setTextSize((int)fontsize);
            DisplayMetrics outMetrics = new DisplayMetrics();
            ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            mrnString.setFontSize((int)fontsize, (int)outMetrics.xdpi, (int)outMetrics.ydpi);
            float fontSpacingC = mrnString.getAdvance((char)0x3042).dx;
            // Extra per-glyph spacing is the reference character's advance / 30, at least 2, in
            // vertical text (an advance of 90 gives 3) and 0 in horizontal text.
            float asiant = fontSpacingC / 30f;
            if (2f > asiant) asiant = 2f;
            if (dir.equals("h")) asiant = 0f;
            // Empty text is measured as the one-character string on this line, so the result has a
            // real line height rather than zero.
            String loopStr = !text.isEmpty() ? text : "あ";
            int maxy = 0;
            int maxx = 0;
            for(int i = 0; i < loopStr.length(); i+=1){
                final char ch = loopStr.charAt(i);
                if(dir.equals("h")){
                    Offset mr = mrnString.getGlyphSize(ch);
                    // The first character is sized by its advance, and later ones by their glyph
                    // size.
                    if(i == 0) mr = mrnString.getAdvance(ch);
                    // 半角文字・空白は幅を補正する
                    float subx = MrnDrawString.gethoriBearingX(mrnString.getFontId());
                    if(MrnDrawString.isNarrowChar(ch)){
                        if(1f <= subx){
                            mr.dx += (int)(subx * 2f);
                            mr.dy += (int)(subx * 2f);
                        }
                    } else {
                        if (ch == 0x3000) {
                            float spaceWidth = mrnString.getGlyphSize((char)0x3042).dx;
                            mr.dx += spaceWidth;
                        } else if (ch == 0x20 || ch == 0xA0) {
                            float spaceWidth = mrnString.getGlyphSize((char)0x41).dx;
                            mr.dx += spaceWidth;
                        }
                        mr.dx += subx;
                        mr.dy += subx;
                    }
                    mr.dx += asiant;  mr.dy += asiant;
                    // With limit set, every character is counted as the reference character's
                    // advance, whatever its own width.
                    if(limit) maxx += fontSpacingC;
                    else maxx += mr.dx;
                    maxy = maxy < mr.dy ? mr.dy : maxy;
                }else{
                    Offset mr;
                    if(MrnDrawString.isAlphanumeric(ch)){
                        mr = mrnString.getGlyphSize(ch);
                    }else{
                        mr = mrnString.getAdvance(ch);
                    }
                    // Alphanumeric characters are replaced by the reference character's advance
                    // plus padding, so each one takes a full vertical cell.
                    if(MrnDrawString.isAlphanumeric(ch)){
                        mr = mrnString.getAdvance((char)0x3042);
                        mr.dx += 5; mr.dx += 5;
                    }
                    maxy += mr.dy;
                    if(maxx < mr.dx) maxx = mr.dx;
                    // Matching drawLines, a two-digit pair counts as one cell, because its second
                    // digit is skipped.
                    if(mrnString.isWrapText()){
                        final int stride = charSpanAt(loopStr, i);
                        if(stride >= 2){ i++; }
                    }
                }
            }
            ret.dx = maxx;
            ret.dy = maxy;
            mrnString.release();
        }
        return ret;
    }

    /**
     * Only ASCII 0 to 9 count, so full-width digits never take part in digit grouping.
     */
    public static boolean isDigit(char c){
        if('0' <= c && c <= '9') return true;
        return false;
    }

    /**
     * Both helpers divide by 16: a font spacing of 32 gives 2.
     */
    public static float toDisplayPixels(float value){ return value / 16f; }
    static float toPixels(float value){ return value / 16f; }
}
