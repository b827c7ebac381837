/*
 * Coordinates the tracking flow for an Activity through a lazily created singleton. onCreate
 * validates and stores the settings, reads an authentication deep link from the Activity's intent,
 * and calls handleLaunch with event 10. handleLaunch either runs the first-launch path, which
 * loads device info, sends a request through SendThread and may open a browser, or goes straight
 * to sendEvent. sendEvent starts the queue threads, loads device info and enqueues a LogEntry into
 * PackageQueueThread. onResume sends event 20 once the queue exists, and browserOpened makes
 * sendEvent skip events after a browser launch.
 */
package app.network;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import java.util.List;

public class Tracker {
    /**
     * These statics are set through the instance in validateInit and keep their values for later
     * calls such as onResume.
     */
    public static String appToken;
    public static String uid;

    public static String programCode;
    public static boolean debugEnabled;
    /**
     * Set from Prefs by sendEvent and read by the device-info callbacks when they run, so each
     * sends the value current at that moment.
     */
    private static String mopoaValue;

    private static Tracker instance = null;
    Context appContext;
    private PackageQueueThread packageQueue;
    private RequestThread requestThread;
    private SendThread sender;
    private Logger logger;
    /**
     * While true, sendEvent sends nothing.
     */
    private boolean browserOpened;

    private Tracker() {
        ErrorCode.setLanguage(0);
        getLogger(); // 初期化する。
    }

    /**
     * Clears browserOpened on every call, including the calls made by the PackageQueueThread and
     * RequestThread constructors to fetch the logger.
     */
    public static Tracker getInstance() {
        if (instance == null) {
            instance = new Tracker();
        }
        instance.browserOpened = false;
        return instance;
    }

    private void initSender(Context context) {
        // The SendThread is created once, the first time handleLaunch takes the first-launch path.
        if (sender == null) {
            sender = new SendThread(context);
        }
    }

    /**
     * キューを開始する。
     */
    private void startThreads(Context context) {
        // The queue is created first because RequestThread needs it; linking back afterwards lets
        // the queue hand batches over. Later calls reuse both threads.
        if (packageQueue == null) {
            packageQueue = new PackageQueueThread(context);
        }

        if (requestThread == null) {
            requestThread = new RequestThread(context, packageQueue);
        }

        packageQueue.setRequestThread(requestThread);
    }

    public static String getVersion() {
        return Constants.sdkVersion;
    }

    /**
     * パラメータのバリデーションを行う。
     *
     * @param context - activityのcontext
     * @param uid - アクティビティプログラムユーザーID
     * @param applicationToken - はじめにアプリケーショントークンがサーバから発操
     * @param debugEnabled - ログを出力するか否か
     * @param programCode - アクティビティプログラムコード
     */
    private boolean validateInit(Context context, Intent userIntent, String uid,
                                 String applicationToken, boolean debugEnabled,
                                 String programCode) {
        // The fields are set before validation, so they hold the new values even when it fails.
        this.appContext = context;
        this.uid = uid;
        this.appToken = applicationToken;
        this.debugEnabled = debugEnabled;
        this.programCode = programCode;
        getLogger().setDebugEnabled(debugEnabled);

        ErrorCode errorCode = null;
        // The checks run in this order and only the first failure is logged. Example: an empty
        // token with an empty uid reports ERROR_APP_TOKEN. The uid check compares its character
        // count with Constants.maxByteValue.
        if (ServerRequest.isEmpty(applicationToken)) {
            errorCode = ErrorCode.ERROR_APP_TOKEN;
        } else if (ServerRequest.isEmpty(uid)) {
            errorCode = ErrorCode.ERROR_UID;
        } else if (uid.length() > Constants.maxByteValue) {
            errorCode = ErrorCode.ERROR_UID_TOO_LONG;
        } else if (ServerRequest.isEmpty(programCode)) {
            errorCode = ErrorCode.ERROR_PROGRAM_CODE;
        }
        if (errorCode != null) {
            getLogger().logError(errorCode);
            return false;
        }
        return true;
    }

