package jp.co.norlarel.mamedroid.fudemameapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.designselect.DesignTypeFragment;
import jp.co.norlarel.mamedroid.fudemameapp.designselect.SettingFragment;

/**
 * The top screen (launcher). Hosts the top-level fragments in one container, starting with the
 * menu (DesignTypeFragment), and opens the "url" extra that a push notification's tap passes.
 */
public class OpeningActivity extends AppCompatActivity implements DesignTypeFragment.MenuClickListener,
        jp.co.norlarel.mamedroid.fudemameapp.designselect.CategoryFragment.CategorySelectListener,
        jp.co.norlarel.mamedroid.fudemameapp.designselect.DesignSelectFragment.DesignSelectListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opening);
        // Settings (and from there notices, pages, push setting, purchase) over the whole screen.
        findViewById(R.id.button_opening_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
                        jp.co.norlarel.mamedroid.fudemameapp.atena.view.ContactListActivity.class));
            }
        });
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.layout_opening_container, DesignTypeFragment.newInstance("", ""))
                    .commit();
        }

        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }

        if (savedInstanceState == null) {
            // The conversion ("install") report; the reward SDK sends it once per install.
            new jp.co.norlarel.mamedroid.fudemameapp.export.AdvertisingIdTask(this).execute();
        }
    }

    /**
     * Leaving the top screen: asks about push notifications (until allowed or "not show"), then
     * for a review (until declined for good), then shows the closing message, which finishes.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            showLeavingDialog(0);
        }
    }

    private void showLeavingDialog(int step) {
        final android.content.SharedPreferences pref = android.preference.PreferenceManager.getDefaultSharedPreferences(this);
        if (step == 0 && !pref.getBoolean("is_show_push_notification", false)
                && !pref.getBoolean("is_never_show_push_about_dialog", false)) {
            jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget.PushNotificationDialog dialog =
                    new jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget.PushNotificationDialog();
            dialog.setListener(new jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget.PushNotificationDialog.PushNotificationCallback() {
                @Override
                public void cancel() {
                    showLeavingDialog(1);
                }

                @Override
                public void onConfirm(boolean z) {
                    showLeavingDialog(1);
                }
            });
            dialog.show(getSupportFragmentManager(), "push_notification_dialog");
        } else if (step <= 1 && !pref.getBoolean("is_never_show_review_dialog", false)) {
            jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget.ReviewDialogFragment dialog =
                    new jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget.ReviewDialogFragment();
            dialog.setListener(new jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget.ReviewDialogFragment.ReviewDialogListener() {
                @Override
                public void onDismiss(boolean _isCancel, boolean _dontShowAgainChecked) {
                    pref.edit().putBoolean("is_never_show_review_dialog", _dontShowAgainChecked).apply();
                    showLeavingDialog(2);
                }

                @Override
                public void onConfirm(boolean _dontShowAgainChecked) {
                    pref.edit().putBoolean("is_never_show_review_dialog", true).apply();
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                }
            });
            dialog.show(getSupportFragmentManager(), "review_dialog");
        } else {
            new jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget.EndingMessageDialog()
                    .show(getSupportFragmentManager(), "ending_message_fragment_1");
        }
    }

    /** The menu's buttons. */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.layout_button_create_design) {
            // A new design from a template: year, then category, then the design grid.
            showDesignStep(jp.co.norlarel.mamedroid.fudemameapp.designselect.YearSelectFragment.newInstance("", ""));
        } else if (id == R.id.layout_button_create_blank) {
            // A blank design: the editor with no extras.
            startActivity(new Intent().setClassName(this, BUNMEN_EDIT_ACTIVITY));
        } else if (id == R.id.layout_button_open_save_data) {
            showSavedDesigns();
        }
    }

    /** The purchase key of the year chosen for a new design (IS_PURCHASED_Contents_YYYY). */
    private String contentsPurchaseKey = "";

    /** A step of the new-design chain, over the whole screen; back returns to the step before. */
    private void showDesignStep(android.support.v4.app.Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment)
                .addToBackStack(null)
                .commit();
    }

    /** A year row: its categories (the row's name is their keyword; its purchase key names the year). */
    @Override
    public void onCategorySelected(String categoryName, String title, String purchaseKey) {
        contentsPurchaseKey = purchaseKey;
        showDesignStep(jp.co.norlarel.mamedroid.fudemameapp.designselect.CategoryFragment.newInstance(categoryName, purchaseKey));
    }

    /** A category row: its designs; lockedUnpaid shows them locked, a tap then offers the purchase page. */
    @Override
    public void onCategorySelected(String categoryName, String title, Boolean lockedUnpaid) {
        showDesignStep(jp.co.norlarel.mamedroid.fudemameapp.designselect.DesignSelectFragment.newInstance(
                categoryName, title, lockedUnpaid, contentsPurchaseKey));
    }

    /** A design, downloaded and unpacked: the editor opens its folder. */
    @Override
    public void onDesignSelected(String templateDir) {
        startActivity(new Intent().setClassName(this, BUNMEN_EDIT_ACTIVITY).putExtra("DesignTemplatePath", templateDir));
    }

    /** The card editor (bunmen.activity.BunmenEditActivity), started by name. */
    private static final String BUNMEN_EDIT_ACTIVITY = "jp.co.norlarel.mamedroid.fudemameapp.bunmen.activity.BunmenEditActivity";

    /**
     * The saved designs, newest first; the chosen one opens in the editor from its design file,
     * or from its preference key when it has no file.
     */
    private void showSavedDesigns() {
        final java.util.List<jp.co.norlarel.mamedroid.fudemameapp.draw.HistoryEntry> designs =
                jp.co.norlarel.mamedroid.fudemameapp.draw.HistoryEntry.loadAll(this);
        if (designs == null || designs.isEmpty()) {
            new android.app.AlertDialog.Builder(this)
                    .setMessage(R.string.message_no_saved_design)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            return;
        }
        final jp.co.norlarel.mamedroid.fudemameapp.bunmen.activity.SaveDesignAdapter adapter =
                new jp.co.norlarel.mamedroid.fudemameapp.bunmen.activity.SaveDesignAdapter(this, R.layout.item_save_design, designs);
        new android.app.AlertDialog.Builder(this)
                .setAdapter(adapter, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        jp.co.norlarel.mamedroid.fudemameapp.draw.HistoryEntry entry = designs.get(which);
                        Intent intent = new Intent().setClassName(OpeningActivity.this, BUNMEN_EDIT_ACTIVITY);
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
