/*
 * Keeps one row per contact with a check box and builds the index sections used by
 * AddressBookAdapter. setItems sorts the list and rewrites the shared Sectioned.sections list,
 * which a wrapper copies when it is built, so a wrapper must be made after setItems and again
 * after any later setItems. Check state lives on the AppContacts objects (isCheckedAddress), so
 * redraws and getCheckedCount read it back from there. A tap on the row goes to
 * ContactCheckListener; a tap on the check area flips the state and reports it to
 * SelectionListener.
 */
package jp.co.norlarel.mamedroid.fudemameapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.api.http.CharClassifier;
import jp.co.norlarel.mamedroid.fudemameapp.api.http.KanaConverter;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.AppContacts;

/**
 * The address-book rows: contacts sorted and grouped into index sections (the kana rows by the
 * kana of the name, then Latin letters, digits and everything else), each with a check box. A tap
 * on the row opens the contact; a tap on the check box area checks or unchecks it. Like
 * ContactAdapter, the given list is sorted in place.
 */
public class ContactListAdapter extends RecyclerView.Adapter<ContactListAdapter.ContactViewHolder> implements AddressBookAdapter.Sectioned {

    /** Section keys in list order. */
    private static final String SECTION_KEYS = "あかさたなはまやらわA1#";

    private final LayoutInflater inflater;
    /**
     * Held by reference: the sort and the check flags change the caller's list and contact
     * objects.
     */
    private List<AppContacts> contacts;
    private ContactCheckListener contactCheckListener;
    private SelectionListener selectionListener;

    public ContactListAdapter(Context context, List<AppContacts> contacts) {
        this.inflater = LayoutInflater.from(context);
        // Grouping runs at construction, so the sections exist before any wrapper reads them.
        setItems(contacts);
    }

    /** Shows the given list: sorts it, rebuilds the sections and redraws. */
    public void setItems(List<AppContacts> contacts) {
        this.contacts = contacts;
        // Sections are rebuilt before notifying, so a redraw never sees the old grouping.
        groupContacts();
        notifyDataSetChanged();
    }

    public void setContactCheckListener(ContactCheckListener listener) {
        contactCheckListener = listener;
    }

