/*
 * Hosts the editor for one design page: a BunmenView canvas holding the page's elements, a
 * SignatureView overlay that captures pen strokes, and a PartsListView that mirrors the elements
 * as a list. onCreate picks the starting content and settles documentSize and orientation. That
 * content is a leftover redo work file, or else a template folder, a design file or a stored data
 * key named by the launching Intent. onWindowFocusChanged then sizes both views once to the page's
 * aspect ratio. Menu dialogs and the parts list call back through the EditorListener and
 * PartsListListener methods, which add text, images, strokes and photos, export JPEGs, share, save
 * or print. Most changes end in refreshUndoRedo, which keeps a one-step undo pair of .fma work
 * files that toggleUndoRedo swaps between.
 */
package jp.co.norlarel.mamedroid.fudemameapp.bunmen.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.collection.Bounds;
import jp.co.norlarel.collection.Offset;
import jp.co.norlarel.collection.Point2;
import jp.co.norlarel.mamedroid.fudemameapp.FudemameApp;
import jp.co.norlarel.mamedroid.fudemameapp.atena.view.SenderActivity;
import jp.co.norlarel.mamedroid.fudemameapp.bunmen.view.BunmenView;
import jp.co.norlarel.mamedroid.fudemameapp.bunmen.view.PartsListView;
import jp.co.norlarel.mamedroid.fudemameapp.bunmen.view.SignatureView;
import jp.co.norlarel.mamedroid.fudemameapp.api.http.PermissionUtils;
import jp.co.norlarel.mamedroid.fudemameapp.detail.GameEntry;
import jp.co.norlarel.mamedroid.fudemameapp.export.AddressRepository;
import jp.co.norlarel.mamedroid.fudemameapp.designselect.PrintCanonFragment;
import jp.co.norlarel.mamedroid.fudemameapp.designselect.PrintFragment;
import jp.co.norlarel.mamedroid.fudemameapp.dialog2.IllustMenuDialog;
import jp.co.norlarel.mamedroid.fudemameapp.dialog2.OutputMenuDialog;
import jp.co.norlarel.mamedroid.fudemameapp.dialog2.PenSelectDialog;
import jp.co.norlarel.mamedroid.fudemameapp.dialog2.TextEditDialog;
import jp.co.norlarel.mamedroid.fudemameapp.dialog2.ViewSettings;
import jp.co.norlarel.mamedroid.fudemameapp.api.ContentRepository;
import jp.co.norlarel.mamedroid.fudemameapp.draw.BitmapItem;
import jp.co.norlarel.mamedroid.fudemameapp.draw.Element;
import jp.co.norlarel.mamedroid.fudemameapp.draw.PolylineItem;
import jp.co.norlarel.mamedroid.fudemameapp.draw.TextElement;
import jp.co.norlarel.mamedroid.fudemameapp.util.EditorListener;
import jp.co.norlarel.mamedroid.fudemameapp.util.EditorUtils;
import jp.co.norlarel.mamedroid.fudemameapp.util.PageRenderer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click handler for every toolbar control and as the callback target of the dialogs
 * and the parts list, and as a PageRenderer it lets others draw the page through bunmenView.
 */
