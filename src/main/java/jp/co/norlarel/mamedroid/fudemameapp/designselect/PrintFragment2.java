/*
 * Lets the user pick a printer, paper type, border mode and copy count, then runs a print job
 * through EPrintManager. Pages come from the host activity's PageRenderer. The printer search
 * dialog reports its choice to onPrinterSelected, which reveals the option rows. startPrint writes
 * the choices into EPSetting and starts the job, after which the library calls onPageBegin to get
 * a JPEG path for each page and onPageFinished to advance the page counter. The progress dialog
 * doubles as the printing flag, so dismissing it (cancel, pause, onPause) makes later page
 * callbacks return empty or false. The print library is initialised in onCreateView and released
 * in onDestroy.
 */
package jp.co.norlarel.mamedroid.fudemameapp.designselect;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.epson.isv.eprinterdriver.Common.EpsPrinter;
import com.epson.isv.eprinterdriver.Common.EpsStatus;
import com.epson.isv.eprinterdriver.Ctrl.EPSetting;
import com.epson.isv.eprinterdriver.Ctrl.EPrintManager;
import com.epson.isv.eprinterdriver.Ctrl.IPrintListener;
import com.epson.isv.eprinterdriver.Ctrl.PageAttribute;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.collection.Offset;
import jp.co.norlarel.mamedroid.fudemameapp.api.http.CharClassifier;
import jp.co.norlarel.mamedroid.fudemameapp.api.http.PermissionUtils;
import jp.co.norlarel.mamedroid.fudemameapp.util.EditorUtils;
import jp.co.norlarel.mamedroid.fudemameapp.util.PageRenderer;

/**
 * Implements the search dialog's pick callback and the print library's listener, so printer
 * selection and job progress both come back into this fragment.
 */
