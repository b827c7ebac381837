/*
 * A text view that, when inflated from XML, picks its typeface from a customFont attribute in the
 * app's namespace; the constructors that take an AttributeSet call applyCustomFont, and the
 * Context-only constructor keeps the default typeface.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;

public class CustomTextView extends android.support.v7.widget.AppCompatTextView {
    public CustomTextView(Context context) {
        super(context);
    }

    public void applyCustomFont(Context context, AttributeSet attrs) {
        if (!isInEditMode()) {
            Typeface typeface = null;
            String fontName = attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "customFont");
            if (fontName != null) {
                Log.d("EditText", "fontName :" + fontName);
                // Font família do sistema.
                if (fontName.contains("@")) {
                    typeface = Typeface.DEFAULT;
                } else {
                    typeface = Typeface.DEFAULT_BOLD;
                }
                if (typeface != null)
                    setTypeface(typeface);
            }
        }
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(context, attrs);
    }
}
