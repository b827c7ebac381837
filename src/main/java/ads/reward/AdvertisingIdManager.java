/*
 * Fetches the device advertising ID from Google Play services and hands it to a callback, caching
 * it in a static field shared by every instance. requestAdvertisingId answers from that cache when
 * it holds a value. Otherwise it loads the ID and then calls notifyListener: on an
 * AdvertisingIdThread when called from the main thread, or directly on the calling thread.
 * getAdvertisingId only reads the cache.
 */
package ads.reward;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdManager {
    private static AdvertisingIdClient.Info advertisingIdInfo = null;

    //インタフェースの関数を定義
    public interface AdvertisingIdCallback {
        public void onSuccess(AdvertisingIdClient.Info info);
        public void onFailure();
    }

    private Context context = null;

    private AdvertisingIdCallback listener = null;

    public AdvertisingIdManager(Context context, AdvertisingIdCallback listener){
        this.listener = listener;
        this.context = context;
    }

    /**
     * Returns null until some load has succeeded; it never starts a load itself.
     */
    public static String getAdvertisingId(){
        String advertisingId = null;
        if(advertisingIdInfo != null){
            advertisingId = advertisingIdInfo.getId();
        }
        return advertisingId;
    }

    /**
     * 広告IDを取得
     */
    protected final AdvertisingIdClient.Info loadAdvertisingIdInfo() {
        AdvertisingIdClient.Info tmpAdvertisingIdInfo = null;
        try {
            // advertisingInfoの取得(同期)
            tmpAdvertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (GooglePlayServicesNotAvailableException e) {
            Log.e("AdvertisingIdManager", "GooglePlayServicesNotAvailableException" + e);
        } catch (IOException e) {
            Log.e("AdvertisingIdManager", "IOException" + e);
        } catch (IllegalStateException e) {
            Log.e("AdvertisingIdManager", "IllegalStateException" + e);
        } catch (GooglePlayServicesRepairableException e) {
            Log.e("AdvertisingIdManager", "GooglePlayServicesRepairableException" + e);
        }

        // Stored even when the lookup failed, so a failed load replaces any earlier cached value
        // with null and a later request will try again.
        advertisingIdInfo = tmpAdvertisingIdInfo;

        return tmpAdvertisingIdInfo;
    }

    public final void requestAdvertisingId() {
        // advertisingInfoの取得(非同期)
        if (advertisingIdInfo != null) {
            notifyListener();
            return;
        }

        // The Play services lookup blocks, so on the main thread it moves to a worker, and the
        // listener is then called from that worker rather than the main thread.
        if(Looper.myLooper() == Looper.getMainLooper()) {
            final AdvertisingIdThread th = new AdvertisingIdThread(this);

            th.start();
        } else {
            loadAdvertisingIdInfo();

            notifyListener();
        }
    }

    /**
     * コンストラクタで渡したリスナーを実行
     */
    void notifyListener() {
        // The listener from the constructor is called without a null check, so it must be
        // non-null.
        if(advertisingIdInfo != null) {
            listener.onSuccess(advertisingIdInfo);
        } else {
            listener.onFailure();
        }
    }
}
