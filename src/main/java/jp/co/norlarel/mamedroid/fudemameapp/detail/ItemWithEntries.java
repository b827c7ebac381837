/*
 * Extends the item details with lists of AddressItem entries and AddressField items plus one
 * SpecialItem. containsItem finds an item by comparing ids, stops at the first match, and returns
 * false when the list is null or empty.
 */
package jp.co.norlarel.mamedroid.fudemameapp.detail;

import java.util.ArrayList;

import jp.co.norlarel.mamedroid.fudemameapp.model.AddressField;
import jp.co.norlarel.mamedroid.fudemameapp.model.AddressItem;
import jp.co.norlarel.mamedroid.fudemameapp.model.SpecialItem;

public class ItemWithEntries extends ItemDetails {
    public ArrayList<AddressItem> entries;
    public ArrayList<AddressField> items;
    public SpecialItem info;

    public boolean containsItem(AddressField item) {
        boolean result = false;
        if (this.items != null && this.items.size() > 0) {
            for (AddressField addf : this.items) {
                if (addf.getId() == item.getId()) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }
}
