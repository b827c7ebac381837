/*
 * Byte-array transport contract: open a host, write and read frames, close.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.network;

public interface Connection {
	public abstract int write(byte[] buffer, int offset, int len);

	public abstract byte[] read();

	public abstract int open(String host);

	public abstract void close();
}
