/*
 * Shows a list of printer names, one row per string, inflating item_printer for new rows, reusing
 * recycled rows, and setting each row's text to the name at its position.
 */
package jp.co.norlarel.mamedroid.fudemameapp.designselect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Objects;

import jp.co.fudemame.fudeandroid.R;

public class PrinterAdapter extends ArrayAdapter<String> {
    private LayoutInflater inflater;

    public PrinterAdapter(Context context, List<String> objects) {
        // getView is overridden and does its own inflation, so it does not use the resource id
        // given here.
        super(context, -1, objects);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    protected void releaseInflater() {
        inflater = null;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            super.finalize();
        } finally {
            releaseInflater();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // If the inflater was released and no row is recycled, convertView stays null and
        // requireNonNull throws a NullPointerException.
        if (convertView == null && inflater != null) {
            convertView = inflater.inflate(R.layout.item_printer, parent, false);
        }

        TextView nameView = (TextView) Objects.requireNonNull(convertView).findViewById(R.id.textview_printer_item);
        nameView.setText(getItem(position));

        return convertView;
    }
}
