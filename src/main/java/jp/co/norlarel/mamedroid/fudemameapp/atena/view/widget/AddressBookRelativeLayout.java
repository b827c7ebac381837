/*
 * Hosts a vertically scrolling contact list beside a letter bar. Inflating the layout into this
 * view sets up the RecyclerView with a linear layout manager and a divider decoration. Picking a
 * letter shows a large letter tip and jumps the list to that letter's section. Data comes through
 * either adapter setter, each of which wraps the given source in a sectioned adapter whose section
 * lookup drives the scroll. Until an adapter is set, picking a letter only shows or hides the tip.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.atena.view.LetterSearchBar;
import jp.co.norlarel.mamedroid.fudemameapp.adapter.AddressBookAdapter;
import jp.co.norlarel.mamedroid.fudemameapp.adapter.ContactAdapter;
import jp.co.norlarel.mamedroid.fudemameapp.adapter.ContactListAdapter;

public class AddressBookRelativeLayout extends RelativeLayout {

    /**
     * Kept so the adapter setters can build the sectioned adapter after construction.
     */
    private final Context context;
    private RecyclerView recyclerView;

    private FrameLayout letterTipFrame;
    private TextView letterTipView;

    /**
     * Held as a field so the letter listener can scroll with an exact offset.
     */
    private LinearLayoutManager layoutManager;
    /**
     * Null until a setter runs, which the letter listener checks. Each setter call replaces it.
     */
    private AddressBookAdapter adapter;

    public AddressBookRelativeLayout(Context context) {
        this(context, null);
    }

    /**
     * Wraps the source with the section header layout and its text view id. The new adapter
     * replaces any earlier one on the RecyclerView.
     */
    public void setAdapter(ContactListAdapter adapter) {
        this.adapter = new AddressBookAdapter(context, R.layout.list_item_section_address_book, R.id.text_view_section, adapter);
        this.recyclerView.setAdapter(this.adapter);
    }

    /**
     * Same wrapping as setAdapter, for a ContactAdapter source.
     */
    public void setAdapterImportContact(ContactAdapter adapter) {
        this.adapter = new AddressBookAdapter(context, R.layout.list_item_section_address_book, R.id.text_view_section, adapter);
        this.recyclerView.setAdapter(this.adapter);
    }

    public AddressBookRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other constructors chain down to this one, so initViews runs once per instance.
     */
    public AddressBookRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews(context);
    }

    private void initViews(Context context) {
        // Passing this as the root attaches the inflated children here, so the lookups below
        // search inside this view.
        View view = LayoutInflater.from(context).inflate(R.layout.list_address_book, this);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_address_list);

        LetterSearchBar letterBar = (LetterSearchBar) view.findViewById(R.id.letter_bar_view);
        this.letterTipFrame = (FrameLayout) view.findViewById(R.id.frame_letter_tip);
        this.letterTipView = (TextView) view.findViewById(R.id.text_view_letter_tip);

        this.layoutManager = new LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false);
        this.recyclerView.setLayoutManager(this.layoutManager);
        // Tells the RecyclerView that adapter changes do not change its own size, which spares a
        // relayout of the container.
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.addItemDecoration(new DrawableItemDecoration(this.context,
                ContextCompat.getDrawable(this.context, R.drawable.ic_divider_horizontal_gray)));


        letterBar.setOnLetterSelectListener(new LetterSearchBar.OnLetterSelectListener() {
            @Override
            public void onLetterSelected(int position, String letter, boolean hide) {
                // When hide is true, the tip and its frame both disappear. Otherwise both show,
                // with the selected letter.
                if (hide) {
                    letterTipView.setVisibility(GONE);
                    letterTipFrame.setVisibility(GONE);
                } else {
                    letterTipView.setVisibility(VISIBLE);
                    letterTipFrame.setVisibility(VISIBLE);
                    letterTipView.setText(letter);
                }

                // Scrolls only when an adapter with rows exists. A null section position leaves
                // the list where it is.
                if (adapter != null && adapter.getItemCount() > 0) {
                    Integer scroll = adapter.getPositionForSection(position);
                    if (scroll != null) {
                        // An offset of 0 puts the section's first row at the top edge, rather than
                        // just scrolling it into view.
                        layoutManager.scrollToPositionWithOffset(scroll, 0);
                    }
                }
            }
        });
    }
}
