/*
 * Shows a list of choices in a dialog and reports the picked entry to a listener. Plain string
 * arrays go through StringItemAdapter and report the tapped string. Lists of string pairs go
 * through PairItemAdapter, which shows and reports the second element, or an empty string for
 * shorter entries. Each tap closes the dialog and clears the shared singleton, so the next
 * getInstance builds a fresh picker.
 */
package jp.co.norlarel.mamedroid.fudemameapp.export;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.atena.view.CustomTextView;
import jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget.AlertDialogHelper;

/**
 * セレクトリストなどのアイテムを選んで取得
 */

public class ItemPicker {
    /**
     * Created lazily by getInstance and reset to null after each selection.
     */
    private static ItemPicker instance;

    // 敬称リスト
    public void showHonorifics(final Context context, final  ItemSelectListener listener) {
        // Honorific choices come from a string-array resource and are shown as a plain string
        // list.
        String[] list = context.getResources().getStringArray(R.array.honorific_array);
        showStringList(context, list, listener);
    }

    /**
     * Creates the picker on the first call, or after a selection has cleared it.
     */
    public static ItemPicker getInstance(){
        if(instance == null){
            instance = new ItemPicker();
        }
        return instance;
    }


    public void showSettingsList(final Context context, final  ItemSelectListener listener) {
        // Entries are the genderEntries pairs held by TypefaceCache, so a tap reports the second
        // element of its pair.
        ArrayList<String[]> list = TypefaceCache.getInstance(context).genderEntries;
        showPairList(context, list, listener);
    }


    public void showStringList(final Context context, final String[] list, final ItemSelectListener listener) {
        final ListView listView = new ListView(context);
        final AlertDialogHelper dialogHelper = AlertDialogHelper.createViewDialog(context, listView, "閉じる");
        // The dialog width comes from a dimension resource converted to pixels.
        dialogHelper.setWidth(context.getResources().getDimension(R.dimen.ocr_kinof_width));
        listView.setAdapter(new StringItemAdapter(context, android.R.layout.simple_list_item_1, list));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // The adapter holds Strings, so this cast matches every row.
                String item = (String) (parent.getItemAtPosition(position));

                if (listener != null) {
                    listener.onItemSelected(item);
                }
                // The dialog is dismissed after notifying, so the listener runs while the dialog
                // is still shown.
                dialogHelper.dismiss();
                instance = null;

            }
        });
    }

    public void showPairList(final Context context, final ArrayList<String[]> list, final ItemSelectListener listener) {
        final ListView listView = new ListView(context);
        final AlertDialogHelper dialogHelper = AlertDialogHelper.createViewDialog(context, listView, "閉じる");
        dialogHelper.setWidth(context.getResources().getDimension(R.dimen.ocr_kinof_width));
        listView.setAdapter(new PairItemAdapter(context, android.R.layout.simple_list_item_1, list));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                final String[] item = (String[]) (parent.getItemAtPosition(position));
                // Entries with fewer than two elements report an empty string instead of reading
                // item[1].
                if (listener != null && item.length >= 2) {
                    listener.onItemSelected(item[1]);
                } else if (listener != null) {
                    listener.onItemSelected("");
                }
                dialogHelper.dismiss();
                instance = null;
            }
        });
    }

    private static class StringItemAdapter extends ArrayAdapter<String> {
        // positions stores IDs keyed by item
        HashMap<String, Integer> positions = new HashMap<String, Integer>();
        private final Context context;

        public StringItemAdapter(Context context, int resource, String[] values) {
            super(context, resource, values);
            for (int i = 0; i < values.length; ++i) {
                positions.put(values[i], i);
            }
            this.context = context;
        }

        /**
         * Looks the ID up by value rather than by position, which together with hasStableIds lets
         * the list track rows by content.
         */
        @Override
        public long getItemId(int position) {
            final String item = getItem(position);
            return positions.get(item);
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses recycled rows and inflates the custom row layout only when none is supplied.
            if (convertView == null) {
                final LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.pre_textview_datakind_set_layout, parent, false);
            }

            if (convertView != null) {
                TextView t = (CustomTextView) convertView.findViewById(R.id.txt_title);
                t.setTextColor(ContextCompat.getColor(context, R.color.black));
                t.setText(getItem(position));
            }
            return convertView;
        }
    }

    private static class PairItemAdapter extends ArrayAdapter<String[]> {
        // positions stores IDs keyed by item
        HashMap<String[], Integer> positions = new HashMap<String[], Integer>();
        private final Context context;

        public PairItemAdapter(Context context, int resource, List<String[]> values) {
            super(context, resource, values);
            for (int i = 0; i < values.size(); ++i) {
                positions.put(values.get(i), i);
            }
            this.context = context;
        }

        @Override
        public long getItemId(int position) {
            final String[] item = getItem(position);
            return positions.get(item);
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                final LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.pre_textview_datakind_set_layout, parent, false);
            }

            if (convertView != null) {
                TextView t = (CustomTextView) convertView.findViewById(R.id.txt_title);
                t.setTextColor(ContextCompat.getColor(context, R.color.black));
                // Shows the second element as the label, matching what a tap reports.
                if (getItem(position).length >= 2) {
                    t.setText(getItem(position)[1]);
                } else {
                    t.setText("");
                }
            }
            return convertView;
        }
    }


    /**
     * Receives a String from either list; the Object type lets both lists share one callback.
     */
    public interface ItemSelectListener {
        public void onItemSelected(final Object item);
    }
}
