package jp.co.norlarel.mamedroid.fudemameapp.util;

/**
 * The same interface as core.util.PageRenderer, under the name the editors use.
 */
public interface PageRenderer extends jp.co.norlarel.mamedroid.fudemameapp.core.util.PageRenderer {
}
