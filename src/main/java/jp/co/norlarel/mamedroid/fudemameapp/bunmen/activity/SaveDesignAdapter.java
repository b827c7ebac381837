/*
 * Binds each saved design entry to a row inflated from the layout given to the constructor. Each
 * row shows the entry's picture file decoded into its image and the entry's formatted date and
 * time. Rows scrolled out of sight are reused.
 */
package jp.co.norlarel.mamedroid.fudemameapp.bunmen.activity;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.draw.HistoryEntry;

/**
 * Rows of the saved designs: the design's picture, the date and the time it was saved.
 */
public class SaveDesignAdapter extends ArrayAdapter<HistoryEntry> {
    private final int layoutId;

    public SaveDesignAdapter(Context context, int layoutId, List<HistoryEntry> entries) {
        super(context, layoutId, entries);
        this.layoutId = layoutId;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            // Rows are inflated only when the list has none to reuse; a reused row gets all three
            // views set again below, so no old values remain.
            convertView = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
        }
        HistoryEntry entry = getItem(position);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.imageview_save_design);
        // entry.name is used as the picture's file path, and the file is decoded at full size each
        // time a row is shown.
        imageView.setImageBitmap(BitmapFactory.decodeFile(entry.name));
        ((TextView) convertView.findViewById(R.id.textview_save_design_date)).setText(entry.formatDate());
        ((TextView) convertView.findViewById(R.id.textview_save_design_time)).setText(entry.formatTime());
        return convertView;
    }
}
