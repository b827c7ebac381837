/*
 * Renders a BunmenView into one JPEG file on a background thread and reports to a callback on the
 * UI thread. The caller sets the view, image code and orientation before execute. doInBackground
 * draws the view's objects into a page-sized bitmap, then scales that bitmap into a white page
 * inset by a margin and writes it to the net-print directory. The saved path is pushed once
 * through publishProgress and also returned as the task result, which reaches onTaskFinished. An
 * empty string means nothing was written.
 */
package jp.co.norlarel.mamedroid.fudemameapp.designselect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import jp.co.norlarel.collection.Offset;
import jp.co.norlarel.mamedroid.fudemameapp.bunmen.view.BunmenView;
import jp.co.norlarel.mamedroid.fudemameapp.util.EditorUtils;

/**
 * JPEG保存タスク
 */
class JpegPrintTask extends AsyncTask<String, String, String>{
    /**
     * UI同期用コールバック
     */
    public interface JpegPrintCallback{
        void onTaskStarted();
        /**
         * renderPage sends group and message as empty strings; result carries the saved file path,
         * or an empty string when saving failed.
         */
        void onFileProgress(String group, String message, String result);
        void onTaskCancelled();
        void onTaskFinished(String result);
    }
    /**
     * UI同期用コールバック
     */
    private JpegPrintCallback callback = null;
    /**
     * コンテキスト
     */
    private Context context = null;
    /**
     * 描画対象ビュー
     */
    private BunmenView printView = null;
    /**
     * イメージコード
     */
    private String imageCode = "";
    /**
     * 印刷向き(1=縦 それ以外=横)
     */
    private int orientation = 1;
    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param callback UI同期用コールバック
     */
    public JpegPrintTask(Context context, JpegPrintCallback callback) {
        this.callback = callback;
        this.context = context;
        this.printView = null;
    }
    /**
     * 参照を解放する。
     */
    protected void releaseReferences(){
        this.context = null;
        this.callback = null;
    }
    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        // Only calls with at least three values are forwarded, matching the three-string
        // publishProgress in renderPage. The callback is null after releaseReferences, so later
        // updates are dropped.
        if (this.callback != null && values.length >= 3)
            this.callback.onFileProgress(values[0], values[1], values[2]);
    }
    /**
     * ファイル名を作成する。
     * @return ファイル名
     */
    public String buildFileName(){
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yy");
        // The value is only a prefix: with imageCode "A1" it yields IMG_A1, and renderPage appends
        // .jpeg. An empty image code gives IMG_.
        String CurDate = "IMG";
        CurDate += "_" + imageCode;
        return CurDate;
    }
    /**
     * ファイナライザ
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            super.finalize();
        } finally {
            // 参照を解放する。
            releaseReferences();
        }
    }
    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (this.callback != null)
            this.callback.onTaskCancelled();
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (this.callback != null)
            this.callback.onTaskStarted();
    }

    @Override
    protected String doInBackground(String... params) {
        // ページ分割せずに印刷ジョブを処理
        return this.renderPage();
    }
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (this.callback != null)
            this.callback.onTaskFinished(result);
    }
    /**
     * イメージコードを設定する。
     * @param imageCode イメージコード
     */
    public void setImageCode(String imageCode){
        this.imageCode = imageCode;
    }
    /**
     * ページを画像として保存する。
     */
    public String renderPage(){
        String result = "";
        // If setPrintView was not called before execution, nothing is drawn and the result is
        // empty.
        if (this.printView == null)
            return "";
        // 印刷モードにする
        this.printView.setPrintMode(true);
        // 保存先ディレクトリ
        String printDir = EditorUtils.getNetprintBunmenDir(this.context);
        // ファイル名の接頭辞を取得
        String CurDate = buildFileName();
        // When the save directory does not exist, no bitmap is made and the empty result is
        // returned.
        if (EditorUtils.fileExists(printDir)){
            Offset size = new Offset(1181, 1748);
            // Orientation 1 keeps the width smaller than the height. Any other value swaps the
            // two, giving a page 1748 wide and 1181 high.
            if (orientation == 1){
                size.dx = 1181;
                size.dy = 1748;
            }else{
                size.dx = 1748;
                size.dy = 1181;
            }
            // The margin is the same on both axes: 50 * 1.181 = 59.05, truncated to 59 pixels.
            int afterPosX = (int)(50 * 1.181f);
            int afterPosY = (int)(50 * 1.181f);
            // ページ枠①…文面オブジェクトを描画するためのサイズ
            Offset pageframe1 = new Offset(size.dx, size.dy);
            Bitmap bitmap25 = Bitmap.createBitmap(pageframe1.dx, pageframe1.dy, Bitmap.Config.RGB_565);

            if (bitmap25 != null){
                Canvas canvas25 = new Canvas(bitmap25);
                // 描画オブジェクトを印刷ページとして描画
                this.printView.drawObjects(canvas25);
                // ページ枠②…印刷実サイズのビットマップ
                Bitmap bitmap26 = Bitmap.createBitmap(size.dx, size.dy, Bitmap.Config.RGB_565);
                if (bitmap26 != null){
                    Canvas canvas26 = new Canvas(bitmap26);
                    canvas26.drawColor(Color.WHITE);

                    Rect rect1 = new Rect(0, 0, bitmap25.getWidth(), bitmap25.getHeight());
                    // The drawn page is scaled into the area inside the 59-pixel margin, e.g.
                    // 59..1122 by 59..1689 in portrait, which leaves a white border.
                    Rect rect2 = new Rect(afterPosX, afterPosY,
                            bitmap26.getWidth() - afterPosX, bitmap26.getHeight() - afterPosY);

                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setFilterBitmap(true);
                    canvas26.drawBitmap(bitmap25, rect1, rect2, paint);
                    // JPEGで保存
                    String writeFile = CurDate;
                    // saveBitmap returns an empty string on failure, and that empty value is still
                    // reported and returned.
                    result = this.saveBitmap(bitmap26, printDir, writeFile + ".jpeg");
                    // 保存したファイルのパスを通知する
                    this.publishProgress("", "", result);
                    // Both bitmaps are recycled so their pixel memory is freed before the task
                    // ends. bitmap25 is recycled even when bitmap26 could not be created.
                    bitmap26.recycle();
                }
                bitmap25.recycle();
            }
        }
        return result;
    }
    public void setPrintView(BunmenView printView) {
        this.printView = printView;
    }
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
    public String saveBitmap(Bitmap bitmap, String printDir, String filename) {
        String result = "";
        if (EditorUtils.fileExists(printDir)){
            try {
                // printDir is joined without a separator, so it must already end with one for the
                // file to land inside it.
                String filePath = printDir + filename;
                // Passing false truncates any existing file of that name, so saves with the same
                // image code overwrite each other.
                FileOutputStream PfOutputStream = new FileOutputStream(filePath, false);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, PfOutputStream);
                PfOutputStream.close();
                // The path is set only after compress and close return normally; any exception
                // leaves the result empty.
                result = filePath;
            } catch (Exception e) {
            }
        }
        return result;
    }
    /**
     * 用紙IDを設定する。JPEG保存では使用しない。
     * @param paperId 用紙ID
     */
    public void setPaperId(String paperId){
    }
}
