/*
 * Stacks CounterRow views vertically on a white background; addCounter builds, labels and appends
 * a row, and getValue reads a row's current value back by its position.
 */
package jp.co.norlarel.mamedroid.fudemameapp.bunmen.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;

public class CounterListView extends LinearLayout {
    public CounterListView(Context context) {
        super(context);

        this.setBackgroundColor(Color.WHITE);
        this.setOrientation(VERTICAL);

    }

    /**
     * Gives the new row id 0.
     */
    public void addCounter(String label, String unit, float val) {
        addCounter(label, unit, val, 0);
    }

    public void addCounter(String label, String unit, float val, int id) {
        CounterRow c = new CounterRow(getContext());
        c.setLabel(label);
        c.setUnit(unit);
        c.setId(id);
        c.setValue(val);
        c.updateText();
        addView(c);
    }

    /**
     * An index at or past the row count yields 0 instead of a row value.
     */
    public float getValue(int index) {
        if (getChildCount() <= index) {
            return 0;
        }
        CounterRow c = (CounterRow)getChildAt(index);
        return c.getValue();
    }
}
