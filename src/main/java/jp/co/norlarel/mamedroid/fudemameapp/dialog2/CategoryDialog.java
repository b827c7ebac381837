/*
 * Requests illustration categories from a ContentRepository, using the keyword "Illust" and the
 * year derived from the purchase key, and lists them through a CategoryAdapter, or, if the
 * listener gets no list, opens an IllustCategoryDialog with the error message. Tapping a category
 * opens SelectIllustDialog for it and closes this dialog; tapping the last row, the cancel entry
 * the adapter appends, only closes it. setPurchaseKey and setPenHandler must be called before the
 * view is created, because the key drives both the lock check and the year, and the handler is
 * passed on to whichever dialog opens next.
 */
package jp.co.norlarel.mamedroid.fudemameapp.dialog2;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.api.ContentRepository;
import jp.co.norlarel.mamedroid.fudemameapp.designselect.CategoryItem;
import jp.co.norlarel.mamedroid.fudemameapp.util.EditorListener;
import jp.co.norlarel.mamedroid.fudemameapp.util.EditorUtils;

public class CategoryDialog extends DialogFragment implements AdapterView.OnItemClickListener {
    private EditorListener penHandler = null;
    private ListView listView = null;
    private ContentRepository categoryLoader = null;
    /**
     * One key serves both the lock check and the contents year.
     */
    private String purchaseKey = "IS_PURCHASED";

    @Override
    protected void finalize() throws Throwable {
        try {
            super.finalize();
        } finally {
            releaseViews();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window tweaks apply only when the fragment is shown as a dialog; requesting no title
        // here works because onCreateView runs before the dialog's content is set.
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(true);
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        View view = inflater.inflate(R.layout.dialog_select_illust_category, container, false);
        listView = (ListView) view.findViewById(R.id.listview_illust_category);
        listView.setOnItemClickListener(this);

        categoryLoader = new ContentRepository(getContext());
        categoryLoader.setKeyword("Illust");
        // A non-null list becomes the adapter (which appends the cancel row to it); a null list
        // routes errMsg to the error dialog instead.
        categoryLoader.setCategoryListener(new ContentRepository.CategoryListener() {
            @Override
            public void onCategoriesLoaded(ArrayList<CategoryItem> categoryItems, String errMsg) {
                if (categoryItems != null) {
                    CategoryAdapter adapter = new CategoryAdapter(getContext(), categoryItems);
                    adapter.setPurchaseKey(purchaseKey);
                    listView.setAdapter(adapter);
                } else {
                    showErrorDialog(errMsg);
                }
            }
        });

        // The year must be set before loadCategories so the request uses it.
        categoryLoader.setYear(EditorUtils.getContentsYear(purchaseKey));
        categoryLoader.loadCategories();
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ListView list = (ListView) parent;
        // The last position is the cancel entry; e.g. 3 categories plus cancel give a count of 4,
        // so position 3 skips straight to dismiss.
        if (position != list.getCount() - 1) {
            CategoryItem item = (CategoryItem) parent.getItemAtPosition(position);
            // The locked flag passed on is true only when the category is locked and isPurchased
            // is false for purchaseKey.
            SelectIllustDialog dialog = SelectIllustDialog.newInstance(item.getName(), item.getTitle(), (item.isLocked() ? (EditorUtils.isPurchased(getContext(), purchaseKey) ? false : true) : false));
            dialog.setListener(penHandler);
            // A key without a year (as in the Canon edition) keeps the dialog's own year.
            String year = EditorUtils.getContentsYear(purchaseKey);
            if (!year.isEmpty()) {
                dialog.setYear(Integer.parseInt(year));
            }
            dialog.show(getFragmentManager(), "");
            dismiss();
        }
        dismiss();
    }

    /**
     * Hands the pen handler to the error dialog so it reports to the same listener, passes the
     * message through setCategory, and closes this dialog.
     */
    public void showErrorDialog(String msg) {
        IllustCategoryDialog errDialog = new IllustCategoryDialog();
        errDialog.setListener(penHandler);
        errDialog.setCategory(msg);
        errDialog.show(getFragmentManager(), "");
        dismiss();
    }

    /**
     * Drops references to the handler, list and loader; called from finalize.
     */
    protected void releaseViews() {
        penHandler = null;
        listView = null;
        categoryLoader = null;
    }

    public void setPurchaseKey(String key) {
        purchaseKey = key;
    }

    public void setPenHandler(EditorListener listener) {
        this.penHandler = listener;
    }
}
