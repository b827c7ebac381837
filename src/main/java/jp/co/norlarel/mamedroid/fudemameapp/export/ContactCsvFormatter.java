/*
 * Turns a list of contacts into CSV text with a fixed column layout. computeMaxCounts scans the
 * whole list for the largest number of addresses, telephones, emails, web URLs and joint names any
 * one contact has, and toCsv stores those maxima in instance fields and emits the header row.
 * toRow then emits one data row padded to the same width. Because toRow reads the counts left by
 * the last toCsv or computeMaxCounts call, the same instance must run toCsv on the full list
 * before any toRow, or rows lose their repeated sections. Cells are joined and quoted by
 * CsvRowBuilder.
 */
package jp.co.norlarel.mamedroid.fudemameapp.export;

import android.text.TextUtils;

import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.AppContacts;

/**
 * An instance carries the counts of the last list it measured, so its header and rows only line up
 * when both are produced for the same list.
 */
public class ContactCsvFormatter {
    /**
     * Largest per-contact sizes found by computeMaxCounts; each one sets how many groups of
     * columns toCsv and toRow emit for that kind, and all stay 0 until the first measurement.
     */
    private int addressCount = 0;
    private int telephoneCount = 0;
    private int emailCount = 0;
    private int weburlCount = 0;
    private int jointNameCount = 0;

    private static final Pattern HONORIFIC_MATCHER =
            Pattern.compile("様|殿|先生|御中|行|宛|君|さん|ちゃん|くん");
    private static final Pattern ADDRESS_PREFMATCHER =
            Pattern.compile("^(東京都|北海道|(?:京都|大阪)府|.{2,3}県)");
    private static final Pattern ADDRESS_CITYMATCHER =
            Pattern.compile(".*[市区郡町村].*[市区郡町村]");
    private static final Pattern ADDRESS_KUMATCHER =
            Pattern.compile("[市区郡町村]$");
    private static final Pattern ADDRESS_SUFFIXMATCHER =
            Pattern.compile(".*[0-9]$");
    private static final Pattern ADDRESS_SHIMATCHER =
            Pattern.compile("^(?!.*(余市町|上市町|下市町|市川三郷町|市川町|市貝町|余市郡|高市郡)).*(?=市川市|(野々|[四廿]日)市市|.{1,6}市)");
    private static final Pattern ADDRESS_SHINAMEMATCHER =
            Pattern.compile("市川市|(野々|[四廿]日)市市|.{1,6}市");
    private static final Pattern ADDRESS_SHIKUMATCHER =
            Pattern.compile("余市町|上市町|下市町|市川三郷町|市川町|市貝町|余市郡|高市郡");
    private static final Pattern ADDRESS_GUNMATCHER =
            Pattern.compile("^(?!.*上郡町).*(?=.{1,5}郡)");
    private static final Pattern ADDRESS_GUNNAMEMATCHER =
            Pattern.compile(".{1,5}郡");
    private static final Pattern ADDRESS_NGGKMATCHER =
            Pattern.compile("上郡町");
    private static final Pattern ADDRESS_CODERYOMATCHER =
            Pattern.compile("([-\u30fc\u2010\uff0d\uff5e-\uff70~][0-9０-９]{1,4})|[0-9０-９]{1,4}(号|番地|番|丁目)");
    private static final Pattern ADDRESS_GOSHITSUMATCHER =
            Pattern.compile("号室");
    private static final Pattern ADDRESS_BUILDINGMATCHER =
            Pattern.compile("(マンション|ビル|アパート|ハイツ|ハイム|レジデンス|メゾン|コーポ)");

