/*
 * Wraps a stored contact row together with in-memory lists of its child rows (addresses, emails,
 * telephones, web URLs, joint names, tags, pictures, face picture and organization). It moves that
 * data between the local greenDAO database, the server's JSON format and records from the system
 * address book. Reading goes through fromId and getAllInfo. Writing goes through insert for new
 * rows, or update, which reconciles each child list against the rows already stored for the local
 * id. Deletion is either immediate (forceDelete) or a deleted flag kept for sync, and the
 * updateInfoAfter methods merge a server reply back in before calling update. Image files live in
 * a per-contact folder named after the server id, or the local id before one exists; insert
 * creates the folder, the create reply renames it and deletion removes it.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.database.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.greenrobot.greendao.query.QueryBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.AddressesDao;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.Contacts;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.ContactsDao;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.ContactsTagsDao;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.EmailsDao;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.ExtendpropsDao;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.JointNamesDao;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.PicturesDao;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.TagsDao;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.TelephonesDao;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.WeburlsDao;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.sync.ResponseListener;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.sync.SyncManager;
import jp.co.norlarel.mamedroid.fudemameapp.contact.model.ContactRecord;
import jp.co.norlarel.mamedroid.fudemameapp.contact.model.EmailRow;
import jp.co.norlarel.mamedroid.fudemameapp.contact.model.PostalAddressRow;
import jp.co.norlarel.mamedroid.fudemameapp.contact.model.ContactName;
import jp.co.norlarel.mamedroid.fudemameapp.contact.model.ContactRelation;
import jp.co.norlarel.mamedroid.fudemameapp.contact.model.SystemTelephoneData;
import jp.co.norlarel.mamedroid.fudemameapp.contact.model.SystemWeburlData;
import jp.co.norlarel.mamedroid.fudemameapp.contact.sync.ContactSyncer;
import jp.co.norlarel.mamedroid.fudemameapp.contact.sync.ContactSystemRecord;
import jp.co.norlarel.mamedroid.fudemameapp.api.http.CommonUtils;
import jp.co.norlarel.mamedroid.fudemameapp.api.http.FudemameUserManager;
import jp.co.norlarel.mamedroid.fudemameapp.api.http.UtcDate;
import jp.co.norlarel.mamedroid.fudemameapp.data.StoragePaths;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds the child rows held in memory and some list-screen state to the stored contact fields. The
 * lint suppression covers the HashMap keyed by Long picture ids that updatePictures builds.
 */
@SuppressLint("UseSparseArrays")
public class AppContacts extends Contacts
{

    public static final String TAG = "dao.AppContacts";
    /**
     * The child rows in memory. update reads a null list as empty, so calling update with a list
     * left null deletes every stored row of that kind, while insert simply writes nothing for it.
     * toJson leaves out the addresses, emails, telephones, weburls and joint_names keys when their
     * list is null, but always writes pictures and face_picture.
     */
    public ArrayList<Addresses> mAddresses;
    public ArrayList<Emails> mEmails;
    public ArrayList<Pictures> mPictures;
    public ArrayList<Tags> mTags;
    public ArrayList<Extendprops> mExtendProps;
    public ArrayList<Telephones> mTelephones;
    public ArrayList<Weburls> mWeburls;
    /**
     * getAllInfo does not load this list, update does not write it and toJson does not serialize
     * it; only insert and copyLocal touch it.
     */
    public ArrayList<ExternalIds> mExternalIds;

    public ArrayList<JointNames> mJointNames;

    /**
     * Single related rows, where null means none. update deletes the stored organization or face
     * picture when the matching field is null.
     */
    public Organization mOrganization;
    public FacePicture mFacePictures;

    /**
     * List-screen state. toJson serializes a plain Contacts copy, so this flag and position are
     * not part of the server JSON.
     */
    private boolean isCheckedAddress;
    IUpdateListener iUpdateListener;
    private int position;

    /**
     * Empty instance; copyLocal fills it through updateInfo before inserting it.
     */
    public AppContacts()
    {
    }

    /**
     * Wraps an entity loaded from the DAO or parsed by Gson. The child lists start null until
     * getAllInfo or fromJson fills them.
     */
    public AppContacts(Contacts contacts)
    {
        super(contacts);

    }

    /**
     * Empties the child lists in memory only. Stored rows, the organization and the face picture
     * stay as they are, and the context is not used. Because a cleared list counts as empty, a
     * following update deletes every stored row of the cleared kinds.
     */
    public void clearAllInfo(Context context)
    {
        if (mAddresses != null) mAddresses.clear();
        if (mEmails != null) mEmails.clear();
        if (mPictures != null) mPictures.clear();
        if (mTags != null) mTags.clear();
        if (mTelephones != null) mTelephones.clear();
        if (mWeburls != null) mWeburls.clear();
        if (mJointNames != null) mJointNames.clear();
        if (mExtendProps != null) mExtendProps.clear();
    }

    public interface IUpdateListener
    {
        void onUpdateFinish(boolean have_change);
    }

    /**
     * updateAllowUpdateTime passes on the error object from its server-time request, and
     * updateFlagDeleted always passes null.
     */
    public interface ContactsResponse
    {
        void response(JSONObject address_safe);
    }

