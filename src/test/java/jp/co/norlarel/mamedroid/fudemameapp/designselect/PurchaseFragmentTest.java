/*
 * Goes from settings to the premium web page and on to PurchaseFragment, then presses purchase or
 * restore. It checks which purchase flags EditorUtils reports and which alert message appears.
 * StoreAccount is reset before every test, and a test that needs an owned item sets it with
 * setPurchase before opening the screen.
 */
package jp.co.norlarel.mamedroid.fudemameapp.designselect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.android.billingclient.api.StoreAccount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.util.EditorUtils;

/** Purchase from the launcher: settings, the premium page, its purchase screen. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseFragmentTest {

    @Before
    public void unpaidAccount() {
        // Runs before each test, so a purchase set by one test does not carry over into the next.
        StoreAccount.reset();
    }

    /**
     * Every step is asserted, so a wrong screen fails here rather than at a later button lookup.
     */
    static AppCompatActivity openPurchase() {
        AppCompatActivity activity = SettingFragmentTest.openSettings();
        SettingFragmentTest.click(activity, R.id.layout_option_settings);
        assertTrue(SettingFragmentTest.shown(activity) instanceof WebPageFragment);
        SettingFragmentTest.click(activity, R.id.button_web_page_purchase);
        assertTrue(SettingFragmentTest.shown(activity) instanceof PurchaseFragment);
        return activity;
    }

    /**
     * Returns null when no alert has been shown, which withoutAPurchaseThePurchaseCheckRefuses
     * relies on. Otherwise it returns the text of the alert's message view.
     */
    static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void purchaseSetAtTheStoreUnlocksPrinting() {
        // Set before the screen opens, so the account already owns printing when the purchase
        // button is pressed.
        StoreAccount.setPurchase("jp.co.fudemame.fudeandroid.print");
        AppCompatActivity activity = openPurchase();
        // Owning the item is not enough: the local flag stays false until the purchase button has
        // run.
        assertFalse(EditorUtils.isPurchased(activity, "IS_PURCHASED_Print_2019"));

        SettingFragmentTest.click(activity, R.id.layout_button_purchase_print);
        assertTrue(EditorUtils.isPurchased(activity, "IS_PURCHASED_Print_2019"));
        // Only the flag for the bought item is set; the contents flag stays false.
        assertFalse(EditorUtils.isPurchased(activity, "IS_PURCHASED_Contents_2022"));
        assertEquals("このアイテムは既に購入済みです", message());
    }

    @Test
    public void withoutAPurchaseThePurchaseCheckRefuses() {
        AppCompatActivity activity = openPurchase();
        SettingFragmentTest.click(activity, R.id.layout_button_purchase_print);
        // The store's sheet ends unpaid (cancelled): nothing is stored, no message.
        assertFalse(EditorUtils.isPurchased(activity, "IS_PURCHASED_Print_2019"));
        assertNull(message());
    }

    @Test
    public void restoreKeepsWhatTheAccountOwns() {
        // The account owns only the 2022 contents item, so a restore should bring back that item
        // alone.
        StoreAccount.setPurchase("jp.co.fudemame.fudeandroid2022.tiger");
        AppCompatActivity activity = openPurchase();
        SettingFragmentTest.click(activity, R.id.layout_button_restore);
        assertEquals("2022(寅年)コンテンツ\n以上のアイテムを復元しました。", message());
        assertTrue(EditorUtils.isPurchased(activity, "IS_PURCHASED_Contents_2022"));
        // Restore sets flags only for owned items, leaving printing locked.
        assertFalse(EditorUtils.isPurchased(activity, "IS_PURCHASED_Print_2019"));
    }

    @Test
    public void restoreWithNothingOwnedFails() {
        AppCompatActivity activity = openPurchase();
        SettingFragmentTest.click(activity, R.id.layout_button_restore);
        // With nothing owned, restore reports a failure rather than an empty list.
        assertEquals("アイテムの復元に失敗しました", message());
    }
}
