/*
 * Static helpers around contacts and their addresses, plus a few app-wide preference chores.
 * getEntry relies on findPrimaryIndex to choose which address to show. savePrimaryAddress keeps
 * that choice unique by rewriting every address's flag. Contact details come from the fields
 * mAddresses, mJointNames and mOrganization, which getAllInfo fills when addresses are still null.
 * Crash counts and the terminal id live in the default shared preferences and are written with
 * commit.
 */
package jp.co.norlarel.mamedroid.fudemameapp.export;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Address helpers shared by the address book and the address side.
 */
public class AddressRepository {

    /**
     * Puts the hyphen into a seven-digit Japanese postcode, e.g. "1234567" gives "123-4567".
     * Anything else, null included, is returned unchanged.
     */
    public static String formatPostcode(String postcode) {
        // matches needs the whole string to be exactly seven ASCII digits, so "123-4567" or
        // "123456" come back unchanged.
        if (postcode != null && postcode.matches("[0-9]{7}")) {
            return postcode.substring(0, 3) + "-" + postcode.substring(3);
        }
        return postcode;
    }

    /**
     * The part of an exported file's name that tells exports apart: an underscore and the local
     * time to the second, e.g. "_20240105123045".
     */
    public static String getFileSuffix() {
        // Locale.US keeps the digits ASCII under any device language. The time is in the device's
        // default time zone.
        return "_" + new java.text.SimpleDateFormat("yyyyMMddHHmmss", java.util.Locale.US).format(new java.util.Date());
    }

    /**
     * The working folder of a contact's new avatar and picture files (saving the contact copies
     * them to its own folder), created when missing; no trailing "/".
     */
    public static String getDirectory(Context context) {
        // Names the same Temp folder as StorageDirs.getImageFolderPath, but without a trailing
        // separator.
        java.io.File dir = new java.io.File(jp.co.norlarel.mamedroid.fudemameapp.data.StoragePaths.rootDir, "Temp");
        dir.mkdirs();
        return dir.getPath();
    }

    /**
     * Index in the contact's address list of its primary address (the first one flagged as the
     * default); 0 when none is flagged.
     */
    public static int findPrimaryIndex(jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.AppContacts contact) {
        if (contact.mAddresses != null) {
            for (int i = 0; i < contact.mAddresses.size(); i++) {
                // The flag is a Boolean that may be null; a null flag is treated as not the
                // default.
                Boolean isDefault = contact.mAddresses.get(i).getIsDefaultAddress();
                if (isDefault != null && isDefault) {
                    return i;
                }
            }
        }
        // 0 is also returned for a null or empty list, so callers check the size before indexing,
        // as getEntry does.
        return 0;
    }

    /**
     * Makes the address with the given id the contact's primary address: it is flagged as the
     * default and every other address of the contact is unflagged, in the database too.
     */
    public static void savePrimaryAddress(Context context, jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.AppContacts contact, Long addressId) {
        if (contact.mAddresses == null) return;
        for (jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.Addresses address : contact.mAddresses) {
            // An address with a null id is never flagged. When addressId matches no address, every
            // flag is cleared; for example, ids 1, 2, 3 with addressId 5 leave all three false.
            address.setIsDefaultAddress(address.getId() != null && address.getId().equals(addressId));
            // Every address is written back, whether or not its flag changed.
            address.update(context);
        }
    }

