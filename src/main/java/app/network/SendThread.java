/*
 * Runs sends on one background looper thread. submit wraps a Request in a Message marked with a
 * fixed arg1 value; SendHandler checks that marker on the looper thread and calls sendRequest.
 * sendRequest builds a tracking URL from the request's "tid", performs a GET, reads JSON and, when
 * the result field matches Constants.valueZero, passes the "opened" number and "month" text to the
 * request's callback. Transport failures are logged as ErrorCode values instead, and the callback
 * is not called. A sending flag, set and cleared on each path, keeps a new request from starting
 * while one is in progress.
 */
package app.network;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

import org.json.JSONObject;

/* THREAD FOR SEND LOG REQUESTS */

class SendThread extends HandlerThread {
    private Logger logger;
    private SendHandler handler;
    private boolean sending;

    SendThread(Context context) {
        // The second argument is the thread priority handed to HandlerThread.
        super(Constants.trackerName, 1);
        // Must come before start, since setDaemon throws on a thread that is already running; a
        // daemon thread does not keep the process alive.
        setDaemon(true);
        // Starts the looper thread before getLooper below, which blocks until the looper is ready.
        start();

        setup(context);

        logger = Tracker.getInstance().getLogger();
        handler = new SendHandler(getLooper(), this);
        sending = false;
    }

    private void setup(Context context) {
    }

    private void deliverResult(String message, int errorCode, ErrorCode error, ResultCallback callback) {
        // On a transport error only the log gets the message; the callback is not told.
        if (error != null) {
            logger.logError(error);
            return;
        }

        if (callback == null) {
            return;
        }

        // The first argument is always 0 here, and the value read from the "opened" key is passed
        // as the second, resultCode, argument.
        callback.onResult(0, errorCode, message);
    }

    private void enqueue(Request request) {
        Message msg = Message.obtain();
        // Marker that SendHandler checks before treating obj as a Request; both sides must use the
        // same value.
        msg.arg1 = 72500;
        msg.obj = request;

        // Messages submitted before the handler is assigned in the constructor are dropped.
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    /* MAIN WORK FOR SENDING HTTP REQUEST */
    private void sendRequest(Request request) {

        logger.logDebug("Start to send a log message.");

        /* Make sure that only one package is sent at one time*/
        if (sending) {
            // A request arriving while another is in progress is dropped, not queued again.
            return;
        }
        sending = true;

        /* Obtain params from request */
        if (request == null) {
            logger.logDebug("Canceled: package is null.");
            // Every early return clears the flag, or all later requests would be ignored.
            sending = false;
            return;
        }

        if (request.getParams() == null) {
            logger.logDebug("Cancelled: notice package's params are null.");
            sending = false;
            return;
        }

        ResultCallback callback = request.getCallback();

        String androidId = request.getParams().get("tid");
        String message = "";
        int errorCode = -1;

        ErrorCode error = null;
        String url = "";

        try {

            // The URL carries the Android ID from the request; the other parameters are not read
            // here.
            url = ServerRequest.buildTrackingUrl(true, androidId);

            logger.logDebug("Ready to send a log message.");

            //Open connection
            HttpURLConnection connection = ServerRequest.openGetConnection(url);

            //Read response
            JSONObject response = null;
            try {
                response = ServerRequest.readResponse(connection);
                logger.logDebug("Received a response of a log message.");
            } catch (Exception e) {
                // A failed read leaves response null and continues to the result check below
                // rather than aborting.
                logger.logError("Exception: " + e.getMessage());
            }

            //Parse JSON
            if (ServerRequest.getJsonString(response, Constants.resultKey).equals(Constants.valueZero)) {
                //Return log message
                errorCode = Integer.valueOf(ServerRequest.getJsonString(response, Constants.openedKey));
                message = ServerRequest.getJsonString(response, Constants.monthKey);
            } else {
                logger.logInfo("Response is invalid.");
                // A reply whose result field does not match returns without calling the callback.
                sending = false;
                return;
            }

        } catch (UnsupportedEncodingException | SocketTimeoutException e) {
            // The multi-catch must come before IOException because SocketTimeoutException is a
            // subclass of it; otherwise a timeout would be reported as ERROR_REQ_IO.
            error = (e instanceof SocketTimeoutException) ? ErrorCode.ERROR_REQ_TIMEOUT : ErrorCode.ERROR_RESPONSE_PARSE;
        } catch (IOException e) {
            error = ErrorCode.ERROR_REQ_IO;
        }

        deliverResult(message, errorCode, error, callback);
        sending = false;
        logger.logDebug("Finished to send a log message.");

    }

    void submit(Request request) {
        enqueue(request);
    }

    /**
     * Static, with only a weak reference to the thread, so queued messages do not keep the
     * SendThread strongly reachable; if it has been collected, the message is ignored.
     */
    private static final class SendHandler extends Handler {
        private final WeakReference<SendThread> threadRef;

        SendHandler(Looper looper, SendThread thread) {
            super(looper);
            this.threadRef = new WeakReference<>(thread);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SendThread thread = this.threadRef.get();
            if (thread == null) {
                return;
            }
            // Only messages carrying the marker from enqueue are handled; any others are ignored.
            if (msg.arg1 == 72500) {
                thread.sendRequest((Request) msg.obj);
            }
        }
    }
}
