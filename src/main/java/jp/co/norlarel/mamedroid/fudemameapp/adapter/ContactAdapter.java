/*
 * Shows LabeledValue contacts as checkable rows grouped into index sections. The constructor
 * records already-primary contacts as selected. groupContacts then sorts the caller's list in
 * place and buckets each entry by the first character of its type, or of its value when the type
 * is empty. buildSections turns the buckets into offset sections in
 * AddressBookAdapter.Sectioned.sections. That list is an interface field and therefore static, so
 * it is shared by every Sectioned adapter, and groupContacts clears it. Tapping a row flips the
 * item's primary flag, updates the selection list and reports the new state to the listener.
 */
package jp.co.norlarel.mamedroid.fudemameapp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.api.http.CharClassifier;
import jp.co.norlarel.mamedroid.fudemameapp.api.http.KanaConverter;
import jp.co.norlarel.mamedroid.fudemameapp.contact.model.LabeledValue;

public class ContactAdapter extends RecyclerView.Adapter implements AddressBookAdapter.Sectioned {

    /**
     * Set only by buildSections as the sum of all bucket sizes. It stays 0 when there are no
     * contacts.
     */
    private int itemCount = 0;

    private final ArrayList<LabeledValue> selectedContacts;
    private LinkedHashMap<String, List<LabeledValue>> sectionMap;
    /**
     * This is the caller's own list object. sortContacts reorders it in place, so positions and
     * the caller both see the sorted order.
     */
    private final List<LabeledValue> contacts;
    private OnSelectionChangedListener selectionListener;

    private final LayoutInflater inflater;

    public ContactAdapter(Context context, List<LabeledValue> contacts) {
        this.contacts = contacts;
        this.inflater = LayoutInflater.from(context);

        // Pre populate if there is any pre selected contacts need to be sent.
        selectedContacts = new ArrayList<>();
        for (LabeledValue contact : this.contacts) {
            if (contact.isPrimary()) {
                selectedContacts.add(contact);
            }
        }
        // Runs after seeding the selection, so sorting does not change which contacts start as
        // selected.
        groupContacts();
    }

    /**
     * Keys come out of the LinkedHashMap in insertion order, which follows the sorted list. Each
     * section's offset is the running total of the earlier bucket sizes. For example, buckets of
     * 3, 2 and 4 items give offsets 0, 3 and 5, and itemCount becomes 9.
     */
    private void buildSections() {
        Set<String> keys = sectionMap.keySet();
        String[] orderedKeys = new String[keys.size()];
        ArrayList<String> rearrangedKeys = new ArrayList<>();
        int previousOffset = 0;

        keys.toArray(orderedKeys);
        if (orderedKeys.length > 0) {

            // Reorder the bucket "#".
            if ((!TextUtils.isEmpty(orderedKeys[0])) && orderedKeys[0].equals("#")) {
                rearrangedKeys.addAll(Arrays.asList(orderedKeys).subList(1, orderedKeys.length));
                rearrangedKeys.add(orderedKeys[0]);
            } else {
                Collections.addAll(rearrangedKeys, orderedKeys);
            }

            // Build sections for RecyclerView index.
            for (int i = 0; i < rearrangedKeys.size(); i ++) {
                AddressBookAdapter.Section section = new AddressBookAdapter.Section(previousOffset, rearrangedKeys.get(i));
                AddressBookAdapter.Sectioned.sections.add(section);
                // Every key here came from sectionMap, so get never returns null.
                previousOffset += Objects.requireNonNull(sectionMap.get(rearrangedKeys.get(i))).size();
            }
            itemCount = previousOffset;
        }
    }

