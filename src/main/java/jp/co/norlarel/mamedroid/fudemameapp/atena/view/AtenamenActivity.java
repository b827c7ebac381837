/*
 * Shows a paged preview of address entries built from the application's contact list, one pager
 * page per entry, and lets the user pick paper and font, edit the sender, move between pages, save
 * an image, or start printing. The chosen paper and font live in paperIndex and fontIndex, which
 * are loaded from and saved to the atnData ObjectStore record. Before each dialog, page move or
 * screen change, the current page's AddressView saves its data so edits are not lost. Printing
 * goes through the PageRenderer callbacks: getPageSize returns a page size for each printer id,
 * and drawPage builds a new off-screen AddressView for each page from addressList plus the sender
 * entry. onResume rebuilds the list and pager every time the screen comes back.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.collection.AssetFileExtractor;
import jp.co.norlarel.collection.Offset;
import jp.co.norlarel.mamedroid.fudemameapp.FudemameApp;
import jp.co.norlarel.mamedroid.fudemameapp.OpeningActivity;
import jp.co.norlarel.mamedroid.fudemameapp.api.http.PermissionUtils;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.AppContacts;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.sync.AnalyticsTracker;
import jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget.AtenaPaperFragment;
import jp.co.norlarel.mamedroid.fudemameapp.adapter.AddressPagerAdapter;
import jp.co.norlarel.mamedroid.fudemameapp.bunmen.activity.NetPrintActivity;
import jp.co.norlarel.mamedroid.fudemameapp.dialog.CallerName;
import jp.co.norlarel.mamedroid.fudemameapp.designselect.PrintCanonFragment;
import jp.co.norlarel.mamedroid.fudemameapp.designselect.PrintFragment;
import jp.co.norlarel.mamedroid.fudemameapp.detail.GameEntry;
import jp.co.norlarel.mamedroid.fudemameapp.dialog2.OutputMenuDialog;
import jp.co.norlarel.mamedroid.fudemameapp.dialog2.ViewSettings;
import jp.co.norlarel.mamedroid.fudemameapp.draw.DisplayItem;
import jp.co.norlarel.mamedroid.fudemameapp.draw.Element;
import jp.co.norlarel.mamedroid.fudemameapp.export.AddressRepository;
import jp.co.norlarel.mamedroid.fudemameapp.export.AppLog;
import jp.co.norlarel.mamedroid.fudemameapp.model.AddressField;
import jp.co.norlarel.mamedroid.fudemameapp.storage.AttractSettings;
import jp.co.norlarel.mamedroid.fudemameapp.storage.DataManager2;
import jp.co.norlarel.mamedroid.fudemameapp.storage.ObjectStore;
import jp.co.norlarel.mamedroid.fudemameapp.storage.model.Bounds;
import jp.co.norlarel.mamedroid.fudemameapp.storage.model.Dimensions;
import jp.co.norlarel.mamedroid.fudemameapp.util.EditorListener;
import jp.co.norlarel.mamedroid.fudemameapp.util.EditorUtils;
import jp.co.norlarel.mamedroid.fudemameapp.util.PageRenderer;
import jp.co.norlarel.mamedroid.fudemameapp.util.StorageUtils;

/**
 * Handles view clicks in onClick(View) and dialog button or list taps in onClick(DialogInterface,
 * int). Both dialogs use the activity itself as their cancel listener.
 */
public class AtenamenActivity extends AppCompatActivity implements View.OnClickListener, DialogInterface.OnCancelListener, DialogInterface.OnClickListener, PageRenderer, EditorListener {

    private TextView pageIndicator;
    private AlertDialog rotateDialog;
    private AlertDialog fontDialog;
    private View nextButton;
    private View backButton;

    /**
     * Passed as the orientation to OutputMenuDialog. It is 1 until the first onResume reads it
     * from AddressRepository.
     */
    private int selectedMode = 1;

    /**
     * Filled in onCreate from the asset extractor's return values, then handed to FontChoiceView
     * and to each print-time AddressView.
     */
    private String fontPathCrc;
    private String fontPathKai;
    private String fontPathFtp;
    private String fontPathOcr;
    /**
     * Created lazily by the tracking methods, so it stays null until the first event is sent.
     */
    private AnalyticsTracker syncHelper;

    /**
     * One entry per pager page, indexed the same way as the pager. reloadAddressList refills it in
     * place. releaseResources sets it to null, which is why several methods null-check it.
     */
    List<GameEntry> addressList = new ArrayList<>();
    private ProgressDialog progressDialog = null;
    /**
     * Stops the font and paper dialogs from opening while one is already open. OK, the negative
     * button and cancel each set it back to false.
     */
    private boolean dialogOpen = false;
    /**
     * Index into R.array.paper_array. Values 0 and 1 enable the view and select the "nenga_hagaki"
     * map text. Values 0 and 2 set the font direction flag. See createPrintablePage.
     */
    private int paperIndex = 0;
    /**
     * Index in effect when the current dialog opened. onCancel and the negative button restore it.
     */
    private int pendingIndex = 0;
    private int fontIndex = 0;
    /**
     * Pager position recorded by showPreviewFragment and restored by setPreviewMode after the
     * print preview is done.
     */
    private int savedPageIndex = 0;

