/*
 * Extends the generated telephone entity with saves through the DAO session, conversion to and
 * from JSON, and import from Android contact phone rows. Insert and update both run checkKindOf
 * first, so a stored kind is either empty or a case-insensitive match in tel_kindof_array, and any
 * other kind text sits in the label. resetKindOf applies the reverse mapping against the English
 * list. toJson drops the local id and contact id, and the two-argument fromJson sets the contact
 * id again after parsing.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.database.db;

import android.content.Context;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.TelephonesDao;
import jp.co.norlarel.mamedroid.fudemameapp.data.DataManager2;
import jp.co.norlarel.mamedroid.fudemameapp.contact.model.SystemTelephoneData;
import jp.co.norlarel.mamedroid.fudemameapp.api.http.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Telephones extends jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.Telephones {
    public Telephones() {
        super();
    }

    public Telephones(jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.Telephones src) {
        super(src);
    }

    /**
     * check and Telephones insert or update
     * @param context
     */
    public void checkInsertOrUpdate(Context context, String ContactsId) {
        // A contact id that is already set means the row is treated as stored and updated;
        // otherwise the row is linked to ContactsId and inserted.
        if (!TextUtils.isEmpty(getContacts_id())) {
            update(context);
         } else {
            setContacts_id(ContactsId);
            insert(context);
        }
    }

    /**
     * insert Telephones
     * @param context
     */
    public Long insert(Context context) {
        // Returns the row id that the DAO assigns.
        checkKindOf(context);
        return DataManager.getInstance(context).getDaoSession().getTelephonesDao().insert(this);
    }

    /**
     * update Telephones
     * @param context
     */
    public void update(Context context) {
        checkKindOf(context);
        DataManager.getInstance(context).getDaoSession().getTelephonesDao().update(this);
    }

    /**
     * delete Telephones
     * @param context
     */
    public void delete(Context context) {
        DataManager.getInstance(context).getDaoSession().getTelephonesDao().delete(this);
    }

    /**
     * Works in two ordered steps: a non-empty localizeTelKind result replaces the kind and clears
     * the label, and then a kind not found in tel_kindof_array, ignoring case, moves into the
     * label while the kind is cleared. For example, a kind "X" with no localization and no list
     * entry ends as kindof "" and label "X".
     */
    public void checkKindOf(Context context) {
        String[] kindoflist  = context.getResources().getStringArray(R.array.tel_kindof_array);
        String localizeWord = DataManager2.getInstance(context).localizeTelKind(getKindof());
        // An empty localization leaves the kind and label as they were, so the list check below
        // decides.
        if (!TextUtils.isEmpty(localizeWord)){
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
     * Uses the same two steps as checkKindOf, but maps through reverseTelKind and checks against
     * tel_kindof_array_eng.
     */
    public void resetKindOf(Context context) {
        String[] kindoflist  = context.getResources().getStringArray(R.array.tel_kindof_array_eng);
        String localizeWord = DataManager2.getInstance(context).reverseTelKind(getKindof());
        if (!TextUtils.isEmpty(localizeWord)){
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
     * Gson maps the JSON keys onto the DAO class fields with HTML escaping off, and the result is
     * wrapped in this subclass; null input gives null.
     */
    public static Telephones fromJson(JSONObject json_object){
        if (json_object == null) {
            return null;
        }

        GsonBuilder builder = new GsonBuilder();
        builder.disableHtmlEscaping();
        jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.Telephones daoTelephones = builder.create().fromJson(json_object.toString(), jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.Telephones.class);
        return new Telephones(daoTelephones);
    }

    /**
     * Sets the owning contact after parsing, because toJson leaves that key out.
     */
    public static Telephones fromJson(JSONObject json_object, String contacts_id) {
        Telephones telephones = fromJson(json_object);
        if (telephones != null) telephones.setContacts_id(contacts_id);
        return telephones;
    }

    /**
     * Uses the given Gson, or a default one with HTML escaping off, then removes the id and
     * contacts_id keys from the result. If building the JSONObject throws, the stack trace is
     * printed and null is returned.
     */
    public JSONObject toJson(Gson serializer) {
        if (serializer == null) {
            GsonBuilder builder = new GsonBuilder();
            builder.disableHtmlEscaping();
            serializer = builder.create();
        }
        String json_str = serializer.toJson(this);
        JSONObject json_object = null;
        try {
            json_object = new JSONObject(json_str);
            json_object.remove(TelephonesDao.Properties.Contacts_id.name);
            json_object.remove(TelephonesDao.Properties.Id.name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json_object;
    }
    /**
     * Builds an unsaved telephone from a contacts-provider row: listed types get a kind from
     * telephone_kindof_system_arr, and all other types get a label.
     */
    public static Telephones createFromSystem(Context context, SystemTelephoneData sytemtel) {
        Telephones tel = new Telephones();
        String[] kindofSystemArray = context.getResources().getStringArray(R.array.telephone_kindof_system_arr);

        switch (sytemtel.getType()) {
            case Phone.TYPE_HOME:
            case Phone.TYPE_WORK:
            case Phone.TYPE_FAX_WORK:
            case Phone.TYPE_FAX_HOME:
            case Phone.TYPE_PAGER:
            case Phone.TYPE_CALLBACK:
            case Phone.TYPE_CAR:
            case Phone.TYPE_COMPANY_MAIN:
            case Phone.TYPE_ISDN:
            case Phone.TYPE_MAIN:
            case Phone.TYPE_OTHER_FAX:
            case Phone.TYPE_RADIO:
            case Phone.TYPE_TELEX:
            case Phone.TYPE_TTY_TDD:
            case Phone.TYPE_WORK_MOBILE:
            case Phone.TYPE_WORK_PAGER:
            case Phone.TYPE_ASSISTANT:
            case Phone.TYPE_MOBILE:
                // Android phone types are numbered from 1, so type - 1 indexes the array. For
                // example, TYPE_HOME (1) reads entry 0 and TYPE_MOBILE (2) reads entry 1, so the
                // array order must follow the constants.
                tel.setKindof(kindofSystemArray[sytemtel.getType() - 1]);
                break;
            case Phone.TYPE_CUSTOM:
            case Phone.TYPE_OTHER:
            default:
                // TYPE_CUSTOM, TYPE_OTHER and any unlisted type keep the provider's label with the
                // kind unset; a null or empty label is replaced by a fixed default word.
                String exLabel = sytemtel.getLabel();
                if (exLabel == null || TextUtils.isEmpty(exLabel)){
                    exLabel = "その他";
                }
                tel.setLabel(exLabel);
                break;
        }

        // The number is copied in every case, whichever branch set the kind or label.
        tel.setNumber(sytemtel.getNumber());

        return tel;
    }
}
