/*
 * Collects device facts for the tracker: hex digests of strings, CPU ABI and /proc details, total
 * memory, locale, Android ID, a MAC address and the advertising ID. Platform fields and methods
 * that may be absent on some API levels or classpaths are reached through a small reflection layer
 * (loadClass, readField, callMethod and their wrappers). Most getters catch failures and return
 * null or an empty string instead of throwing. The advertising ID is the one asynchronous path:
 * fetchDeviceId runs the reflective lookup off the main thread and hands the result to a callback.
 * No state is kept between calls.
 */
package app.network;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class DeviceUtils {

    static String hashWithDefaultAlgorithm(String input) {
        // Returns null rather than throwing if the algorithm named by Constants.algorithmSha1 or
        // the charset is unavailable, because digest swallows the exception.
        return digest(input, Constants.algorithmSha1);
    }

    static String hashWithAltAlgorithm(String input) {
        return digest(input, Constants.algorithmMd5);
    }

    static String getCpuAbi() {
        try {
            // Read reflectively so a missing field gives null instead of a link error; the cast
            // fails and is also caught if the field is not a String.
            return (String) readStaticField("android.os.Build", "CPU_ABI");
        } catch (Throwable e) {
            return null;
        }
    }

    static String getCpuInfo() {

        // Only the first line of the file is used, so the result depends on which key the kernel
        // prints first.
        File file = new File("/proc/cpuinfo");

        if (!file.exists()) {
            return "";
        }

        String value = "";

        try {

            BufferedReader reader = new BufferedReader(new FileReader(file));

            // readLine returns null on an empty file; it is turned into "" so the split below
            // never sees null.
            value = reader.readLine();
            if (value == null) {
                value = "";
            }

            reader.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        //Pick value out. ex. Processor:ARMv4I rev7 ... => ARMv4I rev7
        String cpuInfo = "";
        try {
            // Takes the text between the first and second colon, e.g. "Processor\t: ARMv7 rev 1"
            // gives "ARMv7 rev 1". A line without a colon throws ArrayIndexOutOfBounds, which is
            // swallowed, leaving "".
            cpuInfo = value.split(":")[1].trim();
        } catch (Exception ignored) {
        }

        return cpuInfo;
    }

    static String getTotalMemory() {
        RandomAccessFile randomAccessFile = null;

        String line = null;

        try {
            randomAccessFile = new RandomAccessFile("/proc/meminfo", "r");
            // Only the first line is read, which on typical kernels is the total-memory line, e.g.
            // "MemTotal:  2048000 kB".
            line = randomAccessFile.readLine();
            try {
                randomAccessFile.close();
            } catch (Exception ignored) {
            }
        } catch (Exception ignored) {
            // Closed here too, so a failed readLine does not leave the file open.
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (Exception ignored2) {
                }
            }
        }

        String value = null;

        if (line != null) {
            // Picks the first run of digits, so "MemTotal:  2048000 kB" yields "2048000"; value
            // stays null when no line or no digits were found, and null is what reaches
            // toKilobytes.
            Matcher m = Pattern.compile("\\d+").matcher(line);
            if (m.find()) {
                value = m.group(0);
            }
        }

        return ServerRequest.toKilobytes(value);
    }

    static String[] getSupportedAbis() {
        try {
            // Reflection keeps this usable where the field does not exist; every failure,
            // including a bad cast, ends in the null below.
            return (String[]) readStaticField("android.os.Build", "SUPPORTED_ABIS");
        } catch (Throwable ignored) {
        }

        return null;
    }

    static Locale getLocale(Configuration configuration) {
        // Tries the locale list first and falls back to the single locale field only when the list
        // lookup gives null.
        Locale locale = getLocaleFromList(configuration);

        if (locale != null) {
            return locale;
        }

        return getLocaleField(configuration);
    }

    static void fetchDeviceId(final Context context, final DeviceInfo.IdCallback callback) {
        // Off the main thread the lookup runs inline and the callback fires on the caller's thread
        // before this returns.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            callback.onIdReady(DeviceUtils.getAdvertisingId(context));
            return;
        }

        // On the main thread the reflective lookup runs in doInBackground, and onPostExecute
        // delivers the result back on the main thread; the callback gets null when the lookup
        // fails.
        AsyncTask<Context, Void, String> asyncTask = new AsyncTask<Context, Void, String>() {
            protected String doInBackground(Context... contexts) {
                return DeviceUtils.getAdvertisingId(contexts[0]);
            }

            protected void onPostExecute(String adId) {
                callback.onIdReady(adId);
            }
        };

        asyncTask.execute(context);
    }

    static String getMacAddress2(Context context) {
        String deviceMac = getDeviceMac(context);
        // Normalises the address, e.g. "aa:bb:cc:dd:ee:ff\n" becomes "AA:BB:CC:DD:EE:FF";
        // stripWhitespace turns an all-whitespace value into null.
        return deviceMac == null ? null : stripWhitespace(deviceMac.toUpperCase(Locale.US));
    }

    static boolean hasPermission(Context context, String permission) {
        // Checks both the calling process and this app, so it is true when either holds the
        // permission.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Reads a public field of the named class from obj, or the static value when obj is null. A
     * class that cannot be loaded gives null, while a missing field surfaces as
     * NoSuchFieldException for the caller to catch.
     */
    private static Object readField(String className, String fieldName, Object obj) throws IllegalAccessException, NoSuchFieldException {
        Class<?> targetClass = loadClass(className);
        if (targetClass == null) {
            return null;
        }

        Field field = targetClass.getField(fieldName);
        if (field == null) {
            return null;
        }

        return field.get(obj);
    }

    private static Object readStaticField(String className, String fieldName) throws IllegalAccessException, NoSuchFieldException {
        return readField(className, fieldName, null);
    }

    private static Object fetchAdvertisingIdInfo(final Context context) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // Target of the reflective call; if that class is not on the classpath, Class.forName
        // throws ClassNotFoundException, which getAdvertisingId turns into null.
        String className = "com.google.android.gms.ads.identifier.AdvertisingIdClient";

        String methodName = "getAdvertisingIdInfo";

        Class[] parameterTypes = {
                Context.class
        };

        Object[] args = new Object[]{
                context
        };

        return callStaticMethod(className, methodName, parameterTypes, args);
    }

    private static Locale getLocaleFromList(Configuration configuration) {
        try {
            // Passing null parameter types and no args looks up and calls the no-argument
            // getLocales; where that method does not exist, NoSuchMethodException is caught below
            // and the caller falls back to the field.
            Object localeList = callMethodOnObject(configuration, "getLocales", null);
            if (localeList == null) {
                return null;
            }

            // Takes the first entry of the list through get(int); Integer.TYPE is needed because
            // the method takes a primitive int.
            return (Locale) callMethodOnObject(localeList, "get", new Class<?>[]{Integer.TYPE}, 0);
        } catch (Throwable e) {
            return null;
        }
    }

    private static Object callMethodOnObject(Object target, String methodName, Class[] parameterTypes, Object... args) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // Looks the method up on the runtime class of target, so public methods of that class and
        // its supertypes are found.
        Class<?> targetClass = target.getClass();
        return callMethod(targetClass, methodName, target, parameterTypes, args);
    }

    private static Object callMethod(Class clazz, String methodName, Object target, Class[] parameterTypes, Object... args) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // getMethod finds public methods only; passing null parameter types selects the
        // no-argument overload.
        Method method = clazz.getMethod(methodName, parameterTypes);
        if (method == null) {
            return null;
        }

        // Exceptions thrown by the called method arrive wrapped in InvocationTargetException.
        return method.invoke(target, args);
    }

    private static Class loadClass(String className) {
        try {
            // Any failure to load, including linkage errors, yields null rather than an exception.
            return Class.forName(className);
        } catch (Throwable e) {
            return null;
        }
    }

    private static Object callStaticMethod(String className, String methodName, Class[] parameterTypes, Object... args) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // Unlike loadClass, a missing class here is thrown to the caller as
        // ClassNotFoundException.
        Class<?> targetClass = Class.forName(className);
        return callMethod(targetClass, methodName, null, parameterTypes, args);
    }

    private static String getAdvertisingId(Context context) {
        try {
            Object adIdInfo = fetchAdvertisingIdInfo(context);

            // getId is called on whatever object the info lookup returned; a null info object
            // makes callMethodOnObject throw, which is caught below.
            Object result = callMethodOnObject(adIdInfo, "getId", null);
            return (String) result;
        } catch (Throwable e) {
            return null;
        }
    }

    private static Locale getLocaleField(Configuration configuration) {
        try {
            // Fallback for platforms where the locale list is not available; reads the public
            // locale field of this configuration instance.
            return (Locale) readField("android.content.res.Configuration", "locale", configuration);
        } catch (Throwable e) {
            return null;
        }
    }

    private static String digest(String info, String type) {
        String digest = null;

        try {
            // A null info throws here and, like an unknown algorithm, is swallowed so the method
            // returns null.
            byte[] bytes = info.getBytes(Constants.charsetUtf8);
            MessageDigest messageDigest = MessageDigest.getInstance(type);
            messageDigest.update(bytes, 0, bytes.length);
            digest = toHex(messageDigest.digest());
        } catch (Exception ignored) {
        }

        return digest;
    }

    private static String toHex(byte[] bytes) {
        // Signum 1 makes the bytes read as a non-negative number, so the hex text never gets a
        // minus sign.
        BigInteger bi = new BigInteger(1, bytes);
        // Pads to two hex digits per byte so leading zero bytes are kept, e.g. 20 bytes gives
        // "%040x".
        String format = "%0" + (bytes.length << 1) + "x";

        return String.format(Locale.US, format, bi);
    }

    private static String readNetworkAddress(String networkName) {
        try {
            // Sysfs exposes each interface's hardware address as a small text file; a missing
            // interface makes FileReader throw, and the method returns null.
            String filePath = "/sys/class/net/" + networkName + "/address";

            int bufferSize = 1024;

            StringBuilder buffer = new StringBuilder(1000);
            BufferedReader bufferedReader = new BufferedReader(new FileReader(filePath), bufferSize);
            char[] buf = new char[bufferSize];
            // Reads the whole file in 1024-char chunks, keeping any trailing newline, which
            // callers strip later.
            while (true) {
                int result = bufferedReader.read(buf);

                if (result == -1) {
                    break;
                }

                buffer.append(String.valueOf(buf, 0, result));
            }

            bufferedReader.close();

            return buffer.toString();
        } catch (IOException ignored) {
            return null;
        }
    }

    private static String stripWhitespace(String input) {
        if (input == null) {
            return null;
        }

        String res = input.replaceAll("\\s", "");
        if (TextUtils.isEmpty(res)) {
            return null;
        }

        return res;
    }

    private static String getDeviceMac(Context context) {
        // Tries wlan0, then eth0, then the WifiManager; the first non-null answer wins, even if it
        // is blank.
        String wlan0 = readNetworkAddress("wlan0");
        if (wlan0 != null) {
            return wlan0;
        }

        String eth0 = readNetworkAddress("eth0");
        if (eth0 != null) {
            return eth0;
        }

        try {
            // A null manager, missing connection info or a permission failure throws here; it is
            // caught and the method falls through to null.
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wInfo = wifiManager.getConnectionInfo();
            String mac = wInfo.getMacAddress();

            if (mac != null) {
                return mac;
            }
        } catch (Exception ignored) {
        }

        return null;
    }
}
