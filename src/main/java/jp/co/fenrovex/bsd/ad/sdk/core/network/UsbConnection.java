/*
 * Talks to one USB device chosen by a hashed product-name/serial key, and accepts only a fixed
 * vendor id and a product id range. open only records the matching UsbDevice. Every read, write
 * and reset call then opens a fresh UsbDeviceConnection, claims the interface found by
 * findInterfaceIndex, transfers, and releases and closes it again. All USB work runs under the
 * static LOCK, and each public method is also synchronized on the instance. close just forgets the
 * device, so open must succeed again before any further transfer.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.network;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import jp.co.fenrovex.bsd.ad.sdk.core.util.IntervalTimer;
import jp.co.fenrovex.bsd.ad.sdk.core.util.NetUtils;

public final class UsbConnection implements Connection {

    /**
     * Static, so it serializes USB transfers across every instance, not just calls on one object.
     */
    private static final Object LOCK = new Object();

    private Context context;

    /**
     * Set only by a successful open and cleared by close. While it is null, read, write and
     * isAvailable fail early because findInterfaceIndex returns -1.
     */
    private UsbDevice device = null;

    public UsbConnection(Context context) {
        this.context = context;
    }

    /**
     * Builds the key that open matches against: the MD5 of productName + "_" + serial as 32
     * lowercase hex characters, two per digest byte. Returns null if MD5 is unavailable, and null
     * never equals a target. A null name or serial becomes the text "null" inside the key.
     */
    private static String deviceKey(UsbDevice device) {
        String keyData = device.getProductName() + "_" + device.getSerialNumber();

        StringBuilder sb = new StringBuilder();
        MessageDigest md;

        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }

        md.update(keyData.getBytes(StandardCharsets.US_ASCII));
        byte digest[] = md.digest();
        for (byte b : digest) {
            sb.append(String.format("%1$02x", b & 0xff));
        }

        return sb.toString();
    }

    /**
     * Returns the index of the first interface with class 7 and subclass 1, or -1 for a null
     * device or when none matches. sendControlReset also uses this index as the request's index
     * argument.
     */
    private static int findInterfaceIndex(UsbDevice device) {
        if (device == null) {
            return -1;
        }

        for (int i=0; i<device.getInterfaceCount(); i++) {
            UsbInterface iface = device.getInterface(i);
            if (iface.getInterfaceClass() == 7 && iface.getInterfaceSubclass() == 1) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public synchronized void close() {
        device = null;
    }

    /**
     * Returns -2 for a null target or for a device outside the accepted vendor/product range.
     * Returns -1 if a device is already open, -3 when no attached device's key equals target, and
     * 0 on success. Only the first device whose key matches is checked.
     */
    @Override
    public synchronized int open(String target) {
        if (target == null) {
            return -2;
        }

        if (device != null) {
            return -1;
        }

        UsbManager usbManager = (UsbManager)context.getSystemService(Context.USB_SERVICE);

        UsbDevice dev = null;

        if (usbManager != null) {
            Map<String, UsbDevice> devs = usbManager.getDeviceList();
            if (devs != null) {
                for (Map.Entry<String, UsbDevice> d : devs.entrySet()) {
                    if (target.equals(deviceKey(d.getValue()))) {
                        dev = d.getValue();
                        break;
                    }
                }
            }
        }

        if (dev == null) {
            return -3;
        }

        // Both checks run after the lookup, so a matching key on a device with another vendor id
        // yields -2 rather than -3.
        if (!(0x04a9 == dev.getVendorId())) {
            return -2;
        }

        int productId = dev.getProductId();
        // The product id must lie within 0x1000..0x1FFF inclusive; e.g. 0x1A2B passes and 0x2000
        // fails.
        if (!(0x1000 <= productId && productId <= 0x1FFF)) {
            return -2;
        }

        device = dev;
        return 0;
    }

    /**
     * Returns the bytes received from the bulk IN endpoint. Returns null when no device is open,
     * the interface or endpoint is missing, the device can't be opened or claimed, or any transfer
     * returns a negative count; that last case also discards data already collected.
     */
    @Override
    public synchronized byte[] read() {
        UsbManager usbManager = (UsbManager)context.getSystemService(Context.USB_SERVICE);
        if (usbManager == null) {
            return null;
        }

        byte[] ret = new byte[0];
        byte[] result = null;

        synchronized (LOCK) {
            int ifindex = findInterfaceIndex(device);
            if (ifindex < 0) {
                return null;
            }

            UsbInterface iface = findInterface(device, ifindex);
            UsbEndpoint endpoint = findBulkEndpoint(iface, UsbConstants.USB_DIR_IN);
            if (endpoint == null) {
                return null;
            }

            UsbDeviceConnection connection = usbManager.openDevice(device);
            if (connection == null) {
                return null;
            }

            if (!connection.claimInterface(iface, true)) {
                connection.close();
                return null;
            }

            // Reads in 16384-byte blocks, so the end-marker check below reads the last six bytes
            // of a full block, indices 16378..16383.
            byte[] buf = new byte[65536 / 4];

            // Starts equal to buf.length so that the first pass always issues a transfer.
            int read = buf.length;

            while (true) {
                if (read == buf.length) {
                    // Each transfer waits at most 100 ms, and reading continues only while blocks
                    // come back completely full. E.g. 16384 bytes then 500 bytes returns 16884
                    // bytes, while a full block ending in the marker returns at once.
                    read = connection.bulkTransfer(endpoint, buf, buf.length, 100);
                    if (read < 0) {
                        break;
                    }

                    if (read != 0) {
                        // copy buffers
                        final byte[] resp = new byte[ret.length + read];
                        // Each pass copies into a new array, so ret always holds exactly the bytes
                        // received so far.
                        System.arraycopy(ret, 0, resp, 0, ret.length);
                        System.arraycopy(buf, 0, resp, ret.length, read);

                        // a full block ending with "</cmd>" completes the response
                        if (read == buf.length && buf[16378] == 0x3c && buf[16379] == 0x2f && buf[16380] == 0x63 && buf[16381] == 0x6d && buf[16382] == 0x64 && buf[16383] == 0x3e) {
                            result = resp;
                            break;
                        }

                        ret = resp;
                        continue;
                    }
                }

                // a short or empty transfer ends the response
                result = ret;
                break;
            }

            // Every path that leaves the loop reaches this release and close, including a failed
            // transfer.
            connection.releaseInterface(iface);
            connection.close();
        }

        return result;
    }

    /**
     * Sends length bytes from data, starting at offset, over the bulk OUT endpoint and returns how
     * many were accepted. Returns -1 on bad arguments, when no device is open, or when the device
     * can't be opened or claimed.
     */
    @Override
    public synchronized int write(byte[] data, int offset, int length) {
        if (data == null || !(0 <= offset && 0 <= length)) {
            return -1;
        }

        UsbManager usbManager = (UsbManager)context.getSystemService(Context.USB_SERVICE);
        if (usbManager == null) {
            return -1;
        }

        synchronized (LOCK) {
            int ifindex = findInterfaceIndex(device);
            if (ifindex < 0) {
                return -1;
            }

            UsbInterface iface = findInterface(device, ifindex);
            UsbEndpoint endpoint = findBulkEndpoint(iface, UsbConstants.USB_DIR_OUT);
            if (endpoint == null) {
                return -1;
            }

            UsbDeviceConnection connection = usbManager.openDevice(device);
            if (connection == null) {
                return -1;
            }

            if (!connection.claimInterface(iface, true)) {
                connection.close();
                return -1;
            }

            int wrote = 0;

            // Bounds the whole write: the loop stops when the 500 ms timer reports expiry, so the
            // return value may be less than length.
            IntervalTimer dog = new IntervalTimer(500);

            while (wrote < length && !dog.checkAndReset()) {
                // Caps each chunk at the endpoint's max packet size; e.g. length 1000 with
                // 512-byte packets sends 512 bytes, then 488. A negative result waits 100 ms and
                // retries the same offset.
                final int sent = connection.bulkTransfer(endpoint, data, offset + wrote, Math.min(endpoint.getMaxPacketSize(), length - wrote), 100);
                if (sent >= 0) {
                    wrote += sent;
                } else {
                    NetUtils.sleepQuietly(100);
                    continue;
                }
            }

            connection.releaseInterface(iface);
            connection.close();

            return wrote;
        }
    }

    /**
     * Issues control request 0x21/0x02, addressed to the interface index, with no data and a 500
     * ms timeout. Returns controlTransfer's result, or -1 if the device can't be found, opened or
     * claimed. Unlike read and write, it needs no endpoint.
     */
    private synchronized int sendControlReset() {
        synchronized (LOCK) {
            UsbManager usbManager = (UsbManager)context.getSystemService(Context.USB_SERVICE);
            if (usbManager == null) {
                return -1;
            }

            int ifindex = findInterfaceIndex(device);
            if (ifindex < 0) {
                return -1;
            }

            UsbInterface iface = findInterface(device, ifindex);

            UsbDeviceConnection connection = usbManager.openDevice(device);
            if (connection == null) {
                return -1;
            }

            if (!connection.claimInterface(iface, true)) {
                connection.close();
                return -1;
            }

            final int ret = connection.controlTransfer(0x21, 0x02, 0x00, ifindex, null, 0, 500);

            connection.releaseInterface(iface);
            connection.close();

            return ret;
        }
    }

    /**
     * Its callers pass an index that findInterfaceIndex has already found on this device, so only
     * a null device needs a guard.
     */
    private static UsbInterface findInterface(UsbDevice dev, final int index) {
        if (dev == null) {
            return null;
        }

        return dev.getInterface(index);
    }

    /**
     * Returns the first bulk endpoint in the requested direction, or null if the interface has
     * none.
     */
    private static UsbEndpoint findBulkEndpoint(UsbInterface iface, int direction) {
        if (iface == null) {
            return null;
        }

        for (int i=0; i<iface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = iface.getEndpoint(i);
            if (endpoint != null) {
                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    if (endpoint.getDirection() == direction) {
                        return endpoint;
                    }
                }
            }
        }

        return null;
    }

    /**
     * True when the reset request succeeds. It sends that request to the device, and it needs an
     * earlier successful open.
     */
    public final boolean isAvailable() {
        final int res = sendControlReset();
        return res >= 0;
    }
}
