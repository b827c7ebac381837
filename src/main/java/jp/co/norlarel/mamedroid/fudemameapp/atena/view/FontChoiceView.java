/*
 * Shows a white single-choice list of three fonts, with each row drawn in its own font loaded from
 * a file path, and keeps the chosen row index in selectedIndex. The constructor pairs each display
 * name with its path in FontListAdapter, checks the row at initialIndex, and updates selectedIndex
 * on every row click. Index 0, 1 and 2 match firstPath, secondPath and thirdPath in that order.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class FontChoiceView extends LinearLayout {
    public int selectedIndex;
    public String firstPath;
    public String secondPath;
    public String thirdPath;

    public FontChoiceView(Context context, String pathA, String pathB, String pathC, int initialIndex) {
        super(context);
        this.firstPath = pathA;
        this.secondPath = pathB;
        this.thirdPath = pathC;

        FontListAdapter adapter = new FontListAdapter(context, android.R.layout.simple_list_item_single_choice);
        adapter.addEntry("CR\uff23\uff06\uff27\u6d41\u9e97\u884c\u66f8\u4f5304", firstPath);
        adapter.addEntry("AR\u6977\u66f8\u4f53M04", secondPath);
        adapter.addEntry("AR\u30de\u30fc\u30ab\u30fc\u4f53E04", thirdPath);

        ListView listView = new ListView(context);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(adapter);

        // Set initial selection
        selectedIndex = initialIndex;
        // Marks the starting row as checked so its radio mark shows before any click.
        listView.setItemChecked(initialIndex, true);

        listView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Each click replaces selectedIndex with the clicked row's position.
        listView.setOnItemClickListener((adapterView, view, i, l) -> selectedIndex = i);

        addView(listView);
    }

    public static class FontListAdapter extends ArrayAdapter<String> {
        /**
         * Font file paths kept at the same index as their names in the adapter; entries must go
         * through addEntry so the two lists stay aligned.
         */
        private final ArrayList<String> paths = new ArrayList<>();

        public FontListAdapter(Context context, int checkable) {
            super(context, checkable);
        }

        public void addEntry(String name, String path) {
            add(name);
            paths.add(path);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            if (view != null) {
                // Loads the font file each time a row is bound, including when a recycled row view
                // is reused.
                Typeface tf = Typeface.createFromFile(paths.get(position));
                ((TextView) view).setTypeface(tf);
            }
            return view;
        }

    }
}
