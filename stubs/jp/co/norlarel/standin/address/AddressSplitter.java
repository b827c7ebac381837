package jp.co.norlarel.standin.address;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the native address splitter behind jp.co.norlarel.collection.MrnAddrSeparator. It
 * splits a Japanese address into prefecture, city (市, 特別区, 郡+町村 or 町村), ward of a designated
 * city (word), town, block numbers (addrCode: digits with 丁目/番地/番/号/-) and the rest
 * (residence: building and room). Parts not found are "", and the parts in this order give back
 * the address (the space before the residence dropped). The last split is kept, as the native
 * library keeps it.
 */
public final class AddressSplitter {

    private static final String[] PREFECTURES = {
            "北海道", "青森県", "岩手県", "宮城県", "秋田県", "山形県", "福島県", "茨城県", "栃木県", "群馬県",
            "埼玉県", "千葉県", "東京都", "神奈川県", "新潟県", "富山県", "石川県", "福井県", "山梨県", "長野県",
            "岐阜県", "静岡県", "愛知県", "三重県", "滋賀県", "京都府", "大阪府", "兵庫県", "奈良県", "和歌山県",
            "鳥取県", "島根県", "岡山県", "広島県", "山口県", "徳島県", "香川県", "愛媛県", "高知県", "福岡県",
            "佐賀県", "長崎県", "熊本県", "大分県", "宮崎県", "鹿児島県", "沖縄県"};

    private static final Pattern CITY = Pattern.compile("^(.{1,6}?郡.{1,5}?[町村]|.{1,6}?市|.{1,4}?区|.{1,5}?[町村])");
    private static final Pattern WARD = Pattern.compile("^(.{1,4}?区)");
    private static final Pattern BLOCK = Pattern.compile("^[0-9０-９]+(?:(?:丁目|番地|番|号|の|[-－‐ー−])[0-9０-９]*)*");

    private static String prefecture = "";
    private static String city = "";
    private static String word = "";
    private static String town = "";
    private static String addrCode = "";
    private static String residence = "";

    private AddressSplitter() {
    }

    public static synchronized void separate(String address, String postalCode) {
        prefecture = city = word = town = addrCode = residence = "";
        String rest = address == null ? "" : address;
        for (String name : PREFECTURES) {
            if (rest.startsWith(name)) {
                prefecture = name;
                rest = rest.substring(name.length());
                break;
            }
        }
        Matcher m = CITY.matcher(rest);
        if (m.find()) {
            city = m.group(1);
            rest = rest.substring(city.length());
            if (city.endsWith("市")) {
                m = WARD.matcher(rest);
                if (m.find() && !firstDigitWithin(m.group(1))) {
                    word = m.group(1);
                    rest = rest.substring(word.length());
                }
            }
        }
        int digit = firstDigit(rest);
        int space = firstSpace(rest);
        int townEnd = digit < 0 ? (space < 0 ? rest.length() : space) : (space >= 0 && space < digit ? space : digit);
        town = rest.substring(0, townEnd);
        rest = rest.substring(townEnd);
        m = BLOCK.matcher(rest);
        if (m.find()) {
            addrCode = m.group();
            rest = rest.substring(addrCode.length());
        }
        residence = rest.trim();
    }

    private static boolean firstDigitWithin(String text) {
        return firstDigit(text) >= 0;
    }

    private static int firstDigit(String text) {
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (('0' <= ch && ch <= '9') || ('０' <= ch && ch <= '９')) return i;
        }
        return -1;
    }

    private static int firstSpace(String text) {
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == ' ' || ch == '\u3000') return i;
        }
        return -1;
    }

    public static synchronized String getPrefecture() { return prefecture; }
    public static synchronized String getCity() { return city; }
    public static synchronized String getWord() { return word; }
    public static synchronized String getTown() { return town; }
    public static synchronized String getAddrCode() { return addrCode; }
    public static synchronized String getResidence() { return residence; }
}
