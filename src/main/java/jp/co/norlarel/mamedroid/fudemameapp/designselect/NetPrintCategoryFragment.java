/*
 * Shows three image buttons for choosing a print category. A tap hands the chosen category to the
 * hosting NetPrintActivity and moves the flow on. Each button goes through selectCategory, which
 * clears the activity's base and extra selections before storing the category id, so items from an
 * earlier pick are not carried over. The fragment keeps no state of its own. The host must be a
 * NetPrintActivity, since every call casts getActivity() to it.
 */
package jp.co.norlarel.mamedroid.fudemameapp.designselect;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.bunmen.activity.NetPrintActivity;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link NetPrintCategoryFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class NetPrintCategoryFragment extends Fragment {

    public NetPrintCategoryFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment NetPrintCategoryFragment.
     */
    public static NetPrintCategoryFragment newInstance() {
        // No arguments are set, so behaviour depends only on the layout and the host activity.
        NetPrintCategoryFragment fragment = new NetPrintCategoryFragment();
        return fragment;
    }

    /**
     * The resets come first so the host holds the new category id together with empty item lists.
     * advanceStep is given the category-selection step id, and the host decides which screen
     * follows.
     */
    public void selectCategory(String categoryId) {
        // 選択項目は初期化しておく
        ((NetPrintActivity)getActivity()).resetBaseItems();
        ((NetPrintActivity)getActivity()).resetExtraItems();

        ((NetPrintActivity)getActivity()).setCategoryId(categoryId);
        ((NetPrintActivity)getActivity()).advanceStep(NetPrintActivity.NetPrintStep.ID_FRAGMENT_NETPRINT_SELECT_CATEGORY);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view =  inflater.inflate(R.layout.fragment_netprint_selectcategory, container, false);

        ImageView nengaAtenaBunmenImage = (ImageView)view.findViewById(R.id.image_button_nenga_atena_and_bunmen);
        nengaAtenaBunmenImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three buttons differ only in the literal id passed on. The same value is
                // later read back through the host's getCategoryId when a print job is built.
                selectCategory("NETPRINT_CATEGORY_ID_ATENA_BUNMEN");
            }
        });

        ImageView atenaImage = (ImageView)view.findViewById(R.id.image_button_atena);
        atenaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCategory("NETPRINT_CATEGORY_ID_ATENA");
            }
        });

        ImageView bunmenImage = (ImageView)view.findViewById(R.id.image_button_bunmen);
        bunmenImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCategory("NETPRINT_CATEGORY_ID_BUNMEN");
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * There is nothing to free here; it gives finalize a hook to call.
     */
    protected void release() {

    }

    @Override
    protected void finalize() throws Throwable {
        // release sits in finally so it is reached even if the superclass finalizer throws.
        try {
            super.finalize();
        } finally {
            release();
        }
    }
}
