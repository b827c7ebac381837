/*
 * Handles the email rows of a contact as they move between the platform contact list, server JSON
 * and the local greenDAO table. createFromSystem and fromJson build instances, and
 * checkInsertOrUpdate then picks insert or update. Both insert and update first run checkKindOf,
 * so kindof ends up holding a localized known kind, or is empty with the text moved to label.
 * resetKindOf turns localized kinds back into the English list.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.database.db;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.contact.model.EmailRow;
import jp.co.norlarel.mamedroid.fudemameapp.data.DataManager2;
import jp.co.norlarel.mamedroid.fudemameapp.api.http.CommonUtils;

import org.json.JSONObject;

public class Emails extends jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.Emails {

	public Emails() {
	}

	public Emails(jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.Emails emails) {
		super(emails);
	}

	/**
	 * Type codes 1, 2 and 4 index the system kind array at type minus one, so type 4 reads entry 3
	 * and the array needs at least four entries. Any other type leaves kindof unset and keeps the
	 * row's label, or a fixed fallback label when the row has none.
	 */
	public static Emails createFromSystem(Context context, EmailRow emailRow) {
		Emails emails = new Emails();
		String[] listData = context.getResources().getStringArray(R.array.email_kindof_system_arr);
		if (emailRow.getType() == 1 || emailRow.getType() == 2 || emailRow.getType() == 4) {
			emails.setKindof(listData[emailRow.getType() - 1]);
		} else {
			if (emailRow.getLabel() != null && !TextUtils.isEmpty(emailRow.getLabel())) {
				emails.setLabel(emailRow.getLabel());
			} else {
				emails.setLabel("その他");
			}
		}

		emails.setAddress(emailRow.getAddress());
		return emails;
	}

	/**
	 * Returns null for null input; otherwise Gson fills the base DAO entity and the copy
	 * constructor wraps it.
	 */
	public static Emails fromJson(JSONObject jsonObject) {
		if (jsonObject == null) return null;

		GsonBuilder jsonHelper = new GsonBuilder();
		jsonHelper.disableHtmlEscaping();
		jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.Emails emails = jsonHelper.create().fromJson(jsonObject.toString(), jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.Emails.class);
		return new Emails(emails);
	}

	public static Emails fromJson(JSONObject jsonObject, String contactId) {
		Emails emails =  fromJson(jsonObject);
		if (emails != null) {
			emails.setContacts_id(contactId);
		}
		return emails;
	}

	public Long insert(Context context){
		//区分の文字列を日本語の区分に変更
		checkKindOf(context);

		//データベースに登録
		return DataManager.getInstance(context).getDaoSession().getEmailsDao().insert(this);
	}

	public void delete(Context context){
		DataManager.getInstance(context).getDaoSession().getEmailsDao().delete(this);
	}

	public void update(Context context){
		//区分の文字列を日本語の区分に変更
		checkKindOf(context);

		//データベースを更新
		DataManager.getInstance(context).getDaoSession().getEmailsDao().update(this);
	}

	/**
	 * The localized value is computed before the emptiness check. Example: a known kind is
	 * replaced by its localized form and gets an empty label, while a kind missing from
	 * email_kindof_array ends with kindof empty and the text in label.
	 */
	public void checkKindOf(Context context){
		//区分の文字列を日本語の区分に変更
		String [] arrays = context.getResources().getStringArray(R.array.email_kindof_array);
		String kindof = DataManager2.getInstance(context).localizeEmailKind(getKindof());
		if (!TextUtils.isEmpty(getKindof())){
			setKindof(kindof);
			setLabel("");
		}
		if (!TextUtils.isEmpty(getKindof()) && !CommonUtils.containsIgnoreCase(arrays, getKindof())){
			String tempKindOf = getKindof();
			setKindof("");
			setLabel(tempKindOf);
		}
	}

	/**
	 * A non-empty contacts_id is taken as a row already stored, so it is updated; otherwise
	 * contactId is assigned before the insert so the new row is linked.
	 */
	public void checkInsertOrUpdate(Context context, String contactId){
		if (!TextUtils.isEmpty(getContacts_id())){
			update(context);
		} else {
			//IDを設定する
			setContacts_id(contactId);
			insert(context);
		}
	}

	/**
	 * 区分の文字列を英語の区分に戻す
	 */
	public void resetKindOf(Context context){

		// Runs the same two steps as checkKindOf against the English list. Known kinds are
		// reverse-mapped and clear label, and anything not in the English array moves to label.
		String [] arrays = context.getResources().getStringArray(R.array.email_kindof_array_eng);
		String tempKind = DataManager2.getInstance(context).reverseEmailKind(getKindof());
		if (!TextUtils.isEmpty(getKindof())){
			setKindof(tempKind);
			setLabel("");
		}
		if (!TextUtils.isEmpty(getKindof()) && !CommonUtils.containsIgnoreCase(arrays, getKindof())){
			String tempKindOf = getKindof();
			setKindof("");
			setLabel(tempKindOf);
		}
	}

}