    /**
     * SDKを初期化し、起動ログを送信する。
     *
     * @param context - アクティビティコンテキスト
     * @param uid - アクティビティプログラムユーザーID
     * @param applicationToken - はじめにアプリケーショントークンがサーバから発操
     * @param debugEnabled - ログを出力するか否か
     * @param programCode - アクティビティプログラムコード
     */
    public int onCreate(Context context, String uid, String applicationToken,
                         boolean debugEnabled, String programCode) {
        //Logger初期化
        getLogger().logInfo("UMAP TRACKING SDK " + getVersion());
        getLogger().logInfo("UTracking.onCreate start. " + context + ", " + uid + ", " + applicationToken + ", " + programCode + ".");
        //パラメータバリデーション
        if (!validateInit(context, null, uid, applicationToken, debugEnabled, programCode)) {
            // -1 means validateInit rejected a parameter.
            return -1;
        }
        //コンテキストチェック
        if (!checkActivityContext(appContext)) {
            // -2 means appContext, set just above by validateInit, is null or not an Activity.
            return -2;
        }

        // Runs before handleLaunch so a newly stored auth result can be applied there with any
        // stored server month.
        authFromWeb(appContext); // 認証処理

        // onCreate always reports event 10.
        handleLaunch(10);
        getLogger().logInfo("UTracking.onCreate end.");
        return 0;
    }

    /**
     * インストール後はじめてのアプリ起動かどうか判定する。
     * はじめてアプリを起動したとき、サーバーに問い合わせてmonthの情報を取得する。
     *
     * @param event - LAUNCHED,ACTIVATED,CUSTOM
     */
    private void handleLaunch(final int event) {
        // Read before the copy below, so the "Already launched" log shows the earlier value.
        String lastMonth = Prefs.getLastMonth(appContext);
        getLogger().logDebug("Previous lastMonth=" + lastMonth + ", sessionId=" + Prefs.getSessionId(appContext)
                + ", mopoa=" + Prefs.getMopoa(appContext) + ".");
        // This needs both an auth result and a server month. The server month becomes the last
        // month and is then removed, so it is applied once and isFirstLaunch compares against it.
        if (Prefs.hasAuthResult(appContext) && Prefs.hasServerMonth(appContext)) {
            // 認証成功直後のlast month には、サーバから取得した month を設定する
            Prefs.saveLastMonth(appContext, Prefs.getServerMonth(appContext));
            getLogger().logInfo("Determined not first-time. lastMonth=" + Prefs.getLastMonth(appContext) + ".");
            Prefs.clearServerMonth(appContext);
        }
        // This covers a first launch or a month later than the stored one. Device info is loaded,
        // the first-launch request goes out through LaunchDeviceInfoCallback, and sendEvent
        // follows once the server replies.
        if (Prefs.isFirstLaunch(appContext)) { //first-time launch (or a new month)
            getLogger().logInfo("Launched first time.");
            initSender(appContext);
            DeviceInfo.loadAsync(appContext, new LaunchDeviceInfoCallback(this, event));
        } else {
            getLogger().logInfo("Already launched before. lastMonth=" + lastMonth + ".");
            sendEvent(event, appContext);
        }
    }

