/*
 * Keeps a stored queue of log entries and hands them, up to ten at a time, to a RequestThread,
 * doing the queue work on its own background looper. Callers post init, enqueue, dispatch and
 * batch-done messages, and PackageHandler turns each into a call here, so the list changes in
 * message order on one thread. The sending flag allows one batch in flight at a time. A batch-done
 * message removes that batch from the head, saves, and dispatches the next. resetSending only
 * clears the flag and leaves the entries for a later dispatch.
 */
package app.network;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** インストレーションログを送信し再送キューを管理するスレッド */
class PackageQueueThread extends HandlerThread{
    /**
     * Bound to this thread's looper, so every handled message runs on the queue thread.
     */
    private final PackageHandler handler;

    private List<LogEntry> packages;
    /**
     * Cleared from the request thread through resetSending while the queue thread reads it, hence
     * the AtomicBoolean.
     */
    private AtomicBoolean sending;
    private RequestThread requestThread;
    private Logger logger;
    private Context context;
    /**
     * Size of the batch last handed to the request thread; onBatchSent removes this many head
     * entries.
     */
    private int batchSize;

    /**
     * constructor. パッケージキューを開始する。
     *
     * @param context - アクティビティコンテキスト
     */
    PackageQueueThread(Context context) {
        super(PackageQueueThread.class.getName(), Process.THREAD_PRIORITY_BACKGROUND);
        setDaemon(true);
        start();
        // start() must come before getLooper(), which waits until the looper exists; only then can
        // the handler be built.
        handler = new PackageHandler(getLooper(), this);
        logger = Tracker.getInstance().getLogger();

        this.context = context;

        // queue threadを開始する
        Message message = Message.obtain();
        // INIT is posted before the constructor returns, so initialize loads the list before any
        // later enqueue or dispatch message is handled.
        message.arg1 = PackageHandler.ACTION_REQUEST_INIT;
        handler.sendMessage(message);
    }

    /**
     * Runs on the queue thread; once 250 entries are held the new one is dropped without being
     * saved.
     */
    private void addPackage(LogEntry newPackage) {
        // 上限数を超えた場合は追加しない
        if (packages.size() >= 250) {
            return;
        }
        packages.add(newPackage);
        // Each change is written out so the stored queue matches the list in memory.
        savePackages();
    }

    private void sendDispatchMessage() {
        Message message = Message.obtain();
        message.arg1 = PackageHandler.ACTION_REQUEST_DISPATCH;
        handler.sendMessage(message);
    }

    private void initialize() {
        sending = new AtomicBoolean();
        batchSize = 0;
        loadPackages();
    }

    /**
     * パッケージキューにインストレーション情報が存在する場合に送信する。
     */
    private void dispatchBatch() {
        // 未処理のインストレーション情報がない時
        if (packages == null || packages.isEmpty()) {
            return;
        }
        // すでに送信中の場合
        if (sending.getAndSet(true)) {
            // getAndSet returned true, so a batch is already in flight; it stays that way until
            // onBatchSent or resetSending clears the flag.
            return;
        }
        // １回のキューの送信数を１０件までとする
        if (packages.size() >= 10) {
            // Example: 23 queued entries leave as 10, then 10, then 3, with each onBatchSent
            // starting the next batch.
            batchSize = 10;
        } else {
            batchSize = packages.size();
        }
        // A copy of the head entries is passed on, so the request thread never reads the live
        // list.
        List<LogEntry> batch = new ArrayList<>();
        for (int i = 0; i < batchSize; i++) {
            batch.add(packages.get(i));
        }
        requestThread.enqueueBatch(batch);
    }

    private void onBatchSent() {
        // パッケージキューのインストレーションログを削除する
        if (packages.size() >= batchSize) {
            // Entries added while the batch was out sit behind it, so removing batchSize entries
            // from index 0 drops the ones that were sent.
            for (int i = 0; i < batchSize; i++) {
                packages.remove(0);
            }
        }
        savePackages();
        // The flag is cleared before dispatchBatch, or the next batch would be refused as still
        // sending.
        sending.set(false);
        // 次のパッケージを送信する。
        dispatchBatch();
    }

    // パッケージキューのインストレーションログを取得する。
    private void loadPackages() {
        try {
            // The names must match those in savePackages; any read error is logged and the queue
            // starts empty.
            packages = ServerRequest.readObject(context, "IoPackageQueue",
                    "Package_Queue", List.class);
        } catch (Exception e) {
            logger.logError(ErrorCode.ERROR_FILE_READ);
            packages = null;
        }

        if (packages == null) {
            packages = new ArrayList<>();
        }
    }

    // パッケージキューを保存する。
    private void savePackages() {
        ServerRequest.writeObject(packages, context, "IoPackageQueue", "Package_Queue");
        logger.logDebug("Package handler wrote %d packages", packages.size());
    }

    void sendBatchDoneMessage() {
        Message message = Message.obtain();
        message.arg1 = PackageHandler.ACTION_REQUEST_BATCH_DONE;
        handler.sendMessage(message);
    }

    void enqueuePackage(LogEntry logPackage) {
        Message message = Message.obtain();
        message.arg1 = PackageHandler.ACTION_REQUEST_ENQUEUE;
        message.obj = logPackage;
        handler.sendMessage(message);
        // Posted after ENQUEUE on the same handler, so the dispatch already sees the new entry.
        sendDispatchMessage();
    }
    void setRequestThread(RequestThread requestThread) {
        // The first thread set is kept; later calls change nothing.
        if (this.requestThread == null) {
            this.requestThread = requestThread;
        }
    }
    void resetSending() {
        // Entries stay queued; they go out on the next dispatch.
        sending.set(false);
    }

    private static final class PackageHandler extends Handler {

        static final int ACTION_REQUEST_INIT = 1;
        static final int ACTION_REQUEST_ENQUEUE = 2;
        static final int ACTION_REQUEST_BATCH_DONE = 3;
        static final int ACTION_REQUEST_DISPATCH = 4;

        /**
         * A weak reference, so messages that arrive after the owner is gone are dropped in
         * handleMessage.
         */
        private final WeakReference<PackageQueueThread> ref;

        PackageHandler(Looper looper, PackageQueueThread packageQueueThread) {
            super(looper);
            ref = new WeakReference<>(packageQueueThread);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);

            PackageQueueThread instance = ref.get();
            if (instance == null) {
                return;
            }

            switch (message.arg1) {
                case ACTION_REQUEST_INIT: instance.initialize(); break;
                case ACTION_REQUEST_ENQUEUE: instance.addPackage((LogEntry) message.obj); break;
                case ACTION_REQUEST_BATCH_DONE: instance.onBatchSent(); break;
                case ACTION_REQUEST_DISPATCH: instance.dispatchBatch();
            }
        }
    }
}
