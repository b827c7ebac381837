package jp.co.norlarel.mamedroid.fudemameapp.designselect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.Addresses;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.AppContacts;
import jp.co.norlarel.mamedroid.fudemameapp.util.EditorUtils;

/** The address sides of a net-print order: one PNG set per checked contact (hagaki: 3 files each). */
@RunWith(RobolectricTestRunner.class)
public class NetPrintSendTaskTest {

    private static AppContacts contact(String last, String first, String zip, String city) {
        AppContacts contact = new AppContacts();
        contact.setLastname(last);
        contact.setFirstname(first);
        Addresses address = new Addresses();
        address.setZipcode(zip);
        address.setRegion("東京都");
        address.setCity(city);
        address.setStreet("1-2-3");
        contact.mAddresses = new ArrayList<>();
        contact.mAddresses.add(address);
        return contact;
    }

    @Test
    public void twoContactsGiveTwoAddressSides() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EditorUtils.ensureDir(EditorUtils.getAtenaDir(app), true);
        ArrayList<AppContacts> contacts = new ArrayList<>();
        contacts.add(contact("山田", "太郎", "100-0001", "千代田区"));
        contacts.add(contact("鈴木", "花子", "150-0001", "渋谷区"));
        final List<String> files = new ArrayList<>();
        final String[] result = {null};
        NetPrintSendTask task = new NetPrintSendTask(app, new NetPrintSendTask.SendTaskListener() {
            public void onStart() {}
            public void onProgress(String pageNo, String totalPage, String resultPath) {
                if (!resultPath.isEmpty()) files.add(resultPath);
            }
            public void onCancelled() {}
            public void onResult(String resultPath) { result[0] = resultPath; }
        });
        task.setContacts(contacts);
        task.setPaperId("NETPRINT_PAPER_ID_HAGAKI");
        task.setCategoryId("NETPRINT_CATEGORY_ID_ATENA_BUNMEN");
        task.setJobId("");
        task.execute();
        long end = System.currentTimeMillis() + 60000;
        while (result[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(6, files.size());
        for (String f : files) assertTrue(f, new File(f).length() > 0);
        assertTrue(result[0], result[0].endsWith("IMG200002102.png"));
    }
}