    /**
     * 送りたいイベントをサーバーに送信する。
     *
     * @param event - イベント種別
     * @param context - アクティビティのコンテキスト
     */
    final void sendEvent(final int event, final Context context) {
        if (browserOpened) {
            getLogger().logInfo("Skip sending tracking messages while opening browser.");
            return;
        }
        // Stored in the static field, which the callbacks below read when device info arrives.
        mopoaValue = Prefs.getMopoa(context);
        DeviceInfo.DeviceInfoCallback processEvent;
        switch (event) {
            case 10: {
                // Events 10, 30 and 40 start the queue threads; event 20 does not, so it relies on
                // packageQueue already existing, which onResume checks.
                startThreads(context);

                processEvent = new DeviceInfo.DeviceInfoCallback() {
                    @Override
                    public void onLoaded(DeviceInfo deviceInfo) {
                        getLogger().logInfo("Send a 'launched log' message.");
                        sendLogEvent(10, deviceInfo, mopoaValue);
                    }
                };
                break;
            }
            case 20: {

                processEvent = new DeviceInfo.DeviceInfoCallback() {
                    @Override
                    public void onLoaded(DeviceInfo deviceInfo) {
                        getLogger().logInfo("Send a 'activated log' message.");
                        sendLogEvent(20, deviceInfo, mopoaValue);
                    }
                };
                break;
            }
            case 40: {
                startThreads(context);
                processEvent = new DeviceInfo.DeviceInfoCallback() {
                    @Override
                    public void onLoaded(DeviceInfo deviceInfo) {
                        getLogger().logInfo("Send a 'launched log' message.");
                        sendLogEvent(40, deviceInfo, mopoaValue);
                    }
                };
                break;
            }
            case 30: {
                startThreads(context);

                processEvent = new DeviceInfo.DeviceInfoCallback() {
                    @Override
                    public void onLoaded(DeviceInfo deviceInfo) {
                        getLogger().logInfo("Send a 'launched log' message.");
                        sendLogEvent(30, deviceInfo, mopoaValue);
                    }
                };
                break;
            }
            // Any other event returns before device info is loaded.
            default: {
                getLogger().logInfo("Not need to send any log message.");
                return;
            }
        }

        DeviceInfo.loadAsync(context, processEvent);
    }

    private void sendFirstLaunchEvent(final int launchId, final DeviceInfo deviceInfo,
                                      final ResultCallback callback) {
        getLogger().logDebug("Send first-time tracking, event=" + launchId);
        Request request;
        // Event 20 builds its request with createFromInfo, and events 10 and 30 with create. Any
        // other id submits nothing, so the callback is never called. sender must exist, which
        // initSender in handleLaunch ensures before this path starts.
        switch (launchId) {
            case 20: {
                request = Request.createFromInfo(deviceInfo, callback);
                sender.submit(request);
                break;
            }
            case 30: {
                request = Request.create(deviceInfo, callback);
                sender.submit(request);
                break;
            }
            case 10: {
                request = Request.create(deviceInfo, callback);
                sender.submit(request);
            }
            default: break;
        }
        getLogger().logDebug("Requested to send first-time log tracking.");
    }

    private void sendLogEvent(int event, DeviceInfo deviceInfo, String mopoaValue){
        getLogger().logDebug("Send log tracking, event=" + event);
        LogEntry logEntry;
        // Event 20 uses createLogWithFlag and events 10, 30 and 40 use createLog; any other event
        // enqueues nothing. packageQueue must exist, which sendEvent ensures.
        switch (event) {
            case 30: {
                // サーバーに送信するLAUNCHログを作る。
                logEntry = LogEntry.createLog(deviceInfo, mopoaValue);
                packageQueue.enqueuePackage(logEntry);
                break;
            }
            case 20: {
                logEntry = LogEntry.createLogWithFlag(deviceInfo, mopoaValue);
                packageQueue.enqueuePackage(logEntry);
                break;
            }
            case 40:
            case 10: {
                logEntry = LogEntry.createLog(deviceInfo, mopoaValue);
                packageQueue.enqueuePackage(logEntry);
                break;
            }
            default: break;
        }
        getLogger().logDebug("Requested to send log tracking.");
    }