public class PrintFragment2 extends Fragment implements View.OnClickListener, EpsonSearchFragment.PrinterPickListener, IPrintListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult to
     * resume printing.
     */
    private final static int REQUEST_STORAGE_WRITABLE = 10070;

    /**
     * Host activity, set in onAttach and cleared in onDetach and releaseResources; it supplies
     * page sizes and drawing and hears about finished pages.
     */
    private PageRenderer listener = null;
    /**
     * Number of distinct pages, read from the arguments; pageCount times copies is the job length
     * and the modulo base in onPageFinished, so it must not be zero.
     */
    private int pageCount = 0;
    private int currentPage = 0;
    /**
     * When true, each page is re-rendered per callback, the copy count and border rows stay hidden
     * and no border choice is required.
     */
    private Boolean copyMode = false;
    private TextView printerNameView = null;
    private TextView copyCountView = null;
    private TextView paperView = null;
    private TextView borderlessView = null;
    private int copies = 1;
    /**
     * Index into both paperNames and paperTypes, which share order and length.
     */
    private Integer paperIndex = 1;
    private Integer borderlessIndex = 0;
    private ProgressDialog progressDialog = null;
    /**
     * Path of the temporary JPEG currently handed to the library; an empty string means nothing is
     * rendered yet and clearImagePath has nothing to delete.
     */
    private String imagePath = "";
    protected Handler handler = new Handler();
    private LinearLayout copyLayout = null;
    private LinearLayout paperLayout = null;
    private LinearLayout borderlessLayout = null;
    /**
     * False between onPause and onResume or onStart; onPrintFinished uses it to decide whether
     * popping the back stack is allowed.
     */
    private Boolean resumed = true;
    private Boolean selecting = false;
    private String defaultPaperText = "用紙を選択";
    private String defaultBorderlessText = "フチを選択";
    /**
     * Set by cancel or a printer pause, reset by startPrint; onPrintFinished turns it into the
     * host's preview-mode flag.
     */
    private boolean aborted = false;

    private EPrintManager printManager = null;
    private EpsPrinter printer = null;

    /**
     * Clearing the field matters because isPrinting tests it for null.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Any earlier dialog is dismissed first so only one spinner exists and isPrinting reflects
     * this one.
     */
    private void showProgress() {
        dismissProgress();
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        updateProgressMessage();
        // Not cancelable, so the only way out is the cancel button, which also ends the printing
        // state.
        progressDialog.setCancelable(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "キャンセル", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Marking the job aborted and dropping the dialog makes the next onPageBegin
                // return an empty path and onPageFinished return false.
                aborted = true;
                dismissProgress();
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
        progressDialog.show();
    }

    private void updateProgressMessage() {
        // Shows the one-based page over the total job length; with currentPage 0, pageCount 2 and
        // copies 3 it reads (1/6).
        setProgressMessage("印刷中です...(" + String.valueOf(currentPage + 1) + "/" + String.valueOf(pageCount * copies) + ")");
    }

    /**
     * Clamps to at least 1 with no upper limit, so decrementing from 1 gives 0 and is raised back
     * to 1; does nothing before the view exists.
     */
    protected void setCopies(int number) {
        if (copyCountView == null) return;
        copies = number;
        if (copies < 1) copies = 1;
        copyCountView.setText(String.valueOf(copies) + "部");
    }

    public void showPrinterSearch() {
        // Skipped while a choice dialog is flagged open or when there is no network connection.
        if (selecting) return;
        if (!EditorUtils.isNetworkConnected(getContext())) return;
        // The shared printer list is emptied before the dialog starts its own search.
        PrinterRegistry.getInstance().clear();
        FragmentManager fm = getActivity().getSupportFragmentManager();
        EpsonSearchFragment dialog = EpsonSearchFragment.newInstance("","");
        dialog.setListener(this);
        // Added over the activity content and put on the back stack so back closes the search
        // dialog.
        fm.beginTransaction().add(android.R.id.content, dialog).addToBackStack(null).commit();
    }

    protected void updatePaperText() {
        if (paperView != null) {
            paperView.setText(getPaperName(paperIndex));
        }
    }

    protected void updateBorderlessText() {
        if (borderlessView != null) {
            borderlessView.setText(getBorderlessName(borderlessIndex));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement PageRenderer; any other context fails fast with a
        // RuntimeException.
        if (context instanceof PageRenderer) {
            listener = (PageRenderer) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onClick(View v) {
        // All buttons are ignored while a job is running.
        if (isPrinting()) return;
        switch (v.getId()) {
            case R.id.linearlayout_search_printer:
                showPrinterSearch();
                break;
            case R.id.textview_copy_decrement:
                setCopies(copies - 1);
                break;
            case R.id.textview_copy_inclement:
                setCopies(copies + 1);
                break;
            case R.id.linearlayout_select_borderless:
                showChoiceDialog(getContext(), "フチ選択", Arrays.asList(borderlessNames));
                break;
            case R.id.linearlayout_select_paper:
                showChoiceDialog(getContext(), "用紙選択", Arrays.asList(paperNames));
                break;
            case R.id.textview_print:
                System.gc();
                String pView = paperView.getText().toString();
                // Printing is refused while the paper label still shows the placeholder text,
                // meaning no paper was picked.
                if (paperView.getText().toString().equals(defaultPaperText)) {
                    EditorUtils.showAlert(getContext(),"用紙が選択されていません");
                    return;
                }
                // The border choice is only checked outside copy mode, where that row is used.
                if (!copyMode) {
                    if (borderlessView.getText().toString().equals(defaultBorderlessText)) {
                        EditorUtils.showAlert(getContext(),"フチが選択されていません");
                        return;
                    }
                }
                // Write permission is checked only when CharClassifier.needsStoragePermission()
                // reports it is needed; otherwise printing starts at once.
                boolean permissioned = false;
                if (CharClassifier.needsStoragePermission()) {
                    if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        permissioned = false;
                    } else {
                        permissioned = true;
                    }
                } else {
                    permissioned = true;
                }
                if (permissioned) {
                    startPrint();
                } else {
                    // The fragment's own requestPermissions is used so the answer arrives in this
                    // fragment's onRequestPermissionsResult.
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_WRITABLE);
                }

                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are those put by newInstance: page count under param1, copy mode under param2.
        if (getArguments() != null) {
            pageCount = getArguments().getInt(ARG_PARAM1);
            copyMode = getArguments().getBoolean(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_print_canon, container, false);
        if (view != null) {
            if (!copyMode) {
                // Outside copy mode the border mode starts as the second entry of borderlessNames,
                // which also turns on the inset drawing in renderPageWithBounds.
                borderlessIndex = 1;
            }
            copyLayout = (LinearLayout) view.findViewById(R.id.linearlayout_copy);
            paperLayout = (LinearLayout) view.findViewById(R.id.linearlayout_select_paper);
            borderlessLayout = (LinearLayout) view.findViewById(R.id.linearlayout_select_borderless);

            // Option rows stay hidden until onPrinterSelected shows them for the chosen printer.
            copyLayout.setVisibility(View.GONE);
            paperLayout.setVisibility(View.GONE);
            borderlessLayout.setVisibility(View.GONE);

            view.findViewById(R.id.linearlayout_search_printer).setOnClickListener(this);
            view.findViewById(R.id.textview_copy_decrement).setOnClickListener(this);
            view.findViewById(R.id.textview_copy_inclement).setOnClickListener(this);
            view.findViewById(R.id.linearlayout_select_paper).setOnClickListener(this);
            if (!copyMode) {
                view.findViewById(R.id.linearlayout_select_borderless).setOnClickListener(this);
            }
            view.findViewById(R.id.textview_print).setOnClickListener(this);
            printerNameView = (TextView) view.findViewById(R.id.textview_search_printer);
            copyCountView = (TextView) view.findViewById(R.id.textview_copy);
            paperView = (TextView) view.findViewById(R.id.textview_select_paper);
            borderlessView = (TextView) view.findViewById(R.id.textview_select_borderless);
            updateBorderlessText();

            // Back is consumed on both press and release, but the screen only closes on release,
            // so it closes once.
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode != KeyEvent.KEYCODE_BACK) return false;
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        closeScreen(true);
                    }
                    return true;
                }
            });
            // The root view must hold focus to receive the back key at all.
            view.setFocusableInTouchMode(true);
            view.requestFocus();
        }
        printManager = EPrintManager.instance();
        // Paired with releaseEscprLib in releaseResources.
        printManager.initEscprLib(getActivity().getApplicationContext());
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        // Drops keep-screen-on in case the fragment leaves while a job still holds it.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public String onPageBegin(int pageNum) {
        // After a cancel or pause the library gets an empty path instead of a page.
        if (!isPrinting()) return "";
        // ここで画像ファイル作ってパス戻す
        if (copyMode || imagePath == null || imagePath.isEmpty()) {
            imagePath = renderPageToFile(currentPage);
        }
        // Checked again because rendering can take long enough for the user to cancel meanwhile.
        if (!isPrinting()) return "";
        return imagePath;
    }

    @Override
    public boolean onPageFinished(int pageNum) {
        if (!isPrinting()) return false;
        if (copyMode) clearImagePath();
        // Maps the library's page number into the job; with pageCount 2 and copies 3, pageNum 4
        // gives 4 and pageNum 6 wraps to 0.
        currentPage = pageNum % (pageCount * copies); // ページ番号補正
        // A wrap to 0 means the job is complete, so the counter is not redrawn.
        if (currentPage > 0) {
            // The dialog update goes through the handler made with the fragment, so it runs on
            // that thread's looper and not inside the library callback.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateProgressMessage();
                }
            });
        }
        if (listener != null) {
            listener.onPageFinished(currentPage);
        }
        // True while pageNum has not passed the total page count that startPrint stored in
        // EPSetting.
        return (pageNum <= EPSetting.instance().getTotalPages()) ? true : false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Losing the dialog here also ends the printing state, so a job stops feeding pages once
        // the screen is paused.
        dismissProgress();
        resumed = false;
    }

    @Override
    public void onPrintFinished(int jobId) {
        if (listener != null) {
            // The host returns to preview mode only when the job was not aborted or paused.
            listener.setPreviewMode(!aborted);
        }
        clearImagePath();
        dismissProgress();
        // The back stack is popped only when the fragment is resumed; otherwise only the screen
        // lock is released.
        closeScreen(resumed);
    }

    @Override
    public void onPrintPause(int jobId, int errCount, EpsStatus epsStatus) {
        // Dropping the spinner makes isPrinting false while the alert is up; aborted stays true
        // even if the user later continues.
        dismissProgress();
        aborted = true;
        int err = epsStatus.getErrorCode();
        String errstr = epsStatus.toString();

        boolean isContinued = epsStatus.isJobContinue();
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        alertDialog.setCancelable(false);
        alertDialog.setNegativeButton("終了",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                printManager.cancelPrint();
            }
        });
        String message = "";
        // Continue is offered only when the printer status says the job can go on; it restores the
        // spinner before resuming so page callbacks are accepted again.
        if (isContinued) {
            alertDialog.setPositiveButton("続行",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showProgress();
                    printManager.continuePrint();
                }
            });
            message = "印刷中にエラーが発生しました。\n印刷を続行しますか？";
        } else {
            message = "印刷中にエラーが発生しました。\n印刷を終了します。";
        }
        alertDialog.setMessage(message);
        alertDialog.create().show();
    }

    @Override
    public void onPrintBegin() {
    }

    @Override
    public void onPrintResume() {

    }

    @Override
    public void onPrintAutoContinue() {

    }

    @Override
    public void onCleaningTime(int timeSeconds) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Printing resumes only when every requested permission was granted; a refusal shows a
        // message instead.
        if (PermissionUtils.isAllGranted(grantResults)) {
            if (requestCode == REQUEST_STORAGE_WRITABLE) {
                startPrint();
            }
        } else {
            if (requestCode == REQUEST_STORAGE_WRITABLE) {
                showMessage("印刷を開始できませんでした\nストレージへのアクセスを許可してください");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        resumed = true;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Called from onDestroy while the activity is still attached, as releaseEscprLib needs its
     * application context.
     */
    protected void releaseResources() {
        listener = null;
        printerNameView = null;
        copyCountView = null;
        paperView = null;
        borderlessView = null;
        copyLayout = null;
        paperLayout = null;
        borderlessLayout = null;
        dismissProgress();
        // Deletes any temporary JPEG left over from the last job.
        clearImagePath();
        // The listener is removed before the library is released so no callback reaches a
        // torn-down fragment.
        if(printManager != null) {
            printManager.removePrintListener(this);
            printManager.releaseEscprLib(getActivity().getApplicationContext());
            printManager = null;
        }
        printer = null;
    }

    protected void clearImagePath() {
        if (imagePath != null && !imagePath.isEmpty()) {
            EditorUtils.deleteFile(imagePath);
            imagePath = "";
        }
    }

    /**
     * A job counts as running exactly while the progress dialog exists.
     */
    protected boolean isPrinting() {
        if (progressDialog == null) {
            return false;
        }
        return true;
    }

    /**
     * An index past the end gives an empty name rather than an exception.
     */
    protected String getPaperName(int index) {
        if (index < paperNames.length) {
            return paperNames[index];
        }
        return "";
    }


    /**
     * Page count and copy mode go into arguments so onCreate reads them back after recreation.
     */
    public static PrintFragment2 newInstance(int pagecount, boolean copyMode) {
        PrintFragment2 fragment = new PrintFragment2();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, pagecount);
        args.putBoolean(ARG_PARAM2, copyMode);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Names shown in the paper choice dialog; the chosen position becomes paperIndex.
     */
    String paperNames[] = {"普通紙",
            "写真用紙クリスピア",
            "写真用紙",
            "写真用紙エントリー",
            "フォト光沢紙",
            "フォトマット紙",
            "スーパーファイン紙",
            "普通ハガキ",
            "郵便IJ/郵便ハガキ",
            "郵便光沢ハガキ",
    };

    // ESC/P-R media type ids of paperNames, in the same order.
    int paperTypes[] = {0, 38, 11, 43, 44, 5, 3, 27, 28, 42};

    /**
     * Position 1 means borderless, as startPrint and renderPageWithBounds test for index 1.
     */
    String borderlessNames[] = {"フチあり", "フチなし"};

    /**
     * Same range rule as getPaperName.
     */
    protected String getBorderlessName(int index) {
        if (index < borderlessNames.length) {
            return borderlessNames[index];
        }
        return "";
    }

    public void startPrint() {
        // A printer must have come from onPrinterSelected first; without one only a toast is
        // shown.
        if (printer == null) {
            Toast.makeText(getContext(), "未設定の項目があります",Toast.LENGTH_SHORT).show();
            return;
        }
        aborted = false;
        EPSetting setting = EPSetting.instance();
        // Only the media type depends on the user's choice; other page attribute values are fixed.
        setting.setSelPageAttri(new PageAttribute(16, paperTypes[paperIndex], 4));
        setting.setPrintDirection(1);
        setting.setColorMode(0);
        setting.setPaperSource(0);
        setting.setBorderless(borderlessIndex == 1);
        setting.setDuplexPrint(false);
        // The job length covers every copy, matching the modulo in onPageFinished.
        setting.setTotalPages(pageCount * copies);
        printManager = EPrintManager.instance();
        // Listener, spinner and page reset come before startPrint so the first callbacks see a
        // running job at page 0.
        printManager.addPrintListener(this);
        showProgress();
        currentPage = 0;
        // The screen stays on until closeScreen, onDetach or the cancel button clears the flag.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        EPSetting.instance().setSelEpsPrinter(printer);
        printManager.startPrint();
    }


    @Override
    public void onPrinterSelected(EpsPrinter printer) {
        // Any null pick leaves the rows untouched and startPrint keeps refusing.
        this.printer = printer;
        if (this.printer != null) {
            if (printerNameView != null) {
                printerNameView.setText(printer.getModelName());
                // A new printer resets the copy count to 1.
                setCopies(1);
                // Copy count and border rows are shown only outside copy mode; the paper row
                // always appears.
                if (!copyMode) {
                    copyLayout.setVisibility(View.VISIBLE);
                }
                paperLayout.setVisibility(View.VISIBLE);
                if (!copyMode) {
                    borderlessLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Callers pass false when the fragment is not resumed, so the back stack is only changed while
     * it is in front.
     */
    public void closeScreen(boolean back) {
        if (back) {
            getFragmentManager().popBackStack();
        }
        // ロック解除
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    protected void setBorderlessIndex(Integer index) {
        borderlessIndex = index;
        updateBorderlessText();
    }

    protected void setPaperIndex(Integer index) {
        paperIndex = index;
        updatePaperText();
    }

    private void showChoiceDialog(Context context, final String title, List<String> items) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(title);
        String[] strings = items.toArray(new String[items.size()]);
        // The tapped position maps straight to an index in the list shown, since the dialog lists
        // exactly paperNames or borderlessNames.
        builder.setItems(strings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selecting = false;
                // The title string is what tells the paper dialog from the border dialog.
                if (title.equals("用紙選択")) {
                    setPaperIndex(which);
                } else {
                    setBorderlessIndex(which);
                }
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                selecting = false;
            }
        });
        builder.show();
    }

    /**
     * Returns the JPEG's path, or an empty string when rendering failed, the job was cancelled
     * meanwhile, or the file could not be written; an empty result makes onPageBegin try again on
     * the next page.
     */
    protected String renderPageToFile(int page) {
        Bitmap bitmap = renderPage(page);
        if (!isPrinting()) return "";

        String path = "";
        if (bitmap != null) {
            // File names are a timestamp to the second plus .jpg, written into the app's external
            // temporary directory.
            String fileName = DateFormat.format("yyyy-MM-dd_kk.mm.ss", System.currentTimeMillis()).toString() + ".jpg";
            String tmpDir = EditorUtils.getExternalTemporaryDir(getContext());
            EditorUtils.ensureDir(tmpDir, false);
            if (EditorUtils.fileExists(tmpDir)) {
                try {
                    String filePath = tmpDir + fileName;
                    FileOutputStream out = new FileOutputStream(filePath, false);
                    // Saved at top JPEG quality; any exception leaves path empty.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                    path = filePath;
                } catch (Exception e) {
                    // 失敗
                }
            }
            // The bitmap is recycled whether or not writing worked, as only the file is handed on.
            bitmap.recycle();
        }
        return path;
    }

    protected Bitmap renderPage(int page) {
        return renderPageWithBounds(page, null);
    }

    /**
     * Without explicit bounds the size is asked of the host; a missing or non-positive size, or no
     * host, gives null.
     */
    protected Bitmap renderPageWithBounds(int page, Offset bounds) {
        if (bounds == null && listener != null) {
            bounds = listener.getPageSize(5002);
        }

        Bitmap bitmap;
        if (bounds != null && bounds.dx > 0 && bounds.dy > 0) {
            // ビットマップ生成
            bitmap = Bitmap.createBitmap(bounds.dx, bounds.dy, Bitmap.Config.ARGB_8888);
        } else {
            return null;
        }
        if (bitmap == null) return null;

        Canvas canvas = new Canvas(bitmap);
        if (listener != null) {
            listener.drawPage(canvas, page, 5002);
        } else {
            return null;
        }

        // For borderless printing the page is drawn scaled into an inset rectangle on white,
        // larger inset on the right and bottom edges.
        if (bitmap != null && borderlessIndex == 1) {
            // フチなし対応
            Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            // Inset unit is one thousandth of the shorter side; for a 1000 by 1480 bitmap the unit
            // is 1.0 and the target is (7, 7, 983, 1445).
            float fitByDPI = ((bitmap.getWidth() < bitmap.getHeight()) ? src.width() : src.height()) / 1000.0f;
            float ovLeft = 7 * fitByDPI;
            float ovRight = 17 * fitByDPI;
            float ovBottom = 35 * fitByDPI;
            RectF dst = new RectF(ovLeft, ovLeft, bitmap.getWidth() - ovRight, bitmap.getHeight() - ovBottom);
            // In landscape the right and bottom insets swap, so 1480 by 1000 gives the target (7,
            // 7, 1445, 983).
            if (src.width() > src.height()) {
                dst = new RectF(ovLeft, ovLeft, bitmap.getWidth() - ovBottom, bitmap.getHeight() - ovRight);
            }
            // CANVAS作成
            Bitmap edit = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas cv = new Canvas(edit);

            // 背景描画
            cv.drawColor(Color.WHITE);
            // 指定した四角形に描画
            cv.drawBitmap(bitmap, src, dst, new Paint());
            // 不要
            bitmap.recycle();
            // 戻す
            bitmap = edit;
        }
        return bitmap;
    }

    /**
     * Silently ignored when no progress dialog is showing.
     */
    private void setProgressMessage (String message) {
        if (progressDialog != null) {
            progressDialog.setMessage(message);
        }
    }
    /**
     * Simple OK-only alert, used when the storage permission was refused.
     */
    public void showMessage(String message) {
        new AlertDialog.Builder(this.getContext()).setMessage(message).setPositiveButton("OK", null).show();
    }

}
