/*
 * Lists saved designs from history and, when one is tapped, loads it into an off-screen
 * BunmenView, rebuilds the net print working directory and runs a background task that writes
 * images of the design for the order. A history entry with a file path is loaded from that file;
 * otherwise its comment is used as a key into stored preferences, and the JSON found there is
 * parsed into elements. The step passed to newInstance picks a PNG task for the design-selection
 * step and a JPEG task for any other. Both tasks hand each written file to the hosting
 * NetPrintActivity and, when finished, give it the output folder and advance its step. The screen
 * is kept on while a task runs.
 */
package jp.co.norlarel.mamedroid.fudemameapp.designselect;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.collection.Offset;
import jp.co.norlarel.mamedroid.fudemameapp.bunmen.activity.NetPrintActivity;
import jp.co.norlarel.mamedroid.fudemameapp.bunmen.activity.SaveDesignAdapter;
import jp.co.norlarel.mamedroid.fudemameapp.bunmen.view.BunmenView;
import jp.co.norlarel.mamedroid.fudemameapp.draw.Element;
import jp.co.norlarel.mamedroid.fudemameapp.draw.HistoryEntry;
import jp.co.norlarel.mamedroid.fudemameapp.util.EditorUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作成履歴から注文するデザインを選択する Fragment
 * Fragment はリソースを Activity に依存している。
 */
public class SavedDesignFragment extends Fragment implements AdapterView.OnItemClickListener {
    // Fragment の ID
    private NetPrintActivity.NetPrintStep fragmentId;

    // Layout に貼り付く View
    private ListView listView = null;

    // 履歴ファイルの情報のリスト
    private List<HistoryEntry> designs = null;

    // このリソースは後で破棄出来るようにしている
    private BunmenView loader = null;

    // 出力するときの品種の方向 (0: 横向き, 1: 縦向き)
    private int orientation = 1;

    // ページサイズ
    private Offset pageSize = null;

    // リストが選択された時に表示するダイアログ
    private ProgressDialog progressDialog = null;

    // Fragment に残ってはいけないリソース。Fragment のライフサイクルが終わる時に解放する。
    protected void clearResources() {
        // Releases the loader through closeLoader so its release() runs, then drops the page size
        // and closes any dialog.
        listView = null;
        closeLoader();
        pageSize = null;
        dismissProgress();
    }

