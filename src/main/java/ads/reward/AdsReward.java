package ads.reward;

import android.content.Context;

/**
 * AdsReward SDK
 *
 */
public class AdsReward {

    /**
     * Call this method to initialize the SDK
     *
     * This function should be called before sendAction and also setTestMode if needed
     *
     * @param siteId        Your reward site id
     * @param siteKey       Your reward site key
     * @param testFlag      Testing flag
     *
     */
    public static void initialize(String siteId, String siteKey, boolean testFlag) {
        // Site id and key must be set before sendAction, since RewardAction throws when either is
        // null.
        RewardConfig.setSiteId(siteId);
        RewardConfig.setSiteKey(siteKey);
        setTestMode(testFlag);
    }

    /**
     * Call this method to change test mode
     *
     * @param testFlag      Testing flag
     *
     */
    public static void setTestMode(boolean testFlag) {
        RewardConfig.setTestMode(testFlag);
    }

    /**
     * Indicate a conversion
     *
     * @param context       activity.
     * @param campaignId    Your campaign id
     * @param advertisement Advertisement properties
     * @param URL           Redirect URL
     * @param androidId     Your device android id
     *
     */
    public static boolean sendAction(Context context, String campaignId, String advertisement, String URL, String androidId) {
        // Integer.valueOf below throws NumberFormatException for a non-numeric campaign id, and
        // that case returns false.
        boolean result;
    	RewardConfig.resetMediaId();
        RewardConfig.setExtraValue1(androidId);
        try {
            RewardAction sendAction = new RewardAction(context);
            // Refresh interval 0 is passed, so any redirect is sent with "0;URL=".
            result = sendAction.sendActionWithRedirect(Integer.valueOf(campaignId), advertisement, 0, URL);
        }
        catch (RewardException e) {
            AdsUtils.logException("GreeAdsReward", "sendAction", e);
            result = false;
        }
        catch (NumberFormatException e) {
            result = false;
        }
        return result;
    }
}
