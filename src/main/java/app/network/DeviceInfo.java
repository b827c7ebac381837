/*
 * Gathers device, build, locale, display, telephony and package facts into one DeviceInfo that is
 * shared through static state. loadAsync drives the work in steps. First the constructor fills
 * most fields on the calling thread. Next DeviceUtils.fetchDeviceId supplies the advertising id
 * through IdCallback. Then reportInstallStatus fills installStatus through StringCallback, whose
 * handler sets initialized and hands the instance to the caller's DeviceInfoCallback. Once
 * initialized is true, later calls get the same instance at once. Until then, each call builds a
 * fresh instance and starts the chain again. Several getters turn lookup failures into null
 * instead of throwing.
 */
package app.network;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import java.util.Locale;

class DeviceInfo {

    /**
     * The constructor fills each of these fields except advertisingId and installStatus, which
     * loadAsync sets later. Many can be null when a lookup fails or the value is not available.
     */
    String appVersion;
    String model;
    String cpuAbi;
    String cpuAbi2;
    String device;
    String screenResolution;
    String bitsPerPixel;
    String language;
    String country;
    String advertisingId;
    String androidId;
    String networkName;
    String networkOperator;
    String buildId;
    String buildDisplay;
    String sdkLibVersion;
    String sdkVersionName;
    String cameraCount;
    String manufacturer;
    String product;
    String packageName;
    String screenSize;
    String screenLong;
    String densityBucket;
    String osName;
    String osVersion;
    String installStatus;
    String attributionId;
    String firstInstallTime;
    String lastUpdateTime;

    /**
     * Every caller of loadAsync shares these. instance is assigned before the asynchronous steps
     * finish, while initialized turns true only in the last callback.
     */
    static private boolean initialized;
    static private DeviceInfo instance;

    /**
     * Receives the shared instance, either right away when loading has already finished or at the
     * end of the loadAsync chain.
     */
    interface DeviceInfoCallback {
        void onLoaded(DeviceInfo deviceInfo);
    }

    private DeviceInfo(Context context) {

        // Resources, DisplayMetrics, Configuration, the locale and the screenLayout bits are read
        // once and passed to every helper that needs them.
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        Locale locale = DeviceUtils.getLocale(configuration);
        int screenLayout = configuration.screenLayout;

        String mac = getMacAddress(context);
        this.model = getModel();
        this.osVersion = getOsRelease();
        this.sdkVersionName = getSdkInt();
        this.device = getDevice();
        this.product = getProduct();
        this.packageName = getPackageName(context);

        // The osName field is always "android". The local osName further down holds a different
        // value, read from a system property.
        this.osName = getPlatform();
        this.appVersion = getAppVersion(context);
        this.screenResolution = getScreenResolution(dm);
        this.bitsPerPixel = getBitsPerPixel(context);
        this.networkOperator = getNetworkOperator2(context);

        // cpuAbi gets DeviceUtils.getCpuInfo() and cpuAbi2 gets DeviceUtils.getTotalMemory().
        // Neither one gets the ABI chosen by getCpuAbi().
        this.cpuAbi = DeviceUtils.getCpuInfo();
        this.cpuAbi2 = DeviceUtils.getTotalMemory();

        this.cameraCount = getCameraCount();

        this.androidId = getAndroidId(context);
        this.manufacturer = getManufacturer();
        this.firstInstallTime = getFirstInstallTime(context);
        this.lastUpdateTime = getLastUpdateTime(context);
        this.networkName = getNetworkName(context);
        this.buildId = getBuildId();
        this.attributionId = getAttributionId(context);
        this.screenSize = getScreenSize(screenLayout);
        this.screenLong = getScreenLongness(screenLayout);
        this.densityBucket = getDensityBucket(dm);
        this.buildDisplay = getBuildDisplay();
        this.sdkLibVersion = getSdkLibVersion();
        this.language = getLanguageCode(locale);
        this.country = getCountryCode(locale);

        String cameraFace = getCameraFaces();

        // encodedMac hashes the raw address with DeviceUtils' default algorithm. encodeMac removes
        // the colons first and then uses the alternate algorithm. Both stay null when mac is null.
        String encodedMac = encodeValue(mac);
        String encodeMac = formatMac(mac);

        String deviceType = getDeviceType(screenLayout);

        // This local shadows the cpuAbi field and leaves the field unchanged.
        String cpuAbi = getCpuAbi();

        // These locals shadow the osName and osVersion fields. They come from JVM system
        // properties and may be null.
        String arch = getOsArch();
        String osName = getOsName();
        String osVersion = getOsVersion();

        String incremental = getIncremental();
        String board = getBoard();
        String bootLoader = getBootloader();
        String brand = getBrand();
        String fingerPrint = getFingerprint();
        String hardware = getHardware();
        String host = getHost();
        String serial = getSerial();
        String buildTags = getBuildTags();
        String buildTime = getBuildTime();
        String buildType = getBuildType();
        String buildUser = getUser();
    }

