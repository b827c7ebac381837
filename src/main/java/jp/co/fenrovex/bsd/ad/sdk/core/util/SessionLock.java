/*
 * getInstance builds the single instance from the application context. acquire and release forward
 * to the Wi-Fi lock only when the system supplied one.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.util;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * Keeps Wi-Fi awake while a print session runs. One lock per process; it is reference counted, so
 * every acquire needs its release.
 */
public final class SessionLock {
	private static SessionLock instance;
	private final WifiManager.WifiLock wifiLock;

	private SessionLock(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// Without a WifiManager the lock stays null, and acquire and release then do nothing.
		wifiLock = wifiManager != null ? wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "PrintSession") : null;
		if (wifiLock != null) {
			wifiLock.setReferenceCounted(true);
		}
	}

	public static synchronized SessionLock getInstance(Context context) {
		if (instance == null) {
			// Built from the application context, so the singleton never holds the Activity that
			// asked for it.
			instance = new SessionLock(context.getApplicationContext());
		}
		return instance;
	}

	public synchronized void acquire() {
		if (wifiLock != null) {
			wifiLock.acquire();
		}
	}

	public synchronized void release() {
		// isHeld guards the call, so an extra release never reaches the lock.
		if (wifiLock != null && wifiLock.isHeld()) {
			wifiLock.release();
		}
	}
}
