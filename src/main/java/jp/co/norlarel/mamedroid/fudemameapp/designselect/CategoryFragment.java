/*
 * Shows the categories of one category type, loaded asynchronously through ContentRepository, and
 * reports taps to the host activity. newInstance stores the category type and the purchase key as
 * arguments, and onCreate reads them back. onCreateView builds the keyword set, starts loading,
 * and installs a CategoryAdapter when results arrive. The same purchase key drives both the
 * adapter's lock icon and the locked flag passed to onCategorySelected, so the two always agree.
 */
package jp.co.norlarel.mamedroid.fudemameapp.designselect;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.ArrayList;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.api.ContentRepository;
import jp.co.norlarel.mamedroid.fudemameapp.util.EditorUtils;

public class CategoryFragment extends Fragment {

    private String categoryType;
    /**
     * Used only when there are no arguments; onCreate overwrites it from the arguments, and it
     * becomes null if param2 was never put.
     */
    private String purchaseKey = "IS_PURCHASED_Contents_2019";
    private CategorySelectListener listener = null;

    ListView listView = null;
    ContentRepository loader = null;
    FrameLayout progressBar = null;

    @Override
    protected void finalize() throws Throwable {
        try {
            super.finalize();
        } finally {
            clearViews();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must implement CategorySelectListener; attaching to any other context
        // fails at once with a RuntimeException.
        if (context instanceof CategorySelectListener) {
            listener = (CategorySelectListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            categoryType = getArguments().getString(ARG_PARAM1);
            purchaseKey = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_select_category, container, false);

        listView = (ListView) view.findViewById(R.id.listview_category_items);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                ListView listView = (ListView) parent;
                CategoryItem item = (CategoryItem) listView.getItemAtPosition(position);

                // listener is set to null in onDetach, so a click that arrives after detach is
                // dropped.
                if (listener != null) {

                    // The third argument is true only for a locked category whose purchase key is
                    // not yet purchased, which selects the Boolean overload of the callback.
                    listener.onCategorySelected(
                                item.getName()
                            , item.getTitle()
                            , item.isLocked() &&
                                !EditorUtils.isPurchased(CategoryFragment.this.getContext(), purchaseKey));
                }
            }
        });

        progressBar = (FrameLayout) view.findViewById(R.id.layout_select_category_fragment_progressbar);
        // The spinner stays visible until the load callback hides it, whether loading succeeded or
        // failed.
        progressBar.setVisibility(View.VISIBLE);

        loader = new ContentRepository(getContext());
        // Keywords are added in order: the category type, then two extra keywords for the special
        // package, then a year derived from the purchase key.
        loader.setKeyword(categoryType);
        if (EditorUtils.isSpecialPackage(getContext())) {
            loader.addKeyword("MochuBun");
            loader.addKeyword("HakushiBun");
        }

        String years = EditorUtils.getContentsYear(purchaseKey);
        loader.addKeyword(years);
        loader.setCategoryListener(new ContentRepository.CategoryListener() {
            @Override
            public void onCategoriesLoaded(ArrayList<CategoryItem> itemList, final String errorMessage) {
                // A null list signals failure. An empty errorMessage then suppresses the alert,
                // but the spinner is still hidden below.
                if(itemList != null) {
                    CategoryAdapter adapter = new CategoryAdapter(getContext(), itemList);
                    // The adapter gets the fragment's purchase key instead of its own default, so
                    // row icons match the lock flag sent on click.
                    adapter.setLockKey(purchaseKey);
                    listView.setAdapter(adapter);
                }else{
                    if (!errorMessage .isEmpty())
                        EditorUtils.showAlert(getContext(), errorMessage);
                }
                // progressBar is checked because clearViews may already have nulled it.
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
            }
        });
        // Loading starts only after the listener is registered, so the result always has a
        // receiver.
        loader.loadCategories();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface CategorySelectListener {
        void onCategorySelected(final String categoryName, final String title, final Boolean purchased);
        void onCategorySelected(final String categoryName, final String title, final String purchaseKey);
    }

    // 引数のラベル名
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * param1 is the category type and param2 the purchase key. Both are kept in the arguments
     * Bundle so they survive when the framework re-creates the fragment.
     */
    public static CategoryFragment newInstance(String param1, String param2) {
        CategoryFragment fragment = new CategoryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Drops every reference the fragment holds; only finalize calls it.
     */
    protected void clearViews() {
        listener = null;
        loader = null;
        listView = null;
        progressBar = null;
    }
}
