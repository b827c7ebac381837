/*
 * Shows one contact record read-only and lets the user toggle its organization block, pick a
 * primary address, edit or delete it, and dial, mail, browse or map from its entries. onCreate
 * picks the layout and reads the record mode and id from the intent; onResume syncs the
 * organization block and button, renders the record through showContact, and wires the menu.
 * showContact calls one renderer per section in a fixed order; these renderers share rowToggle for
 * alternating row colours, and showAddresses shares primaryAddressIndex with saveAddress. Leaving
 * the screen or starting the editor first saves the chosen primary address and the organization,
 * and an OK result from the editor reloads the record by id and renders it again.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.FudemameApp;
import jp.co.norlarel.mamedroid.fudemameapp.api.http.CommonUtils;
import jp.co.norlarel.mamedroid.fudemameapp.api.http.FudemameUserManager;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.Addresses;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.ContactsDao;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.AppContacts;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.Emails;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.JointNames;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.Tags;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.Telephones;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.Weburls;
import jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget.AlertDialogHelper;
import jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget.PictureThumbnailView;
import jp.co.norlarel.mamedroid.fudemameapp.data.DataManager2;
import jp.co.norlarel.mamedroid.fudemameapp.export.AddressRepository;
import jp.co.norlarel.mamedroid.fudemameapp.util.EditorUtils;

public class ContactDetailActivity  extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * The record on screen. It stays null in mode 1 or when the id extra is -1, so the menu
     * handler, confirmDelete, startEdit and refreshOrganization all check for null before using
     * it.
     */
    private AppContacts contacts;
    /**
     * Shared by every section renderer through alternateRowBackground. showContact resets it to
     * false, so the first striped row of each render gets pre_bg, the next white, and so on.
     */
    private boolean rowToggle = true;
    // 0: local preview, 1: received record, 2: profile record
    private int recordMode = 0;
    /**
     * Bracketed after a section title when an entry has neither a kind nor a label, giving for
     * example "電話番号 [その他]".
     */
    String otherLabel = "その他";
    /**
     * Index into contacts.mAddresses of the address marked primary. It also matches the Integer
     * tag that showAddresses puts on each address row. It is recomputed by showContact only when
     * isNewAddress is true, changed by taps on a primary button, and written out by saveAddress.
     */
    private int primaryAddressIndex = 0;
    /**
     * Read from the application in onResume and passed to the menu on every expand or collapse, so
     * it must be loaded before updateMenu runs.
     */
    private boolean menuFlag = false;

    private void loadMenuFlag() {
        menuFlag = FudemameApp.isNeedsGroupSync();
    }

    private void closeMenu() {
        updateMenu(false);
    }

    /**
     * Flips the stored display flag of the organization, updates the company button and block,
     * then repaints the whole contact with isNewAddress false so the user's current
     * primary-address choice is kept. With no organization the flag stays false, so the block is
     * hidden.
     */
    private void toggleOrganization() {
        boolean isSelected = false;
        if(contacts.mOrganization != null) {
            isSelected = contacts.mOrganization.isDisplay();
            isSelected = !isSelected;
            contacts.mOrganization.setIsDisplay(isSelected);
        }
        setCompanyInfoSelected(isSelected);
        if (isSelected){
            showOrganization(contacts.mOrganization);
        } else {
            showOrganization((jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.Organization) null);
        }
        // The repaint resets rowToggle and restripes every section, so rows below the organization
        // get their colours again after it appears or disappears.
        showContact(contacts, false);
    }

    private void openMenu() {
        updateMenu(true);
    }

    /**
     * Asks for confirmation first. In mode 0 the OK tap goes through deleteContact, which also
     * returns to the contact list. In mode 2 it deletes the record directly and just closes this
     * screen. In mode 1 the OK tap does nothing.
     */
    private void confirmDelete() {
        if (contacts == null) {
            return;
        }
        AlertDialogHelper.createOkDialogRes(this, R.string.alert_preview_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recordMode == 0) {
                    deleteContact(ContactDetailActivity.this, contacts, FudemameUserManager.getInstance().isLoggedIn(getApplicationContext()));
                } else if (recordMode == 2) {
                    contacts.delete(getApplicationContext());
                    finish();
                }
            }
        });
    }

    /**
     * Stores the organization, including the display flag that toggleOrganization may have
     * changed, under the contact's contacts_id. Without an organization nothing is written.
     */
    private void saveOrganization() {
        if(contacts.mOrganization == null) {
            return;
        }
        contacts.mOrganization.checkInsertOrUpdate(this, contacts.getContacts_id());
        new Thread(new Runnable() {
            public void run() {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            }
        }).start();
    }

    /**
     * Writes the currently chosen primary address through AddressRepository. The Canon-package
     * layout skips this entirely.
     */
    private void saveAddress() {
        if (EditorUtils.isCanonPackage(this)) {
            return;
        }
        try {
            // When the list is shorter than the index, for example an empty list with index 0, get
            // throws. The catch below prints the trace, so leaving the screen still goes ahead.
            Addresses primaryAddress = contacts.mAddresses.get(primaryAddressIndex);
            if (primaryAddress != null){
                AddressRepository.savePrimaryAddress(this, contacts, primaryAddress.getId());
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        } catch(IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Installs one click listener on the menu view that dispatches by the clicked view's id.
     * Without a loaded record, every button only shows the "Not Record" dialog. When the layout
     * has no menu view, nothing is wired.
     */
    private void setupMenu() {
        MenuPreviewView2 menuPreview = (MenuPreviewView2) findViewById(R.id.menu_preview);
        if (menuPreview != null) {
            menuPreview.setOnClick(new View.OnClickListener() {
                @Override
                @SuppressLint("NonConstantResourceId")
                public void onClick(View v) {
                    if (contacts == null) {
                        AlertDialogHelper.createDialog(ContactDetailActivity.this, "Not Record");
                        return;
                    }
                    switch (v.getId()) {
                        case R.id.btn_company_info:
                            toggleOrganization();
                            break;
                        case R.id.btn_edit:
                            startEdit();
                            break;
                        case R.id.btn_delete:
                            confirmDelete();
                            break;
                        case R.id.btn_open_menu:
                            openMenu();
                            break;
                        case R.id.btn_close_menu:
                            closeMenu();
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * Saves the pending primary address and organization before the editor opens, so the editor
     * loads them from storage. The id extra is sent only in modes 0 and 2. Request code 2 is the
     * one onActivityResult checks for.
     */
    private void startEdit() {
        if (contacts == null) {
            return;
        }
        saveAddress();
        saveOrganization();
        ContactEditActivity.clearSession();
        Intent intent = new Intent(this, ContactEditActivity.class);
        if (recordMode == 0) {
            intent.putExtra(ContactsDao.Properties.Id.name, contacts.getId());
        } else if (recordMode == 2) {
            intent.putExtra(ContactsDao.Properties.Id.name, contacts.getId());
        }
        intent.putExtra("db_key", 1);
        intent.putExtra("record_key", recordMode);
        startActivityForResult(intent, 2);
    }

    /**
     * Syncs the company button and organization block to the stored display flag without flipping
     * it. It is the non-toggling counterpart of toggleOrganization.
     */
    private void refreshOrganization() {
        if (contacts == null) {
            return;
        }
        boolean isSelected = false;
        if (contacts.mOrganization != null) {
            isSelected = contacts.mOrganization.isDisplay();
        }
        setCompanyInfoSelected(isSelected);
        if (isSelected) {
            showOrganization(contacts.mOrganization);
        } else {
            showOrganization((jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.Organization) null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the editor (request 2) that carries extras triggers a reload.
        // Cancelled edits leave the current record and view untouched.
        if (resultCode == RESULT_OK
                && requestCode == 2
                && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                // A missing id extra reads as 0, which is still passed to fromId.
                Long id = bundle.getLong(ContactsDao.Properties.Id.name, 0);
                contacts = AppContacts.fromId(getApplicationContext(), String.valueOf(id));
                // Renders with isNewAddress true, so the primary address index is recomputed from
                // the reloaded data rather than kept from before the edit.
                showContacts(contacts);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The saves and setResult run before super.onBackPressed, so the result is set before
        // the activity finishes and reaches the caller.
        saveAddress();
        saveOrganization();
        // Only profile mode reports RESULT_OK to the caller. Other modes keep the default
        // cancelled result.
        if (recordMode == 2) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Canon-package layout is a reduced screen. showContact, showName and showAddresses
        // check the same condition to render only the parts it has.
        if (EditorUtils.isCanonPackage(this)) {
            setContentView(R.layout.activity_contact_detail_canon);
        } else {
            setContentView(R.layout.activity_contact_detail2);
        }

        HeaderView header = (HeaderView) findViewById(R.id.gr_header);
        header.setTitle(R.string.header_preview_card_local);
        // This header back button repeats onBackPressed's steps (save address, save organization,
        // set result in mode 2) and then calls finish directly.
        header.setBackButton(R.drawable.pre_btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAddress();
                saveOrganization();
                if (recordMode == 2) {
                    setResult(RESULT_OK);
                }
                finish();
            }
        });
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing record_key means mode 0, the local preview.
            recordMode = bundle.getInt("record_key", 0);
            switch (recordMode) {
                case 0:
                    header.setTitle(R.string.header_preview_card_local);
                    // getLong gives 0 when the extra is absent, so the -1 check skips loading only
                    // for an explicit -1. The record is only loaded here; onResume draws it.
                    long id = bundle.getLong(ContactsDao.Properties.Id.name);
                    if(id != -1) {
                        contacts = AppContacts.fromId(this, String.valueOf(id));
                    }
                    break;
                case 1:
                    header.setTitle(R.string.header_receive_detail);
                    String receiptId = bundle.getString(ContactsDao.Properties.Id.name);
                    if (!TextUtils.isEmpty(receiptId)) {
                    }
                    break;
                case 2:
                    header.setTitle(R.string.header_profile_detail);
                    long cloud = bundle.getLong(ContactsDao.Properties.Id.name);
                    if(cloud != -1) {
                        contacts = AppContacts.fromId(this, String.valueOf(cloud));
                    }
                    break;
                default:
                    break;

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The organization is refreshed before showContacts. A null contact here, in mode 1 or
        // with id -1, skips showContacts.
        refreshOrganization();
        if (contacts != null) {
            showContacts(contacts);
        }
        // Loaded before updateMenu(false) below, which passes the flag to the menu.
        loadMenuFlag();
        MenuPreviewView2 menuPreview = (MenuPreviewView2) findViewById(R.id.menu_preview);
        if (menuPreview != null) {
            // Wired again on every resume, and the menu always starts collapsed.
            setupMenu();
            updateMenu(false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Full render that also recomputes the primary address index from the record.
     */
    private void showContacts(AppContacts contacts) {
        showContact(contacts, true);
    }

    /**
     * Joins last name, first name and suffix with single spaces, skipping null parts. In profile
     * mode the suffix is left out. For example last "L", first "F", suffix "S" gives "L F S", and
     * in mode 2 "L F". When every part is null, the text and colour stay as the layout set them.
     */
    private void showName(AppContacts contacts) {

        TextView txtName = (TextView) findViewById(R.id.txt_name);
        TextView txtKana = (TextView) findViewById(R.id.txt_name_kana);

        String name = null;
        if (contacts.getLastname() != null) {
            name = contacts.getLastname();
        }
        if (contacts.getFirstname() != null) {
            if (name != null) {
                name += " " + contacts.getFirstname();
            } else {
                name = contacts.getFirstname();
            }
        }
        if (contacts.getSuffix() != null && recordMode != 2) {
            if (name != null) {
                name += " " + contacts.getSuffix();
            } else {
                name = contacts.getSuffix();
            }
        }
        if (name != null) {
            txtName.setText(name);
            txtName.setTextColor(ContextCompat.getColor(this, R.color.txt_yes));
        }

        // Kana is built the same way from last and first kana, without a suffix.
        String kana = null;
        if (contacts.getLastkana() != null) {
            kana = contacts.getLastkana();
        }
        if (contacts.getFirstkana() != null) {
            if (kana != null) {
                kana += " " + contacts.getFirstkana();
            } else {
                kana = contacts.getFirstkana();
            }
        }
        if (kana != null) {
            txtKana.setText(kana);
            txtKana.setTextColor(ContextCompat.getColor(this, R.color.txt_yes));
        }
        // The avatar is drawn only outside the Canon package and only when a face picture path is
        // set. A null decoded bitmap leaves the current image in place.
        if (!EditorUtils.isCanonPackage(this)) {
            if (contacts.mFacePictures != null && !TextUtils.isEmpty(contacts.mFacePictures.getPath_image())) {
                ImageView mImageView = (ImageView) findViewById(R.id.img_avatar);
                if (mImageView != null) {
                    Bitmap bitmap = DataManager2.decodeScaledBitmap(getApplicationContext(), contacts.mFacePictures.getPath_image(), 100f);
                    if (bitmap != null) {
                        mImageView.setImageBitmap(bitmap);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the relationship list from scratch. Each non-null entry gets one inflated row,
     * whose name, kana, birthdate and gender groups are hidden when empty. Unlike showName, empty
     * strings count as missing here.
     */
    private void showRelationships(ArrayList<JointNames> jointName) {
        ViewGroup relationShipGroup = (ViewGroup) findViewById(R.id.gr_relation_ship);

        if (jointName == null || jointName.size() == 0){
            relationShipGroup.setVisibility(View.GONE);
            return;
        }
        relationShipGroup.setVisibility(View.VISIBLE);
        LinearLayout grAdd = (LinearLayout) findViewById(R.id.gr_relation_ship_add);
        grAdd.removeAllViews();

        boolean isContent = false;

        for (int i = 0; i < jointName.size(); i++) {
            JointNames joint = jointName.get(i);
            if (joint == null) {
                continue;
            }
            // Inflated against the outer relationship group but added, if at all, to the inner add
            // container.
            ViewGroup personalView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.pre_relation_ship_layout_personal, relationShipGroup, false);

            String name = null;
            boolean isName = false;
            if(joint.getLastname() != null && !joint.getLastname().equals("")) {
                name = joint.getLastname();
            }
            if (joint.getFirstname() != null && !joint.getFirstname().equals("")) {
                if (name != null) {
                    name += " " + joint.getFirstname();
                } else {
                    name = joint.getFirstname();
                }
            }
            // As in showName, the suffix is dropped in profile mode.
            if(joint.getSuffix() != null && recordMode != 2){
                if (!joint.getSuffix().equals("")) {
                    if (name != null) {
                        name += " " + joint.getSuffix();
                    } else {
                        name = joint.getSuffix();
                    }
                }
            }

            if(name == null || name.equals("")){
                personalView.findViewById(R.id.gr_name).setVisibility(View.GONE);
            } else {
                isName = true;
                TextView txtName = (TextView) personalView.findViewById(R.id.txt_name);
                txtName.setText(name);
            }


            String kana = null;
            boolean isKana = false;
            if (joint.getLastkana() != null && !joint.getLastkana().equals("")) {
                kana = joint.getLastkana();
            }
            if (joint.getFirstkana() != null && !joint.getFirstkana().equals("")) {
                if (kana != null) {
                    kana += " " + joint.getFirstkana();
                } else {
                    kana = joint.getFirstkana();
                }
            }

            if(kana == null || kana.equals("")){
                personalView.findViewById(R.id.gr_kana).setVisibility(View.GONE);
            } else {
                isKana = true;
                TextView txtKana = (TextView) personalView.findViewById(R.id.txt_kana);
                txtKana.setText(kana);
            }

            boolean isBirthdate = false;
            // formatBirthdate returns "" when parsing fails. That is not null, so the birthdate
            // group stays visible with empty text and the row counts as having content.
            String localized = formatBirthdate(joint.getBirthdate());
            if (localized != null) {
                isBirthdate = true;
                TextView txtBirth = (TextView) personalView.findViewById(R.id.txt_birthdate_display);
                txtBirth.setText(localized);
            } else {
                personalView.findViewById(R.id.gr_birthdate).setVisibility(View.GONE);
            }

            boolean isGender = false;
            String gender = joint.getGender();
            if (!TextUtils.isEmpty(gender)) {
                String localizedGender = DataManager2.getInstance(this).localizeGenderKind(gender);
                isGender = true;
                TextView txtGender = (TextView) personalView.findViewById(R.id.txt_gender);
                txtGender.setText(localizedGender);
            } else {
                personalView.findViewById(R.id.gr_gender).setVisibility(View.GONE);
            }

            // A row is added only when at least one of the four fields is shown. Its inner content
            // background is made transparent so the stripe painted on the whole section shows
            // through.
            if (isName || isKana || isBirthdate || isGender) {
                isContent = true;
                grAdd.addView(personalView);

                View group = personalView.findViewById(R.id.gr_content);
                group.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
            }

        }

        // The section is hidden when every entry was null or empty. Otherwise it takes a single
        // stripe as a whole instead of one per person.
        if(!isContent){
            relationShipGroup.setVisibility(View.GONE);
        } else {
            alternateRowBackground(relationShipGroup);
        }

    }

    /**
     * Hides the tag section whatever the list holds.
     */
    private void hideTags(ArrayList<Tags> tags) {
        ViewGroup group = (ViewGroup) findViewById(R.id.gr_tags);
        if (group != null) {
            group.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the website list. Each non-null entry becomes a title/content row striped on its
     * own. The title is "Webサイト" followed by the localized kind, else the label, else otherLabel,
     * in brackets.
     */
    private void showWebUrls(ArrayList<Weburls> weburls) {
        ViewGroup group = (ViewGroup) findViewById(R.id.gr_add_websites);

        if (weburls == null || weburls.size() == 0) {
            group.setVisibility(View.GONE);
            return;
        }

        group.setVisibility(View.VISIBLE);
        group.removeAllViews();

        for (int i = 0; i < weburls.size(); i++) {

            final Weburls web = weburls.get(i);
            if (web == null) {
                continue;
            }
            ViewGroup itemView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.pre_title_and_contents_layout, group, false);
            String title = "Webサイト";
            if (!TextUtils.isEmpty(web.getKindof())) {
                String localized = DataManager2.getInstance(this).localizeWebKind(web.getKindof());
                title += " [" + localized + "]";
            } else {
                if(!TextUtils.isEmpty(web.getLabel())) {
                    title += " [" + web.getLabel() + "]";
                } else {
                    title += " [" + otherLabel + "]";
                }
            }
            TextView titleText = (TextView) itemView.findViewById(R.id.txt_title);
            if (titleText != null) {
                titleText.setText(title);
            }
            TextView contentText = (TextView) itemView.findViewById(R.id.txt_content);
            if (contentText != null){
                // An entry without a URL shows blank text and gets no click handler.
                if(!TextUtils.isEmpty(web.getUrl())) {
                    contentText.setText(web.getUrl());
                    contentText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            String url = web.getUrl();
                            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                                url = "http://" + url;
                            }
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);
                        }
                    });
                } else {
                    contentText.setText("");
                }
            }
            group.addView(itemView);
            alternateRowBackground(itemView);

        }

    }

    /**
     * Sets the company button's selected state to the opposite of isSelected, so the button is
     * selected while the organization block is hidden.
     */
    private void setCompanyInfoSelected(boolean isSelected) {
        MenuPreviewView2 menuPreview = (MenuPreviewView2) findViewById(R.id.menu_preview);
        if (menuPreview != null) {
            ImageView button = (ImageView) menuPreview.findViewById(R.id.btn_company_info);
            if (button != null) {
                button.setSelected(!isSelected);
            }
        }
    }

    /**
     * On a device without telephony, only a message is shown. Otherwise a dialog shows the number
     * in blue, and tapping it opens the dialer with the number filled in (ACTION_DIAL does not
     * place the call) and closes the dialog.
     */
    private void showCallDialog(String number) {
        if (!CommonUtils.hasTelephony(getApplicationContext())) {
            AlertDialogHelper.createDialog(ContactDetailActivity.this, "電話機能が無い端末のため、発信できません");
            return;
        }
        LinearLayout container = new LinearLayout(this);
        container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        View view = LayoutInflater.from(this).inflate(R.layout.alert_delete_layout, container, false);
        container.addView(view);
        AlertDialogHelper dialog = AlertDialogHelper.createViewDialogRes(this, container, R.string.alert_tag_cancel);
        TextView txtMsg = (TextView) view.findViewById(R.id.txt_msg);
        txtMsg.setText(number);
        txtMsg.setTextColor(ContextCompat.getColor(this, R.color.blue));
        txtMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
                startActivity(intent);
                dialog.dismiss();
            }
        });

    }


    /**
     * Renders the birthday, gender and code rows. Each row is striped only when it is shown, so
     * the colour sequence follows the visible rows.
     */
    private void showDetails(AppContacts contacts) {

        // 誕生日
        String localized = formatBirthdate(contacts.getBirthdate());
        // A birthday that fails to parse comes back as "", which still shows the row with empty
        // text.
        if (localized != null) {
            TextView txtBirth = (TextView) findViewById(R.id.txt_contact_birthday);
            txtBirth.setText(localized);
            alternateRowBackground(findViewById(R.id.gr_contact_birthday));
            findViewById(R.id.gr_contact_birthday).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.gr_contact_birthday).setVisibility(View.GONE);
        }

        // 性別
        String gender = contacts.getGender();
        if (!TextUtils.isEmpty(gender)) {
            String localizedGender = DataManager2.getInstance(this).localizeGenderKind(gender);
            TextView txtGender = (TextView) findViewById(R.id.txt_contact_gender);
            txtGender.setText(localizedGender);
            alternateRowBackground(findViewById(R.id.gr_contact_gender));
            findViewById(R.id.gr_contact_gender).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.gr_contact_gender).setVisibility(View.GONE);
        }

        // The contact code is never shown in profile mode.
        if (recordMode != 2 && !TextUtils.isEmpty(contacts.getCode())) {
            TextView txtCode = (TextView) findViewById(R.id.txt_contact_code);
            txtCode.setText(contacts.getCode());
            alternateRowBackground(findViewById(R.id.gr_contact_code));
            findViewById(R.id.gr_contact_code).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.gr_contact_code).setVisibility(View.GONE);
        }
    }

    /**
     * Resets the stripe toggle and calls the section renderers in screen order. Because
     * alternateRowBackground flips one shared flag, that order decides each row's colour: with an
     * organization name and kana shown, the name row gets pre_bg and the kana row white, and the
     * first address row continues from there.
     */
    private void showContact(AppContacts contacts, boolean isNewAddress) {

        // The Canon layout gets only name, addresses and relationships, and its primary address
        // index is not recomputed.
        if(EditorUtils.isCanonPackage(this)) {
            rowToggle = false;
            showName(contacts);
            showAddresses(contacts.mAddresses);
            showRelationships(contacts.mJointNames);
            return;
        }

        rowToggle = false;

        // Only full renders take the stored primary address. toggleOrganization passes false, so a
        // choice the user has not yet saved survives the repaint.
        if(isNewAddress) {
            primaryAddressIndex = AddressRepository.findPrimaryIndex(contacts);
        }

        showName(contacts);
        hideTags(contacts.mTags);
        showOrganization(contacts.mOrganization);
        showAddresses(contacts.mAddresses);
        showPhones(contacts.mTelephones);
        showEmails(contacts.mEmails);
        showWebUrls(contacts.mWeburls);
        showRelationships(contacts.mJointNames);
        showDetails(contacts);
        showMemo(contacts.getMemo());
        showPictures(contacts);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Rebuilds the e-mail list in the same shape as the phone and website lists. Tapping an
     * address opens a chooser for a mailto SENDTO intent with a fixed subject extra.
     */
    private void showEmails(ArrayList<Emails> emailsList) {

        ViewGroup group = (ViewGroup) findViewById(R.id.gr_add_emails);

        if (emailsList == null || emailsList.size() == 0) {
            group.setVisibility(View.GONE);
            return;
        }

        group.setVisibility(View.VISIBLE);
        group.removeAllViews();

        for (int i = 0; i < emailsList.size(); i++) {

            final Emails email = emailsList.get(i);
            if (email == null) {
                continue;
            }
            ViewGroup itemView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.pre_title_and_contents_layout, group, false);
            String title = "メールアドレス";
            if (!TextUtils.isEmpty(email.getKindof())) {
                String localized = DataManager2.getInstance(this).localizeEmailKind(email.getKindof());
                title += " [" + localized + "]";
            } else {
                if(!TextUtils.isEmpty(email.getLabel())) {
                    title += " [" + email.getLabel() + "]";
                } else {
                    title += " [" + otherLabel + "]";
                }
            }
            TextView titleText = (TextView) itemView.findViewById(R.id.txt_title);
            if (titleText != null) {
                titleText.setText(title);
            }
            TextView contentText = (TextView) itemView.findViewById(R.id.txt_content);
            if (contentText != null){
                if(!TextUtils.isEmpty(email.getAddress())) {
                    contentText.setText(email.getAddress());
                    contentText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_SENDTO,
                                    Uri.fromParts("mailto", email.getAddress(), null));

                            intent.putExtra(Intent.EXTRA_SUBJECT, "EXTRA_SUBJECT");
                            startActivity(Intent.createChooser(intent, "Send email..."));
                        }
                    });
                } else {
                    contentText.setText("");
                }
            }
            group.addView(itemView);
            alternateRowBackground(itemView);

        }

    }

    /**
     * Paints white when the flag is true and pre_bg when it is false, then flips the flag.
     * Starting from false, three calls give pre_bg, white, pre_bg.
     */
    private void alternateRowBackground(View view) {
        if(rowToggle) {
            view.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        } else {
            view.setBackgroundColor(ContextCompat.getColor(this, R.color.pre_bg));
        }
        rowToggle = !rowToggle;
    }

    /**
     * Opens or collapses the menu view, also passing menuFlag. Layouts without a menu view are
     * left alone.
     */
    private void updateMenu(boolean isOpen) {
        MenuPreviewView2 menuPreview = (MenuPreviewView2) findViewById(R.id.menu_preview);
        if (menuPreview != null) {
            menuPreview.setMenuExpanded(isOpen, menuFlag);
        }
    }

    /**
     * Fills the fixed organization rows in the layout instead of inflating them. The block is
     * hidden when there is no organization, when it has no data, or when its display flag is off.
     */
    private void showOrganization(jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.Organization org) {

        ViewGroup group = (ViewGroup) findViewById(R.id.gr_org);

        if (org == null || org.isEmptyData()) {
            group.setVisibility(View.GONE);
            return;
        }

        if (!org.isDisplay()) {
            group.setVisibility(View.GONE);
            return;
        }
        group.setVisibility(View.VISIBLE);

        // Each of the five fields (name, kana, two departments, title) shows and stripes its row
        // only when non-empty, so hidden fields do not use up a colour.
        if (!TextUtils.isEmpty(org.getName())) {
            TextView txtOrgName = (TextView) findViewById(R.id.txt_org_name);
            txtOrgName.setText(org.getName());
            alternateRowBackground(findViewById(R.id.gr_org_name));
            findViewById(R.id.gr_org_name).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.gr_org_name).setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(org.getKana())) {
            TextView txtOrgKana = (TextView) findViewById(R.id.txt_org_kana);
            txtOrgKana.setText(org.getKana());
            alternateRowBackground(findViewById(R.id.gr_org_kana));
            findViewById(R.id.gr_org_kana).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.gr_org_kana).setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(org.getDept1())) {
            TextView txtOrgDepart1 = (TextView) findViewById(R.id.txt_org_depart1);
            txtOrgDepart1.setText(org.getDept1());
            alternateRowBackground(findViewById(R.id.gr_org_depart1));
            findViewById(R.id.gr_org_depart1).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.gr_org_depart1).setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(org.getDept2())) {
            TextView txtOrgDepart2 = (TextView) findViewById(R.id.txt_org_depart2);
            txtOrgDepart2.setText(org.getDept2());
            alternateRowBackground(findViewById(R.id.gr_org_depart2));
            findViewById(R.id.gr_org_depart2).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.gr_org_depart2).setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(org.getTitle())) {
            TextView txtOrgTitle = (TextView) findViewById(R.id.txt_org_title);
            txtOrgTitle.setText(org.getTitle());
            alternateRowBackground(findViewById(R.id.gr_org_title));
            findViewById(R.id.gr_org_title).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.gr_org_title).setVisibility(View.GONE);
        }

    }

    /**
     * Rebuilds the phone list. The title is "電話番号" followed by the localized kind, label or
     * otherLabel in brackets. Tapping a number opens the call dialog; an empty number shows blank
     * text and is not clickable.
     */
    private void showPhones(ArrayList<Telephones> phoneList) {
        ViewGroup group = (ViewGroup) findViewById(R.id.gr_add_phones);

        if (phoneList == null || phoneList.size() == 0) {
            group.setVisibility(View.GONE);
            return;
        }

        group.setVisibility(View.VISIBLE);
        group.removeAllViews();

        for (int i = 0; i < phoneList.size(); i++) {

            final Telephones phone = phoneList.get(i);
            if (phone == null) {
                continue;
            }
            ViewGroup itemView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.pre_title_and_contents_layout, group, false);
            String title = "電話番号";
            if (!TextUtils.isEmpty(phone.getKindof())){
                String localized = DataManager2.getInstance(this).localizeTelKind(phone.getKindof());
                title += " [" + localized + "]";
            } else {
                if (!TextUtils.isEmpty(phone.getLabel())){
                    title += " [" + phone.getLabel() + "]";
                } else {
                    title += " [" + otherLabel + "]";
                }
            }
            TextView titleText = (TextView) itemView.findViewById(R.id.txt_title);
            if(titleText != null) {
                titleText.setText(title);
            }
            TextView contentText = (TextView)itemView.findViewById(R.id.txt_content);
            if (contentText != null){
                if(!TextUtils.isEmpty(phone.getNumber())) {
                    contentText.setText(phone.getNumber());
                    contentText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showCallDialog(phone.getNumber());
                        }
                    });
                } else {
                    contentText.setText("");
                }
            }
            group.addView(itemView);
            alternateRowBackground(itemView);

        }

    }

    /**
     * A null or empty memo hides the memo group. Otherwise the memo is shown and the group takes
     * the next stripe colour.
     */
    private void showMemo(String memo) {
        if (memo == null || memo.equals("")) {
            findViewById(R.id.gr_add_memo).setVisibility(View.GONE);
        } else {
            findViewById(R.id.gr_add_memo).setVisibility(View.VISIBLE);
            TextView memoTex = (TextView) findViewById(R.id.memo_content);
            memoTex.setText(memo);
            alternateRowBackground(findViewById(R.id.gr_add_memo));
        }
    }

    /**
     * Renders picture thumbnails into a grid. If the layout lacks the picture area or the grid,
     * the method returns before touching any view.
     */
    private void showPictures(AppContacts contact) {
        ViewGroup container = (ViewGroup) findViewById(R.id.picture_area);

        if (container == null) {
            return;
        }
        GridLayout group = (GridLayout) findViewById(R.id.grid_root);
        if (group == null) {
            return;
        }
        // Cleared before the list is checked, so a repeat render never duplicates thumbnails and
        // an empty list leaves no leftovers.
        group.removeAllViews();

        ArrayList<jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.Pictures> pictures = contact.mPictures;
        if (pictures == null || pictures.size() == 0) {
            container.setVisibility(View.GONE);
            return;
        }
        container.setVisibility(View.VISIBLE);

        for (jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.Pictures picture : pictures) {
            if (picture == null) {
                continue;
            }

            PictureThumbnailView thumbnailView = new PictureThumbnailView(this);
            thumbnailView.loadPicture(this, picture);
            // createPictureParams reads the grid's current child count, so each thumbnail must be
            // added before the next one's params are built.
            thumbnailView.setLayoutParams(createPictureParams(group));
            thumbnailView.setTag_for_ID(picture.getId());
            group.addView(thumbnailView);
        }

        // The whole picture area takes one stripe colour, not one per thumbnail.
        alternateRowBackground(container);
    }

    @SuppressLint("DefaultLocale")
    private String formatBirthdate(String isoBirthdate) {
        if (isoBirthdate != null && !isoBirthdate.equals("")) {
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                Date date = format.parse(isoBirthdate);
                Calendar birthday = Calendar.getInstance();
                birthday.setTime(date);
                Calendar today = Calendar.getInstance();
                // Age is the year difference, minus one if this year's birthday has not come yet.
                // Born on day 20 of month 5 and checked on day 19 of month 5 twenty-four years
                // later: 24 - 1 = 23. Checked on day 20 itself: 24.
                int age = today.get(Calendar.YEAR) - birthday.get(Calendar.YEAR);
                if (today.get(Calendar.MONTH) < birthday.get(Calendar.MONTH)) {
                    age--;
                } else if (today.get(Calendar.MONTH) == birthday.get(Calendar.MONTH)
                        && today.get(Calendar.DAY_OF_MONTH) < birthday.get(Calendar.DAY_OF_MONTH)) {
                    age--;
                }
                // Calendar.MONTH counts from 0, hence the + 1 for display.
                return String.format("%d年%d月%d日(%d歳)", birthday.get(Calendar.YEAR),
                        birthday.get(Calendar.MONTH) + 1,
                        birthday.get(Calendar.DAY_OF_MONTH),
                        age);

            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        } else {
            return null;
        }
    }

    @SuppressLint("SetTextI18n")
    private void showAddresses(ArrayList<jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.Addresses> addresses) {
        ViewGroup groupAddContainer = (ViewGroup) findViewById(R.id.gr_add);
        groupAddContainer.removeAllViews();
        if(addresses == null || addresses.size() == 0) {
            groupAddContainer.setVisibility(View.GONE);
            return;
        }
        groupAddContainer.setVisibility(View.VISIBLE);
        int layout = R.layout.pre_address_layout;
        if (!EditorUtils.isCanonPackage(this)) {
            layout = R.layout.pre_address_layout_2;
        }
        boolean isAdd = false;
        for (int i = 0; i < addresses.size(); i++) {
            final Addresses add = addresses.get(i);
            if (add == null) {
                continue;
            }
            ViewGroup itemView = (ViewGroup) LayoutInflater.from(this).inflate(layout, groupAddContainer, false);
            // The row is tagged with an Integer, while the primary button below is tagged with a
            // String. findViewWithTag compares with equals, so looking up the Integer
            // primaryAddressIndex finds the row, not a button.
            itemView.setTag(i);
            TextView header = (TextView) itemView.findViewById(R.id.txt_title);
            header.setText(header.getText() + String.valueOf(i + 1));
            boolean isKindOrLabel = false;
            String head = getResources().getString(R.string.pre_add);
            // A localized kind only sets the title. Only a custom label sets isKindOrLabel, so a
            // row with a kind and no other data is not added.
            if (add.getKindof() != null && !add.getKindof().equals("")) {
                String localized = DataManager2.getInstance(this).localizeAddressKind(add.getKindof());
                head += " [" + localized + "]";
            } else {
                if(add.getLabel() != null && !add.getLabel().equals("")) {
                    head += " [" + add.getLabel() + "]";
                    isKindOrLabel = true;
                } else {
                    head += " [" + otherLabel + "]";
                }
            }
            header.setText(head);
            boolean isZipCode = false;
            if (add.getZipcode() != null && !add.getZipcode().equals("")) {
                isZipCode = true;
                String zip = add.getZipcode();
                TextView txtZip = (TextView) itemView.findViewById(R.id.txt_zipcode);
                txtZip.setText(zip);
            } else {
                itemView.findViewById(R.id.txt_zipcode).setVisibility(View.GONE);
            }

            boolean isAddress = false;
            String fullAddress = "";
            String google = "";
            // The display address joins region, city, street and building without separators. The
            // map query joins region, city and street with "+": region "R", city "C", street "S"
            // give "RCS" on screen and "R+C+S" as the query.
            if (add.getRegion() != null) {
                fullAddress += add.getRegion();
                google += add.getRegion() + "+";
            }
            if (add.getCity() != null) {
                fullAddress += add.getCity();
                google += add.getCity() + "+";
            }
            if (add.getStreet() != null) {
                fullAddress += add.getStreet();
                google += add.getStreet();
            }
            if (!TextUtils.isEmpty(add.getBuilding())) {
                fullAddress += add.getBuilding();
                google += add.getBuilding();
            } else {
                itemView.findViewById(R.id.txt_building).setVisibility(View.GONE);
            }

            final String query = google;
            if (!fullAddress.equals("")) {
                isAddress = true;
                TextView txtAdd = (TextView) itemView.findViewById(R.id.txt_add);
                txtAdd.setText(fullAddress);
            } else {
                itemView.findViewById(R.id.txt_add).setVisibility(View.GONE);
            }
            boolean isStation = false;
            if (add.getStation() != null && !add.getStation().equals("")) {
                isStation = true;
                TextView txtStation = (TextView) itemView.findViewById(R.id.txt_station);
                txtStation.setText(add.getStation());
            } else {
                itemView.findViewById(R.id.txt_station).setVisibility(View.GONE);
            }

            itemView.findViewById(R.id.btn_map).setOnClickListener(new View.OnClickListener() {
                @SuppressLint("QueryPermissionsNeeded")
                @Override
                public void onClick(View v) {
                    // The query goes into a geo URI aimed at the Google Maps app. The intent
                    // starts only when that app resolves; otherwise the tap does nothing.
                    String webSearch = "geo:0,0?q=" + query;
                    Log.d("Map", webSearch);
                    Uri gmmIntentUri = Uri.parse(webSearch);
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    mapIntent.setPackage("com.google.android.apps.maps");
                    if (mapIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(mapIntent);
                    }
                }
            });

            ViewGroup primaryButton = (ViewGroup) itemView.findViewById(R.id.btn_primary_address);
            if (primaryButton != null) {
                primaryButton.setTag(String.valueOf(i));
                // Marks the row whose list index matches the stored primary address.
                if(i == primaryAddressIndex) {
                    primaryButton.setSelected(true);
                }
                primaryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the current primary does nothing. Tapping another row deselects
                        // the old row's button, selects the new one and stores the new index,
                        // which is written out only later by saveAddress.
                        int addressIndex = Integer.parseInt(String.valueOf(v.getTag()));
                        if (addressIndex != primaryAddressIndex) {
                            ViewGroup oldPrimaryItemView = (ViewGroup) groupAddContainer.findViewWithTag(primaryAddressIndex);
                            if (oldPrimaryItemView != null) {
                                ViewGroup oldPrimaryButton = (ViewGroup) oldPrimaryItemView.findViewById(R.id.btn_primary_address);
                                if (oldPrimaryButton != null) {
                                    oldPrimaryButton.setSelected(false);
                                }
                            }
                            ViewGroup newPrimaryItemView = (ViewGroup) groupAddContainer.findViewWithTag(addressIndex);
                            if (newPrimaryItemView != null) {
                                ViewGroup newPrimaryButton = (ViewGroup) newPrimaryItemView.findViewById(R.id.btn_primary_address);
                                if (newPrimaryButton != null) {
                                    newPrimaryButton.setSelected(true);
                                }
                            }
                            primaryAddressIndex =  addressIndex;
                        }
                    }
                });
            }

            // A row is added and striped only when it has a label, zip code, address or station.
            // If no row qualifies, the whole address section is hidden.
            if (isKindOrLabel || isZipCode || isAddress || isStation) {
                isAdd = true;
                groupAddContainer.addView(itemView);
                alternateRowBackground(itemView);
            }
        }
        if(!isAdd) {
            groupAddContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Places the next thumbnail by the current child count, filling three columns per row.
     * Example: with 4 children, col = 4 % 3 = 1 and row = 4 / 3 = 1, so the thumbnail goes to row
     * 1, column 1. With 3 children, col = 0 and row = 3 / 3 = 1, the first cell of the second row.
     */
    private GridLayout.LayoutParams createPictureParams(GridLayout grid) {
        int row = 0;
        int col = 0;
        int count = grid.getChildCount();
        if (count > 0) {
            col = count % 3;
            switch (col) {
                case 0:
                    row = count / 3;
                    break;
                case 1:
                    row = count / 3;
                    break;
                case 2:
                    row = count / 3;
                    break;
            }
        }
        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.setGravity(Gravity.CENTER);
        params.columnSpec = GridLayout.spec(col);
        params.rowSpec = GridLayout.spec(row);
        return params;
    }

    /**
     * Deletes the record, or sets its delete flag, through delete_or_setDeleteFlag. Then it brings
     * up the contact list with CLEAR_TOP, which finishes any activities above an existing list
     * instance in the task, marks the launch with key_from_save_address, and closes this screen.
     */
    private void deleteContact(Context context, AppContacts contact, boolean isLogin) {
        if (contact == null) {
            return;
        }
        contact.delete_or_setDeleteFlag(context);
        Intent intent = new Intent(this, ContactListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("key_from_save_address", true);

        startActivity(intent);
        finish();
    }

}
