/*
 * Holds one Parcelable entry made of text fields, boolean flags, a row id and a list of
 * AddressField items, so it can be passed between Android components. An entry is built either
 * from values, through the public constructor and populate, or from a Parcel, through CREATOR and
 * the Parcel constructor. writeToParcel and the Parcel constructor walk the fields in the same
 * fixed order, so the two must always change together. Item access goes through getItemCount and
 * getItem, which read the list that populate or the Parcel fills.
 */
package jp.co.norlarel.mamedroid.fudemameapp.detail;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import jp.co.norlarel.mamedroid.fudemameapp.model.AddressField;

public class GameEntry implements Parcelable {

    /**
     * Android calls this to rebuild entries from a Parcel; newArray returns an array of the given
     * size whose slots are all null.
     */
    public static final Parcelable.Creator<GameEntry> CREATOR = new Parcelable.Creator<GameEntry>() {
        @Override
        public GameEntry createFromParcel(Parcel in) {
            return new GameEntry(in);
        }
        @Override
        public GameEntry[] newArray(int i) {
            return new GameEntry[i];
        }
    };

    private String link;
    private String summary;
    private String note;
    private String memo;

    public String getLink() {
        return this.link;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getSummary() {
        return this.summary;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getMemo() {
        return this.memo;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return this.note;
    }

    public void setDirty(boolean value) {
        this.dirty = value;
    }

    public void setSelected(boolean value) {
        this.selected = value;
    }

    public void setArchived(boolean value) {
        this.archived = value;
    }

    public void setLoaded(boolean value) {
        this.loaded = value;
    }

    public void setLink(String link) {
        this.link = link;
    }

    private boolean locked;
    private boolean hidden;

    private String url;
    private String title;
    private String subtitle;
    private String description;
    private boolean checked;
    private boolean starred;
    private String icon;
    private String tag;
    private String thumbnail;
    private boolean expanded;
    private String remark;
    private String caption;
    private boolean visible;
    private boolean enabled;
    private boolean pinned;
    private boolean selected;
    private boolean archived;
    private boolean loaded;
    private boolean dirty;
    private ArrayList<AddressField> items;

    private Long rowId;

    /**
     * A null list counts as zero items, so callers can loop from 0 to this count without a null
     * check.
     */
    public int getItemCount() {
        int result = 0;
        if (items == null) {
            result = 0;
        } else {
            result = items.size();
        }
        return result;
    }

    /**
     * Passes empty strings for caption, remark, tag, note, summary, link and memo, so those start
     * as "" rather than null, and all flags take populate's defaults.
     */
    public GameEntry(String url, String subtitle, String description, String thumbnail, String icon, ArrayList<AddressField> items) {
        this.populate(url, subtitle, description, thumbnail, icon, items, "", "", "", "", "", "", "");
    }

    public String getIcon() {
        return this.icon;
    }

    public String getUrl() {
        return this.url;
    }

    public String getDescription() {
        return this.description;
    }

    public String getThumbnail() {
        return this.thumbnail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null rowId is written as 0 and a null title as "", so after a round trip a missing id
        // reads back as 0L and the title is never null.
        dest.writeLong(this.rowId == null ? 0 : rowId);
        dest.writeString(this.title == null ? "" : title);
        dest.writeString(this.url);
        dest.writeString(this.subtitle);
        // Flags travel as ints, 1 for true and 0 for false, because the reader rebuilds them by
        // comparing with 1.
        dest.writeInt(this.hidden ? 1 : 0);
        dest.writeString(this.thumbnail);
        dest.writeInt(this.starred ? 1 : 0);
        dest.writeString(this.icon);
        dest.writeInt(this.expanded ? 1 : 0);
        // Each AddressField is written through its own Parcelable code; the reader must use
        // createTypedArrayList with AddressField.CREATOR at this same position.
        dest.writeTypedList(this.items);
        dest.writeInt(this.checked ? 1 : 0);
        dest.writeString(description);
        dest.writeInt(this.visible ? 1 : 0);
        dest.writeString(this.remark);
        dest.writeInt(this.enabled ? 1 : 0);
        dest.writeString(this.caption);
        dest.writeInt(this.locked ? 1 : 0);
        dest.writeString(this.tag);
        dest.writeInt(this.pinned ? 1 : 0);
        dest.writeString(this.note);
        dest.writeInt(this.selected ? 1 : 0);
        dest.writeString(this.summary);
        dest.writeInt(this.archived ? 1 : 0);
        dest.writeString(this.link);
        dest.writeInt(this.loaded ? 1 : 0);
        dest.writeString(this.memo);
        dest.writeInt(this.dirty ? 1 : 0);
    }

    /**
     * Reads in exactly the order writeToParcel writes; a field added in one place but not the
     * other shifts every later read, so values land in the wrong fields.
     */
    public GameEntry(Parcel in) {
        this.rowId = in.readLong();
        this.title = in.readString();
        this.url = in.readString();
        this.subtitle = in.readString();
        // Any int other than 1 reads back as false.
        this.hidden = (in.readInt() == 1) ? true : false;
        this.thumbnail = in.readString();
        this.starred = (in.readInt() == 1) ? true : false;
        this.icon = in.readString();
        this.expanded = (in.readInt() == 1) ? true : false;
        this.items = in.createTypedArrayList(AddressField.CREATOR);
        this.checked = (in.readInt() == 1) ? true : false;
        this.description = in.readString();
        this.visible = (in.readInt() == 1) ? true : false;
        this.remark = in.readString();
        this.enabled = (in.readInt() == 1) ? true : false;
        this.caption = in.readString();
        this.locked = (in.readInt() == 1) ? true : false;
        this.tag = in.readString();

        this.pinned = (in.readInt() == 1) ? true : false;
        this.note = in.readString();
        this.selected = (in.readInt() == 1) ? true : false;
        this.summary = in.readString();
        this.archived = (in.readInt() == 1) ? true : false;
        this.link = in.readString();
        this.loaded = (in.readInt() == 1) ? true : false;
        this.memo = in.readString();
        this.dirty = (in.readInt() == 1) ? true : false;
    }

    /**
     * An out-of-range position prints the stack trace and returns null instead of throwing; for a
     * 3-item list, position 3 gives null.
     */
    public AddressField getItem(int position) {
        try {
            return this.items.get(position);
        } catch (IndexOutOfBoundsException ioobe) {
            ioobe.printStackTrace();
            return null;
        }
    }

    private void populate(String url, String subtitle, String description, String thumbnail, String icon, ArrayList<AddressField> items,
                          String caption, String remark, String tag, String note, String summary, String link, String memo) {
        this.url = url;
        this.subtitle = subtitle;
        this.description = description;
        this.thumbnail = thumbnail;
        this.icon = icon;
        // Empties any list already held before the new one replaces it.
        if (this.items != null && this.items.size() > 0) {
            this.items.clear();
        }
        // A null argument becomes an empty list, so items is non-null after populate and
        // getItemCount returns 0.
        ArrayList<AddressField> addresses = items;
        if (items == null) {
            addresses = new ArrayList<>();
        }
        // Copies into a fresh ArrayList, so adding to or removing from the caller's list later
        // does not change this entry; the AddressField objects themselves are shared.
        this.items = new ArrayList<>(addresses);
        this.caption = caption;
        this.remark = remark;
        this.tag = tag;
        this.note = note;
        this.summary = summary;
        this.link = link;
        // Values built through populate start checked, starred, expanded and visible, with every
        // other flag false.
        this.checked = true;
        this.starred = true;
        this.expanded = true;
        this.visible = true;
        this.dirty = false;
        this.loaded = false;
        this.archived = false;
        this.selected = false;
        this.enabled = false;
        this.pinned = false;
        this.locked = false;
        this.hidden = false;
        this.memo = memo;
    }
}
