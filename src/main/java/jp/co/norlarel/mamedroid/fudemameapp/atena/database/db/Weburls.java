/*
 * Extends the generated web-URL entity in the same way as telephones: DAO insert, update and
 * delete through the DataManager session, kind normalization before each write, JSON conversion
 * that drops the local ids, and import from Android contact website rows. Kinds go through
 * DataManager2's web localization, and a kind still outside web_kindof_array moves into the label
 * field.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.database.db;

import android.content.Context;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.WeburlsDao;
import jp.co.norlarel.mamedroid.fudemameapp.data.DataManager2;
import jp.co.norlarel.mamedroid.fudemameapp.contact.model.SystemWeburlData;
import jp.co.norlarel.mamedroid.fudemameapp.api.http.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Weburls extends jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.Weburls {
    public Weburls() {
        super();
    }

    public Weburls(jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.Weburls src) {
        super(src);
    }

    /**
     * A contact id that is already set means the row is treated as stored and updated; otherwise
     * the row is linked to ContactsId and inserted.
     */
    public void checkInsertOrUpdate(Context context, String ContactsId) {
        if (!TextUtils.isEmpty(getContacts_id())){
            update(context);
        } else {
            setContacts_id(ContactsId);
            insert(context);
        }
    }

    /**
     * Returns the row id that the DAO assigns.
     */
    public Long insert(Context context) {
        checkKindOf(context);
        return DataManager.getInstance(context).getDaoSession().getWeburlsDao().insert(this);
    }

    public void update(Context context) {
        checkKindOf(context);
        DataManager.getInstance(context).getDaoSession().getWeburlsDao().update(this);
    }

    public void delete(Context context) {
        DataManager.getInstance(context).getDaoSession().getWeburlsDao().delete(this);
    }

    public void checkKindOf(Context context) {
        String[] kindoflist  = context.getResources().getStringArray(R.array.web_kindof_array);
        String localizeWord = DataManager2.getInstance(context).localizeWebKind(getKindof());
        // Any non-empty kind is replaced by the localizeWebKind result, and the label is cleared.
        if (!TextUtils.isEmpty(getKindof())){
            setKindof(localizeWord);
            setLabel("");
        }
        // A kind outside web_kindof_array, ignoring case, moves into the label and the kind is
        // cleared; for example, kind "X" ends as kindof "" and label "X".
        if (!TextUtils.isEmpty(getKindof()) && !CommonUtils.containsIgnoreCase(kindoflist, getKindof())){
            String labelStr = getKindof();
            setKindof("");
            setLabel(labelStr);
        }
    }

    /**
     * Uses the same two steps as checkKindOf, but maps through reverseWebKind and checks against
     * web_kindof_array_eng.
     */
    public void resetKindOf(Context context) {
        String[] kindoflist  = context.getResources().getStringArray(R.array.web_kindof_array_eng);
        String localizeWord = DataManager2.getInstance(context).reverseWebKind(getKindof());
        if (!TextUtils.isEmpty(getKindof())){
            setKindof(localizeWord);
            setLabel("");
        }
        if (!TextUtils.isEmpty(getKindof()) && !CommonUtils.containsIgnoreCase(kindoflist, getKindof())){
            String labelStr = getKindof();
            setKindof("");
            setLabel(labelStr);
        }
    }

    /**
     * Gson maps the JSON keys onto the DAO class fields with HTML escaping off; null input gives
     * null.
     */
    public static Weburls fromJson(JSONObject json_object){
        if (json_object == null) {
            return null;
        }
        GsonBuilder builder = new GsonBuilder();
        builder.disableHtmlEscaping();
        jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.Weburls daoWeburl = builder.create().fromJson(json_object.toString(), jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.Weburls.class);
        return new Weburls(daoWeburl);
    }

    /**
     * Sets the owning contact after parsing, because toJson leaves that key out.
     */
    public static Weburls fromJson(JSONObject json_object, String contacts_id) {
        Weburls weburls = fromJson(json_object);
        if(weburls != null) weburls.setContacts_id(contacts_id);
        return weburls;
    }

    /**
     * Uses the given Gson or a default one, then removes the id and contacts_id keys; if building
     * the JSONObject throws, null is returned.
     */
    public JSONObject toJson(Gson serializer){
        if (serializer == null) {
            GsonBuilder builder = new GsonBuilder();
            builder.disableHtmlEscaping();
            serializer = builder.create();
        }

        String json_str = serializer.toJson(this);
        JSONObject json_object = null;
        try {
            json_object = new JSONObject(json_str);
            json_object.remove(WeburlsDao.Properties.Contacts_id.name);
            json_object.remove(WeburlsDao.Properties.Id.name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json_object;
    }
    /**
     * Builds an unsaved web URL from a contacts-provider row, choosing between a kind and a label
     * by the row's type.
     */
    public static Weburls createFromSystem(Context context, SystemWeburlData sytemweb) {
        Weburls web = new Weburls();
        String[] kindofSystemArray = context.getResources().getStringArray(R.array.web_kindof_system_arr);
        switch (sytemweb.getType()) {
            case Website.TYPE_BLOG:
            case Website.TYPE_FTP:
            case Website.TYPE_HOMEPAGE:
            case Website.TYPE_PROFILE:
            case Website.TYPE_HOME:
            case Website.TYPE_WORK:
                // Android website types TYPE_HOMEPAGE (1) through TYPE_FTP (6) index entries 0 to
                // 5 of web_kindof_system_arr; for example, TYPE_BLOG (2) reads entry 1.
                web.setKindof(kindofSystemArray[sytemweb.getType() - 1]);
                break;
            // TYPE_CUSTOM, TYPE_OTHER and any other value keep the provider's label with the kind
            // unset, falling back to a fixed default word when the label is null or empty.
            case Website.TYPE_CUSTOM:
            default:
                String exLabel = sytemweb.getLabel();
                if (exLabel == null || TextUtils.isEmpty(exLabel)){
                    exLabel = "その他";
                }
                web.setLabel(exLabel);
                break;
        }
        // The URL is copied in every case.
        web.setUrl(sytemweb.getUrl());
        return web;
    }
}
