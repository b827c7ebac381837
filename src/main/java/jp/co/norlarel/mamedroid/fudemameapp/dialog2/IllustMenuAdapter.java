/*
 * Adapter that shows a list of menu labels as rows inflated from item_illust_menu, one label per
 * TextView. getItem returns the label string, which IllustMenuDialog compares against string
 * resources to decide the action.
 */
package jp.co.norlarel.mamedroid.fudemameapp.dialog2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import jp.co.fudemame.fudeandroid.R;

/**
 * イラストメニューアダプタ
 */

public class IllustMenuAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> items;

    public IllustMenuAdapter(List<String> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; rows are told apart by position or by their label.
        return 0;
    }

    /**
     * Inflates a new row on each call and ignores convertView; the annotation silences the lint
     * check for that pattern.
     */
    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.item_illust_menu, parent, false);
        TextView textView = (TextView) convertView.findViewById(R.id.textview_illust_menu);
        textView.setText(items.get(position));
        return convertView;
    }
}