    /**
     * Rebuilds the entries from the current contact list, keeping the same list object unless it
     * is null.
     */
    private void reloadAddressList(){
        List<GameEntry> tempList = queryAddressList();
        // finish() does not return early to the caller. onCreate and onResume still go on to set
        // up the pager, with whatever the list held before.
        if (tempList.isEmpty()) {
            Toast.makeText(this, R.string.error_no_data, Toast.LENGTH_LONG).show();
            finish();
        } else {

            if (addressList == null) {
                addressList = new ArrayList<>();
            }
            if (addressList.size() > 0) {
                addressList.clear();
            }
            addressList.addAll(tempList);
        }
    }

    /**
     * Saves a new AttractSettings in which every offset, scale, margin, padding, thumb and cell
     * value is 0 and both modes are reset. Runs after a paper change so that no earlier adjustment
     * carries over to the new paper.
     */
    private void applyZeroMargins() {
        DataManager2 dataManager2 = new DataManager2(getBaseContext());
        dataManager2.repository = new AttractSettings();
        dataManager2.repository.setOffsetX(0f);
        dataManager2.repository.setOffsetY(0f);

        dataManager2.repository.setScaleX(0f);
        dataManager2.repository.setScaleY(0f);

        dataManager2.repository.setMarginX(0f);
        dataManager2.repository.setMarginY(0f);

        dataManager2.repository.setPaddingX(0f);
        dataManager2.repository.setPaddingY(0f);

        dataManager2.repository.resetModeA();
        dataManager2.repository.resetModeB();

        dataManager2.repository.setThumbX(0f);
        dataManager2.repository.setThumbY(0f);
        dataManager2.repository.setThumbW(0f);
        dataManager2.repository.setThumbH(0f);

        dataManager2.repository.setCellX(0f);
        dataManager2.repository.setCellY(0f);
        dataManager2.repository.setCellW(0f);
        dataManager2.repository.setCellH(0f);

        dataManager2.save();
    }

    /**
     * Saves the zipData record with all four bounds at 0. Part of the same reset that follows a
     * paper change.
     */
    private void applyZipLayout() {
        ObjectStore objectStore = new ObjectStore(getBaseContext());
        objectStore.setDataType(ObjectStore.DataType.zipData);
        objectStore.bounds = new Bounds();
        objectStore.bounds.setLeft(0f);
        objectStore.bounds.setTop(0f);
        objectStore.bounds.setRight(0f);
        objectStore.bounds.setBottom(0f);
        objectStore.save();
    }

    /**
     * Stores paperIndex in the width field and fontIndex in the height field. onCreate reads them
     * back with the same pairing, so both sides must change together.
     */
    private void saveAtnSettings(){
        ObjectStore objectStore = new ObjectStore(getBaseContext());
        objectStore.setDataType(ObjectStore.DataType.atnData);
        objectStore.dimensions = new Dimensions();
        objectStore.dimensions.setWidth(paperIndex);
        objectStore.dimensions.setHeight(fontIndex);
        objectStore.save();
    }

