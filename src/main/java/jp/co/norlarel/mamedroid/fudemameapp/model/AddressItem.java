package jp.co.norlarel.mamedroid.fudemameapp.model;

import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.Addresses;

/**
 * One address of an entry: the address book's Addresses under the name the entry lists use.
 */
public class AddressItem extends Addresses {
}
