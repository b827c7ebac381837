package jp.co.norlarel.mamedroid.fudemameapp.atena.database.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.OpeningActivity;
import jp.co.norlarel.mamedroid.fudemameapp.api.http.FudemameUserManager;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.AppContacts;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.DataManager;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.GroupNameCard;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.Pictures;
import jp.co.norlarel.mamedroid.fudemameapp.atena.view.CloudSteps;
import jp.co.norlarel.mamedroid.fudemameapp.atena.view.ContactListActivity;
import standin.cloud.CloudAddressBookServer;

/**
 * Cloud sync from the address book's sync button (and settings'), reached from the launcher; the
 * stand-in server plays the cloud address book and, for the changes made elsewhere, its web
 * client. (The sync right after login, with the group picked from the list, is LoginActivityTest's.)
 */
@RunWith(RobolectricTestRunner.class)
public class SyncManagerTest {
    private static final String PASSWORD = "secret";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        CloudAddressBookServer.start();
        FudemameUserManager.getInstance().logout(app);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // DataManager keeps its session in a static field; each test gets its own database file.
        Field instance = DataManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The list loads its contacts in line.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        CloudAddressBookServer.start();
    }

    private AlertDialog latestDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private String latestMessage() {
        AlertDialog dialog = latestDialog();
        return dialog != null ? String.valueOf(shadowOf(dialog).getMessage()) : null;
    }

    /**
     * The address book from the launcher, its sync button and the confirmation's OK: the sync
     * that ContactListActivity.syncNameCards runs; waits for its success or error dialog.
     */
    private ContactListActivity syncFromAddressBook() throws Exception {
        ContactListActivity list = CloudSteps.addressBookFromLauncher();
        CloudSteps.listMenu(list, R.id.imageView_sync_cloud);
        final AlertDialog confirm = latestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CloudSteps.waitFor("the end of the sync", () -> {
            Dialog shown = ShadowDialog.getLatestDialog();
            return shown != confirm && shown.isShowing()
                    && (shown.findViewById(R.id.dialog_root) != null || shown instanceof AlertDialog);
        });
        return list;
    }

    private static JSONObject find(JSONArray contacts, String lastname) throws Exception {
        for (int i = 0; i < contacts.length(); i++) {
            if (lastname.equals(contacts.getJSONObject(i).optString("lastname"))) {
                return contacts.getJSONObject(i);
            }
        }
        return null;
    }

    private AppContacts findLocal(String lastname) {
        for (AppContacts contact : DataManager.getInstance(app).getAllContacts(app)) {
            if (lastname.equals(contact.getLastname())) {
                return contact;
            }
        }
        return null;
    }

    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /**
     * A user signed in with a group that is new to the phone: the address book's sync button
     * uploads the local contact and pulls the server's, then a change on each side arrives on
     * the other at the next sync.
     */
    @Test
    public void syncButtonWithNewGroupUploadsLocalPullsServerThenCarriesChangesBothWays() throws Exception {
        String email = "sync@example.com";
        // The web address book: a new group holding one contact.
        String token = CloudSteps.tokenFor(email, PASSWORD);
        JSONObject group = new JSONObject(CloudSteps.call("POST", "/groups", token, new JSONObject().put("name", "家族")));
        String groupId = group.getString("id");
        byte[] webPhoto = png(4, 3);
        String webPhotoId = CloudSteps.uploadPicture(token, webPhoto).getString("id");
        JSONObject suzuki = new JSONObject(CloudSteps.call("POST", "/groups/" + groupId + "/addresses", token,
                new JSONObject().put("lastname", "鈴木").put("firstname", "一郎")
                        .put("pictures", new JSONArray().put(new JSONObject().put("image", webPhotoId)))));
        // The phone: a contact that was never synced, with a photo, saved as the edit screen
        // saves a new one; the user signed in and chose the group at login.
        File phonePhoto = new File(app.getCacheDir(), "photo.png");
        Files.write(phonePhoto.toPath(), png(2, 5));
        AppContacts yamada = new AppContacts();
        yamada.setLastname("山田");
        yamada.setFirstname("太郎");
        Pictures picture = new Pictures();
        picture.setPath_image(phonePhoto.getPath());
        yamada.mPictures = new ArrayList<>();
        yamada.mPictures.add(picture);
        yamada.insert(app);
        CloudSteps.signedIn(app, email, PASSWORD);
        FudemameUserManager.getInstance().saveGroupSelection(app, GroupNameCard.fromJson(group));

        ContactListActivity list = syncFromAddressBook();
        assertNull(latestMessage());
        assertTrue(CloudSteps.listedNames(list).containsAll(List.of("山田 太郎", "鈴木 一郎")));

        JSONArray server = new JSONArray(CloudSteps.call("GET", "/groups/" + groupId + "/addresses", token, null));
        JSONObject yamadaOnServer = find(server, "山田");
        assertNotNull("local contact uploaded", yamadaOnServer);
        AppContacts yamadaLocal = findLocal("山田");
        assertEquals(yamadaOnServer.getString("id"), yamadaLocal.getContacts_id());
        assertEquals(groupId, yamadaLocal.getGroup_id());
        JSONObject uploadedPhoto = yamadaOnServer.getJSONArray("pictures").getJSONObject(0);
        assertEquals(2, uploadedPhoto.getJSONArray("image_size").getInt(0));
        assertEquals(uploadedPhoto.getString("image"), yamadaLocal.mPictures.get(0).getImage());
        AppContacts suzukiLocal = findLocal("鈴木");
        assertNotNull("server contact pulled", suzukiLocal);
        assertEquals(suzuki.getString("id"), suzukiLocal.getContacts_id());
        assertEquals(webPhotoId, suzukiLocal.mPictures.get(0).getImage());
        assertArrayEquals(webPhoto, Files.readAllBytes(new File(suzukiLocal.mPictures.get(0).getPath_image()).toPath()));

        // A change on the server (the web client) and one on the phone (the edit screen's save).
        CloudSteps.call("PUT", "/addresses/" + suzuki.getString("id"), token, suzuki.put("firstname", "二郎"));
        yamadaLocal.setFirstname("花子");
        final boolean[] saved = {false};
        yamadaLocal.updateAllowUpdateTime(app, body -> saved[0] = true);
        CloudSteps.waitFor("the local save", () -> saved[0]);

        list = syncFromAddressBook();
        assertNull(latestMessage());
        assertTrue(CloudSteps.listedNames(list).contains("鈴木 二郎"));
        assertEquals("二郎", findLocal("鈴木").getFirstname());
        server = new JSONArray(CloudSteps.call("GET", "/groups/" + groupId + "/addresses", token, null));
        assertEquals("花子", find(server, "山田").getString("firstname"));

        // A delete on the phone (the detail screen's delete keeps a flag to sync) reaches the server.
        findLocal("山田").delete_or_setDeleteFlag(app);
        syncFromAddressBook();
        server = new JSONArray(CloudSteps.call("GET", "/groups/" + groupId + "/addresses?include_deleted=true", token, null));
        assertTrue(find(server, "山田").getBoolean("deleted"));
    }

    /** A user signed in, with a new group of that name on the server chosen as the one to sync. */
    private void signedInWithNewGroup(String email, String name) throws Exception {
        String token = CloudSteps.tokenFor(email, PASSWORD);
        JSONObject group = new JSONObject(CloudSteps.call("POST", "/groups", token, new JSONObject().put("name", name)));
        CloudSteps.signedIn(app, email, PASSWORD);
        FudemameUserManager.getInstance().saveGroupSelection(app, GroupNameCard.fromJson(group));
    }

    /** The address book's sync button with the server unreachable: the sync error dialog. */
    @Test
    public void syncWithServerUnreachableShowsSyncError() throws Exception {
        signedInWithNewGroup("offline@example.com", "仕事");
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("fudeandroid.base_url", "http://127.0.0.1:" + closedPort);

        syncFromAddressBook();
        assertEquals(app.getString(R.string.message_sync_error), latestMessage());
    }

    /** Settings' sync with the settings closed before it ends: the success message still comes. */
    @Test
    public void settingsSyncEndingAfterTheSettingsClosedShowsItsSuccess() throws Exception {
        signedInWithNewGroup("settings@example.com", "家族");
        OpeningActivity top = CloudSteps.settingsFromLauncher();
        top.findViewById(R.id.layout_sync).performClick();
        CloudSteps.waitFor("the group list", () -> latestDialog() != null && latestDialog().findViewById(R.id.listview) != null);
        ListView groups = latestDialog().findViewById(R.id.listview);
        groups.getAdapter().getView(0, null, groups).findViewById(R.id.txt_title).performClick();
        top.getSupportFragmentManager().popBackStackImmediate();
        String success = app.getString(R.string.synchronize_successful);
        CloudSteps.waitFor("the success message", () -> {
            TextView title = ShadowDialog.getLatestDialog() != null ? ShadowDialog.getLatestDialog().findViewById(R.id.txt_title) : null;
            return title != null && success.equals(title.getText().toString());
        });
    }

    /** The group stored as the selection is read back with the external ids the server gave it. */
    @Test
    public void theSelectedGroupKeepsItsExternalIds() throws Exception {
        String token = CloudSteps.tokenFor("card@example.com", PASSWORD);
        JSONObject group = new JSONObject(CloudSteps.call("POST", "/groups", token, new JSONObject().put("name", "名刺")
                .put("external_ids", new JSONArray().put(new JSONObject().put("id", "addressapp").put("client_id", "web")))));
        FudemameUserManager.getInstance().saveGroupSelection(app, GroupNameCard.fromJson(group));
        GroupNameCard stored = FudemameUserManager.getInstance().getGroupNameCard(app);
        assertTrue(stored.isGroupNameCard());
        assertEquals("web", stored.getExternalIDs().get(0).getClient_id());
    }
}
