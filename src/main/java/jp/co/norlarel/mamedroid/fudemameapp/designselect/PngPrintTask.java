/*
 * Renders a BunmenView once into a full-size bitmap on a background thread and writes it out as
 * PNG files. The files come in three sizes under each of two paper codes. The caller sets the
 * view, paper id, image code and orientation before execute. Each saved path goes through
 * publishProgress to the callback's onFileProgress. The task result passed to onTaskFinished is
 * the path of one chosen page, not the last one written. A hagaki paper id limits the run to the
 * first three pages.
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
 * PNG保存タスク
 */
class PngPrintTask extends AsyncTask<String, String, String>{
    /**
     * UI同期用コールバック
     */
    public interface PngPrintCallback{
        void onTaskStarted();
        void onFileProgress(String group, String message, String result);
        void onTaskCancelled();
        void onTaskFinished(String result);
    }
    /**
     * UI同期用コールバック
     */
    private PngPrintCallback callback = null;
    /**
     * コンテキスト
     */
    private Context context = null;
    /**
     * 描画対象ビュー
     */
    private BunmenView printView = null;
    /**
     * 用紙ID
     */
    private String paperId = "";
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
    public PngPrintTask(Context context, PngPrintCallback callback) {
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
        // Only three-value updates are forwarded; after releaseReferences the callback is null and
        // updates are dropped.
        if (this.callback != null && values.length >= 3)
            this.callback.onFileProgress(values[0], values[1], values[2]);
    }
    /**
     * 用紙IDを設定する。
     * @param paperId 用紙ID
     */
    public void setPaperId(String paperId){
        this.paperId = paperId;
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
    /**
     * ファイル名を作成する。
     * @return ファイル名
     */
    public String buildFileName(){
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yy");
        // With imageCode "A1" the prefix is IMG1A100001. renderPages appends a two-digit paper
        // code, a one-digit page code and .png, giving e.g. IMG1A100001002.png for index 1.
        String CurDate = "IMG" + "1";
        CurDate += imageCode;
        CurDate += "00001";
        return CurDate;
    }
    @Override
    protected String doInBackground(String... params) {
        String result = "";
        result = renderPages();
        return result;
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
    public String renderPages(){
        String result = "";
        String returnPath = "";
        if (this.printView == null)
            return "";
        // 印刷モードにする
        this.printView.setPrintMode(true);
        // 保存先ディレクトリ
        String printDir = EditorUtils.getNetprintBunmenDir(this.context);
        // ファイル名の接頭辞を取得
        String CurDate = buildFileName();
        // Six pages cover paper codes 00 and 05. Hagaki stops after index 2, so only the 00 files
        // are written.
        int pagenum = 6;
        if (this.paperId.equals("NETPRINT_PAPER_ID_HAGAKI"))
            pagenum = 3;
        if (EditorUtils.fileExists(printDir)){
            Bitmap bitmap25;
            // The source bitmap is drawn only once; every page below reads from it.
            if (orientation == 1){
                bitmap25 = Bitmap.createBitmap(1181, 1748, Bitmap.Config.RGB_565);
            }else{
                bitmap25 = Bitmap.createBitmap(1748, 1181, Bitmap.Config.RGB_565);
            }
            if (bitmap25 != null){
                Canvas canvas25 = new Canvas(bitmap25);
                // 描画オブジェクトを印刷ページとして描画
                this.printView.drawObjects(canvas25);
                String paperCode = "";
                String pageCode = "";
                Offset pageRect = new Offset(0, 0);
                // Indices 0-2 and 3-5 repeat the same three sizes with page codes 0, 2 and 1,
                // first under paper code 00 and then under 05.
                for (int ii = 0 ; ii < pagenum ; ii ++){
                    switch (ii){
                        case 0:
                            // 1ページ
                            paperCode = "00";
                            pageCode = "0";
                            pageRect.dx = 1181;
                            pageRect.dy = 1748;
                            break;
                        case 1:
                            // 2ページ
                            paperCode = "00";
                            pageCode = "2";
                            pageRect.dx = 270;
                            pageRect.dy = 399;
                            break;
                        case 2:
                            // 3ページ
                            paperCode = "00";
                            pageCode = "1";
                            pageRect.dx = 135;
                            pageRect.dy = 199;
                            break;
                        case 3:
                            // 4ページ
                            paperCode = "05";
                            pageCode = "0";
                            pageRect.dx = 1181;
                            pageRect.dy = 1748;
                            break;
                        case 4:
                            // 5ページ
                            paperCode = "05";
                            pageCode = "2";
                            pageRect.dx = 270;
                            pageRect.dy = 399;
                            break;
                        case 5:
                            // 6ページ
                            paperCode = "05";
                            pageCode = "1";
                            pageRect.dx = 135;
                            pageRect.dy = 199;
                            break;
                    }
                    // For any orientation other than 1, each target size is swapped to match the
                    // swapped source, so index 1 becomes 399 by 270.
                    if (orientation != 1){
                        // 縦⇔横反転
                        int swapval = pageRect.dx;
                        pageRect.dx = pageRect.dy;
                        pageRect.dy = swapval;
                    }
                    // Margins scale with width. A portrait source 1181 wide gives 50 * 1.181 = 59,
                    // and a 270-wide page gives 50 * 0.27 = 13.5, truncated to 13.
                    float multPageframe1 = (float)bitmap25.getWidth() / 1000f;
                    float multPageframe2 = (float)pageRect.dx / 1000f;
                    int readx1 = (int)(50f * multPageframe1);
                    int readx2 = (int)(50f * multPageframe2);
                    // At index 3 the target size equals the source size in either orientation,
                    // since both are swapped together. The source is then written as is, margins
                    // included.
                    if (ii == 3 && bitmap25.getWidth() == pageRect.dx &&
                            bitmap25.getHeight() == pageRect.dy){
                        // コピーのいらないページはそのまま保存
                        result = saveBitmap(bitmap25, printDir,
                                CurDate + paperCode + pageCode + ".png");
                    }else if (ii == 0 || ii == 1 || ii == 2){
                        // 余白を除いた領域を、白地のビットマップの余白の内側に描画する
                        Bitmap bitmap = Bitmap.createBitmap(pageRect.dx, pageRect.dy,
                                Bitmap.Config.RGB_565);
                        if (bitmap != null){
                            Canvas canvas = new Canvas(bitmap);
                            canvas.drawColor(Color.WHITE);
                            // The source minus its margin is stretched into the target minus its
                            // margin on a white page. For index 1 in portrait, 59..1122 by
                            // 59..1689 maps into 13..257 by 13..386.
                            Rect rect1 = new Rect(readx1, readx1,
                                    bitmap25.getWidth() - readx1, bitmap25.getHeight() - readx1);
                            Rect rect2 = new Rect(readx2, readx2,
                                    pageRect.dx - readx2, pageRect.dy - readx2);
                            Paint paint = new Paint();
                            paint.setAntiAlias(true);
                            paint.setFilterBitmap(true);
                            canvas.drawBitmap(bitmap25, rect1, rect2, new Paint());
                            // PNGで保存
                            result = saveBitmap(bitmap, printDir, CurDate + paperCode + pageCode + ".png");
                            bitmap.recycle();
                        }
                    }else{
                        // 縮小してPNGで保存
                        Bitmap bitmap = Bitmap.createScaledBitmap(bitmap25, pageRect.dx, pageRect.dy, true);
                        if (bitmap != null){
                            result = saveBitmap(bitmap, printDir, CurDate + paperCode + pageCode + ".png");
                            bitmap.recycle();
                        }
                    }
                    // 年賀フォト用紙は5ページ目、それ以外は2ページ目のパスを返す
                    boolean isNengaPs = this.paperId.equals("NETPRINT_PAPER_ID_NENGA_PHOTO");
                    if (isNengaPs){
                        if (ii == 4){
                            returnPath = result;
                        }
                    }else{
                        if (ii == 1){
                            returnPath = result;
                        }
                    }
                    // 保存したファイルのパスを通知する
                    this.publishProgress("", "", result);
                    // Cleared so that a page whose bitmap could not be created reports an empty
                    // path, not the previous page's.
                    result = "";
                }
                bitmap25.recycle();
            }
        }
        // A missing directory writes no page and returns the empty returnPath.
        result = returnPath;
        return result;
    }
    public void setPrintView(BunmenView printView) {
        this.printView = printView;
    }
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
    /**
     * Writes the same way as the JPEG task, but as PNG, which ignores the quality value of 100.
     * printDir must end with a separator, and a failure returns an empty string.
     */
    public String saveBitmap(Bitmap bitmap, String printDir, String filename) {
        String result = "";
        if (EditorUtils.fileExists(printDir)){
            try {
                String filePath = printDir + filename;
                FileOutputStream PfOutputStream = new FileOutputStream(filePath, false);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, PfOutputStream);
                PfOutputStream.close();
                result = filePath;
            } catch (Exception e) {
            }
        }
        return result;
    }
}
