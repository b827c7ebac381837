/*
 * Keeps an editable list of EditItemView children inside the edit_partial_array layout, with items
 * holding the data objects and itemViews holding their views. The add button calls addItem, which
 * gets a default object from createDefaultItem and a view from createItemView; both return null
 * here, so subclasses provide the real ones. Deletion goes through a confirmation dialog in
 * deleteListener. onDetach passes the detach hook on to every child before dropping the lists. Its
 * ItemActionListener is the type EditItemView uses for its click callbacks.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.detail.ItemWithEntries;

public class ObjectListEditor extends EditItemView {

    public interface ItemActionListener {
        public void onAction(Object item, int n);
    }

    /**
     * Holds the inflated list layout; createLayout reads this field, not the inherited rootView.
     */
    protected ViewGroup rootView2;
    protected ViewGroup contentContainer;
    protected Context context2;
    protected TextView addTitleView;
    protected ItemWithEntries contacts;
    protected ItemActionListener deleteListener;

    public ArrayList<Object> items;
    public ArrayList<EditItemView> itemViews;

    protected ItemActionListener clickListener2;

    public ObjectListEditor(Context context) {
        super(context);
        createLayout(context);
    }

    /**
     * inflateView must set rootView2 first, because the addView call and all the lookups read it.
     */
    protected ViewGroup createLayout(Context context) {
        context2 = context;
        LinearLayout parentView = new LinearLayout(getContext());
        parentView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(parentView);

        inflateView(context, parentView);

        parentView.addView(rootView2);

        contentContainer = (ViewGroup) rootView2.findViewById(R.id.gr_content);
        // The add button stays local and is not stored in the inherited addButton field.
        ImageView addButton = (ImageView) rootView2.findViewById(R.id.btn_add);
        addTitleView = (TextView) rootView2.findViewById(R.id.txt_add_title);
        this.onLayoutReady();
        if (addButton != null) {
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addItem(null);
                }
            });
        }
        // The empty listener makes the wrapper consume taps.
        parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        return rootView2;
    }

    @Override
    protected void inflateView(Context context, ViewGroup root) {
        rootView2 = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.edit_partial_array, root, false);
        // Called by children that ask to be removed; nothing changes until OK is pressed.
        this.deleteListener = new ItemActionListener() {
            @Override
            public void onAction(final Object item, int n) {
                AlertDialogHelper.createOkDialog(getContext(), "削除しますか？", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The item must be an EditItemView. detach takes its view out of its
                        // anchor, then its item is removed from items and the view from itemViews,
                        // before onItemRemoved runs.
                        EditItemView spec = (EditItemView) item;
                        spec.detach();
                        if (items != null) {
                            items.remove(spec.item);
                        }
                        if (itemViews != null) {
                            itemViews.remove(spec);
                        }
                        onItemRemoved(spec.item);
                    }
                });
            }
        };


    }

    public void setContacts(ItemWithEntries cs) {
        this.contacts = cs;
    }

    @Override
    public void setOnClickListenKinofObject(ItemActionListener listener) {
        // Children that already exist get the listener now; children added later by addItem do
        // not.
        clickListener2 = listener;
        if (itemViews != null) {
            for (EditItemView editView : itemViews) {
                if (editView != null) {
                    editView.setOnClickListenKinofObject(listener);
                }
            }
        }
    }

    public ObjectListEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        createLayout(context);
    }

    protected void onItemRemoved(Object item) {
    }

    protected void onLayoutReady() {
    }

    /**
     * Example with the default hooks: a tap on add turns items [] into [null] and leaves itemViews
     * empty, since both hooks return null.
     */
    protected void addItem(Object obj) {
        if (items == null) {
            items = new ArrayList<Object>();
        }

        if (obj == null) {
            obj = createDefaultItem();
        }
        items.add(obj);
        if (itemViews == null) {
            itemViews = new ArrayList<EditItemView>();
        }
        EditItemView v = createItemView(contentContainer, obj);
        if (v != null) {
            itemViews.add(v);
        }
    }

    public Object createDefaultItem(){
        //nop
        return null;
    }

    @Override
    public void onDetach() {
        if (itemViews != null) {
            for (EditItemView item : itemViews) {
                item.onDetach();
            }
            itemViews.clear();
            itemViews = null;
        }
        if (items != null) {
            items.clear();
        }
    }

    /**
     * Subclass hook given contentContainer as parent; a null return keeps obj in items with no
     * view.
     */
    public EditItemView createItemView(ViewGroup parent, Object obj) {
        return null;
    }
}
