package jp.co.fenrovex.bsd.ad.sdk.core.network;

/**
 * CHMP通信クラス.<br>
 */
public class ChmpSocket implements Connection {

    /** コントロールコネクション */
    public static final int TYPE_CONTROL = 0;
    /** スキャンコネクション */
    public static final int TYPE_SCAN = 1;
    /**マスタコネクション*/
    public static final int TYPE_MASTER = 2;

    /** 読込データバッファ */
    private byte[] mReadBuffer;
    /** ソケット種別 */
    private int mType;
    /** native 側作業領域 */
    private long mWorkAddress;

    /**
     * コンストラクタ.<br>
     * コネクション種別を設定する。
     *
     * @param type コネクション種別
     */
    public ChmpSocket(final int type) {
        // Rejecting unknown types here lets open treat every remaining type as master.
        if (type != TYPE_CONTROL && type != TYPE_SCAN && type != TYPE_MASTER) {
            throw new IllegalArgumentException("Invalid type " + type);
        }

        mType = type;
    }

    @Override
    public void close() {
        CloseCHMP();
    }

    @Override
    public int open(final String data) {
        if (mType == TYPE_CONTROL) {
            // Every open failure maps to -4 whatever the native cause, and any type other than
            // control or scan opens a master connection.
            return OpenCHMPControl(data) ? 0 : -4;
        } else if (mType == TYPE_SCAN) {
            return OpenCHMPScan(data) ? 0 : -4;
        } else {
            return OpenCHMPMaster(data) ? 0 : -4;
        }
    }

    @Override
    public byte[] read() {
        // The buffer is returned only when ReadCHMP reports success; on failure null is returned,
        // even though mReadBuffer may still hold data from an earlier read.
        return ReadCHMP() ? mReadBuffer : null;
    }

    /**
     * データをセットする.
     *
     * @param data データ
     * @param length データ長
     */
    public void setData(final byte[] data, final int length) {
        // Copies exactly length bytes into a fresh array, so the caller may reuse data afterwards;
        // length larger than data throws and a negative length fails at allocation.
        mReadBuffer = new byte[length];
        System.arraycopy(data, 0, mReadBuffer, 0, length);
    }

    @Override
    public int write(final byte[] data, final int timeout, final int length) {
        // The timeout argument is not passed on, so write waits as long as the native side
        // decides.
        return WriteCHMP(data, length);
    }

    /**
     * native method. <br>
     * Closes the connection.
     *
     * @return bool result.
     */
    public native boolean CloseCHMP();

    /**
     * native method. <br>
     * It opens a Control connection.
     *
     * @param strStoragePath String.
     * @return bool result.
     */
    public native boolean OpenCHMPControl(String strStoragePath);

    /**
     * native method. <br>
     * Opens a connection for master connection.
     *
     * @param strStoragePath String.
     * @return bool result.
     */
    public native boolean OpenCHMPMaster(String strStoragePath);

    /**
     * native method. <br>
     * Opens a connection for Scan connection.
     *
     * @param strStoragePath String.
     * @return bool result.
     */
    public native boolean OpenCHMPScan(String strStoragePath);

    /**
     * native method. <br>
     * Receives data. The receiving data is set
     * in a class member "mReadBuffer".
     *
     * @return bool result.
     */
    public native boolean ReadCHMP();

    /**
     * native method. <br>
     * Sends data.
     *
     * @param sbyBuffer byte[] Send data.
     * @param intData int Number of send data.
     * @return int number of send.
     */
    public native int WriteCHMP(final byte[] sbyBuffer, final int intData);

}
