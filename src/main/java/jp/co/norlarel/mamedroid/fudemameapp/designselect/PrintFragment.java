/*
 * Lets the user choose how to print the current design: one of two vendor printing fragments, or
 * the platform print framework. Every choice is gated on a purchase flag, and without it a dialog
 * offers to open a premium web page instead. The hosting activity must implement PageRenderer,
 * captured in onAttach, and it draws the pages: printType 1 renders one bitmap sent through
 * PrintHelper, while any other type goes through a PdfPrintAdapter whose callback draws each page.
 * printType and fromMenu arrive as arguments from newInstance and are passed unchanged to the
 * vendor fragments.
 */
package jp.co.norlarel.mamedroid.fudemameapp.designselect;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintManager;
import android.support.v4.app.Fragment;
import android.support.v4.print.PrintHelper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.collection.Offset;
import jp.co.norlarel.mamedroid.fudemameapp.draw.PdfPrintAdapter;
import jp.co.norlarel.mamedroid.fudemameapp.util.EditorUtils;
import jp.co.norlarel.mamedroid.fudemameapp.core.util.PageRenderer;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link PageRenderer} interface
 * to draw the pages to be printed.
 * Use the {@link PrintFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PrintFragment extends Fragment implements View.OnClickListener {
    // Lifecycle に依存したデータ
    private int printType = 0;
    /**
     * Not read here except to be forwarded to the vendor print fragments.
     */
    private Boolean fromMenu = false;
    /**
     * Set in onAttach and nulled in onDetach; both print paths check it, so after detaching they
     * draw nothing.
     */
    private PageRenderer pageRenderer = null;

    public PrintFragment() {
        // Required empty public constructor
    }

    private void showPremiumDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("有料コンテンツ\n購入ページを表示しますか？");
        builder.setPositiveButton("はい", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Replaces the whole activity content with a web page fragment and adds it to the
                // back stack, so back returns to this screen.
                getActivity().getSupportFragmentManager().beginTransaction().replace(android.R.id.content, WebPageFragment.newInstance(EditorUtils.getBaseUrl() + "/app/android/2022/premium/index.html")).addToBackStack(null).commit();
            }
        });
        builder.setNegativeButton("いいえ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        // Dismissing with back or an outside touch behaves like the "いいえ" button, which does
        // nothing.
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.show();
        return;
    }


    protected void clearRenderer() {
        pageRenderer = null;
    }

    public void goBack() {
        // 引数なしで前画面に戻る
        getFragmentManager().popBackStack();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void printDocument () {
        // Nothing happens on devices without print framework support.
        if (PrintHelper.systemSupportsPrint()) {
            // For type 1, a null bitmap (no renderer, or a page size that is not positive in both
            // directions) means no print job is started.
            if (printType == 1) {
                Bitmap bitmap = renderBitmap(1, null);
                if (bitmap != null) {
                    //  Configure the PrintHelper
                    PrintHelper printHelper = new PrintHelper(getContext());

                    printHelper.setColorMode(PrintHelper.COLOR_MODE_COLOR);
                    printHelper.setScaleMode(PrintHelper.SCALE_MODE_FILL);

                    // Pass the Bitmap object to be printed into the PrintHelper
                    printHelper.printBitmap("test.jpeg", bitmap);
                }
            } else {
                // Create a new instance of the PdfPrintAdapter class
                PdfPrintAdapter docPrintAdapter = new PdfPrintAdapter(getContext(), printType);
                // The adapter calls back once per page id; the page is drawn at the same scale of
                // 5000 that renderBitmap uses, and nothing is drawn once the renderer has been
                // released.
                docPrintAdapter.setRenderer(new PdfPrintAdapter.PageRenderer() {
                    @Override
                    public void render(Canvas canvas, int rendererId) {
                        if (pageRenderer != null) {
                            int renderScale = 5000;
                            pageRenderer.drawPage(canvas, rendererId, renderScale);
                        }
                    }
                });

                // Create a print job with name and adapter instance
                PrintManager printManager = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);
                String jobName = "はがきアプリ";
                // Passing null attributes leaves page size and other settings to the system print
                // dialog.
                printManager.print(jobName, docPrintAdapter, null);
            }
        }
    }
    public void openCanonPrint() {
        // The pop is queued before the replace, so the vendor fragment takes this screen's place
        // rather than being stacked above it.
        goBack();
        getActivity().getSupportFragmentManager().beginTransaction().replace(android.R.id.content, PrintCanonFragment.newInstance(printType, fromMenu)).addToBackStack(null).commit();
    }
    public void openEpsonPrint() {
        goBack();
        getActivity().getSupportFragmentManager().beginTransaction().replace(android.R.id.content, PrintFragment2.newInstance(printType, fromMenu)).addToBackStack(null).commit();
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            super.finalize();
        } finally {
            clearRenderer();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to an activity that does not implement PageRenderer fails at once with a
        // RuntimeException.
        if (context instanceof PageRenderer) {
            pageRenderer = (PageRenderer) context;
        } else {
            throw new RuntimeException(context.toString()+ " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onClick(View view) {
        // The purchase check comes before the dispatch, so an unpurchased user gets only the
        // premium dialog, whichever option is tapped.
        if(! EditorUtils.isPurchased(getContext(), "IS_PURCHASED_Print_2019")) {
            showPremiumDialog();
            return;
        }
        int id = view.getId();
        if (id == R.id.layout_print_EPSON_iPrint) {
            openEpsonPrint();
        } else if (id == R.id.layout_print_CANON_PRINT_Inljet) {
            openCanonPrint();
        } else if (id == R.id.layout_print_androidprinting) {
            printDocument();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the defaults stay: printType 0, which takes the PDF path, and fromMenu
        // false.
        if (getArguments() != null) {
            printType = getArguments().getInt(ARG_PARAM1);
            fromMenu = getArguments().getBoolean(ARG_PARAM2);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_print, container, false);
        if (layout != null) {
            WebView wv = (WebView) layout.findViewById(R.id.webview_information);
            wv.getSettings().setJavaScriptEnabled(true);
            // Two build flags pick the information page: premium with the alternate edition loads
            // 2020b, premium alone loads 2020c, anything else loads 2020.
            if (EditorUtils.isPremiumBuild(getContext())) {
                if (EditorUtils.isAlternateEdition(getContext())) {
                    wv.loadUrl(EditorUtils.getBaseUrl() + "/app/android/2020b/print/index.html");
                } else {
                    wv.loadUrl(EditorUtils.getBaseUrl() + "/app/android/2020c/print/index.html");
                }
            } else {
                wv.loadUrl(EditorUtils.getBaseUrl() + "/app/android/2020/print/index.html");
            }

            View button;
            button = layout.findViewById(R.id.layout_print_EPSON_iPrint);
            button.setOnClickListener(this);

            button = layout.findViewById(R.id.layout_print_CANON_PRINT_Inljet);
            button.setOnClickListener(this);

            button = layout.findViewById(R.id.layout_print_androidprinting);
            button.setOnClickListener(this);

            // The back key is consumed on both down and up, but goBack runs only on up, so one
            // press pops once; the listener only hears keys while the layout has focus, hence the
            // two calls after it.
            layout.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if(keyCode == KeyEvent.KEYCODE_BACK) {
                        if(event.getAction() == KeyEvent.ACTION_UP) {
                            goBack();
                            return true;
                        }
                        return true;
                    }
                    return false;
                }
            });
            layout.setFocusableInTouchMode(true);
            layout.requestFocus();
        }
        return layout;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        pageRenderer = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus is requested again on resume so the back-key listener keeps receiving keys after
        // returning from another screen.
        View layout = getView();
        if (layout != null) {
            layout.setFocusableInTouchMode(true);
            layout.requestFocus();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Bundle keys shared by newInstance and onCreate; changing one side alone loses the value.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public static PrintFragment newInstance(int printType, boolean fromMenu) {
        PrintFragment fragment = new PrintFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, printType);
        args.putBoolean(ARG_PARAM2, fromMenu);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Uses the caller's page size, or asks the renderer for one at scale 5000. It returns null
     * unless both sides are positive and a renderer is attached. RGB_565 has no alpha and uses two
     * bytes per pixel, so a 1000 by 1480 page takes 2,960,000 bytes.
     */
    protected Bitmap renderBitmap(int rendererId, Offset pageSize) {
        int renderScale = 5000;

        if (pageSize == null && pageRenderer != null) {
            pageSize = pageRenderer.getPageSize(renderScale);
        }
        if (pageSize != null && pageSize.dx > 0 && pageSize.dy > 0) {
            Bitmap bitmap = Bitmap.createBitmap(pageSize.dx, pageSize.dy, Bitmap.Config.RGB_565);
            if (bitmap != null) {
                Canvas canvas = new Canvas(bitmap);
                if (pageRenderer != null) {
                    pageRenderer.drawPage(canvas, rendererId, renderScale);
                    return bitmap;
                }
            }
        }
        return null;
    }
}
