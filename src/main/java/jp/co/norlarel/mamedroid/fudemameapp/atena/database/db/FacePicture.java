/*
 * Manages a contact's face picture, which is a Pictures row plus a ContactFace row linking a
 * contact id to the picture id. fromId follows that link from a contact to its picture. insert
 * copies the image file into the contact's or folder's directory before writing both rows, and
 * checkInsertOrUpdate reuses an existing link when there is one. copyNewImage sets path_image, so
 * it runs before the row is written.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.database.db;

import android.content.Context;
import android.text.TextUtils;

import org.greenrobot.greendao.query.QueryBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.ContactFaceDao;
import jp.co.norlarel.mamedroid.fudemameapp.api.http.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FacePicture extends Pictures {

	public FacePicture() {
	}

	public FacePicture(jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.Pictures pictures) {
		super(pictures);
	}

	public static FacePicture fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null) return null;

		Pictures pictures = Pictures.fromJson(jsonObject);

		return new FacePicture(pictures);
	}

	/**
	 * Takes the last link row for the contact. An empty pictures_id or the text "null" means no
	 * picture and gives null.
	 */
	public static FacePicture fromId(Context context, String id) {
		ContactFace contactFace = getContactFace(context, id);
		if (contactFace != null) {
			String picturesId = contactFace.getPictures_id();
			if (!TextUtils.isEmpty(picturesId) && !picturesId.equalsIgnoreCase("null")) {
				Pictures pictures = Pictures.fromId(context, Long.valueOf(picturesId));
				if (pictures != null) {
					return new FacePicture(pictures);
				}
			}
		}
		return null;
	}

	@Override
	public void delete(Context context) {
		DataManager.getInstance(context).getDaoSession().getPicturesDao().delete(this);
	}

	@Override
	public void update(Context context) {
		DataManager.getInstance(context).getDaoSession().getPicturesDao().update(this);
	}

	/**
	 * The id is cleared so the DAO assigns a new one even when this object came from a stored row.
	 * A false from copyNewImage stops before any row is written; otherwise the new picture id is
	 * stored as a string in the link row.
	 */
	public Long insert(Context context, String parentId, String folderId) {
		setId(null);
		boolean result = copyNewImage(context, parentId, folderId);
		if (!result) return null;
		Long id = insertNormal(context);

		ContactFace contactFace = new ContactFace();
		contactFace.setContacts_id(parentId);
		contactFace.setPictures_id(id.toString());
		contactFace.insert(context);
		return id;
	}

	/**
	 * Returns the last row of the query result when several links match the contact, or null when
	 * none do.
	 */
	private static ContactFace getContactFace(Context context, String parentId) {
		QueryBuilder<jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.ContactFace> queryBuilder = DataManager.getInstance(context).getDaoSession().getContactFaceDao().queryBuilder();
		queryBuilder.where(ContactFaceDao.Properties.Contacts_id.eq(parentId));
		List<jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.ContactFace> list = queryBuilder.list();
		if (list.size() > 0) {
			return new ContactFace(list.get(list.size() - 1));
		} else {
			return null;
		}
	}

	/**
	 * Uses the image name, or the current time in milliseconds when it is empty, with .JPG
	 * appended; for image "abc" the file is abc.JPG in folderId's picture folder.
	 */
	private String generaterPathFile(Context context, String folderId){
		//ファイル名の作成
		String image = getImage();
		if (TextUtils.isEmpty(image)){
			image = String.valueOf(System.currentTimeMillis());
		}
		String path = getPathPictures(context, folderId, image + ".JPG");
		return path;
	}


	/**
	 * The file is saved first; only when isUpdate is set is the row then inserted or updated
	 * through the two-argument checkInsertOrUpdate.
	 */
	@Override
	public String savePicture(Context context, ByteArrayOutputStream byteArrayOutputStream, String path, String parentId, boolean isUpdate) {
		String toPath =  savePicture(context, byteArrayOutputStream, path, parentId);

		if (isUpdate) {
			checkInsertOrUpdate(context, parentId);
		}
		return toPath;
	}

	/**
	 * Needs a stored id and an existing link between this picture and parentId; then the image is
	 * copied to its new place, the old file is deleted and the row is updated. In every other case
	 * a new picture and a new link are inserted.
	 */
	public void checkInsertOrUpdate(Context context, String parentId, String folderId, String oldPath) {
		if (getId() != null) {
			ContactFace contactFace = ContactFace.fromPictureAndContact(context, getId().toString(), parentId);
			if (contactFace != null) {
				copyNewImage(context, parentId, folderId);
				CommonUtils.deleteFile(oldPath);

				//参照があるので更新
				//データベースを更新
				update(context);
				return;
			}
		}
		insert(context, parentId, folderId);
	}

	/**
	 * folderId, when set, replaces parentId as the target folder, and "temp" is used when both are
	 * empty. Returns false only for an empty target path. A target equal to the current path needs
	 * no copy, and an IOException from copyImage is printed and still counts as success, with
	 * path_image unchanged.
	 */
	private boolean copyNewImage(Context context, String parentId, String folderId) {
		try{
			if (!TextUtils.isEmpty(folderId)) {
				parentId = folderId;
			}

			//ファイルを現在のIDのフォルダにコピーして、フルパスを捕まえる
			String path = generaterPathFile(context, TextUtils.isEmpty(parentId) ? "temp" : parentId);
			if (TextUtils.isEmpty(path)) return false;


			if (path.equals(getPath_image())) return true;

			String toPath = copyImage(context, path);
			if (!TextUtils.isEmpty(toPath)){
				setPath_image(toPath);
			}
		}catch (IOException e){
			e.printStackTrace();
		}

		return true;
	}
}
