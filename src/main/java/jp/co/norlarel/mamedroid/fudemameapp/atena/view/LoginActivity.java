/*
 * Signs the user in with an authorization code inside a WebView and then offers a first sync.
 * onCreate loads the authorize page. When a finished page URL carries a code, exchangeCode trades
 * it for a token, and verifyAccount fetches the profile and asks whether to sync. startSync then
 * runs the sync on a worker thread and handles its result on the UI thread. finishWithResult sets
 * the activity result and closes the screen through back handling. The static
 * CharClassifier.isLoginShowing flag is true from onCreate until onDestroy.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.List;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.sync.SyncManager;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.sync.ResponseListener;
import jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget.ProgressDialogHelper;
import jp.co.norlarel.mamedroid.fudemameapp.api.http.ApiClient;
import jp.co.norlarel.mamedroid.fudemameapp.common.cloud.api.ApiResponseListener;
import jp.co.norlarel.mamedroid.fudemameapp.api.http.CharClassifier;
import jp.co.norlarel.mamedroid.fudemameapp.api.http.CommonUtils;
import jp.co.norlarel.mamedroid.fudemameapp.api.http.FudemameUserManager;
import jp.co.norlarel.mamedroid.fudemameapp.api.http.PermissionUtils;
import jp.co.norlarel.mamedroid.fudemameapp.dialog.DialogHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    private FudemameUserManager accountManager;
    private SharedPreferences prefs;

    private ProgressDialog progressDialog;
    private WebView webView;

    private String authCode;
    /**
     * Guards the exchange so the code is traded only once, even if more pages finish with the code
     * in their URL.
     */
    private boolean codeReceived;
    /**
     * Read from the key_request_login extra; when true, a confirmed login returns RESULT_OK
     * without starting a sync.
     */
    private boolean requestLogin;

    /**
     * Worker thread created by startSync; joinSyncThread waits for it and then clears this
     * reference.
     */
    private Thread syncThread;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        accountManager = FudemameUserManager.getInstance();
        if (getIntent() != null) {
            requestLogin = getIntent().getBooleanExtra("key_request_login", false);
        }
       prefs = CommonUtils.getPreferences(getApplicationContext());

        // The indeterminate dialog is shown again on each page start and dismissed on each page
        // finish.
        progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.connecting), true);
        webView = (WebView) findViewById(R.id.web_view_login);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The first finished URL containing ?code= supplies the authorization code, which
                // is saved in preferences as code_user before the exchange.
                if (url.contains("?code=") && !codeReceived) {
                    Uri uri = Uri.parse(url);
                    authCode = uri.getQueryParameter("code");
                    codeReceived = true;

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("code_user", authCode);
                    editor.apply();
                    exchangeCode(authCode);

                } else if (url.contains("error=access_denied")) {
                    // Setting codeReceived on denial stops any later page from starting an
                    // exchange.
                    codeReceived = true;
                    DialogHelper.showDialog(LoginActivity.this, true, null,
                            getResources().getString(R.string.access_denied),
                            getResources()
                            .getString(R.string.ok));
                }
                if (progressDialog.isShowing()) progressDialog.dismiss();

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressDialog.show();
            }
        });

        // Builds AUTHORIZE_URL?response_type=code&client_id=CLIENT_ID, then appends the scopes
        // joined by + as URL-encoded spaces.
        String url = String.format("%s?%s=%s&%s=%s", ApiClient.AUTHORIZE_URL, "response_type",
                "code", "client_id", ApiClient.CLIENT_ID);
        url +=  "&scope=openid+profile+read_homeaddress+write_homeaddress+read_address+write_address";
        webView.loadUrl(url);
        CharClassifier.isLoginShowing = true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CharClassifier.isLoginShowing = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The sync starts only for request code 2500 with every permission granted; on a denial
        // the prompt is already closed and the activity stays open.
        if (PermissionUtils.isAllGranted(grantResults)) {
            if (requestCode == 2500) startSync();
        }
    }

    /**
     * sync thread
     * @param action sim / não
     */
    private void joinSyncThread(boolean action) {
        // Does nothing unless action is true and a thread exists; the reference is cleared even if
        // the wait is interrupted.
        if (action && syncThread != null) {
            try {
                syncThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                syncThread = null;
            }
        }
    }

    /**
     * authorization code
     * @param code code
     */
    public void exchangeCode(String code) {
        ApiClient.getInstance().exchangeAuthCode(getApplicationContext(), code, new ApiResponseListener() {
            @Override
            public void response(JSONArray data, final JSONObject error) {
                if (error == null) {
                    JSONObject token = null;
                    try {
                        // The token is the first element of data. If that read throws, the
                        // exception is printed, token stays null and the flow stops with no
                        // dialog, as it does when saveAccessToken returns false.
                        token = (JSONObject) data.get(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (token != null && accountManager.saveAccessToken(token, getApplicationContext())) {
                        verifyAccount();
                    }
                } else {
                    // A failed exchange shows the error text and, on confirm, closes with
                    // RESULT_CANCELED.
                    DialogHelper.showDialogWithIcon(LoginActivity.this, false, null,
                            error.toString(),
                            getResources().getString(R.string.ok),0, new DialogHelper.ConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    finishWithResult(RESULT_CANCELED, false);
                                }
                            }, null, null, null);
                }
            }
        });
    }

    /**
     * sync dialog
     */
    private void verifyAccount() {
        FudemameUserManager.getInstance().fetchUserProfile(getApplicationContext(), new FudemameUserManager.SyncCallback() {
            @Override
            public void onError() {
                // A failed profile fetch still closes with RESULT_OK, after the token has been
                // saved.
                finishWithResult(RESULT_OK, false);
            }

            @Override
            public void onSuccess() {
                webView.setVisibility(View.INVISIBLE);
                DialogHelper.showDialogWithCancel(LoginActivity.this, false, null,
                        getString(R.string.message_login_sync), getString(R.string.ok),
                        new DialogHelper.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // For a plain login the sync needs the storage permission first.
                                // When requestPermissions returns true the sync starts at once;
                                // otherwise onRequestPermissionsResult starts it for code 2500
                                // once the permission is granted.
                                if (!requestLogin) {
                                    String[] permission = { "android.permission.WRITE_EXTERNAL_STORAGE"};
                                    if (PermissionUtils
                                            .requestPermissions(LoginActivity.this, permission, 2500)) {
                                        startSync();
                                    }
                                } else {
                                    setResult(RESULT_OK);
                                    finishWithResult(RESULT_OK, false);
                                }
                            }
                        }, getResources().getString(R.string.cancel), new DialogHelper.CancelListener() {
                            @Override
                            public void onCancel() {
                                // Cancelling the sync prompt also calls CharClassifier.cancelLogin
                                // before closing with RESULT_CANCELED.
                                CharClassifier.cancelLogin(LoginActivity.this);
                                finishWithResult(RESULT_CANCELED, false);
                            }
                        });
            }
        });
    }

    /**
     * start sync thread
     */
    public void startSync() {
        final LoginActivity activity = this;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The progress dialog is posted to the UI thread because this code runs on the
                // worker thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialogHelper.showDialogRes(activity, R.string.synchronize_name_card);
                    }
                });
                SyncManager.getInstance().startSync(activity, false, new ResponseListener<SyncManager.SyncStatus>() {
                    @Override
                    public void response(Context context, final List<SyncManager.SyncStatus> data, final JSONObject data2) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ProgressDialogHelper.dismissCurrent();
                                // A non-null data2 is treated as a sync error: the error dialog is
                                // shown, the thread is joined and RESULT_CANCELED is set, but the
                                // activity is not finished here.
                                if (data2 != null) {
                                    DialogHelper.showSyncError(LoginActivity.this, data, data2);
                                    joinSyncThread(true);
                                    setResult(RESULT_CANCELED, new Intent());
                                } else {
                                    // On success the thread is joined before the activity closes
                                    // with RESULT_OK.
                                    finishWithResult(RESULT_OK, true);
                                }
                            }
                        });
                    }
                });
            }
        };
        syncThread = new Thread(runnable);
        syncThread.start();
    }

    /**
     * finish with result
     */
    private void finishWithResult(int result, boolean sync) {
        joinSyncThread(sync);
        // An empty Intent is passed, so callers receive only the result code.
        Intent intent = new Intent();
        setResult(result, intent);
        // Closing goes through onBackPressed, so the normal back handling finishes the activity.
        onBackPressed();
    }

}