    private String getBuildId() {
        return Build.ID;
    }

    private String getBuildDisplay() {
        return Build.DISPLAY;
    }

    private String getSdkLibVersion() {
        return Constants.sdkVersion;
    }

    /**
     * Returns the first entry of the supported-ABI list. When that list is null or empty, it falls
     * back to DeviceUtils.getCpuAbi().
     */
    private String getCpuAbi() {

        String[] supportedAbis = DeviceUtils.getSupportedAbis();

        return (supportedAbis == null || supportedAbis.length == 0) ? DeviceUtils.getCpuAbi() : supportedAbis[0];
    }

    /**
     * Masks out the size bits. Small and normal screens give "phone", large and xlarge give
     * "tablet", and an undefined size gives null.
     */
    private String getDeviceType(int screenLayout) {

        int type = (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
        switch (type) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL :
            case Configuration.SCREENLAYOUT_SIZE_NORMAL :
                return "phone";
            case Configuration.SCREENLAYOUT_SIZE_LARGE :
            case Configuration.SCREENLAYOUT_SIZE_XLARGE :
                return "tablet";
        }
        return null;
    }

    /**
     * A missing ACCESS_WIFI_STATE permission is only logged, under an empty tag. The lookup
     * through DeviceUtils.getMacAddress2 runs either way.
     */
    private String getMacAddress(Context context) {

        if (!DeviceUtils.hasPermission(context, Manifest.permission.ACCESS_WIFI_STATE))
            Log.d("", "Missing permission: ACCESS_WIFI_STATE");

        return DeviceUtils.getMacAddress2(context);
    }


    /**
     * A densityDpi of 0 gives null. Otherwise, for example, 120 is low, 160 and 200 are medium,
     * and 240 is high.
     */
    private String getDensityBucket(DisplayMetrics dm) {

        int density = dm.densityDpi;
        if (density == 0) {
            return null;
        } else {
            if (density < 140) return Constants.densityLow;
            if (density > 200) return Constants.densityHigh;
            return Constants.densityMedium;
        }
    }

    /**
     * A null value passes through as null instead of being hashed.
     */
    private String encodeValue(String value) {
        return value == null ? null : DeviceUtils.hashWithDefaultAlgorithm(value);
    }

    /**
     * Returns the locale's language code, for example "ja".
     */
    private String getLanguageCode(Locale locale) {

        return locale.getLanguage();
    }

    /**
     * Sets installStatus to the fixed text "No-Set" and passes it to callback. A null context
     * returns before either step happens. A null callback leaves only the field set.
     */
    private void reportInstallStatus(Context context, final StringCallback callback) {

        if (context == null)
            return;

        installStatus = "No-Set";

        if (callback == null)
            return;

        callback.onResult(installStatus);
    }

    /**
     * Entry point for loading. If loading has already finished, it answers at once with the cached
     * instance. Otherwise it rebuilds instance and continues asynchronously. A null callback is
     * allowed and simply receives nothing.
     */
    static void loadAsync(final Context context, final DeviceInfoCallback callback) {

        if (initialized) {
            if (callback != null) callback.onLoaded(instance);
            return;
        }

        instance = new DeviceInfo(context);

        DeviceUtils.fetchDeviceId(context, new IdCallback() {

            @Override
            public void onIdReady(String id) {

                // The advertising id is stored before the install-status step, so both values are
                // in place when onLoaded runs.
                instance.advertisingId = id;

                StringCallback cb = new StringCallback() {

                    @Override
                    public void onResult(String result) {

                        // This is the only place initialized becomes true. Any loadAsync call made
                        // before this point constructs its own instance.
                        initialized = true;

                        instance.installStatus = result;

                        if (callback != null)
                            callback.onLoaded(instance);
                    }
                };

                // The outer context is captured here. reportInstallStatus returns without calling
                // cb when that context is null.
                instance.reportInstallStatus(context, cb);
            }
        });
    }



