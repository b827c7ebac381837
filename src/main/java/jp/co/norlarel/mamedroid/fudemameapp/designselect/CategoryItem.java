/*
 * Plain holder for a category's name, title, description, lock flag and SKU list, filled through
 * setters. Fields start as empty strings and an empty list, so getters return non-null values
 * until clear runs.
 */
package jp.co.norlarel.mamedroid.fudemameapp.designselect;

import java.util.ArrayList;
import java.util.List;

public class CategoryItem {
    private String name = "";
    private List<String> skus = new ArrayList<>();
    private boolean locked = false;
    private String title = "";
    private String description = "";

    /**
     * After this runs, every getter except isLocked returns null; only finalize calls it.
     */
    protected void clear() {
        name = null;
        skus = null;
        title = null;
        description = null;
    }

    public String getName() {
        return name;
    }
    public boolean isLocked() {
        return locked;
    }
    public String getTitle() {
        return title;
    }
    public String getDescription() {
        return description;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            super.finalize();
        } finally {
            clear();
        }
    }

    public void setOrder(int val) {
    }

    public void setVisible(boolean val) {
    }

    public void setName(String val) {
        name = val;
    }

    public void setImage(String url) {
    }

    public void setTitle(String val) {
        title = val;
    }

    public void setDescription(String val) {
        description = val;
    }

    public void setLocked(boolean val) {
        locked = val;
    }

    /**
     * Duplicate SKUs are kept, since the list is only appended to here.
     */
    public void addSku(String val) {
        skus.add(val);
    }
}
