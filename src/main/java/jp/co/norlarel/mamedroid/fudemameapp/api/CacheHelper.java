/*
 * Holds a static cache-clearing entry point that takes an Android Context.
 */
package jp.co.norlarel.mamedroid.fudemameapp.api;

import android.content.Context;

public class CacheHelper {

	public CacheHelper() {
	}

	public static void clearCache(Context context) {
	}
}
