/*
 * Records a conversion for a reward campaign. trySendAction checks OS support, its inputs, a
 * stored success flag, a stored retry-limit date and connectivity, then either asks
 * AdvertisingIdManager for the advertising ID or calls onFailure directly. Both callbacks lead
 * into reportConversion, which builds trackingUrl, rewardUrl and collectUrl and posts a
 * SendRunnable holding this instance to the main thread. sendActionWithRedirect must set the
 * refresh interval and redirect URL before trySendAction runs, because reportConversion and
 * buildCollectUrl read those fields later.
 */
package ads.reward;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import jp.co.norlarel.mamedroid.fudemameapp.util.EditorUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SortedMap;

public final class RewardAction
        implements AdvertisingIdManager.AdvertisingIdCallback
{
    /**
     * Preference keys built in trySendAction from actionKey, so each site, campaign, advertisement
     * and device combination has its own success flag and retry limit.
     */
    String successFlagKey;
    String returnAppLimitKey;

    /**
     * The application context is used for preferences and system services, while activity keeps
     * the caller's context so the constructor can read the launch intent.
     */
    Context context;
    String collectUrl;
    String rewardUrl;
    String trackingUrl;
    private String siteId;
    private String siteKey;
    private String coladKey;
    private String targetingKey;
    private String advertisementId;
    private String actionKey;
    private int campaignId = 0;
    private int refreshInterval = 0;
    String redirectUrl = null;
    private Context activity;
    private AdvertisingIdManager idTracker;
    private String intentUrl = null;

    /**
     * A context that is not an Activity throws ClassCastException, which is swallowed, so
     * intentUrl stays null. A null site id or key aborts construction, while an empty one is only
     * logged.
     */
    RewardAction(Context context) throws RewardException {
        this.context = context.getApplicationContext();
        this.activity = context;
        try {
            final Activity activity = (Activity) this.activity;
            if (activity.getIntent() != null) {
                if (activity.getIntent().getData() != null && AdsUtils.isValidUri(activity.getIntent().getData())) {
                    this.intentUrl = activity.getIntent().getData().toString();
                }
            }
        } catch (Exception ignored) {
        }
        RewardConfig.init(context);

        siteId = RewardConfig.getSiteId();
        siteKey = RewardConfig.getSiteKey();
        RewardConfig.getMarket();
        coladKey = RewardConfig.getExtraValue2();
        targetingKey = RewardConfig.getExtraValue3();

        if ((siteId == null) || (siteKey == null)) {
            throw new RewardException("Can not get site info");
        }

        warnIfEmpty("SITE_KEY" , siteKey);
        warnIfEmpty("SITE_ID" , siteId);
    }

    private static void warnIfEmpty(String p, String v) {
        if ((v == null) || (v.equals(""))) {
            AdsUtils.logMessage("GreeRewardAction", p + " is null or empty.");
        }
    }

    private String buildCollectUrl() {
        StringBuilder collectUrl = new StringBuilder();
        collectUrl.append(EditorUtils.getBaseUrl());
        collectUrl.append("/aux");
        collectUrl.append("/collect");
        collectUrl.append("?").append("t=").append("empty");
        collectUrl.append("&").append("event=").append("send_section");
        collectUrl.append("&").append("section_id=").append("smpssvc_");
        collectUrl.append(this.siteId);

        if (this.redirectUrl != null) {
            try {
                collectUrl.append("_");
                collectUrl.append(URLEncoder.encode(this.redirectUrl, "UTF-8"));
            } catch (UnsupportedEncodingException ignored) {
            }
        }

        if ((this.idTracker != null) && (AdvertisingIdManager.getAdvertisingId() != null)) {
            collectUrl.append("&").append("xuid=").append("anid:");
            collectUrl.append(AdvertisingIdManager.getAdvertisingId());
        }
        return collectUrl.toString();
    }

    /**
     * Builds trackingUrl from the site id under key "a", the sorted device parameters plus the
     * values below, and the site key.
     */
    private void reportConversion() {
        SortedMap params = AdsUtils.getSortedParams(context);
        params.put("CAMPAIGN_ID".toLowerCase(), String.valueOf(this.campaignId));

        params.put("ADVERTISEMENT".toLowerCase(), this.advertisementId);

        if (this.intentUrl != null) { params.put("open_url", this.intentUrl); }

        if ((this.idTracker != null) && (AdvertisingIdManager.getAdvertisingId() != null)) {
            params.put("idfa".toLowerCase(), String.valueOf(AdvertisingIdManager.getAdvertisingId()));
        }

        if (this.redirectUrl != null) {
            params.put("refresh", String.valueOf(this.refreshInterval) + ";URL=" + this.redirectUrl);
        }

        this.trackingUrl = AdsUtils.buildUrl(AdsUtils.toParamMap("a", this.siteId), params, this.siteKey);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this.context);

        StringBuilder tagData = new StringBuilder();

        // The colad tag is sent at most once per key on this install; the flag is committed before
        // the tag is appended.
        if ((coladKey != null) && (!coladKey.equals(""))) {
            String prefKey = "SODSP_COLAD_CV_KEY_" + coladKey;
            boolean tagWasSent = pref.getBoolean(prefKey, false);
            if (!tagWasSent) {
                pref.edit().putBoolean(prefKey, true).commit();
                tagData.append(coladKey);
            }
        }

        if (tagData.length() > 0) {
            tagData.append(".");
        }

        if ((targetingKey != null) && (!targetingKey.equals(""))) {
            String prefKey = "SODSP_TARGETING_CV_KEY_" + targetingKey;

            // A missing timestamp reads as 0, whose year-month value is below any current one, so
            // the targeting tag is sent the first time and then again whenever the current
            // calendar month is later than the stored one.
            long timestamp = pref.getLong(prefKey, 0L);

            SimpleDateFormat format = new SimpleDateFormat("yyyyMM");
            if (Long.parseLong(format.format(new Date(timestamp))) < Long.parseLong(format.format(new Date()))) {
                pref.edit().putLong(prefKey, new Date().getTime()).commit();
                tagData.append(targetingKey);
            }
        }

        // rewardUrl is empty when neither tag was added; otherwise it ends with an empty c_url
        // parameter.
        this.rewardUrl = ((tagData.length() > 0) ? Uri.parse(EditorUtils.getBaseUrl() + "/cv.html?cvid=" + tagData.toString() + "&c_url=").toString() : "");

        this.collectUrl = buildCollectUrl();

        // Posting happens only after all three URLs are set, because SendRunnable receives this
        // instance.
        Handler handler = new Handler(Looper.getMainLooper());
        SendRunnable sendRunnable = new SendRunnable(this);
        handler.post(sendRunnable);
    }

    @Override
    public final void onFailure() {
        reportConversion();
    }

    /**
     * idInfo is not used here; reportConversion reads the ID through AdvertisingIdManager's static
     * getter instead.
     */
    @Override
    public final void onSuccess(AdvertisingIdClient.Info idInfo) {
        reportConversion();
    }

    /**
     * Returns false for an unsupported OS, campaign 0, an empty advertisement, an active retry
     * limit or no connection. Returns true when the action was already sent or when reporting was
     * started, so true does not mean the server accepted it.
     */
    public final boolean trySendAction(int campaignId, String advertisement) {
        if (!AdsUtils.isOsSupported()) {
            AdsUtils.logMessage("GreeRewardAction", "This OS version not supported!");
            return false;
        }

        if ((campaignId == 0) || (advertisement.length() == 0)) {
            AdsUtils.logWarning("GreeRewardAction", "campaignId or advertisement is empty stirng.");
            return false;
        }

        this.campaignId = campaignId;
        this.advertisementId = advertisement;

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this.context);

        // Example: site "s", campaign 5, advertisement "ad1" and device "d" give "_s_5_ad1_d".
        this.actionKey = ("_" + this.siteId + "_" + this.campaignId + "_" + this.advertisementId + "_" + AdsUtils.getDeviceId());
        this.successFlagKey = "greereward_action_success_flag" + this.actionKey;
        this.returnAppLimitKey = "greereward_limit_of_return_app" + this.actionKey;

        // A launch through an intent URL skips the already-sent check, so links that open the app
        // are reported each time.
        if ((this.intentUrl == null) && (pref.getBoolean(this.successFlagKey, false))) {
            AdsUtils.logMessage("actionInfo", "action data already send");
            return true;
        }

        String limitValue = PreferenceManager.getDefaultSharedPreferences(this.context).getString(this.returnAppLimitKey, null);

        boolean isLimited = false;

        if (limitValue != null) {
            Date limtDate = AdsUtils.parseDate(limitValue);

            // A stored limit date later than now blocks the send until that date has passed.
            if (limtDate.compareTo(new Date()) > 0) {
                AdsUtils.logMessage("GreeRewardAction", "Retry after:" + limtDate.toString());
                isLimited = true;
            }
        }

        if (isLimited) { return false; }
        boolean isConnected = false;

        ConnectivityManager connect = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);

        isConnected = (connect.getActiveNetworkInfo() != null) && (connect.getActiveNetworkInfo().isConnected());

        if (isConnected) {
            // Without Play services, onFailure calls reportConversion synchronously, so the report
            // goes out without an advertising ID.
            if (AdsUtils.isPlayServiceAvailable()) {
                this.idTracker = new AdvertisingIdManager(this.context, this);
                this.idTracker.requestAdvertisingId();
            }
            else {
                AdsUtils.logMessage("actionInfo", "Google play service is not imported");
                onFailure();
            }
            return true;
        }

        return false;
    }

    /**
     * Both fields are set before trySendAction because the later reportConversion call reads them.
     */
    public final boolean sendActionWithRedirect(int campaignId, String advertisement, int refreshInterval, String redirectUrl) {
        this.refreshInterval = refreshInterval;
        this.redirectUrl = redirectUrl;

        return trySendAction(campaignId, advertisement);
    }
}
