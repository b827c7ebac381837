/*
 * Runs one device search at a time and reports its results through a ResultListener, passing every
 * state change through one static Handler. enqueue posts message 0, which records the request and
 * starts a SearchRunnable thread. The search reports found devices as message 2 and its end as
 * message 1. cancel posts message 3 at the front of the queue. The lock guards running and
 * pending, which SearchCallback also reads from the search thread.
 */
package app.print.render;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import app.printer.net.PrinterCapabilities;

public class RenderDispatcher {
    private static final String TAG = "b";
    /**
     * Created with the no-argument constructor, so it binds to the looper of the thread that first
     * loads this class.
     */
    private static Handler handler = new DispatchHandler();

    static class DispatchHandler extends Handler {
        Context context;
        private ResultListener listener;
        /**
         * Set by a cancel to stop further device reports; reset whenever a run starts or ends.
         */
        boolean pending;
        private boolean running;
        final Object lock = new Object();
        private boolean succeeded;

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    RequestHolder request = (RequestHolder) msg.obj;
                    synchronized (lock) {
                        // A request that arrives while a search runs, or that has a null context,
                        // gets onComplete(false) at once and is not queued.
                        if (running || request.context == null) {
                            request.listener.onComplete(false);
                            return;
                        }

                        running = true;
                        succeeded = false;
                        pending = false;

                        context = request.context;
                        listener = request.listener;
                    }

                    // The search runs on its own thread; its callbacks come back to this handler
                    // as messages.
                    new Thread(new SearchRunnable(this)).start();
                    break;
                }

                case 1: {
                    synchronized (lock) {
                        running = false;
                        succeeded = !pending;
                        pending = false;
                    }

                    // Called outside the lock; succeeded is true unless the search was
                    // cancelled.
                    if (listener != null)
                        listener.onComplete(succeeded);
                    return;
                }

                case 2: {
                    synchronized (lock) {
                        // Reports that arrive after the run has ended are dropped.
                        if (!running)
                            return;
                    }

                    PrinterCapabilities target = (PrinterCapabilities) msg.obj;
                    // The listener is called outside the lock, and any exception it throws is
                    // swallowed so the run continues.
                    try {
                        StringBuilder dinfo = new StringBuilder();
                        dinfo.append(target.modelName).append("(").append(target.deviceAddress).append(")");

                        listener.onPageRendered(target);
                    } catch (Exception e) {
                        // Ignored.
                    }

                    break;
                }

                case 3: {
                    synchronized (lock) {
                        // A cancel is ignored when nothing runs; otherwise it only sets pending,
                        // and the run still ends when message 1 arrives, then reporting failure.
                        if (!running)
                            return;

                        pending = true;
                        break;
                    }
                }
            }
        }

        private DispatchHandler() {}
    }

    public interface ResultListener {
        void onPageRendered(PrinterCapabilities totalcapa);
        void onComplete(boolean success);
    }

    private static class RequestHolder {
        public Context context;
        public ResultListener listener;

        private RequestHolder() {}
    }

    public static void enqueue(Context context, ResultListener listener) {
        RequestHolder request = new RequestHolder();
        request.context = context;
        request.listener = listener;

        // The holder travels as msg.obj and is read back in case 0.
        handler.sendMessage(handler.obtainMessage(0, request));
    }

    public static void cancel() {
        // Posting at the front lets the cancel be handled before device reports that are already
        // queued.
        handler.sendMessageAtFrontOfQueue(handler.obtainMessage(3));
    }
}