    // 処理中のダイアログを片付ける
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    // リストが選択された時に処理中で待ってもらうダイアログを表示する
    private void showProgress() {
        // The dialog has no button and cannot be cancelled, so only the task callbacks or
        // clearResources close it.
        dismissProgress();
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("処理中...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    protected void closeLoader() {
        // The null check makes a second call do nothing, so both task callbacks and clearResources
        // can call this.
        if (loader != null) {
            loader.release();
            loader = null;
        }
    };

    // 画面の常時点灯を解除して次の画面へ進む
    public void finishSelection () {
        // Clears the keep-screen-on flag that onItemClick set, then passes this fragment's step to
        // the activity so it can move on.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ((NetPrintActivity)getActivity()).advanceStep(fragmentId);
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            super.finalize();
        } finally {
            clearResources();
        }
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
        if (getArguments() != null) {
            // The step is read back as a Serializable; with no arguments fragmentId stays null,
            // and onItemClick then takes the JPEG branch.
            fragmentId = (NetPrintActivity.NetPrintStep)getArguments().get(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_netprint_selectdesign, container, false);
        if (layout != null) {
            listView = (ListView) layout.findViewById(R.id.listview_load_design);
            listView.setOnItemClickListener(this);

            // A null result shows the empty-state text and sets no adapter; an empty but non-null
            // list still gets an adapter.
            designs = HistoryEntry.loadAll(getContext());
            if (designs != null) {
                SaveDesignAdapter adapter =
                        new SaveDesignAdapter(
                                getContext(),
                                R.layout.item_save_design,
                                designs);
                listView.setAdapter(adapter);
            } else {
                layout.findViewById(R.id.text_view_no_data).setVisibility(View.VISIBLE);
            }
        }
        return layout;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the flag here stops a task that is still running from keeping the screen on
        // after the fragment leaves.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ListView listView = (ListView)parent;
        HistoryEntry entry = (HistoryEntry)listView.getItemAtPosition(position);
        String path = entry.path;
        // A new loader is created on each tap, with editing turned off before anything is loaded
        // into it.
        loader = new BunmenView(getContext());
        loader.onEditStateChanged(false);
        if (path != null && ! path.isEmpty()) {
            Element order = loader.loadFromFile(path);
            if (order != null) {
                pageSize = order.getDesignSize();
                // A design of 1480 by 1000 gives dx > dy, so landscape (0); a square or taller
                // design gives portrait (1). If loadFromFile returns null, orientation and
                // pageSize keep their values from an earlier tap.
                if (pageSize.dx > pageSize.dy) {
                    orientation = 0;
                } else {
                    orientation = 1;
                }
            }
        } else {
            String comment = entry.comment;
            if (comment != null && ! comment.isEmpty()) {
                // A stored design that cannot be read is not ordered as a blank page.
                if (!loadDesignFile(comment)) {
                    closeLoader();
                    return;
                }
            }
        }

        // The working directory is deleted and recreated empty, and the activity's item list is
        // reset, so files from an earlier selection do not mix with this one.
        String baseName = EditorUtils.getNetprintBunmenDir(getContext());
        if (EditorUtils.fileExists(baseName)) {
            EditorUtils.deletePath(baseName);
        }
        EditorUtils.ensureDir(baseName, true);
        ((NetPrintActivity)getActivity()).resetBaseItems();

        // Only the design-selection step writes PNG files; any other step, including a null one,
        // writes JPEG files.
        if (fragmentId == NetPrintActivity.NetPrintStep.ID_FRAGMENT_NETPRINT_SELECT_DESIGN) {
            final PngPrintTask task = new PngPrintTask(getContext(), new PngPrintTask.PngPrintCallback() {
                @Override
                public void onFileProgress(String orientation, String paperName, String pngFile) {
                    ((NetPrintActivity) getActivity()).addBaseItem(pngFile);
                }

                @Override
                public void onTaskStarted() {
                    // Shown when the background work starts; cleared in both the finished and
                    // cancelled callbacks.
                    showProgress();
                }

                @Override
                public void onTaskFinished(String baseDir) {
                    // 画面を表示
                    dismissProgress();
                    // The loader is released only after the task has finished drawing from it.
                    closeLoader();
                    ((NetPrintActivity)getActivity()).setPaperId(baseDir);
                    finishSelection();
                }

                @Override
                public void onTaskCancelled() {
                    // A cancelled task clears the screen-on flag and the progress dialog. The
                    // loader is left as it is.
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    dismissProgress();
                }
            });
            // The task draws from the loaded view and takes the order code and paper name from the
            // activity, plus the orientation worked out above.
            task.setPrintView(loader);
            task.setImageCode(((NetPrintActivity)getActivity()).getOrderCode());
            task.setPaperId(((NetPrintActivity)getActivity()).getPaperName());
            task.setOrientation(orientation);
            task.execute();
        } else {
            final JpegPrintTask task = new JpegPrintTask(getContext(), new JpegPrintTask.JpegPrintCallback() {
                @Override
                public void onFileProgress(String code, String paperName, String jpegFile) {
                    ((NetPrintActivity) getActivity()).addBaseItem(jpegFile);
                }

                @Override
                public void onTaskStarted() {
                    showProgress();
                }

                @Override
                public void onTaskFinished(String baseDir) {
                    // 画面を表示
                    dismissProgress();
                    closeLoader();
                    ((NetPrintActivity)getActivity()).setPaperId(baseDir);
                    finishSelection();
                }
                @Override
                public void onTaskCancelled() {
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    dismissProgress();
                }
            });

            task.setPrintView(loader);

            task.setImageCode(((NetPrintActivity)getActivity()).getOrderCode());
            task.setPaperId(((NetPrintActivity)getActivity()).getPaperName());

            task.setOrientation(orientation);
            task.execute();
        }
        // Added after the task starts; finishSelection, a cancelled task or onDetach clears it.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private static final String ARG_PARAM1 = "param1";
    public static SavedDesignFragment newInstance(NetPrintActivity.NetPrintStep fragmentId) {
        SavedDesignFragment fragment = new SavedDesignFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, fragmentId);
        fragment.setArguments(args);
        return fragment;
    }

    protected boolean loadDesignFile(String designName) {
        // Reads the stored JSON for this design name from the preference file named by
        // EditorUtils.templeItemFile.
        String dataJson = EditorUtils.loadPreference(getContext(), EditorUtils.templeItemFile, designName);
        try {
            // A missing or invalid preference value lands in the JSONException handler, and the
            // design is not loaded: false is returned.
            JSONObject designEntry = new JSONObject(dataJson);
            // getString and getJSONArray throw JSONException when a key is missing, which also
            // ends in false.
            String thumbFile = designEntry.getString("screenshot");
            JSONArray objects = designEntry.getJSONArray("objects");
            Bitmap thumbnail = BitmapFactory.decodeFile(thumbFile);
            // A thumbnail that cannot be decoded returns false with no objects added, even when
            // the JSON parsed.
            if (thumbnail != null) {
                // A wider-than-tall thumbnail gives landscape (0). Anything else gives portrait (1).
                if (thumbnail.getWidth() > thumbnail.getHeight()) {
                    orientation = 0;
                } else {
                    orientation = 1;
                }
                // The page size is the standard one for the chosen orientation, not the
                // thumbnail's own pixel size.
                pageSize = EditorUtils.getPageSize(orientation);
                thumbnail.recycle();
                // Objects are added with an empty base directory and rewrite set to true.
                addObjects(objects, "", true);
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    protected void addObjects(JSONArray objects, String baseDir, Boolean rewrite) {
        // Each object gets the current pageSize before it is added; with rewrite false the objects
        // are parsed but never added to the loader.
        for (int i = 0; i < objects.length(); i++) {
            try {
                JSONObject jsonObject = objects.getJSONObject(i);
                Element object = new Element();
                if (object.parseJson(getContext(), jsonObject, baseDir)) {
                    object.setDesignSize(pageSize);
                    if (rewrite) {
                        // Kinds 3 and 4 go through the three-argument addObject with an extra
                        // true; all other kinds use the two-argument form.
                        if (object.getKind() == 3  ||
                                object.getKind() == 4) {
                            loader.addObject(object, false, true);
                        } else {
                            loader.addObject(object, false);
                        }
                    }
                }
            } catch (Exception e) {
                // 読み込めないオブジェクトは読み飛ばす
            }
        }
    }
}
