/*
 * Hosts an editable list of child item views inside the edit_partial_array layout and keeps two
 * parallel lists: items holds the data objects and itemViews holds the child views made for them.
 * The add button calls addItem, which asks the bindViews and createChildView hooks for a new data
 * object and its view; both return null here, so subclasses supply them. deleteListener asks for
 * confirmation, then removes the child view and drops it from both lists before calling
 * onItemRemoved. bindContacts and setOnClickListenKinofObject are passed on to the child views,
 * and reset tears the children down.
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
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.AppContacts;

public class ContactListEditor extends EditItemView2 {

    /**
     * Callback that receives the affected object and an int code; it is used for both delete and
     * kind-of click notifications.
     */
    public interface ItemActionListener {
        public void onAction(Object item, int n);
    }

    protected ViewGroup rootView;
    protected ViewGroup contentContainer;
    protected Context context3;
    protected TextView addTitleView;
    protected AppContacts contacts;
    protected ItemActionListener deleteListener;

    /**
     * Both lists start null and are created on the first add. items can grow longer than
     * itemViews, because addItem adds the data object even when createChildView returns no view.
     */
    public ArrayList<Object> items;
    public ArrayList<EditItemView2> itemViews;
    protected ImageView addButton2;

    protected ItemActionListener clickListener3;

    public ContactListEditor(Context context) {
        super(context);
        createLayout(context);
    }

    /**
     * Builds a full-width wrapper, lets inflateItemView fill rootView, then looks up the content
     * container, add button and title. It has to run after inflateItemView, because every lookup
     * reads rootView.
     */
    protected ViewGroup createLayout(Context context) {
        context3 = context;
        LinearLayout parentView = new LinearLayout(getContext());
        parentView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(parentView);

        this.inflateItemView(context, parentView);

        parentView.addView(rootView);

        contentContainer = (ViewGroup) rootView.findViewById(R.id.gr_content);
        addButton2 = (ImageView) rootView.findViewById(R.id.btn_add);
        addTitleView = (TextView) rootView.findViewById(R.id.txt_add_title);
        // The hook runs after the lookups, so overrides can use contentContainer and addTitleView,
        // but it runs before the add button gets its listener.
        this.onLayoutReady();
        if (addButton2 != null) {
            addButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addItem(null);
                }
            });
        }
        // An empty click listener still makes the wrapper clickable, so taps on it are consumed
        // here instead of reaching parent views.
        parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        return rootView;
    }

    @Override
    protected void inflateItemView(Context context, ViewGroup root) {
        rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.edit_partial_array, root, false);
        // Kept for child views to call when they ask to be deleted; nothing is removed until the
        // user confirms the dialog.
        this.deleteListener = new ItemActionListener() {
            @Override
            public void onAction(final Object item, int n) {
                // 消したいコンテンツに対してALERTをだす
                AlertDialogHelper.createOkDialogRes(getContext(), R.string.alert_tag_delete, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The item passed in must be an EditItemView2. Its dataObject is the key
                        // for removal from items, and ArrayList.remove drops only the first equal
                        // element.
                        EditItemView2 spec = (EditItemView2) item;
                        spec.removeItemView();
                        if (items != null) {
                            items.remove(spec.dataObject);
                        }
                        if (itemViews != null) {
                            itemViews.remove(spec);
                        }
                        onItemRemoved(spec.dataObject);
                    }
                });
            }
        };


    }

    public void setContacts(AppContacts cs) {
        this.contacts = cs;
    }

    @Override
    public void setOnClickListenKinofObject(ItemActionListener listener) {
        // The listener is stored and pushed to the children that already exist; addItem does not
        // hand it to children created later.
        clickListener3 = listener;
        if (itemViews != null) {
            for (EditItemView2 editView : itemViews) {
                if (editView != null) {
                    editView.setOnClickListenKinofObject(listener);
                }
            }
        }
    }

    public ContactListEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        createLayout(context);
    }

    protected void onItemRemoved(Object item) {
    }

    protected void onLayoutReady() {
    }

    /**
     * Example with the default hooks: items [a] and itemViews [] become items [a, null] and
     * itemViews [], since bindViews and createChildView both return null.
     */
    protected void addItem(Object obj) {
        if (items == null) {
            items = new ArrayList<Object>();
        }

        // A null argument, as passed by the add button, asks bindViews for a fresh default object.
        if (obj == null) {
            obj = bindViews();
        }
        items.add(obj);
        if (itemViews == null) {
            itemViews = new ArrayList<EditItemView2>();
        }
        EditItemView2 v = createChildView(contentContainer, obj);
        if (v != null) {
            itemViews.add(v);
        }
    }

    public Object bindViews() {
        //nop
        return null;
    }

    /**
     * Each child writes its edited values into contacts; null children are skipped, and nothing
     * happens before the first add.
     */
    @Override
    public void bindContacts(AppContacts contacts) {
        if (itemViews == null) {
            return;
        }
        for (EditItemView2 item : itemViews) {
            if (item != null) {
                item.bindContacts(contacts);
            }
        }
    }

    /**
     * Resets every child and discards itemViews completely, while items is only emptied and stays
     * allocated.
     */
    @Override
    public void reset() {
        if (itemViews != null) {
            for (EditItemView2 item : itemViews) {
                item.reset();
            }
            itemViews.clear();
            itemViews = null;
        }
        if (items != null) {
            items.clear();
        }
    }

    /**
     * Subclass hook that addItem calls with contentContainer as parent. A null return leaves obj
     * in items with no matching view.
     */
    public EditItemView2 createChildView(ViewGroup parent, Object obj) {
        return null;
    }
}
