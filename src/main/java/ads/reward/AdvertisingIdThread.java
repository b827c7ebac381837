/*
 * Runs the blocking advertising ID lookup and then the manager's listener callback, both off the
 * main thread.
 */
package ads.reward;

import android.util.Log;

final class AdvertisingIdThread extends Thread {
    private AdvertisingIdManager manager = null;
    AdvertisingIdThread(AdvertisingIdManager manager) {
        this.manager = manager;
    }
    @Override
    public final void run() {
        manager.loadAdvertisingIdInfo();
        manager.notifyListener();
    	Log.w("AdvertisingIdManager", manager.getClass().getSimpleName() + " avoid using this class on main thread.");
    }
}
