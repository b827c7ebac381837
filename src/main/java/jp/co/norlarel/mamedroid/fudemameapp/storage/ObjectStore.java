/*
 * Stores either a Bounds or a Dimensions object as a Java-serialized binary file in a directory,
 * which defaults to the app's data directory. setDataType chooses both the file name and which
 * public field save writes or load replaces, so it must be called before either of them. Until
 * then, save and load return false without touching disk. Failures are logged and reported as
 * false.
 */
package jp.co.norlarel.mamedroid.fudemameapp.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import jp.co.norlarel.mamedroid.fudemameapp.storage.model.Bounds;
import jp.co.norlarel.mamedroid.fudemameapp.storage.model.Dimensions;

@SuppressLint("SdCardPath")
public class ObjectStore {

    private String directory = null;
    public Bounds bounds = null;
    public Dimensions dimensions = null;
    /**
     * Both stay null until setDataType runs; a null fileName is what makes save and load return
     * false.
     */
    private DataType dataType = null;
    private String fileName = null;

    public ObjectStore(Context context) {
        // デフォルトを設定
        this.setDirectory(context.getApplicationInfo().dataDir);
    }

    /**
     * 保存先ディレクトリを設定
     *
     * @param directory String
     */
    public void setDirectory(String directory) {
        this.directory = directory;
    }

    /**
     * オブジェクトをバイナリファイルにシリアライズ
     *
     * @return true=正常終了, false=異常終了
     */
    public boolean save() {

        boolean bRet = false;

        if (this.fileName != null) {
            try {
                File file = new File(this.directory, this.fileName);
                // Passing false truncates any existing file, so each save replaces the previous
                // contents rather than appending to them.
                FileOutputStream fileStream = new FileOutputStream(file, false);
                ObjectOutputStream objectStream = new ObjectOutputStream(fileStream);
                switch (this.dataType) {
                    case zipData:
                        objectStream.writeObject(bounds);
                        break;
                    case atnData:
                        objectStream.writeObject(dimensions);
                        break;
                }
                objectStream.close();
                bRet = true;
            } catch (Exception ex) {
                // Any I/O or serialization error is swallowed here, leaving bRet false for the
                // caller.
                Log.e("SerializeObject.save", String.valueOf(ex.getMessage()));
            }
        }
        return bRet;
    }

    /**
     * 最終的にバイナリファイルに記録するオブジェクトタイプ
     *
     * @param dataType dataType
     */
    public void setDataType(final DataType dataType) {
        this.dataType = dataType;
        // For example, atnData maps to atnOpt.dat and selects dimensions; calling again with
        // zipData switches both the file and the field to zipOpt.dat and bounds.
        switch (this.dataType) {
            case zipData:
                this.fileName = "zipOpt.dat";
                break;
            case atnData:
                this.fileName = "atnOpt.dat";
                break;
        }
    }

    /**
     * バイナリファイルからオブジェクトをデシリアライズ
     *
     * @return true=正常終了, false=異常終了
     */
    public boolean load() {
        if (this.fileName != null) {
            try {
                File file = new File(this.directory, this.fileName);
                FileInputStream fileStream = new FileInputStream(file);
                ObjectInputStream objectStream = new ObjectInputStream(fileStream);

                switch (this.dataType) {
                    case zipData:
                        // If the file holds a different type, the cast throws a
                        // ClassCastException, which is caught below; on any failure the current
                        // field keeps its old value.
                        bounds = (Bounds) objectStream.readObject();
                        break;
                    case atnData:
                        dimensions = (Dimensions) objectStream.readObject();
                        break;
                }
                objectStream.close();
                fileStream.close();
                return true;
            } catch (Exception ex) {
                Log.e("SerializeObject.load", String.valueOf(ex.getMessage()));
            }
        }

        return false;

    }

    public enum DataType {
        zipData,
        atnData
    }

}
