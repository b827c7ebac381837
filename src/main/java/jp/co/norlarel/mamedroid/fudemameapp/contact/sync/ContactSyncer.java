/*
 * Gives the path of the temporary folder used while importing phone contacts, built by string
 * concatenation onto StoragePaths.rootDir.
 */
package jp.co.norlarel.mamedroid.fudemameapp.contact.sync;

import jp.co.norlarel.mamedroid.fudemameapp.data.StoragePaths;

/**
 * Taking contacts over from the phone's address book.
 */
public class ContactSyncer {

    /**
     * The folder, ending with "/", where photos read from phone contacts are kept until the
     * contact is saved and its face picture copied into the contact's own folder.
     */
    public static String getSyncKey() {
        // Unlike the File-based helpers, this neither creates the folder nor adds a separator
        // between rootDir and "Temp".
        return StoragePaths.rootDir + "Temp/";
    }
}