    /**
     * Saves the current page's address data, then renders it at StorageUtils.defaultSize. If there
     * is no current page fragment, nothing is saved and no toast is shown.
     */
    private void saveImage() {
        AtenaPaperFragment fragment = getCurrentPreviewFragment();
        if (fragment != null) {
            AddressView addressView = fragment.getAtenaView();
            addressView.saveAddressData(getBaseContext());
            // From Android Q the view returns a gallery Uri. Before Q it returns a file path,
            // which has to be registered with the media scanner.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Uri savedUri = addressView.saveImageToGallery(StorageUtils.defaultSize.dx, StorageUtils.defaultSize.dy, false);

                if (savedUri == null) {
                    Log.e("まめアドレス", "カメラロールへの登録に失敗しました");
                    Toast.makeText(this, "保存に失敗しました", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, "保存しました", Toast.LENGTH_LONG).show();
                }
            } else {
                String result = addressView.saveImageToFile(StorageUtils.defaultSize.dx, StorageUtils.defaultSize.dy, false);

                boolean savedFile = true;
                // A null or empty path counts as a failure, and the scanner is skipped.
                if (result == null || result.isEmpty())
                    savedFile = false;
                else {
                    try {
                        // Registers the written file as a JPEG. An exception here turns the result
                        // into the failure toast even though the file exists.
                        MediaScannerConnection.scanFile(this,
                                new String[]{result}, new String[]{"image/jpeg"}, null);
                    } catch (Exception ex) {
                        Log.e("まめアドレス", "カメラロールへの登録に失敗しました");
                        savedFile = false;
                    }
                }
                Toast.makeText(this, savedFile ? "保存しました" : "保存に失敗しました", Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Each tracking method follows the same steps: create the tracker if needed, initialise it on
     * every call, then send one event. Only the key, category and caption differ.
     */
    private void trackNetPrintTap() {
        if (syncHelper == null) {
            syncHelper = new AnalyticsTracker();
        }
        // prepare hit count
        String hitKey = "tap_address_netprint";
        String category = "count";
        String caption = "NetPrint";

        syncHelper.initialize(AtenamenActivity.this);
        syncHelper.trackEvent(AtenamenActivity.this, hitKey, category, caption);

    }

    /**
     * Counts taps on the print entry point. Used by the print-menu button and by onEditStart.
     */
    private void trackPrintTap() {
        if (syncHelper == null) {
            syncHelper = new AnalyticsTracker();
        }
        // prepare hit count
        String hitKey = "tap_addrlist";
        String category = "count";
        String caption = "Print";

        syncHelper.initialize(AtenamenActivity.this);
        syncHelper.trackEvent(AtenamenActivity.this, hitKey, category, caption);
    }

    /**
     * Counts save-image requests. Called from onRedo before the permission check, so denied saves
     * are counted too.
     */
    private void trackSaveTap() {
        if (syncHelper == null) {
            syncHelper = new AnalyticsTracker();
        }
        // prepare hit count
        String hitKey = "tap_address_save";
        String category = "count";
        String caption = "SaveImg";

        syncHelper.initialize(AtenamenActivity.this);
        syncHelper.trackEvent(AtenamenActivity.this, hitKey, category, caption);
    }

    /**
     * Empties the existing adapter and sets it on the pager again so the pager drops its pages.
     * Requires that setupPager has already attached an adapter.
     */
    private void clearPagerAdapter() {
        ViewPager pager = findViewById(R.id.view_pager);
        AddressPagerAdapter adapter = (AddressPagerAdapter) pager.getAdapter();
        adapter.setItems(null);
        pager.setAdapter(adapter);
    }

    /**
     * Creates a new adapter on each call, using the fragment manager and the current addressList.
     */
    private void setupPager() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        ViewPager pager = findViewById(R.id.view_pager);
        AddressPagerAdapter adapter = new AddressPagerAdapter(fragmentManager);
        adapter.setItems(addressList);
        pager.setAdapter(adapter);
    }

    private void goNextPage() {
        int currentIndex = getCurrentPageIndex();
        // Moves only when a later page exists. With 3 entries at index 2, the check 2 > 2 fails
        // and the pager stays put.
        if (addressList != null && addressList.size() - 1 > currentIndex) {
            getPager().setCurrentItem(currentIndex + 1, true);
        }
    }

    private void goPreviousPage() {
        int currentIndex = getCurrentPageIndex();
        // Already at the first page, nothing happens.
        if (currentIndex > 0) {
            getPager().setCurrentItem(currentIndex - 1, true);
        }
    }

    /**
     * Opens the output menu with this activity as its callback and the orientation taken from
     * selectedMode.
     */
    private void showPrintDialog() {
        OutputMenuDialog outputMenuDialog = new OutputMenuDialog();
        outputMenuDialog.setCarrierLayout(false);
        outputMenuDialog.setCallback(this);
        outputMenuDialog.setOrientation(selectedMode);
        outputMenuDialog.show(getSupportFragmentManager(), "");
    }

    @SuppressLint("SetTextI18n")
    private void updatePageText() {
        // With no entries, the indicator keeps its previous text.
        if (addressList == null || addressList.isEmpty()) {
            return;
        }
        int currentIndex = getCurrentPageIndex();
        int total = addressList.size();
        // For index 0 of 5 entries this produces "1 / 5 " followed by the page label string.
        String joined = (currentIndex + 1) + " / " + total + " " + getString(R.string.text_page);
        pageIndicator.setText(joined);
    }

    /**
     * Back is disabled on the first page and next on the last. With a single entry both are
     * disabled.
     */
    private void updateNavButtons() {
        int currentIndex = getCurrentPageIndex();
        backButton.setEnabled(currentIndex != 0);
        nextButton.setEnabled(addressList != null && currentIndex != addressList.size() - 1);
    }

    /**
     * Converts the application-wide contact list into display entries through AddressRepository.
     */
    private List<GameEntry> queryAddressList() {
        List<AppContacts> contacts = ((FudemameApp) getApplication()).getContactList();
        return AddressRepository.getEntries(contacts);
    }

    /**
     * Returns null when the adapter's current fragment is not an AtenaPaperFragment, including
     * when it is null. Every caller checks for null before using the result.
     */
    private AtenaPaperFragment getCurrentPreviewFragment() {
        AddressPagerAdapter adapter = (AddressPagerAdapter) getPager().getAdapter();
        Fragment fragment = adapter.getCurrentFragment();
        if (fragment instanceof AtenaPaperFragment) {
            return (AtenaPaperFragment) fragment;
        }
        return null;
    }

    private int getCurrentPageIndex() {
        ViewPager pager = findViewById(R.id.view_pager);
        return pager.getCurrentItem();
    }

    private AppContacts getAppContacts() {
        // The sender contact comes from the application object, which is cast to FudemameApp.
        return ((FudemameApp) getApplicationContext()).getSenderContact();
    }

    private ViewPager getPager() {
        return (ViewPager) findViewById(R.id.view_pager);
    }

    /**
     * The finally block makes releaseResources run even if super.finalize throws.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            super.finalize();
        } finally {
            releaseResources();
        }
    }

    /**
     * Empties the pager, clears and drops the entry list, and closes any progress dialog.
     * onBackPressed calls it only when no fragment is on the back stack.
     */
    protected void releaseResources() {
        clearPagerAdapter();
        if (addressList != null) {
            addressList.clear();
            addressList = null;
        }
        dismissProgress();
    }

    protected void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Read by createPrintablePage when it builds pages for printing.
     */
    public int getFontIndex() {
        return this.fontIndex;
    }
    public int getPaperIndex() {
        return this.paperIndex;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10001 is the request code used to start SenderActivity. A successful return forces a
        // full preview refresh so the new sender appears. Other codes and non-OK results are
        // ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 10001:
                    refreshPreview(true);
                    break;

            }
        }
    }

