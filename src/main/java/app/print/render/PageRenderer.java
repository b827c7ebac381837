/*
 * Renders a print source file on a background thread and reports each page and the final result
 * through a RenderListener. render chooses a mode from the file suffix. startJob refuses a second
 * job while busy, resets the shared per-job fields and starts a RenderThread. For a PDF, the
 * rendering library notifies RenderCallback, which writes each page buffer to a jpg file in the
 * external cache directory and records it; any other file goes to the listener unchanged.
 * RenderThread.finish deletes the recorded files on failure, calls onComplete and then clears
 * busy.
 */
package app.print.render;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.android.genie.GenieDefine;
import jp.co.fenrovex.android.genie.GenieRender;
import jp.co.fenrovex.android.genie.NotifyCallback;
import jp.co.fenrovex.android.genie.PrintSize;
import jp.co.fenrovex.android.genie.RenderSettings;
import jp.co.fenrovex.android.genie.RenderTarget;
import jp.co.fenrovex.android.genie.ResourceInAssets;
import jp.co.fenrovex.android.genie.pdf.PDFDocument;

public class PageRenderer {
    private static final String TAG = "a";

    private Context context;
    private RenderCallback renderCallback;
    /**
     * Set in startJob and cleared in finish, both under this instance's lock, so one PageRenderer
     * runs at most one job at a time.
     */
    private boolean busy;
    /**
     * Set by failing callbacks or errors and checked after startRender returns, turning an
     * otherwise normal return into failure.
     */
    private boolean cancelled;
    private RenderListener callback;
    private String outputExtension;
    private String fileBase;
    /**
     * Reset to 0 for each job and advanced on status 32; it forms the numeric part of each output
     * file name.
     */
    private int pageIndex;
    private List generatedFiles = new ArrayList();  // 생성한 파일 리스트 (raw 모드일 때에는 받은 raw 파일, pdf 모드일 때에는 페이지 별 jpg 파일)
    private boolean appendRaw = false;  // raw 모드 여부

    /**
     * Asset paths of the fonts handed to the renderer's resource loader.
     */
    private static final String[] FONT_PATHS = new String[] {
            "fonts/DroidSansFallbackFull.ttf",
            "fonts/MTLmr3m.ttf",
    };

    /**
     * Every branch that returns false also sets cancelled, except the jpg save branch, which
     * passes back the listener's own answer.
     */
    private final class RenderCallback implements NotifyCallback {
        /* jpg 로 렌더링할 때 콜백 */
        public final Boolean renderNotifyCallback(int status, int size, int page, ByteBuffer data, Object userData) {
            // Status 32 only advances the counter, so a page file's name depends on how many 32
            // notifications came before it.
            if (status == 32) {
                pageIndex++;
            } else if (status == 48) {
                if (!appendRaw) {
                    // The name is fileBase plus the counter, e.g. doc.pdf- with pageIndex 1 gives
                    // doc.pdf-1.jpg.
                    File file = new File(context.getExternalCacheDir(), fileBase+pageIndex+".jpg");
                    FileOutputStream fos = null;
                    try {
                        // Rewinding makes the whole buffer get written, wherever its position was
                        // left.
                        data.rewind();
                        fos = new FileOutputStream(file);
                        fos.getChannel().write(data);
                        fos.close();

                        // The file is recorded only after a successful write, so finish(false) can
                        // delete it.
                        generatedFiles.add(file);
                        return callback.onPageSaved(file, page, size, true);
                    } catch (FileNotFoundException e) {
                        new StringBuilder("could not find target file: ").append(file.getAbsolutePath());
                        cancelled = true;
                        return false;
                    } catch (IOException e) {
                        new StringBuilder("could not create target file: ").append(file.getAbsolutePath());
                        cancelled = true;
                        return false;
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {}
                        }
                    }
                } else {    // raw 모드일 때
                    // The raw page file was filled by earlier status 40 chunks; here it is only
                    // recorded and announced, and the listener's answer is ignored.
                    File file = new File(context.getExternalCacheDir(), fileBase + pageIndex + ".raw");
                    generatedFiles.add(file);
                    callback.onPageSaved(file, page, size, true);
                }
            } else if (status == 40) {
                if (appendRaw) {
                    try {
                        File file = new File(context.getExternalCacheDir(),
                                fileBase + pageIndex + ".raw");
                        // Seeking to the current length appends each chunk to the page's raw file;
                        // IO errors here are dropped without failing the job.
                        RandomAccessFile fos = new RandomAccessFile(file, "rw");
                        data.rewind();
                        fos.seek(fos.length());
                        fos.getChannel().write(data);
                        fos.close();
                    } catch (IOException e) {
                    }
                }
            } else if (status == 64) {
                // For status 64 the job fails unless page equals size.
                if (page != size) {
                    cancelled = true;
                    return false;
                }
            } else if (status == -536870912
                    || status == -268435456) {
                cancelled = true;
                return false;
            }
            return true;
        }

