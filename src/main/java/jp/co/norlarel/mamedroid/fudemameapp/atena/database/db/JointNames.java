/*
 * Adds persistence, contact import and JSON conversion to the generated joint-name entity. Rows
 * are written through the shared DataManager's DAO session. checkInsertOrUpdate chooses between
 * insert and update by whether contacts_id is already set. Both write paths first run
 * checkBirthDate, so the stored birthdate never contains spaces. fromJson and toJson convert with
 * Gson with HTML escaping turned off, and the JSON output drops the local keys.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.database.db;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.JointNamesDao;
import jp.co.norlarel.mamedroid.fudemameapp.contact.model.ContactRelation;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Pattern;

public class JointNames extends jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.JointNames {
    public JointNames() {
        super();
    }

    public JointNames(final jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.JointNames parent) {
        super(parent);
    }

    /**
     * Removes every space from the birthdate, so "1990 01 02" becomes "19900102"; a null birthdate
     * is left as null.
     */
    @Override
    protected void checkBirthDate() {
        if (getBirthdate() != null) {
            setBirthdate(getBirthdate().replace(" ", ""));
        }
    }

    /**
     * A non-empty contacts_id means the row already belongs to a contact, so it is updated.
     * Otherwise the given id is attached first and a new row is inserted.
     */
    public void checkInsertOrUpdate(final Context pContext, final String pContact_Id) {
        if (!TextUtils.isEmpty(getContacts_id())) {
            update(pContext);
        } else {
            setContacts_id(pContact_Id);
            insert(pContext);
        }
    }

    @Override
    public void delete(final Context pContext) {
        DataManager.getInstance(pContext).getDaoSession().getJointNamesDao().delete(this);
    }

    @Override
    public Long insert(final Context pContext) {
        checkBirthDate();
        return DataManager.getInstance(pContext).getDaoSession().getJointNamesDao().insert(this);
    }

    public void update(final Context pContext) {
        checkBirthDate();
        DataManager.getInstance(pContext).getDaoSession().getJointNamesDao().update(this);
    }

    /**
     * Splits the contact name on single spaces. One token becomes the first name and the last name
     * stays "". With more tokens, the first is the last name and the rest is the first name, so
     * "Yamada Taro Jr" gives last "Yamada" and first "Taro Jr". A null name leaves both fields
     * unset.
     */
    public static JointNames createFromSystem(Context context, ContactRelation pContactName) {
        JointNames jointName = new JointNames();
        if (pContactName.getName() != null) {
            String firstName= "", lastName = "";
            String[] splitName = pContactName.getName().split(" ");
            if (splitName.length >0) {
                if (splitName.length==1) firstName = splitName[0];
                else {
                    lastName = splitName[0];
                    // Pattern.quote keeps regex characters in the last name literal. Only the
                    // first occurrence of the last name plus its space is removed, so later
                    // repeats of the same word stay in the first name.
                    firstName = pContactName.getName().replaceFirst(Pattern.quote(lastName+" "), "");
                }
            }
            jointName.setFirstname(firstName);
            jointName.setLastname(lastName);
        }
        return jointName;
    }

    /**
     * Gson fills the generated entity type, which the copy constructor then wraps; a null object
     * yields null.
     */
    public static JointNames fromJson(JSONObject jSonObject) {
        if (jSonObject == null) {
            return null;
        }

        GsonBuilder jHelper = new GsonBuilder();
        jHelper.disableHtmlEscaping();
        jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.JointNames jointNames_DAO = jHelper.create().fromJson(jSonObject.toString(),jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.JointNames.class);

        JointNames jointNames = new JointNames(jointNames_DAO);
        return jointNames;
    }

    public static JointNames fromJson(JSONObject jSonObject, String pContact_id) {
        JointNames jointNames = fromJson(jSonObject);
        if (jointNames != null) jointNames.setContacts_id(pContact_id);
        return jointNames;
    }

    /**
     * Serializes this entity with the given Gson, or with a new one that has HTML escaping
     * disabled when null is passed. If the Gson output cannot be parsed, the stack trace is
     * printed and null is returned.
     */
    public JSONObject toJson(final Gson pJSonDeserializer) {
        Gson jDeserializer = pJSonDeserializer;
        if (jDeserializer == null) {
            GsonBuilder jHelper = new GsonBuilder();
            jHelper.disableHtmlEscaping();
            jDeserializer = jHelper.create();
        }

        String jSonString = jDeserializer.toJson(this);
        JSONObject jSonObject = null;
        try {
            jSonObject = new JSONObject(jSonString);
            // contacts_id and the row id are local keys, so they are stripped from the exported
            // object.
            jSonObject.remove(JointNamesDao.Properties.Contacts_id.name);

            jSonObject.remove(JointNamesDao.Properties.Id.name);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jSonObject;
    }
}
