/*
 * The top screen shows the menu fragment and routes its taps. A template design goes through year,
 * category and design-grid steps, each replacing the whole screen on the back stack. A blank
 * design or a saved design opens the editor activity directly. Pressing back at the root runs a
 * chain of leaving dialogs, chosen by a step number and stored preference flags.
 * contentsPurchaseKey carries the chosen year's purchase key from the year step to the grid step,
 * so the category step must follow a year step.
 */
package jp.co.norlarel.mamedroid.fudemameapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import java.util.List;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.atena.view.ContactListActivity;
import jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget.EndingMessageDialog;
import jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget.PushNotificationDialog;
import jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget.ReviewDialogFragment;
import jp.co.norlarel.mamedroid.fudemameapp.bunmen.activity.BunmenEditActivity;
import jp.co.norlarel.mamedroid.fudemameapp.bunmen.activity.SaveDesignAdapter;
import jp.co.norlarel.mamedroid.fudemameapp.designselect.CategoryFragment;
import jp.co.norlarel.mamedroid.fudemameapp.designselect.DesignSelectFragment;
import jp.co.norlarel.mamedroid.fudemameapp.designselect.DesignTypeFragment;
import jp.co.norlarel.mamedroid.fudemameapp.designselect.SettingFragment;
import jp.co.norlarel.mamedroid.fudemameapp.designselect.YearSelectFragment;
import jp.co.norlarel.mamedroid.fudemameapp.draw.HistoryEntry;
import jp.co.norlarel.mamedroid.fudemameapp.export.AdvertisingIdTask;

/**
 * The top screen (launcher). Hosts the top-level fragments in one container, starting with the
 * menu (DesignTypeFragment), and opens the "url" extra that a push notification's tap passes.
 */
