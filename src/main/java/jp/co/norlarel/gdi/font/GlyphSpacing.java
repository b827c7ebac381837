/*
 * Holds a fixed table of per-character glyph adjustments. Each record pairs a one-character string
 * with a rotation and an X and Y offset, and a separate list marks some characters as punctuation.
 * Callers look up a character's record with findEntry, or test a character with isPunctuation.
 * Both scan their array from the front using String.equals, and they share no mutable state. The
 * two lists are independent, so a character can appear in one and not the other. Nothing here
 * applies the values; callers read the public final fields of the returned record.
 */
package jp.co.norlarel.gdi.font;

/**
 * Immutable value record: all four fields are final and set only by the constructor, so an entry
 * taken from the table cannot change after class initialization.
 */
public class GlyphSpacing {

	/**
	 * Lookup table read by findEntry in array order. The first entry whose character matches wins,
	 * so when a character is listed more than once, only its earliest entry is ever returned and
	 * later ones have no effect. Rotation is 0 only for the marks 、。． and the full-width small
	 * kana; every other entry uses 90. Offsets are small signed fractions: "、" gets offsetX 0.7
	 * and offsetY -0.6, small kana get 0.1 and -0.1, and Latin letters and digits get only offsetY
	 * -0.1. A new character needs just an entry here, since no other index is kept.
	 */
	public static final GlyphSpacing[] entries = new GlyphSpacing[] {
			// 句読点類
			new GlyphSpacing("、", 0, 0.7f, -0.6f),
			new GlyphSpacing("。", 0, 0.7f, -0.6f),
			new GlyphSpacing("．", 0, 0.7f, -0.6f),
			// 括弧類
			new GlyphSpacing("「", 90, 0, 0),
			new GlyphSpacing("」", 90, 0, 0),
			new GlyphSpacing("（", 90, 0, 0),
			new GlyphSpacing("）", 90, 0, 0),
			new GlyphSpacing("『", 90, 0, 0),
			new GlyphSpacing("』", 90, 0, 0),
			new GlyphSpacing("［", 90, 0, 0),
			new GlyphSpacing("］", 90, 0, 0),
			new GlyphSpacing("｛", 90, 0, 0),
			new GlyphSpacing("｝", 90, 0, 0),
			new GlyphSpacing("【", 90, 0, 0),
			new GlyphSpacing("】", 90, 0, 0),
			new GlyphSpacing("〈", 90, 0, 0),
			new GlyphSpacing("〉", 90, 0, 0),
			new GlyphSpacing("《", 90, 0, 0),
			new GlyphSpacing("》", 90, 0, 0),
			new GlyphSpacing("＜", 90, 0, 0),
			new GlyphSpacing("＞", 90, 0, 0),
			new GlyphSpacing("〔", 90, 0, 0),
			new GlyphSpacing("〕", 90, 0, 0),
			// 三点・二点リーダー
			new GlyphSpacing("…", 90, 0, 0),
			new GlyphSpacing("‥", 90, 0, 0),
			// 長音・ダッシュ類
			new GlyphSpacing("ー", 90, 0.1f, 0),
			new GlyphSpacing("－", 90, 0.1f, 0),
			new GlyphSpacing("‐", 90, 0.1f, 0),
			new GlyphSpacing("―", 90, 0.1f, 0),
			new GlyphSpacing("～", 90, 0.1f, 0),
			new GlyphSpacing("＝", 90, 0.0f, 0),
			// 矢印など
			new GlyphSpacing("→", 90, 0.0f, 0),
			new GlyphSpacing("←", 90, 0.0f, 0),
			new GlyphSpacing("↑", 90, 0.0f, 0),
			new GlyphSpacing("↓", 90, 0.0f, 0),
			new GlyphSpacing("〓", 90, 0.0f, 0),
			// 半角句読点
			new GlyphSpacing(".", 90, 0, -0.1f),
			new GlyphSpacing(",", 90, 0, -0.1f),
			new GlyphSpacing("≪", 90, -1, -0.3f),
			new GlyphSpacing("≫", 90, -1, -0),
			// 小書き文字
			new GlyphSpacing("ぁ", 0, 0.1f, -0.1f),
			new GlyphSpacing("ぃ", 0, 0.1f, -0.1f),
			new GlyphSpacing("ぅ", 0, 0.1f, -0.1f),
			new GlyphSpacing("ぇ", 0, 0.1f, -0.1f),
			new GlyphSpacing("ぉ", 0, 0.1f, -0.1f),
			new GlyphSpacing("っ", 0, 0.1f, -0.1f),
			new GlyphSpacing("ゃ", 0, 0.1f, -0.1f),
			new GlyphSpacing("ゅ", 0, 0.1f, -0.1f),
			new GlyphSpacing("ょ", 0, 0.1f, -0.1f),
			new GlyphSpacing("ゎ", 0, 0.1f, -0.1f),
			// 片カナの小書き文字
			new GlyphSpacing("ァ", 0, 0.1f, -0.1f),
			new GlyphSpacing("ィ", 0, 0.1f, -0.1f),
			new GlyphSpacing("ゥ", 0, 0.1f, -0.1f),
			new GlyphSpacing("ェ", 0, 0.1f, -0.1f),
			new GlyphSpacing("ォ", 0, 0.1f, -0.1f),
			new GlyphSpacing("ヵ", 0, 0.1f, -0.1f),
			new GlyphSpacing("ッ", 0, 0.1f, -0.1f),
			new GlyphSpacing("ャ", 0, 0.1f, -0.1f),
			new GlyphSpacing("ュ", 0, 0.1f, -0.1f),
			new GlyphSpacing("ョ", 0, 0.1f, -0.1f),
			new GlyphSpacing("ヮ", 0, 0.1f, -0.1f),
			// アルファベット
			new GlyphSpacing("a", 90, 0, -0.1f),
			new GlyphSpacing("b", 90, 0, -0.1f),
			new GlyphSpacing("c", 90, 0, -0.1f),
			new GlyphSpacing("d", 90, 0, -0.1f),
			new GlyphSpacing("e", 90, 0, -0.1f),
			new GlyphSpacing("f", 90, 0, -0.1f),
			new GlyphSpacing("g", 90, 0, -0.1f),
			new GlyphSpacing("h", 90, 0, -0.1f),
			new GlyphSpacing("i", 90, 0, -0.1f),
			new GlyphSpacing("j", 90, 0, -0.1f),
			new GlyphSpacing("k", 90, 0, -0.1f),
			new GlyphSpacing("l", 90, 0, -0.1f),
			new GlyphSpacing("m", 90, 0, -0.1f),
			new GlyphSpacing("n", 90, 0, -0.1f),
			new GlyphSpacing("o", 90, 0, -0.1f),
			new GlyphSpacing("p", 90, 0, -0.1f),
			new GlyphSpacing("q", 90, 0, -0.1f),
			new GlyphSpacing("r", 90, 0, -0.1f),
			new GlyphSpacing("s", 90, 0, -0.1f),
			new GlyphSpacing("t", 90, 0, -0.1f),
			new GlyphSpacing("u", 90, 0, -0.1f),
			new GlyphSpacing("v", 90, 0, -0.1f),
			new GlyphSpacing("w", 90, 0, -0.1f),
			new GlyphSpacing("x", 90, 0, -0.1f),
			new GlyphSpacing("y", 90, 0, -0.1f),
			new GlyphSpacing("z", 90, 0, -0.1f),
			new GlyphSpacing("A", 90, 0, -0.1f),
			new GlyphSpacing("B", 90, 0, -0.1f),
			new GlyphSpacing("C", 90, 0, -0.1f),
			new GlyphSpacing("D", 90, 0, -0.1f),
			new GlyphSpacing("E", 90, 0, -0.1f),
			new GlyphSpacing("F", 90, 0, -0.1f),
			new GlyphSpacing("G", 90, 0, -0.1f),
			new GlyphSpacing("H", 90, 0, -0.1f),
			new GlyphSpacing("I", 90, 0, -0.1f),
			new GlyphSpacing("J", 90, 0, -0.1f),
			new GlyphSpacing("K", 90, 0, -0.1f),
			new GlyphSpacing("L", 90, 0, -0.1f),
			new GlyphSpacing("M", 90, 0, -0.1f),
			new GlyphSpacing("N", 90, 0, -0.1f),
			new GlyphSpacing("O", 90, 0, -0.1f),
			new GlyphSpacing("P", 90, 0, -0.1f),
			new GlyphSpacing("Q", 90, 0, -0.1f),
			new GlyphSpacing("R", 90, 0, -0.1f),
			new GlyphSpacing("S", 90, 0, -0.1f),
			new GlyphSpacing("T", 90, 0, -0.1f),
			new GlyphSpacing("U", 90, 0, -0.1f),
			new GlyphSpacing("V", 90, 0, -0.1f),
			new GlyphSpacing("W", 90, 0, -0.1f),
			new GlyphSpacing("X", 90, 0, -0.1f),
			new GlyphSpacing("Y", 90, 0, -0.1f),
			new GlyphSpacing("Z", 90, 0, -0.1f),
		// 全角アルファベット
		new GlyphSpacing("ａ", 90, 0, -0.1f),
		new GlyphSpacing("ｂ", 90, 0, -0.1f),
		new GlyphSpacing("ｃ", 90, 0, -0.1f),
		new GlyphSpacing("ｄ", 90, 0, -0.1f),
		new GlyphSpacing("ｅ", 90, 0, -0.1f),
		new GlyphSpacing("ｆ", 90, 0, -0.1f),
		new GlyphSpacing("ｇ", 90, 0, -0.1f),
		new GlyphSpacing("ｈ", 90, 0, -0.1f),
		new GlyphSpacing("ｉ", 90, 0, -0.1f),
		new GlyphSpacing("ｊ", 90, 0, -0.1f),
		new GlyphSpacing("ｋ", 90, 0, -0.1f),
		new GlyphSpacing("ｌ", 90, 0, -0.1f),
		new GlyphSpacing("ｍ", 90, 0, -0.1f),
		new GlyphSpacing("ｎ", 90, 0, -0.1f),
		new GlyphSpacing("ｏ", 90, 0, -0.1f),
		new GlyphSpacing("ｐ", 90, 0, -0.1f),
		new GlyphSpacing("ｑ", 90, 0, -0.1f),
		new GlyphSpacing("ｒ", 90, 0, -0.1f),
		new GlyphSpacing("ｓ", 90, 0, -0.1f),
		new GlyphSpacing("ｔ", 90, 0, -0.1f),
		new GlyphSpacing("ｕ", 90, 0, -0.1f),
		new GlyphSpacing("ｖ", 90, 0, -0.1f),
		new GlyphSpacing("ｗ", 90, 0, -0.1f),
		new GlyphSpacing("ｘ", 90, 0, -0.1f),
		new GlyphSpacing("ｙ", 90, 0, -0.1f),
		new GlyphSpacing("ｚ", 90, 0, -0.1f),
		new GlyphSpacing("Ａ", 90, 0, -0.1f),
		new GlyphSpacing("Ｂ", 90, 0, -0.1f),
		new GlyphSpacing("Ｃ", 90, 0, -0.1f),
		new GlyphSpacing("Ｄ", 90, 0, -0.1f),
		new GlyphSpacing("Ｅ", 90, 0, -0.1f),
		new GlyphSpacing("Ｆ", 90, 0, -0.1f),
		new GlyphSpacing("Ｇ", 90, 0, -0.1f),
		new GlyphSpacing("Ｈ", 90, 0, -0.1f),
		new GlyphSpacing("Ｉ", 90, 0, -0.1f),
		new GlyphSpacing("Ｊ", 90, 0, -0.1f),
		new GlyphSpacing("Ｋ", 90, 0, -0.1f),
		new GlyphSpacing("Ｌ", 90, 0, -0.1f),
		new GlyphSpacing("Ｍ", 90, 0, -0.1f),
		new GlyphSpacing("Ｎ", 90, 0, -0.1f),
		new GlyphSpacing("Ｏ", 90, 0, -0.1f),
		new GlyphSpacing("Ｐ", 90, 0, -0.1f),
		new GlyphSpacing("Ｑ", 90, 0, -0.1f),
		new GlyphSpacing("Ｒ", 90, 0, -0.1f),
		new GlyphSpacing("Ｓ", 90, 0, -0.1f),
		new GlyphSpacing("Ｔ", 90, 0, -0.1f),
		new GlyphSpacing("Ｕ", 90, 0, -0.1f),
		new GlyphSpacing("Ｖ", 90, 0, -0.1f),
		new GlyphSpacing("Ｗ", 90, 0, -0.1f),
		new GlyphSpacing("Ｘ", 90, 0, -0.1f),
		new GlyphSpacing("Ｙ", 90, 0, -0.1f),
		new GlyphSpacing("Ｚ", 90, 0, -0.1f),
		// 数字
		new GlyphSpacing("1", 90, 0, -0.1f),
		new GlyphSpacing("2", 90, 0, -0.1f),
		new GlyphSpacing("3", 90, 0, -0.1f),
		new GlyphSpacing("4", 90, 0, -0.1f),
		new GlyphSpacing("5", 90, 0, -0.1f),
		new GlyphSpacing("6", 90, 0, -0.1f),
		new GlyphSpacing("7", 90, 0, -0.1f),
		new GlyphSpacing("8", 90, 0, -0.1f),
		new GlyphSpacing("9", 90, 0, -0.1f),
		new GlyphSpacing("0", 90, 0, -0.1f),
		// 記号
		new GlyphSpacing("!", 90, 0, 0),
		new GlyphSpacing("\"", 90, 0, 0),
		new GlyphSpacing("#", 90, 0, 0),
		new GlyphSpacing("$", 90, 0, 0),
		new GlyphSpacing("%", 90, 0, 0),
		new GlyphSpacing("&", 90, 0, 0),
		new GlyphSpacing("'", 90, 0, 0),
		new GlyphSpacing("(", 90, 0, 0),
		new GlyphSpacing(")", 90, 0, 0),
		new GlyphSpacing("*", 90, 0, 0),
		new GlyphSpacing("+", 90, 0, 0),
		new GlyphSpacing(",", 90, 0, 0),
		new GlyphSpacing("-", 90, 0, 0),
		new GlyphSpacing(".", 90, 0, 0),
		new GlyphSpacing("/", 90, 0, 0),
		new GlyphSpacing(":", 90, 0, 0),
		new GlyphSpacing(";", 90, 0, 0),
		new GlyphSpacing("<", 90, 0, 0),
		new GlyphSpacing(">", 90, 0, 0),
		new GlyphSpacing("=", 90, 0, 0),
		new GlyphSpacing("?", 90, 0, 0),
		new GlyphSpacing("@", 90, 0, 0),
		new GlyphSpacing("[", 90, 0, 0),
		new GlyphSpacing("]", 90, 0, 0),
		new GlyphSpacing("\\", 90, 0, 0),
		new GlyphSpacing("`", 90, 0, 0),
		new GlyphSpacing("^", 90, 0, 0),
		new GlyphSpacing("_", 90, 0, 0),
		new GlyphSpacing("{", 90, 0, 0),
		new GlyphSpacing("}", 90, 0, 0),
		new GlyphSpacing("|", 90, 0, 0),
		new GlyphSpacing("~", 90, 0, 0),
		// 半角句読点、括弧
		new GlyphSpacing("\uff64", 90, 0, 0),
		new GlyphSpacing("｡", 90, 0, 0),
		new GlyphSpacing("｢", 90, 0, 0),
		new GlyphSpacing("｣", 90, 0, 0),
		new GlyphSpacing("･", 90, 0, 0),
		// 半角カナ
		new GlyphSpacing("ｱ", 90, 0, 0),
		new GlyphSpacing("ｲ", 90, 0, 0),
		new GlyphSpacing("ｳ", 90, 0, 0),
		new GlyphSpacing("ｴ", 90, 0, 0),
		new GlyphSpacing("ｵ", 90, 0, 0),
		new GlyphSpacing("ｶ", 90, 0, 0),
		new GlyphSpacing("ｷ", 90, 0, 0),
		new GlyphSpacing("ｸ", 90, 0, 0),
		new GlyphSpacing("ｹ", 90, 0, 0),
		new GlyphSpacing("ｺ", 90, 0, 0),
		new GlyphSpacing("ｻ", 90, 0, 0),
		new GlyphSpacing("ｼ", 90, 0, 0),
		new GlyphSpacing("ｽ", 90, 0, 0),
		new GlyphSpacing("ｾ", 90, 0, 0),
		new GlyphSpacing("ｿ", 90, 0, 0),
		new GlyphSpacing("ﾀ", 90, 0, 0),
		new GlyphSpacing("ﾁ", 90, 0, 0),
		new GlyphSpacing("ﾂ", 90, 0, 0),
		new GlyphSpacing("ﾃ", 90, 0, 0),
		new GlyphSpacing("ﾄ", 90, 0, 0),
		new GlyphSpacing("ﾅ", 90, 0, 0),
		new GlyphSpacing("ﾆ", 90, 0, 0),
		new GlyphSpacing("ﾇ", 90, 0, 0),
		new GlyphSpacing("ﾈ", 90, 0, 0),
		new GlyphSpacing("ﾉ", 90, 0, 0),
		new GlyphSpacing("ﾊ", 90, 0, 0),
		new GlyphSpacing("ﾋ", 90, 0, 0),
		new GlyphSpacing("ﾌ", 90, 0, 0),
		new GlyphSpacing("ﾍ", 90, 0, 0),
		new GlyphSpacing("ﾎ", 90, 0, 0),
		new GlyphSpacing("ﾏ", 90, 0, 0),
		new GlyphSpacing("ﾐ", 90, 0, 0),
		new GlyphSpacing("ﾑ", 90, 0, 0),
		new GlyphSpacing("ﾒ", 90, 0, 0),
		new GlyphSpacing("ﾓ", 90, 0, 0),
		new GlyphSpacing("ﾔ", 90, 0, 0),
		new GlyphSpacing("ﾕ", 90, 0, 0),
		new GlyphSpacing("ﾖ", 90, 0, 0),
		new GlyphSpacing("ﾗ", 90, 0, 0),
		new GlyphSpacing("ﾘ", 90, 0, 0),
		new GlyphSpacing("ﾙ", 90, 0, 0),
		new GlyphSpacing("ﾚ", 90, 0, 0),
		new GlyphSpacing("ﾛ", 90, 0, 0),
		new GlyphSpacing("ﾜ", 90, 0, 0),
		new GlyphSpacing("ｦ", 90, 0, 0),
		new GlyphSpacing("ﾝ", 90, 0, 0),
		new GlyphSpacing("ﾞ", 90, 0, 0),
		new GlyphSpacing("ﾟ", 90, 0, 0),
		new GlyphSpacing("ｧ", 90, 0, 0),
		new GlyphSpacing("ｨ", 90, 0, 0),
		new GlyphSpacing("ｩ", 90, 0, 0),
		new GlyphSpacing("ｪ", 90, 0, 0),
		new GlyphSpacing("ｫ", 90, 0, 0),
		new GlyphSpacing("ｬ", 90, 0, 0),
		new GlyphSpacing("ｭ", 90, 0, 0),
		new GlyphSpacing("ｮ", 90, 0, 0),
		new GlyphSpacing("ｯ", 90, 0, 0),
		new GlyphSpacing("ｰ", 90, 0, 0),
	};

