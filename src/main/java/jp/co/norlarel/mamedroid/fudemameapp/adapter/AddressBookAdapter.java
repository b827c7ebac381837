/*
 * Merges header rows into a wrapped sectioned adapter. The constructor reads the wrapped adapter's
 * sections once and gives each header a list position. Every position-based call then either lands
 * on a header, drawn here from the given layout and text view, or is shifted back to the wrapped
 * adapter's own position. getPositionForSection turns a letter-bar index into a header position to
 * jump to. Sections are read only at construction, so after the wrapped adapter regroups its rows
 * a new wrapper is needed.
 */
package jp.co.norlarel.mamedroid.fudemameapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a sectioned list adapter and puts a header row (the section's index letter) before each
 * section. Positions of the wrapped adapter move down by the number of headers before them.
 */
public class AddressBookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** The index letters of the letter bar, in bar order. */
    private static final String INDEX_LETTERS = "あかさたなはまやらわA1#";
    /**
     * View type of header rows; the wrapped adapter's view types pass through unchanged, so they
     * must not use this value.
     */
    private static final int TYPE_SECTION = -1;

    private final LayoutInflater inflater;
    private final int sectionLayoutId;
    private final int sectionTextId;
    private final RecyclerView.Adapter inner;
    /**
     * Kept in the wrapped adapter's order, so sectionedPosition rises along the list, which
     * innerPosition relies on.
     */
    private final List<Section> sections = new ArrayList<>();

    public AddressBookAdapter(Context context, int sectionLayoutId, int sectionTextId, RecyclerView.Adapter inner) {
        this.inflater = LayoutInflater.from(context);
        this.sectionLayoutId = sectionLayoutId;
        this.sectionTextId = sectionTextId;
        this.inner = inner;
        // Copied, because the shared list is rebuilt by the next sectioned adapter made.
        for (Section section : ((Sectioned) inner).getSections()) {
            // Each earlier header pushes this one down a row: sections at wrapped rows 0 and 3 get
            // headers at 0 and 4, wrapped rows 0 to 2 sit at 1 to 3, and wrapped row 3 sits at 5.
            section.sectionedPosition = section.firstPosition + sections.size();
            sections.add(section);
        }
    }

    /**
     * The list position of the header of the section for the index letter at the given place of
     * the letter bar, or null when the list has no such section.
     */
    public Integer getPositionForSection(int index) {
        // An index outside the bar gives null instead of an exception.
        if (index < 0 || index >= INDEX_LETTERS.length()) return null;
        String letter = String.valueOf(INDEX_LETTERS.charAt(index));
        // The first section whose title equals the letter wins; a letter with no rows in the list
        // gives null.
        for (Section section : sections) {
            if (letter.equals(section.title)) {
                return section.sectionedPosition;
            }
        }
        return null;
    }

    /**
     * The header at exactly this position, or null for a row of the wrapped adapter; a linear
     * search on every call.
     */
    private Section sectionAt(int position) {
        for (Section section : sections) {
            if (section.sectionedPosition == position) return section;
        }
        return null;
    }

    /**
     * Counts the headers at or before the position. With headers at 0 and 4, position 5 passes
     * both and maps to 3, and position 2 passes one and maps to 1.
     */
    private int innerPosition(int position) {
        int offset = 0;
        for (Section section : sections) {
            if (section.sectionedPosition > position) break;
            offset++;
        }
        return position - offset;
    }

    @Override
    public int getItemViewType(int position) {
        if (sectionAt(position) != null) return TYPE_SECTION;
        return inner.getItemViewType(innerPosition(position));
    }

    @Override
    public int getItemCount() {
        // The header count is added only when there are rows, so an empty wrapped adapter also
        // hides every header.
        int count = inner.getItemCount();
        // An empty list shows no headers.
        return count == 0 ? 0 : count + sections.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_SECTION) {
            View view = inflater.inflate(sectionLayoutId, parent, false);
            return new SectionViewHolder(view, sectionTextId);
        }
        return inner.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Section section = sectionAt(position);
        if (section != null) {
            ((SectionViewHolder) holder).titleView.setText(section.title);
        } else {
            // The wrapped adapter is raw, hence the unchecked call; it gets its own position,
            // never the shifted one.
            inner.onBindViewHolder(holder, innerPosition(position));
        }
    }

    static class SectionViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;

        SectionViewHolder(View itemView, int textId) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(textId);
        }
    }

    /**
     * One section: its index letter and the position of its first row in the wrapped adapter.
     */
    public static class Section {
        /**
         * Row of the wrapped adapter where the section starts.
         */
        int firstPosition;
        /**
         * Header position in the merged list, set by the wrapper's constructor.
         */
        int sectionedPosition;
        String title;

        public Section(int firstPosition, String title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }
    }

    /**
     * A list adapter grouped into sections. The list is shared: each sectioned adapter clears and
     * rebuilds it when it groups its rows.
     */
    public interface Sectioned {
        /**
         * An interface field is implicitly public static final, so this one list is shared by
         * every implementation and every reader.
         */
        List<Section> sections = new ArrayList<>();

        List<Section> getSections();
    }
}