    private static final Pattern EMAIL_MATCHER =
            Pattern.compile("^[a-zA-Z0-9.!#$%&\'*+/=?^_`{|}~-]+@[a-zA-Z0-9-]+(?:\\.[a-zA-Z0-9-]+)*$");
    private static final Pattern TELEPHONE_MATCHER =
            Pattern.compile("^[0-9]{2,4}-[0-9]{2,4}-[0-9]{3,4}$");
    private static final Pattern WEBURL_MATCHER =
            Pattern.compile("^(https?|ftp)(:\\/\\/[-_.!~*\\'()a-zA-Z0-9;\\/?:\\@&=+\\$,%#]+)$");
    private static final Pattern ADDRESS_ZIPCODE_MATCHER =
            Pattern.compile("^[0-9]{3}-[0-9]{4}$");
    private static final Pattern KANA_SHIELD_MATCHER =
            Pattern.compile(".*(かぶしきがいしゃ|カブシキガイシャ|ｶﾌﾞｼｷｶﾞｲｼｬ).*");
    private static final Pattern GROUP_MATCHER =
            Pattern.compile("(株式会社|\\(株\\)|有限|\\(有\\)|事業所|事務所)");
    private static final Pattern DEPART_MATCHER =
            Pattern.compile("営業|企画|品質管理|開発|経理|会計|総務|人事|庶務|工場");
    private static final Pattern ROLE_MATCHER =
            Pattern.compile(".*(社長|CEO|取締役|部長|課長|係長|主任|次長|店長|工場長|班長|室長).*");
    private static final Pattern CARRIER_MATCHER =
            Pattern.compile("携帯|TEL|FAX");
    private static final Pattern URL_MATCHER =
            Pattern.compile("ブログ|ホームページ");
    private static final Pattern ZODIAC_MATCHER =
            Pattern.compile("山羊座|水瓶座|魚座|牡羊座|牡牛座|双子座|蟹座|獅子座|乙女座|天秤座|蠍座|射手座");
    private static final Pattern ANIMAL_MATCHER =
            Pattern.compile("[子丑寅卯辰巳午未申酉戌亥]");
    private static final Pattern GROUP_TYPE_MATCHER =
            Pattern.compile("自宅|会社|勤務先|印刷|友人|友達|同僚|親戚|学校|職場");
    private static final Pattern BIRTHDAY_MATCHER =
            Pattern.compile("^([0-9]{4}/[01]?[0-9]/[0123]?[0-9])");
    private static final Pattern GENDER_MATCHER =
            Pattern.compile("男|男性|女|女性|male|female");

    private static final Pattern EMAIL_KEYWORD = Pattern.compile("^メールアドレス[0-9]+$");
    private static final Pattern EMAIL_GROUP_TYPE_KEYWORD = Pattern.compile("^分類\\(メールアドレス\\)[0-9]+$");
    private static final Pattern WEBURL_KEYWORD = Pattern.compile("^Webサイト[0-9]+$");
    private static final Pattern WEBURL_GROUP_TYPE_KEYWORD = Pattern.compile("^分類\\(Webサイト\\)[0-9]+$");

    private static final Pattern ZIPCODE_KEYWORD = Pattern.compile("^郵便番号[0-9]+$");
    private static final Pattern PREF_KEYWORD = Pattern.compile("^都道府県[0-9]+$");
    private static final Pattern CITY_KEYWORD = Pattern.compile("^市区町村[0-9]+$");
    private static final Pattern STREET_KEYWORD = Pattern.compile("^地名番地[0-9]+$");
    private static final Pattern BUILDING_KEYWORD = Pattern.compile("^ビル名[0-9]+$");
    private static final Pattern STATION_KEYWORD = Pattern.compile("^最寄り駅名[0-9]+$");
    private static final Pattern ADDRESS_GROUP_TYPE_KEYWORD = Pattern.compile("^分類\\(住所\\)[0-9]+$");

    private static final Pattern TELEPHONE_KEYWORD = Pattern.compile("^電話番号[0-9]+$");
    private static final Pattern TELEPHONE_GROUP_TYPE_KEYWORD = Pattern.compile("^分類\\(電話番号\\)[0-9]+$");

