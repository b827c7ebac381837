/*
 * Application subclass that sets up process-wide state and holds the contact list and sender
 * contact shared across screens. onCreate runs three init helpers, stores the static context,
 * configures the push client unless push is disabled, loads the sender from preferences, sets
 * logging, and finally installs the crash handler. getAppContext returns null until onCreate
 * assigns the context, and that assignment comes after the three init calls. sendToGroup either
 * starts a background edit-permission check for a contact with a group id or raises the
 * needsGroupSync flag.
 */
package jp.co.norlarel.mamedroid.fudemameapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.AppContacts;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.GroupNameCard;
import jp.co.norlarel.mamedroid.fudemameapp.api.http.AppInitializer;
import jp.co.norlarel.mamedroid.fudemameapp.api.http.CharClassifier;
import jp.co.norlarel.mamedroid.fudemameapp.api.http.DebugLog;
import jp.co.norlarel.mamedroid.fudemameapp.api.http.FudemameUserManager;
import jp.co.norlarel.mamedroid.fudemameapp.export.AddressRepository;
import jp.co.norlarel.mamedroid.fudemameapp.export.AppLog;
import jp.co.norlarel.mamedroid.fudemameapp.export.PreferenceStore;
import jp.co.norlarel.mamedroid.fudemameapp.dialog.EmptyHelper;
import jp.co.norlarel.mamedroid.fudemameapp.util.EditorUtils;

public class FudemameApp extends Application {
	/**
	 * Holds the Application instance itself, which lives as long as the process, so the static
	 * reference does not keep an activity alive.
	 */
	@SuppressLint("StaticFieldLeak")
	private static Context appContext;

	/**
	 * Raised by sendToGroup when a contact has no group id; read through isNeedsGroupSync and
	 * cleared through setNeedsGroupSync.
	 */
	private static boolean needsGroupSync = false;
	/**
	 * Cleared to false by the crash handler and by onTerminate.
	 */
	public static boolean isRunning = false;

	/**
	 * Starts empty; setContactList stores the caller's list by reference, or clears this one when
	 * given null.
	 */
	private List<AppContacts> contactList = new ArrayList<>();
	private AppContacts senderContact = null;

	public FudemameApp() {
	}

	public static Context getAppContext() {
		return FudemameApp.appContext;
	}

	/**
	 * Does nothing unless this is a premium build; otherwise it wraps the existing default handler
	 * so a crash is reported before normal crash handling.
	 */
	private void installCrashHandler() {
		if (!EditorUtils.isPremiumBuild(getAppContext())) {
			return;
		}

		// Captured before being replaced so the new handler can hand the crash on afterwards.
		final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(@NonNull Thread thread, @NonNull Throwable ex) {
				isRunning = false;
				if (EditorUtils.isNetworkAvailable(getAppContext(), false)) {
					// The report is attempted only when the network check passes, so an offline
					// crash goes straight to the previous handler.
					AddressRepository.reportCrash(getAppContext());
				}
				// Delegating keeps the platform's normal crash behaviour, such as ending the
				// process, after the report.
				defaultHandler.uncaughtException(thread, ex);
			}
		});
	}

    public static boolean isNeedsGroupSync() {
        return needsGroupSync;
    }

    public List<AppContacts> getContactList() {
        return contactList;
    }

    public AppContacts getSenderContact() {
        return senderContact;
    }

	/**
	 * Resets the sender first, so it stays null when the stored id is empty, no contact matches
	 * it, or the contact's getContacts_type() is false.
	 */
	public void loadSenderContact() {
		//送り主情報の取得
		senderContact = null;

		String senderId = PreferenceStore.getValue(this, "postcard_data.txt", "PREF_SENDER_ID");
		if (!TextUtils.isEmpty(senderId)) {
			AppContacts contact = AppContacts.fromId(this, senderId);

			if (null != contact && contact.getContacts_type()) {
				senderContact = contact;
			}
		}
	}

	@Override
    public void onCreate() {
        super.onCreate();

		EmptyHelper.init(this);

		CharClassifier.init(this);

		AppInitializer.initialize(this);

		// プッシュ通知の設定
		FudemameApp.appContext = this;
		if (!EditorUtils.isPushDisabled(FudemameApp.appContext)) {
			// The builder is given three string resources, then built into the config that the
			// push client is prepared with.
			d.a.a.b_2.a_2 pushConfigBuilder = new d.a.a.b_2.a_2();
			pushConfigBuilder.b(getString(R.string.app_id));
			pushConfigBuilder.a(getString(R.string.app_key));
			pushConfigBuilder.b(getString(R.string.app_id_name));
			d.a.a.b_2 pushConfig = pushConfigBuilder.a();

			// プッシュクライアントを準備
			d.a.a.a_2.a(getApplicationContext(), pushConfig, getString(R.string.push_app_name));
		}

		//送り主情報の取得
		loadSenderContact();

		AppLog.setLevel(6);
		DebugLog.debugEnabled = false;

		//Crash 捕捉ハンドラー
		installCrashHandler();

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        isRunning = false;
    }

    /**
     * The two branches behave differently: null empties the current list in place, which callers
     * holding it will see, while a non-null list replaces the reference without copying it.
     */
    public void setContactList(List<AppContacts> contactList) {
        if (null == contactList) {
            this.contactList.clear();
        } else {
            this.contactList = contactList;
        }
    }

    public void setSenderContact(AppContacts contact) {
        this.senderContact = contact;
    }

    public static void setNeedsGroupSync(boolean value) {
        needsGroupSync = value;
    }

    /**
     * @param context 結果通知用のアクティビティ
     * @param contact グループID保持時のAppContacts
     * @param allowResponse 結果の通知先
     */
    public static void sendToGroup(final Context context, final AppContacts contact, final GroupNameCard.AllowGroupResponce allowResponse) {
        // A null contact returns without starting a check or raising the sync flag.
        if (null == contact) {
            return;
        }
        if (!TextUtils.isEmpty(contact.getGroup_id())) {
            // The profile is loaded on the calling thread, before the background check, when no
            // user id is known yet.
            if (TextUtils.isEmpty(FudemameUserManager.getInstance().getUserId())) {
                FudemameUserManager.getInstance().loadProfile(context);
            }

            // The context must be an Activity; any other Context throws ClassCastException here.
            final Activity activity = (Activity) context;
            final Runnable run = new Runnable() {
                @Override
                public void run() {
                    FudemameUserManager.getInstance().checkAllowEditGroup(activity, allowResponse);
                }
            };
            // The permission check runs off the calling thread and delivers its result through
            // allowResponse.
            new Thread(run).start();
        } else {
            // A contact without a group id only raises the flag; allowResponse is not called.
            needsGroupSync = true;
        }
    }
}