public class OpeningActivity extends AppCompatActivity implements DesignTypeFragment.MenuClickListener,
        CategoryFragment.CategorySelectListener,
        DesignSelectFragment.DesignSelectListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opening);
        // Settings (and from there notices, pages, push setting, purchase) over the whole screen.
        findViewById(R.id.button_opening_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaces android.R.id.content rather than the menu container, so settings cover
                // the whole screen, and back pops it.
                getSupportFragmentManager().beginTransaction()
                        .replace(android.R.id.content, new SettingFragment())
                        .addToBackStack(null)
                        .commit();
            }
        });
        // The address book (its list of contacts).
        findViewById(R.id.button_opening_address_book).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(OpeningActivity.this,
                        ContactListActivity.class));
            }
        });
        // Only on first creation. After a configuration change the fragment manager restores the
        // menu, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.layout_opening_container, DesignTypeFragment.newInstance("", ""))
                    .commit();
        }

        String url = getIntent().getStringExtra("url");
        // A null or empty extra does nothing, and any other value is handed to whichever app views
        // that URI.
        if (!TextUtils.isEmpty(url)) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }

        // Runs only on first creation, so a rotation does not start the task again.
        if (savedInstanceState == null) {
            // The conversion ("install") report; the reward SDK sends it once per install.
            new AdvertisingIdTask(this).execute();
        }
    }

    /**
     * Leaving the top screen: asks about push notifications (until allowed or "not show"), then
     * for a review (until declined for good), then shows the closing message, which finishes.
     */
    @Override
    public void onBackPressed() {
        // When a settings screen or design step is on the back stack, back just pops it. Leaving
        // starts only from the bare menu.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            showLeavingDialog(0);
        }
    }

    /**
     * step marks which dialogs are already past. Step 0 may show the push dialog, step 1 or less
     * the review dialog, and anything else the ending message. Each dialog's callback calls this
     * again with the next step.
     */
    private void showLeavingDialog(int step) {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // The push dialog shows only while push is off and its never-show flag is unset. Otherwise
        // step 0 falls through to the review check, because step <= 1 still holds.
        if (step == 0 && !pref.getBoolean("is_show_push_notification", false)
                && !pref.getBoolean("is_never_show_push_about_dialog", false)) {
            PushNotificationDialog dialog =
                    new PushNotificationDialog();
            dialog.setListener(new PushNotificationDialog.PushNotificationCallback() {
                @Override
                public void cancel() {
                    // Either outcome moves on to the review dialog. The choice is not stored here.
                    showLeavingDialog(1);
                }

                @Override
                public void onConfirm(boolean z) {
                    showLeavingDialog(1);
                }
            });
            dialog.show(getSupportFragmentManager(), "push_notification_dialog");
        } else if (step <= 1 && !pref.getBoolean("is_never_show_review_dialog", false)) {
            ReviewDialogFragment dialog =
                    new ReviewDialogFragment();
            dialog.setListener(new ReviewDialogFragment.ReviewDialogListener() {
                @Override
                public void onDismiss(boolean _isCancel, boolean _dontShowAgainChecked) {
                    // Stores the checkbox as given, so leaving it unchecked clears an earlier
                    // never-show flag. It then moves on to the ending message.
                    pref.edit().putBoolean("is_never_show_review_dialog", _dontShowAgainChecked).apply();
                    showLeavingDialog(2);
                }

                @Override
                public void onConfirm(boolean _dontShowAgainChecked) {
                    // Confirming sets the never-show flag whatever the checkbox says and opens a
                    // market details URI for this package. The chain stops here, so no ending
                    // message follows.
                    pref.edit().putBoolean("is_never_show_review_dialog", true).apply();
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                }
            });
            dialog.show(getSupportFragmentManager(), "review_dialog");
        } else {
            new EndingMessageDialog()
                    .show(getSupportFragmentManager(), "ending_message_fragment_1");
        }
    }

    /** The menu's buttons. */
    @Override
    public void onClick(View view) {
        // Taps arrive from the menu fragment through MenuClickListener, and unlisted ids are
        // ignored.
        int id = view.getId();
        if (id == R.id.layout_button_create_design) {
            // A new design from a template: year, then category, then the design grid.
            showDesignStep(YearSelectFragment.newInstance("", ""));
        } else if (id == R.id.layout_button_create_blank) {
            // A blank design: the editor with no extras.
            startActivity(new Intent(this, BunmenEditActivity.class));
        } else if (id == R.id.layout_button_open_save_data) {
            showSavedDesigns();
        }
    }

    /** The purchase key of the year chosen for a new design (IS_PURCHASED_Contents_YYYY). */
    private String contentsPurchaseKey = "";

    /** A step of the new-design chain, over the whole screen; back returns to the step before. */
    private void showDesignStep(Fragment fragment) {
        // Each step is pushed onto the back stack, so back returns from grid to category to year
        // one step at a time.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment)
                .addToBackStack(null)
                .commit();
    }

    /** A year row: its categories (the row's name is their keyword; its purchase key names the year). */
    @Override
    public void onCategorySelected(String categoryName, String title, String purchaseKey) {
        // Kept so the grid step can receive it later. It holds the last year chosen, or stays
        // empty if no year step has run.
        contentsPurchaseKey = purchaseKey;
        // The two overloads are told apart by their third parameter: a String purchase key for a
        // year row, a Boolean for a category row.
        showDesignStep(CategoryFragment.newInstance(categoryName, purchaseKey));
    }

    /** A category row: its designs; lockedUnpaid shows them locked, a tap then offers the purchase page. */
    @Override
    public void onCategorySelected(String categoryName, String title, Boolean lockedUnpaid) {
        showDesignStep(DesignSelectFragment.newInstance(
                categoryName, title, lockedUnpaid, contentsPurchaseKey));
    }

    /** A design, downloaded and unpacked: the editor opens its folder. */
    @Override
    public void onDesignSelected(String templateDir) {
        // The editor gets the folder under DesignTemplatePath. The blank-design path sends no
        // extras at all.
        startActivity(new Intent(this, BunmenEditActivity.class).putExtra("DesignTemplatePath", templateDir));
    }

    /**
     * The saved designs, newest first; the chosen one opens in the editor from its design file,
     * or from its preference key when it has no file.
     */
    private void showSavedDesigns() {
        final List<HistoryEntry> designs =
                HistoryEntry.loadAll(this);
        // A null or empty history shows a notice instead of an empty chooser.
        if (designs == null || designs.isEmpty()) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.message_no_saved_design)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            return;
        }
        final SaveDesignAdapter adapter =
                new SaveDesignAdapter(this, R.layout.item_save_design, designs);
        new AlertDialog.Builder(this)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row's index, and it lines up with designs because
                        // the adapter was built on the same list.
                        HistoryEntry entry = designs.get(which);
                        Intent intent = new Intent(OpeningActivity.this, BunmenEditActivity.class);
                        // A saved file path takes priority. Otherwise the entry's comment is sent
                        // as DesignDataKey, so for entries without a file, comment holds the
                        // preference key.
                        if (entry.path != null && !entry.path.isEmpty()) {
                            intent.putExtra("DesignDataPath", entry.path);
                        } else {
                            intent.putExtra("DesignDataKey", entry.comment);
                        }
                        startActivity(intent);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