    /**
     * Builds the string from the camera count. For 1 camera it gives "cameraFace[0]=0", for 2 it
     * gives "cameraFace[0]=0/cameraFace[1]=1", and for 0 it gives an empty string. With 3 or more
     * cameras only the first entry appears. Any exception while converting the count yields null.
     */
    private String getCameraFaces() {
        try {
            int count = ServerRequest.toInt((Object) getCameraCount());
            String result = "";
            if (count >= 1) result += "cameraFace[0]=0";
            if (count == 2) result += "/cameraFace[1]=1";
            return result;
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * Maps the size bits to the Constants labels. An undefined size gives null.
     */
    private String getScreenSize(int screenLayout) {

        int size = (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
        switch (size) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL :
                return Constants.screenSizeSmall;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL :
                return Constants.screenSizeNormal;
            case Configuration.SCREENLAYOUT_SIZE_LARGE :
                return Constants.screenSizeLarge;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE :
                return Constants.screenSizeXlarge;
        }

        return null;
    }

    private String getPackageName(Context context) {

        return context.getPackageName();
    }

    /**
     * Width and height in pixels joined by a slash, for example "1080/1920".
     */
    private String getScreenResolution(DisplayMetrics dm) {
        return getScreenWidth(dm) + "/" + getScreenHeight(dm);
    }

    /**
     * For example, "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF" before it is hashed. Null stays
     * null.
     */
    private String formatMac(String value) {
        return value == null ? null : DeviceUtils.hashWithAltAlgorithm(value.replaceAll(":", ""));
    }

    /**
     * Returns the locale's country code, which can be an empty string when the locale has no
     * country.
     */
    private String getCountryCode(Locale locale) {

        return locale.getCountry();
    }

    /**
     * Returns the camera count as a decimal string, or null if Camera.getNumberOfCameras throws.
     */
    private String getCameraCount() {

        String sValue = null;

        try {
            int value = Camera.getNumberOfCameras();
            sValue = value + "";
        } catch (Exception ignored) {
        }

        return sValue;
    }

    /**
     * LONG_NO maps to "normal" and LONG_YES maps to "long". An undefined longness gives null.
     */
    private String getScreenLongness(int screenLayout) {

        int longness = screenLayout & Configuration.SCREENLAYOUT_LONG_MASK;
        switch (longness) {
            case Configuration.SCREENLAYOUT_LONG_NO:
                return Constants.screenSizeNormal;
            case Configuration.SCREENLAYOUT_LONG_YES:
                return Constants.screenLong;
        }
        return null;
    }

    /**
     * Returns this package's versionName, or null if the package lookup throws.
     */
    private String getAppVersion(Context context) {

        String versionName = null;

        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo packageInfo = manager.getPackageInfo(context.getPackageName(), 0);

            versionName = packageInfo.versionName;

        } catch (Exception ignored) {
        }

        return versionName;
    }

    private String getScreenWidth(DisplayMetrics dm) {
        return String.valueOf(dm.widthPixels);
    }

    private String getAndroidId(Context context) {
        return DeviceUtils.getAndroidId(context);
    }

    private String getScreenHeight(DisplayMetrics dm) {
        return String.valueOf(dm.heightPixels);
    }

    private String getDevice() {

        return Build.DEVICE;
    }

    /**
     * Reads the "aid" column from the first row of another app's content provider. It returns null
     * when the provider yields no cursor, when the cursor has no rows, or when any exception
     * occurs.
     */
    private String getAttributionId(Context context) {

        try {
            ContentResolver contentResolver = context.getContentResolver();

            Uri uri = Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider");
            String columnName = "aid";
            String[] projection = {columnName};

            Cursor c = contentResolver.query(uri, projection, null, null, null);
            if (c == null) {
                return null;
            }
            if (!c.moveToFirst()) {
                c.close();
                return null;
            }
            int columnIndex = c.getColumnIndex(columnName);
            String attributionId = c.getString(columnIndex);
            c.close();
            return attributionId;
        } catch (Exception e) {
            return null;
        }
    }

    private String getUser() {
        return Build.USER;
    }

    /**
     * Returns the package's first install time formatted by ServerRequest.formatTimestamp, or null
     * if any step throws.
     */
    private String getFirstInstallTime(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            long installtime = packageInfo.firstInstallTime;
            String firstInstallTime = ServerRequest.formatTimestamp(installtime);
            return firstInstallTime;
        } catch (Exception e) {
            return null;
        }
    }