public class BunmenEditActivity extends AppCompatActivity
        implements View.OnClickListener, EditorListener
        , PartsListView.PartsListListener, PageRenderer
{
    /**
     * 1 for a portrait page and 0 for landscape; onCreate passes it straight to
     * setRequestedOrientation, where these are the platform's portrait and landscape
     * screen-orientation values, and it also picks the camera activity and the sender text layout.
     */
    private int orientation = 1;
    /**
     * The page size in design units. onWindowFocusChanged, saveImage, renderToUri and centerObject
     * all read it without a null check, so onCreate gives a launch that loads nothing the page of
     * its orientation.
     */
    private Offset documentSize = null;
    /**
     * Makes onWindowFocusChanged size the views only on its first call.
     */
    private boolean firstLayout = true;
    private BunmenView bunmenView = null;
    private SignatureView signatureView = null;
    private PartsListView partsListView = null;
    /**
     * Non-null only while the dialog from showProgress is up.
     */
    private ProgressDialog progressDialog = null;
    private ContentRepository contentRepository = null;
    private AlertDialog.Builder linkDialogBuilder = null;
    /**
     * Set just before showDiscardDialog and handed to setResult when the user confirms. The back
     * key sends RESULT_CANCELED and onPrint sends RESULT_OK.
     */
    public int resultCode;
    private ImageView undoRedoButton = null;
    // 写真を置き換える対象のオブジェクト番号
    private int pendingPhotoIndex = -1;
    /**
     * Unzoomed pixel size of bunmenView, set in onWindowFocusChanged; zoomIn and zoomOut scale
     * from it, so they need the first layout to have run.
     */
    private Offset viewSize = null;

    /////////////////////////////////////////////////////////
    //
    // Dialog
    //
    /////////////////////////////////////////////////////////
    private void showDiscardDialog() {
        // Asks before leaving; only the positive button sets the result and finishes, while the
        // negative button or a cancel keeps the editor open.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage("現在の編集中の画面は\n破棄されます。\nよろしいですか？");
        dialogBuilder.setPositiveButton("はい", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                setResult(resultCode);
                // The work files go too, so the next launch opens what its extras name.
                EditorUtils.deleteFile(EditorUtils.getUndoFilePath(BunmenEditActivity.this));
                EditorUtils.deleteFile(EditorUtils.getRedoFilePath(BunmenEditActivity.this));
                finish();
            }
        });
        dialogBuilder.setNegativeButton("いいえ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });

        dialogBuilder.setCancelable(true);
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    /////////////////////////////////////////////////////////
    //
    // Getter
    //
    /////////////////////////////////////////////////////////
    private GameEntry getSenderEntry() {
        // Looks up the sender contact held by the application object, for the sender text block.
        return AddressRepository.getEntry(((FudemameApp) getApplicationContext()).getSenderContact());
    }

    /**
     * Index of the checked choice in showOrientationDialog: 0 vertical, 1 horizontal.
     */
    private int selectedOrientation = 0;

    private void showOrientationDialog() {
        // Reset on every show so the value matches the item checked at start, even when the user
        // presses OK without touching the list.
        selectedOrientation = 0;
        String[] orientations = {"縦書き", "横書き"};
        new AlertDialog.Builder(this)
                .setTitle("差出人の向きを選択してください")
                .setSingleChoiceItems(orientations, selectedOrientation, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // 選択されたitemのindex番号が、which（第二引数）に格納される。
                        selectedOrientation = which;
                    }
                })
                // checkedItemが選択された状態でのOKボタン
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Choice 0 becomes direction v and choice 1 becomes h for addTextElement.
                        if(selectedOrientation==0){
                            addTextElement("v");
                        }else{
                            addTextElement("h");
                        }
                    }
                })
                .setNegativeButton("キャンセル", null)
                .show();
    }
    /////////////////////////////////////////////////////////
    //
    // Setter
    //
    /////////////////////////////////////////////////////////
    private void setUndoIcon(int resId) {
        // The tag records which icon is shown; refreshUndoRedo and toggleUndoRedo read it back as
        // the undo state, so the icon and the tag are always set together here.
        undoRedoButton.setImageResource(resId);
        undoRedoButton.setTag(Integer.valueOf(resId));
    }

    /**
     * Records a new undo step after an edit. With icon_pre shown (normal editing) the previous
     * redo file becomes the undo file; with icon_next shown (just undone) the undo file is kept
     * and the icon returns to icon_pre. Either way the current page is then written as
     * fudemameRedo.fma in the temporary directory. Example: states A then B leave undo A and redo
     * B; after undoing to A and editing to C, undo stays A and redo becomes C.
     */
    public void refreshUndoRedo() {
        // The cast needs the tag set by setUndoIcon, so undoRedoButton must be found and tagged
        // before any load path calls this.
        int tag = (int) undoRedoButton.getTag();
        if (tag == R.drawable.icon_next) {
            setUndoIcon(R.drawable.icon_pre);
        } else {
            // The copy is taken before the save below overwrites the redo file, so the undo file
            // holds the state before this edit.
            EditorUtils.deleteFile(EditorUtils.getUndoFilePath(this));
            EditorUtils.copyFile(EditorUtils.getRedoFilePath(this), EditorUtils.getUndoFilePath(this));
        }
        bunmenView.saveToFile(EditorUtils.getTemporaryDir(this), "fudemameRedo.fma");
    }

    public void resetSelection() {
        // Ends any pending pen stroke on the overlay before the selection is cleared.
        signatureView.finishDrawing();
        bunmenView.setSelectObject(null);
    }

    /////////////////////////////////////////////////////////
    //
    // ZOOM
    //
    /////////////////////////////////////////////////////////
    public void zoomIn() {
        // touchPassThrough doubles as the zoom flag, true meaning zoomed in. The view's layout
        // size is tripled, e.g. a viewSize of 360x504 becomes 1080x1512, with zoomScale set to 3.
        if (bunmenView.touchPassThrough == false) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bunmenView.getLayoutParams();
            params.width = (int) (viewSize.dx * 3.0F);
            params.height = (int) (viewSize.dy * 3.0F);
            bunmenView.setLayoutParams(params);

            ImageView imageView = (ImageView) findViewById(R.id.image_zoom);
            imageView.setImageResource(R.drawable.zoom_in);

            bunmenView.touchPassThrough = true;
            bunmenView.zoomScale = 3;
        }
    }

    public void zoomOut() {
        if (bunmenView.touchPassThrough) {
            // Any scroll made while zoomed is undone before the view returns to viewSize.
            bunmenView.scrollTo(0, 0);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bunmenView.getLayoutParams();
            params.width = viewSize.dx;
            params.height = viewSize.dy;
            bunmenView.setLayoutParams(params);

            ImageView imageView = (ImageView) findViewById(R.id.image_zoom);
            imageView.setImageResource(R.drawable.zoom_out);

            bunmenView.touchPassThrough = false;
            bunmenView.zoomScale = 1;
        }
    }

    /////////////////////////////////////////////////////////
    //
    // いろいろなコンテンツ
    //
    /////////////////////////////////////////////////////////
    protected void setProgressMax(int maxCount) {
        // Does nothing when no progress dialog is showing.
        if (progressDialog != null) {
            progressDialog.setMax(maxCount);
        }
    }

    /**
     * Takes the page size from the element loadFromFile returns, or from the first element when it
     * returns null. A width smaller than the height gives portrait (1); an equal or greater width
     * gives landscape (0). When neither element exists, documentSize and orientation stay as they
     * were.
     */
    protected void loadDesignFile(String path) {
        Element item = bunmenView.loadFromFile(path);
        if (item == null) {
            item = bunmenView.getObjectAt(0);
        }
        if (item != null) {
            documentSize = item.getDesignSize();
            if (documentSize.dx < documentSize.dy) {
                orientation = 1;
            } else {
                orientation = 0;
            }
        }
    }

    /////////////////////////////////////////////////////////
    //
    // Lifecycle
    //
    /////////////////////////////////////////////////////////
    @Override
    protected void finalize() throws Throwable {
        // releaseAll sits in the finally block, so it runs even when super.finalize throws.
        try {
            super.finalize();
        } finally {
            releaseAll();
        }
    }

    /**
     * Restores a design stored in preferences under dataKey as JSON with a screenshot path and an
     * objects array. The screenshot's shape decides the orientation: taller than wide is portrait,
     * otherwise landscape with the parts list given weight 4. Objects are added only when the
     * screenshot decodes, and with onlyPlaceHolder set. A JSONException leaves documentSize null,
     * so onCreate falls back to the default page.
     */
    protected void loadFromDataKey(String dataKey) {

        String data = EditorUtils.loadPreference(this, EditorUtils.templeItemFile, dataKey);
        try {
            JSONObject json = new JSONObject(data);
            String thumbnailPath = json.getString("screenshot");
            JSONArray array = json.getJSONArray("objects");
            Bitmap bitmap = BitmapFactory.decodeFile(thumbnailPath);
            if (bitmap != null) {
                int h = bitmap.getHeight();
                int w = bitmap.getWidth();
                if (h > w) {
                    orientation = 1;
                } else {
                    orientation = 0;
                    LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) partsListView.getLayoutParams();
                    param.weight = 4;
                    partsListView.setLayoutParams(param);
                }
                documentSize = EditorUtils.getPageSize(orientation);
                bitmap.recycle();
                addObjects(array,"",true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the first design JSON found under templatePath. A documentSetting of v gives portrait;
     * any other value gives landscape with the parts list at weight 4. Any exception, a missing
     * key included, returns quietly and leaves documentSize unset.
     */
    protected void loadFromTemplate(String templatePath) {
        String filePath = findDesignJson(templatePath);
        if (filePath.isEmpty()) {
            return;
        }
        // Keeps the JSON's folder with its trailing slash, e.g. /t/a/a.json gives /t/a/, which
        // addObjects hands to parseJson as the base path.
        String dir = filePath.substring(0, filePath.lastIndexOf("/") + 1 );
        String data = EditorUtils.readFileText(filePath);
        try {
            JSONObject object = new JSONObject(data);
            String orientationString = object.getString("documentSetting");
            JSONArray objects = object.getJSONArray("objects");
            if (orientationString.equals("v")) {
                orientation = 1;
            } else {
                orientation = 0;
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) partsListView.getLayoutParams();
                param.weight = 4;
                partsListView.setLayoutParams(param);
            }
            documentSize = EditorUtils.getPageSize(orientation);
            addObjects(objects, dir);
            // Records the loaded template as the first undo step; onCreate has already tagged
            // undoRedoButton before this runs.
            refreshUndoRedo();
        } catch (Exception exc) {
            return;
        }
    }
    /////////////////////////////////////////////////////////
    //
    // EditorHandler
    //
    /////////////////////////////////////////////////////////
    @Override
    public void onUndo() {
        // Saves the design without the confirmation dialog and, only if that succeeds, opens
        // NetPrintActivity; a failed save shows an error instead.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage("デザインを保存し、はがき工房ネットプリントへ進みます。");
        dialogBuilder.setPositiveButton("はい", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (saveDesign(false)) {
                    Intent intent = new Intent(BunmenEditActivity.this, NetPrintActivity.class);
                    startActivity(intent);
                } else {
                    showMessage("データの保存に失敗しました");
                }
            }
        });
        dialogBuilder.setNegativeButton("いいえ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        dialogBuilder.setCancelable(true);
        dialogBuilder.create().show();
    }

    @Override
    public void onReset() {    // Twitterで投稿
        // Premium builds go to the general share path instead. Otherwise the storage permission is
        // requested under 10100: when requestPermissions returns true the post starts at once, and
        // onRequestPermissionsResult starts it once granted. When hasTwitter is false the store
        // page is opened instead, with a toast if that fails.
        if (EditorUtils.isPremiumBuild(this)) {
            onClose();
        } else if (EditorUtils.hasTwitter(this)) {
            String permissions[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (PermissionUtils.requestPermissions(this, permissions, 10100)) {
                shareToTwitter();
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.twitter.android"));
            try {
                startActivity(intent);
            } catch (Exception exc) {
                Toast.makeText(this, "play store の起動に失敗しました", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Drops every view, dialog and download the activity holds; each is null-checked, so a second
     * call finds nothing left to release.
     */
    protected void releaseAll() {
        documentSize = null;
        if (bunmenView != null) {
            bunmenView.release();
            bunmenView = null;
        }
        if (signatureView != null) {
            signatureView.release();
            signatureView = null;
        }
        if (partsListView != null) {
            partsListView.reset();
            partsListView = null;
        }
        dismissProgress();
        releaseContentRepository();
        linkDialogBuilder = null;
    }

    protected void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Cancels any running download, then forgets it.
     */
    protected void releaseContentRepository() {
        if (contentRepository != null) {
            contentRepository.cancel();
            contentRepository = null;
        }
    }

    /**
     * Removes the selected element from both the list and the canvas and records an undo step;
     * nothing happens when no element is selected. For a kind-4 element that removeObject reports
     * as removed, its list thumbnail is refreshed.
     */
    public void deleteSelectedObject() {
        Element targetItem = bunmenView.getSelectObject();
        if (targetItem == null) {
            return;
        }
        partsListView.removePart(targetItem);
        if (bunmenView.removeObject(targetItem)) {
            if (targetItem.getKind() == 4) {
                partsListView.refreshThumbnail(targetItem);
            }
        }
        refreshUndoRedo();
    }

    /**
     * Request codes: 1000 adds a gallery image as a new element, 1001 puts a gallery image into
     * the frame at pendingPhotoIndex, and 1002 and 1003 bring a camera photo with the frame index
     * it carried. 1002 is fitted like a gallery pick (1001), while 1003 keeps the frame's own
     * size.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if ((resultCode == Activity.RESULT_OK) && (data != null)) {
            String path;
            if (requestCode == 1000) {  // 写真をProviderからロード
                path = getPickedImagePath(data);
                addImageItem(path);
            } else if (requestCode == 1001) { // 写真枠へギャラリーからロード
                String providerPath = getPickedImagePath(data);
                applyPhotoResult(providerPath, pendingPhotoIndex, 1001);
                // The target is used once; later picks add new images unless a frame is tapped
                // again.
                pendingPhotoIndex = -1;
            } else if (requestCode == 1002) { // 写真をカメラで撮影
                path = data.getStringExtra("camera_savefile_path");
                // -1 when launchCamera had no frame to target, which makes applyPhotoResult add a
                // new image.
                int objectIndex = data.getIntExtra("camera_photo_object_index", -1);
                applyPhotoResult(path, objectIndex, 1001);
            } else if (requestCode == 1003) { // 写真をカメラで撮影
                path = data.getStringExtra("camera_savefile_path");
                int objectIndex = data.getIntExtra("camera_photo_object_index", -1);
                applyPhotoResult(path, objectIndex, 1003);
            }

        } else if( resultCode == Activity.RESULT_OK ){
            // Reached only for a RESULT_OK that carries no Intent, as the first branch takes every
            // one that does.
            if (requestCode == 1004) {
                // 差出人選択から戻ったとき、差出人の向きを選択するダイアログを出す
                showOrientationDialog();
            }
        }
    }

    /////////////////////////////////////////////////////////
    //
    // Event Handler
    //
    /////////////////////////////////////////////////////////
    @Override
    public void onClick(View view) {
        // Any control except the zoom toggle first returns to the unzoomed view.
        if (view.getId() != R.id.image_zoom) {
            zoomOut();
        }
        if (view.getId() == R.id.layout_button_delete) {
            signatureView.finishDrawing();
            deleteSelectedObject();
        } else {
            // Keeps the selection only when the text button is pressed with a kind-1 element
            // selected, so openTextEdit can edit that element; every other case ends drawing and
            // clears the selection.
            if ((view.getId() != R.id.layout_button_text) || (bunmenView.getSelectObject() == null) || (bunmenView.getSelectObject().getKind() != 1)) {
                resetSelection();
            }
            switch (view.getId()) {
                case R.id.layout_button_text:
                    openTextEdit();
                    break;
                case R.id.layout_button_pen:
                    openPenSelect();
                    break;
                case R.id.layout_button_illust:
                    openIllustMenu();
                    break;
                case R.id.layout_button_menu:
                    openOutputMenu();
                    break;
                case R.id.image_undo_redo:
                    toggleUndoRedo();
                    break;
                case R.id.image_zoom:
                    toggleZoom();
                    break;
            }
        }
    }

    /**
     * Builds the views, then chooses the content. A leftover redo work file wins over the Intent
     * extras, so the previous session resumes. Otherwise both work files are cleared and
     * DesignTemplatePath, DesignDataPath and DesignDataKey are tried in that order, the first
     * non-empty one being loaded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bunmen_edit);

        /////////////////////////////////////////////////////////
        // ボタンのEventHandler
        /////////////////////////////////////////////////////////
        setupButtonListeners();
        if (EditorUtils.isCanonPackage(this)) {
            ((ImageView) findViewById(R.id.imageview_button_menu)).setImageResource(R.drawable.b_11_btn_printer);
        }

        /////////////////////////////////////////////////////////
        // 文面View
        /////////////////////////////////////////////////////////
        bunmenView = new BunmenView(this);
        bunmenView.onEditStateChanged(false);
        bunmenView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The canvas reports edits, loaded elements, taps on photo frames and selection changes,
        // and the list or the undo state follows each.
        bunmenView.setOnBunmenListener(new BunmenView.OnBunmenListener() {

            @Override
            public void onObjectUpdated(Element object) {
                refreshUndoRedo();
            }

            @Override
            public void onObjectLoaded(Element object) {
                partsListView.prependPart(object);
            }

            @Override
            public void onIndexTapped(int objectIndex) {
                // A tapped frame becomes the photo target and the illustration menu opens with its
                // illustration entries hidden.
                pendingPhotoIndex = objectIndex;
                showIllustMenu(true);
            }

            @Override
            public void onSelectionChanged(Element currentSelection, Element previousSelection) {
                partsListView.setSelectObject(currentSelection);
            }
        });
        /////////////////////////////////////////////////////////
        // マーカーView
        /////////////////////////////////////////////////////////
        signatureView = new SignatureView(this);
        signatureView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        signatureView.setOnDrawViewListener(new SignatureView.DrawListener() {
            /**
             * マーカーのSignatureViewからの通知
             */
            @Override
            public void onDrawn(ArrayList<Point2> pathList, int color, float strokeWidth, Bounds bounds, int penMode) {
                // A finished stroke becomes a PolylineItem and the overlay hides until the pen
                // dialog shows it again.
                addPolyline(pathList, color, strokeWidth, bounds, penMode);
                signatureView.setVisibility(View.GONE);
            }
        });

        /////////////////////////////////////////////////////////
        // パーツ選択View
        /////////////////////////////////////////////////////////
        partsListView = (PartsListView) findViewById(R.id.partslistview_partslist);
        partsListView.initialize(this);
        partsListView.setOnPartsListListener(this);

        ((LinearLayout) findViewById(R.id.layout_bunmen)).addView(bunmenView);
        ((RelativeLayout) findViewById(R.id.layout_draw)).addView(signatureView);

        // The redo file is loaded without being rewritten, and the undo file is deleted, so undo
        // has nothing to go back to until a new edit.
        if (EditorUtils.fileExists(EditorUtils.getRedoFilePath(this))) {
            partsListView.removeAllParts();
            loadDesignFile(EditorUtils.getRedoFilePath(this));

            // The temporary directory must exist before refreshUndoRedo writes the redo file
            // there.
            EditorUtils.ensureDir(EditorUtils.getTemporaryDir(this), true);
            undoRedoButton = (ImageView) findViewById(R.id.image_undo_redo);
            setUndoIcon(R.drawable.icon_pre);
            EditorUtils.deleteFile(EditorUtils.getUndoFilePath(this));
        } else {
            EditorUtils.ensureDir(EditorUtils.getTemporaryDir(this), true);
            // undoRedoButton is tagged before any loader runs, because loadFromTemplate calls
            // refreshUndoRedo, which reads the tag.
            undoRedoButton = (ImageView) findViewById(R.id.image_undo_redo);
            setUndoIcon(R.drawable.icon_pre);
            EditorUtils.deleteFile(EditorUtils.getUndoFilePath(this));
            EditorUtils.deleteFile(EditorUtils.getRedoFilePath(this));

            Intent intent = getIntent();
            String path = intent.getStringExtra("DesignTemplatePath");
            if (path != null && !path.isEmpty()) {
                loadFromTemplate(path);
            } else {
                path = intent.getStringExtra("DesignDataPath");
                if (path != null && !path.isEmpty()) {
                    // Recentから
                    loadDesignFile(path);
                } else {
                    // 保存済みのデータから
                    path = intent.getStringExtra("DesignDataKey");
                    if (path != null && !path.isEmpty()) {
                        loadFromDataKey(path);
                    }
                }
            }
        }
        // A blank design (or one that failed to load) gets the page of the orientation.
        if (documentSize == null) {
            documentSize = EditorUtils.getPageSize(orientation);
        }
        // Applied last, so it reflects whichever loader ran.
        setRequestedOrientation(orientation);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never finishes directly; it goes through the discard dialog with RESULT_CANCELED.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            resultCode = Activity.RESULT_CANCELED;
            showDiscardDialog();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /////////////////////////////////////////////////////////
    // Permission 許可系
    /////////////////////////////////////////////////////////
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The codes pair with the requests made elsewhere: 10030 and 10040 the camera
        // (launchCamera false or true), 10050 and 10060 the gallery (picker false or true), 10080
        // the gallery save, 10090 sharing, 10100 posting. The action runs only if every permission
        // was granted, otherwise the matching error message is shown.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (PermissionUtils.isAllGranted(grantResults)) {
            switch (requestCode) {
                case 10030:
                    launchCamera(false);
                    break;
                case 10040:
                    launchCamera(true);
                    break;
                case 10050:
                    startImagePicker(false);
                    break;
                case 10060:
                    startImagePicker(true);
                    break;
                case 10080:
                    saveImageToGallery();
                    break;
                case 10090:
                    shareImage();
                    break;
                case 10100:
                    shareToTwitter();
                    break;
            }
        } else {
            switch (requestCode) {
                case 10030:
                case 10040:
                    showMessage("カメラを起動できませんでした");
                    break;
                case 10050:
                case 10060:
                    showMessage("ギャラリーにアクセスできませんでした");
                    break;
                case 10080:
                    showMessage("保存に失敗しました");
                    break;
                case 10090:
                    showMessage("メールの送信に失敗しました");
                    break;
                case 10100:
                    showMessage("Twitterへの投稿に失敗しました");
                    break;
            }
        }
    }

    /////////////////////////////////////////////////////////
    //
    // Lifecycle
    //
    /////////////////////////////////////////////////////////
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /////////////////////////////////////////////////////////
    //
    // Window Focus callback
    // これがWindowManagerからコールバックされるときに
    // レイアウト表示が終わって、サイズが確定している
    //
    /////////////////////////////////////////////////////////
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs once: firstLayout is cleared on the first call.
        super.onWindowFocusChanged(hasFocus);
        if (firstLayout == false) {
            return;
        }
        firstLayout = false;

        RelativeLayout drawViewParent = (RelativeLayout) findViewById(R.id.layout_draw);

        int width = drawViewParent.getWidth();
        int height = drawViewParent.getHeight();

        float bmpWidth;
        float bmpHeight;
        // A wide area fixes the height and derives the width from the page ratio; a tall or square
        // area fixes the width. Example: a 1080x1800 area and a 100x148 page give 1080 by 1598.4.
        if (height < width) {
            bmpHeight = height;
            bmpWidth = (bmpHeight * ((float) documentSize.dx / documentSize.dy));
        } else {
            bmpWidth = width;
            bmpHeight = (bmpWidth * ((float) documentSize.dy / documentSize.dx));
        }

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) drawViewParent.getLayoutParams();
        // The margins centre the page, and the far margin takes the remainder so both margins plus
        // the page fill the area. Continuing the example: the top is (1800-1598.4)/2, giving 100,
        // and the bottom is 1800-1598-100, giving 102.
        int payloadMargin = (int) ((width - bmpWidth) / 2);
        layoutParams.leftMargin += payloadMargin;
        layoutParams.rightMargin += width - (int) bmpWidth - payloadMargin;

        payloadMargin = (int) ((height - bmpHeight) / 2);
        layoutParams.topMargin += payloadMargin;
        layoutParams.bottomMargin += height - (int) bmpHeight - payloadMargin;
        drawViewParent.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams bunmenParams = (LinearLayout.LayoutParams) bunmenView.getLayoutParams();
        bunmenParams.width = (int) bmpWidth;
        bunmenParams.height = (int) bmpHeight;

        bunmenView.setLayoutParams(bunmenParams);
        // The drawing buffers need the final pixel size, so they are made only now, and touches
        // are accepted only after that.
        bunmenView.setupBuffers(bunmenParams.width, bunmenParams.height);
        bunmenView.setReceiveTouchEvent(true);

        viewSize = new Offset(bunmenParams.width, bunmenParams.height);

        RelativeLayout.LayoutParams signatureLayoutParams = (RelativeLayout.LayoutParams) signatureView.getLayoutParams();
        signatureLayoutParams.width = (int) bmpWidth;
        signatureLayoutParams.height = (int) bmpHeight;
        signatureView.setLayoutParams(signatureLayoutParams);

        signatureView.setReceiveTouchEvent(true);
        // The overlay matches the page size but stays hidden until a pen is chosen.
        signatureView.setVisibility(View.GONE);

    }

    public void openIllustMenu() {
        showIllustMenu(false);
    }

    public void openOutputMenu() {
        OutputMenuDialog menu = new OutputMenuDialog();
        menu.setCallback(this);
        menu.setOrientation(orientation);
        menu.show(getSupportFragmentManager(), "");
    }

    public void openPenSelect() {
        // The dialog opens on the overlay's current pen width and mode; the choice comes back
        // through onPageChanged.
        PenSelectDialog dialog = PenSelectDialog.newInstance(orientation, "");
        dialog.setPenHandler(this);
        dialog.setPenSize(signatureView.getStrokeWidth());
        dialog.setInitialPage(signatureView.getMode());
        dialog.show(getSupportFragmentManager(), "");
    }

    public void openTextEdit() {
        // A selected kind-1 element is handed in for editing; otherwise the dialog starts empty.
        TextEditDialog textDialog = new TextEditDialog();
        textDialog.setListener(this);

        Element editItem = bunmenView.getSelectObject();
        if (editItem != null && editItem.getKind() == 1) {
            textDialog.setEditedItem(editItem);
        }

        textDialog.show(getSupportFragmentManager(), "");
    }

    /**
     * With icon_pre shown it loads the undo file and switches to icon_next; with icon_next it
     * loads the redo file and switches back. A missing file leaves the page and the icon
     * unchanged, and the page is redrawn in every case.
     */
    public void toggleUndoRedo() {
        int tag = (Integer) undoRedoButton.getTag();
        if (tag == R.drawable.icon_pre) {
            if (EditorUtils.fileExists(EditorUtils.getUndoFilePath(this))) {
                partsListView.removeAllParts();
                bunmenView.loadFromFile(EditorUtils.getUndoFilePath(this));
                setUndoIcon(R.drawable.icon_next);
            }
        } else {
            if (EditorUtils.fileExists(EditorUtils.getRedoFilePath(this))) {
                partsListView.removeAllParts();
                bunmenView.loadFromFile(EditorUtils.getRedoFilePath(this));
                setUndoIcon(R.drawable.icon_pre);
            }
        }
        bunmenView.redrawObjects();
        bunmenView.invalidate();
    }

    public void toggleZoom() {
        if (bunmenView.touchPassThrough == false) {
            zoomIn();
        } else {
            zoomOut();
        }
    }

    /// 画像を共有する
    public void shareImage() {
        // On API 29 and later the page is rendered straight to a media URI. Earlier versions write
        // a full-size print-mode JPEG to the provider directory and expose it through FileProvider
        // under the package name plus .provider. A failed save or URI leaves saveUri null, and
        // nothing is sent.
        Uri saveUri = null;
        // 画像の保存領域を取得
        if(Build.VERSION.SDK_INT >= 29) {
            saveUri = renderToUri(documentSize);
        }else{
            String savePath = saveImageForPrint(EditorUtils.getProviderDir(this), "fudemameImage.jpg");
            if (savePath != null && !savePath.isEmpty()) {
                try {
                    // 画像の位置の取得
                    File savedImageFile = new File(savePath);
                    // Content Providerで公開
                    saveUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", savedImageFile);
                } catch (Exception e) {
                    saveUri = null;
                }
            }
        }
        if (saveUri != null) {
            // Share画像
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_SUBJECT, "グリーティング");
            if (EditorUtils.isAppPassBuild(this)) {
                intent.putExtra(Intent.EXTRA_TEXT, "「はがき工房 for App Pass」で作成しました");
            } else {
                intent.putExtra(Intent.EXTRA_TEXT, "「Webはがき工房 for Android」で作成しました\r\nhttps://www.hagaki-app.example/products/android/");
            }
            intent.putExtra(Intent.EXTRA_STREAM, saveUri);

            // APPの存在を確認して呼び出す
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        }
    }

    public void shareToTwitter(){
        Uri uri = null;
        String savePath = null;
        // 画像の保存領域を取得
        if(Build.VERSION.SDK_INT >= 29) {
            uri = renderToUri(documentSize);
        }else{
            savePath = saveImageForPrint(EditorUtils.getProviderDir(this), "fudemameImage.jpg");
            // An empty path means the JPEG was not written, so nothing is sent.
            if (savePath == null || savePath.isEmpty()) {
                return;
            }
        }
        PackageManager packageManager = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        boolean isIntentSafe = true;
        if (activities == null) {
            isIntentSafe = false;
        }
        if (isIntentSafe) {

            boolean found = false;
            // check if twitter app is installed
            for (ResolveInfo info : activities) {
                if (info.activityInfo.packageName.equals("com.twitter.android") && info.activityInfo.name.indexOf("DM") < 0) {
                    found = true;
                    // we found twitter app lets send the intent
                    try {
                        if (savePath != null) {
                            // Content Providerで公開
                            File savedImageFile = new File(savePath);
                            uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", savedImageFile);
                        }
                        Intent shareIntent = new Intent();
                        shareIntent.setClassName("com.twitter.android", info.activityInfo.name);
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        shareIntent.setType("image/*");
                        startActivity(shareIntent);
                    } catch (Exception e) {

                    }
                    break;
                }
            }
            if (!found) {
                // else dialog
                new AlertDialog.Builder(this).setMessage("ツイッターアプリが見つかりません。").setPositiveButton("OK", null).show();
            }
        }
    }

    public void openSenderList() {
        // The result comes back to onActivityResult under 1004.
        startActivityForResult(new Intent(this, SenderActivity.class), 1004);
    }


    /**
     * Every toolbar control routes to onClick.
     */
    protected void setupButtonListeners() {
        findViewById(R.id.layout_button_delete).setOnClickListener(this);
        findViewById(R.id.layout_button_text).setOnClickListener(this);
        findViewById(R.id.layout_button_pen).setOnClickListener(this);
        findViewById(R.id.layout_button_illust).setOnClickListener(this);
        findViewById(R.id.layout_button_menu).setOnClickListener(this);
        findViewById(R.id.image_undo_redo).setOnClickListener(this);
        findViewById(R.id.image_zoom).setOnClickListener(this);
    }

    protected void incrementProgress(int count) {
        if (progressDialog != null) {
            progressDialog.incrementProgressBy(count);
        }
    }

    private void startImagePicker(boolean isCamera) {
        // true sends the result under 1001 to fill the targeted frame; false uses 1000 to add a
        // new image.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (isCamera) {
            startActivityForResult(intent, 1001);
        } else {
            startActivityForResult(intent, 1000);
        }
    }

    /*
        保存
     */
    public void saveImageToGallery(){
        // API 29 and later save through renderToUri. Older versions write a timestamped JPEG to
        // the image directory and ask the media scanner to index it so it appears in galleries.
        // The confirmation shows only when a file or URI came back.
        if(Build.VERSION.SDK_INT >= 29) {
            Uri uri = renderToUri(documentSize);
            if(uri != null) {
                new AlertDialog.Builder(this).setMessage("画像形式で保存しました。").setPositiveButton("OK", null).show();
            }
            return;
        }
        String dir = EditorUtils.getImageDir(this);
        EditorUtils.ensureDir(dir, false);
        String path = saveJpeg(dir);
        if(path != null && !path.isEmpty()) {
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{path}, new String[]{"image/jpeg"}, null);
            new AlertDialog.Builder(this).setMessage("画像形式で保存しました。").setPositiveButton("OK", null).show();
        }
    }

    /////////////////////////////////////////////////////////
    //
    // PartsListListener implements
    //
    /////////////////////////////////////////////////////////

    @Override
    public void setEditable(boolean isCamera) {
        // Asks for the camera under 10040 or 10030 and calls launchCamera at once when
        // requestPermissions returns true.
        String permissions[] = {Manifest.permission.CAMERA};
        if (PermissionUtils.requestPermissions(this, permissions, isCamera ? 10040 : 10030)) {
            launchCamera(isCamera);
        }
    }

    @Override
    public void onDragEnded() {
        // A drag on the list changes the page, so it is recorded as an undo step.
        refreshUndoRedo();
    }

    @Override
    public void onPartClicked(Element object) {
        // Selects the clicked element on the canvas and records an undo step.
        bunmenView.setSelectObject(object);
        bunmenView.invalidate();
        refreshUndoRedo();
        partsListView.refreshThumbnail(object);
    }

    @Override
    public void onRedo() {
        // Saves a JPEG to the gallery after the storage permission, code 10080.
        String permissions[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (PermissionUtils.requestPermissions(this, permissions, 10080)) {
            saveImageToGallery();
        }
    }

    @Override
    public void onClose() {
        // Shares the page image after the storage permission, code 10090.
        String permissions[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (PermissionUtils.requestPermissions(this, permissions, 10090)) {
            shareImage();
        }
    }

    public void showIllustMenu(boolean forPlaceholder) {
        // forPlaceholder hides the illustration entries, as when a photo frame was tapped.
        IllustMenuDialog dialog = new IllustMenuDialog();
        dialog.setHideIllust(forPlaceholder);
        dialog.setCallback(this);
        dialog.show(getSupportFragmentManager(), "tag");
    }

    /////////////////////////////////////////////////////////
    //
    // Internal
    //
    /////////////////////////////////////////////////////////

    /*
    Design保存
     */
    public boolean saveDesign(boolean isFirst) {
        // Writes the page as a timestamped .fma and a quarter-size JPEG into the data directory,
        // then records both in the recent list. It returns true only when all three steps succeed;
        // isFirst adds a confirmation dialog. Example: a 1000x1480 page gives a 250x370 JPEG.
        String savePath = EditorUtils.getDataDir(this);
        EditorUtils.ensureDir(savePath, true);

        String currentTimeStamp = DateFormat.format("yyyy-MM-dd_kk.mm.ss", System.currentTimeMillis()).toString();
        String fmaFile = bunmenView.saveToFile(savePath, currentTimeStamp + ".fma");
        boolean result = false;

        // A null or empty path from saveToFile skips the rest and returns false.
        if ((fmaFile != null) && (fmaFile.isEmpty() == false)) {
            String jpegFile = saveImage(savePath, currentTimeStamp + ".jpeg", new Offset((int) documentSize.dx / 4, (int) documentSize.dy / 4));
            if ((jpegFile != null) && (jpegFile.isEmpty() == false)) {
                try {
                    saveRecent(fmaFile, bunmenView.getDataKey(), jpegFile, this);
                    if (isFirst) {
                        new AlertDialog.Builder(this).setMessage("再編集可能な形式で保存しました。").setPositiveButton("OK", null).show();
                    }
                    result = true;
                } catch (JSONException exc) {
                    exc.printStackTrace();
                    result = false;
                }
            }
        }
        return result;
    }

    /*
        カメラを起動
     */
    public void launchCamera(boolean isFirst) {
        // Portrait pages use FrameCameraActivity and landscape pages FrameCameraLandActivity.
        Intent intent = new Intent(this, (orientation == 1)?FrameCameraActivity.class:FrameCameraLandActivity.class);
        intent.putExtra("KEY_DIRECTION", orientation);
        // When the target is a kind-4 frame, its clip rectangle, base size and index, plus the
        // background's source, go to the camera so the result can be placed back in the frame.
        // Otherwise no index is sent and the photo becomes a new image.
        Element photoItem = bunmenView.getObjectAtIndex(pendingPhotoIndex);
        if (photoItem != null && photoItem.getKind() == 4) {
            Element backgroundItem = bunmenView.getBackgrouundObject();
            if (backgroundItem != null) {
                intent.putExtra("camera_background_path", backgroundItem.src);
            }
            intent.putExtra("camera_clip_left", photoItem.clipLeft);
            intent.putExtra("camera_clip_top", photoItem.clipTop);
            intent.putExtra("camera_clip_width", photoItem.clipWidth);
            intent.putExtra("camera_clip_height", photoItem.clipHeight);
            intent.putExtra("camera_clip_document_width", photoItem.baseWidth);
            intent.putExtra("camera_clip_document_height", photoItem.baseHeight);
            intent.putExtra("camera_photo_object_index", pendingPhotoIndex);
        }
        // Cleared here because the index now travels in the Intent.
        pendingPhotoIndex = -1;
        // true returns under 1003 and false under 1002, which onActivityResult fits differently.
        if (isFirst) {
            startActivityForResult(intent, 1003);
        } else {
            startActivityForResult(intent, 1002);
        }
    }

    /*
       素材をダウンロードして追加する
     */
    @Override
    public void onTextEntered(String hKanzi, String vKanzi, int year) {
        // Starts a download of content for the entered text and year, cancelling any earlier one,
        // and adds the saved file as an image when it finishes.
        releaseContentRepository();
        contentRepository = new ContentRepository(this);
        contentRepository.setDownloadCallback(new ContentRepository.DownloadCallback() {
            @Override
            public void onProgress(int finishedCount, int totalCount) {
                // Both calls do nothing once the progress dialog is gone.
                setProgressMax(totalCount);
                incrementProgress(finishedCount);
            }

            @Override
            public void onStarted() {
                dismissProgress();
            }

            @Override
            public void onFinished(String savePath) {
                dismissProgress();
                releaseContentRepository();
                // A failed download gives "": no part is added.
                if (!savePath.isEmpty()) {
                    addImageItem(savePath);
                }
            }
        });
        // The dialog is shown before loading starts, so a cancel can reach
        // releaseContentRepository.
        showProgress("ダウンロード中…");
        contentRepository.setYear(year);
        contentRepository.loadContent(hKanzi, vKanzi);
    }

    /*
        印刷用画像の保存
     */
    public String saveImageForPrint(String folderPath, String fileName) {
        // Print mode is on only while the full-size image is rendered, then turned off again for
        // on-screen drawing.
        bunmenView.setPrintMode(true);
        String fileNamePath;
        fileNamePath = saveImage(folderPath, fileName, documentSize);
        bunmenView.setPrintMode(false);
        return fileNamePath;
    }

    /////////////////////////////////////////////////////////
    //
    // OnPenSelected Callback
    //
    /////////////////////////////////////////////////////////
    @Override
    public void onPageChanged(ViewSettings settings, boolean confirmed) {
        // Maps the dialog's settings onto the pen, scale to stroke width, position to colour and
        // limit to mode, and shows the overlay for drawing.
        signatureView.setStrokeWidth((int) settings.getScale());
        signatureView.setColor(settings.getPosition());
        signatureView.setMode(settings.getLimit());
        signatureView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the same page size for every pageState.
     */
    @Override
    public Offset getPageSize(int pageState) {
        return documentSize;
    }

    @Override
    public void onPartMoved(Element movedObject, Element movedIndex) {
        // Mirrors a reorder in the list onto the canvas.
        bunmenView.replaceObject(movedObject, movedIndex);
    }

    @Override
    public void onEditStart() {
        // When isCanonPackage is true, PrintCanonFragment opens. Non-premium builds open
        // PrintFragment directly, and premium builds first confirm leaving through an external
        // link.
        if (EditorUtils.isCanonPackage(this)) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, PrintCanonFragment.newInstance(1, false)).addToBackStack(null).commit();
        } else if (!EditorUtils.isPremiumBuild(this)) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, PrintFragment.newInstance(1, false)).addToBackStack(null).commit();
        } else {
            linkDialogBuilder = new AlertDialog.Builder(this);
            linkDialogBuilder.setTitle(R.string.confirm_external_link_title);
            linkDialogBuilder.setMessage(R.string.confirm_external_link_message);
            linkDialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getSupportFragmentManager().beginTransaction().replace(android.R.id.content, PrintFragment.newInstance(1, false)).addToBackStack(null).commit();
                    dialog.dismiss();
                }
            });
            linkDialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            linkDialogBuilder.show();
        }
    }

    @Override public void onPrint() {
        // Ends through the discard dialog with RESULT_OK.
        resultCode = Activity.RESULT_OK;
        showDiscardDialog();
    }

    @Override
    public void onDocumentLoaded(Element object) {
        // A new element is selected only when the view is not zoomed in.
        if (bunmenView.touchPassThrough == false) {
            bunmenView.setSelectObject(object);
        }
    }

    @Override
    public void onDocumentSaved(Element object) {
        centerObject(object);
    }

    // 文面の中央に配置して追加する
    public void centerObject(Element object) {
        // Adds an element centred on the page, but only when its text is non-empty. Its base size
        // becomes the page size, so a 200x100 element on a 1000x1480 page goes to left 400, top
        // 690.
        if (object == null) {
            return;
        }
        String resource = object.text;
        if (resource != null && !resource.isEmpty()) {
            int baseWidth = object.baseWidth = documentSize.dx;
            int baseHeight = object.baseHeight = documentSize.dy;
            object.left = baseWidth / 2 - object.width / 2;
            object.top = baseHeight / 2 - object.height / 2;
            bunmenView.addObject(object);
            partsListView.prependPart(object);
            refreshUndoRedo();
        }
    }

    @Override
    public void onSave() {
        // Picking a sender leads to showOrientationDialog and then to addTextElement.
        openSenderList();
    }

    @Override
    public void onShare() {
        // Saves with the confirmation dialog.
        saveDesign(true);
    }

    @Override
    public void onLoadingChanged(boolean isWorking) {  // イラストメニュー
        // 画像をプロバイダからインポート
        String permissions[] = {Manifest.permission.READ_EXTERNAL_STORAGE};
        // Read permission goes under 10060 or 10050; isWorking true fills the targeted frame
        // (1001), false adds a new image (1000).
        if( PermissionUtils.requestPermissions(this,permissions, isWorking ? 10060 : 10050) ){
            startImagePicker(isWorking);
        }
    }

    /**
     * Names the file by timestamp and renders it at the full page size.
     */
    public String saveJpeg(String folderPath) {
        bunmenView.setPrintMode(true);
        String fileName = DateFormat.format("yyyy-MM-dd_kk.mm.ss", System.currentTimeMillis()).toString() + ".jpeg";
        bunmenView.setPrintMode(false);
        return saveImage(folderPath, fileName);
    }

    /////////////////////////////////////////////////////////
    // 画像保存系
    /////////////////////////////////////////////////////////
    public String saveImage(String folderPath, String fileName) {
        return saveImage(folderPath, fileName, documentSize);
    }

    /**
     * Renders the page into an ARGB bitmap of the given size and writes it as a quality-100 JPEG
     * to folderPath plus fileName. Returns the full path, or an empty string when the folder is
     * missing or writing fails. folderPath needs its trailing separator, since the two strings are
     * joined directly.
     */
    public String saveImage(String folderPath, String fileName, Offset size) {
        String fileNamePath = "";
        if (EditorUtils.fileExists(folderPath)) {
            Bitmap bmp = Bitmap.createBitmap(size.dx, size.dy, Bitmap.Config.ARGB_8888);
            if (bmp != null) {
                Canvas canvas = new Canvas(bmp);
                bunmenView.renderTo(canvas);
                if (EditorUtils.fileExists(folderPath)) {
                    try {
                        fileNamePath = folderPath + fileName;
                        // false truncates an existing file rather than appending to it.
                        FileOutputStream out = new FileOutputStream(fileNamePath, false);
                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.close();
                    } catch (Exception e) {
                        fileNamePath = "";
                    }
                }
            }
        }
        return fileNamePath;
    }

    // 10以上用
    public Uri renderToUri(Offset size) {
        // Renders at the given size and stores the result through EditorUtils.saveBitmap; below
        // API 29 it still renders but returns null.
        Uri uri = null;
        Bitmap bmp = Bitmap.createBitmap(size.dx, size.dy, Bitmap.Config.ARGB_8888);
        if (bmp != null) {
            Canvas canvas = new Canvas(bmp);
            bunmenView.renderTo(canvas);
            if( Build.VERSION.SDK_INT >= 29){
                uri = EditorUtils.saveBitmap(this,bmp);
            }
        }
        return uri;
    }

    /////////////////////////////////////////////////////////
    //
    // Static
    //
    /////////////////////////////////////////////////////////
    private static void saveRecent(String fmaFile, String dataKey, String jpegFile, Context context) throws JSONException {
        // Adds or updates the recent entry for dataKey. An entry with the same key has its old
        // image and .fma deleted and is replaced in place. Otherwise the new entry goes at the
        // end, since putting at index length appends. With no stored list, a new one starts at
        // index 0. The list is saved as one JSON string.
        JSONArray recentList = EditorUtils.loadRecentList(context);
        int index = 0;
        if (recentList == null) {
            recentList = new JSONArray();
        } else {
            int length = recentList.length();
            index = length;
            for (int i = 0; i < recentList.length(); i++) {
                Object item = recentList.get(i);
                if (item instanceof JSONObject) {
                    JSONObject recent = (JSONObject) item;
                    if (recent.get(EditorUtils.recentDataKey).equals(dataKey)) {
                        // 同じデータの古いファイルを削除して同じ位置に上書きする
                        EditorUtils.deleteFile(EditorUtils.getJsonString(recent, EditorUtils.recentImageKey));
                        EditorUtils.deleteFile(EditorUtils.getJsonString(recent, EditorUtils.recentFileKey));
                        index = i;
                        break;
                    }
                }
            }
        }
        JSONObject recent = new JSONObject();
        recent.put(EditorUtils.recentDateKey, System.currentTimeMillis());
        recent.put(EditorUtils.recentImageKey, jpegFile);
        recent.put(EditorUtils.recentDataKey, dataKey);
        recent.put(EditorUtils.recentFileKey, fmaFile);
        recentList.put(index, recent);
        String data = recentList.toString();
        String listKey = EditorUtils.recentListKey;
        EditorUtils.savePreference(context, listKey, listKey, data);
    }

    /**
     * Takes the first subdirectory in listing order, skipping one named .nomedia, and looks inside
     * it for a JSON of the same name; failing that, it searches that subdirectory the same way.
     * Example: /t/ holding abc/ returns /t/abc/abc.json if that file exists. Returns an empty
     * string when nothing matches; filePath must end with a slash.
     */
    protected String findDesignJson(String filePath) {
        String folderName = "";
        File file;
        File folder = new File(filePath);
        for (File childFile : folder.listFiles())
        {
            if (childFile.isDirectory() && (childFile.getName().equals(".nomedia") == false))
            {
                file = childFile;
                folderName = file.getName();
                break;
            }
        }
        if (folderName.isEmpty()) {
            return "";
        }
        String targettingFile = filePath + folderName + "/" + folderName + ".json";
        if (EditorUtils.fileExists(targettingFile)) {
            return targettingFile;
        } else {
            targettingFile = findDesignJson(filePath + folderName + "/");
            if (EditorUtils.fileExists(targettingFile)) {
                return targettingFile;
            }
        }
        return "";
    }

    protected void showProgress(String message) {
        // Replaces any dialog already showing. Cancelling, by back or by the button, stops the
        // download.
        dismissProgress();
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                releaseContentRepository();
            }
        });
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "キャンセル", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // cancel rather than dismiss, so the OnCancelListener runs.
                dialogInterface.cancel();
            }
        });
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void showMessage(String message) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * Adds every object without the placeholder handling.
     */
    protected void addObjects(JSONArray objects, String filePath) {
        addObjects(objects, filePath, false);
    }

    /**
     * Loads the image at page size, lists it first, adds it to the canvas and records an undo
     * step; the new element is returned for applyPhotoResult to select.
     */
    private Element addImageItem(String path) {
        BitmapItem item = new BitmapItem();
        item.loadImage(getBaseContext(), documentSize, path);
        partsListView.prependPart(item);
        bunmenView.addObject(item);
        refreshUndoRedo();
        return item;
    }

    /**
     * Each entry is parsed into an Element with filePath as its base and sized to the page;
     * entries that fail to parse or throw are skipped without stopping the loop. With
     * onlyPlaceHolder, kinds 3 and 4 go in with the extra flag and are appended to the list, while
     * other kinds are prepended. No undo step is recorded here.
     */
    protected void addObjects(JSONArray objects, String filePath, Boolean onlyPlaceHolder) {
        for (int i = 0; i < objects.length(); i++) {
            try {
                JSONObject jsonItem = objects.getJSONObject(i);
                Element item = new Element();
                if (item.parseJson(this, jsonItem, filePath)) {
                    item.setDesignSize(documentSize);
                    if (onlyPlaceHolder) {
                        if ((item.getKind() == 4) || (item.getKind() == 3)) {
                            bunmenView.addObject(item, false, true);
                            partsListView.addPart(item, true);
                        } else {
                            bunmenView.addObject(item, false);
                            partsListView.prependPart(item);
                        }
                    } else {
                        bunmenView.addObject(item, false);
                        partsListView.prependPart(item);
                    }
                }
            } catch (Exception exc) {
            }
        }
    }

    /*
        ギャラリーから選択した画像のパスを取得
     */
    private String getPickedImagePath(Intent intent) {
        // API 26 and later decode the picked image and copy it as a timestamped JPEG into the
        // photo directory, returning that copy's path, or an empty string on an IOException. Older
        // versions read the file path from the media DATA column.
        String picturePath = "";
        Uri targetUri = intent.getData();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), targetUri);
                String path = EditorUtils.getPhotoDir(getBaseContext());
                EditorUtils.ensureDir(path, true);
                String currentTimeStamp = DateFormat.format("yyyy-MM-dd_kk.mm.ss", System.currentTimeMillis()).toString();
                String fileName = path + currentTimeStamp + ".jpeg";
                try {
                    FileOutputStream fos = new FileOutputStream(fileName);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    fos.close();
                    bitmap.recycle();
                    picturePath = fileName;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            String[] selectedImageArray = {MediaStore.Images.Media.DATA};
            Cursor imageCursor = getContentResolver().query(targetUri, selectedImageArray, null, null, null);
            imageCursor.moveToFirst();
            int columnIndex = imageCursor.getColumnIndex(selectedImageArray[0]);
            picturePath = imageCursor.getString(columnIndex);
            imageCursor.close();
        }
        return picturePath;
    }

    /////////////////////////////////////////////////////////
    //
    // 差出人
    //
    /////////////////////////////////////////////////////////
    private void addTextElement(String direction) {
        // Builds the sender text for the page orientation and direction and places it 20 units in
        // from the left and 20 up from the bottom. Example: a base height of 1480 and a height of
        // 300 put its top at 1160. Nothing is added when loadFromPage fails.
        TextElement item = new TextElement();
        if (item.loadFromPage(this.getBaseContext(), orientation, getSenderEntry(), direction)) {
            item.left = 20;
            item.top = (item.baseHeight - item.height) - 20;
            bunmenView.addObject(item);
            partsListView.prependPart(item);
            refreshUndoRedo();
        }
    }

    /*
        ペンからの線引きをDrawViewから受け取る
     */
    private void addPolyline(ArrayList<Point2> pathList, int color, float strokeWidth, Bounds bounds, int penMode) {
        // The stroke is sized against the canvas's pixel size rather than documentSize, matching
        // the overlay it was drawn on. An undo step is recorded even when configure fails.
        PolylineItem item = new PolylineItem();
        if (item.configure(this.getBaseContext(), new Offset(bunmenView.getWidth(), bunmenView.getHeight()), pathList, color, strokeWidth, bounds, penMode)) {
            bunmenView.addObject(item);
            partsListView.prependPart(item);
        }
        refreshUndoRedo();
    }

    /**
     * カメラの場合の位置合わせ
     * @param selectedImage 画像
     * @param objectIndex レイアウト位置
     * @param fromKind 戻り状態値（選択・撮影）
     */
    private void applyPhotoResult(String selectedImage, int objectIndex, int fromKind) {
        /*
            画像からBitmapに変換してスケールを取得
         */
        Bitmap scaledBitmap = BitmapFactory.decodeFile(selectedImage);
        // The file is decoded only to read its size. A negative index adds it as a new image;
        // otherwise the photo goes into the element at that index. Either way the element is
        // selected, its thumbnail refreshed and an undo step recorded; a file that does not decode
        // changes nothing.
        if (scaledBitmap != null) {
            int thumbnailWidth = scaledBitmap.getWidth();
            int thumbnailHeight = scaledBitmap.getHeight();
            scaledBitmap.recycle();
            Element item = null;
            if (objectIndex < 0) {
                item = addImageItem(selectedImage);
            } else {
                item = bunmenView.getObjectAtIndex(objectIndex);
                item.src = selectedImage;
                // Cover fit: scale to the clip width, and if that leaves the photo shorter than
                // the clip, scale to the clip height instead, centring the overflow. Example: a
                // 200x300 clip and a 400x300 photo first give 200x150, which is too short, so
                // 400x300 is used with left at clipLeft minus 100 and top at clipTop.
                if (fromKind == 1001) { // 写真枠に合わせて配置
                    float scale = (float) item.clipWidth / (float) thumbnailWidth;
                    int width = (int) (thumbnailWidth * scale);
                    int height = (int) (scale * thumbnailHeight);
                    if (height < item.clipHeight) {
                        scale = (float) item.clipHeight / (float) thumbnailHeight;
                        width = (int) (thumbnailWidth * scale);
                        height = (int) (thumbnailHeight * scale);
                        item.top = item.clipTop;
                        item.left = (int) (item.clipLeft - ((width / 2.0F) - (item.clipWidth / 2.0F)));
                    } else {
                        item.left = item.clipLeft;
                        item.top = (int) (item.clipTop - ((height / 2.0F) - (item.clipHeight / 2.0F)));
                    }
                    item.angle = 0.0f;
                    item.width = width;
                    item.height = height;
                } else {
                    // A frame with no size takes the background's size at the origin; a frame with
                    // a size keeps it.
                    if ((item.width <= 0) || (item.height <= 0)) {
                        Element background = bunmenView.getBackgrouundObject();
                        item.angle = 0.0f;
                        item.left = 0;
                        item.top = 0;
                        item.width = background.width;
                        item.height = background.height;
                    }
                }
            }
            bunmenView.setSelectObject(item);
            partsListView.refreshThumbnail(item);
            refreshUndoRedo();
        }
    }

    @Override
    public void drawPage(Canvas canvas, int pageIndex, int feature) {
        // Draws the current elements onto the given canvas for any page index and feature.
        bunmenView.drawObjects(canvas);
    }

    @Override
    public String getPageName(int position) {
        // No page names are provided.
        return null;
    }

    @Override
    public void setPreviewMode(boolean previewMode) {
    }

    @Override
    public void onPageFinished(int pageState) {
    }

}
