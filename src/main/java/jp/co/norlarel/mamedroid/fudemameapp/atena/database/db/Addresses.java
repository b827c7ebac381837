/*
 * Extends the generated Addresses entity with JSON parsing, import from a system PostalAddressRow,
 * and storage through the DataManager singleton's session. Before insert and update, checkKindOf
 * localizes kindof through DataManager2 and moves any kind not in the resource list into label.
 * resetKindof runs the reverse mapping against the fixed kinds "home" and "office".
 * checkInsertOrUpdate picks update or insert by whether contacts_id is already set.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.database.db;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.data.DataManager2;
import jp.co.norlarel.mamedroid.fudemameapp.contact.model.PostalAddressRow;
import jp.co.norlarel.mamedroid.fudemameapp.api.http.CommonUtils;

import org.json.JSONObject;

/**
 * Shares its simple name with the superclass, so the generated type is always written fully
 * qualified.
 */
public class Addresses extends jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.Addresses {

    public Addresses(){
        super();
    }

    public Addresses(jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.Addresses obj) {
        super(obj);
    }

    public static Addresses fromJson(JSONObject obj){
        if (null == obj) return null;
        GsonBuilder jsonHelper = new GsonBuilder();
        jsonHelper.disableHtmlEscaping();
        // Gson matches JSON keys to the entity's field names, such as contacts_id or kindof. The
        // result is then wrapped with the copy constructor.
        jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.Addresses entity = jsonHelper.create().fromJson(obj.toString(), jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.Addresses.class);
        return new Addresses(entity);
    }
    public static Addresses fromJson(JSONObject obj, String contactsId){
        Addresses addr =  fromJson(obj);
        // Any contacts_id from the JSON is replaced by the given id. A null obj still returns
        // null.
        if (addr != null) addr.setContacts_id(contactsId);
        return addr;
    }

    public static Addresses createFromSystem(Context context, PostalAddressRow obj){
        Addresses row = new Addresses();
        String [] kind_arr = context.getResources().getStringArray(R.array.address_kindof_system_arr);
        // Types 1 and 2 map to the system kind names; any other type keeps its label
        int type = obj.getType();
        if (type == 1 || type == 2){
            // Example: type 1 takes kind_arr[0] and type 2 takes kind_arr[1]. Other types, such as
            // 3, leave kindof unset.
            row.setKindof(kind_arr[obj.getType() - 1]);
        } else {
            row.setLabel(obj.getLabel());
        }
        row.setCountry(obj.getCountry());
        row.setZipcode(obj.getPostcode());
        row.setRegion(obj.getRegion());
        row.setCity(obj.getCity());
        row.setPobox(obj.getPoBox());
        row.setStreet(obj.getStreet());
        return row;
    }


    public Long insert(Context context){
        checkKindOf(context);
        // Normalizing before the DAO call means the stored kindof is already localized or moved
        // into label.
        return DataManager.getInstance(context).getDaoSession().getAddressesDao().insert(this);
    }

    public void delete(Context context){
        DataManager.getInstance(context).getDaoSession().getAddressesDao().delete(this);
    }

    public void update(Context context){
        checkKindOf(context);
        DataManager.getInstance(context).getDaoSession().getAddressesDao().update(this);
    }

    public void checkKindOf (Context context){
        String[] addresses_kindind_arr = context.getResources().getStringArray(R.array.addresses_kindof_array);
        DataManager2 manager2 = DataManager2.getInstance(context);
        // Computed before the emptiness check, but used only when kindof is non-empty.
        String kindOf = manager2.localizeAddressKind(this.getKindof());
        if (!TextUtils.isEmpty(this.getKindof())){
            this.setKindof(kindOf);
            // A non-empty kind takes the place of any label.
            this.setLabel("");
        }
        // A kind that is not one of the known kinds is moved to the label
        if (!TextUtils.isEmpty(this.getKindof()) && !CommonUtils.containsIgnoreCase(addresses_kindind_arr, this.getKindof())){
            String label = this.getKindof();
            this.setKindof("");
            this.setLabel(label);
        }
    }

    public void resetKindof(Context context){
        // Example: a kind that reverses to "home" stays as it is, while one that reverses to "Gym"
        // becomes label "Gym" with an empty kindof.
        String [] addresses_kindind_arr = {"home", "office"};
        DataManager2 manager2 = DataManager2.getInstance(context);
        String kindOf = manager2.reverseAddressKind(this.getKindof());
        if (!TextUtils.isEmpty(this.getKindof())){
            this.setKindof(kindOf);
            this.setLabel("");
        }
        if (!TextUtils.isEmpty(this.getKindof()) && !CommonUtils.containsIgnoreCase(addresses_kindind_arr, this.getKindof())){
            String label = this.getKindof();
            this.setKindof("");
            this.setLabel(label);
        }
    }

    public void checkInsertOrUpdate (Context context, String contactsId){
        // A non-empty contacts_id is taken to mean the row is already stored. update then relies
        // on the entity's id as the key.
        if (!TextUtils.isEmpty(this.getContacts_id())){
            this.update(context);
        } else {
            this.setContacts_id(contactsId);
            this.insert(context);
        }
    }
}
