/*
 * Pairs two contact records, current and updated, with a JSON payload; the photo managers read
 * both records.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.database.sync;

import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.AppContacts;

import org.json.JSONObject;

public class ContactSyncPair {
    public AppContacts current;
    public AppContacts updated;
    public JSONObject payload;
}
