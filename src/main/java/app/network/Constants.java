/*
 * Holds the network package's static settings: server endpoint URLs, preference file and key
 * names, request parameter keys, charset and hash algorithm names, time units, and the labels
 * DeviceInfo reports for screen size, screen length and density. No field is final, so any class
 * in the package can reassign these values at run time.
 */
package app.network;

class Constants {

    /**
     * An int field with no initializer, so it starts at 0.
     */
    static int sessionState;

    static String hostDomain = "sdk-host.example";
    /**
     * The endpoint URLs below are built from baseUrl when the class loads, so changing baseUrl
     * afterwards does not update them. baseUrl is the app's server setting.
     */
    static String baseUrl = jp.co.norlarel.mamedroid.fudemameapp.util.EditorUtils.getBaseUrl();


    static String logUrl = baseUrl + "/sb/app/log";
    static String initUrl = baseUrl + "/sb/app/init";
    static String noticeUrl = baseUrl + "/sb/app/notice";
    static String trackerName = "UTracking";

    static String valueZero = "0";
    static String valueTrue = "1";
    static String unsetValue = null;

    /**
     * 0xFF is 255, the largest value an unsigned byte can hold.
     */
    static int maxByteValue = 0xFF;

    static int secondMs = 1000;
    /**
     * 60 * 1000 gives 60000 milliseconds in one minute.
     */
    static int minuteMs = 60 * secondMs;

    static String charsetUtf8 = "UTF-8";
    static String algorithmMd5 = "MD5";
    static String algorithmSha1 = "SHA-1";
    static String locationKey = "Location";

    static String sharedHelperPrefs = "MMP_SHARED_HELPER_V2";

    static String prefLastLaunchedMonth = "LAST_LAUNCHED_MONTH";
    static String prefSessionKey = "SESSION_KEY";
    static String prefMopoaKey = "MOPOA_KEY";
    static String prefAuthCode = "AUTH_CODE";

    /**
     * DeviceInfo.getSdkLibVersion reports this string as sdkLibVersion.
     */
    static String sdkVersion = "4.1.2";

    static String sessionIdKey = "sessionid";
    static String mopoaKey = "mopoa";

    static String openedKey = "opened";
    static String resultKey = "result";
    static String serviceKey = "service";
    static String monthKey = "month";

    /**
     * DeviceInfo.getScreenSize picks one of these from the size bits of
     * Configuration.screenLayout. getScreenLongness reuses screenSizeNormal for layouts that are
     * not long.
     */
    static String screenSizeSmall = "small";
    static String screenSizeNormal = "normal";
    static String screenSizeLarge = "large";
    static String screenSizeXlarge = "xlarge";
    static String screenLong = "long";

    /**
     * densityLow is used below 140 dpi and densityHigh above 200 dpi. densityMedium covers 140
     * through 200 inclusive.
     */
    static String densityLow = "low";
    static String densityMedium = "medium";
    static String densityHigh = "high";
}