    @Override
    public void onBackPressed() {
        AtenaPaperFragment fragment2 = getCurrentPreviewFragment();
        if (fragment2 != null){
            AddressView addressView = fragment2.getAtenaView();
            if (addressView != null) {
                addressView.saveAddressData(getBaseContext());
            }
        }
        // Pending edits are saved first, because releaseResources removes the pager items the view
        // depends on. Back that only pops a fragment (print menu, premium page) keeps the preview.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) releaseResources();
        super.onBackPressed();
    }

    /**
     * Cancelling by back press or an outside touch restores the index saved when the dialog
     * opened. The identity check tells the paper dialog from the font dialog.
     */
    @Override
    public void onCancel(DialogInterface dialogInterface) {
        if (dialogInterface == rotateDialog) {
            paperIndex = pendingIndex;
        } else if (dialogInterface == fontDialog) {
            fontIndex = pendingIndex;
        }
        dialogOpen = false;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.image_view_font:{

                // Built before the dialogOpen check, with the current fontIndex preselected.
                final FontChoiceView fontChoiceView = new FontChoiceView(this, fontPathCrc, fontPathKai, fontPathFtp, fontIndex);
                if (!dialogOpen) {
                    final AtenaPaperFragment fragment2 = getCurrentPreviewFragment();
                    // dialogOpen is set only inside this check, so a missing fragment leaves the
                    // font button usable.
                    if (fragment2 != null) {
                        AddressView view1 = fragment2.getAtenaView();
                        view1.saveAddressData(getBaseContext());
                        dialogOpen = true;
                        pendingIndex = fontIndex;
                        fontDialog = new AlertDialog.Builder(this)
                                .setTitle("フォント選択")
                                .setView(fontChoiceView)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // OK applies the choice in this order: take the view's
                                        // selected index, set the font, persist both indices,
                                        // reapply the paper type, redraw.
                                        dialogOpen = false;
                                        fontIndex = fontChoiceView.selectedIndex;
                                        fragment2.getAtenaView().applyFont(fontIndex);
                                        saveAtnSettings();
                                        fragment2.applyPaperType();
                                        fragment2.redraw();
                                    }
                                })
                                .setNegativeButton("キャンセル", this)
                                .setOnCancelListener(this)
                                .create();
                        fontDialog.show();
                    }
                }}
                break;
            case R.id.image_view_rotate:{

                if (!dialogOpen) {
                    dialogOpen = true;
                    // Saved because list taps change paperIndex immediately through
                    // onClick(DialogInterface, int). Cancel needs this value to undo them.
                    pendingIndex = paperIndex;
                    final AtenaPaperFragment fragment2 = getCurrentPreviewFragment();
                    if (fragment2 != null) {
                        AddressView view1 = fragment2.getAtenaView();
                        if (view1 != null) {
                            view1.setSelectedItem((DisplayItem) null);
                            view1.saveAddressData(getBaseContext());
                        }
                        rotateDialog = new AlertDialog.Builder(this)
                                .setTitle("用紙選択")
                                .setSingleChoiceItems(R.array.paper_array, paperIndex, this)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogOpen = false;
                                        // By the time OK runs, paperIndex already holds the tapped
                                        // item. The new index is persisted and the zip and margin
                                        // settings are reset before applyPaperType and redraw run.
                                        fragment2.getAtenaView().enabled = paperIndex == 0 || paperIndex == 1;
                                        saveAtnSettings();
                                        applyZipLayout();
                                        applyZeroMargins();

                                        fragment2.applyPaperType();
                                        fragment2.redraw();
                                    }
                                })
                                .setNegativeButton("キャンセル", this)
                                .setOnCancelListener(this)
                                .create();
                        rotateDialog.show();
                    }
                }}
                break;
            case R.id.next_count:{

                // Disabled at once so taps during the 600 ms delay cannot queue extra moves.
                // updateNavButtons in the delayed task re-enables it when a next page exists.
                nextButton.setEnabled(false);

                final AtenaPaperFragment fragment2 = getCurrentPreviewFragment();
                if (fragment2 != null) {
                    AddressView view1 = fragment2.getAtenaView();
                    if (view1 != null) {
                        view1.setSelectedItem((DisplayItem) null);
                        view1.saveAddressData(getBaseContext());
                    }
                }

                Handler mHandler = new Handler();
                // The page change comes first because updatePageText, refreshPreview and
                // updateNavButtons all read the pager's current item.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        goNextPage();
                        updatePageText();
                        refreshPreview(true);
                        updateNavButtons();
                    }
                }, 600);}
                break;
            case R.id.back_count:{

                // Same steps as the next branch, moving back one page.
                backButton.setEnabled(false);

                final AtenaPaperFragment fragment2 = getCurrentPreviewFragment();
                if (fragment2 != null) {
                    AddressView view1 = fragment2.getAtenaView();
                    if (view1 != null) {
                        view1.setSelectedItem((DisplayItem) null);
                        view1.saveAddressData(getBaseContext());
                    }
                }

                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        goPreviousPage();
                        updatePageText();
                        refreshPreview(true);
                        updateNavButtons();
                    }
                }, 600);}
                break;
            case R.id.image_view_save_print_menu:{

                final AtenaPaperFragment fragment2 = getCurrentPreviewFragment();
                if (fragment2 != null) {
                    AddressView view1 = fragment2.getAtenaView();
                    if (view1 != null) {
                        view1.setSelectedItem((DisplayItem) null);
                        view1.saveAddressData(getBaseContext());
                    }
                }

                // When the EditorUtils package check passes, the tap is counted and the print
                // preview opens directly. Otherwise the output menu decides what happens next.
                if (EditorUtils.isCanonPackage(AtenamenActivity.this)){
                    trackPrintTap();
                    showPreviewFragment();
                }else{
                    showPrintDialog();
                }}
                break;
            case R.id.image_view_sender:{

                final AtenaPaperFragment fragment2 = getCurrentPreviewFragment();
                if (fragment2 != null) {
                    AddressView view1 = fragment2.getAtenaView();
                    if (view1 != null) {
                        view1.setSelectedItem((DisplayItem) null);
                        view1.saveAddressData(getBaseContext());
                    }
                }
                Intent intent = new Intent(this, SenderActivity.class);
                // Request code 10001 is matched in onActivityResult.
                startActivityForResult(intent, 10001);}
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Page widgets are looked up before anything that uses them. bindClickListeners relies on
        // the nextButton and backButton fields being set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_atenamen);

        pageIndicator = (TextView) findViewById(R.id.text_view_page);
        nextButton = findViewById(R.id.next_count);
        backButton = findViewById(R.id.back_count);

        RelativeLayout headerBar = findViewById(R.id.header_bar_layout);
        // This local variable shadows the field. It is the header's image_view_back, which is
        // hidden, while the field still holds back_count.
        View backButton = headerBar.findViewById(R.id.image_view_back);
        backButton.setVisibility(View.GONE);
        TextView headerText = headerBar.findViewById(R.id.text_view_name_screen);
        headerText.setText(getString(R.string.header_print_preview));
        LinearLayout progressLayout = findViewById(R.id.progress_layout);
        ImageView printButton = (ImageView) findViewById(R.id.image_view_save_print_menu);
        // The same package check as the print-menu branch swaps in the print icon.
        if (EditorUtils.isCanonPackage(AtenamenActivity.this)){
            if (printButton != null)
                printButton.setImageResource(R.drawable.ic_print);
        }

        // Three fonts are unpacked from zip assets and one is copied as-is. The returned paths are
        // the only reference to them kept here.
        AssetFileExtractor afExtractor = new AssetFileExtractor(this);
        fontPathCrc = afExtractor.unzipAssetToFiles("CRCCGRYM4.zip", "CRCCGRYM4.ttf");
        fontPathKai = afExtractor.unzipAssetToFiles("jkai00m4.zip", "jkai00m4.ttf");
        fontPathFtp = afExtractor.unzipAssetToFiles("jftp00e4.zip", "jftp00e4.ttf");
        fontPathOcr = afExtractor.copyAssetToDataDir("Ocr-b.ttf");

        ObjectStore objectStore = new ObjectStore(this);
        objectStore.setDataType(ObjectStore.DataType.atnData);

        // If loading fails, paper and font both stay at index 0.
        if (objectStore.load()) {
            paperIndex = objectStore.dimensions.getWidth();
            fontIndex = objectStore.dimensions.getHeight();
        }

        // Builds the pager here, and onResume rebuilds it again right after, so on first start the
        // list and pager are set up twice.
        reloadAddressList();

        setupPager();
        updatePageText();
        updateNavButtons();
        bindClickListeners();// クリックリスナーのセット
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        AppLog.log(AtenamenActivity.class.getSimpleName(), CallerName.getCallerMethodName());
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 10002 is the request code from onRedo. A grant runs the save. A denial shows the failure
        // toast. Other codes are ignored.
        if (PermissionUtils.isAllGranted(grantResults)) {
            switch (requestCode) {
                case 10002:
                    saveImage();
                    break;
            }
        } else {
            switch (requestCode) {
                case 10002:
                    Toast.makeText(AtenamenActivity.this, "保存に失敗しました", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-read on every resume so the output menu uses the current mode.
        selectedMode = AddressRepository.getSelectedMode(this);
        reloadAddressList();

        // The adapter is emptied before a new one is attached, so pages come back from the freshly
        // loaded list.
        clearPagerAdapter();
        setupPager();
        updatePageText();
        updateNavButtons();
    }

    @Override
    protected void onStop() {
        // Clears the selection and saves before super.onStop, which covers leaving by any route.
        AtenaPaperFragment fragment2 = getCurrentPreviewFragment();
        if (fragment2 != null) {
            AddressView addressView = fragment2.getAtenaView();
            if (addressView != null) {
                addressView.setSelectedItem((DisplayItem) null);
                addressView.saveAddressData(getBaseContext());
            }
        }
        super.onStop();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Saves when the user leaves via the home button. Unlike onStop, the selection is not
        // cleared here.
        AtenaPaperFragment fragment2 = getCurrentPreviewFragment();
        if (fragment2 != null) {
            AddressView addressView = fragment2.getAtenaView();
            if (addressView != null) {
                addressView.saveAddressData(getBaseContext());
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // When focus comes back, for example after a dialog closes, the current page is redrawn
        // and invalidated.
        if (hasFocus) {

            AtenaPaperFragment fragment2 = getCurrentPreviewFragment();
            if (fragment2 != null) {
                fragment2.redraw();
                fragment2.getAtenaView().invalidate();
            }
        }
    }

    /**
     * Font path accessors, used to configure print-time AddressViews.
     */
    public String getFontPathCrc() {
        return fontPathCrc;
    }

    public String getFontPathFtp() {
        return fontPathFtp;
    }

    public String getFontPathKai() {
        return fontPathKai;
    }

    public String getFontPathOcr() {
        return fontPathOcr;
    }

    /**
     * Records the current page for setPreviewMode and passes the page count to the preview
     * fragment.
     */
    public void showPreviewFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        ViewPager pager = getPager();
        AddressPagerAdapter adapter = (AddressPagerAdapter) pager.getAdapter();
        int count = adapter.getCount();
        savedPageIndex = getPager().getCurrentItem();
        // With the package check passing, the fragment is added over the content. Otherwise it
        // replaces the content. Both go on the back stack, so back returns here, and onBackPressed
        // skips releaseResources while the entry exists.
        if (EditorUtils.isCanonPackage(AtenamenActivity.this)) {
            PrintCanonFragment previewFragment = PrintCanonFragment.newInstance(count, true);
            fragmentManager
                    .beginTransaction()
                    .add(android.R.id.content, previewFragment)
                    .addToBackStack(null)
                    .commit();
        } else {
            PrintFragment previewFragment = PrintFragment.newInstance(count, true);
            fragmentManager
                    .beginTransaction()
                    .replace(android.R.id.content, previewFragment)
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * Routes all six controls to onClick(View). Must run after onCreate has assigned the
     * nextButton and backButton fields.
     */
    protected void bindClickListeners() {
        findViewById(R.id.image_view_rotate).setOnClickListener(this);
        findViewById(R.id.image_view_sender).setOnClickListener(this);
        findViewById(R.id.image_view_font).setOnClickListener(this);
        findViewById(R.id.image_view_save_print_menu).setOnClickListener(this);
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    /**
     * Starts from 1181 by 1748 and truncates after subtracting. For id 5002: 1181 - 47.244095 =
     * 1133.755905, giving 1133, and 1748 - 70.86614 gives 1677. For id 5001: 1100 by 1653. Any
     * other id keeps 1181 by 1748.
     */
    private Offset createPaperSize(int printerId) {
        Offset pageSize = new Offset(0, 0);
        pageSize.dx = 1181;
        pageSize.dy = 1748;

        // プリンタごとの余白を差し引く
        switch (printerId) {
            case 5002:
                pageSize.dx = (int) (pageSize.dx - 47.244095F);
                pageSize.dy = (int) (pageSize.dy - 70.86614F);
                break;
            case 5001:
                pageSize.dx = (int) (pageSize.dx - 80.314964F);
                pageSize.dy = (int) (pageSize.dy - 94.48819F);
                break;
        }
        return pageSize;
    }

    @SuppressLint("LongLogTag")
    private void refreshPreview(boolean force) {
        AtenaPaperFragment fragment2 = getCurrentPreviewFragment();
        if (fragment2 != null) {
            try {
                fragment2.reload();

                if (force) {
                    fragment2.getAtenaView().applyFont(fontIndex);
                    fragment2.applyPaperType();
                    fragment2.redraw();
                    fragment2.getAtenaView().invalidate();
                }
            } catch (IndexOutOfBoundsException ex) {
                Log.e("exception:IndexOutOfBounds", Objects.requireNonNull(ex.getMessage()));
            }
        }
    }

    @Override
    public void onRedo() {
        // If requestPermissions returns true the image is saved now. Otherwise saving waits for
        // onRequestPermissionsResult with the same code, 10002.
        trackSaveTap();
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (PermissionUtils.requestPermissions(AtenamenActivity.this, permissions, 10002))
            saveImage();
    }

    @Override
    public void onPrint() {
        Intent intent = new Intent(getApplication(), OpeningActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP makes Android close the activities above an existing
        // OpeningActivity in the task, including this one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onUndo() {
        // Counts the net-print tap, then opens NetPrintActivity on top of this screen.
        trackNetPrintTap();
        Intent intent = new Intent(this, NetPrintActivity.class);
        startActivity(intent);
    }

    @Override
    public void onEditStart() {

        // The print tap is counted before the branch, so a declined confirmation is still counted.
        trackPrintTap();
        // 出力

        if (!EditorUtils.isPremiumBuild(this)) {
            showPreviewFragment();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(AtenamenActivity.this);
            builder.setTitle(R.string.confirm_external_link_title);
            builder.setMessage(R.string.confirm_external_link_message);
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showPreviewFragment();
                }
            });
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    @Override
    public Offset getPageSize(int printerId) {
        // Delegates to createPaperSize. See there for the values for each printer id.
        return createPaperSize(printerId);
    }

    @Override
    public void setPreviewMode(boolean b) {
        // Returns the pager to the page that was current when the preview opened, if that index is
        // still valid. It then sends the page count as the caption, so 12 pages send "12".
        ViewPager pager = getPager();
        int count = pager.getAdapter().getCount();
        int newCount = count;
        if (savedPageIndex >= 0 && savedPageIndex < count) {
            getPager().setCurrentItem(savedPageIndex);
        }
        trackPrintCount("" + newCount);
    }

    /**
     * Unlike the other trackers, the caption comes from the caller.
     */
    private void trackPrintCount(String caption) {
        if (syncHelper == null) {
            syncHelper = new AnalyticsTracker();
        }
        // prepare hit count
        String hitKey = "AddrList";
        String category = "CountPrint";

        syncHelper.initialize(AtenamenActivity.this);
        syncHelper.trackEvent(AtenamenActivity.this, hitKey, category, caption);
    }

    @Override
    public void drawPage(Canvas canvas, int pageIndex, int printerId) {
        // A null page, for an index out of range or a failed setup, leaves the canvas untouched.
        // Ids 5001 and 5002 each map to their own PrinterId constant, and any other id maps to
        // ID_Printer_EMPTY. All three draw at 300.
        AddressView addressView = createPrintablePage(canvas, pageIndex);
        if (addressView != null) {
            if (printerId == 5001) {
                addressView.drawForPrint(canvas, 300, false, StorageUtils.PrinterId.ID_Printer_CANON_1);
            } else if (printerId == 5002) {
                addressView.drawForPrint(canvas, 300, false, StorageUtils.PrinterId.ID_Printer_EPSON_1);
            } else {
                addressView.drawForPrint(canvas, 300, false, StorageUtils.PrinterId.ID_Printer_EMPTY);
            }
        }
    }

    /**
     * Builds an AddressView on a fixed 1000 by 1480 rect that is never attached to a window, then
     * configures it from the current paper and font. For paperIndex 2: enabled is false, the map
     * text is "futsuhagaki" and the direction flag is true. For paperIndex 1: enabled is true, the
     * map text is "nenga_hagaki" and the flag is false.
     */
    private AddressView createPrintablePage(Canvas canvas, int pageIndex) {
        Rect rect = new Rect(0, 0, 1000, 1480);
        Rect dsRect = new Rect(0, 0, 0, 0);
        AddressView addressView = new AddressView(this, rect, dsRect, 1.0f, true);
        addressView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        try {
            addressView.fontNameA = getFontPathCrc();
            addressView.fontNameB = getFontPathKai();
            addressView.fontNameC = getFontPathFtp();
            addressView.ocrFontName = getFontPathOcr();

            int paperIndex = getPaperIndex();
            addressView.enabled = (paperIndex == 0 || paperIndex == 1);
            addressView.resetItems(getFontIndex());
            addressView.setMapText( (paperIndex == 0 || paperIndex == 1) ? "nenga_hagaki" : "futsuhagaki");
            addressView.setFontDirection( (paperIndex == 0 || paperIndex == 2));
        } catch (ClassCastException ex){
            return null;
        }
        // The destination data is filled before the sender data, and updateItems runs only after
        // both are set.
        if (fillPage(addressView, pageIndex)) {
            applyAddressInfo(addressView);
            addressView.updateItems(
                    true,
                    true
            );
            return addressView;
        }
        return null;
    }

    /**
     * Copies one entry into the view's destination fields, keeping only non-empty values. Returns
     * false when there is no entry at index, in which case the caller draws nothing.
     */
    public boolean fillPage(AddressView addressView, int index) {
        // Every destination field is reset first, so a value missing from this entry cannot carry
        // over from a previous one.
        addressView.dName = null;
        addressView.dRecipients.clear();
        addressView.dZip = null;
        addressView.dAddr1 = null;
        addressView.dCorp = null;
        addressView.dBusho = null;
        addressView.dBusho2 = null;
        addressView.dYaku = null;
        addressView.dKeis = null;

        GameEntry displayItem = null;
        try {
            // An out-of-range index is caught, leaving displayItem null, which triggers the false
            // return below.
            displayItem = addressList.get(index);
        }catch (IndexOutOfBoundsException ex){
            ex.printStackTrace();
        }
        if (displayItem == null) return false;

        String value = displayItem.getUrl();
        if (value != null && !value.isEmpty())
            addressView.dName = value;

        addressView.dRecipients.clear();
        // Recipient lines carry their sub text, and the last argument is false. applyAddressInfo
        // passes true with no sub text.
        for (int i = 0; i < displayItem.getItemCount(); i++) {
            AddressField item = displayItem.getItem(i);
            if (item != null)
                addressView.addTextLine(item.getText(), item.getSubText(), false);
        }

        // 郵便番号
        value = displayItem.getThumbnail();
        if (value != null && !value.isEmpty()) {
            // Keeps at most 7 digits and drops everything else. "123-4567" becomes "1234567",
            // "123-45678" stops at "1234567", and a value with no digits gives an empty string
            // rather than null.
            int cnt = value.length();
            char[] px = new char[7];
            int p = 0;
            for (int k = 0; k < cnt; k++) {
                if (p >= px.length) break;
                char c = value.charAt(k);
                if (DisplayItem.isDigit(c))
                    px[p++] = c;
            }
            addressView.dZip = new String(px, 0, p);
        }

        // 住所
        value = displayItem.getIcon();
        if (value != null && !value.isEmpty())
            addressView.dAddr1 = value;

        // 会社名
        value = displayItem.getNote();
        if (value != null && !value.isEmpty())
            addressView.dCorp = value;

        // 部課名
        value = displayItem.getLink();
        if (value != null && !value.isEmpty())
            addressView.dBusho = value;

        // 役職名
        value = displayItem.getMemo();
        if (value != null && !value.isEmpty())
            addressView.dBusho2 = value;

        // 個人名
        value = displayItem.getSummary();
        if (value != null && !value.isEmpty())
            addressView.dYaku = value;

        // 敬称
        value = displayItem.getDescription();
        if (value != null && !value.isEmpty())
            addressView.dKeis = value;

        // 敬称が未設定なら宛先の内容から決める
        value = addressView.dKeis;
        // With dName empty, a non-empty dYaku gives "様", and a company or department alone gives
        // "御中". In every other case, including when dName is set, the final check falls back to
        // "様".
        if (value == null || value.isEmpty()) {
            value = addressView.dName;
            if (value == null || value.isEmpty()) {
                boolean tag1 = false;
                boolean tag2 = false;
                boolean tag3 = false;
                value = addressView.dCorp;
                if (value != null && !value.isEmpty())
                    tag1 = true;
                value = addressView.dBusho;
                if (value != null && !value.isEmpty())
                    tag2 = true;
                value = addressView.dYaku;
                if (value != null && !value.isEmpty())
                    tag3 = true;
                if (tag3)
                    addressView.dKeis = "様";
                else if (tag1 || tag2)
                    addressView.dKeis = "御中";
            }
            value = addressView.dKeis;
            if (value == null || value.isEmpty())
                addressView.dKeis = "様";
        }
        // Marks the view as changed after all fields have been set.
        addressView.changed = true;
        return true;
    }

    /**
     * The interface callbacks from here to setEditable are left empty, so calls to them do
     * nothing.
     */
    @Override
    public void onTextEntered(String s, String s1, int i) {

    }

    @Override
    public void onPageChanged(ViewSettings viewSettings, boolean b) {

    }

    @Override
    public void onDocumentLoaded(Element element) {

    }

    @Override
    public void onSave() {

    }

    @Override
    public void onDocumentSaved(Element element) {

    }

    @Override
    public void onLoadingChanged(boolean b) {

    }

    @Override
    public void onPageFinished(int i) {

    }

    @Override
    public void onShare() {

    }

    @Override
    public void onClose() {

    }

    @Override
    public void onReset() {

    }

    @Override
    public void setEditable(boolean b) {

    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Only the paper dialog changes paperIndex. A list tap passes a position of 0 or more. The
        // dialog's buttons pass negative values, which restore the index saved when the dialog
        // opened.
        if (dialogInterface == rotateDialog) {
            if (which >= 0) {
                paperIndex = which;
            } else {
                paperIndex = pendingIndex;
            }
        }
        dialogOpen = false;
    }

    @Override
    public String getPageName(int currentPosition) {
        // Returns null for every position.
        return null;
    }

    /**
     * Loads the sender entry and copies its non-empty values into the view's sender fields. The
     * sender address goes into dExtra. If there is no entry, every sender field stays cleared.
     */
    public void applyAddressInfo(AddressView addressView){
        // 差出人
        GameEntry addressInfo = AddressRepository.getEntry(getAppContacts());
        addressView.sZip = null;
        addressView.dExtra = null;
        addressView.sName = null;
        addressView.sCorp = null;
        addressView.sBusho = null;
        addressView.sBusho2 = null;
        addressView.sYaku = null;
        addressView.sRecipients.clear();

        if (addressInfo != null) {
            String value = addressInfo.getThumbnail();
            // Uses the same rule as the destination postal code: up to 7 digits, everything else
            // dropped.
            if (value != null && !value.isEmpty()) {
                int cnt = value.length();
                char[] px = new char[7];
                int p = 0;
                for (int k = 0; k < cnt; k++) {
                    if (p >= px.length) break;
                    char c = value.charAt(k);
                    if (DisplayItem.isDigit(c))
                        px[p++] = c;
                }
                addressView.sZip = new String(px, 0, p);
            }

            // 住所
            value = addressInfo.getIcon();
            if (value != null && !value.isEmpty())
                addressView.dExtra = value;

            value = addressInfo.getUrl();
            if (value != null && !value.isEmpty())
                addressView.sName = value;

            // Each non-empty item text becomes a sender line, with the last argument true and no
            // sub text.
            for (int i = 0; i < addressInfo.getItemCount(); i++) {
                AddressField item = addressInfo.getItem(i);
                value = item.getText();
                if (value != null && !value.isEmpty())
                    addressView.addTextLine(value, null, true);
            }

            // 会社名
            value = addressInfo.getNote();
            if (value != null && !value.isEmpty())
                addressView.sCorp = value;

            // 部課名
            value = addressInfo.getLink();
            if (value != null && !value.isEmpty())
                addressView.sBusho = value;

            // 役職名
            value = addressInfo.getMemo();
            if (value != null && !value.isEmpty())
                addressView.sBusho2 = value;

            // 個人名
            value = addressInfo.getSummary();
            if (value != null && !value.isEmpty())
                addressView.sYaku = value;
        }
    }

}
