/*
 * A value string with its label and type strings, a primary flag and a sort order. The constructor
 * sets only the three strings, so primary starts false and sort order starts at 0 until they are
 * set.
 */
package jp.co.norlarel.mamedroid.fudemameapp.contact.model;

public class LabeledValue {

    String value;
    String label;
    String type;
    boolean primary;
    private int sortOrder;

    public LabeledValue(String label, final String value, final String type) {
        this.label = label;
        this.value = value;
        this.type = type;
    }

    public String getValue() {
        return this.value;
    }

    public String getLabel() {
        return this.label;
    }

    public String getType() {
        return this.type;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public boolean isPrimary() {
        return this.primary;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

}
