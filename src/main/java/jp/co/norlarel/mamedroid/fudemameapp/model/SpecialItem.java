/*
 * Subtype of BaseItem that adds no members of its own.
 */
package jp.co.norlarel.mamedroid.fudemameapp.model;

public class SpecialItem extends BaseItem {
}
