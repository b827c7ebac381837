/*
 * Shows a grid of design thumbnails for one category and, when one is tapped, downloads that
 * item's content and passes the resulting JSON to the hosting activity. The arguments from
 * newInstance are read in onCreate. onCreateView then settles whether items count as unpurchased
 * paid content, wires the tap handler and starts the list load through loader. Each tap creates
 * its own ContentRepository in itemLoader, whose callbacks drive progressDialog. The busy flag,
 * itemLoader and progressDialog are shared by the tap handler, the callbacks and the cancel paths,
 * and cancelLoad and dismissProgress null their field, so calling them twice does nothing.
 */
package jp.co.norlarel.mamedroid.fudemameapp.designselect;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.api.ContentRepository;
import jp.co.norlarel.mamedroid.fudemameapp.bunmen.view.ImageLoaderView;
import jp.co.norlarel.mamedroid.fudemameapp.util.EditorUtils;

/**
 * Use the {@link DesignSelectFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DesignSelectFragment extends Fragment {
    // 2列表示時の列幅
    public static int columnWidth = 360;

    /**
     * Overlay shown while the design list loads; onContentsLoaded hides it.
     */
    FrameLayout progressLayout = null;
    /**
     * Set when a tap is accepted and cleared on start, finish, no network or the purchase dialog,
     * so taps made in between are ignored.
     */
    public boolean busy = false;
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    /**
     * Keys one to four carry, in order, the category id, header text, paid-content flag and
     * purchase flag key, matching newInstance and the reads in onCreate.
     */
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";
    private String categoryId;
    private String headerText;
    // 有料コンテンツかどうか
    private boolean showPurchaseOnly = false;
    // 購入済フラグのキー
    private String purchaseFlagKey = "IS_PURCHASED_Contents_2019";

    /**
     * Set in onAttach and cleared in onDetach and releaseResources; onFinished checks for null, so
     * a result arriving after detach is dropped.
     */
    private DesignSelectListener listener = null;

    GridView gridView = null;
    ContentRepository loader = null;

    /**
     * The hosting context must implement this; it receives only non-empty downloaded JSON.
     */
    public interface DesignSelectListener {
        void onDesignSelected(String json);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment DesignSelectFragment.
     */
    public static DesignSelectFragment newInstance(String param1, String param2, boolean param3, String param4) {
        DesignSelectFragment fragment = new DesignSelectFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putBoolean(ARG_PARAM3, param3);
        args.putString(ARG_PARAM4, param4);
        fragment.setArguments(args);
        return fragment;
    }

    public DesignSelectFragment() {
        // Required empty public constructor
    }

    // コンポーネント解放
    @Override
    protected void finalize() throws Throwable {
        // The finally block makes releaseResources run even if super.finalize throws.
        try {
            super.finalize();
        } finally {
            releaseResources();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails here at attach time rather than later
        // when a design is picked.
        if (context instanceof DesignSelectListener) {
            listener = (DesignSelectListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the field defaults stay: categoryId and headerText null,
        // showPurchaseOnly false, purchaseFlagKey the built-in key.
        if (getArguments() != null) {
            categoryId = getArguments().getString(ARG_PARAM1);
            headerText = getArguments().getString(ARG_PARAM2);
            showPurchaseOnly = getArguments().getBoolean(ARG_PARAM3);
            purchaseFlagKey = getArguments().getString(ARG_PARAM4);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (showPurchaseOnly && EditorUtils.isPurchased(getContext(), purchaseFlagKey)) {
            // Once the purchase is recorded, the flag is cleared before the adapter and tap
            // handler read it, so items behave as free.
            showPurchaseOnly = false;
        }

        View view;
        // Either layout must contain the grid, header and progress ids looked up below.
        if (EditorUtils.isCarrierLayout(getContext())) {
            view = inflater.inflate(R.layout.fragment_select_design_carrier, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_select_design, container, false);
        }

        gridView = (GridView) view.findViewById(R.id.gridview_design_items);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (busy) {
                    return;
                }
                busy = true;

                // ビュー保持しているサムネイルのイメージ表示を全て止める
                for (int i = 0; i < gridView.getChildCount(); i++) {
                    // Each visible cell's tag holds its ImageLoaderView; thumbnails stop loading
                    // before either branch, even when only the purchase dialog follows.
                    View view = gridView.getChildAt(i);
                    if (view != null) {
                        ImageLoaderView imageView = (ImageLoaderView) view.getTag();
                        imageView.stopLoading();
                    }
                }
                // Unpurchased paid content never downloads; the dialog offers the purchase page
                // and busy is released at once.
                if (showPurchaseOnly) {
                    showPurchaseDialog();
                    busy = false;
                    return;
                }

                // Cancelling and dropping any earlier loader means at most one item download is
                // held at a time.
                cancelLoad();

                itemLoader = new ContentRepository(getContext());
                // Uses the same keyword as the list loader, derived from the purchase flag key.
                itemLoader.addKeyword(EditorUtils.getContentsYear(purchaseFlagKey));
                itemLoader.setContentCallback(new ContentRepository.ContentCallback() {
                    @Override
                    public void onStarted() {
                        dismissProgress();
                        busy = false;
                    }

                    @Override
                    public void onProgress(int progress, int all) {
                        // The max is reset on every report while progress is added as a delta, for
                        // example reports (10, 100) then (20, 100) leave the bar at 30 of 100.
                        setProgressMax(all);
                        incrementProgress(progress);
                    }

                    @Override
                    public void onFinished(String json) {
                        dismissProgress();
                        // Releases this loader after completion, so a later tap starts from a null
                        // itemLoader.
                        cancelLoad();
                        busy = false;

                        // A null or empty result is treated as nothing selected and the listener
                        // is not called.
                        if (json != null && !json.isEmpty()) {
                            if (listener != null) {
                                listener.onDesignSelected(json);
                            }
                        }
                    }
                });

                // With no network nothing is loaded; busy is cleared so a later tap can try again.
                if (!EditorUtils.isNetworkConnected(getContext())) {
                    busy = false;
                    return;
                }

                // The dialog appears only after the network check, so no dialog is left open when
                // offline.
                showProgress("ダウンロード中…");
                // The adapter supplies the ContentItem at the tapped position, whose id and path
                // select the download.
                ContentItem item = (ContentItem) parent.getItemAtPosition(position);
                itemLoader.loadCachedContent(item.getContentId(), item.getContentPath());
            }
        });

        TextView header = (TextView) view.findViewById(R.id.textview_select_design_header);
        header.setText(headerText);

        progressLayout = (FrameLayout) view.findViewById(R.id.layout_select_design_fragment_progressbar);
        // The overlay stays visible until the list callback runs.
        progressLayout.setVisibility(View.VISIBLE);

        loader = new ContentRepository(getContext());
        loader.setContentsListener(new ContentRepository.ContentsListener() {
            @Override
            public void onContentsLoaded(ArrayList<ContentItem> items) {
                if (items != null) {
                    ThumbnailAdapter adapter = new ThumbnailAdapter(getContext(), items, showPurchaseOnly);
                    gridView.setAdapter(adapter);

                    // 2列表示時の列幅
                    columnWidth = gridView.getWidth() / 2 - 45;
                }
                // Checked because releaseResources may already have cleared the reference.
                if (progressLayout != null) {
                    progressLayout.setVisibility(View.GONE);
                }
            }
        });
        // The keyword must be added before loadContentList starts the request.
        loader.addKeyword(EditorUtils.getContentsYear(purchaseFlagKey));
        loader.loadContentList(categoryId);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * "Yes" replaces the activity's content with the purchase web page and adds the change to the
     * back stack, so Back returns here; "No" and cancelling only close the dialog.
     */
    private void showPurchaseDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        alert.setMessage("有料コンテンツ\n購入ページを表示しますか？");
        alert.setPositiveButton("はい", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int buttonId) {
                WebPageFragment fragment = WebPageFragment.newInstance("https://cloud.vendor.example/mobileapp/android/2022/premium/index.html");

                getActivity()
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .replace(android.R.id.content, fragment)
                        .addToBackStack(null)
                        .commit();
            }
        });
        alert.setNegativeButton("いいえ", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int buttonId) {
            }
        });
        alert.setCancelable(true);

        AlertDialog dialog = alert.create();
        dialog.show();
    }

    // 保持している参照を解放
    protected void releaseResources() {
        // Fields are nulled first, then any open dialog is dismissed and any running download
        // cancelled.
        listener = null;
        loader = null;
        gridView = null;
        progressLayout = null;

        dismissProgress();
        cancelLoad();
    }

    /**
     * Both belong to the current item download: created by showProgress and the tap handler,
     * nulled by dismissProgress and cancelLoad.
     */
    private ProgressDialog progressDialog = null;
    private ContentRepository itemLoader = null;

    protected void dismissProgress() {
        // Nulling after dismiss makes later calls, including those from callbacks, no-ops.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    protected void cancelLoad() {
        if (itemLoader != null) {
            itemLoader.cancel();
            itemLoader = null;
        }
    }

    protected void showProgress(String message) {
        // Any existing dialog is dismissed first, so only one is ever shown.
        dismissProgress();

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(true);
        // Back-key cancellation and the button both end up here and cancel the download.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelLoad();
            }
        });
        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "キャンセル", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The button cancels rather than dismisses, so it goes through the
                // OnCancelListener above.
                dialog.cancel();
            }
        });

        progressDialog.setMessage(message);
        progressDialog.show();
    }

    protected void setProgressMax(int max) {
        // Progress reports can arrive after the dialog was dismissed, so both setters ignore a
        // null dialog.
        if (progressDialog != null) {
            progressDialog.setMax(max);
        }
    }

    protected void incrementProgress(int add) {
        if (progressDialog != null) {
            progressDialog.incrementProgressBy(add);
        }
    }
}
