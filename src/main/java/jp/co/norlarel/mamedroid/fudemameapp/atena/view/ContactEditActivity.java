/*
 * Edits one contact record through a screen of editor widgets, then inserts or updates it and
 * leaves the screen. onCreate reads db_key and record_key from the intent, loads or creates the
 * static AppContacts, and populateEditors hands it to each editor. submitContact copies the editor
 * values back and stores them, and showSaveSuccess later posts message 1 to the handler, which
 * runs navigateAfterSave. Image requests are chained through activity results: the camera
 * (1001/1002) or the document picker (888/889) leads, after a permission check, to cropImage, and
 * the trimmed result (999/909) becomes the avatar or a new picture. The record and the last
 * clicked widget are static, so they outlive this instance until clearSession runs.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.adapter.AddressAdapter;
import jp.co.norlarel.mamedroid.fudemameapp.api.http.ApiClient;
import jp.co.norlarel.mamedroid.fudemameapp.api.http.PermissionUtils;
import jp.co.norlarel.mamedroid.fudemameapp.common.cloud.api.ApiResponseListener;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.ContactsDao;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.AppContacts;
import jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget.AddressEditorArrayView2;
import jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget.AlertDialogHelper;
import jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget.ContactEditorSubView2;
import jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget.ContactEditorView2;
import jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget.ContactListEditor;
import jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget.EmailEditorArrayView2;
import jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget.ExtendedAddressEditorView;
import jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget.OrganizationEditorArrayView2;
import jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget.PhoneNumberEditorArrayView2;
import jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget.PictureEditorGridView2;
import jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget.ProgressDialogHelper;
import jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget.RelativeEditorArrayView2;
import jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget.WebsiteEditorArrayView2;
import jp.co.norlarel.mamedroid.fudemameapp.data.CreateCountStore;
import jp.co.norlarel.mamedroid.fudemameapp.common.storage.StorageDirs;
import jp.co.norlarel.mamedroid.fudemameapp.util.EditorUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the content area, scroll view, tag group and organization
 * editor. It also handles editor widget actions (zipcode lookup, avatar menu) and the picture
 * grid's camera and gallery menu.
 */
