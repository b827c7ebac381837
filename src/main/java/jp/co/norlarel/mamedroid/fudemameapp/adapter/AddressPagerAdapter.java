/*
 * Shows one AtenaPaperFragment per GameEntry and remembers the page the pager last made primary,
 * so callers can reach the fragment on screen. Because every page reports POSITION_NONE, each
 * setItems rebuilds all pages rather than keeping old ones.
 */
package jp.co.norlarel.mamedroid.fudemameapp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.List;

import jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget.AtenaPaperFragment;
import jp.co.norlarel.mamedroid.fudemameapp.detail.GameEntry;

/**
 * The address-side pages: one AtenaPaperFragment per entry of the list handed to setItems.
 */
public class AddressPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Null until setItems; getCount treats null as empty.
     */
    private List<GameEntry> items = null;
    private Fragment currentFragment = null;

    public AddressPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    /** null leaves the pager without pages. */
    public void setItems(List<GameEntry> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is made per call and gets its page index along with its entry.
        return AtenaPaperFragment.newInstance(items.get(position), position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page counts as gone, so notifyDataSetChanged recreates all of them from the new
        // list.
        return POSITION_NONE;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Updated on each change of primary page; null before the first.
        currentFragment = (Fragment) object;
    }

    /** The page on screen: the fragment the pager last made primary. */
    public Fragment getCurrentFragment() {
        return currentFragment;
    }
}
