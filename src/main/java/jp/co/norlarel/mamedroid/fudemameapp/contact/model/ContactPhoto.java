/*
 * Opens the photo of the contact whose id this row carries, preferring the full-size display photo
 * and falling back to the provider's thumbnail stream.
 */
package jp.co.norlarel.mamedroid.fudemameapp.contact.model;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.IOException;
import java.io.InputStream;

public class ContactPhoto extends ContactDataRow {

    public InputStream openPhotoStream(ContentResolver contentResolver) {

        Uri contentUri = ContactsContract.Contacts.CONTENT_URI;

        // 連絡先ID取得
        int contactId = this.getContactId();
        Uri uri = ContentUris.withAppendedId(contentUri, contactId);

        Uri photoUri = Uri.withAppendedPath(uri, ContactsContract.Contacts.Photo.DISPLAY_PHOTO);
        InputStream photoInputStream = null;

        try {
            // Opening fails with an IOException when no display photo exists; the fallback then
            // returns the thumbnail or null. The caller must close whatever stream comes back.
            photoInputStream = contentResolver.openAssetFileDescriptor(photoUri, "r").createInputStream();

        } catch (IOException e) {
            // 写真は登録されていない
            photoInputStream = ContactsContract.Contacts.openContactPhotoInputStream(contentResolver, uri);
        }
        return photoInputStream;
    }
}
