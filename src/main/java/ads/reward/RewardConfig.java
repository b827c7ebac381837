package ads.reward;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * All settings are static and process-wide. The setters can change them before or after init.
 */
public final class RewardConfig {
	private static String TAG = "GreeAdsRewardConfig";
	private static boolean developMode;
	private static boolean testMode;
	private static int mediaId;
	private static String siteId;
	private static String siteKey;
	private static Carrier market;
	private static String extraValue1;
	private static String extraValue2;
	private static String extraValue3;
	private static String campaignId;

	public RewardConfig() {
	}

	public static Carrier getMarket() {
		return market;
	}

	public static String getSiteId() {
		return siteId;
	}

	public static void resetMediaId() {
		mediaId = 0;
	}

	/**
	 * Runs only while siteId is null, so calling setSiteId first skips reading the manifest
	 * entirely, including the mode flags and MEDIA_ID.
	 */
	public static void init(Context context) {
		if (siteId == null) {
			ApplicationInfo appInfo = null;

			try {
				appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				// A manifest with no meta-data is routed into the same logged catch as a missing
				// package, so every setting keeps its previous value.
				if(appInfo.metaData == null){
					throw new PackageManager.NameNotFoundException();
				}
				developMode = AdsUtils.getBooleanMetaData(appInfo, "DEVELOP_MODE");
				testMode = AdsUtils.getBooleanMetaData(appInfo, "TEST_MODE");
				siteId = AdsUtils.getStringMetaData(appInfo, "SITE_ID");
				siteKey = AdsUtils.getStringMetaData(appInfo, "SITE_KEY");
				campaignId = AdsUtils.getStringMetaData(appInfo, "CAMPAIGN_ID");
				String marketName = AdsUtils.getStringMetaData(appInfo, "MARKET");
				if (marketName != null && !marketName.equalsIgnoreCase("")) {
					// valueOf needs an exact, case-sensitive constant name. An unknown name throws
					// IllegalArgumentException, which the catch does not handle.
					market = Carrier.valueOf(Carrier.class, marketName);
				}

				// A nonzero mediaId is never overwritten; resetMediaId lets the next init read it
				// again. A MEDIA_ID value that is not numeric throws NumberFormatException.
				if (mediaId == 0) {
					String strMediaId = AdsUtils.getStringMetaData(appInfo, "MEDIA_ID");
					if (strMediaId != null) {
						mediaId = Integer.parseInt(strMediaId);
					}
				}

			} catch (PackageManager.NameNotFoundException e) {
				AdsUtils.logError(TAG, "getApplicationInfo", e);
			}

		}
	}

	/**
	 * The campaign id of the app's conversion, from the CAMPAIGN_ID meta-data that init reads.
	 */
	public static String getCampaignId() {
		return campaignId;
	}

	/**
	 * Set site id.
	 * @param siteId
	 */
	public static void setSiteId(String siteId) {
		RewardConfig.siteId = siteId;
	}

	/**
	 * Set test mode.
	 * @param testMode
	 */
	public static void setTestMode(boolean testMode) {
		RewardConfig.testMode = testMode;
	}

	/**
	 * check test mode.
	 * @return true if test mode.
	 */
	public static boolean isTestMode() {
		return testMode;
	}

	public static String getSiteKey() {
		return RewardConfig.siteKey;
	}

	/**
	 * Set site key.
	 * @param siteKey
	 */
	public static void setSiteKey(String siteKey) {
		RewardConfig.siteKey = siteKey;
	}

	/**
	 * check develop mode.
	 * @return true if develop mode.
	 */
	public static boolean isDevelopMode() {
		return RewardConfig.developMode;
	}

	/**
	 * Get extra value 1.
	 * @return extra value 1
	 */
	public static String getExtraValue1() {
		return extraValue1;
	}

	/**
	 * Set extra value 1.
	 * @param extraValue1 extra value 1
	 */
	public static void setExtraValue1(String extraValue1) {
		RewardConfig.extraValue1 = extraValue1;
	}

	/**
	 * Get extra value 2.
	 * @return extra value 2
	 */
	public static String getExtraValue2() {
		return extraValue2;
	}

	/**
	 * Get extra value 3.
	 * @return extra value 3
	 */
	public static String getExtraValue3() {
		return extraValue3;
	}
}
