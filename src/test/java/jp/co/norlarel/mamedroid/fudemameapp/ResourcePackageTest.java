package jp.co.norlarel.mamedroid.fudemameapp;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v7.appcompat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resource package that aapt builds reaches Robolectric, with the app's and the AARs' resources. */
@RunWith(RobolectricTestRunner.class)
public class ResourcePackageTest {
    @Test
    public void appAndLibraryResourcesResolve() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("jp.co.fudemame.fudeandroid", context.getPackageName());
        assertEquals("Card Designer", context.getString(jp.co.fudemame.fudeandroid.R.string.app_name));
        assertEquals("Navigate home", context.getString(R.string.abc_action_bar_home_description));
    }
}