    private void groupContacts() {

        sectionMap = new LinkedHashMap<>();
        // The shared static list is emptied so sections from an earlier build or another adapter
        // do not pile up.
        AddressBookAdapter.Sectioned.sections.clear();
        String key;
        String name;
        String title;
        
        // Sorting before bucketing makes the map's insertion order match the display order.
        sortContacts();

        for (int i = 0; i < contacts.size(); i++) {
            name = TextUtils.isEmpty(contacts.get(i).getValue()) ? "" :
                    contacts.get(i).getValue().trim();
            title = TextUtils.isEmpty(contacts.get(i).getType()) ? "" :
                    contacts.get(i).getType().trim();

            // The type wins over the value. When both are empty, c is 0 and the entry goes into
            // "#".
            char c;
            if (title.length() > 0) {
                c = title.charAt(0);

            } else if (name.length() > 0) {
                c = name.charAt(0);
            } else {
                c = 0;
            }
            key = String.valueOf(c);
            // Gojuon
            if (c != 0) {
                if (CharClassifier.isGojuon(c)) {
                    if (title.length() > 0) {
                        // The key becomes the first character of the GOJUON_ROWS row that contains
                        // c, so every character of a row shares one section. If c appears in no
                        // row, the key stays c itself.
                        rows:
                        for (int g = 0; g < CharClassifier.GOJUON_ROWS.length; g ++) {
                            for (int s = 0; s < CharClassifier.GOJUON_ROWS[g].length; s++) {
                                if (c == CharClassifier.GOJUON_ROWS[g][s]) {
                                    key = String.valueOf(CharClassifier.GOJUON_ROWS[g][0]);
                                    break rows;
                                }
                            }
                        }
                    } else {
                        // A kana initial taken from the value alone, with no type, goes to "#".
                        // This matches sortContacts placing such entries in its last group.
                        key = "#";
                    }
                }else if (CharClassifier.isLatin(c)) {
                    key = "A";
                } else if (Character.isDigit(c)) {
                    key = "1";
                } else {
                    key = "#";
                }
            } else {
                key = "#";
            }

            // The bucket is created on first use. Putting it back again after later additions is
            // harmless.
            List<LabeledValue> sectionContacts =  sectionMap.get(key);
            if (sectionContacts == null) {
                sectionContacts = new ArrayList<>();
            }
            sectionContacts.add(contacts.get(i));
            // Add to map
            sectionMap.put(key, sectionContacts);
        }

        buildSections();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // The position indexes the sorted list directly, which lines up with the section offsets
        // built from it.
        if (contacts != null && contacts.size() > 0) {
            final LabeledValue item = contacts.get(position);
            if (item != null) {
                if (!TextUtils.isEmpty(item.getValue())) {
                    ((ContactViewHolder) holder).nameView.setText(String.valueOf(item.getValue()).trim());
                } else {
                    ((ContactViewHolder) holder).nameView.setText("");
                }

                final LabeledValue finalItem = contacts.get(position);
                ((ContactViewHolder) holder).layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Taps change nothing unless a selection listener is set.
                        if (finalItem != null && selectionListener != null) {
                            if (((ContactViewHolder) holder).checkBox.isChecked()) {
                                finalItem.setPrimary(false);
                                ((ContactViewHolder) holder).checkBox.setChecked(false);

                                // Drop the selection recorded for this position.
                                for (LabeledValue contact : selectedContacts) {
                                    if (contact.getSortOrder() == position) {
                                        selectedContacts.remove(contact);
                                        break;
                                    }
                                }
                            } else {
                                finalItem.setPrimary(true);
                                ((ContactViewHolder) holder).checkBox.setChecked(true);
                                selectedContacts.add(finalItem);
                                // The position is stored in sortOrder so a later uncheck of this
                                // row can find the entry.
                                finalItem.setSortOrder(position);
                            }
                            // Reports the item's new primary state, true after a check and false
                            // after an uncheck.
                            selectionListener.onSelectionChanged(finalItem.isPrimary());
                        }
                    }
                });

