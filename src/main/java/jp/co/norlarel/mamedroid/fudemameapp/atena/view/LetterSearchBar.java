/*
 * Vertical index bar that draws 13 single-character labels from top to bottom and reports which
 * one a finger is over. Colour and size come from XML attributes through readAttributes, and the
 * per-slot geometry comes from computeLayout on every size change. onDraw and selectLetter both
 * rely on that geometry: onDraw places one label per slot, and selectLetter maps a touch y back to
 * a slot index before calling the registered listener.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import jp.co.fudemame.fudeandroid.R;

/**
 * 50音行検索バー
 */
public class LetterSearchBar extends View {

    /**
     * 01. 変数
     */
    private static final List<String> LETTERS;
    public static final int LETTER_COUNT = 13;
    private static final int LETTER_SIZE;

    static {
        // Each character of the string becomes one entry, so the string must hold at least
        // LETTER_COUNT characters; LETTER_SIZE then equals LETTER_COUNT.
        LETTERS = new ArrayList<String>(LETTER_COUNT);
        for (int i = 0; i < LETTER_COUNT; i++) {
            LETTERS.add(String.valueOf("あかさたなはまやらわA1#".charAt(i)));
        }
        LETTER_SIZE = LETTERS.size();
    }

    // 文字色
    private int textColor = Color.RED;
    // 文字サイズ
    private float textSize = 16f;

    // テキーペイント
    private TextPaint textPaint;

    // 上余白
    private int topOffset;
    // 中心X座標
    private float centerX;
    // 1 アイテムの高さ
    private float itemHeight;
    // バーの高さ
    private int barHeight;

    // 行選択時のイベント
    private OnLetterSelectListener selectListener;

    /**
     * 02. 初期化処理
     */
    @SuppressWarnings("UnusedDeclaration")
    public LetterSearchBar(Context context) {
        super(context);
        readAttributes(null, 0);
    }
    @SuppressWarnings("UnusedDeclaration")
    public LetterSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs, 0);
    }
    @SuppressWarnings("UnusedDeclaration")
    public LetterSearchBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs, defStyle);
    }

    /**
     * 属性読み込み
     * @param attrs 属性ファイル
     * @param defStyle デフォルトスタイル
     */
    private void readAttributes(AttributeSet attrs, int defStyle) {
        // Index 0 is read as the text colour and index 1 as the text size, so these positions must
        // match the order in R.styleable.LetterSearchBar.
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.LetterSearchBar, defStyle, 0);

        // 文字色
        textColor = a.getColor(0, textColor);
        // 文字サイズ
        textSize = a.getDimension(1, textSize);
        a.recycle();

        // ペイント初期化
        initPaint();
    }

    /**
     * ペイント初期化
     */
    private void initPaint() {
        textPaint = new TextPaint();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // 位置
        textPaint.setTextAlign(Paint.Align.CENTER);
        // サイズ
        textPaint.setTextSize(textSize);
        // 色
        textPaint.setColor(textColor);
        // Clears the will-not-draw flag so that onDraw is called for this view.
        setWillNotDraw(false);
    }

    /**
     * 03. オーダーライド
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Layout is recomputed whenever the size changes, so itemHeight, centerX and topOffset
        // follow the current size.
        if (w != oldw || h != oldh) {
            computeLayout();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int i = 0; i < LETTER_COUNT; i++) {
            String letter = LETTERS.get(i);
            // The baseline sits 10 px above the bottom of slot i: with topOffset 0 and itemHeight
            // 50, slot 0 draws at y 40 and slot 12 at y 640.
            float y = topOffset + itemHeight * (i + 1) - 10;
            // Desenhar
            canvas.drawText(letter, centerX, y, textPaint);
        }
    }

    // タッチイベント
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Down, move and every other action trigger a selection, and only ACTION_UP marks it as
        // released. Returning true keeps the rest of the gesture coming to this view.
        int action = event.getAction();
        float y = event.getY();
        selectLetter(y, (action == MotionEvent.ACTION_UP));
        return true;
    }

    public interface OnLetterSelectListener {
        // index : 0 - 12
        // letter : 行の文字
        void onLetterSelected(int index, String letter, boolean isReleased);
    }

    // リスナー登録
    public void setOnLetterSelectListener(OnLetterSelectListener listener) {
        selectListener = listener;
    }

    /**
     * 04. メソッド
     */
    // バーレイアウト
    private void computeLayout() {
        int left = getPaddingLeft();
        topOffset = getPaddingTop();
        int right = getPaddingRight();
        int bottom = getPaddingBottom();
        // 幅
        int width = getWidth() - left - right;
        // 高さ
        barHeight = getHeight() - topOffset - bottom;

        // The centre is half the width left after padding, measured from the view's left edge.
        centerX = width / 2.0f;

        // 1 アイテムの高さ
        itemHeight = barHeight / (float) LETTER_SIZE;

    }

    // 選択アイテム
    private void selectLetter(float y, boolean isReleased) {
        float del = y - topOffset;
        // Scales the offset into the bar to a slot: with barHeight 650, a touch 120 px below
        // topOffset gives 120 / 650 * 13 = 2.4, truncated to 2. Touches above or below the bar are
        // clamped to the first or last slot.
        int index = (int) (del / barHeight * LETTER_SIZE);
        if (index < 0) {
            index = 0;
        } else if (index >= LETTER_SIZE) {
            index = LETTER_SIZE - 1;
        }

        // Without a listener, touches are consumed but ignored.
        if (selectListener != null) {
            selectListener.onLetterSelected(index, LETTERS.get(index), isReleased);
        }
    }

}