    /**
     * intentからサーバーの認証情報を取得する
     *
     * @param intent - アクティビティの情報
     */
    private void handleAuthIntent(Intent intent) {
        // Each check below returns without touching stored values until both 'service' and
        // 'result' are found.
        if (intent == null) {
            getLogger().logError("Intent is null or cannot get a from the activity's context.");
            return;
        }

        getLogger().logDebug("Got an intent=" + intent + ".");
        if (!Intent.ACTION_VIEW.equals(intent.getAction())) {
            getLogger().logDebug("Intent's action is not ACTION_VIEW. Skip authentication.");
            return;
        }

        Uri uri = intent.getData();
        if (uri == null) {
            getLogger().logError("Intent has no URL.");
            return;
        }

        getLogger().logDebug("Received URL=" + uri);

        // AppLogUrl
        if (!uri.toString().startsWith(Constants.hostDomain)) {
            // The URL must begin with Constants.hostDomain.
            getLogger().logError("Invalid scheme.");
            return;
        }

        try {
            String serviceStr = uri.getQueryParameter(Constants.serviceKey);
            if (ServerRequest.isEmpty(serviceStr)) {
                getLogger().logError("URL has no 'service' parameter.");
                return;
            }

            if (!Constants.valueTrue.equals(serviceStr)) {
                getLogger().logError("Invalid 'service' parameter.");
                return;
            }

            String resultStr = uri.getQueryParameter(Constants.resultKey);
            if (ServerRequest.isEmpty(resultStr)) {
                getLogger().logError("URL has no 'result' parameter.");
                return;
            }
            // The old auth result, session id and mopoa are removed before the result is judged,
            // so a failing result leaves none of them stored.
            Prefs.clearAuthResult(appContext);
            Prefs.clearSessionId(appContext);
            Prefs.clearMopoa(appContext);

            if (!Constants.valueZero.equals(resultStr)) {
                getLogger().logError("'result' parameter indicates failure.");
                return;
            }
            Prefs.saveAuthResult(appContext, resultStr);

            // From here on the auth result is already saved, so a missing sessionid leaves it
            // stored with no session id.
            String sessionId = uri.getQueryParameter(Constants.sessionIdKey);
            String mopoa = uri.getQueryParameter(Constants.mopoaKey);
            if (ServerRequest.isEmpty(sessionId)) {
                getLogger().logError("URL has no 'sessionid' parameter.");
                return;
            }
            Prefs.saveSessionId(appContext, sessionId);
            // mopoa is optional; getQueryParameter gives null when it is absent, which removes the
            // key.
            Prefs.saveMopoa(appContext, mopoa);
        } catch (Exception e) {
            getLogger().logError(ErrorCode.ERROR_AUTHENTICATE);
        } finally {
            // This runs on every path through the try, including the early returns, so the Intent
            // no longer carries the URL for a later read.
            intent.setData(null);
        }

        getLogger().logDebug("Authentication finished.");
    }

    /**
     * ログを開始する。
     *
     * @return ログ
     */
    Logger getLogger() {
        if (logger == null) { // 初期化する。
            logger = new Logger();
        }
        return logger;
    }

    /**
     * コンテキストがnullの場合にエラーを出す。
     *
     * @param context - アクティビティのコンテキスト
     * @return nullの場合true
     */
    private boolean checkContext(Context context) {
        // Returns true when the context is missing, the reverse of what checkActivityContext
        // returns.
        if (context == null) {
            getLogger().logError(ErrorCode.ERROR_CONTEXT);
            return true;
        }
        return false;
    }

    /**
     * コンテキストがアクティビティかどうかチェックする。
     * @param context -　アクティビティのコンテキスト
     * @return アクティビティの場合true
     */
    private boolean checkActivityContext(Context context) {
        if (checkContext(context)) {
            getLogger().logError(ErrorCode.ERROR_CONTEXT);
            return false;
        }
        if (!isActivity(context)) {
            getLogger().logError(ErrorCode.ERROR_NOT_ACTIVITY);
            return false;
        }
        return true;
    }

    private boolean isActivity(Context context) {
        return (context != null && context instanceof Activity);
    }

    /**
     * アクティビティの再開
     *
     * @param context - アクティビティのコンテキスト
     */
    public int onResume(Context context) {
        //Logger初期化
        getLogger().logInfo("UMAP TRACKING SDK " + getVersion());
        getLogger().logInfo("UTracking.onResume start. " + context + ".");
        // Applies the stored static debug flag to the logger again.
        getLogger().setDebugEnabled(debugEnabled);
        if (!checkActivityContext(context)) {
            return -2;
        }

        // packageQueue exists only once sendEvent has handled event 10, 30 or 40, so resume events
        // are sent only after such a launch.
        if (packageQueue == null) {
            getLogger().logInfo("Do nothing because other SDK method works.");
            return 0;
        }

        // Uses the appContext saved by onCreate, not the context passed here.
        sendEvent(20, appContext);

        getLogger().logInfo("UTracking.onResume end.");
        return 0;
    }

