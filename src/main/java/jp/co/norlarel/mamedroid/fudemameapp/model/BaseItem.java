/*
 * Root model type, extended by SpecialItem, declaring a getTitle method.
 */
package jp.co.norlarel.mamedroid.fudemameapp.model;

public class BaseItem {
    public String getTitle() {
        throw null;
    }
}
