/*
 * Broadcasts a probe to port 8611, then collects replies on a background thread for about three
 * seconds. Each reply becomes a PrinterCapabilities after ResponseFetcher confirms the device.
 * startSearch sets searching and clears stopRequested, SearchThread runs search, and search clears
 * searching before every onComplete, so a client may start again from its callback. stopSearch
 * only sets a flag that receiveResponse and the main loop check. receiveResponse fills the shared
 * buffer and search then reads it at fixed offsets.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.search;

import android.os.Process;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

import discovery.SearchService;
import app.printer.net.PrinterCapabilities;
import app.printer.net.ProtocolResolver;
import jp.co.fenrovex.bsd.ad.sdk.core.util.IntervalTimer;
import jp.co.fenrovex.bsd.ad.sdk.core.util.NetLog;
import jp.co.fenrovex.bsd.ad.sdk.core.util.NetUtils;

public final class UdpSearcher implements SearchService {

	private static final byte[] PROBE_PACKET = {
		'B', 'J', 'N', 'P', 0x01, 0x01, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0,
	};

	private static final byte[] RESPONSE_HEADER = {
		'B', 'J', 'N', 'P', (byte)0x81, 0x01, 0, 0,
	};

	// Incoming buffer.
	private byte[] buffer = new byte[4096];
	private boolean stopRequested = false;
	/**
	 * Guarded by the instance monitor; true from startSearch until search reports completion.
	 */
	private boolean searching;
	private final String address;

	/**
	 * Collects datagrams into buffer until one complete reply is present and returns its size.
	 * Returns -1 on a stop request, after four receives without a full reply, on overflow, or when
	 * the data lacks the reply header. Each receive is limited by the socket's 200 ms timeout.
	 */
	private int receiveResponse(DatagramSocket socket)
	{
		int size = 0;
		int received_size = 0;

		for (int retry = 0; retry < 4; ++retry) {
			if (stopRequested) {
				return -1;
			}

			if (size >= buffer.length) {
				NetLog.warn("read buffer is not enough.");
				break;
			}

			DatagramPacket packet = new DatagramPacket(buffer, size, buffer.length - size);
			try {
				socket.receive(packet);
			} catch (IOException e) {
				continue;
			}

			received_size = packet.getLength();
			if (received_size <= 0) {
				break;
			}

			size += received_size;

			// check header size
			if (size < RESPONSE_HEADER.length) {
				NetUtils.sleepQuietly(200);
				continue;
			}

			// check header
			byte[] extracted = NetUtils.sliceFromMatch(RESPONSE_HEADER, Arrays.copyOf(buffer, size), RESPONSE_HEADER.length);
			if (extracted == null) {
				NetLog.warn("extracted buffer is not NIC info checking packet......");
				break;
			}

			{
				// Moves the reply header to the start of buffer and drops any bytes before it, so
				// later fixed offsets count from the header.
				int truncated = size - extracted.length;
				System.arraycopy(extracted, 0, buffer, 0, extracted.length);
				size -= truncated;
			}

			// check payload size
			int expected_size = 0;
			{
				expected_size = (int)(0xff & buffer[12]) * 16777216 + (int)(0xff & buffer[13]) * 65536 + (int)(0xff & buffer[14]) * 256 + (int)(0xff & buffer[15]);
			}

			// A reply is complete when the 16-byte header plus the big-endian length in bytes
			// 12..15 has arrived; e.g. a length of 20 needs 36 bytes.
			if ((expected_size + 16) <= size) {
				return size;
			}

			NetUtils.sleepQuietly(200);
		}

		return -1;
	}

	public UdpSearcher(String broadcast_address) {
		address = broadcast_address;
	}

	@Override
    public final int startSearch(SearchCallback callback) {
		synchronized (this) {
			if (searching) {
				return -1;
			}

			searching = true;
			stopRequested = false;
		}

    	new SearchThread(callback).start();
    	return 0;
    }

	@Override
	public final int stopSearch() {
		// The running thread sees the flag only at its next check, so onComplete(1) comes later
		// from that thread, not from this call.
		stopRequested = true;
		return 0;
	}

	public final synchronized boolean isSearching() {
		return searching;
	}

	private final class SearchThread extends Thread
	{
		private final SearchCallback callback;

		SearchThread(SearchCallback callback)
		{
			this.callback = callback;
		}

		@Override
		public final void run()
		{
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			search(callback);
		}
	}

	private void search(SearchCallback callback)
	{
		DatagramSocket socket = null;

		try {
			// buffers
			byte[] ip_addr = new byte[4];
			byte[] mac_addr = new byte[6];

			try {
				// socket
				socket = new DatagramSocket();
				// This timeout also limits each receive inside receiveResponse.
				socket.setSoTimeout(200);

				{
					DatagramPacket packet = new DatagramPacket(PROBE_PACKET, PROBE_PACKET.length, InetAddress.getByName(address), 8611);
					socket.send(packet);
				}

				// Now, receiving responses...
				IntervalTimer dog = new IntervalTimer(3000);

				// Loops until the 3000 ms IntervalTimer reports expiry. Each pass sleeps 100 ms,
				// then tries to assemble one reply.
				while (!dog.checkAndReset()) {
					if (stopRequested) {
						synchronized (this) {
							searching = false;
						}
						// stopped
						callback.onComplete(1);
						return;
					}

					NetUtils.sleepQuietly(100);

					int size = 0;
					if ((size = receiveResponse(socket)) > 0) {
						// Reads fixed offsets in the aligned reply: the IPv4 address at 28..31 and
						// the MAC at 22..27. The code formats them as dotted decimal and as
						// colon-separated hex.
						System.arraycopy(buffer, 28, ip_addr, 0, 4);
						System.arraycopy(buffer, 22, mac_addr, 0, 6);

						{
							final String ip = (0xff & ip_addr[0])
									        + "." + (0xff & ip_addr[1])
									        + "." + (0xff & ip_addr[2])
									        + "." + (0xff & ip_addr[3]);
							final String mac = NetUtils.toHex(mac_addr[0])
									    + ":" + NetUtils.toHex(mac_addr[1])
									    + ":" + NetUtils.toHex(mac_addr[2])
									    + ":" + NetUtils.toHex(mac_addr[3])
									    + ":" + NetUtils.toHex(mac_addr[4])
									    + ":" + NetUtils.toHex(mac_addr[5]);
							if (ip == null || mac == null) {
								NetLog.debug("");
								continue;
							}

							{
								PrinterCapabilities pcap = new PrinterCapabilities();
								pcap.deviceAddress = ip;
								pcap.setMacAddress(mac);

								final ResponseFetcher fetcher = new ResponseFetcher();
								// Runs a second, unicast exchange for each device that answers,
								// and skips a device whose reply lacks the expected MFG and CMD
								// values. This call can block for several seconds.
								final String devinfo = fetcher.queryDeviceInfo(pcap.deviceAddress);
								if (devinfo == null || !NetUtils.containsParamValue(devinfo, "MFG", "Canon") || !NetUtils.containsParamValue(devinfo, "CMD", "IVEC")) {
									NetLog.debug("");
									continue;
								}

								// Stores the whole device information string as serialNumber, and
								// the MDL value serves as both model name and host name.
								pcap.serialNumber = devinfo;
								pcap.modelName = NetUtils.getParamValue(devinfo, "MDL");
								pcap.hostName = pcap.modelName;
								pcap.setSearchType(ProtocolResolver.primaryFunctionFor(devinfo));
								pcap.setProtocolType(ProtocolResolver.secondaryFunctionFor(devinfo));
								callback.onDeviceFound(pcap);
							}
						}
					}
				}

				synchronized (this) {
					searching = false;
				}

				// 1: stopped, 0: completed
				callback.onComplete(stopRequested ? 1 : 0);
			} catch (IOException e) {
				synchronized (this) {
					searching = false;
				}

				// 1: stopped, 2: failed
				callback.onComplete(stopRequested ? 1 : 2);
			}
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
	}
}