    /**
     * Copies a photo stream into a new .png file named with the current milliseconds and returns
     * its path, or an empty string when no directory could be created. The file goes under the
     * sync key prefix first, and under the app folder on external storage when that parent
     * directory cannot be made. The stream is read to its end but not closed here, so the caller
     * still owns it.
     */
    private String saveToTmp(InputStream is)
    {
        boolean isSave;
        String result = "";
        String createPath = ContactSyncer.getSyncKey() + System.currentTimeMillis() + ".png";
        boolean isCreate = CommonUtils.createDirectory(CommonUtils.getParentPath(createPath));
        if (!isCreate)
        {
            // Fallback location: the app folder on external storage, with the file placed directly
            // inside it.
            String path = Environment.getExternalStorageDirectory().getPath() + StoragePaths.appFolderName;
            createPath = path + "/" + System.currentTimeMillis() + ".png";
            isCreate = CommonUtils.createDirectory(path);
        }
        if (isCreate)
        {
            OutputStream os = null;
            try
            {
                os = new FileOutputStream(createPath);
                int read = 0;
                byte[] bytes = new byte[1024];
                // The loop stops when read returns -1 at end of stream; a return of 0 would stop
                // it too.
                while ((read = is.read(bytes)) > 0)
                {
                    os.write(bytes, 0, read);
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (os != null)
                {
                    try
                    {
                        os.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            // The path is returned even when writing failed.
            isSave = true;
        }
        else
        {
            isSave = false;
        }

        if (isSave)
        {
            result = createPath;
        }

        return result;
    }

    /**
     * Builds the per-contact image folder path from the base path. It prefers the server contacts
     * id and falls back to the local row id, so a contact that has never been synced gets a folder
     * named by its local id. When no server id is set, a local id is required, because getId() is
     * dereferenced.
     */
    private String generatorPathFolder()
    {
        if (!TextUtils.isEmpty(getContacts_id()))
        {
            return CommonUtils.getBasePath() + getContacts_id() + "/";
        }
        else if (!TextUtils.isEmpty(getId().toString()))
        {
            return CommonUtils.getBasePath() + getId().toString() + "/";
        }
        return null;
    }

    /**
     * Returns false when no folder path can be built, and otherwise whether CommonUtils created
     * the directory. Both insert methods turn false into an IOException.
     */
    private boolean createFolder()
    {
        String folderImage = generatorPathFolder();

        if (folderImage == null || TextUtils.isEmpty(folderImage))
        {
            return false;
        }

        return CommonUtils.createDirectory(folderImage);
    }

    /**
     * Always an immediate delete; no deleted flag is kept, unlike delete_or_setDeleteFlag.
     */
    public void delete(Context context)
    {
        forceDelete(context);
    }

    /**
     * A contact with a group id is soft-deleted: it is flagged, stamped with the current UTC time
     * and written through update, which also reconciles its child rows, and the row stays in the
     * database. A contact without a group id has its rows and image folder removed at once.
     */
    public void delete_or_setDeleteFlag(Context context)
    {
        if (!TextUtils.isEmpty(getGroup_id()))
        {
            setDeleted(true);
            setUpdated_at(new UtcDate().toString());
            update(context);
        }
        else
        {
            forceDelete(context);
        }
    }

    public void setUpdateListener(IUpdateListener iUpdateListener)
    {
        this.iUpdateListener = iUpdateListener;
    }

    /**
     * Looks up the system-contact record linked to the local row id. If one exists, it is marked
     * updated and saved; otherwise nothing happens.
     */
    private void checkUpdateDbContactSystem(Context context)
    {
        ContactSystemRecord contactsSystemRecord = ContactSystemRecord.findByContactsId(context, getId());
        if (contactsSystemRecord != null)
        {
            contactsSystemRecord.markUpdated();
            contactsSystemRecord.saveChanges(context);
        }
    }

    /**
     * Loads the contact with the given local id together with all its child rows. Only the first
     * match is used, and the result is null when no row matches.
     */
    public static AppContacts fromId(Context context, String id)
    {

        QueryBuilder<Contacts> queryBuilder = DataManager.getInstance(context).getDaoSession().getContactsDao().queryBuilder();
        queryBuilder.where(ContactsDao.Properties.Id.eq(id));
        List<Contacts> list = queryBuilder.list();
        AppContacts contacts = null;
        if (list.size() > 0)
        {
            contacts = new AppContacts(list.get(0));
            contacts.getAllInfo(context);
        }
        return contacts;
    }

    /**
     * Builds an unsaved contact from a server JSON object, or returns null when the object is null
     * or carries no id. The server id goes into contacts_id and the local id stays unset, so the
     * result is ready for insert. Each child array is optional. Entries that raise a JSONException
     * are logged and skipped, so one bad entry does not drop the whole contact.
     */
    public static AppContacts fromJson(JSONObject object)
    {
        if (object == null)
            return null;
        // The empty default makes a missing id and an empty id behave the same way.
        String contactsId = object.optString(ContactsDao.Properties.Id.name, "");
        if (contactsId.equals(""))
            return null;
        Gson deserialize = new GsonBuilder().disableHtmlEscaping().create();
        // Removing id before Gson reads the object keeps the server id out of the entity's own id;
        // it is stored as contacts_id below instead. This also changes the JSONObject the caller
        // passed in.
        object.remove("id");
        Contacts contact = deserialize.fromJson(object.toString(), Contacts.class);
        AppContacts data = new AppContacts(contact);
        data.setContacts_id(contactsId);

        JSONArray addresses = object.optJSONArray("ADDRESSES".toLowerCase(Locale.ENGLISH));
        data.mAddresses = new ArrayList<>();
        if (addresses != null)
        {
            for (int i = 0; i < addresses.length(); i++)
            {
                try
                {
                    Addresses address = Addresses.fromJson((JSONObject) addresses.get(i));
                    data.mAddresses.add(address);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }

        JSONObject organizationObj = object.optJSONObject("ORGANIZATION".toLowerCase(Locale.ENGLISH));
        // Organization.fromJson receives null when the key is missing, and what it returns then
        // decides whether mOrganization is null.
        data.mOrganization = Organization.fromJson(organizationObj);

        JSONArray weburls = object.optJSONArray("WEBURLS".toLowerCase(Locale.ENGLISH));
        // Unlike the other arrays, mWeburls stays null when the key is missing, and update then
        // treats it as an empty list.
        if (weburls != null)
        {
            data.mWeburls = new ArrayList<>();
            for (int i = 0; i < weburls.length(); i++)
            {
                try
                {
                    Weburls weburlsTmp = Weburls.fromJson((JSONObject) weburls.get(i));
                    data.mWeburls.add(weburlsTmp);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }

        JSONArray emails = object.optJSONArray("EMAILS".toLowerCase(Locale.ENGLISH));

        data.mEmails = new ArrayList<>();

        if (emails != null)
        {
            for (int i = 0; i < emails.length(); i++)
            {
                try
                {
                    Emails email = Emails.fromJson((JSONObject) emails.get(i));
                    data.mEmails.add(email);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }

        JSONObject facePictures = object.optJSONObject("face_picture");

        // The face picture is tied to the server contact id here, because no local row id exists
        // yet.
        if (facePictures != null)
        {
            try
            {
                data.mFacePictures = FacePicture.fromJson(facePictures);
                if (data.mFacePictures != null)
                {
                    data.mFacePictures.setContacts_server_id(contactsId);
                }

            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

        }
        JSONArray pictures = object.optJSONArray("PICTURES".toLowerCase(Locale.ENGLISH));

        data.mPictures = new ArrayList<>();

        if (pictures != null)
        {
            for (int i = 0; i < pictures.length(); i++)
            {
                try
                {
                    Pictures picture = Pictures.fromJson((JSONObject) pictures.get(i));
                    picture.setContacts_server_id(contactsId);
                    data.mPictures.add(picture);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }

        JSONArray telephones = object.optJSONArray("TELEPHONES".toLowerCase(Locale.ENGLISH));

        data.mTelephones = new ArrayList<>();

        if (telephones != null)
        {
            for (int i = 0; i < telephones.length(); i++)
            {
                try
                {
                    Telephones telephone = Telephones.fromJson((JSONObject) telephones.get(i));
                    data.mTelephones.add(telephone);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }

        JSONArray tags = object.optJSONArray("TAGS".toLowerCase(Locale.ENGLISH));

        data.mTags = new ArrayList<>();

        if (tags != null)
        {
            for (int i = 0; i < tags.length(); i++)
            {
                try
                {
                    // Tags arrive as plain strings, not objects. An entry of another type fails
                    // this cast with a ClassCastException, which the catch below does not cover.
                    Tags tag = new Tags((String) tags.get(i));
                    data.mTags.add(tag);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }

        JSONArray jointNames = object.optJSONArray("JOINT_NAMES".toLowerCase(Locale.ENGLISH));

        data.mJointNames = new ArrayList<>();

        if (jointNames != null)
        {
            for (int i = 0; i < jointNames.length(); i++)
            {
                try
                {
                    JointNames jointName = JointNames.fromJson((JSONObject) jointNames.get(i));
                    data.mJointNames.add(jointName);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return data;
    }

    /**
     * Blanks the image fields in memory only. After this, toJson sends face_picture as JSON null,
     * because it only serializes a face picture whose image is non-empty, and it sends each
     * picture with an empty image.
     */
    public void resetImageID()
    {
        if (mFacePictures != null)
        {
            mFacePictures.setImage("");
        }
        if (mPictures != null)
        {
            for (Pictures pictures : mPictures)
            {
                pictures.setImage("");
            }
        }
    }

    /**
     * Copies only the display flag from another contact's organization, and only when both sides
     * have non-empty organization data. In every other case this organization keeps its own flag.
     */
    public void setIsOrganizationDisplay(AppContacts contacts)
    {
        if (contacts.mOrganization != null && mOrganization != null && !contacts.mOrganization.isEmptyData()
                && !mOrganization.isEmptyData())
        {
            mOrganization.setIsDisplay(contacts.mOrganization.isDisplay());
        }
    }

    /**
     * Builds the server JSON: the contact fields go through Gson, then each child list goes under
     * its own key. The method changes this object as it runs. The birthdate loses its spaces, and
     * addresses and emails lose their local id and contact id. Losing those ids does no harm to
     * update, because update matches those rows by position and restores ids from the stored rows.
     */
    public JSONObject toJson(Context context) throws JSONException
    {
        checkBirthDate();
        Gson deserialize = new GsonBuilder().disableHtmlEscaping().create();
        // A Contacts copy with its id cleared keeps the local row id out of the JSON. Name and
        // kana fields are forced to empty strings because Gson leaves null fields out by default.
        // The server id is added under id only when known, so a contact that has never been synced
        // is sent without one.
        Contacts contact = new Contacts(this);
        contact.setId(null);
        if (contact.getLastkana() == null)
        {
            contact.setLastkana("");
        }
        if (contact.getFirstkana() == null)
        {
            contact.setFirstkana("");
        }
        if (contact.getLastname() == null)
        {
            contact.setLastname("");
        }
        if (contact.getFirstname() == null)
        {
            contact.setFirstname("");
        }
        String json = deserialize.toJson(contact);
        JSONObject object = new JSONObject(json);
        if (!TextUtils.isEmpty(contact.getContacts_id()))
        {
            object.put("id", contact.getContacts_id());
        }

        if (mAddresses != null)
        {
            // resetKindOf runs before Gson reads each address and checkKindOf runs afterwards. The
            // JSON therefore carries the reset value, while the object ends up with the checked
            // one. Emails, telephones and web URLs use the same pairing.
            for (Addresses address : mAddresses)
            {
                address.setContacts_id(null);
                address.setId(null);
                address.resetKindof(context);
            }
            String tmpAddress = deserialize.toJson(this.mAddresses);
            if (!TextUtils.isEmpty(tmpAddress))
            {
                object.put("addresses", new JSONArray(tmpAddress));
            }
            for (Addresses address : mAddresses)
            {
                address.checkKindOf(context);
            }
        }

        if (mEmails != null)
        {
            for (Emails email : mEmails)
            {
                email.setContacts_id(null);
                email.setId(null);
                email.resetKindOf(context);
            }
            String tmpEmails = deserialize.toJson(this.mEmails);
            Log.d(TAG, "Gson mEmails "+tmpEmails);
            if (!TextUtils.isEmpty(tmpEmails))
            {
                object.put("emails", new JSONArray(tmpEmails));
            }
            for (Emails email : mEmails)
            {
                email.checkKindOf(context);
            }
        }

        if (mOrganization != null)
        {
            String tmpOrganization = deserialize.toJson(mOrganization);
            Log.d(TAG, "Gson Orga "+tmpOrganization);
            if (!TextUtils.isEmpty(tmpOrganization))
            {
                object.put("organization", new JSONObject(tmpOrganization));
            }
        }

        // The pictures key is always present, as an empty array when there are none. Only image
        // and, when set, source are sent; paths and local ids are not.
        JSONArray pictures = new JSONArray();
        if (mPictures != null)
        {
            for (Pictures pictur : mPictures)
            {
                JSONObject o = new JSONObject();
                o.put("image", pictur.getImage());
                if (!TextUtils.isEmpty(pictur.getSource()))
                {
                    o.put("source", pictur.getSource());
                }
                pictures.put(o);
            }
        }
        object.put("pictures", pictures);

        // face_picture is always sent. It holds the picture's own JSON when the picture has a
        // non-empty image, and JSON null otherwise, including when there is no face picture at
        // all.
        JSONObject faceObj = null;
        if (mFacePictures != null)
        {
            if (!TextUtils.isEmpty(mFacePictures.getImage()))
            faceObj = mFacePictures.toJson(deserialize);
        }
        if (faceObj != null)
        {
            object.put("face_picture", faceObj);
        }
        else
        {
            object.put("face_picture", JSONObject.NULL);
        }

        // Unlike pictures, tags is omitted when the list is null or empty. When present, it is
        // sent as an array of tag names.
        JSONArray tags = new JSONArray();
        if (mTags != null && mTags.size() > 0)
        {
            for (jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.Tags tag : mTags)
            {
                tags.put(tag.getName());
            }
            object.put("tags", tags);
        }

        JSONArray telephone = new JSONArray();
        if (mTelephones != null)
        {
            // Entries whose toJson returns null are left out of the array, but their kind-of value
            // is still reset and checked.
            for (Telephones telephones : mTelephones)
            {
                telephones.resetKindOf(context);
                JSONObject o = telephones.toJson(deserialize);
                if (o != null)
                {
                    telephone.put(o);
                }
                telephones.checkKindOf(context);
            }
            object.put("telephones", telephone);
        }

        JSONArray weburls = new JSONArray();
        if (mWeburls != null)
        {
            for (Weburls weburl : mWeburls)
            {
                weburl.resetKindOf(context);
                JSONObject o = weburl.toJson(deserialize);
                if (o != null)
                {
                    weburls.put(o);
                }
                weburl.checkKindOf(context);
            }
            object.put("weburls", weburls);
        }

        JSONArray jointNames = new JSONArray();
        if (mJointNames != null)
        {
            for (JointNames j : mJointNames)
            {
                JSONObject o = j.toJson(deserialize);
                if (o != null)
                {
                    jointNames.put(o);
                }
            }
            object.put("joint_names", jointNames);
        }

        return object;
    }

    /**
     * Reconciles the single face picture with the stored one. It inserts when only the in-memory
     * picture exists, deletes the stored one when the in-memory one is null, and otherwise
     * rewrites the stored row through checkInsertOrUpdate. The rewrite happens when the in-memory
     * picture has no id, when either path is empty, or when the two paths differ. Only an
     * in-memory picture that has an id and the same non-empty path as the stored one is left
     * alone.
     */
    private void updateFacePicture(Context context)
    {
        FacePicture oldFacePicture = getFacePictures(context);
        if (oldFacePicture == null)
        {
            if (mFacePictures != null)
            {
                // add new
                mFacePictures.insert(context, getId().toString(), getContacts_id());
            }
        }
        else
        {
            //update
            //if face_picture changed
            if (mFacePictures != null)
            {
                // neu co the chinh anh hoac tao moi anh
                boolean isChangePath = false;
                if (!TextUtils.isEmpty(this.mFacePictures.getPath_image()) && !TextUtils.isEmpty(oldFacePicture.getPath_image()))
                {
                    if (this.mFacePictures.getPath_image().equals(oldFacePicture.getPath_image()))
                    {
                        isChangePath = true;
                    }
                }
                if (this.mFacePictures.getId() == null || !isChangePath)
                {
                    // Reusing the stored id makes checkInsertOrUpdate work on the existing row.
                    // The image is nulled, and the stored path is passed to that method alongside
                    // the new one.
                    this.mFacePictures.setId(oldFacePicture.getId());
                    this.mFacePictures.setImage(null);
                    this.mFacePictures.setContacts_server_id(getContacts_id());
                    this.mFacePictures.checkInsertOrUpdate(context, getId().toString(), getContacts_id(), oldFacePicture.getPath_image());
                }
            }
            else
            {
                //delete
                oldFacePicture.delete(context);
            }
        }
    }

    /**
     * Soft-deletes this contact by writing only the contact row with deleted set; child rows are
     * left as they are. With a server id, updated_at becomes the current UTC time (date, T, time
     * with milliseconds, trailing Z), the image folder is removed, and the callback runs before
     * the system record is marked. Without a server id, updated_at becomes an empty string, the
     * folder is kept and the callback runs last.
     */
    private void updateFlagDeleted(Context context, ContactSystemRecord contactSystemRecord, ContactsResponse response)
    {
        boolean empty = TextUtils.isEmpty(getContacts_id());
        if (!empty)
        {
            Date date = new Date();
            // The time zone is set to UTC so that the literal Z in the pattern matches the time
            // actually formatted.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            String updatedAt = format.format(date);
            setDeleted(true);
            setUpdated_at(updatedAt);
            DataManager.getInstance(context).getDaoSession().getContactsDao().update(this);
            deleteFolderImage();
            if (response != null)
            {
                response.response(null);
            }
            if (contactSystemRecord != null)
            {
                contactSystemRecord.markUpdated();
                contactSystemRecord.saveChanges(context);
            }
        }
        else
        {
            setDeleted(true);
            setUpdated_at("");
            DataManager.getInstance(context).getDaoSession().getContactsDao().update(this);
            if (contactSystemRecord != null)
            {
                contactSystemRecord.markUpdated();
                contactSystemRecord.saveChanges(context);
            }
            if (response != null)
            {
                response.response(null);
            }
        }
    }

    /**
     * Removes every space from the birthdate text, so "12 / 31" becomes "12/31", and leaves a null
     * birthdate as it is. Both insert methods, update and toJson call it.
     */
    protected void checkBirthDate()
    {
        if (getBirthdate() != null)
        {
            String tmpBirthDate = getBirthdate().replace(" ", "");
            setBirthdate(tmpBirthDate);
        }

    }

    /**
     * Writes this contact as a new row, then writes every child with its id cleared and the new
     * row id as its contact id, so children copied from another contact become new rows.
     * contacts_type is set to false and deleted defaults to false. The image folder is created
     * right after the contact row. If that fails, an IOException is thrown after the contact row
     * is already written and before any child is written.
     */
    public Long insert(Context context) throws IOException
    {
        if (getDeleted() == null)
        {
            setDeleted(false);
        }
        setContacts_type(false);
        checkBirthDate();
        // greenDAO also sets the new key on this entity during insert, so getId() is valid from
        // here on. createFolder depends on this when there is no server id.
        Long id = DataManager.getInstance(context).getDaoSession().getContactsDao().insert(this);
        if (id != null)
        {
            // Create folder.
            if (!createFolder())
            {
                throw new IOException();
            }
            if (mAddresses != null)
            {
                for (Addresses addresses : mAddresses)
                {
                    if (addresses != null)
                    {
                        addresses.setContacts_id(id.toString());
                        addresses.setId(null);
                        addresses.insert(context);
                    }
                }
            }
            if (mEmails != null)
            {
                for (Emails emails : mEmails)
                {
                    if (emails != null)
                    {
                        emails.setContacts_id(id.toString());
                        emails.setId(null);
                        emails.insert(context);
                    }
                }
            }
            if (mJointNames != null)
            {
                for (JointNames jointNames : mJointNames)
                {
                    if (jointNames != null)
                    {
                        jointNames.setId(null);
                        jointNames.setContacts_id(id.toString());
                        jointNames.insert(context);
                    }
                }
            }
            if (mTelephones != null)
            {
                for (Telephones telephones : mTelephones)
                {
                    if (telephones != null)
                    {
                        telephones.setId(null);
                        telephones.setContacts_id(id.toString());
                        telephones.insert(context);
                    }
                }
            }
            if (mWeburls != null)
            {
                for (Weburls weburls : mWeburls)
                {
                    if (weburls != null)
                    {
                        weburls.setId(null);
                        weburls.setContacts_id(id.toString());
                        weburls.insert(context);
                    }
                }
            }
            if (mFacePictures != null)
            {
                mFacePictures.setContacts_server_id(getContacts_id());
                mFacePictures.insert(context, id.toString(), getContacts_id());
            }
            if (mPictures != null)
            {
                for (Pictures pictures : mPictures)
                {
                    if (pictures != null)
                    {
                        pictures.setId(null);
                        pictures.setContacts_id(id.toString());
                        pictures.setContacts_server_id(getContacts_id());
                        pictures.insert(context);
                    }
                }
            }
            if (mTags != null)
            {
                for (Tags tags : mTags)
                {
                    if (tags != null)
                    {
                        tags.setId(null);
                        tags.insert(context, id.toString());
                    }
                }
            }
            if (mExternalIds != null)
            {
                for (ExternalIds externalIds : mExternalIds)
                {
                    if (externalIds != null)
                    {
                        externalIds.setId(0L);
                        externalIds.setContacts_id(id.toString());
                    }
                }
            }

            if (mExtendProps != null)
            {
                for (Extendprops extendprops : mExtendProps)
                {
                    if (extendprops != null)
                    {
                        extendprops.setId(null);
                        extendprops.setContacts_id(id.toString());
                        extendprops.insert(context);
                    }
                }
            }

            if (mOrganization != null)
            {
                mOrganization.setId(null);
                mOrganization.setContacts_id(id.toString());
                mOrganization.insert(context);
            }

        }

        return id;
    }

    /**
     * Follows the same flow as insert(Context), but takes contacts_type from the argument. In this
     * version pictures keep their ids, and extended properties and external ids are not touched.
     * The image folder is still created before any child, with the same IOException on failure.
     */
    public Long insert(Context context, boolean is_system) throws IOException
    {
        if (getDeleted() == null)
        {
            setDeleted(false);
        }
        setContacts_type(is_system);
        checkBirthDate();
        Long id = DataManager.getInstance(context).getDaoSession().getContactsDao().insert(this);
        if (id != null)
        {
            // Create folder.
            if (!createFolder())
            {
                throw new IOException();
            }
            if (mAddresses != null)
            {
                for (Addresses addresses : mAddresses)
                {
                    if (addresses != null)
                    {
                        addresses.setContacts_id(id.toString());
                        addresses.setId(null);
                        addresses.insert(context);
                    }
                }
            }
            if (mEmails != null)
            {
                for (Emails emails : mEmails)
                {
                    if (emails != null)
                    {
                        emails.setContacts_id(id.toString());
                        emails.setId(null);
                        emails.insert(context);
                    }
                }
            }
            if (mOrganization != null)
            {
                mOrganization.setContacts_id(id.toString());
                mOrganization.setId(null);
                mOrganization.insert(context);
            }
            if (mFacePictures != null)
            {
                mFacePictures.setContacts_server_id(getContacts_id());
                mFacePictures.insert(context, id.toString(), getContacts_id());
            }
            if (mPictures != null)
            {
                for (Pictures pictures : mPictures)
                {
                    if (pictures != null)
                    {
                        pictures.setContacts_id(id.toString());
                        pictures.setContacts_server_id(getContacts_id());
                        pictures.insert(context);
                    }
                }
            }

            if (mTelephones != null)
            {
                for (Telephones telephones : mTelephones)
                {
                    if (telephones != null)
                    {
                        telephones.setContacts_id(id.toString());
                        telephones.setId(null);
                        telephones.insert(context);
                    }
                }
            }

            if (mWeburls != null)
            {
                for (Weburls weburls : mWeburls)
                {
                    if (weburls != null)
                    {
                        weburls.setContacts_id(id.toString());
                        weburls.setId(null);
                        weburls.insert(context);
                    }
                }
            }

            if (mTags != null)
            {
                for (Tags tags : mTags)
                {
                    if (tags != null)
                    {
                        tags.setId(null);
                        tags.insert(context, id.toString());
                    }
                }
            }
            if (mJointNames != null)
            {
                for (JointNames jointNames : mJointNames)
                {
                    if (jointNames != null)
                    {
                        jointNames.setId(null);
                        jointNames.setContacts_id(id.toString());
                        jointNames.insert(context);
                    }
                }
            }
        }

        return id;
    }

    /**
     * Stamps updated_at with the server's time, or with the current time when no server date came
     * back. It then writes the contact and its children through update and passes the request
     * error to the callback. checkUpdateDbContactSystem runs as soon as fetchServerTime returns,
     * not inside the callback, so the system record is marked whatever the request result.
     */
    public void updateAllowUpdateTime(final Context context, final ContactsResponse contactsResponse)
    {
        FudemameUserManager.getInstance().fetchServerTime(context, new FudemameUserManager.ServerTimeCallback()
        {
            @Override
            public void response(String serverDate, UtcDate updateAt, JSONObject error)
            {
                String time;
                if (TextUtils.isEmpty(serverDate))
                {
                    try
                    {
                        // Without a server date (the request failed), the current time is used.
                        updateAt = UtcDate.parseWithAnchor("", UtcDate.DateAnchor.NOW);
                    }
                    catch (ParseException e)
                    {
                        e.printStackTrace();
                    }
                    // If parsing fails, updateAt keeps the value that was passed into the
                    // callback.
                    time = updateAt.toString();
                }
                else
                {
                    time = serverDate;
                }
                setUpdated_at(time);
                update(context);
                if (contactsResponse != null)
                {
                    contactsResponse.response(error);
                }
            }
        });
        checkUpdateDbContactSystem(context);
    }

    /**
     * Writes the contact row, then reconciles each kind of child row against the stored ones.
     * Every child helper rereads the stored rows by local id, so getId() must be set. Lists left
     * null are treated as empty and their stored rows are deleted. Afterwards each list holds the
     * objects that are now stored, with their row ids.
     */
    public void update(Context context)
    {
        checkBirthDate();
        DataManager.getInstance(context).getDaoSession().getContactsDao().update(this);
        updateAddresses(context);
        updateEmails(context);
        updateFacePicture(context);
        updatePictures(context);
        updateTelephones(context);
        updateWeburls(context);
        updateTags(context);
        updateJointNames(context);
        updateOrganization(context);
    }

    /**
     * Reads the stored addresses for the local row id and wraps each one; the result is an empty
     * list when there are none. The other list getters below follow the same pattern for their own
     * tables.
     */
    private ArrayList<Addresses> getAddresses(Context context)
    {
        QueryBuilder<jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.Addresses> queryBuilder = DataManager.getInstance(context).getDaoSession().getAddressesDao().queryBuilder();
        queryBuilder.where(AddressesDao.Properties.Contacts_id.eq(getId()));
        List<jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.Addresses> list = queryBuilder.list();
        ArrayList<Addresses> addresses = new ArrayList<>();
        for (jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.Addresses addr : list)
        {
            addresses.add(new Addresses(addr));
        }
        return addresses;
    }

    private ArrayList<Pictures> getPictures(Context context)
    {
        QueryBuilder<jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.Pictures> queryBuilder = DataManager.getInstance(context).getDaoSession().getPicturesDao().queryBuilder();
        queryBuilder.where(PicturesDao.Properties.Contacts_id.eq(getId()));
        List<jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.Pictures> list = queryBuilder.list();
        ArrayList<Pictures> pictures = new ArrayList<>();
        if (list.size() > 0)
        {
            for (jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.Pictures p : list)
            {
                pictures.add(new Pictures(p));
            }
        }
        return pictures;
    }

    /**
     * Returns the stored face picture for the local id through FacePicture.fromId;
     * updateFacePicture reads a null result as none stored.
     */
    protected FacePicture getFacePictures(Context context)
    {
        return FacePicture.fromId(context, getId().toString());
    }

    protected Organization getOrganization(Context context)
    {
        return Organization.fromId(context, getId().toString());
    }

    private ArrayList<Telephones> getTelephones(Context context)
    {
        QueryBuilder<jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.Telephones> queryBuilder = DataManager.getInstance(context).getDaoSession().getTelephonesDao().queryBuilder();
        queryBuilder.where(TelephonesDao.Properties.Contacts_id.eq(getId()));
        List<jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.Telephones> list = queryBuilder.list();
        ArrayList<Telephones> telephones = new ArrayList<>();
        if (list.size() > 0)
        {
            for (jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.Telephones tel : list)
            {
                telephones.add(new Telephones(tel));
            }
        }
        return telephones;
    }

    /**
     * Returns the tag with the given id, or null; only the first match is used.
     */
    private Tags getTagsFromID(String tagsId, Context context)
    {
        QueryBuilder<jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.Tags> queryBuilder = DataManager.getInstance(context).getDaoSession().getTagsDao().queryBuilder();
        queryBuilder.where(TagsDao.Properties.Id.eq(tagsId));
        List<jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.Tags> list = queryBuilder.list();
        Tags tags = null;
        if (list.size() > 0)
        {
            for (jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.Tags t : list)
            {
                tags = new Tags(t);
                break;
            }
        }
        return tags;
    }

    /**
     * Resolves tags in two steps: first the join rows for this contact, then each tag by its id.
     * Join rows whose tag no longer exists are skipped, so the result can be shorter than the join
     * rows, and this shifts the positions that updateTags pairs on.
     */
    private ArrayList<Tags> getTags(Context context)
    {
        QueryBuilder<jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.ContactsTags> queryBuilder = DataManager.getInstance(context).getDaoSession().getContactsTagsDao().queryBuilder();
        queryBuilder.where(ContactsTagsDao.Properties.Contacts_id.eq(getId()));
        List<jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.ContactsTags> list = queryBuilder.list();
        ArrayList<Tags> tags = new ArrayList<>();
        if (list.size() > 0)
        {
            for (jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.ContactsTags c : list)
            {
                Tags tgs = getTagsFromID(c.getTags_id(), context);
                if (tgs != null)
                {
                    tags.add(tgs);
                }
            }
        }
        return tags;
    }


    private ArrayList<JointNames> getJointNames(Context context)
    {
        QueryBuilder<jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.JointNames> queryBuilder = DataManager.getInstance(context).getDaoSession().getJointNamesDao().queryBuilder();
        queryBuilder.where(JointNamesDao.Properties.Contacts_id.eq(getId()));
        List<jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.JointNames> list = queryBuilder.list();
        ArrayList<JointNames> jointNames = new ArrayList<>();
        if (list.size() > 0)
        {
            for (jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.JointNames c : list)
            {
                jointNames.add(new JointNames(c));
            }
        }
        return jointNames;
    }

    private ArrayList<Extendprops> getExtendProps(Context context)
    {
        QueryBuilder<jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.Extendprops> queryBuilder = DataManager.getInstance(context).getDaoSession().getExtendpropsDao().queryBuilder();
        queryBuilder.where(ExtendpropsDao.Properties.Contacts_id.eq(getId()));
        List<jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.Extendprops> list = queryBuilder.list();
        ArrayList<Extendprops> extendprops = new ArrayList<>();
        if (list.size() > 0)
        {
            for (jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.Extendprops c : list)
            {
                extendprops.add(new Extendprops(c));
            }
        }
        return extendprops;
    }

    private ArrayList<ExternalIds> getExternalIds(Context context)
    {
        ArrayList<ExternalIds> extendprops = new ArrayList<>();

        return extendprops;
    }


    private ArrayList<Weburls> getWeburls(Context context)
    {
        QueryBuilder<jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.Weburls> queryBuilder = DataManager.getInstance(context).getDaoSession().getWeburlsDao().queryBuilder();
        queryBuilder.where(WeburlsDao.Properties.Contacts_id.eq(getId()));
        List<jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.Weburls> list = queryBuilder.list();
        ArrayList<Weburls> weburls = new ArrayList<>();
        if (list.size() > 0)
        {
            for (jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.Weburls e : list)
            {
                weburls.add(new Weburls(e));
            }
        }
        return weburls;
    }

    private ArrayList<Emails> getEmails(Context context)
    {
        QueryBuilder<jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.Emails> queryBuilder = DataManager.getInstance(context).getDaoSession().getEmailsDao().queryBuilder();
        queryBuilder.where(EmailsDao.Properties.Contacts_id.eq(getId()));
        List<jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.Emails> list = queryBuilder.list();
        ArrayList<Emails> emails = new ArrayList<>();
        for (jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.Emails email : list)
            emails.add(new Emails(email));
        return emails;
    }

    /**
     * Reconciles web URLs by list position, not by id. For example, three stored rows and two in
     * memory give updates of stored rows 0 and 1 with the new values under their old ids, and a
     * delete of row 2. One stored row and three in memory give one update and two inserts. A null
     * entry inside the stored range leaves that stored row untouched and drops it from the list.
     */
    private void updateWeburls(Context context)
    {
        if (mWeburls == null)
            mWeburls = new ArrayList<>();
        // The query sets no order, so the pairing follows whatever order the database returns the
        // rows in.
        List<Weburls> oldWeburls = getWeburls(context);
        int maxSize = Math.max(mWeburls.size(), oldWeburls.size());
        ArrayList<Weburls> deleteWeburls = new ArrayList<>();
        ArrayList<Weburls> listTmp = new ArrayList<>();
        for (int i = 0; i < maxSize; i++)
        {
            if (oldWeburls.size() > i)
            {
                Weburls oldData = oldWeburls.get(i);
                Weburls weburl;
                if (mWeburls.size() > i)
                {
                    Long weburlsId = oldData.getId();
                    weburl = mWeburls.get(i);
                    if (weburl != null)
                    {
                        // updateInfo may copy the new entry's id as well, so the stored id saved
                        // above is put back before writing.
                        oldData.updateInfo(weburl);
                        oldData.setId(weburlsId);
                        oldData.setContacts_id(getId().toString());
                        oldData.update(context);
                        listTmp.add(oldData);
                    }
                }
                else
                {
                    oldData.delete(context);
                    deleteWeburls.add(oldData);
                }
            }
            else
            {
                if (mWeburls.size() > i)
                {
                    Weburls newData = mWeburls.get(i);
                    if (newData != null)
                    {
                        newData.setContacts_id(getId().toString());
                        newData.insert(context);
                        listTmp.add(newData);
                    }
                }
            }
        }
        // The list is refilled with the written objects, which now carry row ids. For positions
        // that had a stored row, these are the stored objects holding the new values, not the
        // objects the caller put in.
        mWeburls.clear();
        mWeburls.addAll(listTmp);
    }

    /**
     * Uses the same position-based reconciliation as updateWeburls, applied to telephone rows.
     */
    private void updateTelephones(Context context)
    {
        if (mTelephones == null)
            mTelephones = new ArrayList<>();
        List<Telephones> oldTelephones = getTelephones(context);
        int maxSize = Math.max(mTelephones.size(), oldTelephones.size());
        ArrayList<Telephones> deleteTelephones = new ArrayList<>();
        ArrayList<Telephones> listTmp = new ArrayList<>();
        for (int i = 0; i < maxSize; i++)
        {
            if (oldTelephones.size() > i)
            {
                Telephones oldData = oldTelephones.get(i);
                Telephones telephone;
                if (mTelephones.size() > i)
                {
                    Long telephonesId = oldData.getId();
                    telephone = mTelephones.get(i);
                    if (telephone != null)
                    {
                        oldData.updateInfo(telephone);
                        oldData.setId(telephonesId);
                        oldData.setContacts_id(getId().toString());
                        oldData.update(context);
                        listTmp.add(oldData);
                    }
                }
                else
                {
                    oldData.delete(context);
                    deleteTelephones.add(oldData);
                }
            }
            else
            {
                if (mTelephones.size() > i)
                {
                    Telephones newData = mTelephones.get(i);
                    if (newData != null)
                    {
                        newData.setContacts_id(getId().toString());
                        newData.insert(context);
                        listTmp.add(newData);
                    }
                }
            }
        }
        mTelephones.clear();
        mTelephones.addAll(listTmp);
    }

    /**
     * Uses the same position-based reconciliation as updateWeburls, applied to joint-name rows.
     */
    private void updateJointNames(Context context)
    {
        if (mJointNames == null)
        {
            mJointNames = new ArrayList<>();
        }
        List<JointNames> jointNamesOld = getJointNames(context);
        int maxSize = Math.max(mJointNames.size(), jointNamesOld.size());
        ArrayList<JointNames> deleteJointNames = new ArrayList<>();
        ArrayList<JointNames> listTmp = new ArrayList<>();
        JointNames jointNames;
        for (int i = 0; i < maxSize; i++)
        {
            if (jointNamesOld.size() > i)
            {
                JointNames oldData = jointNamesOld.get(i);
                if (mJointNames.size() > i)
                {
                    Long jointNamesId = oldData.getId();
                    jointNames = mJointNames.get(i);
                    if (jointNames != null)
                    {
                        oldData.updateInfo(jointNames);
                        oldData.setId(jointNamesId);
                        oldData.setContacts_id(getId().toString());
                        oldData.update(context);
                        listTmp.add(oldData);
                    }
                }
                else
                {
                    oldData.delete(context);
                    deleteJointNames.add(oldData);
                }
            }
            else
            {
                if (mJointNames.size() > i)
                {
                    jointNames = mJointNames.get(i);
                    if (jointNames != null)
                    {
                        jointNames.setContacts_id(getId().toString());
                        jointNames.insert(context);
                        listTmp.add(jointNames);
                    }
                }
            }
        }
        mJointNames.clear();
        mJointNames.addAll(listTmp);
    }

    /**
     * When an organization is stored, its id is copied in so checkInsertOrUpdate targets the
     * existing row, and a null mOrganization deletes it. When none is stored, a non-null
     * organization goes to checkInsertOrUpdate with whatever id it already has.
     */
    private void updateOrganization(Context context)
    {
        Organization oldOrganization = getOrganization(context);
        if (oldOrganization == null)
        {
            if (mOrganization != null)
            {
                mOrganization.checkInsertOrUpdate(context, getId().toString());
            }
        }
        else
        {
            if (mOrganization != null)
            {
                mOrganization.setId(oldOrganization.getId());
                mOrganization.setContacts_id(getId().toString());
                mOrganization.checkInsertOrUpdate(context, getId().toString());
            }
            else
            {
                oldOrganization.delete(context);
            }
        }
    }

    /**
     * Reconciles tags by position through the join table. Where both sides have an entry at a
     * position, the join row is pointed at a tag with the new name: an existing tag with that name
     * is reused, and otherwise a new tag is inserted. The stored tag rows themselves are never
     * renamed. Extra stored positions are removed for this contact, and extra new ones are
     * inserted for it. Unlike the other helpers, mTags ends up holding the new objects, not the
     * stored ones.
     */
    private void updateTags(Context context)
    {
        if (mTags == null)
            mTags = new ArrayList<>();
        List<Tags> tagsOld = getTags(context);
        int maxSize = Math.max(mTags.size(), tagsOld.size());
        ArrayList<Tags> deleteTags = new ArrayList<>();
        ArrayList<Tags> listTmp = new ArrayList<>();
        for (int i = 0; i < maxSize; i++)
        {
            if (tagsOld.size() > i)
            {
                Tags oldData = tagsOld.get(i);
                Tags newData;
                if (mTags.size() > i)
                {
                    Long tagsId = oldData.getId();
                    // Entries at positions shared with stored tags must not be null, because the
                    // new tag's name is read directly.
                    newData = mTags.get(i);
                    //Check tag change, only change table relationship
                    ContactsTags contactTags = ContactsTags.fromContactsIdAndTagsId(context, getId(), tagsId);
                    jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.Tags existTag = Tags.fromTagsName(context, newData.getName());
                    if (existTag == null)
                    {
                        // tag not exist => change tag_id
                        if (contactTags != null)
                        {
                            contactTags.delete(context);
                        }
                        Tags newTag = new Tags(newData.getName());
                        // When no tag has the new name, the old join row has already been removed,
                        // and inserting a new tag for this contact links it instead.
                        newTag.insert(context, getId().toString());
                    }
                    else
                    {
                        if (contactTags != null)
                        {
                            // tag exist => change contacts_tags
                            contactTags.setTags_id(existTag.getId().toString());
                            // An existing tag with the new name is reused by pointing this
                            // contact's join row at it.
                            contactTags.update(context);
                        }
                        else
                        {
                            // When no join row links the stored tag to this contact, a new join
                            // row to the existing tag is created.
                            ContactsTags tags = new ContactsTags();
                            tags.setContacts_id(getId().toString());
                            tags.setTags_id(existTag.getId().toString());
                            tags.insert(context);
                        }
                    }
                    listTmp.add(newData);
                }
                else
                {
                    // Surplus stored tags are removed for this contact through Tags.delete with
                    // the local id.
                    oldData.delete(context, getId());
                    deleteTags.add(oldData);
                }
            }
            else
            {
                if (mTags.size() > i)
                {
                    Tags newData = mTags.get(i);
                    if (newData != null)
                    {
                        newData.insert(context, getId().toString());
                        listTmp.add(newData);
                    }
                }
            }
        }
        mTags.clear();
        mTags.addAll(listTmp);
    }

    /**
     * Reconciles pictures by id rather than by position. For example, with stored ids 5 and 7 and,
     * in memory, one picture with id 5 and one with no id: 7 is deleted, the one without an id is
     * inserted, and 5 is kept without being written again. A picture carrying an id that is not
     * stored for this contact is also inserted as new. Every entry must be non-null, because its
     * id is read before any null check.
     */
    private void updatePictures(Context context)
    {
        if (mPictures == null)
            mPictures = new ArrayList<>();
        List<Pictures> oldPictures = getPictures(context);
        HashMap<Long, Pictures> oldPicturesMap = new HashMap<>();
        for (Pictures pic : oldPictures)
        {
            oldPicturesMap.put((Long) pic.getId(), pic);
        }
        ArrayList<Pictures> newPictures = new ArrayList<>();
        ArrayList<Pictures> listTmp = new ArrayList<>();
        for (Pictures pic : mPictures)
        {
            if (pic.getId() != null)
            {
                if (oldPicturesMap.containsKey(pic.getId()))
                {
                    oldPicturesMap.remove(pic.getId());
                    listTmp.add(pic);
                }
                else
                {
                    newPictures.add(pic);
                }
            }
            else
            {
                newPictures.add(pic);
            }
        }

        // Whatever is left in the map was not matched by any in-memory picture and is deleted.
        for (Long id : oldPicturesMap.keySet())
        {
            Pictures pictures = Objects.requireNonNull(oldPicturesMap.get(id));
            pictures.delete(context);
        }
        ArrayList<Pictures> listFinalTmp = new ArrayList<>();
        for (int i = 0; i < newPictures.size(); i++)
        {
            Pictures newData = newPictures.get(i);
            if (newData != null)
            {
                newData.setContacts_id(getId().toString());
                // The server id is attached only once the contact has one; until then new pictures
                // are tied to the local id alone.
                if (!TextUtils.isEmpty(getContacts_id()))
                {
                    newData.setContacts_server_id(getContacts_id());
                }
                newData.insert(context);
                listFinalTmp.add(newData);
            }
        }
        // After this mPictures holds the entries matched by id in the loop above, followed by the
        // rows inserted in this call.
        mPictures.clear();
        mPictures.addAll(listTmp);
        mPictures.addAll(listFinalTmp);
    }

    private void updateEmails(Context context)
    {
        if (mEmails == null)
            mEmails = new ArrayList<>();
        List<Emails> emailOld = getEmails(context);
        int maxSize = Math.max(mEmails.size(), emailOld.size());
        ArrayList<Emails> deleteEmails = new ArrayList<>();
        ArrayList<Emails> listTmp = new ArrayList<>();
        for (int i = 0; i < maxSize; i++)
        {
            if (emailOld.size() > i)
            {
                Emails oldData = emailOld.get(i);
                Emails newData;
                if (mEmails.size() > i)
                {
                    Long emailId = oldData.getId();
                    newData = mEmails.get(i);
                    if (newData != null)
                    {
                        oldData.updateInfo(newData);
                        oldData.setId(emailId);
                        oldData.setContacts_id(getId().toString());
                        oldData.update(context);
                        listTmp.add(oldData);
                    }
                }
                else
                {
                    oldData.delete(context);
                    deleteEmails.add(oldData);
                }
            }
            else
            {
                if (mEmails.size() > i)
                {
                    Emails newData = mEmails.get(i);
                    if (newData != null)
                    {
                        newData.setContacts_id(getId().toString());
                        newData.insert(context);
                        listTmp.add(newData);
                    }
                }
            }
        }
        mEmails.clear();
        mEmails.addAll(listTmp);
    }

    /**
     * Position-based like updateWeburls, but the stored default-address flag is kept. An incoming
     * entry with the flag set does not move it, and a stored default stays default whatever the
     * new value says. A missing stored flag counts as false.
     */
    private void updateAddresses(Context context)
    {
        if (mAddresses == null)
            mAddresses = new ArrayList<>();
        List<Addresses> addressesOld = getAddresses(context);
        int maxSize = Math.max(mAddresses.size(), addressesOld.size());
        ArrayList<Addresses> listTmp = new ArrayList<>();
        for (int i = 0; i < maxSize; i++)
        {
            if (addressesOld.size() > i)
            {
                Addresses oldData = addressesOld.get(i);
                Addresses newData;
                if (mAddresses.size() > i)
                {
                    Long addressId = oldData.getId();
                    boolean isDefaultAddress = oldData.getIsDefaultAddress() != null ? oldData.getIsDefaultAddress() : false;
                    newData = mAddresses.get(i);
                    if (newData != null)
                    {
                        oldData.updateInfo(newData);
                        oldData.setId(addressId);
                        oldData.setContacts_id(getId().toString());
                        oldData.setIsDefaultAddress(isDefaultAddress);
                        oldData.update(context);
                        listTmp.add(oldData);
                    }
                }
                else
                {
                    oldData.delete(context);
                }
            }
            else
            {
                if (mAddresses.size() > i)
                {
                    Addresses newData = mAddresses.get(i);
                    if (newData != null)
                    {
                        newData.setContacts_id(getId().toString());
                        newData.insert(context);
                        listTmp.add(newData);
                    }
                }
            }
        }
        mAddresses.clear();
        mAddresses.addAll(listTmp);
    }

    /**
     * Removes the image folder, then each child in the in-memory lists, then the contact row. It
     * works only from memory, so rows that were never loaded into the lists stay in the database;
     * fromId loads them first.
     */
    public void forceDelete(Context context)
    {

        deleteFolderImage();
        if (mAddresses != null)
        {
            for (Addresses addresses : mAddresses)
            {
                addresses.delete(context);
            }
        }
        if (mFacePictures != null)
        {
            mFacePictures.delete(context);
        }
        if (mTags != null)
        {
            for (Tags tags : mTags)
            {
                if (tags != null)
                {
                    tags.delete(context, getId());
                }
            }
        }
        if (mEmails != null)
        {
            for (Emails emails : mEmails)
            {
                emails.delete(context);
            }
        }
        if (mJointNames != null)
        {
            for (JointNames jointNames : mJointNames)
            {
                jointNames.delete(context);
            }
        }
        if (mOrganization != null)
        {
            mOrganization.delete(context);
        }

        if (mPictures != null)
        {
            for (Pictures pictures : mPictures)
            {
                pictures.delete(context);
            }
        }
        if (mTelephones != null)
        {
            for (Telephones telephones : mTelephones)
            {
                telephones.delete(context);
            }
        }
        if (mWeburls != null)
        {
            for (Weburls weburls : mWeburls)
            {
                weburls.delete(context);
            }
        }
        DataManager.getInstance(context).getDaoSession().getContactsDao().delete(this);
    }

    /**
     * Merges the server's reply to a create: group id, server id, etag and updated_at, then image
     * metadata, and finally writes everything through update. getString throws a JSONException
     * when any of those four keys is missing, after the earlier ones have already been set. The
     * image folder is renamed right after the server id is set, because the rename uses that id as
     * the new folder name.
     */
    public void updateInfoAfterCreateToServer(Context context, JSONObject object) throws JSONException
    {
        setGroup_id(object.getString(ContactsDao.Properties.Group_id.name));
        setContacts_id(object.getString("id"));
        setEtag(object.getString("etag"));
        setUpdated_at(object.getString(ContactsDao.Properties.Updated_at.name));

        renameFolderImage();
        JSONObject facePictures = object.optJSONObject("face_picture");
        FacePicture fPTmp = FacePicture.fromJson(facePictures);
        // The face picture is merged only when the reply contains one. updatePathImage runs before
        // the path is captured, so the path kept is the one it produces after the folder rename.
        // updateInfo then overwrites the fields, and the local id and the path are put back.
        if (mFacePictures != null && fPTmp != null)
        {
            Long oldFacePictureID = mFacePictures.getId();
            mFacePictures.setContacts_server_id(getContacts_id());
            mFacePictures.updatePathImage();
            String pathFile = mFacePictures.getPath_image();
            mFacePictures.updateInfo(fPTmp);
            mFacePictures.setId(oldFacePictureID);
            mFacePictures.setContacts_id(null);
            mFacePictures.setContacts_server_id(getContacts_id());
            mFacePictures.setPath_image(pathFile);
            mFacePictures.update(context);
        }
        else if (facePictures != null)
        {
            Log.w("Contacts", "INSERT FACE ERROR" + facePictures.toString());
        }

        JSONArray pictures = object.optJSONArray("PICTURES".toLowerCase(Locale.ENGLISH));

        if (pictures == null)
        {
            pictures = new JSONArray();
        }
        if (mPictures == null)
        {
            mPictures = new ArrayList<>();
        }
        // Pictures are merged only when the server returned exactly as many as are held locally,
        // pairing them by position; otherwise none are merged. For example, two local pictures and
        // two in the reply give two merges, while two local and one in the reply give none.
        if (mPictures.size() == pictures.length())
        {
            int size = pictures.length();
            ArrayList<Pictures> listTmp = new ArrayList<>();
            for (int i = 0; i < size; i++)
            {
                Pictures oldPicture = mPictures.get(i);
                if (pictures.length() > i)
                {
                    Long oldPictureId = oldPicture.getId();
                    Pictures newPicture = null;
                    // A JSONException from reading or parsing an entry is not caught here and
                    // leaves the method, which declares it.
                    newPicture = Pictures.fromJson((JSONObject) pictures.get(i));
                    if (newPicture != null)
                    {
                        oldPicture.setContacts_server_id(getContacts_id());
                        oldPicture.updatePathImage();
                        String pathFile = oldPicture.getPath_image();
                        oldPicture.updateInfo(newPicture);
                        oldPicture.setId(oldPictureId);
                        oldPicture.setContacts_id(getId().toString());
                        oldPicture.setContacts_server_id(getContacts_id());
                        oldPicture.setPath_image(pathFile);
                        oldPicture.update(context);
                    }
                    // A picture is kept in the list even when its server entry could not be
                    // parsed.
                    listTmp.add(oldPicture);
                }
            }
            mPictures.clear();
            mPictures.addAll(listTmp);
        }
        else
        {
            if (facePictures != null)
            {
                Log.w("Contanct", "INSERT picture error" + pictures.toString());
            }
        }
        update(context);
    }

    /**
     * Renames the folder that holds the first known image to the server contacts id, keeping the
     * same parent. The rename only happens when the path's last segment contains ".JPG", matched
     * in upper case anywhere in the name. Other paths, such as the folder path from
     * generatorPathFolder, return null. The method returns the old folder path, and the rename
     * result is only logged.
     */
    private String renameFolderImage()
    {
        String pathImage = getPathFile();
        if (TextUtils.isEmpty(pathImage))
        {
            return null;
        }
        String[] temp = pathImage.split("/");

        if (temp.length > 0)
        {
            if (temp[temp.length - 1].contains(".JPG"))
            {
                pathImage = CommonUtils.getParentPath(pathImage);
                File from = new File(pathImage);
                String contactId = getContacts_id();
                File to = new File(from.getParent(), contactId);
                boolean isRename = from.renameTo(to);
                Log.d("Contacts", "Success " + isRename);
            }
            else
            {
                return null;
            }
        }
        else
        {
            return null;
        }
        return pathImage;
    }

    /**
     * Chooses a path inside the contact's image folder. It takes the face picture's path, else the
     * path of the first picture that has one, else the folder path from generatorPathFolder.
     */
    private String getPathFile()
    {
        String path = null;
        if (mFacePictures != null && !TextUtils.isEmpty(mFacePictures.getPath_image()))
        {
            path = mFacePictures.getPath_image();
        }
        else if (mPictures != null)
        {
            for (Pictures pictures : mPictures)
            {
                if (pictures != null && !TextUtils.isEmpty(pictures.getPath_image()))
                {
                    path = pictures.getPath_image();
                    break;
                }
            }
        }
        if (path == null)
        {
            path = generatorPathFolder();
        }
        return path;
    }

    /**
     * Duplicates the contact as a new row. A contact with a local id is copied into a new object,
     * while a contact without one is itself inserted after its cloud fields are cleared.
     */
    public void copyData(Context context) throws IOException
    {
        if (getId() != null)
        {
            copyLocal(context);
        }
        else
        {
            copyFromServer(context);
        }
    }

    /**
     * This object itself becomes the new row. clearDataCloud drops the ids, etag and updated_at
     * and sets the current user's group id, and insert then writes the contact and its children.
     */
    private void copyFromServer(Context context) throws IOException
    {
        clearDataCloud(context);
        insert(context);
    }

    /**
     * The new object gets this contact's fields and shallow copies of the lists, so insert sets
     * the new contact's ids on the same child objects. The face picture is copied into a new
     * object before its cloud image data is reset, while the pictures are reset in place on the
     * shared objects.
     */
    private void copyLocal(Context context) throws IOException
    {
        AppContacts newData = new AppContacts();
        newData.updateInfo(this);
        newData.clearDataCloud(context);
        if (mAddresses != null)
        {
            newData.mAddresses = new ArrayList<>(mAddresses);
        }
        if (mEmails != null)
        {
            newData.mEmails = new ArrayList<>(mEmails);
        }
        if (mFacePictures != null)
        {
            newData.mFacePictures = new FacePicture(mFacePictures);
            newData.mFacePictures.resetImageCloud();
        }
        if (mPictures != null)
        {
            newData.mPictures = new ArrayList<>(mPictures);
            for (Pictures pictures : newData.mPictures)
            {
                if (pictures != null)
                {
                    pictures.resetImageCloud();

                }
            }

        }
        if (mTelephones != null)
        {
            newData.mTelephones = new ArrayList<>(mTelephones);
        }
        if (mWeburls != null)
        {
            newData.mWeburls = new ArrayList<>(mWeburls);
        }
        if (mTags != null)
        {
            newData.mTags = new ArrayList<>(mTags);
        }
        if (mJointNames != null)
        {
            newData.mJointNames = new ArrayList<>(mJointNames);
        }
        if (mOrganization != null)
        {
            newData.mOrganization = new Organization(mOrganization);
        }
        if (mExternalIds != null)
        {
            newData.mExternalIds = new ArrayList<>(mExternalIds);
        }
        if (mExtendProps != null)
        {
            newData.mExtendProps = new ArrayList<>(mExtendProps);
        }

        newData.insert(context);
        // The copy shares the child objects, so reload this contact's own data.
        getAllInfo(context);
    }

    /**
     * Replaces every in-memory child with the stored rows for the local id, discarding any changes
     * not yet written. External ids are not loaded.
     */
    public void getAllInfo(Context context)
    {
        mAddresses = getAddresses(context);
        mEmails = getEmails(context);
        mPictures = getPictures(context);
        mTags = getTags(context);
        mTelephones = getTelephones(context);
        mWeburls = getWeburls(context);
        mJointNames = getJointNames(context);
        mFacePictures = getFacePictures(context);
        mOrganization = getOrganization(context);
        mExtendProps = getExtendProps(context);
    }

    /**
     * Produces the same JSON as toJson, with the same side effects on the child objects, and logs
     * it at debug level.
     */
    public String toStringJson(Context context) throws JSONException
    {
        String s = toJson(context).toString();
        Log.d(TAG, "Gson " + s);
        return s;
    }

    /**
     * Update requests use the same body as create requests.
     */
    public JSONObject toJsonUpdate(Context context) throws JSONException
    {
        return toJson(context);
    }

    /**
     * Detaches the contact from both its local row and its server copy, so it can be inserted and
     * created again, and places it in the current user's group. Children are not touched here;
     * insert clears their ids.
     */
    public void clearDataCloud(Context context)
    {
        setId(null);
        setContacts_id(null);
        setEtag(null);
        setUpdated_at(null);
        setGroup_id(FudemameUserManager.getInstance().getGroupId(context));
    }

    public boolean isCheckedAddress()
    {
        return isCheckedAddress;
    }

    public void setCheckedAddress(boolean checkedAddress)
    {
        isCheckedAddress = checkedAddress;
    }


    public int getPosition()
    {
        return position;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    /**
     * Deletes, with all its content, the parent folder of the path from getPathFile. Nothing
     * happens when no path is known. A parent whose last segment equals the app folder name is
     * left in place, so the app folder itself is not removed this way.
     */
    public void deleteFolderImage()
    {

        String pathImage = getPathFile();
        if (TextUtils.isEmpty(pathImage))
            return;
        pathImage = CommonUtils.getParentPath(pathImage);
        String[] temp = pathImage.split("/");
        if (temp.length > 0)
        {
            if (!temp[temp.length - 1].equals(StoragePaths.appFolderName))
            {
                File file = new File(pathImage);
                boolean isDeleted = CommonUtils.deleteRecursively(file);
                Log.d("AppContacts", "Success " + isDeleted);
            }
        }

    }

    /**
     * Merges the server's reply to an update: the new etag, then image metadata, then everything
     * through update. Unlike the create case, the face picture is merged only when the reply's
     * face picture has a non-empty source. Each picture is merged only when the local picture has
     * a non-empty source. updatePathImage is not called and the folder is not renamed.
     */
    public void updateInfoAfterUpdateToServer(Context context, JSONObject object) throws JSONException
    {
        setEtag(object.getString("etag"));
        JSONObject facePictures = object.optJSONObject("face_picture");

        Pictures pTmp = FacePicture.fromJson(facePictures);
        if (mFacePictures != null && pTmp != null)
        {
            if (!TextUtils.isEmpty(pTmp.getSource()))
            {
                Long oldFacePictureID = mFacePictures.getId();
                mFacePictures.setContacts_server_id(getContacts_id());
                String pathFile = mFacePictures.getPath_image();
                mFacePictures.updateInfo(pTmp);
                mFacePictures.setId(oldFacePictureID);
                mFacePictures.setContacts_id(null);
                mFacePictures.setContacts_server_id(getContacts_id());
                mFacePictures.setPath_image(pathFile);
                mFacePictures.update(context);
            }
        }
        else if (facePictures != null)
        {
            Log.w("Contacts", "INSERT FACE ERROR" + facePictures.toString());
        }

        JSONArray pictures = object.optJSONArray("PICTURES".toLowerCase(Locale.ENGLISH));

        if (pictures == null)
        {
            pictures = new JSONArray();
        }
        if (mPictures == null)
        {
            mPictures = new ArrayList<>();
        }
        // Uses the same count-and-position pairing as after a create. Pictures that are not merged
        // still stay in the list.
        if (mPictures.size() == pictures.length())
        {
            int size = pictures.length();
            ArrayList<Pictures> listTmp = new ArrayList<>();
            for (int i = 0; i < size; i++)
            {
                Pictures oldPicture = mPictures.get(i);
                Long oldPictureId = oldPicture.getId();
                Pictures newPicture = Pictures.fromJson((JSONObject) pictures.get(i));
                if (newPicture != null && !TextUtils.isEmpty(oldPicture.getSource()))
                {
                    oldPicture.setContacts_server_id(getContacts_id());
                    String pathFile = oldPicture.getPath_image();
                    oldPicture.updateInfo(newPicture);
                    oldPicture.setId(oldPictureId);
                    oldPicture.setContacts_id(getId().toString());
                    oldPicture.setContacts_server_id(getContacts_id());
                    oldPicture.setPath_image(pathFile);
                    oldPicture.update(context);
                }
                listTmp.add(oldPicture);
            }
            mPictures.clear();
            mPictures.addAll(listTmp);
        }
        else
        {
            if (facePictures != null)
            {
                Log.w("Contanct", "INSERT picture error" + pictures.toString());
            }
        }
        update(context);
    }

    /**
     * Overwrites this contact with the data of a system contact record and returns this; a null
     * record leaves it unchanged. Name parts fall back to empty strings and the suffix to a fixed
     * default, and memo and birthdate are cleared unless the record supplies them. The address,
     * email, telephone, web URL and joint-name lists, the organization and the face picture are
     * all replaced, while tags, pictures and extended properties stay. Nothing is written here; a
     * later insert or update stores the result.
     */
    public AppContacts updateInfoFromContactSystem(Context context, ContactRecord record)
    {
        if (record == null)
        {
            return this;
        }
        if (record.getName() == null)
        {
            // A missing name is also replaced on the caller's record, so the getters below need no
            // null checks.
            record.setName(new ContactName());
        }
        setFirstname(!TextUtils.isEmpty(record.getName().getGivenName()) ? record.getName().getGivenName() : "");
        setLastname(!TextUtils.isEmpty(record.getName().getFamilyName()) ? record.getName().getFamilyName() : "");
        setFirstkana(!TextUtils.isEmpty(record.getName().getPhoneticGivenName()) ? record.getName().getPhoneticGivenName() : "");
        setLastkana(!TextUtils.isEmpty(record.getName().getPhoneticFamilyName()) ? record.getName().getPhoneticFamilyName() : "");
        setSuffix(!TextUtils.isEmpty(record.getName().getSuffix()) ? record.getName().getSuffix() : "\u69d8");
        setMemo(null);
        if (record.getEvent() != null)
        {
            setMemo(record.getEvent().getNote());
        }
        setBirthdate(null);
        if (record.getAddress() != null)
        {
            setBirthdate(record.getAddress().getEventDate());
        }
        mAddresses = new ArrayList<>();
        if (record.getIms() != null)
        {
            for (PostalAddressRow addressRow : record.getIms())
            {
                Addresses addresses = Addresses.createFromSystem(context, addressRow);
                mAddresses.add(addresses);
            }
        }
        mEmails = new ArrayList<>();
        if (record.getEmails() != null)
        {
            for (EmailRow emailRow : record.getEmails())
            {
                Emails emails = Emails.createFromSystem(context, emailRow);
                mEmails.add(emails);
            }
        }
        mOrganization = null;
        if (record.getOrganization() != null)
        {
            mOrganization = Organization.createFromSystem(context, record.getOrganization());
        }
        mFacePictures = null;
        if (record.getPhoto() != null)
        {
            // The photo is copied to a file and only its path is kept, so the new face picture has
            // a path but no image and no id. update then rewrites the stored face picture, because
            // an in-memory picture without an id always goes through checkInsertOrUpdate.
            InputStream is = record.getPhoto().openPhotoStream(context.getContentResolver());
            if (is != null)
            {
                String path = saveToTmp(is);
                if (!TextUtils.isEmpty(path))
                {
                    FacePicture picture = new FacePicture();
                    picture.setPath_image(path);
                    mFacePictures = picture;
                }
            }
        }
        mTelephones = new ArrayList<>();
        if (record.getPhones() != null)
        {
            for (SystemTelephoneData telephoneData : record.getPhones())
            {
                Telephones telephones = Telephones.createFromSystem(context, telephoneData);
                mTelephones.add(telephones);
            }
        }
        mWeburls = new ArrayList<>();
        if (record.getWebsites() != null)
        {
            for (SystemWeburlData weburlData : record.getWebsites())
            {
                Weburls weburls = Weburls.createFromSystem(context, weburlData);
                mWeburls.add(weburls);
            }
        }
        mJointNames = new ArrayList<>();
        if (record.getRelations() != null)
        {
            for (ContactRelation jointNameData : record.getRelations())
            {
                JointNames jointNames = JointNames.createFromSystem(context, jointNameData);
                mJointNames.add(jointNames);
            }
        }
        return this;
    }

    /**
     * When is_system is set and the contact has a group id, the contact is handed in a one-element
     * list to SyncManager.createContacts and nothing is removed locally here. Otherwise it is
     * removed at once through forceDelete. contactsResponse is not called in either branch.
     */
    public void delete(Context context, final ContactsResponse contactsResponse, boolean is_system)
    {
        if (is_system && !TextUtils.isEmpty(getGroup_id()))
        {
            final List<AppContacts> list = new ArrayList<>();
            list.add(this);
            try
            {
                SyncManager.getInstance().createContacts(context, list, new ResponseListener<Boolean>()
                {
                    @Override
                    public void response(Context context, List<Boolean> response, JSONObject error)
                    {
                        // The result is not used.
                    }
                });
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            forceDelete(context);
        }
    }
}
