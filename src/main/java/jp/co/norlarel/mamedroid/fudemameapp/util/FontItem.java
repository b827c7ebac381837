/*
 * Lists the fonts the text editor offers and supplies each one's file path. The font files are
 * copied out of the app assets into internal storage the first time they are asked for. The FONTS
 * table is fixed: loadFonts and getDefault hand out its entries, and findByFamily maps a stored
 * family name back to one of them.
 */
package jp.co.norlarel.mamedroid.fudemameapp.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A font offered by the text editor: the family name stored in the elements, the name shown in
 * the list and its font file in the assets (none for the system font).
 */
public class FontItem {
	private static final FontItem[] FONTS = {
			new FontItem("default", "標準", null),
			new FontItem("MarkertaiEG4-Extra-SJIS", "マーカー体", "fonts/MarkertaiEG4-Extra-SJIS.ttf"),
	};

	private final String family;
	private final String name;
	private final String assetPath;

	private FontItem(String family, String name, String assetPath) {
		this.family = family;
		this.name = name;
		this.assetPath = assetPath;
	}

	/** The fonts in list order; the first is the system font. */
	public static List<FontItem> loadFonts(Context context) {
		// A new list on each call, so a caller can reorder or trim it without touching FONTS.
		List<FontItem> fonts = new ArrayList<>();
		for (FontItem font : FONTS) {
			fonts.add(font);
		}
		return fonts;
	}

	/** The font of the family, or null. */
	public static FontItem findByFamily(List<FontItem> fonts, String family) {
		for (FontItem font : fonts) {
			// Matching is exact and case-sensitive; a null family matches nothing and gives null.
			if (font.family.equals(family)) {
				return font;
			}
		}
		return null;
	}

	/** The system font. */
	public static FontItem getDefault(Context context) {
		// Always the first table entry, the "default" family, whose null asset path makes
		// getFontFilePath return "".
		return FONTS[0];
	}

	public String getFamily() {
		return family;
	}

	public String getName() {
		return name;
	}

	/**
	 * The font file, copied from the assets into the app's files on first use; "" for the system
	 * font or when the copy fails.
	 */
	public String getFontFilePath(Context context) {
		if (assetPath == null) {
			return "";
		}
		// The copy keeps the asset's relative path under the files folder, e.g.
		// files/fonts/MarkertaiEG4-Extra-SJIS.ttf.
		File file = new File(context.getFilesDir(), assetPath);
		// An existing file is reused, so the copy happens once per install unless the file is
		// removed.
		if (!file.exists()) {
			file.getParentFile().mkdirs();
			try (InputStream in = context.getAssets().open(assetPath); OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				int length;
				while ((length = in.read(buffer)) > 0) {
					out.write(buffer, 0, length);
				}
			} catch (IOException e) {
				// The partial file is deleted so the next call retries the copy instead of using
				// it.
				file.delete();
				return "";
			}
		}
		return file.getPath();
	}
}
