/*
 * Each start runs one SNMP query on a new thread and reports matching printers through the
 * callback as answers arrive. startSearch refuses a second start while one is working. search
 * sends a single datagram and then listens for replies until its timer expires. Each new host that
 * replies is queried for its device ID before it is reported. getRequest and tlv build the
 * BER-encoded request by hand, and findMac picks the address out of each reply.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.search;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.HashSet;
import java.util.Set;

import app.printer.net.PrinterCapabilities;
import app.printer.net.ProtocolResolver;
import discovery.SearchService;
import jp.co.fenrovex.bsd.ad.sdk.core.util.IntervalTimer;
import jp.co.fenrovex.bsd.ad.sdk.core.util.NetLog;
import jp.co.fenrovex.bsd.ad.sdk.core.util.NetUtils;

/**
 * Finds printers with an SNMPv1 get-request (community "public") for the first interface's
 * physical address, sent to the given address on port 161. Each host that answers with a MAC
 * address is asked for its device ID over BJNP, and Canon IVEC devices are reported. One
 * onComplete follows every start: 0 completed, 1 stopped, 2 failed.
 */
public final class SnmpSearch implements SearchService {
	/** ifPhysAddress.1 */
	private static final int[] OID_PHYS_ADDRESS = { 1, 3, 6, 1, 2, 1, 2, 2, 1, 6, 1 };

	private final String address;
	/**
	 * working is guarded by this object's monitor, and stopRequested is volatile because the
	 * search thread polls it.
	 */
	private boolean working = false;
	private volatile boolean stopRequested = false;

	public SnmpSearch(String address) {
		this.address = address;
	}

	public synchronized boolean isWorking() {
		return working;
	}

	@Override
	public int startSearch(final SearchCallback callback) {
		synchronized (this) {
			if (working) {
				return -1;
			}
			working = true;
			// Cleared on every start, so a stop left over from an earlier run does not end this
			// one.
			stopRequested = false;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				int result = search(callback);
				// working is cleared before onComplete, so the callback may start the next search
				// at once.
				synchronized (SnmpSearch.this) {
					working = false;
				}
				callback.onComplete(result);
			}
		}).start();
		return 0;
	}

	@Override
	public int stopSearch() {
		stopRequested = true;
		return 0;
	}

	private int search(SearchCallback callback) {
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			socket.setBroadcast(true);
			// A short receive timeout, so the loop rechecks the stop flag and the timer about five
			// times a second.
			socket.setSoTimeout(200);
			byte[] request = getRequest(1);
			socket.send(new DatagramPacket(request, request.length, InetAddress.getByName(address), 161));

			Set<String> seen = new HashSet<>();
			byte[] buffer = new byte[1500];
			IntervalTimer timer = new IntervalTimer(3000);
			while (!timer.isExpired()) {
				if (stopRequested) {
					return 1;
				}
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				try {
					socket.receive(packet);
				} catch (SocketTimeoutException e) {
					continue;
				}
				String ip = packet.getAddress().getHostAddress();
				byte[] mac = findMac(buffer, packet.getLength());
				// A reply without an address is skipped before its IP is recorded, so the host
				// still counts if a later reply carries one. seen.add fails for a repeat, so each
				// host is queried only once.
				if (mac == null || !seen.add(ip)) {
					continue;
				}
				// This query runs inside the receive loop, so its time counts against the listen
				// window.
				String devinfo = ResponseFetcher.queryDeviceInfo(ip);
				// The device ID must name the manufacturer the code checks for and list IVEC among
				// its commands. Any other host is dropped without being reported.
				if (devinfo == null || !NetUtils.containsParamValue(devinfo, "MFG", "Canon") || !NetUtils.containsParamValue(devinfo, "CMD", "IVEC")) {
					continue;
				}
				StringBuilder macText = new StringBuilder();
				for (int i = 0; i < mac.length; i++) {
					macText.append(i == 0 ? "" : ":").append(NetUtils.toHex(mac[i]));
				}
				PrinterCapabilities pcap = new PrinterCapabilities();
				pcap.deviceAddress = ip;
				pcap.setMacAddress(macText.toString());
				// The whole device ID string is stored as the serial number, and the model name
				// also serves as the host name.
				pcap.serialNumber = devinfo;
				pcap.modelName = NetUtils.getParamValue(devinfo, "MDL");
				pcap.hostName = pcap.modelName;
				pcap.setSearchType(ProtocolResolver.primaryFunctionFor(devinfo));
				pcap.setProtocolType(ProtocolResolver.secondaryFunctionFor(devinfo));
				callback.onDeviceFound(pcap);
			}
			return stopRequested ? 1 : 0;
		} catch (IOException e) {
			NetLog.warn("snmp search: " + e);
			return stopRequested ? 1 : 2;
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
	}

	/** SNMPv1 GetRequest for OID_PHYS_ADDRESS. */
	private static byte[] getRequest(int requestId) {
		ByteArrayOutputStream oid = new ByteArrayOutputStream();
		// BER packs the first two OID numbers into one byte (1*40+3 = 43). The remaining numbers
		// each fit in one byte because all are below 128.
		oid.write(OID_PHYS_ADDRESS[0] * 40 + OID_PHYS_ADDRESS[1]);
		for (int i = 2; i < OID_PHYS_ADDRESS.length; i++) {
			oid.write(OID_PHYS_ADDRESS[i]);
		}
		byte[] varBind = tlv(0x30, concat(tlv(0x06, oid.toByteArray()), new byte[] { 0x05, 0x00 }));
		// GetRequest PDU (tag A0): the request ID as a one-byte INTEGER, then error-status 0 and
		// error-index 0. The single-variable list wraps the varbind.
		byte[] pdu = tlv(0xA0, concat(concat(tlv(0x02, new byte[] { (byte) requestId }), new byte[] { 0x02, 0x01, 0x00, 0x02, 0x01, 0x00 }), tlv(0x30, varBind)));
		// Version 0 (SNMPv1) and the community as an OCTET STRING come before the PDU, and an
		// outer SEQUENCE wraps the whole message.
		byte[] message = concat(concat(new byte[] { 0x02, 0x01, 0x00 }, tlv(0x04, "public".getBytes())), pdu);
		return tlv(0x30, message);
	}

	/** The value of the first 6-byte OCTET STRING after the OID in a GetResponse, or null. */
	private static byte[] findMac(byte[] data, int length) {
		// Matches tag 04 with length 06 only where it ends exactly at the datagram's end, so the
		// address must be the reply's last value. For a 40-byte reply only i = 32 can match.
		for (int i = 0; i + 8 <= length; i++) {
			if (data[i] == 0x04 && data[i + 1] == 0x06 && i + 8 == length) {
				byte[] mac = new byte[6];
				System.arraycopy(data, i + 2, mac, 0, 6);
				return mac;
			}
		}
		return null;
	}

	/**
	 * Uses the one-byte short-form length, which holds only for values under 128 bytes. Every part
	 * built here stays under that.
	 */
	private static byte[] tlv(int tag, byte[] value) {
		return concat(new byte[] { (byte) tag, (byte) value.length }, value);
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] result = new byte[a.length + b.length];
		System.arraycopy(a, 0, result, 0, a.length);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}
}
