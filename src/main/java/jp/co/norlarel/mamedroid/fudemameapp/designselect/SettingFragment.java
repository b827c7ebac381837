/*
 * Builds the settings screen and routes every tap on it through one click handler. onCreateView
 * picks one of two layouts by EditorUtils.isOemEdition and registers only the rows that this
 * edition and build should show. A click either acts right away or fills in a title, URL or text
 * resource and falls through to a shared InformationDetailFragment transaction. Each new screen
 * replaces android.R.id.content and is added to the back stack. On premium builds many rows first
 * go through a confirmation dialog that maps the clicked view id to the same kind of action. A CSV
 * export writes a file, shares it by a send intent and keeps its path in mSavedFilePath, so the
 * file can be deleted in onDestroy or when request code 1050 returns.
 */
package jp.co.norlarel.mamedroid.fudemameapp.designselect;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.List;
import java.util.Objects;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.sync.ResponseListener;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.sync.SyncManager;
import jp.co.norlarel.mamedroid.fudemameapp.atena.view.LoginActivity;
import jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget.ProgressDialogHelper;
import jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget.PushNotificationSettingFragment;
import jp.co.norlarel.mamedroid.fudemameapp.api.http.PermissionUtils;
import jp.co.norlarel.mamedroid.fudemameapp.api.http.FudemameUserManager;
import jp.co.norlarel.mamedroid.fudemameapp.export.AddressRepository;
import jp.co.norlarel.mamedroid.fudemameapp.export.ContactsExportTask;
import jp.co.norlarel.mamedroid.fudemameapp.dialog.DialogHelper;
import jp.co.norlarel.mamedroid.fudemameapp.util.EditorUtils;

import org.json.JSONObject;

/**
 * Acts as its own View.OnClickListener, so every row registered in onCreateView reaches onClick,
 * which branches on the view id.
 */
public class SettingFragment extends Fragment implements View.OnClickListener {

    /**
     * Holds the builder of the most recent external-link dialog; showExternalLinkDialog replaces
     * it on every call and clearDialogBuilder nulls it.
     */
    private AlertDialog.Builder dialogBuilder;
    /**
     * Absolute path of the last exported CSV file, with the empty string meaning none; it is set
     * only in the export's onFinish after the file is found to exist.
     */
    private String mSavedFilePath = "";

