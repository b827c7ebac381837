/*
 * Two char-by-char mappings over UTF-16 units that keep the length, so an index into the result
 * points at the same character of the input; null gives null.
 */
package jp.co.norlarel.mamedroid.fudemameapp.api.http;

/**
 * Kana and width folding for sorting the address list: katakana and hiragana spellings, and full
 * and half width letters and digits, compare alike.
 */
public class KanaConverter {

    /** Katakana ァ (U+30A1) to ヶ (U+30F6) become their hiragana (U+3041 to U+3096); the rest is kept. */
    public static String toHiragana(String text) {
        if (text == null) return null;
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '\u30A1' && c <= '\u30F6') {
                // Each katakana lies 0x60 above its hiragana: カ U+30AB becomes か U+304B.
                c = (char) (c - 0x60);
            }
            builder.append(c);
        }
        return builder.toString();
    }

    /** Full-width ASCII forms (U+FF01 to U+FF5E) and the ideographic space become half width. */
    public static String toHalfWidth(String text) {
        if (text == null) return null;
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '\uFF01' && c <= '\uFF5E') {
                // The full-width block is ASCII shifted up by 0xFEE0: Ａ U+FF21 becomes A U+0041.
                c = (char) (c - 0xFEE0);
            } else if (c == '\u3000') {
                c = ' ';
            }
            builder.append(c);
        }
        return builder.toString();
    }
}
