/*
 * Posts batches of log entries to the server on a background looper and reports each outcome back
 * to PackageQueueThread. enqueueBatch wraps a batch in a message, and RequestHandler runs
 * sendRequest, which posts the whole batch and reads a JSON reply. A reply, even an unreadable
 * one, and an error while building the payload both send batch-done, so the queue drops the batch.
 * A timeout or other I/O error only resets the sending flag, and the batch stays queued.
 */
package app.network;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * サーバーにインストレーションログを送信するスレッド
 */
class RequestThread extends HandlerThread{

    private RequestHandler handler;
    private PackageQueueThread packageQueue;
    private Context context;
    private Logger logger;

    RequestThread(Context context, PackageQueueThread packageQueue) {
        super(RequestThread.class.getName(), Process.THREAD_PRIORITY_BACKGROUND);
        setDaemon(true);
        // start() comes before getLooper(), which waits for the looper; handler is assigned last,
        // so enqueueBatch can be used only after construction.
        start();
        attach(context, packageQueue);
        logger = Tracker.getInstance().getLogger();
        handler = new RequestHandler(getLooper(), this);
    }
    private void attach(Context context, PackageQueueThread packageQueue) {
        this.context = context;
        this.packageQueue = packageQueue;
    }

    // エラーコードを出す。
    private void reportError(ErrorCode errorCode) {
        // Only the in-flight flag is cleared and no dispatch is posted, so the batch waits in the
        // queue until the next enqueue triggers one.
        packageQueue.resetSending();
        logger.logError(errorCode);
    }

    private void reportFailure(ErrorCode errorCode) {
        // The batch counts as sent, so the queue removes it.
        packageQueue.sendBatchDoneMessage();
        logger.logError(errorCode);
    }

    /**
     * レスポンスをチェックする。
     *
     * @param jsonResponse - サーバーからのレスポンス
     */
    private void checkResponse(JSONObject jsonResponse) {
        // Sent before the reply is looked at, so every reply, null included, removes the batch;
        // errors while reading the result key are swallowed below.
        packageQueue.sendBatchDoneMessage();
        try {
            String resultStr = ServerRequest.getJsonString(jsonResponse, Constants.resultKey);
            resultStr.equals(Constants.valueZero);
        } catch (Exception e) {
            // 不正なレスポンスは無視する
        }
    }

    /**
     * サーバーに送信するpackageListを組み込む
     *
     * @param packageList - パッケージキューのリスト
     */
    private void sendRequest(List<LogEntry> packageList) {
        // The whole batch is posted to the path of its first entry; enqueueBatch rejects empty
        // batches, so get(0) has an entry.
        LogEntry logEntry = packageList.get(0);
        String path = logEntry.getPath();

        HttpURLConnection connection;
        // SocketTimeoutException is a subclass of IOException, so it must be caught before the
        // general IOException.
        try {
            connection = ServerRequest.openPostConnection(path, ServerRequest.buildActionsPayload(context, packageList));
        } catch (UnsupportedEncodingException | JSONException e) {// エラーを出す
            reportFailure(ErrorCode.ERROR_RESPONSE_READ);
            return;
        } catch (SocketTimeoutException e) {
            reportError(ErrorCode.ERROR_REQ_TIMEOUT);
            return;
        } catch (IOException e) {
            reportError(ErrorCode.ERROR_REQ_IO);
            return;
        }

        JSONObject jsonResponse = null;
        try {
            // On a read failure jsonResponse stays null and checkResponse still runs.
            jsonResponse = ServerRequest.readResponse(connection);
        } catch (Exception e) {
            // 読み取りに失敗した場合はnullのまま処理する
        }
        checkResponse(jsonResponse);
    }

    void enqueueBatch(List<LogEntry> batch) {
        if (batch == null || batch.isEmpty()) {
            return;
        }
        Message message = Message.obtain();
        message.arg1 = RequestHandler.ACTION_REQUEST_BATCH;
        message.obj = batch;
        handler.sendMessage(message);
    }

    /**
     * リクエストハンドラ
     */
    private static final class RequestHandler extends Handler {
        static final int ACTION_REQUEST_BATCH = 72400;

        private final WeakReference<RequestThread> ref;

        RequestHandler(Looper looper, RequestThread requestThread) {
            super(looper);
            ref = new WeakReference<RequestThread>(requestThread);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);

            RequestThread instance = ref.get();
            if (instance == null) {
                return;
            }

            switch (message.arg1) {
                // The cast holds because enqueueBatch, the only place that posts this action, puts
                // a List<LogEntry> in obj.
                case ACTION_REQUEST_BATCH: instance.sendRequest((List<LogEntry>)message.obj);break;
            }
        }
    }
}
