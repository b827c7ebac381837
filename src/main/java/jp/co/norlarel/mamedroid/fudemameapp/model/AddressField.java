/*
 * Carries one joint name between screens as a Parcelable and formats it for display. Values arrive
 * through a constructor or a parcel and are only read after that. writeToParcel and the parcel
 * constructor must keep the same field order (id, family, given, family kana, given kana,
 * honorific), or values land in the wrong fields.
 */
package jp.co.norlarel.mamedroid.fudemameapp.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One joint name (連名) of a contact: family and given name with their kana and the honorific.
 * getText is the name as printed, getSubText its honorific.
 */
public class AddressField implements Parcelable {

    /**
     * Android uses CREATOR to rebuild an AddressField from a parcel or to size an array of them.
     */
    public static final Parcelable.Creator<AddressField> CREATOR = new Parcelable.Creator<AddressField>() {
        @Override
        public AddressField createFromParcel(Parcel in) {
            return new AddressField(in);
        }
        @Override
        public AddressField[] newArray(int i) {
            return new AddressField[i];
        }
    };

    private Long id;
    private String lastName;
    private String firstName;
    private String lastKana;
    private String firstKana;
    private String honorific;

    /**
     * Leaves every field null, so getText returns null.
     */
    public AddressField() {
    }

    public AddressField(Long id, String lastName, String firstName, String lastKana, String firstKana, String honorific) {
        this.id = id;
        this.lastName = lastName;
        this.firstName = firstName;
        this.lastKana = lastKana;
        this.firstKana = firstKana;
        this.honorific = honorific;
    }

    public Long getId() {
        return this.id;
    }

    public String getLastName() {
        return this.lastName;
    }

    public String getFirstName() {
        return this.firstName;
    }

    public String getLastKana() {
        return this.lastKana;
    }

    public String getFirstKana() {
        return this.firstKana;
    }

    public String getHonorific() {
        return this.honorific;
    }

    /**
     * The name as printed: family and given name split by a full-width space, or whichever of
     * the two is set; null when neither is.
     */
    public String getText() {
        boolean hasLast = lastName != null && !lastName.isEmpty();
        boolean hasFirst = firstName != null && !firstName.isEmpty();
        if (hasLast && hasFirst) {
            return lastName + "\u3000" + firstName;
        }
        // Empty strings count as unset. For example, given name "Taro" with an empty family name
        // gives "Taro".
        return hasLast ? lastName : (hasFirst ? firstName : null);
    }

    /**
     * Returns the same value as getHonorific.
     */
    public String getSubText() {
        return this.honorific;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue rather than writeLong, so a null id survives the round trip.
        dest.writeValue(this.id);
        dest.writeString(this.lastName);
        dest.writeString(this.firstName);
        dest.writeString(this.lastKana);
        dest.writeString(this.firstKana);
        dest.writeString(this.honorific);
    }

    protected AddressField(Parcel in) {
        // readValue needs a class loader. The cast matches the boxed Long that writeValue stored,
        // or null.
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.lastName = in.readString();
        this.firstName = in.readString();
        this.lastKana = in.readString();
        this.firstKana = in.readString();
        this.honorific = in.readString();
    }
}
