/*
 * An edit text that shows its hint as ordinary text in the txt_no colour and tells real input
 * apart by that colour. Focus clears an untouched hint and switches to txt_yes; losing focus with
 * nothing typed puts the hint back. getTextOcr and setTextOcr read and write values through this
 * scheme, turning the hint into an empty string and back. Enter hides the soft keyboard while
 * enterClosesKeyboard is true, and an optional customFont attribute sets the typeface.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.export.TypefaceCache;

public class SingleLineEditView extends android.support.v7.widget.AppCompatEditText implements View.OnKeyListener {
    private String hintText;
    private final Context context;
    public boolean enterClosesKeyboard;

    public SingleLineEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        hintText = "";
        enterClosesKeyboard = true;
        this.context = context;
        applyCustomFont(context, attrs);
        initialize();
    }

    public SingleLineEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        hintText = "";
        enterClosesKeyboard = true;
        this.context = context;
        applyCustomFont(context, attrs);
        initialize();
    }

    /**
     * Without attributes no custom font is applied, and the hint ends up as the initially empty
     * text.
     */
    public SingleLineEditView(Context context) {
        super(context);
        hintText = "";
        enterClosesKeyboard = true;
        this.context = context;
        initialize();
    }

    private void initialize() {
        // Every constructor sets hintText to empty just before, so the current text, normally from
        // the layout, always becomes the hint and gets the hint colour.
        if (hintText.equals("")) {
            hintText = getText().toString();
            setTextColor(ContextCompat.getColor(context, R.color.txt_no));
        }
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Text is cleared only when it equals the hint and still has the hint colour,
                    // so typed words that match the hint are kept.
                    if (hintText.equals(getText().toString())) {
                        if (getCurrentTextColor() == ContextCompat.getColor(context, R.color.txt_no)) {
                            setText("");
                        }
                    }
                    setTextColor(ContextCompat.getColor(context, R.color.txt_yes));
                } else {
                    // Leaving the field empty restores the hint in the hint colour.
                    if (getText().toString().equals("")) {
                        setText(hintText);
                        setTextColor(ContextCompat.getColor(context, R.color.txt_no));
                    } else {
                        setTextColor(ContextCompat.getColor(context, R.color.txt_yes));
                    }
                }
            }
        });
        setOnKeyListener(this);
    }

    public void applyCustomFont(Context context, AttributeSet attrs) {
    	// In the layout editor's preview no font is loaded.
    	if (isInEditMode()) {
    		return;
    	}
        // The value is either a font name or @ followed by a number. For @123, substring(1) gives
        // 123, which is parsed and passed to TypefaceCache; a non-numeric rest throws
        // NumberFormatException.
        String fontName = attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "customFont");
        if (fontName != null) {
        	Log.d("EditText", "fontName :" + fontName);
        	Typeface customFont;
        	if(fontName.indexOf("@") >= 0) {
                customFont  = TypefaceCache.getTypeface(context, Integer.parseInt(fontName.substring(1, fontName.length())));
            } else {
                customFont = TypefaceCache.getTypeface(context, fontName);
            }
        	if (customFont == null) {
        		return;
        	}
            setTypeface(customFont);
        }
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        super.setTypeface(tf, style);
    }

    public String getTextOcr() {
        String text = getText().toString();
        // Text equal to the hint counts as empty only while it has the hint colour, matching the
        // focus rule.
        if (text.equals(hintText) && getCurrentTextColor() == ContextCompat.getColor(context, R.color.txt_no)) {
            return "";
        }
        return text;
    }

    public void setTextOcr(String text) {
        // An empty value shows the hint in the hint colour; the argument must not be null, because
        // equals is called on it.
        if (text.equals("")) {
            setTextColor(ContextCompat.getColor(context, R.color.txt_no));
            setText(hintText);
        } else {
            setTextColor(ContextCompat.getColor(context, R.color.txt_yes));
            setText(text);
        }
    }

    private void hideKeyboard() {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down of Enter is consumed, so the up event and all other keys get normal
        // handling; with enterClosesKeyboard false, Enter is not consumed here.
        if (enterClosesKeyboard && event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            hideKeyboard();
            return true;
        }
        return false;
    }
}