                ((ContactViewHolder) holder).checkBox.setChecked(finalItem.isPrimary());
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.list_item_contact, parent, false);
        return new ContactViewHolder(view);
    }

    @Override
    public List<AddressBookAdapter.Section> getSections() {
        return AddressBookAdapter.Sectioned.sections;
    }

    public static class ContactViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public CheckBox checkBox;
        public RelativeLayout layout;
        public ContactViewHolder(View itemView) {
            super(itemView);

            checkBox = itemView.findViewById(R.id.check_box_contact);
            nameView = itemView.findViewById(R.id.text_view_display_name);
            layout = itemView.findViewById(R.id.layout_check_box_contact);
        }
    }

    /**
     * Entries with a type sort before entries without one. Types are compared after hiragana and
     * half-width conversion. Entries without a type are compared by value, with empty values
     * first. Equal types return 0 without looking at values, and Collections.sort is stable, so
     * such ties keep their existing order.
     */
    public void sortContacts() {
        if (contacts != null && contacts.size() != 0) {
            Collections.sort(contacts, new Comparator<LabeledValue>() {
                @Override
                public int compare(LabeledValue lhs, LabeledValue rhs) {
                    // A null lhs returns -1 even when rhs is also null.
                    if (lhs == null) {
                        return -1;
                    } else if (rhs == null) {
                        return 1;
                    }
                    if (lhs == rhs) {
                        return 0;
                    }
                    String title1 = lhs.getType();
                    String title2 = rhs.getType();

                    if ((TextUtils.isEmpty(title1)) &&
                            (!TextUtils.isEmpty(title2))) {
                        return 1;
                    }
                    if ((!TextUtils.isEmpty(title1)) &&
                            (TextUtils.isEmpty(title2))) {
                        return -1;
                    }

                    if ((!TextUtils.isEmpty(title1)) &&
                            (!TextUtils.isEmpty(title2))) {
                        if (title1.equals(title2)) {
                            return 0;
                        }
                        title1 = KanaConverter.toHiragana(title1);
                        title2 = KanaConverter.toHiragana(title2);
                        title1 = KanaConverter.toHalfWidth(title1);
                        title2 = KanaConverter.toHalfWidth(title2);

                        // The converted strings are compared by UTF-16 code unit order.
                        return title1.compareTo(title2);
                    }

                    String name1 = lhs.getValue();
                    String name2 = rhs.getValue();

                    if (TextUtils.isEmpty(name1)) {
                        return TextUtils.isEmpty(name2) ? 0 : -1;
                    }
                    if (TextUtils.isEmpty(name2)) {
                        return 1;
                    }
                    if (name1.equals(name2)) {
                        return 0;
                    }

                    name1 = KanaConverter.toHiragana(name1);
                    name2 = KanaConverter.toHiragana(name2);
                    name1 = KanaConverter.toHalfWidth(name1);
                    name2 = KanaConverter.toHalfWidth(name2);
                    return name1.compareTo(name2);
                }
            });

            // Regroup: kana, Latin letters, digits, then everything else.
            List<LabeledValue> gojuons = new ArrayList<>();
            List<LabeledValue> chars = new ArrayList<>();
            List<LabeledValue> numbers = new ArrayList<>();
            List<LabeledValue> others = new ArrayList<>();

            // This is a stable partition using the same initial-character rules as groupContacts,
            // so each bucket's entries end up contiguous.
            for (int i = 0; i < contacts.size(); i++) {
                String title = contacts.get(i).getType();
                String name = contacts.get(i).getValue();

                char c;
                if (title != null && title.length() > 0) {
                    c = title.charAt(0);

                } else if (name != null && name.length() > 0) {
                    c = name.charAt(0);
                } else {
                    c = 0;
                }
                if (CharClassifier.isGojuon(c)) {
                    if (title != null && title.length() > 0)
                        gojuons.add(contacts.get(i));
                    else
                        others.add(contacts.get(i));
                } else if (CharClassifier.isLatin(c)) {
                    chars.add(contacts.get(i));
                } else if (Character.isDigit(c)) {
                    numbers.add(contacts.get(i));
                } else {
                    others.add(contacts.get(i));
                }
            }
            // Rebuilds the caller's list in place, so that list must be mutable.
            contacts.clear();
            contacts.addAll(gojuons);
            contacts.addAll(chars);
            contacts.addAll(numbers);
            contacts.addAll(others);
        }
    }

    /**
     * Must be called for row taps to have any effect.
     */
    public void setSelectionListener(OnSelectionChangedListener listener) {
        selectionListener = listener;
    }

    public interface OnSelectionChangedListener {
        void onSelectionChanged(boolean isSelected);
    }
}
