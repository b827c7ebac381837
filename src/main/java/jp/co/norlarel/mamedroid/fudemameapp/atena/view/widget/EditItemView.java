/*
 * Base view for one editable item. setAnchorView inflates the item layout for a container, wires
 * its listeners and adds the layout there, and detach takes it out again. Data comes in through
 * setObject, which stores the object and calls the bindData hook. Taps on the add button go out
 * through notifyClick to the registered listener. Subclasses replace inflateView to use their own
 * layout, and bindData and onDetach to fill and release it.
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

public class EditItemView extends LinearLayout {

    protected Context context;
    public Object item;
    protected ViewGroup rootView;
    protected ImageView addButton;
    protected ObjectListEditor.ItemActionListener clickListener;

    protected ObjectListEditor.ItemActionListener kindofListener;

    private ViewGroup mainView;
    private ViewGroup anchorView;

    public EditItemView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Runs after inflateView, because both lookups read rootView; each of the two views may be
     * absent from the layout.
     */
    private void bindListeners() {
        mainView = (ViewGroup) rootView.findViewById(R.id.gr_main);
        if (mainView != null)
        mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the main area hides the soft keyboard for this window. HIDE_NOT_ALWAYS
                // leaves the keyboard open if the user opened it explicitly.
                InputMethodManager inputManager =
                        (InputMethodManager) context.
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                mainView.setFocusable(true);
                inputManager.hideSoftInputFromWindow(
                        mainView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        addButton = (ImageView) rootView.findViewById(R.id.btn_add);
        if (addButton != null) {
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    notifyClick();
                }
            });
        }
    }

    protected void inflateView(Context context, ViewGroup root) {
        rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.edit_email_item, root, false);

    }

    /**
     * Reports this view with code 0, and does nothing when no listener is set.
     */
    protected void notifyClick() {
        if (this.clickListener != null) {
            this.clickListener.onAction(this, 0);
        }
    }

    public void setOnClickListenObject(ObjectListEditor.ItemActionListener listener) {
        this.clickListener = listener;
    }

    /**
     * vg must be non-null, since addView is called on it. inflateView inflates with attachToRoot
     * false, so this addView is the step that actually attaches the item layout.
     */
    public void setAnchorView(ViewGroup vg) {
        anchorView = vg;
        ViewGroup v = this.createView(context, vg);
        vg.addView(v);
    }

    /**
     * With a null anchor, a full-width LinearLayout is made and added to this view to act as the
     * inflate root. The returned rootView is still not attached to it.
     */
    protected ViewGroup createView(Context context, ViewGroup anchor) {
        ViewGroup v = anchor;
        if (v == null) {
            v = new LinearLayout(context);
            v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            this.addView(v);
        }
        // The empty listener makes the container clickable, so taps on it stop here.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        this.inflateView(context, v);
        this.bindListeners();

        return rootView;
    }

    /**
     * Removes rootView from the anchor given to setAnchorView, then calls onDetach. A second call
     * only runs onDetach again.
     */
    public void detach() {
        if (anchorView != null) {
            anchorView.removeView(rootView);
        }
        anchorView = null;
        onDetach();
    }

    public EditItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    protected void bindData(){
    }

    public void onDetach() {

    }

    public void setObject(Object obj) {
        this.item = obj;
        this.bindData();
    }

    /**
     * Only logs the selected kind.
     */
    public void setKindOfObject(Object kindofobj) {
        Log.d("OcrView","MSG kinof select:"+kindofobj);
    }

    public void setOnClickListenKinofObject(ObjectListEditor.ItemActionListener listener) {
        kindofListener = listener;
    }
}