	// 句読点類
	private static final String[] punctuationChars = {
			"、",
			"。",
			"「",
			"」",
			"（",
			"）",
			"『",
			"』",
			"ー",
			"－",
			"～",
			"＝",
			"《",
			"》",
			"〔",
			"〕",
			"［",
			"］",
			"｛",
			"｝",
			"【",
			"】",
			"〈",
			"〉",
			"…",
			"‥",
			"〓",
			"→",
			"←",
			"↑",
			"↓",
	};

	/**
	 * The single character the entry applies to, matched by exact String.equals in findEntry.
	 * Every table entry holds a one-character literal, never null.
	 */
	public final String character;
	/**
	 * Rotation stored exactly as given; the table uses only the values 0 and 90, and this class
	 * never interprets them.
	 */
	public final float rotation;
	/**
	 * Horizontal offset as a signed fraction, for example 0.7 for "、", 0.1 for dashes and small
	 * kana, and -1 for "≪". This class does not scale or interpret it.
	 */
	public final float offsetX;
	/**
	 * Vertical offset as a signed fraction, for example -0.6 for the marks 、。．, -0.3 for "≪", -0.1
	 * for letters and digits, and 0 for brackets, arrows and ASCII symbols.
	 */
	public final float offsetY;

	/**
	 * Stores the arguments without any checks. A null or multi-character string is accepted, but
	 * findEntry only matches by exact equality, so an entry for "ab" would be found only by
	 * passing "ab".
	 */
	public GlyphSpacing(String character, float rotation, float offsetX, float offsetY) {
		this.character = character;
		this.rotation = rotation;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	/**
	 * Returns true only when the argument equals one of punctuationChars. Membership is
	 * independent of entries: "．" has an entry but is not punctuation here, while "、" is both. A
	 * null argument matches nothing, because String.equals(null) is false, so it yields false.
	 */
	public static boolean isPunctuation(String character) {
		// Linear scan over the 31 listed strings. Order does not affect the result, since any
		// match returns true immediately.
		for (String punctuation : GlyphSpacing.punctuationChars) {
			if (punctuation.equals(character)) {
				return true;
			}
		}
		// Reached for any string outside the list, including the empty string and characters such
		// as "‐" or "―" that have entries in the table.
		return false;
	}

	/**
	 * Returns the first entry whose character equals the argument. It returns null when none does,
	 * which includes null input and any character absent from the table, such as kanji and
	 * full-size kana. Callers must check for null before reading the fields.
	 */
	public static GlyphSpacing findEntry(String character) {
		// Each call walks the table from the start, so lookup cost grows linearly with its length.
		// The loop stops at the first match, which is why entry order decides which of two
		// same-character entries is used.
		for (GlyphSpacing entry : GlyphSpacing.entries) {
			// entry.character is the receiver of equals, so a null argument compares false on
			// every entry instead of throwing.
			if (entry.character.equals(character)) {
				return entry;
			}
		}
		// Reached only after every entry has been compared without a match; no default record is
		// built or added to the table.
		return null;
	}
}