    /**
     * One contact as the address side reads it (null for null): url the name, thumbnail the postal
     * code and icon the address of its primary address, description the honorific, note/link/memo/
     * summary the company, departments 1 and 2 and title when the contact shows its organization,
     * items its joint names. Contact details not loaded yet are read from the database first.
     */
    public static jp.co.norlarel.mamedroid.fudemameapp.detail.GameEntry getEntry(jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.AppContacts contact) {
        if (contact == null) return null;
        // Details are loaded only for a saved contact (id not null) and once the Application has a
        // context. Otherwise missing addresses just leave zip and address null.
        if (contact.mAddresses == null && contact.getId() != null && jp.co.norlarel.mamedroid.fudemameapp.FudemameApp.getAppContext() != null) {
            contact.getAllInfo(jp.co.norlarel.mamedroid.fudemameapp.FudemameApp.getAppContext());
        }
        String last = contact.getLastname() == null ? "" : contact.getLastname();
        String first = contact.getFirstname() == null ? "" : contact.getFirstname();
        // For example, "Yamada" and "Taro" give "Yamada" + U+3000 + "Taro". If one part is empty
        // the other is used alone, and both empty give "".
        String name = (!last.isEmpty() && !first.isEmpty()) ? last + "\u3000" + first : last + first;
        String zip = null;
        String address = null;
        if (contact.mAddresses != null && !contact.mAddresses.isEmpty()) {
            jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.Addresses primary = contact.mAddresses.get(findPrimaryIndex(contact));
            zip = primary.getZipcode();
            StringBuilder text = new StringBuilder();
            // Region, city and street are joined with no separator, skipping nulls, and a
            // non-empty building follows after one ASCII space. For example, "Tokyo", "Minato",
            // "1-2" and "Tower" give "TokyoMinato1-2 Tower".
            for (String part : new String[]{primary.getRegion(), primary.getCity(), primary.getStreet()}) {
                if (part != null) text.append(part);
            }
            if (primary.getBuilding() != null && !primary.getBuilding().isEmpty()) {
                text.append(" ").append(primary.getBuilding());
            }
            address = text.toString();
        }
        java.util.ArrayList<jp.co.norlarel.mamedroid.fudemameapp.model.AddressField> jointNames = new java.util.ArrayList<>();
        if (contact.mJointNames != null) {
            for (jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.JointNames joint : contact.mJointNames) {
                // Each joint name is copied into an AddressField, keeping its database id.
                jointNames.add(new jp.co.norlarel.mamedroid.fudemameapp.model.AddressField(joint.getId(), joint.getLastname(), joint.getFirstname(),
                        joint.getLastkana(), joint.getFirstkana(), joint.getSuffix()));
            }
        }
        jp.co.norlarel.mamedroid.fudemameapp.detail.GameEntry entry = new jp.co.norlarel.mamedroid.fudemameapp.detail.GameEntry(
                name, null, contact.getSuffix(), zip, address, jointNames);
        // Boolean.TRUE.equals treats a null display flag as hidden, so none of the organization
        // fields are set.
        if (contact.mOrganization != null && Boolean.TRUE.equals(contact.mOrganization.getIsDisplay())) {
            entry.setNote(contact.mOrganization.getName());
            entry.setLink(contact.mOrganization.getDept1());
            entry.setMemo(contact.mOrganization.getDept2());
            entry.setSummary(contact.mOrganization.getTitle());
        }
        return entry;
    }

    /** getEntry of each contact, in order; an empty list for null. */
    public static java.util.List<jp.co.norlarel.mamedroid.fudemameapp.detail.GameEntry> getEntries(java.util.List<jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.AppContacts> contacts) {
        // A null contact in the list adds a null entry, because getEntry returns null for it.
        java.util.List<jp.co.norlarel.mamedroid.fudemameapp.detail.GameEntry> entries = new java.util.ArrayList<>();
        if (contacts != null) {
            for (jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.AppContacts contact : contacts) {
                entries.add(getEntry(contact));
            }
        }
        return entries;
    }

    /** The screen orientation now (Configuration.ORIENTATION_*), which the output menu lays out by. */
    public static int getSelectedMode(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    /**
     * Called from the crash handler: counts the crash and keeps its time in the preferences, and
     * writes it to the log.
     */
    public static void reportCrash(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key reads as 0, so the first crash is recorded as 1.
        int count = pref.getInt("PREF_CRASH_COUNT", 0) + 1;
        long time = System.currentTimeMillis();
        // commit writes synchronously, so the count and time are on disk before the method
        // returns, even if the process ends right after.
        pref.edit().putInt("PREF_CRASH_COUNT", count).putLong("PREF_CRASH_TIME", time).commit();
        AppLog.log("AddressRepository", "crash #" + count + " at " + time);
    }

    /**
     * This install's terminal id (push registration): made once and kept in the preferences
     * ("PREF_TERMINAL_ID"). Null before the Application has started.
     */
    public static String getTerminalId() {
        Context context = jp.co.norlarel.mamedroid.fudemameapp.FudemameApp.getAppContext();
        if (context == null) {
            return null;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String terminalId = pref.getString("PREF_TERMINAL_ID", null);
        if (terminalId == null) {
            // A random UUID; later calls return the stored value for as long as the preference
            // remains.
            terminalId = java.util.UUID.randomUUID().toString();
            pref.edit().putString("PREF_TERMINAL_ID", terminalId).commit();
        }
        return terminalId;
    }

    /** Called after a push notification was shown: writes it to the log. */
    public static void onPushNotified(Context context) {
        AppLog.log("AddressRepository", "push notification shown");
    }
}
