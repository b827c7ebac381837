/*
 * A start-up hook whose only method has an empty body, so calling it any number of times has no
 * effect.
 */
package jp.co.norlarel.mamedroid.fudemameapp.api.http;

import android.content.Context;

/**
 * Called once by FudemameApp.onCreate, before the push client is set up. The helpers of this
 * package read no state from it (each takes its Context as an argument), so it prepares nothing.
 */
public class AppInitializer {
    public static void initialize(Context context) {
    }
}
