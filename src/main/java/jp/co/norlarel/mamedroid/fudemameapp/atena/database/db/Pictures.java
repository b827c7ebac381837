/*
 * Manages a contact picture as both an image file and a database row. The row carries companion
 * records: full-image and thumbnail PictureSize rows, each joined through a link table, and an
 * optional PictureExif. Files live under the common base path in a folder named by the server
 * contact id, the local contact id, or "temp". insert copies the image into that folder before the
 * row graph is written. savePicture writes raw bytes there and can then store the row. fromId
 * reassembles the row with its two sizes, fromJson parses the sizes and EXIF, and toJson emits
 * only the image name and source.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.database.db;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.greenrobot.greendao.query.QueryBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.List;

import jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.PicturesDao;
import jp.co.norlarel.mamedroid.fudemameapp.api.http.CommonUtils;
import jp.co.norlarel.mamedroid.fudemameapp.export.AppLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pictures extends jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.Pictures {
    /**
     * The size and EXIF objects are held in memory only. They reach the database through
     * insertNormal and come back through fromId (sizes) or fromJson (sizes and EXIF).
     */
    protected PictureSize image_size;
    protected PictureSize thumb_size;
    protected PictureExif exif;
    protected String source;

    public Pictures() {
        super();
    }

    public Pictures(final jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.Pictures pParent) {
        super(pParent);
    }


    /**
     * Clears the image name and both contact ids. A later path generation then falls back to a
     * timestamp file name under the "temp" folder.
     */
    public void resetImageCloud(){
        setImage(null);
        setContacts_id(null);
        setContacts_server_id(null);
    }

    /**
     * Creates the parent folder of the given path and returns the path, or null if the folder
     * cannot be created. An empty path is returned as is.
     */
    private String createFolder(String directory){
        if(TextUtils.isEmpty(directory)) return directory;
        if(CommonUtils.createDirectory(CommonUtils.getParentPath(directory))) {
            return directory;
        }else{
            return null;
        }
    }

    /**
     * The presence of a row id chooses update over insert. In both branches the contact id is set
     * first, so the written row is linked to that contact.
     */
    public void checkInsertOrUpdate(final Context pContext, final String pContact_id) {
        if (getId() != null && !TextUtils.isEmpty(getId().toString())) {
            setContacts_id(pContact_id);
            update(pContext);
        } else {
            setContacts_id(pContact_id);
            insert(pContext);
        }
    }

    /**
     * Copies the current image file to the destination through file channels and returns the
     * destination. It returns null without copying when no image path is set. Any IOException from
     * opening or copying passes to the caller.
     */
    protected String copyImage(Context context, String des) throws IOException {
        if(TextUtils.isEmpty(getPath_image())) return null;
        createFolder(des);
        File source = new File(getPath_image());
        File destination = new File(des);
        FileInputStream inStream = new FileInputStream(source);
        FileOutputStream outStream = new FileOutputStream(destination);
        FileChannel inChannel = inStream.getChannel();
        FileChannel outChannel = outStream.getChannel();
        inChannel.transferTo(0, inChannel.size(), outChannel);
        inStream.close();
        outStream.close();
        return des;
    }

    /**
     * Removes the image file before the row; delete_withoutImage keeps the file.
     */
    @Override
    public void delete(final Context pContext) {
        deleteImage();
        DataManager.getInstance(pContext).getDaoSession().getPicturesDao().delete(this);
    }

    protected boolean deleteImage(){
        return CommonUtils.deleteFile(getPath_image());
    }


    public void delete_withoutImage(final Context pContext) {
        DataManager.getInstance(pContext).getDaoSession().getPicturesDao().delete(this);
    }

    public PictureExif getExif() {
        return exif;
    }

    public PictureSize getImage_size() {
        return image_size;
    }

    /**
     * The base path is joined directly to the contact folder with no separator added, followed by
     * "/" and the file name.
     */
    protected String getPathPictures(Context context, String contacts_id, String fileName) {
        String path = CommonUtils.getBasePath();
        return path + contacts_id + "/" + fileName;
    }

    public String getSource() {
        return source;
    }

    public PictureSize getThumb_size() {
        return thumb_size;
    }

    /**
     * Clears the id so a new row is always created. When the generated target path differs from
     * the current image path, the file is copied there and the row points at the copy. Invalid
     * path parts stop the insert and return null. A failed copy only prints its trace, and the row
     * is still inserted with the old path.
     */
    @Override
    public Long insert(final Context pContext) {
        setId(null);
        String path_image = "";
        try {
            path_image = generaterPathFile(pContext, ".JPG");
            if(TextUtils.isEmpty(path_image)) return null;
            if(!path_image.equals(this.getPath_image())){
                path_image = copyImage(pContext, path_image);
                if(!TextUtils.isEmpty(path_image)) {
                    setPath_image(path_image);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return insertNormal(pContext);
    }

    /**
     * The picture row is inserted first because its id is needed by every companion row. Each size
     * is inserted as a fresh PictureSize, and a link row records the picture id and the size id as
     * strings. EXIF gets only the picture id. The picture row id is returned.
     */
    protected Long insertNormal(Context pContext) {
        Long id_p = DataManager.getInstance(pContext).getDaoSession().getPicturesDao().insert(this);
        if (image_size != null) {
            image_size.setId(null);
            Long id_p_size = image_size.insert(pContext);
            PictureImageSize picture_image_size = new PictureImageSize();
            picture_image_size.setPictures_id(id_p.toString());
            picture_image_size.setPictures_size_id(id_p_size.toString());
            picture_image_size.insert(pContext);
        }
        if (thumb_size != null) {
            thumb_size.setId(null);
            Long id_pt_size = thumb_size.insert(pContext);
            PictureThumbSize picture_thumb_size = new PictureThumbSize();
            picture_thumb_size.setPictures_id(id_p.toString());
            picture_thumb_size.setPictures_size_id(id_pt_size.toString());
            picture_thumb_size.insert(pContext);
        }
        if (exif != null) {
            exif.setId(null);
            exif.setPictures_id(id_p.toString());
            exif.insert(pContext);
        }

        return id_p;
    }

    /**
     * The file name is the image name, or the current time in milliseconds, followed by endPath.
     * The folder is contacts_server_id, else contacts_id, else "temp". For example, image "abc"
     * with only contacts_id "42" gives the base path + "42/abc.JPG". A folder or file name that is
     * not a single plain component makes the method return null.
     */
    private String generaterPathFile(Context context, String endPath) {
        String fileName;
        String cureen_image;
        cureen_image = getImage();
        if(TextUtils.isEmpty(cureen_image)) cureen_image = String.valueOf(System.currentTimeMillis());
        fileName = cureen_image+endPath;
        String contacts_id = getContacts_server_id();
        if(TextUtils.isEmpty(contacts_id)) contacts_id = getContacts_id();
        contacts_id = TextUtils.isEmpty(contacts_id) ? "temp" : contacts_id;
        if (!isPlainFileName(contacts_id) || !isPlainFileName(fileName)) return null;
        String path = getPathPictures(context, contacts_id, fileName);
        return path;
    }

    /**
     * Accepts only a non-empty name that is neither "." nor ".." and has no directory part. "a/b"
     * fails because File.getName returns "b".
     */
    private static boolean isPlainFileName(String name) {
        return !TextUtils.isEmpty(name)
                && !".".equals(name)
                && !"..".equals(name)
                && name.equals(new File(name).getName());
    }

    /**
     * Writes the bytes to the generated path. When is_savedb is true, it then inserts or updates
     * the row with appName used as the contact id.
     */
    public String savePicture(Context context, ByteArrayOutputStream byteArrayOutputStream, String endPath, String appName, boolean is_savedb) {
        String path = savePicture(context, byteArrayOutputStream, endPath, appName);
        if (is_savedb) {
            checkInsertOrUpdate(context, appName);
        }
        return path;
    }

    protected String savePicture(Context context, ByteArrayOutputStream byteArrayOutputStream, String endPath, String appName) {
        String path;
        path = generaterPathFile(context, endPath);
        // An invalid path or a failed write leaves path_image set to "" and returns "".
        if(TextUtils.isEmpty(path) || !savePicture(byteArrayOutputStream, path)){
            path = "";
        }
        AppLog.log("Pictures","Picture Image="+getImage()+", PATH="+path);
        setPath_image(path);
        return path;
    }

    /**
     * Creates the parent directory, writes the whole buffer to des and closes both streams. It
     * returns false when the directory cannot be made or an IOException occurs.
     */
    protected boolean savePicture(ByteArrayOutputStream byteArrayOutputStream, String des) {
        FileOutputStream fileOutputStream;
        try {
            if(!CommonUtils.createDirectory(CommonUtils.getParentPath(des))) return false;
            fileOutputStream = new FileOutputStream(des);
            byteArrayOutputStream.writeTo(fileOutputStream);
            byteArrayOutputStream.flush();
            fileOutputStream.flush();
            byteArrayOutputStream.close();
            fileOutputStream.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void setImage_size(PictureSize pImage_size) {
        image_size = pImage_size;
    }

    public void setSource(String pSource) {
        source = pSource;
    }

    public void setThumb_size(PictureSize pThumb_size) {
        thumb_size = pThumb_size;
    }

    @Override
    public void update(final Context pContext) {
        DataManager.getInstance(pContext).getDaoSession().getPicturesDao().update(this);
    }

    /**
     * Copies the parent's fields and then the size objects from the given picture; EXIF is not
     * copied.
     */
    public void updateInfo(Pictures pPicture) {
        super.updateInfo(pPicture);
        setImage_size(pPicture.getImage_size());
        setThumb_size(pPicture.getThumb_size());
    }

    /**
     * Rebuilds the path with every segment except the last two, each prefixed by "/", then appends
     * contacts_server_id and the file name. This moves the file reference into the server
     * contact's folder. A path with no "/" is left unchanged.
     */
    public void updatePathImage(){
        StringBuilder newPath = new StringBuilder(getPath_image());
        if(!TextUtils.isEmpty(newPath.toString())){
            String[] arrPaths = newPath.toString().split("/");
            if(arrPaths.length>1) {
                newPath = new StringBuilder();
                for (int i = 0; i < (arrPaths.length - 2); i++) {
                    newPath.append("/");
                    newPath.append(arrPaths[i]);
                }
                newPath.append("/");
                newPath.append(getContacts_server_id());
                newPath.append("/");
                newPath.append(arrPaths[arrPaths.length-1]);
            }
            setPath_image(newPath.toString());
        }
    }

    /**
     * Loads the picture row by id. When found, it follows the image-size and thumbnail link rows
     * to their PictureSize rows, parsing the stored size ids with Long.parseLong. EXIF is not
     * loaded here, and a missing picture returns null.
     */
    public static Pictures fromId(Context pContext, Long pPicture_id) {
        final QueryBuilder<jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.Pictures> qb = DataManager.getInstance(pContext).getDaoSession().getPicturesDao().queryBuilder();
        qb.where(PicturesDao.Properties.Id.eq(pPicture_id));

        List<jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.Pictures> pictures_daos = qb.list();
        Pictures pictures = null;
        if (pictures_daos.size() > 0) {
            pictures = new Pictures(pictures_daos.get(0));

            //get id picture_image_size
            PictureImageSize picture_image_size = PictureImageSize.fromPicturesId(pContext, pictures.getId());
            if (picture_image_size != null) {
                pictures.image_size = PictureSize.fromId(pContext, Long.parseLong(picture_image_size.getPictures_size_id()));
            }
            PictureThumbSize picture_thumb_size = PictureThumbSize.fromPicturesId(pContext, pictures.getId());
            if (picture_thumb_size != null) {
                pictures.thumb_size = PictureSize.fromId(pContext, Long.parseLong(picture_thumb_size.getPictures_size_id()));
            }
        }
        return pictures;
    }

    /**
     * Requires "thumb_size" and "image_size" arrays ordered as [width, height] and an "exif"
     * object; a missing one raises JSONException. EXIF is kept only when "taken" is non-empty and
     * is not the text "null".
     */
    public static Pictures fromJson(JSONObject jSonObject) throws JSONException {
        if (jSonObject == null) {
            return null;
        }

        GsonBuilder jHelper = new GsonBuilder();
        jHelper.disableHtmlEscaping();
        jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.Pictures pictures_DAO = jHelper.create().fromJson(jSonObject.toString(),jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.Pictures.class);

        Pictures pictures = new Pictures(pictures_DAO);

        //get thumb Picture
        JSONArray jThumb = jSonObject.getJSONArray("thumb_size");
        pictures.thumb_size = new PictureSize();
        pictures.thumb_size.setWidth(jThumb.getInt(0));
        pictures.thumb_size.setHeight(jThumb.getInt(1));
        //get large Picture
        JSONArray jImage = jSonObject.getJSONArray("image_size");
        pictures.image_size = new PictureSize();
        pictures.image_size.setWidth(jImage.getInt(0));
        pictures.image_size.setHeight(jImage.getInt(1));

        //Get EXIF
        JSONObject jsonOBJ_Exif = jSonObject.getJSONObject("exif");
        String taken = jsonOBJ_Exif.optString("taken","");
        if(!TextUtils.isEmpty(taken) && !taken.equalsIgnoreCase("null")) {
            pictures.exif = new PictureExif();
            pictures.exif.setTaken(taken);
        }

        return pictures;
    }

    /**
     * Wraps the parsing fromJson so a JSONException yields null instead of propagating, then
     * attaches the contact id when parsing succeeded.
     */
    public static Pictures fromJson(JSONObject jSonObject, String pContact_id) {
        Pictures pictures;
        try {
            pictures = fromJson(jSonObject);
        } catch (JSONException e) {
            pictures = null;
            e.printStackTrace();
        }
        if (pictures != null) pictures.setContacts_id(pContact_id);
        return pictures;
    }

    /**
     * The output holds only "image", plus "source" when it is non-empty; sizes, EXIF and ids are
     * not written.
     */
    public JSONObject toJson(final Gson pJSonDeserializer) {
        Gson jDeserializer = pJSonDeserializer;
        if (jDeserializer == null) {
            GsonBuilder jHelper = new GsonBuilder();
            jHelper.disableHtmlEscaping();
            jDeserializer = jHelper.create();
        }

        JSONObject jSonObject = null;
        try {
            jSonObject = new JSONObject();
            jSonObject.put("image", getImage());
            if (!TextUtils.isEmpty(getSource())) {
                jSonObject.put("source",getSource());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jSonObject;
    }
}
