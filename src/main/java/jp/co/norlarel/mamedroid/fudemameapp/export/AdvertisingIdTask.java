/*
 * Looks up the device advertising ID on a background thread. Unless the user limits ad tracking,
 * it reports the ID to the reward SDK as an install action and then returns it. The context is
 * held weakly so a pending task does not keep it alive, and every caught failure yields null.
 */
package jp.co.norlarel.mamedroid.fudemameapp.export;

import android.content.Context;
import android.os.AsyncTask;

import ads.reward.AdsReward;
import ads.reward.RewardConfig;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class AdvertisingIdTask extends AsyncTask<Void, Void, String> {

    private final WeakReference<Context> contextRef;

    public AdvertisingIdTask(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            // This is a blocking Play services call, which is why it runs in doInBackground.
            AdvertisingIdClient.Info adInfo =
                    AdvertisingIdClient.getAdvertisingIdInfo(contextRef.get());

            // アドID取得してみる
            if (adInfo.isLimitAdTrackingEnabled()) {
                // 取得不可
                return null;
            }
            String afId = adInfo.getId();

            // 取得できたらリワードへ送信
            // The campaign id is the CAMPAIGN_ID meta-data beside the site id and key.
            RewardConfig.init(contextRef.get());
            AdsReward.sendAction(contextRef.get(), RewardConfig.getCampaignId(),
                    "install", "yourscheme://", afId);

            return afId;


        } catch (IOException | IllegalStateException | GooglePlayServicesNotAvailableException |
                 GooglePlayServicesRepairableException | NoClassDefFoundError e) {
            // 取得できない場合は null を返す
        }
        // Reached only after one of the caught exceptions, including a missing Play services
        // class.
        return null;
    }

}