    /**
     * The sync call runs on a new background thread. Its response is marshalled back with
     * runOnUiThread because it dismisses dialogs and touches views. The activity is captured
     * before the thread starts, so the callback uses that instance even if the fragment detaches
     * meanwhile; the shown sync target is refreshed only while the fragment has its view.
     */
    private void startSync() {
        final Activity activity = getActivity();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                SyncManager.getInstance().startSyncOnUi(activity, new ResponseListener<SyncManager.SyncStatus>() {
                    @Override
                    public void response(Context context, List<SyncManager.SyncStatus> statuses, final JSONObject obj) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ProgressDialogHelper.dismissCurrent();
                                // A non-null obj means the sync failed, and the error dialog gets
                                // both the statuses and obj; null is taken as success.
                                if (obj != null)
                                    DialogHelper.showSyncError(activity, statuses, obj);
                                else {
                                    // Left meanwhile: onResume shows the sync target again.
                                    if (getView() != null) refreshSyncDate();
                                    // The Handler is created inside runOnUiThread, so it binds to
                                    // the main looper and the delayed dismiss runs on the UI
                                    // thread.
                                    Handler handler = new Handler();
                                    Runnable runnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            ProgressDialogHelper.dismissCurrent();
                                        }
                                    };
                                    // The success message is shown as a progress dialog, and the
                                    // handler below dismisses it after 2000 ms.
                                    ProgressDialogHelper.createDialogRes(activity,
                                            R.string.synchronize_successful
                                    );
                                    handler.postDelayed(runnable, 2000);
                                }
                            }
                        });
                    }
                });
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    private void showLogoutConfirm() {
        // Confirmation before logout: OK logs out and redraws at once, and the cancel button has a
        // null listener, so it only closes the dialog.
        new AlertDialog.Builder(getContext())
                .setMessage("ログアウトしますか？")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        FudemameUserManager.getInstance().logout(getContext());
                        // Without this redraw the logged-in rows would stay visible until the next
                        // onResume.
                        refreshLoginState();
                    }
                })
                .setNegativeButton("キャンセル", null)
                .setCancelable(true)
                .show();
    }

    private void showSettingsPage() {
        // Replaces the whole content area rather than a child container, and addToBackStack lets
        // Back return to this settings screen.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        fm.beginTransaction().replace(android.R.id.content, PushNotificationSettingFragment.newInstance("設定"))
                .addToBackStack(null)
                .commit();
    }

    private void refreshLoginState() {
        // The OEM edition registers no login rows in onCreateView, so it skips this whole toggle.
        if (EditorUtils.isOemEdition(getContext())) return;
        if (FudemameUserManager.getInstance().isLoggedIn(getContext())) {
            FudemameUserManager.getInstance().loadProfile(getContext());

            // requireNonNull throws if the view is gone, so callers must run this only while the
            // fragment has its view, as in onResume.
            Objects.requireNonNull(getView()).findViewById(R.id.layout_logged_in).setVisibility(View.VISIBLE);
            Objects.requireNonNull(getView()).findViewById(R.id.layout_not_logged_in).setVisibility(View.GONE);

            String loginAccount = "アカウント　" + FudemameUserManager.getInstance().getEmail();
            TextView foucs = getView().findViewById(R.id.tv_account);
            foucs.setText(loginAccount);

            // Unlike showSyncDate, this always writes the sync label, even when the group name is
            // empty.
            String loginSync = "同期先　" + FudemameUserManager.getInstance().getGroupName(getContext());
            foucs = getView().findViewById(R.id.tv_sync);
            foucs.setText(loginSync);
        } else {
            Objects.requireNonNull(getView()).findViewById(R.id.layout_logged_in).setVisibility(View.GONE);
            Objects.requireNonNull(getView()).findViewById(R.id.layout_not_logged_in).setVisibility(View.VISIBLE);
        }
    }

    public void deleteSavedFile() {
        // The path is cleared only when the file still existed; if the file was already gone,
        // mSavedFilePath keeps its old value.
        if (!TextUtils.isEmpty(mSavedFilePath)) {
            final File file = new File(mSavedFilePath);
            if (file.exists()) {
                file.delete();
                mSavedFilePath = "";
            }
        }
    }

    public void goBack() {
        // Pops whatever transaction sits on top of the back stack, which returns to the screen
        // shown before this one.
        getFragmentManager().popBackStack();
    }

    public void checkPermissionAndExport() {
        String[] permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        // When requestPermissions returns true the export starts now; otherwise sendCsvFile is
        // reached only through onRequestPermissionsResult with the same code 1015.
        if(PermissionUtils.requestPermissions(getActivity(),
                permissions,
                1015)) {
            sendCsvFile(getContext());
        }
    }

    public void refreshSyncDate() {
        // Re-reads the group name and hands it to showSyncDate, which leaves the label unchanged
        // when the name is empty.
        showSyncDate(FudemameUserManager.getInstance().getGroupName(getActivity()));
    }

    @Override
    protected void finalize() throws Throwable {
        // super.finalize runs first, and the finally block makes sure the builder is still cleared
        // if it throws.
        try {
            super.finalize();
        } finally {
            clearDialogBuilder();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1010 is the code used when LoginActivity is started from onClick or from the
        // external-link dialog. Only RESULT_OK shows the 2000 ms success message; any other result
        // does nothing.
        if (requestCode == 1010) {
            if (resultCode == Activity.RESULT_OK) {
                final Handler handler = new Handler();
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialogHelper.dismissCurrent();
                    }
                };
                ProgressDialogHelper.createDialogRes(getActivity(),
                        R.string.synchronize_successful
                );
                handler.postDelayed(runnable, 2000);
            }
        } else if (requestCode == 1050) {
            if (!TextUtils.isEmpty(mSavedFilePath)) {
                File file = new File(mSavedFilePath);
                if (file.exists()) {
                    // A SecurityException from delete is only logged, so a refused delete doesn't
                    // end the result handling.
                    try {
                        file.delete();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                }
                mSavedFilePath = "";
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onClick(View v) {
        // Branches that act by themselves end with return. The rest only set title, url, contents
        // or isPartnerPage and fall through to the detail-page transaction at the end of this
        // method.
        int clickId = v.getId();

        if(clickId == R.id.image_view_back || clickId == R.id.text_view_back) {
            goBack();
        } else {
            // These defaults reach the detail page for any field a branch does not set. For
            // example, the info row sets only title and url, so contents stays -1 and
            // isPartnerPage stays false.
            String title = "";
            String url = "";
            int contents = -1;
            boolean isPartnerPage = false;

            // Both license rows pass the license text resource and leave url empty.
            if(clickId == R.id.layout_license_setting) {
                contents = R.string.text_license;
                title = "ライセンス";
            } else if (clickId == R.id.layout_license_setting_canon) {
                contents = R.string.text_license;
                title = "ライセンス";
            } else if(clickId == R.id.layout_privacy_policy_app_settings_canon) {
                url = "https://partner.example/apps/privacy-policy.html";
                title = "プライバシーポリシー";
                isPartnerPage = true;
            } else if(clickId == R.id.layout_terms_app_settings_canon) {
                isPartnerPage = true;
                title = "利用規約";
                url = "https://partner.example/apps/agreement-android.html";
            } else if (clickId == R.id.layout_output_to_csv_file_app_settings_canon) {
                // The export first asks for confirmation, and Yes leads to the permission check.
                // The return keeps this branch from opening a detail page.
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage(getResources().getString(R.string.confirmation_for_output_to_csv))
                        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                checkPermissionAndExport();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.cancel), null)
                        .show();
                return;
            } else if (clickId == R.id.layout_login) {
                // Without network this branch does nothing more. Premium builds go through the
                // confirmation dialog, which starts the same LoginActivity with code 1010.
                if (EditorUtils.isNetworkAvailable(getActivity(), true)) {
                    if (!EditorUtils.isPremiumBuild(getActivity())) {
                        // ログインボタン
                        Intent intent = new Intent(getContext(), LoginActivity.class);
                        startActivityForResult(intent, 1010);
                    } else {
                        showExternalLinkDialog(v.getId());
                    }
                }
                return;
            } else if (clickId == R.id.layout_regist) {
                // A non-premium build with network falls through to the detail page with the
                // sign-up URL; no network or a premium build returns here.
                if (EditorUtils.isNetworkAvailable(getActivity(), true)) {
                    if (!EditorUtils.isPremiumBuild(getActivity())) {
                        url = "https://account.vendor.example/signup";
                        title = "新規ユーザー登録";
                    } else {
                        showExternalLinkDialog(v.getId());
                        return;
                    }
                } else {
                    return;
                }
            } else if (clickId == R.id.layout_account) {
                // This row is registered for clicks, but it takes no action.
                return;
            } else if (clickId == R.id.layout_logout) {
                // ログアウトボタン
                showLogoutConfirm();
                return;
            } else if (clickId == R.id.layout_sync) {
                // 同期
                if (EditorUtils.isNetworkAvailable(getActivity(), true)) {
                    if(!EditorUtils.isPremiumBuild(getActivity())) {
                        startSync();
                    } else {
                        showExternalLinkDialog(v.getId());
                    }
                }
                return;
            } else if (clickId == R.id.layout_notification_settings) {
                // お知らせ
                FragmentManager fm = getActivity().getSupportFragmentManager();
                fm.beginTransaction().replace(android.R.id.content, InformationListFragment.newInstance())
                        .addToBackStack(null)
                        .commit();
                return;
            } else if (clickId == R.id.layout_option_settings) {
                // オプション追加
                FragmentManager fm = getActivity().getSupportFragmentManager();
                fm.beginTransaction().replace(android.R.id.content, WebPageFragment.newInstance("https://cloud.vendor.example/app/android/2022/premium/index.html"))
                        .addToBackStack(null)
                        .commit();
                return;
            } else if (clickId == R.id.layout_help_app_settings) {
                // Non-premium builds open help directly. Premium builds go through the dialog,
                // which picks the URL by isAltCarrierEdition.
                if (!EditorUtils.isPremiumBuild(getContext())) {
                    title = "ヘルプ";
                    url = "https://cloud.vendor.example/app/android/2022/faq/index.html";
                } else {
                    showExternalLinkDialog(v.getId());
                    return;
                }
            } else if (clickId == R.id.layout_info_app_settings) {
                title = "アプリのご紹介";
                url = "https://cloud.vendor.example/app/android/2020/otherapps/index.html";
            } else if (clickId == R.id.layout_help_app_settings_canon) {
                title = "ヘルプ";
                url = "https://partner.example/apps/help/android/index.html";
            } else if (clickId == R.id.layout_update_settings) {
                if (!EditorUtils.isPremiumBuild(getContext())) {
                    title = "アップデート情報";
                    url = "https://cloud.vendor.example/static/app/2022/android/update.html";
                } else {
                    showExternalLinkDialog(v.getId());
                    return;
                }
            } else if (clickId == R.id.layout_push_notification) {
                showSettingsPage();
                return;
            } else if (clickId == R.id.layout_contact) {
                showExternalLinkDialog(v.getId());
                return;
            } else if (clickId == R.id.layout_support) {
                showExternalLinkDialog(v.getId());
                return;
            } else if (clickId == R.id.layout_privacy_policy) {
                showExternalLinkDialog(v.getId());
                return;
            } else if (clickId == R.id.layout_terms_app_settings) {
                // Non-premium builds open the terms in an external app through ACTION_VIEW, not in
                // the detail page. The carrier edition hides this row and never registers it.
                if (!EditorUtils.isPremiumBuild(getContext())) {
                    Uri uri = Uri.parse("https://www.publisher.example/permission/40/");
                    Intent terms = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(terms);
                } else {
                    showExternalLinkDialog(v.getId());
                }
                return;
            }

            // Reached only by branches that did not return, using the title, url, contents and
            // isPartnerPage they set.
            FragmentManager fm = getActivity().getSupportFragmentManager();

            fm.beginTransaction().replace(android.R.id.content, InformationDetailFragment.newInstance(title, url, contents, isPartnerPage))
                    .addToBackStack(null)
                    .commit();

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;
        // The OEM layout registers only the back, help, license, privacy, terms and CSV rows, so
        // any other id can't reach onClick from it.
        if(EditorUtils.isOemEdition(getContext())) {
            view = inflater.inflate(R.layout.fragment_setting_canon, container, false);

            view.findViewById(R.id.image_view_back).setOnClickListener(this);
            view.findViewById(R.id.text_view_back).setOnClickListener(this);
            view.findViewById(R.id.layout_help_app_settings_canon).setOnClickListener(this);
            view.findViewById(R.id.layout_license_setting_canon).setOnClickListener(this);
            view.findViewById(R.id.layout_privacy_policy_app_settings_canon).setOnClickListener(this);
            view.findViewById(R.id.layout_terms_app_settings_canon).setOnClickListener(this);
            view.findViewById(R.id.layout_output_to_csv_file_app_settings_canon).setOnClickListener(this);

            // With versionName "3.2.1" the label reads "バージョン 3.2.1"; if the package is not found,
            // the label keeps its text from the layout.
            TextView tv = view.findViewById(R.id.text_view_version_setting_canon);
            PackageManager packageManager = getActivity().getPackageManager();
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);

                String application_name = packageInfo.versionName;
                tv.setText("バージョン "+application_name);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            view = inflater.inflate(R.layout.fragment_setting, container, false);

            view.findViewById(R.id.image_view_back).setOnClickListener(this);
            view.findViewById(R.id.text_view_back).setOnClickListener(this);
            view.findViewById(R.id.layout_login).setOnClickListener(this);
            view.findViewById(R.id.layout_regist).setOnClickListener(this);
            view.findViewById(R.id.layout_account).setOnClickListener(this);
            view.findViewById(R.id.layout_logout).setOnClickListener(this);
            view.findViewById(R.id.layout_sync).setOnClickListener(this);
            // Notification and option rows are made visible and clickable only on non-premium
            // builds.
            if(!EditorUtils.isPremiumBuild(getContext())) {
                view.findViewById(R.id.layout_notification_settings).setVisibility(View.VISIBLE);
                view.findViewById(R.id.layout_notification_settings).setOnClickListener(this);
                view.findViewById(R.id.layout_option_settings).setVisibility(View.VISIBLE);
                view.findViewById(R.id.layout_option_settings).setOnClickListener(this);
            }
            view.findViewById(R.id.layout_help_app_settings).setOnClickListener(this);
            // The app-info row follows the same non-premium rule.
            if(!EditorUtils.isPremiumBuild(getContext())) {
                view.findViewById(R.id.layout_info_app_settings).setVisibility(View.VISIBLE);
                view.findViewById(R.id.layout_info_app_settings).setOnClickListener(this);
            }
            view.findViewById(R.id.layout_license_setting).setOnClickListener(this);
            view.findViewById(R.id.layout_update_settings).setOnClickListener(this);
            // Inside this non-OEM branch, premium builds get the push, contact and support rows.
            // Other builds get the push row alone.
            if(EditorUtils.isPremiumBuild(getContext())) {
                view.findViewById(R.id.layout_push_notification).setVisibility(View.VISIBLE);
                view.findViewById(R.id.layout_push_notification).setOnClickListener(this);
                view.findViewById(R.id.layout_contact).setVisibility(View.VISIBLE);
                view.findViewById(R.id.layout_contact).setOnClickListener(this);
                view.findViewById(R.id.layout_support).setVisibility(View.VISIBLE);
                view.findViewById(R.id.layout_support).setOnClickListener(this);
            } else if(!EditorUtils.isOemEdition(getContext())) {
                view.findViewById(R.id.layout_push_notification).setVisibility(View.VISIBLE);
                view.findViewById(R.id.layout_push_notification).setOnClickListener(this);
            }
            // The carrier edition shows the privacy-policy row and hides the terms row. The terms
            // row gets its listener only outside that edition.
            if(EditorUtils.isCarrierEdition(getContext())) {
                view.findViewById(R.id.layout_privacy_policy).setVisibility(View.VISIBLE);
                view.findViewById(R.id.layout_privacy_policy).setOnClickListener(this);
            }
            if(EditorUtils.isCarrierEdition(getContext())) {
                view.findViewById(R.id.layout_terms_app_settings).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.layout_terms_app_settings).setOnClickListener(this);
            }

            // Same version label as in the OEM layout, but drawn in this layout's own TextView.
            TextView tv = view.findViewById(R.id.text_view_version_setting);
            PackageManager packageManager = getActivity().getPackageManager();
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);

                String application_name = packageInfo.versionName;
                tv.setText("バージョン "+application_name);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the exported CSV when the fragment is destroyed, so it does not stay in the
        // app's external files directory.
        deleteSavedFile();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Acts only when every permission was granted and the code is 1015; a denial or any other
        // code does nothing.
        if (PermissionUtils.isAllGranted(grantResults)) {
            switch (requestCode) {
                case 1015:
                    sendCsvFile(getContext());
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs again on every return to this screen, so a login finished in LoginActivity or
        // elsewhere shows up here.
        refreshLoginState();
    }

    protected void clearDialogBuilder() {
        if (dialogBuilder != null) {
            dialogBuilder = null;
        }
    }

    private void showExternalLinkDialog(final int viewId) {

        // A new builder on every call; the view id is captured as final, so the Yes handler knows
        // which row started it.
        dialogBuilder = new AlertDialog.Builder(getContext());
        dialogBuilder.setTitle(R.string.confirm_external_link_title);
        dialogBuilder.setMessage(R.string.confirm_external_link_message);
        dialogBuilder.setPositiveButton(
                R.string.yes,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // As in onClick, these defaults decide whether a detail page opens after
                        // the branches below.
                        String title = "";
                        String url = "";
                        int contents = -1;

                        if (viewId == R.id.layout_login) {
                            Intent intent = new Intent(getContext(), LoginActivity.class);
                            startActivityForResult(intent, 1010);
                        } else if (viewId == R.id.layout_regist) {
                            url = "https://account.vendor.example/signup";
                            title = "新規ユーザー登録";
                        } else if (viewId == R.id.layout_sync) {
                            // 同期
                            startSync();
                        } else if (viewId == R.id.layout_help_app_settings) {
                            title = "ヘルプ";
                            // Help, update, contact, support and terms each pick one of two URLs
                            // by isAltCarrierEdition.
                            if (EditorUtils.isAltCarrierEdition(getContext())) {
                                url = "https://cloud.vendor.example/app/android/2020b/faq/index.html";
                            } else {
                                url = "https://cloud.vendor.example/app/android/2020a/faq/index.html";
                            }
                        } else if (viewId == R.id.layout_license_setting) {
                            contents = R.string.text_license;
                            title = "ライセンス";
                        } else if (viewId == R.id.layout_update_settings) {
                            title = "アップデート情報";
                            if (EditorUtils.isAltCarrierEdition(getContext())) {
                                url = "https://cloud.vendor.example/static/app/2020b/android/update.html";
                            } else {
                                url = "https://cloud.vendor.example/static/app/2020a/android/update.html";
                            }
                        } else if (viewId == R.id.layout_contact) {
                            // お問い合わせ
                            title = "お問い合わせ";
                            if (EditorUtils.isAltCarrierEdition(getContext())) {
                                url = "https://www.publisher.example/faq/cgi-bin/Inquiry002_J.cgi?type=mobileapp&ver=1.0.0B";
                            } else {
                                url = "https://www.publisher.example/faq/cgi-bin/Inquiry002_J.cgi?type=mobileapp&ver=1.0.0";
                            }
                        } else if (viewId == R.id.layout_support) {
                            // サポート
                            title = "サポート";
                            // Support always opens an external app, whichever carrier branch runs.
                            if (EditorUtils.isAltCarrierEdition(getContext())) {
                                Uri uri = Uri.parse("http://www.publisher.example/r/p/carrier-b/app/support/");
                                Intent support = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(support);
                            } else {
                                Uri uri = Uri.parse("http://www.publisher.example/r/p/carrier-a/app/support/");
                                Intent support = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(support);
                            }
                        } else if (viewId == R.id.layout_privacy_policy) {
                            // Privacy opens its page in an external app and sets neither title nor
                            // url.
                            Uri uri = Uri.parse("http://www.publisher.example/r/p/carrier-a/app/privacy/");
                            Intent privacy = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(privacy);
                        } else if (viewId == R.id.layout_terms_app_settings) {
                            title = "利用規約";
                            // The alternate carrier opens the terms in an external app. The other
                            // branch sets only url, so a detail page opens only if a title is set
                            // as well.
                            if (EditorUtils.isAltCarrierEdition(getContext())) {
                                Uri uri = Uri.parse("http://www.publisher.example/r/p/carrier-b/app/eula/");
                                Intent support = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(support);
                            } else {
                                url  = "http://www.publisher.example/r/p/carrier-a/app/eula/";
                            }
                        }

                        // A page opens only when both title and url are non-empty. For example,
                        // the support branch sets a title but leaves url empty, so after starting
                        // the browser no detail page follows. Login and sync set neither.
                        if (!title.isEmpty() && !url.isEmpty()) {
                            FragmentManager fm = getActivity().getSupportFragmentManager();
                            fm.beginTransaction().replace(android.R.id.content, InformationDetailFragment.newInstance(title, url, contents, false))
                                    .addToBackStack(null)
                                    .commit();
                        }

                        // Each path closes the dialog here, after any activity or transaction has
                        // been started.
                        dialog.dismiss();
                    }
                }
        );
        dialogBuilder.setNegativeButton(
                R.string.no,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        );
        dialogBuilder.show();
    }

    private void showSyncDate(String group_name) {
        // An empty or null group name leaves the current label as it is. requireNonNull means the
        // fragment must still have its view.
        if (!TextUtils.isEmpty(group_name)) {
            String loginSync = "同期先　" + group_name;
            TextView foucs = Objects.requireNonNull(getView()).findViewById(R.id.tv_sync);
            foucs.setText(loginSync);
        }
    }

    public void sendCsvFile(Context context) {
        // Without mounted external storage the export is cancelled with a toast before any file is
        // created.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(context,
                    "SDカードがマウントされていないため、送信をキャンセルします",
                    Toast.LENGTH_SHORT
            ).show();
            return;
        }

        // The suffix from AddressRepository.getFileSuffix goes between the csv_file_name and
        // csv_file_extension resources to form the file name.
        String timeStamp = AddressRepository.getFileSuffix();

        // The file is placed in the app-specific external files directory, which
        // getExternalFilesDir(null) returns.
        final File file = new File(context.getExternalFilesDir(null),
                context.getResources().getString(R.string.csv_file_name) + timeStamp +
                        context.getResources().getString(R.string.csv_file_extension));

        // Only onFinish is used. The start, progress and cancel callbacks are empty.
        ContactsExportTask task = new ContactsExportTask(context, new ContactsExportTask.ExportListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int count) {

            }

            @Override
            public void cancel() {

            }

            @Override
            public void onFinish(Boolean result) {
                // Whether to share depends on the file existing, not on the result flag. The path
                // is recorded so that onDestroy or request 1050 can delete it later.
                if (file.exists()) {
                    mSavedFilePath = file.getAbsolutePath();
                    // メール起動
                    // Through the export's context, which still works once the settings have closed.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_SUBJECT,
                            context.getResources().getString(R.string.title_for_sending_email));
                    intent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.message_for_sending_email));
                    // FileProvider needs this authority to match a provider declared by the app
                    // before it can build a content URI for the file.
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "jp.co.fudemame.fudeandroid.provider", file));
                    intent.setType("application/*");
                    try {
                        // resolveActivity returning null skips the launch when no app handles
                        // ACTION_SEND, and the catch covers a handler that disappears in the
                        // meantime.
                        if (intent.resolveActivity(context.getPackageManager()) != null) {
                            context.startActivity(intent);
                        }
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // The export runs as a task, so onFinish and the share come after sendCsvFile has already
        // returned.
        task.execute(file);
    }
}
