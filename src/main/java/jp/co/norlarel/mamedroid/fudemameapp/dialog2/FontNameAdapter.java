/*
 * Adapter that turns a list of FontItem objects into list rows, each showing the item's name in a
 * TextView inflated from item_font_name. Rows are inflated once and then reused through
 * convertView, and getItem hands back the FontItem itself. The list is held by reference, not
 * copied, so it is shared with the caller.
 */
package jp.co.norlarel.mamedroid.fudemameapp.dialog2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.util.FontItem;

/**
 * フォントメニューアダプタ
 */

public class FontNameAdapter extends BaseAdapter {
    private final Context context;
    private final List<FontItem> fonts;

    public FontNameAdapter(List<FontItem> items, Context context) {
        this.fonts = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return fonts.size();
    }

    @Override
    public Object getItem(int position) {
        return fonts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart; callers must go by position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled row is offered; a reused row keeps its old layout and
        // only its text is replaced below, so any other per-row state would also have to be reset
        // here.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_font_name, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.textview_font_name);
        textView.setText(fonts.get(position).getName());
        return convertView;
    }
}