public class ContactEditActivity extends AppCompatActivity implements View.OnClickListener, ContactListEditor.ItemActionListener, PictureEditorGridView2.OnPictureMenuListener {
    ContactEditorView2 contactEditor;
    AddressEditorArrayView2 addressEditor;
    PhoneNumberEditorArrayView2 phoneEditor;
    EmailEditorArrayView2 emailEditor;
    WebsiteEditorArrayView2 websiteEditor;
    RelativeEditorArrayView2 relativeEditor;
    ContactEditorSubView2 contactSubEditor;
    EditText memoEditor;
    PictureEditorGridView2 pictureGrid;
    OrganizationEditorArrayView2 organizationEditor;
    private ViewGroup contentGroup;
    private ViewGroup listTagGroup;
    ViewGroup kinofGroup;
    private ScrollView scrollView;
    /**
     * Static, so it is shared by every instance. onCreate only loads or creates a record when this
     * is null, so a record left by an earlier screen is reused until clearSession clears it.
     */
    private static AppContacts contacts;
    private String imageFileName;
    private File imageFile;
    /**
     * Set by onAction. The zipcode result dialog writes the chosen address back into it only when
     * it is an ExtendedAddressEditorView.
     */
    private static Object lastClickedObject;
    private Uri imageUri;
    /**
     * Makes navigateAfterSave run once, even if the delayed message 1 is posted more than once.
     */
    private boolean finishing = false;
    /**
     * Set by submitContact and cleared by showSaveSuccess or a failed insert, so repeated OK taps
     * are ignored while a save is in progress.
     */
    private boolean saving = false;
    // 0: scroll back to the top, 1: leave the screen after saving
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The messages come from background threads started in onResume and showSaveSuccess.
            // Handling them here runs the scroll and the screen change on the thread that created
            // this handler, which is the UI thread because the field is created with the activity.
            switch (msg.what) {
                case 1:
                    navigateAfterSave();
                    break;
                case 0:
                    if (scrollView != null) {
                        scrollView.scrollTo(0, 0);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * 0 means the record is new and will be inserted; 1 means it exists and will be updated.
     * onCreate may replace the intent's value with the result of looking up the id, and the field
     * is static, so it keeps its value across instances.
     */
    private static int dbMode;
    /**
     * Taken from record_key. Only 0 and 2 lead to a store call in submitContact: 0 uses
     * saveOrUpdateAllowTime and 2 uses saveOrUpdate. The value is also passed to several editors
     * to set which fields they show.
     */
    private int recordMode = 0;

    private AppContacts.IUpdateListener mUpdateListner = new AppContacts.IUpdateListener() {
        @Override
        public void onUpdateFinish(boolean mode) {
            showSaveSuccess();
        }
    };

    // Path of the file created for the camera, handed to the trimming screen
    private String sourceImagePath = null;

    @SuppressLint("QueryPermissionsNeeded")
    private void pickImageFromGallery(boolean isMyContact) {
        Intent intentGallery;
        int state;

        intentGallery = new Intent();
        intentGallery.setType("image/*");
        intentGallery.setAction(Intent.ACTION_PICK);
        intentGallery.addCategory(Intent.CATEGORY_DEFAULT);

        Intent.createChooser(intentGallery, "\u753b\u50cf\u9078\u629e");
        state = isMyContact ? 888 : 889;

        try {
            // Checking resolveActivity first shows the failure toast when no app can handle the
            // intent. The catch covers a start that still fails.
            if (intentGallery.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intentGallery, state);
            } else {
                Toast.makeText(this, "\u30ae\u30e3\u30e9\u30ea\u30fc\u306e\u547c\u3073\u51fa\u3057\u306b\u5931\u6557\u3057\u307e\u3057\u305f", Toast.LENGTH_LONG).show();
            }
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "\u30ae\u30e3\u30e9\u30ea\u30fc\u306e\u547c\u3073\u51fa\u3057\u306b\u5931\u6557\u3057\u307e\u3057\u305f", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Creates the media store entry the camera writes into.
     * @return the entry's uri, or null when the file could not be created
     */
    @Nullable
    @RequiresApi(api = 29)
    private Uri createImageUri(boolean isMyContact) {
        // Cleared first so an earlier capture's path is not passed to the trimming screen. On
        // Android 10 and later it stays null, because only the older branch sets it.
        sourceImagePath = null;
        Uri uri;
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        // Joins a 17-digit formatted timestamp and the epoch millis, giving a name of the form
        // <stamp>_<millis>.jpeg.
        imageFileName = dateFormat.format(date) + "_" + System.currentTimeMillis() + ".jpeg";

        // On Android 10 and later the entry is inserted into the primary external volume without a
        // file path. insert may return null, which takePhoto treats as failure.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues contect = new ContentValues();
            contect.put(MediaStore.Images.Media.TITLE, imageFileName);
            contect.put(MediaStore.Images.Media.DISPLAY_NAME, imageFileName);
            contect.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            contect.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            Uri collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            uri = getContentResolver().insert(collection, contect);
        } else {
            // Below Android 10 the file is created first and registered by its path
            String photopath = StorageDirs.getProfileStorageDir(getApplicationContext()) + "/" + imageFileName;
            File finalImage = new File(photopath);

            try {
                // An existing file with the same name is reused. If createNewFile reports false, a
                // toast is shown and null is returned, so takePhoto gives up.
                if (!finalImage.exists()) {
                    boolean isCreate = finalImage.createNewFile();
                    if (!isCreate) {
                        Toast.makeText(
                                ContactEditActivity.this,
                                "\u30d5\u30a1\u30a4\u30eb\u306e\u4f5c\u6210\u306b\u5931\u6557\u3057\u307e\u3057\u305f",
                                Toast.LENGTH_SHORT
                        ).show();
                        return null;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(
                        ContactEditActivity.this,
                        "\u30d5\u30a1\u30a4\u30eb\u306e\u4f5c\u6210\u306b\u5931\u6557\u3057\u307e\u3057\u305f",
                        Toast.LENGTH_SHORT
                ).show();
                return null;
            }

            // Kept so cropImage can pass it to the trimming screen as sourceImageFilePath.
            sourceImagePath = finalImage.getAbsolutePath();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, imageFileName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
            values.put(MediaStore.Images.Media.DISPLAY_NAME, imageFileName);
            values.put(MediaStore.Images.Media.DATA, photopath);
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());

            // A newly created file is empty, so the recorded size is 0 in that case.
            if (finalImage.exists()) {
                values.put(MediaStore.Images.Media.SIZE, finalImage.length());
            }
            uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        return uri;
    }

    /**
     * Hands the contacts to each editor and registers the click listeners.
     */
    private void populateEditors(boolean isCanonPackage) {
        contactEditor.setObject(contacts);
        contactEditor.setOnClickListenKinofObject(this);
        // The same recordMode is passed to the suffix, relative and sub editors, which set their
        // own mode-specific visibility.
        contactEditor.setSuffixVisibility(recordMode);

        if (isCanonPackage) {
            contactEditor.avatarLayout.setVisibility(View.GONE);
        }

        addressEditor.setContacts(contacts);
        addressEditor.setOnClickListenKinofObject(this);
        relativeEditor.setupVisibility(recordMode);
        relativeEditor.setContacts(contacts);

        if (isCanonPackage) {
            contactSubEditor.setVisibility(View.GONE);
        }

        contactSubEditor.setObject(contacts);
        contactSubEditor.setOnClickListenKinofObject(this);
        contactSubEditor.setInit(recordMode);

        if (!isCanonPackage) {
            phoneEditor.setContacts(contacts);
            phoneEditor.setOnClickListenKinofObject(this);
            emailEditor.setContacts(contacts);
            emailEditor.setOnClickListenKinofObject(this);
            websiteEditor.setContacts(contacts);
            websiteEditor.setOnClickListenKinofObject(this);
            memoEditor.setText(contacts.getMemo());
            pictureGrid.setOnClickPictureEditorMenuListener(this);
            pictureGrid.setPictures(contacts);
            organizationEditor.setContacts(contacts);
            organizationEditor.setOnClickListener(this);
        }
        // Closes any soft keyboard once the fields are filled.
        hideKeyboard(ContactEditActivity.this);
    }

    /**
     * Inserts a new contact or updates an existing one together with its update time.
     *
     * @throws IOException
     */
    private void saveOrUpdateAllowTime() throws IOException {

        if (dbMode == 0) {
            if (contacts.insert(this) < 0) {
                AlertDialogHelper.createDialog(this, "Don't insert contact");
                ProgressDialogHelper.dismissCurrent();
                saving = false;
            } else {
                CreateCountStore.setCount(getApplicationContext(),
                        (CreateCountStore.getCount(getApplicationContext()) + 1));
                showSaveSuccess();
            }
        } else {
            contacts.updateAllowUpdateTime(getApplicationContext(), new AppContacts.ContactsResponse() {
                @Override
                public void response(JSONObject body) {
                    showSaveSuccess();
                }
            });
        }
    }

    /**
     * Inserts a new contact or updates an existing one.
     *
     * @throws IOException
     */
    private void saveOrUpdate() throws IOException {

        if (dbMode == 0) {
            if (contacts.insert(this, true) < 0) {
                AlertDialogHelper.createDialog(this, "Don't insert contact");
                ProgressDialogHelper.dismissCurrent();
                saving = false;
            } else {
                CreateCountStore.setCount(getApplicationContext(),
                        (CreateCountStore.getCount(getApplicationContext()) + 1));
                showSaveSuccess();
            }
        } else {
            contacts.update(getApplicationContext());
            showSaveSuccess();
        }
    }

    /**
     * Clears the statically held values.
     */
    public static void clearSession() {
        contacts = null;
        lastClickedObject = null;
    }

    /**
     * Moves on to the fitting screen after saving.
     */
    private void navigateAfterSave() {

        if (finishing) return;

        finishing = true;

        Intent intent;
        if (recordMode == 0) {
            if (dbMode == 1) {
                intent = new Intent(this, ContactDetailActivity.class);
                intent.putExtra((ContactsDao.Properties.Id.name), contacts.getId());
                intent.putExtra("db_key", 1);
                intent.putExtra("record_key", 0);
            } else {
                intent = new Intent(this, ContactListActivity.class);
                intent.putExtra("key_from_save_address", true);
            }
        } else {
            if (dbMode == 1) {
                intent = new Intent(this, ContactDetailActivity.class);
                intent.putExtra((ContactsDao.Properties.Id.name), contacts.getId());
                intent.putExtra("db_key", 1);
                intent.putExtra("record_key", 2);
            } else {
                clearSession();
                finish();
                return;
            }
        }
        // CLEAR_TOP removes activities above an existing instance of the target in the task, so
        // going back does not land on another stacked editor.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        clearSession();
        finish();
    }

    /**
     * Collects the editors' values into the contacts and stores them.
     *
     * @throws IOException
     */
    private void submitContact() throws IOException {

        if (saving) return;

        ProgressDialogHelper.dismissCurrent();
        ProgressDialogHelper.showDialogRes(this, R.string.msg_proccessing);
        saving = true;

        // In profile mode the sub editor is bound only when isCanonPackage is false. In the other
        // modes it is bound in both layouts.
        if (recordMode == 2) {
            contactEditor.bindContacts(contacts);
            addressEditor.bindContacts(contacts);
            relativeEditor.bindContacts(contacts);
            if (!EditorUtils.isCanonPackage(this)) {
                contactSubEditor.bindContacts(contacts);
                phoneEditor.bindContacts(contacts);
                emailEditor.bindContacts(contacts);
                websiteEditor.bindContacts(contacts);
                saveMemo();
                pictureGrid.saveNewPictures();
                if (organizationEditor != null) {
                    organizationEditor.bindContacts(contacts);
                }
            }
        } else {
            if (EditorUtils.isCanonPackage(this)) {
                contactEditor.bindContacts(contacts);
                contactSubEditor.bindContacts(contacts);
                addressEditor.bindContacts(contacts);
                relativeEditor.bindContacts(contacts);
            } else {
                contactEditor.bindContacts(contacts);
                contactSubEditor.bindContacts(contacts);
                phoneEditor.bindContacts(contacts);
                emailEditor.bindContacts(contacts);
                websiteEditor.bindContacts(contacts);
                addressEditor.bindContacts(contacts);
                relativeEditor.bindContacts(contacts);
                saveMemo();
                pictureGrid.saveNewPictures();
                if (organizationEditor != null) {
                    organizationEditor.bindContacts(contacts);
                }
            }
        }

        // For a recordMode other than 0 or 2 the values are bound, but neither store method runs.
        if (recordMode == 0) {
            saveOrUpdateAllowTime();
        } else if (recordMode == 2) {
            saveOrUpdate();
        }
    }

    /**
     * Copies the memo text into the contacts when it changed.
     */
    private void saveMemo() {
        if (memoEditor == null) {
            return;
        }

        String memo = memoEditor.getText().toString();
        if (!memo.equals(contacts.getMemo())) {
            contacts.setMemo(memo);
        }
    }

    /**
     * Shows the success message and leaves the screen shortly after.
     */
    private void showSaveSuccess() {
        saving = false;
        ProgressDialogHelper.dismissCurrent();
        ProgressDialogHelper.createDialogResWithListener(
                ContactEditActivity.this,
                R.string.dialog_success,
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ;
                    }
                }
        );

        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (!finishing) {
                    handler.sendEmptyMessage(1);
                }
            }
        }).start();
    }

    @Override
    @RequiresApi(api = 29)
    public void onCameraSelected() {
        if (PermissionUtils.requestPermissions(
                this,
                new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                },
                10020)) {

            takePhoto(false);
        }
    }

    @Override
    public void onGallerySelected() {
        openDocumentPicker(false);
    }

    /**
     * A missing record or id becomes 0. Modes 0 and 2 put the id under the Id property name, and
     * other modes send an empty bundle. The result is RESULT_OK in every case.
     */
    public void returnResult() {
        Intent returnIntent = new Intent();

        Bundle bundle = new Bundle();
        Long contactId = contacts != null ? contacts.getId() : null;
        if (contactId == null) {
            contactId = Long.valueOf(0);
        }
        switch (recordMode) {
            case 0:
                bundle.putLong(ContactsDao.Properties.Id.name, (long) contactId);
                break;
            case 2:
                bundle.putLong(ContactsDao.Properties.Id.name, (long) contactId);
            default:
                break;
        }
        returnIntent.putExtras(bundle);
        setResult(RESULT_OK, returnIntent);
        clearSession();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            boolean isMyContact = true;
            switch (requestCode) {
                case 888:// image picked (avatar)
                case 889:// image picked (picture)
                    isMyContact = requestCode == 888;
                    if (data != null) {
                        imageUri = data.getData();
                        if (imageUri != null) {
                            // File-scheme uris are turned into media store content uris. The
                            // conversion returns null when no matching entry is found.
                            if ("file".equals(imageUri.getScheme())) {
                                imageUri = toMediaStoreUri(this, imageUri);
                            }
                        }
                        // The uri is kept in the imageUri field because, if permissions must be
                        // requested first, cropImage runs later from the 10012 or 10022 permission
                        // result.
                        int requestCode2 = isMyContact ? 10012 : 10022;
                        if (PermissionUtils.requestPermissions(
                                this,
                                new String[]{
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                },
                                requestCode2)) {
                            cropImage(imageUri, isMyContact);
                        }
                    }
                    break;
                case 909:// trimmed image (picture)
                case 999:// trimmed image (avatar)
                    // Reads the file that cropImage asked the trimming screen to write. If the
                    // imageFile field was lost, for example on a new instance, the static
                    // trimmedImagePath is used instead. A missing file is ignored silently.
                    sourceImagePath = null;
                    isMyContact = requestCode == 999;
                    try {
                        if (imageFile == null) {
                            imageFile = new File(StorageDirs.trimmedImagePath);
                        }
                        InputStream in = new FileInputStream(imageFile);
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        if (isMyContact) {
                            contactEditor.setAvatar(bitmap);
                        } else {
                            pictureGrid.addPicture(bitmap);
                        }
                    } catch (FileNotFoundException e) {
                        ;

                    }
                    break;
                case 1001:// photo taken (avatar)
                case 1002:// photo taken (picture)
                    isMyContact = requestCode == 1001;
                    // Below Android 10, a uri returned by the camera replaces the one made in
                    // createImageUri. captureUri is static, so the uri is still found here even if
                    // this instance was recreated.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        if (data != null) {
                            if (data.getData() != null) {
                                StorageDirs.captureUri = data.getData();
                            }
                        }
                    }
                    imageUri = StorageDirs.captureUri;
                    if (imageUri != null) {
                        cropImage(imageUri, isMyContact);
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        Log.d("OCRCardAct", "onBackPressed");
        if ((kinofGroup != null) && kinofGroup.getVisibility() == View.VISIBLE) {
            kinofGroup.setVisibility(View.GONE);
            hideKeyboard(this);
            return;
        }
        if (pictureGrid != null) {
            pictureGrid.release();
        }
        returnResult();
        super.onBackPressed();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View contact) {
        switch (contact.getId()) {
            case R.id.gr_content:
                contentGroup.setFocusable(true);
                contentGroup.setFocusableInTouchMode(true);
                hideKeyboard(ContactEditActivity.this);
                break;
            case android.support.design.R.id.scroll:
                contentGroup.setFocusable(true);
                contentGroup.setFocusableInTouchMode(true);
                hideKeyboard(ContactEditActivity.this);
                break;
            case R.id.txt_ok:
                try {
                    submitContact();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.img_back:
                if (pictureGrid != null) {
                    pictureGrid.release();
                }
                returnResult();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isCanon = false;
        if (EditorUtils.isCanonPackage(this)) {
            setContentView(R.layout.ncd_edit_card_layout_canon);
            isCanon = true;
        } else {
            setContentView(R.layout.ncd_edit_card_layout);
        }
        contentGroup = (ViewGroup) findViewById(R.id.gr_content);
        contentGroup.setOnClickListener(this);
        kinofGroup = (ViewGroup) findViewById(R.id.gr_kinof);
        kinofGroup.setOnClickListener(this);
        scrollView = (ScrollView) findViewById(android.support.design.R.id.scroll);
        scrollView.setOnClickListener(this);
        listTagGroup = (ViewGroup) findViewById(R.id.gr_list_tag);
        listTagGroup.setOnClickListener(this);

        contactEditor = (ContactEditorView2) findViewById(R.id.ocr_contact);
        addressEditor = (AddressEditorArrayView2) findViewById(R.id.ocr_addresses);
        phoneEditor = (PhoneNumberEditorArrayView2) findViewById(R.id.ocr_phone_numbers);
        emailEditor = (EmailEditorArrayView2) findViewById(R.id.ocr_emails);
        websiteEditor = (WebsiteEditorArrayView2) findViewById(R.id.ocr_websites);
        relativeEditor = (RelativeEditorArrayView2) findViewById(R.id.ocr_relatives);
        contactSubEditor = (ContactEditorSubView2) findViewById(R.id.ocr_contact_sub);
        memoEditor = (EditText) findViewById(R.id.ocr_memo);
        pictureGrid = (PictureEditorGridView2) findViewById(R.id.ocr_picture_grid);
        organizationEditor = (OrganizationEditorArrayView2) findViewById(R.id.ocr_organization_array);

        HeaderView view = (HeaderView) findViewById(R.id.gr_header);
        view.setTitle(R.string.header_edit_card_local);
        view.setOkButton(R.string.header_eidt_card_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    submitContact();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        view.setBackButton(R.drawable.pre_btn_back, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                returnResult();
            }
        });
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) return;

        // Both modes default to 0, meaning a new ordinary record.
        dbMode = bundle.getInt("db_key", 0);
        recordMode = bundle.getInt("record_key", 0);

        if (dbMode == 0) {
            switch (recordMode) {
                case 0:
                    view.setTitle(R.string.header_create_card_local);
                    break;
                case 2:
                    view.setTitle(R.string.header_profile_create);
                    break;
            }
        } else {
            switch (recordMode) {
                case 0:
                    view.setTitle(R.string.header_edit_card_local);
                    break;
                case 2:
                    view.setTitle(R.string.header_profile_edit);
                    break;
            }
        }
        // A record left in the static field is kept as-is. Only a new ordinary record is created
        // without an id lookup.
        if (contacts == null) {
            if (dbMode == 0 && recordMode == 0) {
                contacts = new AppContacts();
            } else {
                // An id of -1 means none was passed. A given id loads that record and forces
                // dbMode to 1, even when the intent said 0. With no id, a new record is made and
                // dbMode is set to 0.
                long db_id = bundle.getLong((ContactsDao.Properties.Id.name), -1L);
                if (recordMode == 0) {
                    bundle.getString("path");
                }
                if (db_id != -1) {
                    contacts = AppContacts.fromId(getApplicationContext(), String.valueOf(db_id));
                    dbMode = 1;
                } else {
                    contacts = new AppContacts();
                    dbMode = 0;
                }
            }
        }
        populateEditors(isCanon);
    }

    @Override
    public void onDestroy() {
        Log.d("OCRCardAct", "onDestroy");
        contactEditor.reset();
        ProgressDialogHelper.dismissCurrent();
        super.onDestroy();
    }

    @Override
    @RequiresApi(api = 29)
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        boolean allPermissionsGranted = PermissionUtils.isAllGranted(grantResults);

        if (!allPermissionsGranted) {
            return;
        }

        switch (requestCode) {
            case 10010:
                takePhoto(true);
                break;
            case 10011:
                pickImageFromGallery(true);
                break;
            case 10012:
                cropImage(imageUri, true);
                break;
            case 10020:
                takePhoto(false);
                break;
            case 10021:
                pickImageFromGallery(false);
                break;
            case 10022:
                cropImage(imageUri, false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("OCRCardAct", "onResume");
        if (scrollView != null) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handler.sendEmptyMessage(0);
                }
            }).start();
        }
    }

    /**
     * Starts the camera, writing into a freshly created media store entry.
     */
    @SuppressLint("QueryPermissionsNeeded")
    @RequiresApi(api = 29)
    private void takePhoto(boolean isMyContact) {
        int state;

        StorageDirs.captureUri = createImageUri(isMyContact);
        if (StorageDirs.captureUri == null) {
            return;
        }
        Intent intentCamera = new Intent();
        intentCamera.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, StorageDirs.captureUri);
        state = isMyContact ? 1001 : 1002;

        try {
            if (intentCamera.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intentCamera, state);
            } else {
                Toast.makeText(this, "\u30ab\u30e1\u30e9\u6a5f\u80fd\u306e\u547c\u3073\u51fa\u3057\u306b\u5931\u6557\u3057\u307e\u3057\u305f", Toast.LENGTH_LONG).show();
                sourceImagePath = null;
            }
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "\u30ab\u30e1\u30e9\u6a5f\u80fd\u3092\u547c\u3073\u51fa\u305b\u307e\u305b\u3093\u3067\u3057\u305f", Toast.LENGTH_LONG).show();
            sourceImagePath = null;
        }
    }

    @Override
    public void onAction(Object object, int which) {
        lastClickedObject = object;
        Log.d("OCRCardAct", "onClickObject :" + String.valueOf(lastClickedObject.getClass()));
        if (object instanceof ExtendedAddressEditorView) {
            ExtendedAddressEditorView eae = (ExtendedAddressEditorView) object;
            Log.d("OCRCard", "Zipcode search :" + eae.getZipcode());
            ProgressDialogHelper.dismissCurrent();
            ProgressDialogHelper.showDialogRes(this, R.string.msg_proccessing);
            // On success the candidates are listed. On error only a log line is written. The
            // progress dialog is dismissed in both cases.
            ApiClient.getInstance().lookupZipcode(getApplicationContext(), eae.getZipcode(), new ApiResponseListener() {
                @Override
                public void response(JSONArray result, JSONObject error) {
                    if (error == null) {
                        showZipcodeResults(result);
                    } else {
                        Log.e("OCRCard", "Error Zipcode search :" + error.toString());
                    }
                    ProgressDialogHelper.dismissCurrent();
                }
            });
        } else if (object instanceof ContactEditorView2) {
            // Avatar menu: take a photo, pick an image, or remove it
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Item 0 takes a photo, item 1 opens the picker and item 2 clears the avatar. The
            // menu_camera_contact array is used when an avatar already exists.
            int array = R.array.menu_camera;
            if (((ContactEditorView2) object).hasAvatar()) {
                array = R.array.menu_camera_contact;
            }
            builder.setItems(array, new DialogInterface.OnClickListener() {
                @RequiresApi(api = 29)
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.CAMERA};
                            if (
                                    PermissionUtils.requestPermissions(
                                            ContactEditActivity.this,
                                            permissions,
                                            10010
                                    )) {

                                takePhoto(true);
                            }
                            break;

                        case 1:
                            openDocumentPicker(true);
                            break;
                        case 2:
                            contactEditor.clearAvatar();
                            break;
                    }
                }
            }).setNegativeButton(R.string.menu_cancle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
            builder.create();
            builder.show();
        }
    }

    @SuppressLint("QueryPermissionsNeeded")
    private void openDocumentPicker(boolean isMyContact) {

        Intent documentsIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        documentsIntent.setType("image/*");
        documentsIntent.addCategory(Intent.CATEGORY_OPENABLE);
        Intent.createChooser(documentsIntent, "\u753b\u50cf\u9078\u629e");
        int requestCode = isMyContact ? 888 : 889;
        try {
            if (documentsIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(documentsIntent, requestCode
                );
            } else {
                Toast.makeText(this, "\u30ae\u30e3\u30e9\u30ea\u30fc\u306e\u547c\u3073\u51fa\u3057\u306b\u5931\u6557\u3057\u307e\u3057\u305f", Toast.LENGTH_LONG).show();
            }
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "\u30ae\u30e3\u30e9\u30ea\u30fc\u306e\u547c\u3073\u51fa\u3057\u306b\u5931\u6557\u3057\u307e\u3057\u305f", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Each entry is turned into its JSON string for AddressAdapter. A non-object entry makes
     * getJSONObject throw, which ends the loop but keeps the earlier items. An empty list shows an
     * alert instead of the dialog.
     */
    public void showZipcodeResults(final JSONArray array) {
        Log.d("OCRCardAct", array.toString());
        final ArrayList<String> list = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                if (object != null) {
                    list.add(object.toString());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (list.size() == 0) {
            AlertDialogHelper.createDialogRes(
                    this,
                    R.string.alert_not_find_zipcode
            );
            return;
        }
        ListView lv = new ListView(this);
        hideKeyboard(ContactEditActivity.this);
        AddressAdapter adapter = new AddressAdapter(
                this,
                R.layout.search_layout,
                list
        );

        final AlertDialogHelper dialog = new AlertDialogHelper(this);
        dialog.setContentView(lv);
        dialog.setRightButtonRes(R.string.alert_tag_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selected string goes to the address view recorded by onAction, and the
                // dialog then closes.
                String item = (String) parent.getItemAtPosition(position);

                if (lastClickedObject instanceof ExtendedAddressEditorView) {
                    ((ExtendedAddressEditorView) lastClickedObject).applyZipcodeResult(item);
                }
                list.clear();
                dialog.dismiss();
            }
        });
    }

    /**
     * The context must be an Activity, because the cast throws otherwise. Nothing happens when no
     * view has focus.
     */
    public static void hideKeyboard(Context cotext) {
        InputMethodManager imm = (InputMethodManager) cotext.getSystemService((Context.INPUT_METHOD_SERVICE));
        View view = ((Activity) cotext).getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Opens the trimming screen for the image; falls back to loading it as the avatar.
     */
    @SuppressLint("IntentReset")
    private void cropImage(Uri imageUri, boolean isMyContact) {

        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");

        String filename = "__" + dateFormat.format(date) + "__.jpeg";
        String filePath = StorageDirs.getProfilePath(this);

        File file = new File(filePath);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                Toast.makeText(this,
                        "\u753b\u50cf\u306e\u4fdd\u5b58\u5148\u3092\u4f5c\u6210\u3067\u304d\u307e\u305b\u3093\u3067\u3057\u305f",
                        Toast.LENGTH_SHORT
                ).show();
            }
        }
        StorageDirs.trimmedImagePath = filePath + filename;
        imageFile = new File(filePath + filename);

        Intent intentCrop = new Intent(
                this,
                TrimmingActivity.class
        );
        intentCrop.setType("image/*");
        intentCrop.setData(imageUri);
        // Requests a 200 by 200 output. The source file path is null on Android 10 and later and
        // for picked images.
        intentCrop.putExtra("outputX", 200);
        intentCrop.putExtra("outputY", 200);
        intentCrop.putExtra("outputFilePath", (filePath + filename));
        intentCrop.putExtra("sourceImageFilePath", sourceImagePath);
        int requestCode = isMyContact ? 999 : 909;

        try {
            startActivityForResult(intentCrop, requestCode);
        } catch (ActivityNotFoundException ex) {
            // When TrimmingActivity cannot be started, the image is loaded directly into the
            // avatar, whichever target was asked for.
            loadAvatar(imageUri);
            sourceImagePath = null;
        }
    }

    /**
     * Loads the image as the avatar, downsampled to the image view size.
     */
    public void loadAvatar(Uri imageUri) {
        try {
            InputStream in = getContentResolver().openInputStream(imageUri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            int imageHeight = options.outHeight;
            int imageWidth = options.outWidth;
            int maxSize;

            try {
                maxSize = getResources().getDimensionPixelSize(R.dimen.imageview_size);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                // Used when the dimension resource is missing.
                maxSize = 100;
            }
            // Sample size is taken from the shorter edge
            if (imageHeight > maxSize || imageWidth > maxSize) {
                options.inSampleSize = imageWidth > imageHeight
                        ? Math.round((float) imageHeight / maxSize)
                        : Math.round((float) imageWidth / maxSize);
            } else {
                options.inSampleSize = 1;
            }
            options.inJustDecodeBounds = false;

            in = getContentResolver().openInputStream(imageUri);
            Bitmap sourceBitmap = BitmapFactory.decodeStream(in, null, options);
            if (sourceBitmap != null) {
                contactEditor.setAvatar(sourceBitmap);
            }
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (FileNotFoundException e) {
            Toast.makeText(
                    this,
                    "\u30d5\u30a1\u30a4\u30eb\u304c\u898b\u3064\u304b\u308a\u307e\u305b\u3093\u3067\u3057\u305f",
                    Toast.LENGTH_LONG
            ).show();
        }
    }

    /**
     * Converts a file uri into a media store uri.
     * @return the media store uri, or null when it cannot be found
     */
    public static Uri toMediaStoreUri(Context context, Uri file) {
        if (file != null && ContentResolver.SCHEME_FILE.equals(file.getScheme())) {
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String[] projection = { MediaStore.Images.Media._ID };
            String[] selectionArgs = new String[] { file.getPath() };
            ContentResolver resolver = context.getContentResolver();

            try {
                Cursor cursor = resolver.query(
                        uri,
                        projection,
                        MediaStore.Images.Media.DATA + " LIKE ?",
                        selectionArgs,
                        null
                );
                cursor.moveToFirst();
                long id = cursor.getLong(cursor.getColumnIndex(projection[0]));
                cursor.close();

                return Uri.parse(uri.toString() + "/" + id);
            } catch (Exception e) {
                Toast.makeText(
                        context,
                        "\u30d5\u30a1\u30a4\u30eb\u60c5\u5831\u3092\u53d6\u5f97\u3067\u304d\u307e\u305b\u3093\u3067\u3057\u305f",
                        Toast.LENGTH_SHORT
                ).show();
            }
        }
        return null;
    }

}