    public ContactCsvFormatter() {
    }

    /**
     * Builds one data row whose cells follow the header order of toCsv: 3 name cells, 5
     * organization cells, then 7 per address, 2 per telephone, 2 per email, 2 per web URL and 3
     * per joint name slot. A contact with fewer entries than a count gets blank cells for the
     * missing slots, and one with more entries than the count has the extra ones dropped. contacts
     * must not be null.
     */
    public String toRow(AppContacts contacts) {
        CsvRowBuilder builder = new CsvRowBuilder();

        // Last and first name are joined with one space; e.g. last "A" and first "B" give "A B", a
        // first name alone gives " B", and neither gives an empty cell.
        String name = "";

        if (!TextUtils.isEmpty(contacts.getLastname())) {
            name = name + contacts.getLastname();
        }
        if (!TextUtils.isEmpty(contacts.getFirstname())) {
            name = name + " " + contacts.getFirstname();
        }
        // Every cell is added with quoting forced, so non-empty values come out wrapped in double
        // quotes and empty ones stay as nothing between commas.
        builder.add(name, true);

        // The reading is joined the same way as the name, last part first.
        String furigana = "";
        if (!TextUtils.isEmpty(contacts.getLastkana())) {
            furigana = furigana + contacts.getLastkana();
        }
        if (!TextUtils.isEmpty(contacts.getFirstkana())) {
            furigana = furigana + " " + contacts.getFirstkana();
        }
        builder.add(furigana, true);
        builder.add(((!TextUtils.isEmpty(contacts.getSuffix())) ? contacts.getSuffix() : ""), true);

        // organization
        builder.add(((contacts.mOrganization != null && !TextUtils.isEmpty(contacts.mOrganization.getName())) ? contacts.mOrganization.getName() : ""), true);
        // Like the name cell above, each organization cell checks mOrganization for null, so a
        // contact without one still gets five empty cells and later columns keep their header
        // offsets.
        builder.add(((contacts.mOrganization != null && !TextUtils.isEmpty(contacts.mOrganization.getKana())) ? contacts.mOrganization.getKana() : ""), true);
        builder.add(((contacts.mOrganization != null && !TextUtils.isEmpty(contacts.mOrganization.getDept1())) ? contacts.mOrganization.getDept1() : ""), true);
        builder.add(((contacts.mOrganization != null && !TextUtils.isEmpty(contacts.mOrganization.getDept2())) ? contacts.mOrganization.getDept2() : ""), true);
        builder.add(((contacts.mOrganization != null && !TextUtils.isEmpty(contacts.mOrganization.getTitle())) ? contacts.mOrganization.getTitle() : ""), true);

        // Worked example: with addressCount 2 and a contact holding one address, slot 0 writes its
        // seven fields and slot 1 falls to the else branch, writing seven blanks; a null list is
        // padded the same way.
        for (int i = 0; i < addressCount; i++) {
            if (contacts.mAddresses != null && contacts.mAddresses.size() > i) {
                builder.add((!TextUtils.isEmpty(contacts.mAddresses.get(i).getZipcode()) ? contacts.mAddresses.get(i).getZipcode() : ""), true);
                builder.add((!TextUtils.isEmpty(contacts.mAddresses.get(i).getRegion()) ? contacts.mAddresses.get(i).getRegion() : ""), true);
                builder.add((!TextUtils.isEmpty(contacts.mAddresses.get(i).getCity()) ? contacts.mAddresses.get(i).getCity() : ""), true);
                builder.add((!TextUtils.isEmpty(contacts.mAddresses.get(i).getStreet()) ? contacts.mAddresses.get(i).getStreet() : ""), true);
                builder.add((!TextUtils.isEmpty(contacts.mAddresses.get(i).getBuilding()) ? contacts.mAddresses.get(i).getBuilding() : ""), true);
                builder.add((!TextUtils.isEmpty(contacts.mAddresses.get(i).getStation()) ? contacts.mAddresses.get(i).getStation() : ""), true);
                builder.add((!TextUtils.isEmpty(contacts.mAddresses.get(i).getKindof()) ? contacts.mAddresses.get(i).getKindof() : ""), true);
            } else {
                // The seven blanks must match the seven address headers, or every later column
                // shifts.
                builder.add("", true);
                builder.add("", true);
                builder.add("", true);
                builder.add("", true);
                builder.add("", true);
                builder.add("", true);
                builder.add("", true);
            }
        }

        // Telephone, email and web URL slots each write the value and its kind, with two blanks
        // per missing slot.
        for (int i = 0; i < telephoneCount; i++) {
            if (contacts.mTelephones != null && contacts.mTelephones.size() > i) {
                builder.add((!TextUtils.isEmpty(contacts.mTelephones.get(i).getNumber()) ? contacts.mTelephones.get(i).getNumber() : ""), true);
                builder.add((!TextUtils.isEmpty(contacts.mTelephones.get(i).getKindof()) ? contacts.mTelephones.get(i).getKindof() : ""), true);
            } else {
                builder.add("", true);
                builder.add("", true);
            }
        }

        for (int i = 0; i < emailCount; i++) {
            if (contacts.mEmails != null && contacts.mEmails.size() > i) {
                builder.add((!TextUtils.isEmpty(contacts.mEmails.get(i).getAddress()) ? contacts.mEmails.get(i).getAddress() : ""), true);
                builder.add((!TextUtils.isEmpty(contacts.mEmails.get(i).getKindof()) ? contacts.mEmails.get(i).getKindof() : ""), true);
            } else {
                builder.add("", true);
                builder.add("", true);
            }
        }

        for (int i = 0; i < weburlCount; i++) {
            if (contacts.mWeburls != null && contacts.mWeburls.size() > i) {
                builder.add((!TextUtils.isEmpty(contacts.mWeburls.get(i).getUrl()) ? contacts.mWeburls.get(i).getUrl() : ""), true);
                builder.add((!TextUtils.isEmpty(contacts.mWeburls.get(i).getKindof()) ? contacts.mWeburls.get(i).getKindof() : ""), true);
            } else {
                builder.add("", true);
                builder.add("", true);
            }
        }

        // Joint name slots write name, reading and suffix, building name and reading with the same
        // space-joined rule as the main name.
        for (int i = 0; i < jointNameCount; i++) {
            if (contacts.mJointNames != null && contacts.mJointNames.size() > i) {
                String jointname = "";
                if (!TextUtils.isEmpty(contacts.mJointNames.get(i).getLastname())) {
                    jointname = jointname + contacts.mJointNames.get(i).getLastname();
                }
                if (!TextUtils.isEmpty(contacts.mJointNames.get(i).getFirstname())) {
                    jointname = jointname + " " + contacts.mJointNames.get(i).getFirstname();
                }
                builder.add(jointname, true);

                String jointkana = "";
                if (!TextUtils.isEmpty(contacts.mJointNames.get(i).getLastkana())) {
                    jointkana = jointkana + contacts.mJointNames.get(i).getLastkana();
                }
                if (!TextUtils.isEmpty(contacts.mJointNames.get(i).getFirstkana())) {
                    jointkana = jointkana + " " + contacts.mJointNames.get(i).getFirstkana();
                }
                builder.add(jointkana, true);

                builder.add((!TextUtils.isEmpty(contacts.mJointNames.get(i).getSuffix()) ? contacts.mJointNames.get(i).getSuffix() : ""), true);
            } else {
                builder.add("", true);
                builder.add("", true);
                builder.add("", true);
            }
        }

        // Cells are joined with commas and no line terminator; the caller adds one.
        return builder.build();
    }

