/*
 * Drives printing of a multi-page document on a network printer that the user picks through a
 * search fragment, with copy count, media type and border options. The host activity, which must
 * implement PageRenderer, supplies each page either as a ready image path or by drawing it onto a
 * canvas. Printing runs as a loop. startPrint opens the progress dialog and calls renderAndPrint,
 * which builds the page image on a worker thread and posts runPrintJob back through handler. The
 * job callback then either advances pageIndex and repeats with a fresh PrintJob, or offers retry,
 * stop or skip. A non-null progressDialog marks a run in progress, and dismissing it is what stops
 * the loop.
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.collection.Offset;
import jp.co.norlarel.mamedroid.fudemameapp.api.http.CharClassifier;
import jp.co.norlarel.mamedroid.fudemameapp.api.http.PermissionUtils;
import jp.co.norlarel.mamedroid.fudemameapp.util.EditorUtils;
import jp.co.norlarel.mamedroid.fudemameapp.util.PageRenderer;
import printer.discovery.JobStatus;
import printer.discovery.PrintJob;
import printer.discovery.PrintJobListener;
import printer.discovery.PrinterDevice;

public class PrintCanonFragment extends Fragment implements View.OnClickListener, CanonSearchFragment.PrinterSelectListener {
    /**
     * Host activity set in onAttach. It supplies page paths, sizes and drawing, and receives
     * page-finished and preview-mode callbacks; onDetach and releaseResources set it back to null.
     */
    private PageRenderer listener = null;
    /**
     * Number of pages to print, read from the "param1" argument; the loop ends once pageIndex
     * reaches it.
     */
    private int pageTotal = 0;
    /**
     * Zero-based page being printed. startPrint resets it to 0; a successful job or the skip
     * choice in the retry dialog increments it.
     */
    private int pageIndex = 0;
    /**
     * Read from "param2". When true, the copies and border rows stay hidden, the border label is
     * not checked before printing, color mode 2 is preferred, and borderlessIndex is forced to 1.
     */
    private Boolean photoMode = false;
    /**
     * Selects paper size 3 instead of 15 in applyDefaultSettings. It is also the initial value of
     * dialogOpen, so both start out false.
     */
    private Boolean useAltPaper = false;

    /**
     * Printer chosen in onPrinterSelected; null until then, and most option and print paths return
     * early while it is null.
     */
    private PrinterDevice document = null;
    /**
     * Built during field initialisation, while document is still null, so createPrintJob applies
     * no settings to this first job. onPrinterSelected applies them later, and each page gets a
     * new job.
     */
    private PrintJob printJob = this.createPrintJob();

    /**
     * Passed unchanged to PrintJob.setOutput together with renderMode for every page.
     */
    private int renderQuality = 1;
    private int renderMode = 3;

    private TextView printerNameView = null;
    private TextView copyCountView = null;
    private TextView paperNameView = null;
    private TextView borderlessNameView = null;

    /**
     * Copies per page, kept at 1 or more by setCopies and written into the job by
     * applyDefaultSettings.
     */
    private int copies = 1;

    /**
     * One-based index into R.array.mediaList (the label is mediaList[index - 1]), offered to the
     * printer when its capability list contains it.
     */
    private Integer mediaTypeIndex = 12;
    /**
     * One-based index into R.array.borderlessPrint. onCreateView sets it to 2 outside photo mode,
     * and the value 2 makes renderPage shrink the page inside white margins.
     */
    private Integer borderlessIndex = 1;

    /**
     * Non-null exactly while a print run is in progress, as isProgressShowing reports; runPrintJob
     * and getPageImagePath stop when it is null.
     */
    private ProgressDialog progressDialog = null;
    /**
     * File of the page currently being sent. It is deleted once the job reports itself active, and
     * again on cancel, empty output or release.
     */
    private String savedImagePath = "";
    /**
     * Bound to the Looper of the constructing thread; worker threads and printer callbacks post UI
     * work through it.
     */
    protected Handler handler = new Handler();

    private LinearLayout copyLayout = null;
    private LinearLayout paperLayout = null;
    private LinearLayout borderlessLayout = null;

    /**
     * False from onPause until onStart or onResume. Every closeSelf call in the print flow passes
     * it, so the back stack is popped only while the fragment is running.
     */
    private Boolean active = true;
    /**
     * Keeps a second option dialog from stacking on the first, and blocks printer search while a
     * dialog is open; it is cleared on item choice or cancel.
     */
    private Boolean dialogOpen = useAltPaper;

    /**
     * Placeholder label texts. onPrinterSelected writes them into the paper and border labels, and
     * onClick treats a label still equal to its placeholder as "nothing selected".
     */
    private String paperTitle = "用紙を選択";
    private String borderlessTitle = "フチを選択";

    /**
     * Overlay shown while printer capabilities are fetched; onClick ignores every click while it
     * is visible.
     */
    FrameLayout progressLayout = null;

    /**
     * On collection, super.finalize runs first, and the finally block still releases views, the
     * dialog and the saved image if it throws.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            super.finalize();
        }
        finally {
            this.releaseResources();
        }
    }

    /**
     * The host must implement PageRenderer, otherwise attaching fails immediately with a
     * RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PageRenderer) {
            this.listener = (PageRenderer)context;
        }
        else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Clicks are dropped while the capability overlay is visible or a print run holds the progress
     * dialog, so options cannot change mid-run.
     */
    @Override
    public void onClick(View view) {
        if (progressLayout != null) {
            if (progressLayout.getVisibility() == View.VISIBLE) {
                return;
            }
        }

        if (this.isProgressShowing()) {
            return;
        }

        switch (view.getId()) {
            case R.id.linearlayout_search_printer:
                this.showPrinterSearch();
                break;
            case R.id.textview_copy_decrement:
                this.setCopies(this.copies - 1);
                break;
            case R.id.textview_copy_inclement:
                this.setCopies(this.copies + 1);
                break;
            case R.id.linearlayout_select_paper:
                prepareOptions(this.getContext(), PrintJob.JobSetting.MediaType);
                break;
            case R.id.linearlayout_select_borderless:
                prepareOptions(this.getContext(), PrintJob.JobSetting.Borderless);
                break;
            case R.id.textview_print:
                System.gc();
                paperNameView.getText().toString();
                // Printing needs a paper choice and, outside photo mode, a border choice; either
                // label still showing its placeholder blocks the run with an alert.
                if(paperNameView.getText().toString().equals(paperTitle)) {
                    EditorUtils.showAlert(getContext(), "用紙が選択されていません");
                }else if(photoMode == false && borderlessNameView.getText().toString().equals(borderlessTitle)) {
                    EditorUtils.showAlert(getContext(), "フチが選択されていません");
                }else {
                    // Storage access counts as granted when the helper reports runtime permissions
                    // are not needed. Otherwise a request goes out with code 10070, which
                    // onRequestPermissionsResult maps back to startPrint.
                    boolean isGranted = !CharClassifier.isRuntimePermissionRequired() || ContextCompat.checkSelfPermission(this.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                    if (isGranted) {
                        this.startPrint();
                    } else {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10070);
                    }
                }
                break;
        }
    }

    /**
     * Reads the page count and photo flag that newInstance stores under "param1" and "param2";
     * without arguments the field defaults of 0 pages and non-photo stay.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.getArguments() != null) {
            this.pageTotal = this.getArguments().getInt("param1");
            this.photoMode = this.getArguments().getBoolean("param2");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_print_canon, container, false);
        if (view != null) {
            // Outside photo mode the default border index becomes 2 here, before
            // updateBorderlessLabel draws the label.
            if(this.photoMode == false) {
                this.borderlessIndex = 2;
            }
            this.copyLayout = (LinearLayout)view.findViewById(R.id.linearlayout_copy);
            this.paperLayout = (LinearLayout)view.findViewById(R.id.linearlayout_select_paper);
            this.borderlessLayout = (LinearLayout)view.findViewById(R.id.linearlayout_select_borderless);

            // The option rows stay hidden until onPrinterSelected makes them visible, so options
            // can't be picked without a printer.
            this.copyLayout.setVisibility(View.GONE);
            this.paperLayout.setVisibility(View.GONE);
            this.borderlessLayout.setVisibility(View.GONE);

            view.findViewById(R.id.linearlayout_search_printer).setOnClickListener(this);
            view.findViewById(R.id.textview_copy_decrement).setOnClickListener(this);
            view.findViewById(R.id.textview_copy_inclement).setOnClickListener(this);
            view.findViewById(R.id.linearlayout_select_paper).setOnClickListener(this);
            // In photo mode the border row gets no listener, so its id can never reach onClick.
            if(this.photoMode == false) {
                view.findViewById(R.id.linearlayout_select_borderless).setOnClickListener(this);
            }
            view.findViewById(R.id.textview_print).setOnClickListener(this);

            this.printerNameView = (TextView) view.findViewById(R.id.textview_search_printer);
            this.copyCountView = (TextView) view.findViewById(R.id.textview_copy);
            this.paperNameView = (TextView) view.findViewById(R.id.textview_select_paper);
            this.borderlessNameView = (TextView) view.findViewById(R.id.textview_select_borderless);

            this.updateBorderlessLabel();

            // Back is consumed on both key down and key up so the host never sees it, and the
            // fragment closes on key up.
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    if(keyCode == KeyEvent.KEYCODE_BACK){
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            closeSelf(true);
                        }
                        return true;
                    }
                    return false;


                }
            });
            // The root view must hold focus for the key listener to receive the back key.
            view.setFocusableInTouchMode(true);
            view.requestFocus();

            progressLayout = (FrameLayout)view.findViewById(R.id.layout_print_fragment_canon_progressbar);
            progressLayout.setVisibility(View.GONE);

        }
        return view;
    }

    /**
     * Clears the keep-screen-on flag that startPrint sets, in case the fragment leaves mid-run.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Cancels the current job and drops the progress dialog. Any runPrintJob still pending then
     * sees no progress, deletes the image and stops.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (this.printJob != null) {
            this.printJob.cancel();
        }
        this.dismissProgress();
        this.active = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request 10070 is handled: a grant starts printing, a denial shows a message asking
        // for storage access.
        if (PermissionUtils.isAllGranted(grantResults)) {
            switch (requestCode) {
                case 10070:
                    this.startPrint();
                    break;
            }
        } else {
            if (requestCode == 10070) {
                this.showMessage("印刷を開始できませんでした\nストレージへのアクセスを許可してください");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.active = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        this.active = true;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Makes a fresh job for each page or retry. With a printer selected it gets device settings
     * plus defaults; applyDefaultSettings calls applySettings again itself.
     */
    private PrintJob createPrintJob() {
        PrintJob printJob = new PrintJob();
        if (this.document != null) {
            printJob.applySettings(this.getContext(), this.document);
            this.applyDefaultSettings(printJob);
        }
        return printJob;
    }

    /**
     * Setting the field to null is what makes isProgressShowing false, and that is the signal the
     * page loop checks before each step.
     */
    private void dismissProgress() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    /**
     * Replaces any existing dialog. Back cannot dismiss it; only its cancel button stops the job
     * and clears keep-screen-on.
     */
    private void showProgress() {
        this.dismissProgress();
        this.progressDialog = new ProgressDialog(this.getContext());
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        this.updateProgressMessage();

        this.progressDialog.setCancelable(false);
        this.progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "キャンセル", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                printJob.cancel();
                dismissProgress();
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
        this.progressDialog.show();
    }

    /**
     * Counts pages times copies. For example, pageIndex 0 with pageTotal 3 and copies 2 shows
     * (1/6).
     */
    private void updateProgressMessage() {
        int index = this.pageIndex + 1;
        this.setProgressMessage("印刷中です...(" + String.valueOf(index) + "/" + String.valueOf(this.pageTotal * this.copies) + ")");
    }

    /**
     * Has no effect before the view exists. Values below 1 become 1, so decrementing from 1 gives
     * 0 and then 1; there is no upper bound.
     */
    protected void setCopies(int copies) {
        if (this.copyCountView == null) {
            return;
        }
        this.copies = copies;
        if (this.copies < 1) {
            this.copies = 1;
        }
        this.copyCountView.setText(String.valueOf(this.copies) + "部");
    }

    protected void deleteSavedImage() {
        if (this.savedImagePath != null && !this.savedImagePath.isEmpty()) {
            EditorUtils.deleteFile(this.savedImagePath);
        }
    }

    protected boolean isProgressShowing() {
        return this.progressDialog != null;
    }

    /**
     * Runs on the handler thread once renderAndPrint has produced the page image. If progress was
     * dismissed meanwhile (cancel or pause), the image is deleted and nothing is sent.
     */
    public void runPrintJob() {
        if (!this.isProgressShowing()) {
            this.deleteSavedImage();
            return;
        }

        System.gc();

        // An empty path means rendering produced nothing, the write failed or the run was
        // cancelled; the else branch ends the run without a message.
        if (this.savedImagePath != null && !this.savedImagePath.isEmpty()) {
            this.printJob.setOutput(
                    new File(this.savedImagePath),
                    this.renderMode,
                    this.renderQuality);
            this.document.printWithCallback(this.printJob, new PrintJobListener() {
                @Override
                public void onJobUpdated(PrintJob printJob) {
                    PrintJob.JobState state = printJob.getState();
                    // Outside photo mode, progress follows the printer's reported current page.
                    // pageIndex only moves forward here, and the counter refreshes only while
                    // pageIndex stays at or below copies.
                    if (!photoMode) {
                        int currentPage = printJob.getCurrentPage();
                        if (pageIndex < currentPage) {
                            pageIndex = currentPage;
                            if (pageIndex <= copies) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateProgressMessage();
                                    }
                                });
                            }
                        }
                    }

                    // State changes are handled only while the job reports itself active, and the
                    // sent image is deleted first in every such case.
                    if (printJob.isActive()) {
                        deleteSavedImage();
                        if (state == PrintJob.JobState.Canceled) {
                            dismissProgress();
                            if (listener != null) {
                                listener.setPreviewMode(false);
                            }
                            closeSelf(active);
                        } else if (state == PrintJob.JobState.Succeeded) {
                            pageIndex++;
                            if (pageIndex >= pageTotal) {
                                dismissProgress();
                                if (listener != null) {
                                    listener.onPageFinished(pageIndex - 1);
                                    listener.setPreviewMode(true);
                                }
                                closeSelf(active);
                            } else {
                                if (listener != null) {
                                    listener.onPageFinished(pageIndex - 1);
                                }
                                PrintCanonFragment.this.printJob = createPrintJob();
                                renderAndPrint();
                            }
                        } else {
                            // Any other state ends the progress and asks whether to reprint the
                            // same page. Yes reprints with a fresh job, No stops with preview off,
                            // and Next skips ahead. States not listed leave the message empty, so
                            // only the question is shown.
                            dismissProgress();

                            String message = "";
                            switch (state) {
                                default:
                                    break;
                                case Idle:
                                    message = "プリンターが待機状態です";
                                    break;
                                case Preparing:
                                    message = "プリンターが準備中です";
                                    break;
                                case Failed_Connection:
                                    message = "接続に失敗しました";
                                    break;
                                case Failed_InvalidConfig:
                                case Failed_Rendering:
                                case Failed:
                                    message = "印刷エラーが発生しました";
                                    break;
                                case Failed_PaperJam:
                                    message = "用紙が詰まっています";
                                    break;
                            }
                            message += "\n同じ宛名をもう一度印刷しますか？";
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                                    getContext()
                            );
                            alertDialog.setMessage(message);
                            alertDialog.setPositiveButton("はい", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    showProgress();
                                    PrintCanonFragment.this.printJob = createPrintJob();
                                    renderAndPrint();
                                }
                            });
                            alertDialog.setNegativeButton("いいえ", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dismissProgress();
                                    if (listener != null) {
                                        listener.setPreviewMode(false);
                                    }
                                    closeSelf(active);
                                }
                            });
                            // Skipping past the last page closes with preview off, and no
                            // page-finished callback is sent for the skipped page.
                            alertDialog.setNeutralButton("次へ", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    pageIndex++;
                                    if (pageIndex >= pageTotal) {
                                        if (listener != null) {
                                            listener.setPreviewMode(false);
                                        }
                                        closeSelf(active);
                                    } else {
                                        showProgress();
                                        PrintCanonFragment.this.printJob = createPrintJob();
                                        renderAndPrint();
                                    }
                                }
                            });
                            // Not cancelable, so the loop always continues or ends through one of
                            // the three buttons.
                            alertDialog.setCancelable(false);
                            alertDialog.create().show();
                        }
                    }
                }

                @Override
                public void onJobStatus(PrintJob printJob, final JobStatus status) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            switch (status.getType()) {
                                case Idle:
                                    setProgressMessage("待機中です");
                                    break;
                                case Busy:
                                    setProgressMessage("プリンターがビジーです");
                                    break;
                                case CoverOpened:
                                    setProgressMessage("カバーが開いています");
                                    break;
                                case PaperJammed:
                                    setProgressMessage("用紙が詰まっています");
                                    break;
                                case PaperEmpty:
                                    setProgressMessage("用紙がありません");
                                    break;
                                case Printing:
                                    updateProgressMessage();
                                    break;
                                case GeneralError:
                                case Unknown:
                                    setProgressMessage("印刷エラーが発生しました");
                                    break;
                            }
                        }
                    });
                }
            });
        } else {
            this.deleteSavedImage();
            this.dismissProgress();
        }
    }

    /**
     * Has no effect once the dialog is gone, so late printer callbacks after a cancel do nothing.
     */
    private void setProgressMessage(String message) {
        if (this.progressDialog != null) {
            this.progressDialog.setMessage(message);
        }
    }

    /**
     * Writes the value into the job and validates it with the device's print(printJob). On false,
     * the previous value is restored and a toast is shown. It expects document to be set, which
     * showOptionDialog checks before calling.
     */
    protected boolean trySetOption(PrintJob.JobSetting key, int value) {
        int beforeValue = this.printJob.getSetting(key);
        this.printJob.putSetting(key, value);
        if (!this.document.print(this.printJob)) {
            this.printJob.putSetting(key, beforeValue);
            Toast.makeText(this.getContext(), "この値は設定できません", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Reapplies the device settings, then narrows them using the printer's capability cache. A
     * setting already equal to 65535 is left alone; one whose capability list is empty is set to
     * 65535. Preferred values are used only when the printer lists them, otherwise applySettings'
     * choice stays. Copies are always written.
     */
    private void applyDefaultSettings(PrintJob printJob) {
        if (printJob == null || this.document == null) {
            return;
        }

        printJob.applySettings(this.getContext(), this.document);

        Hashtable<PrintJob.JobSetting, ArrayList<Integer>> cache = document.getCache();
        if (cache == null) {
            return;
        }

        ArrayList<Integer> mediaList = cache.get(PrintJob.JobSetting.MediaType);
        ArrayList<Integer> paperList = cache.get(PrintJob.JobSetting.PaperSize);
        ArrayList<Integer> borderlessList = cache.get(PrintJob.JobSetting.Borderless);
        ArrayList<Integer> colorList = cache.get(PrintJob.JobSetting.ColorMode);
        ArrayList<Integer> duplexList = cache.get(PrintJob.JobSetting.Duplex);

        if (printJob.getSetting(PrintJob.JobSetting.PaperSize) != 65535) {
            if (paperList.size() <= 0) {
                printJob.putSetting(PrintJob.JobSetting.PaperSize, 65535);
            } else  {
                // Paper size 3 is preferred when useAltPaper is set, 15 otherwise. For example, a
                // list of [3, 15] without the flag gives 15.
                if (this.useAltPaper) {
                    if (paperList.contains(3)) {
                        printJob.putSetting(PrintJob.JobSetting.PaperSize, 3);
                    }
                } else {
                    if (paperList.contains(15)) {
                        printJob.putSetting(PrintJob.JobSetting.PaperSize, 15);
                    }
                }
            }
        }

        if (printJob.getSetting(PrintJob.JobSetting.ColorMode) != 65535) {
            if (colorList.size() <= 0) {
                printJob.putSetting(PrintJob.JobSetting.ColorMode, 65535);
            } else {
                // Photo mode prefers color mode 2 and other prints prefer 1, each only if the
                // printer lists it.
                if (this.photoMode) {
                    if (colorList.contains(2)) {
                        printJob.putSetting(PrintJob.JobSetting.ColorMode, 2);
                    }
                } else {
                    if (colorList.contains(1)) {
                        printJob.putSetting(PrintJob.JobSetting.ColorMode, 1);
                    }
                }
            }
        }

        if (printJob.getSetting(PrintJob.JobSetting.MediaType) != 65535) {
            if (mediaList.size() <= 0) {
                printJob.putSetting(PrintJob.JobSetting.MediaType, 65535);
            } else {
                if (mediaList.contains(this.mediaTypeIndex)) {
                    printJob.putSetting(PrintJob.JobSetting.MediaType, this.mediaTypeIndex);
                }
            }
        }

        if (printJob.getSetting(PrintJob.JobSetting.Borderless) != 65535) {
            if (borderlessList.size() <= 0) {
                printJob.putSetting(PrintJob.JobSetting.Borderless, 65535);
            } else {
                if (borderlessList.contains(this.borderlessIndex)) {
                    printJob.putSetting(PrintJob.JobSetting.Borderless, this.borderlessIndex);
                }
            }
        }

        if (printJob.getSetting(PrintJob.JobSetting.Duplex) != 65535) {
            if (duplexList.size() <= 0) {
                printJob.putSetting(PrintJob.JobSetting.Duplex, 65535);
            }
        }

        printJob.putSetting(PrintJob.JobSetting.Copies, this.copies);
    }

    /**
     * Rendering and the JPEG write run off the calling thread. The result is stored in
     * savedImagePath and runPrintJob is posted back, so only one page is in flight at a time.
     */
    public void renderAndPrint() {
        this.updateProgressMessage();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                savedImagePath = getPageImagePath(pageIndex);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        runPrintJob();
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * The keys match those read in onCreate; use this factory so the page count and photo flag
     * survive re-creation.
     */
    public static PrintCanonFragment newInstance(int pageTotal, boolean photoMode) {
        PrintCanonFragment fragment = new PrintCanonFragment();
        Bundle args = new Bundle();
        args.putInt("param1", pageTotal);
        args.putBoolean("param2", photoMode);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Callback from CanonSearchFragment. Labels are reset to placeholders, so the user must pick
     * paper (and border outside photo mode) again for the new printer before printing.
     */
    @Override
    public void onPrinterSelected(PrinterItem data) {
        this.document = data.printer;
        if (this.printJob != null) {
            this.printJob.applySettings(this.getContext(), this.document);
            this.paperNameView.setText(paperTitle);
            if(this.photoMode == false) {
                this.borderlessNameView.setText(borderlessTitle);
            }
            // With capabilities known, the stored indices are seeded from the job's current
            // settings. Photo mode keeps border index 1.
            if(this.document.getCache() != null) {
                this.mediaTypeIndex = printJob.getSetting(PrintJob.JobSetting.MediaType);
                if(this.photoMode == false) {
                    this.borderlessIndex = printJob.getSetting(PrintJob.JobSetting.Borderless);
                }else {
                    this.borderlessIndex = 1;
                }
            }
        }
        this.applyDefaultSettings(this.printJob);
        // Copies reset to 1, and the option rows appear only once a printer name can be shown.
        if (this.document != null && this.printerNameView != null) {
            String deviceName = this.document.toString();
            this.printerNameView.setText(deviceName);
            this.setCopies(1);
            if(this.photoMode == false) {
                copyLayout.setVisibility(View.VISIBLE);
            }
            paperLayout.setVisibility(View.VISIBLE);
            if(this.photoMode == false) {
                borderlessLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Pops the back stack only when activeModel is true, so no fragment transaction runs from
     * callbacks that arrive while paused. Keep-screen-on is cleared either way.
     */
    public void closeSelf(boolean activeModel) {
        if(activeModel) {
            getFragmentManager().popBackStack();
        }
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Returns silently when an option dialog is open or the network is down. Otherwise it adds the
     * search fragment over the content area on the back stack, with this fragment as its listener.
     */
    public void showPrinterSearch() {
        if (this.dialogOpen) {
            return;
        }

        boolean b = EditorUtils.isNetworkConnected(this.getContext());
        if (!b) {
            return;
        }
        FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
        String strPara1 = "";
        String strPara2 = "";
        CanonSearchFragment searchFragment = CanonSearchFragment.newInstance(strPara1, strPara2);
        searchFragment.setListener(this);
        supportFragmentManager.beginTransaction().add(android.R.id.content, searchFragment).addToBackStack(null).commit();
    }

    protected void setMediaType(Integer index) {
        this.mediaTypeIndex = index;
        this.updatePaperLabel();
    }

    /**
     * Label lookup is one-based: index 12 shows mediaList[11]. An index outside the array throws.
     */
    protected void updatePaperLabel() {
        if (this.paperNameView != null) {
            String[] mediaList = this.getContext().getResources().getStringArray(R.array.mediaList);
            this.paperNameView.setText(mediaList[mediaTypeIndex-1]);
        }
    }

    protected void setBorderless(Integer index) {
        this.borderlessIndex = index;
        this.updateBorderlessLabel();
    }

    protected void updateBorderlessLabel() {
        if (this.borderlessNameView != null) {
            String[] borderlessList = this.getContext().getResources().getStringArray(R.array.borderlessPrint);
            this.borderlessNameView.setText(borderlessList[borderlessIndex-1]);
        }
    }

    /**
     * Drops view and host references, closes the progress dialog and deletes any pending page
     * image; finalize calls it.
     */
    protected void releaseResources() {
        this.listener = null;

        this.printerNameView = null;
        this.copyCountView = null;
        this.paperNameView = null;
        this.borderlessNameView = null;

        this.copyLayout = null;
        this.paperLayout = null;
        this.borderlessLayout = null;

        this.dismissProgress();
        this.deleteSavedImage();
    }

    /**
     * Runs on the renderAndPrint worker thread. A non-empty path from the host is used as is;
     * otherwise the page is rendered and written to a JPEG.
     */
    protected String getPageImagePath(int index) {
        if (this.listener != null) {
            String resolvedPath = this.listener.getPageName(index);
            if (resolvedPath != null && !resolvedPath.isEmpty()) {
                return resolvedPath;
            }
        }

        Bitmap bitmap = this.renderPage(index);
        // If the run was cancelled while rendering, an empty path is returned so runPrintJob
        // stops.
        boolean active = this.isProgressShowing();
        if (!active) {
            return "";
        }

        String savedImagePath = "";
        if (bitmap != null) {
            // Name is the local time to the second plus .jpg. The directory string is joined to it
            // without adding a separator.
            CharSequence timestamp = DateFormat.format("yyyy-MM-dd_kk.mm.ss", System.currentTimeMillis());
            String filename = timestamp.toString() + ".jpg";
            String directory = EditorUtils.getExternalTemporaryDir(this.getContext());
            EditorUtils.ensureDir(directory, false);
            if (EditorUtils.fileExists(directory)) {
                try {
                    String imagePath = directory + filename;
                    FileOutputStream outputStream = new FileOutputStream(imagePath, false);

                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    outputStream.close();

                    savedImagePath = imagePath;
                }
                catch (Exception e) {
                }
            }
            bitmap.recycle();
        }

        return savedImagePath;
    }

    /**
     * Shows the overlay first so clicks are blocked during the lookup. Without cached capabilities
     * it connects on a worker thread and, on success, applies defaults and opens the dialog on the
     * handler thread; a failed connection shows an alert.
     */
    private void prepareOptions(final Context context, final PrintJob.JobSetting setting) {
        progressLayout.setVisibility(View.VISIBLE);
        if (this.document == null) {
            return;
        }

        PrinterDevice printDevice = this.document;
        if (printDevice.getCache() == null) {
            Thread connectionThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (document.connect()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                applyDefaultSettings(printJob);
                                progressLayout.setVisibility(View.GONE);
                                showOptionDialog(getContext(), setting);
                            }
                        });
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressLayout.setVisibility(View.GONE);
                                EditorUtils.showAlert(getContext(), "プリンターが印刷可能状態でないため、情報を取得できません");
                            }
                        });
                    }
                }
            });
            connectionThread.start();
        } else {
            progressLayout.setVisibility(View.GONE);
            showOptionDialog(context, setting);
        }
    }

    /**
     * Lists the values the printer supports for the setting, each shown as labels[value - 1].
     */
    private void showOptionDialog(Context context, final PrintJob.JobSetting setting) {
        if (this.document == null) {
            return;
        }

        if (this.dialogOpen) {
            return;
        }

        // Set before the dialog is built and cleared on the early return, on item choice and on
        // cancel.
        this.dialogOpen = true;

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.getContext());

        String message = "";
        if (setting == PrintJob.JobSetting.MediaType) {
            message = "用紙選択";
        } else if (setting == PrintJob.JobSetting.Borderless) {
            message = "フチ選択";
        }
        alertDialog.setTitle(message);

        final Hashtable<PrintJob.JobSetting, ArrayList<Integer>> options = this.document.getCache();
        if (options == null) {
            if (setting == PrintJob.JobSetting.MediaType) {
                EditorUtils.showAlert(this.getContext(), "用紙の情報を取得できません");
            } else if (setting == PrintJob.JobSetting.Borderless) {
                EditorUtils.showAlert(this.getContext(), "フチの情報を取得できません");
            }
            this.dialogOpen = false;
            return;
        }

        String[] labels = null;
        if (setting == PrintJob.JobSetting.MediaType) {
            labels = context.getResources().getStringArray(R.array.mediaList);
        } else if (setting == PrintJob.JobSetting.PaperSize) {
            labels = context.getResources().getStringArray(R.array.paperSize);
        } else if (setting == PrintJob.JobSetting.Borderless) {
            labels = context.getResources().getStringArray(R.array.borderlessPrint);
        } else if (setting == PrintJob.JobSetting.ColorMode) {
            labels = context.getResources().getStringArray(R.array.colorMode);
        } else if (setting == PrintJob.JobSetting.Duplex) {
            labels = context.getResources().getStringArray(R.array.duplexPrint);
        }

        List<String> list = new ArrayList<String>();
        if (labels != null) {
            List<Integer> array = options.get(setting);
            // Border values are mapped without a bounds check. For other settings, a value larger
            // than the label count is left out: with 13 labels, value 14 is skipped.
            for(Integer index : array) {
                if (setting == PrintJob.JobSetting.Borderless) {
                    list.add(labels[index - 1]);
                } else {
                    if (labels.length < index) {
                        continue;
                    }
                    list.add(labels[index - 1]);
                }
            }
        } else {
            for (int n = 0; n < 6; n++) {
                list.add("" + n);
            }
        }
        String[] items = list.toArray(new String[list.size()]);

        // A choice is first checked through trySetOption. On rejection the stored index and label
        // keep their old values, and only media and border choices update them.
        alertDialog.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogOpen = false;

                List<Integer> array = options.get(setting);
                if (array != null) {
                    Integer beforeValue = array.get(which);

                    beforeValue = array.get(which);
                    if (!trySetOption(setting, array.get(which))) {
                        return;
                    }

                    Context context = getContext();
                    if (setting == PrintJob.JobSetting.MediaType) {
                        setMediaType(array.get(which));
                    } else if (setting == PrintJob.JobSetting.Borderless) {
                        setBorderless(array.get(which));
                    } else if (setting == PrintJob.JobSetting.PaperSize) {
                    } else if (setting == PrintJob.JobSetting.ColorMode) {
                    } else if (setting == PrintJob.JobSetting.Duplex) {
                    }
                }
            }
        });
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogOpen = false;
            }
        });

        alertDialog.show();
    }

    /**
     * Needs a printer and a job. Defaults are refreshed so the current copy count is in the job,
     * and the whole job is validated before anything is rendered.
     */
    public void startPrint() {
        if (this.document == null || this.printJob == null) {
            Toast.makeText(this.getContext(), "未設定の項目があります", Toast.LENGTH_SHORT).show();
            return;
        }
        this.applyDefaultSettings(this.printJob);

        if (!this.document.print(this.printJob)) {
            Toast.makeText(this.getContext(), "未設定の項目があります", Toast.LENGTH_SHORT).show();
            return;
        }

        // The dialog must exist before the loop starts, because runPrintJob and getPageImagePath
        // stop when it is missing.
        this.showProgress();

        this.pageIndex = 0;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        this.renderAndPrint();
    }

    protected Bitmap renderPage(int index) {
        return this.renderPage(index, null);
    }

    /**
     * Without an explicit size, the host's size for 5001 is used, the same value drawPage
     * receives. A non-positive width or height, or no host, gives null.
     */
    protected Bitmap renderPage(int index, Offset pageSize) {
        int width = 0;
        int height = 0;

        if (pageSize == null) {
            if (this.listener != null) {
                pageSize = this.listener.getPageSize(5001);
            }
        }

        if (pageSize != null) {
            if ((pageSize.dx > 0) && (pageSize.dy > 0)) {
                width = pageSize.dx;
                height = pageSize.dy;
            }
        }

        if ((width <= 0) || (height <= 0)) {
            return null;
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (bitmap != null) {
            Canvas canvas = new Canvas(bitmap);

            if (this.listener != null) {
                this.listener.drawPage(canvas, index, 5001);

                if (bitmap != null) {
                    if (this.borderlessIndex == 2) {
                        // Option 2: shrink the page onto a white sheet, leaving margins
                        Rect sourceRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        // Margins scale with the shorter side. For a 1000 by 1400 page they are 7,
                        // 17 and 35, so the page is drawn into (7, 7, 983, 1365). Landscape swaps
                        // the right and bottom margins.
                        float divisor = sourceRect.width() < sourceRect.height() ? sourceRect.width() : sourceRect.height();
                        float margin1 = (divisor / 1000.0f) * 7.0f;
                        float margin2 = (divisor / 1000.0f) * 17.0f;
                        float margin3 = (divisor / 1000.0f) * 35.0f;
                        RectF targetRect = new RectF(margin1, margin1, bitmap.getWidth() - margin2, bitmap.getHeight() - margin3);
                        if (sourceRect.width() > sourceRect.height()) {
                            targetRect = new RectF(margin1, margin1, bitmap.getWidth() - margin3, bitmap.getHeight() - margin2);
                        }

                        Bitmap printBitmap = Bitmap.createBitmap(
                                bitmap.getWidth(),
                                bitmap.getHeight(),
                                Bitmap.Config.ARGB_8888
                        );
                        Canvas printCanvas = new Canvas(printBitmap);
                        printCanvas.drawColor(Color.WHITE);

                        Paint printPaint = new Paint();
                        printCanvas.drawBitmap(bitmap, sourceRect, targetRect, printPaint);

                        // The full-size render is recycled here, and only the margin copy is
                        // returned.
                        bitmap.recycle();

                        return printBitmap;
                    }
                }

                return bitmap;
            }
        }

        return null;
    }

    /**
     * Plain alert with a single OK button that only closes it; used for the permission-denied
     * message.
     */
    public void showMessage(String msg) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this.getContext());
        alert.setMessage(msg);
        alert.setPositiveButton("OK", null);
        alert.show();
    }
}