        private RenderCallback() {}
    }

    /* 렌더 스레드 클래스
     * - file: 렌더할 파일
     * - printSize: PrintSize 객체
     */
    class RenderThread extends Thread implements Runnable {
        private final PrintSize printSize;
        private final File file;

        /**
         * Scaling 1 uses a fixed PrintSize and ignores width, height and orientation; scaling 2
         * maps orientation 1 to portrait, 2 to landscape and 3 to portrait with rotation. Other
         * values throw IllegalArgumentException from startJob on the caller's thread.
         */
        public RenderThread(File file, int scaling, int printWidth, int printHeight, int orientation) {
            this.file = file;

            if (scaling == 1) {
                this.printSize = new PrintSize(1, 300, false, false);
            } else if (scaling == 2) {
                GenieDefine.OutputOrientation outputOrientation;
                boolean rotate = false;
                if (orientation == 1) {
                    outputOrientation = GenieDefine.OutputOrientation.ORIENTATION_PORTRAIT;
                } else if (orientation == 2) {
                    outputOrientation = GenieDefine.OutputOrientation.ORIENTATION_LANDSCAPE;
                } else if (orientation == 3) {
                    outputOrientation = GenieDefine.OutputOrientation.ORIENTATION_PORTRAIT;
                    rotate = true;
                } else {
                    throw new IllegalArgumentException("Invalid page orientation.");
                }
                this.printSize = new PrintSize(printWidth, printHeight,
                        outputOrientation, rotate);
            } else {
                throw new IllegalArgumentException("Invalid scaling.");
            }
        }

        /* 렌더 종료 함수 */
        private void finish(boolean success) {
            try {
                // Waits one second before cleanup and notification; an interrupt just ends the
                // wait early.
                Thread.sleep(1000);
            } catch (InterruptedException e) {}

            if (!success) {
                for (File file : (List<File>) generatedFiles)
                    file.delete();
            }

            // onComplete runs before busy is cleared, so a render started from inside onComplete
            // returns false.
            callback.onComplete(success);

            synchronized (PageRenderer.this) {
                PageRenderer.this.busy = false;
            }
        }

        /* 렌더 실제 루틴 함수 */
        /* 페이지 별로 Notify Callback 을 보냄 */
        @Override
        public void run() {
            RenderSettings settings = new RenderSettings(printSize, "");

            if (file == null) {
                finish(false);
                return;
            }

            try {
                // A non-PDF input was tagged .jpg by render and is handed to the listener as page
                // 1 of 1 without any rendering.
                if (outputExtension.contentEquals(".jpg")) {
                    callback.onPageSaved(file, 1, 1, false);
                    finish(true);
                    return;
                }
                // startJob is only reached through render, which passes .pdf or .jpg, so this
                // branch only fails for any other tag.
                if (!outputExtension.contentEquals(".pdf")) {
                    finish(false);
                    return;
                }

                PDFDocument document = new PDFDocument(file);
                RenderTarget target = RenderTarget.createPDFTarget(document);

                // Fonts and two ICC profiles are loaded from the app's assets.
                ResourceInAssets resources = new ResourceInAssets(
                        context.getAssets(), FONT_PATHS,
                        "icc/CNZSRGBC.icc", "icc/CNZJPNA1.icc");

                // A nonzero result, or a cancel flag set by a callback during rendering, is turned
                // into an exception and so into failure.
                int rc = new GenieRender(context, renderCallback, target, settings, resources).startRender();
                if (rc != 0)
                    throw new Exception();

                if (cancelled)
                    throw new Exception();
            } catch(NoSuchMethodError e2) {
                // NoSuchMethodError is caught separately, so it fails the job without sending the
                // error status to RenderCallback.
                e2.printStackTrace();

                finish(false);
                return;
            } catch (Exception e) {
                // Routes the failure through the callback's error branch, which sets cancelled,
                // before failing the job.
                renderCallback.renderNotifyCallback(
                        -536870912,
                        0, 0, null, null);

                finish(false);
                return;
            }

            finish(true);
        }
    }

    /* 콜백 인터페이스 */
    public interface RenderListener {
        boolean onPageSaved(File file, int page, int size, boolean fileLeft);   // 페이지 별 파일을 받았을 때의 콜백
        void onComplete(boolean success);   // 전체 작업이 종료되었을 때의 콜백
    }

    /* 렌더 실행 함수
     * - file: 렌더할 파일
     * - scaling: 렌더링시 출력물의 크기 지정 방식
     * - orientation: 렌더링시 출력물의 용지 방향
     * - callback: 콜백 오브젝트
     * return:
     *     true - 렌더 시작
     *     false - 이미 렌더 진행중일 때
     */
    public synchronized boolean render(File file, int scaling, int printWidth, int printHeight, int orientation, RenderListener callback) {
        // Only a .pdf suffix on the absolute path selects rendering; any other file, including one
        // ending in upper-case .PDF, takes the pass-through .jpg path.
        if (file.getAbsolutePath().endsWith(".pdf"))
            return startJob(".pdf", file, scaling, printWidth, printHeight, orientation, callback);
        else
            return startJob(".jpg", file, scaling, printWidth, printHeight, orientation, callback);
    }

    /* 렌더 작업 실행 함수 */
    private synchronized boolean startJob(String extension, File file, int scaling, int printWidth, int printHeight, int orientation, RenderListener callback) {
        // A call while a job runs returns false and leaves every field untouched.
        if (busy)
            return false;

        busy = true;
        outputExtension = extension;
        pageIndex = 0;
        cancelled = false;
        this.callback = callback;
        appendRaw = false;
        fileBase = file.getName() + "-";

        // Clearing the list here means a failed job deletes only the files it created itself.
        generatedFiles.clear();

        new RenderThread(file, scaling, printWidth, printHeight, orientation).start();

        return true;
    }

    public PageRenderer(Context context) {
        this.context = context;
        this.renderCallback = new RenderCallback();
    }
}
