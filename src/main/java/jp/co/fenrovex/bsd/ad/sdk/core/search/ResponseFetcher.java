/*
 * Queries one printer over UDP port 8611 for a device information string, which UdpSearcher uses
 * to filter and describe the devices that answer.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.search;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import jp.co.fenrovex.bsd.ad.sdk.core.util.NetLog;
import jp.co.fenrovex.bsd.ad.sdk.core.util.NetUtils;

/**
 * Obtain response from printer.
 */
public final class ResponseFetcher {

	private static final byte[] REQUEST_PACKET = {
		'B', 'J', 'N', 'P', 0x01, 0x30, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0x04, 0, 0, 0, 0,
	};

	private static final byte[] RESPONSE_HEADER = {
		'B', 'J', 'N', 'P', (byte)0x81, 0x30, 0, 0,
	};

    /**
     * Sends the request to the given address and returns the device information string.
     */
    public final static String queryDeviceInfo(String ipAddress) {
    	// Stays null for a null address, a socket error, no reply within five attempts, or a reply
    	// whose header or size fields don't fit.
    	String ret = null;

    	if (ipAddress == null) {
    		return null;
    	}

    	final int BUFFER_SIZE = 4096;
    	final byte[] buffer = new byte[BUFFER_SIZE];

    	DatagramSocket socket = null;

		try {
			socket = new DatagramSocket();
			// Each receive waits up to 1 s. A timeout arrives as an IOException and costs one of
			// the five attempts plus a 200 ms pause.
			socket.setSoTimeout(1000);

			final DatagramPacket packetSend = new DatagramPacket(REQUEST_PACKET, REQUEST_PACKET.length, InetAddress.getByName(ipAddress), 8611);
			final DatagramPacket packetRecv = new DatagramPacket(buffer, BUFFER_SIZE);

			// send
			socket.send(packetSend);

			Thread.sleep(100);

			// receive
			for (int i=0; i<5; ++i) {
				try {
					// get response
					socket.receive(packetRecv);

					byte[] data = packetRecv.getData();
					byte[] extracted = NetUtils.sliceFromMatch(RESPONSE_HEADER, data, RESPONSE_HEADER.length);
					if (extracted == null || extracted.length < 16) {
						break;
					}

					// check payload size
					final int expected_size = (int)(0xff & extracted[12]) * 16777216 + (int)(0xff & extracted[13]) * 65536 + (int)(0xff & extracted[14]) * 256 + (int)(0xff & extracted[15]);

					// Reads a big-endian length from bytes 12..15 of the slice. The length
					// includes two bytes before the text, which starts at offset 18. E.g. a length
					// of 10 yields 8 characters from offsets 18..25. A length below 2, above 1024,
					// or past the received data leaves the result null.
					if (2 <= expected_size && expected_size <= extracted.length - 16 && expected_size <= 1024) {
						byte[] payload = new byte[expected_size - 2];
						System.arraycopy(extracted, 18, payload, 0, expected_size - 2);
						ret = new String(payload, 0, expected_size - 2, "US-ASCII");
					}
					// Any packet that is received ends the loop, whether or not it was valid.
					break;
				} catch (IOException e) {
					NetUtils.sleepQuietly(200);
					continue;
				}
			}
		} catch (IOException e) {
			NetLog.debug("");
		} catch (InterruptedException e) {
			NetLog.debug("");
		}

		if (socket != null) {
			socket.close();
		}
		return ret;
    }
}
