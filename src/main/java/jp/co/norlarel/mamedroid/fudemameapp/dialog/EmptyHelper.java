/*
 * Gives an init hook that takes a context and does nothing with it.
 */
package jp.co.norlarel.mamedroid.fudemameapp.dialog;

import android.content.Context;

/**
 * Called once by FudemameApp.onCreate. As its name says it holds nothing: no code reads any
 * state from it.
 */
public class EmptyHelper {
    public static void init(Context context) {
    }
}