    /**
     * Measures the list, storing the counts that later toRow calls rely on, and returns the header
     * row. For example, if the largest contact has 2 addresses and 1 telephone, the header has 8
     * fixed columns, then 14 address columns numbered 1 and 2, then 2 telephone columns, 24 in
     * all.
     */
    public String toCsv(List<AppContacts> list) {
        // A null or empty list gives null and leaves the counts from any earlier call untouched.
        if (list == null || list.isEmpty()) {
            return null;
        }
        // Must run before the header loops below, since they read the counts it sets.
        computeMaxCounts(list);

        CsvRowBuilder builder = new CsvRowBuilder();

        // name
        builder.add("氏名", true);
        builder.add("フリガナ", true);
        builder.add("敬称", true);

        // organization
        builder.add("勤務先名", true);
        builder.add("フリガナ(勤務先)", true);
        builder.add("部署名1", true);
        builder.add("部署名2", true);
        builder.add("役職", true);

        String[] addressKeys = {
                "郵便番号%d",
                "都道府県%d",
                "市区町村%d",
                "地名番地%d",
                "ビル名%d",
                "最寄り駅名%d",
                "分類(住所)%d"
        };
        for (int i = 0; i < addressCount; i++) {
            for (String key : addressKeys) {
                // Locale.US keeps %d in ASCII digits whatever the device locale, so each label
                // ends in 1, 2 and so on.
                builder.add(String.format(Locale.US, key, i + 1), true);
            }
        }

        String[] telKeys = {
                "電話番号%d",
                "分類(電話番号)%d"
        };
        for (int i = 0; i < telephoneCount; i++) {
            for (String key : telKeys) {
                builder.add(String.format(Locale.US, key, i + 1), true);
            }
        }

        String[] mailKeys = {
                "メールアドレス%d",
                "分類(メールアドレス)%d"
        };
        for (int i = 0; i < emailCount; i++) {
            for (String key : mailKeys) {
                builder.add(String.format(Locale.US, key, i + 1), true);
            }
        }

        String[] urlKeys = {
                "Webサイト%d",
                "分類(Webサイト)%d"
        };
        for (int i = 0; i < weburlCount; i++) {
            for (String key : urlKeys) {
                builder.add(String.format(Locale.US, key, i + 1), true);
            }
        }

        // For joint names the slot number sits inside the parentheses of the label rather than at
        // its end.
        String[] jointNameKeys = {
                "氏名(連名%d)",
                "フリガナ(連名%d)",
                "敬称(連名%d)"
        };
        for (int i = 0; i < jointNameCount; i++) {
            for (String key : jointNameKeys) {
                builder.add(String.format(Locale.US,key, i + 1), true);
            }
        }
        return builder.build();
    }

    /**
     * Resets the five counts, then raises each to the largest list size seen. Null lists count as
     * zero, so if no contact has entries of a kind, no columns of that kind are emitted. list must
     * not be null; toCsv already calls this.
     */
    public void computeMaxCounts(List<AppContacts> list) {
        addressCount = 0;
        emailCount = 0;
        telephoneCount = 0;
        weburlCount = 0;
        jointNameCount = 0;

        for (AppContacts contacts : list) {
            if (contacts.mAddresses != null && addressCount < contacts.mAddresses.size()) {
                addressCount = contacts.mAddresses.size();
            }
            if (contacts.mEmails != null && emailCount < contacts.mEmails.size()) {
                emailCount = contacts.mEmails.size();
            }
            if (contacts.mTelephones != null && telephoneCount < contacts.mTelephones.size()) {
                telephoneCount = contacts.mTelephones.size();
            }
            if (contacts.mWeburls != null && weburlCount < contacts.mWeburls.size()) {
                weburlCount = contacts.mWeburls.size();
            }
            if (contacts.mJointNames != null && jointNameCount < contacts.mJointNames.size()) {
                jointNameCount = contacts.mJointNames.size();
            }
        }
    }
}
