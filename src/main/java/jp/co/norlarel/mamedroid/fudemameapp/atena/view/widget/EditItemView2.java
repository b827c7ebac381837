/*
 * Builds one editable row of a contact edit form and attaches it to a container the caller
 * supplies. setAnchorView runs createItemView, which inflates the row through inflateItemView and
 * then wires the row's tap area and add button in bindViews. setObject stores the record in
 * dataObject and runs the bindData hook. Subclasses override inflateItemView, bindData,
 * bindContacts and reset to supply their own layout and data mapping. removeItemView detaches the
 * row and clears the anchor.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.AppContacts;
import jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget.ContactListEditor.ItemActionListener;

public class EditItemView2 extends LinearLayout {
    protected Context context;
    protected ImageView addButton;
    private ViewGroup mainView;
    private ViewGroup anchorView;
    protected ViewGroup itemView;
    /**
     * Receives onAction(this, 0) when the add button is tapped; it may stay null, and taps then do
     * nothing.
     */
    protected ItemActionListener clickListener;
    protected ItemActionListener kinofClickListener;
    /**
     * Backing record for the row, set by setObject and read by the subclasses' bindData and
     * bindContacts.
     */
    public Object dataObject;

    public EditItemView2(Context context) {
        super(context);
        this.context = context;
    }

    public EditItemView2(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
    }

    /**
     * Hook run by setObject after dataObject is set; it is empty here, so subclasses that show
     * data override it.
     */
    protected void bindData() {
    }

    /**
     * Searches itemView, so it must run after inflateItemView; a layout may lack either view, and
     * that view is then skipped.
     */
    private void bindViews() {
        this.mainView = (ViewGroup) this.itemView.findViewById(R.id.gr_main);
        if (this.mainView != null) {
            this.mainView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    InputMethodManager inputMethodManager = (InputMethodManager) EditItemView2.this.context.getSystemService("input_method");
                    EditItemView2.this.mainView.setFocusable(true);
                    // Tapping the main area hides the soft keyboard; flag 2 is HIDE_NOT_ALWAYS, so
                    // a keyboard that was forced open stays up.
                    inputMethodManager.hideSoftInputFromWindow(EditItemView2.this.mainView.getWindowToken(), 2);
                }
            });
        }
        this.addButton = (ImageView) this.itemView.findViewById(R.id.btn_add);
        if (this.addButton != null) {
            this.addButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    EditItemView2.this.onItemClick();
                }
            });
        }
    }

    /**
     * Default row layout; attachToRoot is false, so the parent only supplies layout params and the
     * caller adds the view itself.
     */
    protected void inflateItemView(Context context, ViewGroup viewGroup) {
        this.itemView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.edit_email_item, viewGroup, false);
    }

    protected void onItemClick() {
        if (this.clickListener != null) {
            this.clickListener.onAction(this, 0);
        }
    }

    public void reset() {
    }

    /**
     * Inflates the row with this group as parent and adds it there; the group must be non-null
     * because addView is called on it directly.
     */
    public void setAnchorView(ViewGroup viewGroup) {
        this.anchorView = viewGroup;
        this.anchorView.addView(createItemView(this.context, viewGroup));
    }

    /**
     * Base version only logs; obj is cast to String, so any other type throws ClassCastException.
     */
    public void setKinofObject(Object obj) {
        Log.d("OcrView", "MSG kinof select:" + ((String) obj));
    }

    public void setObject(Object obj) {
        this.dataObject = obj;
        bindData();
    }

    public void setOnClickListenKinofObject(ItemActionListener itemActionListener) {
        this.kinofClickListener = itemActionListener;
    }

    public void setOnClickListenObject(ItemActionListener itemActionListener) {
        this.clickListener = itemActionListener;
    }

    protected ViewGroup createItemView(Context context, ViewGroup viewGroup) {
        // With no group, a full-width, wrap-height LinearLayout is created and added to this view
        // to serve as the parent.
        if (viewGroup == null) {
            ViewGroup viewGroup2 = new LinearLayout(context);
            viewGroup2.setLayoutParams(new LayoutParams(-1, -2));
            addView(viewGroup2);
            viewGroup = viewGroup2;
        }
        // The empty listener makes the group clickable, so taps on it are consumed and not passed
        // to enclosing views.
        viewGroup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            }
        });
        inflateItemView(context, viewGroup);
        bindViews();
        return this.itemView;
    }

    /**
     * With no anchor, only the reset hook runs; clearing anchorView lets a later setAnchorView
     * start afresh.
     */
    public void removeItemView() {
        if (this.anchorView != null) {
            this.anchorView.removeView(this.itemView);
        }
        this.anchorView = null;
        reset();
    }

    public void bindContacts(AppContacts appContacts) {
    }
}
