/*
 * Wraps one plain TCP socket behind Connection. open connects, write sends the bytes, read returns
 * whatever arrives, and close drops everything. Only one connection is held at a time, and every
 * method reports failure through its return value, never by throwing.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.network;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

import jp.co.fenrovex.bsd.ad.sdk.core.util.NetLog;

/**
 * Raw TCP connection to the printer's port 9100. Commands and page data are written as they are;
 * replies are read as they arrive.
 */
public final class Port9100Socket implements Connection {
	private static final int PORT = 9100;
	private static final int CONNECT_TIMEOUT = 5000;
	private static final int READ_TIMEOUT = 1000;

	private Socket socket = null;
	private InputStream inputStream = null;
	private OutputStream outputStream = null;
	private volatile boolean writing = false;

	public Port9100Socket() {
	}

	public Port9100Socket(Context context) {
		this();
	}

	/**
	 * Returns 0 when connected, -1 when the printer refused or did not answer (worth retrying), -2
	 * for any other failure.
	 */
	@Override
	public int open(String host) {
		// Any earlier connection is closed first, so calling open again replaces it.
		close();
		try {
			socket = new Socket();
			socket.connect(new InetSocketAddress(host, PORT), CONNECT_TIMEOUT);
			// Set after connecting, so each later read waits at most one second and then returns
			// null instead of blocking.
			socket.setSoTimeout(READ_TIMEOUT);
			inputStream = socket.getInputStream();
			outputStream = socket.getOutputStream();
			return 0;
		} catch (ConnectException | SocketTimeoutException e) {
			NetLog.warn("port 9100 open: " + e);
			close();
			return -1;
		} catch (IOException e) {
			NetLog.error("port 9100 open: " + e);
			close();
			return -2;
		}
	}

	/** Returns the number of bytes written, or -1 when not connected or the write failed. */
	@Override
	public int write(byte[] buffer, int offset, int len) {
		if (outputStream == null) {
			return -1;
		}
		// writing is volatile so that isWriting sees it from another thread. The finally block
		// clears it even when the write throws.
		writing = true;
		try {
			outputStream.write(buffer, offset, len);
			// Flushed at once so the printer gets each command straight away. len is returned as
			// given because write either sends every byte or throws.
			outputStream.flush();
			return len;
		} catch (IOException e) {
			NetLog.error("port 9100 write: " + e);
			return -1;
		} finally {
			writing = false;
		}
	}

	/** Returns the bytes that arrived within the read timeout, or null when none did. */
	@Override
	public byte[] read() {
		if (inputStream == null) {
			return null;
		}
		byte[] buffer = new byte[8192];
		try {
			int count = inputStream.read(buffer);
			// End of stream, a timeout and any other I/O error all give null, so a quiet printer
			// and a dropped connection look the same to the caller.
			if (count <= 0) {
				return null;
			}
			return Arrays.copyOf(buffer, count);
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public void close() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			NetLog.debug("port 9100 close: " + e);
		}
		socket = null;
		inputStream = null;
		outputStream = null;
	}

	/** True while a write is in progress. */
	public boolean isWriting() {
		return writing;
	}
}
