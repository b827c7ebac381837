/*
 * Static helpers for network code. They slice and join byte buffers, format bytes as hex, read
 * values from "key:value;key:value" strings and find a broadcast address for the current Wi-Fi
 * network. The helpers share no state, and the one that needs a broadcast address asks WifiManager
 * for the device's IP and then matches that IP against the system's network interfaces.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import app.printer.encoding.Charsets;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

final public class NetUtils {
    /**
     * ネットワーク関係のヘルパクラス。
     */

    public static byte[] sliceFromMatch(final byte[] pattern, final byte[] source, final int matchLength) {
        // Returns source from the first position where the first matchLength bytes of pattern
        // appear. For example, pattern {A,B}, matchLength 2 and source {X,A,B,Y} give {A,B,Y}. A
        // partial match running into the end of source also counts: source {X,Y,A} gives {A}. If
        // no byte ever matches, the result is null.
        if (pattern == null || source == null || pattern.length < matchLength || source.length < matchLength) {
            return null;
        }
        int startIndex = 0, matchIndex = 0;
        for (int i = 0; i < source.length; ++i) {
            // The difference being zero means the two bytes are equal.
            if (source[i] - pattern[matchIndex] == 0) {
                if (matchIndex == 0) {
                    startIndex = i;
                }
                if (++matchIndex == matchLength) {
                    break;
                }
            } else {
                if (matchIndex != 0) {
                    matchIndex = 0;
                }
            }
        }
        if (matchIndex == 0) {
            return null;
        }
        // A match starting at index 0 returns the source array itself rather than a copy, so
        // changes to the result also change the caller's buffer.
        if (startIndex == 0) {
            return source;
        }
        return Arrays.copyOfRange(source, startIndex, source.length);
    }

    /**
     * source の len バイトを、 destination へ concat する
     *
     * @param destination
     * @param source
     * @param len
     * @return 成功: destination + sourc のバイト列、無効・失敗(例外)時: null
     */
    public static byte[] concatBytes(final byte[] destination, final byte[] source, final int len) {
        // Returns a new array holding all of destination followed by the first len bytes of
        // source; for example, 3 bytes plus len 2 gives 5 bytes. When destination is null, len
        // must be between 1 and 2048. Any exception, such as a null source, a negative len or len
        // longer than source, produces null.
        try {
            int destLen = 0;
            if (destination != null) {
                destLen = destination.length;
            } else if (len <= 0 || 2048 < len) {
                return null;
            }
            byte[] byteArray = new byte[destLen + len];
            if (destination == null) {
                System.arraycopy(source, 0, byteArray, 0, len);
            } else {
                System.arraycopy(destination, 0, byteArray, 0, destLen);
                System.arraycopy(source, 0, byteArray, destLen, len);
            }
            return byteArray;
        } catch (Exception e) {
        }
        return null;
    }

    public static String toHex(final byte val) {
        // Masking with 0xFF maps negative bytes to 0..255, so (byte) -1 gives "FF". Single digits
        // are padded, so 0x0A gives "0A".
        String strVal = Integer.toHexString(val & 0xFF).toUpperCase(Locale.getDefault());
        if  (strVal.length() < 2) {
            strVal = "0" + strVal;
        }
        return strVal;
    }

    public static void sleepQuietly(final int milliSeconds) {
        try {
            Thread.sleep(milliSeconds);
        } catch (final InterruptedException ex) {
            // Restores the interrupt flag cleared by the caught exception so callers can still see
            // the interruption. The sleep then ends early.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * "key1:param1;key2:param2;..." 形式の文字列から対応するキーのパラメータを取得する <br>
     * <ul>
     * <li>各キーの最初の一件のみ対象になる
     * </ul>
     *
     * @param stream 通信ストリーム
     * @param key    取得対象のキー
     * @return keyに対応するキーの値
     */
    public static String getParamValue(final String stream, final String key) {

        // A null stream or key gives null.
        if (stream == null || key == null) {
            return null;
        }
        String ret = null;
        // Only the first segment that starts with "key:" is used, and its remainder is returned,
        // which may be empty. For example, stream "a:1;b:2,3" with key "b" gives "2,3", and a key
        // that is not present gives null.
        String[] params = stream.split(";");
        String prefix = key + ":";
        for (int i = 0; i < params.length; i++) {
            if (params[i].startsWith(prefix)) {
                ret = params[i].substring(prefix.length());
                break;
            }
        }

        return ret;
    }

    /**
     * "key1:param1;key2:param2;..." 形式の文字列から対応するキーのパラメータ判定する <br>
     * <ul>
     * <li>各キーの最初の一件のみ対象になる
     * </ul>
     *
     * @param stream 通信ストリーム
     * @param key    取得対象のキー
     * @param key2   探す値
     * @return keyの値（カンマ区切り）にkey2が含まれるかどうか
     */
    public static boolean containsParamValue(final String stream, final String key, final String key2) {

        if (stream == null) {
            return false;
        }
        String values = getParamValue(stream, key);
        if (values == null) {
            return false;
        }
        boolean ret = false;
        // Splits the value on commas and needs an exact match. With stream "a:1;b:2,3", key "b"
        // and key2 "3" the result is true, while key2 "23" gives false. A null key or key2 gives
        // false.
        String[] params = values.split(",");
        for (int i = 0; i < params.length; i++) {
            ret = params[i].equals(key2);
            if (ret) {
                break;
            }
        }
        return ret;
    }

    public static byte[] toBytes(final String str) {
        if (str != null) {
            // Encodes as UTF-8; a null string gives null.
            return str.getBytes(Charsets.UTF8);
        }
        return null;
    }


    public static String getBroadcastAddress(Context context) {
        // 戻り値
        String result = null;

        // A null context throws NullPointerException here, and a null application context throws
        // IllegalArgumentException on the next line.
        final Context appContext = context.getApplicationContext();
        if (appContext == null) {
            throw new IllegalArgumentException();
        }

        // Wi-Fi接続状態にあるか判定
        final WifiManager wm = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        final WifiInfo wifiInfo = wm.getConnectionInfo();
        int myIpInt = 0;
        String myIpString  = null;
        if (wifiInfo != null) {
            myIpInt = wifiInfo.getIpAddress();
        }
        if (myIpInt != 0) {
            myIpString = String.format(
                    Locale.ENGLISH,
                    "%d.%d.%d.%d",
                    (myIpInt & 0xff),
                    (myIpInt >> 8 & 0xff),
                    (myIpInt >> 16 & 0xff),
                    (myIpInt >> 24 & 0xff));
        } else {
            // WiFi接続状態にない
            // ブロードキャストアドレスは不明のため255.255.255.255

            result = "255.255.255.255";
            // Without a Wi-Fi address the limited broadcast address is returned, and no interfaces
            // are looked up.
            return result;
        }

        // ブロードキャストアドレスの取得
        try {
            // Finds the interface that owns the Wi-Fi IP, then uses the broadcast address of the
            // interface entry whose text address equals that IP.
            final NetworkInterface netIf = NetworkInterface.getByInetAddress(InetAddress.getByName(myIpString));
            if (netIf != null) {
                for (InterfaceAddress interfaceAddress : netIf.getInterfaceAddresses()) {
                    // 自端末のIP情報をもつInfaceAddressに含まれるブロードキャストアドレスを採用します。
                    if (interfaceAddress.getAddress().getHostAddress().equals(myIpString)) {
                        InetAddress wifiBroadcast = interfaceAddress.getBroadcast();
                        // An interface without broadcast (loopback, point-to-point) is searched at
                        // the device's own address.
                        String broadcastAddress = wifiBroadcast != null ? wifiBroadcast.getHostAddress() : myIpString;
                        if (broadcastAddress != null) {
                            result = broadcastAddress;
                        } else {
                            result = "255.255.255.255";
                        }
                        break;
                    }
                }
            }
        } catch (SocketException e) {
        } catch (UnknownHostException e) {
        }

        if (result == null) {
            // 自IPに該当するブロードキャストアドレスがなかった場合
            // 他に該当するアドレスがあるかチェックします。
            try {
                for (Enumeration<NetworkInterface> en = NetworkInterface
                        .getNetworkInterfaces();
                     en != null && en.hasMoreElements(); ) {
                    NetworkInterface nextElement = en.nextElement();
                    if (nextElement != null) {
                        List<InterfaceAddress> interfaceAddresses = nextElement.getInterfaceAddresses();
                        for (InterfaceAddress address : interfaceAddresses) {
                            if (address != null) {
                                InetAddress inetAddress = address.getAddress();
                                String hostAddress = null;
                                if (inetAddress != null) {
                                    hostAddress = address.getAddress().getHostAddress();
                                }
                                if (hostAddress != null && hostAddress.equals(myIpString)) {
                                    return hostAddress;
                                }
                            }
                        }
                    }
                }
            } catch (SocketException e) {
            }
            result = "255.255.255.255";

        }

        return result;
    }
}
