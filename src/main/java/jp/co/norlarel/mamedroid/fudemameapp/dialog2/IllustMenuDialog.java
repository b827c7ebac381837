/*
 * Dialog fragment listing image-source choices and passing the chosen one on to an EditorListener
 * or to a follow-up category dialog. buildMenuItems picks label strings by package type and the
 * hideIllust flag, and IllustMenuAdapter shows them. onItemClick maps the clicked label back to an
 * action by comparing it with both resource variants. setCallback and setHideIllust must be called
 * before the view is created, since the menu is built and the callback read only afterwards.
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
import java.util.List;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.util.EditorListener;
import jp.co.norlarel.mamedroid.fudemameapp.util.EditorUtils;

/**
 * イラストメニューダイアログ
 */

public class IllustMenuDialog extends DialogFragment implements AdapterView.OnItemClickListener {
    /**
     * Receiver of the menu actions; while null, the picture, camera and sender choices do nothing
     * but close the dialog.
     */
    private EditorListener callback = null;
    /**
     * When true, the illust and sender entries are left out, and the same value is passed on to
     * the picture and camera callbacks.
     */
    private boolean hideIllust = false;

    /**
     * Builds labels in display order: illust, picture, camera, sender, cancel, using the canon
     * string set when isCanonPackage is true. For example, hideIllust true gives three items:
     * picture, camera, cancel.
     */
    private List<String> buildMenuItems() {
        List<String> menuItems = new ArrayList<>();
        if(EditorUtils.isCanonPackage(this.getContext()) == true) {
            // イラスト
            if(hideIllust == false) {
                menuItems.add(getResources().getString(R.string.illust_menu_item_illust_canon));
            }
            // 写真
            menuItems.add(getResources().getString(R.string.illust_menu_item_picture_canon));
            // カメラ
            menuItems.add(getResources().getString(R.string.illust_menu_item_camera_canon));
            // 送り状
            if(hideIllust == false) {
                menuItems.add(getResources().getString(R.string.illust_menu_item_sender_canon));
            }
            // キャンセル
            menuItems.add(getResources().getString(R.string.illust_menu_item_cancel_canon));
        } else {
            // イラスト
            if(hideIllust == false) {
                menuItems.add(getResources().getString(R.string.illust_menu_item_illust));
            }
            // 写真
            menuItems.add(getResources().getString(R.string.illust_menu_item_picture));
            // カメラ
            menuItems.add(getResources().getString(R.string.illust_menu_item_camera));
            // 送り状
            if(hideIllust == false) {
                menuItems.add(getResources().getString(R.string.illust_menu_item_sender));
            }
            // キャンセル
            menuItems.add(getResources().getString(R.string.illust_menu_item_cancel));
        }

        return menuItems;
    }

    public void setCallback(EditorListener callback) {
        this.callback = callback;
    }

    protected void releaseCallback() {
        this.callback = null;
    }

    /**
     * super.finalize runs first, and the finally block clears the callback even if it throws.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            super.finalize();
        }
        finally {
            this.releaseCallback();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // ダイアログのビューを生成
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog is null when the fragment is embedded rather than shown as a dialog, so window
        // setup is skipped then.
        if (getDialog() != null) {
            // Touching outside closes the dialog; the no-title feature is requested before any
            // content is set, as Android requires.
            getDialog().setCanceledOnTouchOutside(true);
            // タイトルバーを非表示
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        View v = inflater.inflate(R.layout.dialog_illust_menu, container );

        ListView listView = (ListView)v.findViewById(R.id.listview_illust_menu);
        // The menu is built here, so hideIllust and the package check are read once per view
        // creation.
        IllustMenuAdapter listViewAdapter = new IllustMenuAdapter(buildMenuItems(), this.getActivity());
        listView.setAdapter(listViewAdapter);
        listView.setOnItemClickListener(this);

        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Labels are matched as text, so if two resources held equal text, the first matching
        // branch would win.
        String selectedItem = (String)((ListView)parent).getItemAtPosition(position);
        // Both the plain and canon labels are accepted, so each branch works whichever set
        // buildMenuItems used.
        if (      (selectedItem.equals(getResources().getString(R.string.illust_menu_item_illust)) == true)
                ||(selectedItem.equals(getResources().getString(R.string.illust_menu_item_illust_canon)) == true)) {
            //イラスト
            if(EditorUtils.isCanonPackage(this.getContext()) == true) {
                // The canon package opens CategoryDialog with the callback as its pen handler;
                // otherwise IllustCategoryDialog gets it as its listener. The callback may still
                // be null at this point.
                CategoryDialog dlg = new CategoryDialog();
                dlg.setPenHandler(callback);
                dlg.show(this.getFragmentManager(), "");
            } else {
                IllustCategoryDialog dlg = new IllustCategoryDialog();
                dlg.setListener(this.callback);
                dlg.show(this.getFragmentManager(), "");
            }
            // The follow-up dialog is shown before this one is dismissed.
            dismiss();
        } else if ( (selectedItem.equals(getResources().getString(R.string.illust_menu_item_picture)) == true)
                  ||(selectedItem.equals(getResources().getString(R.string.illust_menu_item_picture_canon)) == true)) {
            //写真
            if (callback != null) {
                // The picture choice forwards hideIllust through onLoadingChanged and the camera
                // choice through setEditable; the sender choice calls onSave with no argument.
                callback.onLoadingChanged(hideIllust);
            }
        } else if ( (selectedItem.equals(getResources().getString(R.string.illust_menu_item_camera)) == true)
                  ||(selectedItem.equals(getResources().getString(R.string.illust_menu_item_camera_canon)) == true)) {
            //カメラ
            if (callback != null) {
                callback.setEditable(hideIllust);
            }
        } else if ( (selectedItem.equals(getResources().getString(R.string.illust_menu_item_sender)) == true)
                  ||(selectedItem.equals(getResources().getString(R.string.illust_menu_item_sender_canon)) == true)) {
            //送り状
            if (callback != null) {
                callback.onSave();
            }
        } else if (selectedItem.equals(getResources().getString(R.string.illust_menu_item_cancel)) == true) {
        }
        //閉じる
        dismiss();
    }

    /**
     * Takes effect only if set before onCreateView builds the menu.
     */
    public void setHideIllust(boolean _hideIllust) {
        this.hideIllust = _hideIllust;
    }
}