    public void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
    }

    public int getCheckedCount() {
        int count = 0;
        // Counts over the whole list, not just the rows on screen.
        for (AppContacts contact : contacts) {
            if (contact.isCheckedAddress()) count++;
        }
        return count;
    }

    private static String title(AppContacts contact) {
        // Last kana, then first kana, with null as empty; the trim makes a blank kana count as
        // none.
        String kana = (contact.getLastkana() == null ? "" : contact.getLastkana())
                + (contact.getFirstkana() == null ? "" : contact.getFirstkana());
        return kana.trim();
    }

    private static String name(AppContacts contact) {
        String name = (contact.getLastname() == null ? "" : contact.getLastname())
                + (contact.getFirstname() == null ? "" : contact.getFirstname());
        return name.trim();
    }

    /**
     * The index letter of a contact, chosen by the first character of the kana or, without kana,
     * of the name. A kana first character counts only when it comes from the kana; otherwise "#".
     */
    private static String sectionKey(AppContacts contact) {
        String title = title(contact);
        String name = name(contact);
        // The kana leads; the name is used only when the kana is empty, and 0 marks both empty.
        char c = title.length() > 0 ? title.charAt(0) : (name.length() > 0 ? name.charAt(0) : 0);
        if (c == 0) return "#";
        // A gojuon first character is trusted only when it came from the kana; a name with no kana
        // that starts with one goes to "#".
        if (CharClassifier.isGojuon(c)) {
            if (title.length() == 0) return "#";
            // The key is the first character of the GOJUON_ROWS row that holds c.
            for (char[] row : CharClassifier.GOJUON_ROWS) {
                for (char kana : row) {
                    if (kana == c) return String.valueOf(row[0]);
                }
            }
            // A gojuon character found in no row also falls to "#".
            return "#";
        } else if (CharClassifier.isLatin(c)) {
            // A character CharClassifier.isLatin accepts goes under "A", and a digit under "1".
            return "A";
        } else if (Character.isDigit(c)) {
            return "1";
        }
        return "#";
    }

    private static String fold(String text) {
        // Comparisons use text passed through KanaConverter.toHiragana, then toHalfWidth, so
        // different spellings of the same kana sort together.
        return KanaConverter.toHalfWidth(KanaConverter.toHiragana(text));
    }

    private void groupContacts() {
        // Cleared even when contacts is null, so no sections from an earlier list stay behind.
        AddressBookAdapter.Sectioned.sections.clear();
        if (contacts == null) return;
        // Sections first, then contacts with kana before those without, each by the folded kana
        // or name (empty names first).
        Collections.sort(contacts, new Comparator<AppContacts>() {
            @Override
            public int compare(AppContacts lhs, AppContacts rhs) {
                // Sections sort by the index of their key in SECTION_KEYS.
                int bucket = SECTION_KEYS.indexOf(sectionKey(lhs)) - SECTION_KEYS.indexOf(sectionKey(rhs));
                if (bucket != 0) return bucket;
                String title1 = title(lhs);
                String title2 = title(rhs);
                // Inside a section, contacts with kana come before those without.
                if (TextUtils.isEmpty(title1) != TextUtils.isEmpty(title2)) {
                    return TextUtils.isEmpty(title1) ? 1 : -1;
                }
                if (!TextUtils.isEmpty(title1)) {
                    return fold(title1).compareTo(fold(title2));
                }
                // When neither has kana, the names are compared, and an empty name sorts first
                // because "" is less than any other string.
                return fold(name(lhs)).compareTo(fold(name(rhs)));
            }
        });
        // After the sort, a section starts wherever the key changes: keys あ, あ, か give sections
        // (0, あ) and (2, か).
        String previousKey = null;
        for (int i = 0; i < contacts.size(); i++) {
            String key = sectionKey(contacts.get(i));
            if (!key.equals(previousKey)) {
                AddressBookAdapter.Sectioned.sections.add(new AddressBookAdapter.Section(i, key));
                previousKey = key;
            }
        }
    }

    @Override
    public List<AddressBookAdapter.Section> getSections() {
        // Returns the shared list itself; AddressBookAdapter copies it.
        return AddressBookAdapter.Sectioned.sections;
    }

    @Override
    public int getItemCount() {
        return contacts == null ? 0 : contacts.size();
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.list_item_contact, parent, false);
        return new ContactViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ContactViewHolder holder, int position) {
        final AppContacts contact = contacts.get(position);
        // The trim drops the separating space when either part is missing.
        String displayName = String.format("%s %s",
                contact.getLastname() == null ? "" : contact.getLastname(),
                contact.getFirstname() == null ? "" : contact.getFirstname()).trim();
        holder.nameView.setText(displayName);
        holder.checkBox.setChecked(contact.isCheckedAddress());
        // A tap on the whole row only reports the contact; the check state is left as it is.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contactCheckListener != null) {
                    contactCheckListener.onContactSelected(contact);
                }
            }
        });
        // The check area writes the new state to the contact first, so a later rebind shows it;
        // the box is set directly and no notify call is made.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = !contact.isCheckedAddress();
                contact.setCheckedAddress(checked);
                holder.checkBox.setChecked(checked);
                if (selectionListener != null) {
                    selectionListener.onSelectionChanged(checked);
                }
            }
        });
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

    /** A contact's row was tapped. */
    public interface ContactCheckListener {
        void onContactSelected(AppContacts contact);
    }

    /** A check box was checked (true) or unchecked (false). */
    public interface SelectionListener {
        void onSelectionChanged(boolean isSelected);
    }
}
