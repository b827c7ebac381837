/*
 * Shows one adjustable number as a text line followed by a minus and a plus button, and each click
 * moves the value by step and redraws the text. The setters only store fields, so a caller must
 * call updateText afterwards for the text to change, as CounterListView does after filling a row.
 */
package jp.co.norlarel.mamedroid.fudemameapp.bunmen.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

class CounterRow extends LinearLayout implements View.OnClickListener {
    protected String label;
    protected String unit;
    protected float  value = 0;
    /**
     * Amount that each button click adds or subtracts.
     */
    protected float  step = 0.1f;
    protected TextView valueText;
    protected Button minusButton;
    protected Button plusButton;

    public CounterRow(Context context) {
        super(context);
        LayoutParams layoutParams = null;

        valueText = new TextView(context);
        valueText.setGravity(Gravity.CENTER_VERTICAL);
        // The text and the button group both take weight 1, so they split the row's width in equal
        // halves; the two buttons split their half the same way.
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        valueText.setLayoutParams(layoutParams);
        addView(valueText);

        LinearLayout buttonLayout = new LinearLayout(context);
        buttonLayout.setOrientation(HORIZONTAL);
        buttonLayout.setGravity(Gravity.CENTER);
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        buttonLayout.setLayoutParams(layoutParams);
        addView(buttonLayout);

        minusButton = new Button(context);
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        minusButton.setLayoutParams(layoutParams);
        minusButton.setText(" － ");
        minusButton.setOnClickListener(this);
        buttonLayout.addView(minusButton);

        plusButton = new Button(context);
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        plusButton.setLayoutParams(layoutParams);
        plusButton.setText(" ＋ ");
        plusButton.setOnClickListener(this);
        buttonLayout.addView(plusButton);

        updateText();
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void updateText() {
        // Formats the value with one decimal under the Japanese locale, so value 1.5 with label A
        // and unit cm gives "A 1.5 cm".
        String text = label + " " + String.format(Locale.JAPAN, "%.1f", value) + " " + unit;
        valueText.setText(text);
    }

    @Override
    public void onClick(View view) {
        // Any click other than the plus button counts as minus; from 1.0, one plus click gives 1.1
        // and the text is rebuilt right away.
        if (view == plusButton) {
            value += step;
        } else {
            value -= step;
        }
        updateText();
    }

    public void setValue(float val) {
        value = val;
    }

    public float getValue() {
        return value;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