    private String getBuildType() {
        return Build.TYPE;
    }

    /**
     * Returns the last update time in the same format as getFirstInstallTime, with null on
     * failure.
     */
    private String getLastUpdateTime(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            long updateTime = packageInfo.lastUpdateTime;
            String lastUpdateTime = ServerRequest.formatTimestamp(updateTime);
            return lastUpdateTime;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Build.TIME is a millisecond timestamp. Here it becomes a plain decimal string, unlike the
     * formatted install times.
     */
    private String getBuildTime() {
        return Build.TIME + "";
    }

    /**
     * Returns the operator's display name from TelephonyManager. A null context or any exception
     * gives null.
     */
    private String getNetworkName(Context context) {

        if (context == null)
            return null;

        String networkName = null;

        try {
            TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
            networkName = telephonyManager.getNetworkOperatorName();
        } catch (Exception ignored) {
        }

        return networkName;
    }

    private String getBuildTags() {
        return Build.TAGS;
    }


    /**
     * Returns TelephonyManager's numeric operator code (MCC followed by MNC), with the same null
     * cases as getNetworkName.
     */
    private String getNetworkOperator2(Context context) {

        if (context == null)
            return null;

        String networkOperator = null;

        try {
            TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
            networkOperator = telephonyManager.getNetworkOperator();
        } catch (Exception ignored) {
        }

        return networkOperator;
    }


    private String getSerial() {
        return Build.SERIAL;
    }

    /**
     * Only an Activity context gives a result, because the display comes from its WindowManager.
     * The display's pixel format is converted with PixelFormat.getPixelFormatInfo. Any other
     * context, or any exception, gives null.
     */
    private String getBitsPerPixel(Context context) {

        if (null == context)
            return null;

        if (!(context instanceof Activity))
            return null;

        Activity activity = (Activity) context;

        String bitsPerPixel = null;

        try {

            DisplayMetrics dm = new DisplayMetrics();
            Display display = activity.getWindowManager().getDefaultDisplay();

            display.getMetrics(dm);

            int pixelFormat = display.getPixelFormat();

            PixelFormat info = new PixelFormat();

            PixelFormat.getPixelFormatInfo(pixelFormat, info);

            int bits = info.bitsPerPixel;

            bitsPerPixel = bits + "";
        } catch (Exception ignored) {
        }

        return bitsPerPixel;
    }

    private String getProduct() {
        return Build.PRODUCT;
    }

    private String getHost() {
        return Build.HOST;
    }

    private String getHardware() {
        return Build.HARDWARE;
    }

    private String getFingerprint() {
        return Build.FINGERPRINT;
    }

    private String getBrand() {
        return Build.BRAND;
    }

    private String getBootloader() {
        return Build.BOOTLOADER;
    }

    private String getBoard() {
        return Build.BOARD;
    }

    private String getIncremental() {
        return Build.VERSION.INCREMENTAL;
    }

    /**
     * System properties can be absent, and then each of these three getters returns null.
     */
    private String getOsArch() {
        return System.getProperty("os.arch");
    }

    private String getOsName() {
        return System.getProperty("os.name");
    }

    private String getOsVersion() {
        return System.getProperty("os.version");
    }

    private String getModel() {
        return Build.MODEL;
    }

    private String getManufacturer() {

        return Build.MANUFACTURER;
    }

    private String getPlatform() {

        return "android";
    }

    private String getOsRelease() {

        return Build.VERSION.RELEASE;
    }

    private String getSdkInt() {
        return Build.VERSION.SDK_INT + "";
    }

    /**
     * Carries the install-status text from reportInstallStatus back to loadAsync.
     */
    interface StringCallback {
        void onResult(String result);
    }

    /**
     * Carries the id from DeviceUtils.fetchDeviceId into loadAsync.
     */
    interface IdCallback {
        void onIdReady(String id);
    }
}