    /**
     * ブラウザを起動する。
     */
    final void launchBrowser(final Context context) {
        getLogger().logDebug("Start to launch browser.");
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.initUrl));
        // From API 23 on, MATCH_ALL is passed so the platform does not filter the result. If
        // nothing matches, no browser opens and browserOpened stays as it was.
        final List<ResolveInfo> browsers = context.getPackageManager().queryIntentActivities(intent,
                isMarshmallowOrLater() ? PackageManager.MATCH_ALL : 0);
        if (browsers.isEmpty()) {
            getLogger().logError("No browser found.");
            return;
        }

        // Checked before device info is loaded, so the URI reflects the session state when this
        // method was called.
        final boolean sessionMissing = !hasStoredSession(context);
        // Set before device info is loaded, so sendEvent skips events from now until getInstance
        // clears the flag.
        browserOpened = true;

        DeviceInfo.loadAsync(context, new DeviceInfo.DeviceInfoCallback() {
            @Override
            public void onLoaded(DeviceInfo newDeviceInfo) {
                Uri uri = ServerRequest.buildAdUri(sessionMissing, newDeviceInfo);
                // The target URI is only known after device info loads, so it is added to the
                // intent here.
                intent.setData(uri);
                getLogger().logInfo("Launch browser, target uri=" + uri);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    getLogger().logError("ActivityNotFoundException : " + e.getMessage());
                }
            }
        });
        getLogger().logDebug("Launching browser finished.");
    }

    /**
     * Carries the event through the first-launch path: once device info is loaded it sends the
     * first-launch request and gives the server's reply to FirstLaunchCallback.
     */
    class LaunchDeviceInfoCallback implements DeviceInfo.DeviceInfoCallback {
        final Tracker tracker;
        final int event;

        LaunchDeviceInfoCallback(Tracker tracker, int event) {
            super();
            this.tracker = tracker;
            this.event = event;
        }

        @Override
        public void onLoaded(DeviceInfo deviceInfo) {
            tracker.getLogger().logDebug("Got deviceinfo. Query to server.");
            FirstLaunchCallback callback = new FirstLaunchCallback(this);
            tracker.sendFirstLaunchEvent(event, deviceInfo, callback);
        }

        class FirstLaunchCallback implements ResultCallback {
            final LaunchDeviceInfoCallback deviceInfoCallback;

            FirstLaunchCallback(LaunchDeviceInfoCallback deviceInfoCallback) {
                super();
                this.deviceInfoCallback = deviceInfoCallback;
            }

            @Override
            public void onResult(int result, int opened, String month) {
                deviceInfoCallback.tracker.getLogger().logDebug("Request has sent successfully.");
                deviceInfoCallback.tracker.getLogger()
                        .logInfo("First-launch: result=" + result + ", opened=" + opened + ", month=" + month + ".");
                // The month is saved whatever the result; on a later launch handleLaunch copies it
                // to the last month once an auth result is also stored.
                Prefs.saveServerMonth(deviceInfoCallback.tracker.appContext, month);

                // When opened equals Constants.sessionState the browser is opened. If a browser is
                // found, launchBrowser sets browserOpened, so the sendEvent call below returns
                // without sending.
                if (opened == Constants.sessionState) {
                    deviceInfoCallback.tracker.getLogger().logInfo("Determined first-time launching.");
                    deviceInfoCallback.tracker.launchBrowser(deviceInfoCallback.tracker.appContext);
                }
                // event is the field of the enclosing LaunchDeviceInfoCallback.
                deviceInfoCallback.tracker.sendEvent(event, deviceInfoCallback.tracker.appContext);
            }
        }
    }
    private void authFromWeb(Context context) {
        getLogger().logInfo("auth from web : context = " + context);
        // The launch Intent read for authentication is available only from an Activity.
        if (isActivity(context)) {
            handleAuthIntent(((Activity)context).getIntent());
        } else {
            getLogger().logInfo("context may be null, or is not instanceof Activity.");
        }
    }
    private boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    private boolean hasStoredSession(Context context) {
        return Prefs.hasSessionId(context);
    }
}
