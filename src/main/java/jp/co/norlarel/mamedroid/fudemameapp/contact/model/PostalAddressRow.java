/*
 * Loads a contact's structured postal addresses from the contacts provider and formats each one as
 * multi-line text. loadPostalAddresses fills one row per address with its type, label and address
 * parts. toString joins the parts that are not null in a fixed order.
 */
package jp.co.norlarel.mamedroid.fudemameapp.contact.model;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;

import java.util.ArrayList;

import jp.co.norlarel.mamedroid.fudemameapp.export.AppLog;

public class PostalAddressRow extends ContactDataRow {

    private String label;
    private String street;
    private String poBox;
    private String city;
    private String region;
    private String postcode;
    private String country;

    private int type;

    /**
     * Selects the contact's data rows whose MIME type is the structured-postal item type, so other
     * kinds of data for the same contact are skipped. Because of the null check in the loop
     * condition, a null cursor simply gives an empty list. Any exception is logged and the rows
     * read before it are returned. Try-with-resources closes the cursor.
     */
    public static ArrayList<PostalAddressRow> loadPostalAddresses(final long id, ContentResolver resolver) {

        ArrayList<PostalAddressRow> list = new ArrayList<>();
        String where = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
        String[] params = new String[]{String.valueOf(id), ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE};

        try (Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI,
                null,
                where,
                params,
                null)) {
            while (cursor != null && cursor.moveToNext()) {
                PostalAddressRow row = new PostalAddressRow();
                // common info
                row.setDataId(cursor.getInt(cursor.getColumnIndex(ContactsContract.Data._ID)));
                row.setContactId(cursor.getInt(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID)));
                row.setRawContactId(cursor.getInt(cursor.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID)));
                // postal address
                row.setType(cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE)));
                row.setLabel(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.LABEL)));
                row.setPoBox(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POBOX)));
                row.setStreet(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET)));
                row.setCity(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY)));
                row.setRegion(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION)));
                row.setPostcode(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE)));
                row.setCountry(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY)));
                // The neighborhood column is read, but setUnusedValue drops it, so it appears
                // neither in the row nor in toString.
                row.setUnusedValue(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD)));
                list.add(row);
            }
        } catch (Exception e) {
            AppLog.log(PostalAddressRow.class.toString(), e.toString());
        }

        return list;
    }

    public void setUnusedValue(String value) {
        // 値は保持しない
    }

    public String getCountry() {
        return country;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getPoBox() {
        return poBox;
    }

    public String getStreet() {
        return street;
    }

    public String getCity() {
        return city;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setPoBox(String poBox) {
        this.poBox = poBox;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setLabel(String s) {
        this.label = s;
    }

    public String getLabel() {
        return this.label;
    }

    public String getRegion() {
        return this.region;
    }

    /**
     * Builds the text in this order, skipping null parts: PO box, street, city, region, postcode,
     * country. PO box and street each end in a line break, city is followed by a comma and a
     * space, region and postcode are each followed by a space, and country ends the text. For
     * example, street 1 Main St, city Springfield, region IL, postcode 62701 and country US give
     * "1 Main St", a line break, then "Springfield, IL 62701 US". An empty part is not null, so it
     * still adds its separator. If every part is null, the result is an empty string. Label and
     * type are not included.
     */
    @NonNull
    @Override
    public String toString() {
        final String n = "\n";
        final String s = ", ";
        String ostr = "";

        if (this.getPoBox() != null) {
            ostr += this.getPoBox() + n;
        }
        if (this.getStreet() != null) {
            ostr += this.getStreet() + n;
        }
        if (this.getCity() != null) {
            ostr += this.getCity() + s;
        }
        if (this.getRegion() != null) {
            ostr += this.getRegion() + " ";
        }
        if (this.getPostcode() != null) {
            ostr += this.getPostcode() + " ";
        }
        if (this.getCountry() != null) {
            ostr += this.getCountry();
        }

        return ostr;
    }
}
