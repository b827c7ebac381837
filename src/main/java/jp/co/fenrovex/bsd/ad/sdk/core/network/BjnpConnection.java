/*
 * Speaks BJNP framing to a network device. A UDP discovery exchange on port 8611 obtains a session
 * number, then a TCP socket to the same host and port carries framed read, write, keep-alive and
 * option commands. Every frame is built by copying a static 16-byte header template into the
 * shared sendBuffer, then patching its command bytes, sequence number, session id and payload
 * length in big-endian order. Replies are gathered by readResponse and located by matching a
 * reply-header prefix. open must succeed before read, write or keepAlive, which return a failure
 * value while the socket, streams or sessionId are unset.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.network;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import jp.co.fenrovex.bsd.ad.sdk.core.util.IntervalTimer;
import jp.co.fenrovex.bsd.ad.sdk.core.util.NetLog;
import jp.co.fenrovex.bsd.ad.sdk.core.util.NetUtils;

/**
 * An instance holds one pair of buffers and one sequence counter, so every command overwrites the
 * previous frame in sendBuffer and receiveBuffer.
 */
public final class BjnpConnection implements Connection {

    /**
     * Chooses between the version-1 and version-2 command bytes and ack templates; the constructor
     * sets it to 1.
     */
    private final int protocolVersion;

	/**
	 * Text is stored as two bytes per character, high byte first; queryUdpPort copies these blocks
	 * into the discovery payload at 64-byte intervals.
	 */
	private static final byte[] prefixA = new byte[] {
		0x00,0x61,0x00,0x6E,0x00,0x64,0x00,0x72,0x00,0x6F,0x00,0x69,0x00,0x64,0x00,0x20 // "android "
	};

	private static final byte[] prefixB = new byte[] {
		0x00,0x61,0x00,0x6E,0x00,0x64,0x00,0x72,0x00,0x6F,0x00,0x69,0x00,0x64,0x00,0x20, // "android "
		0x00,0x75,0x00,0x73,0x00,0x65,0x00,0x72 // "user"
	};

	private static final byte[] prefixC = new byte[] {
		0x00,0x61,0x00,0x6E,0x00,0x64,0x00,0x72,0x00,0x6F,0x00,0x69,0x00,0x64,0x00,0x20, // "android "
		0x00,0x64,0x00,0x6F,0x00,0x63,0x00,0x75,0x00,0x6D,0x00,0x65,0x00,0x6E,0x00,0x74 // "document"
	};

	private static final byte[] prefixD = new byte[] {
		0x00,0x61,0x00,0x6E,0x00,0x64,0x00,0x72,0x00,0x6F,0x00,0x69,0x00,0x64,0x00,0x20, // "android "
		0x00,0x73,0x00,0x63,0x00,0x61,0x00,0x6E,0x00,0x6E,0x00,0x65,0x00,0x72,0x00,0x00 // "scanner"
	};

	/**
	 * Bytes 16–23 are left as zeros unless an earlier discovery failed, in which case queryUdpPort
	 * overwrites them with retryCount and lastReceived.
	 */
	private static final byte[] headerDiscover = new byte[] {
		(byte)0x42,(byte)0x4A,(byte)0x4E,(byte)0x50, //magic "BJNP"
		(byte)0x01,(byte)0x10,                       //command:CMD_UDP_DISCOVER
		(byte)0x00,(byte)0x00,                       //unknown0
		(byte)0x00,(byte)0x00,                       //seq_no
		(byte)0x00,(byte)0x00,                       //session_id
		(byte)0x00,(byte)0x00,(byte)0x01,(byte)0x88, //payload_len
		(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00, //retry_count
		(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00, //last_received
	};
	/**
	 * Sent over UDP by close; sendUdpCommand puts the session id into bytes 10–11.
	 */
	private static final byte[] headerAck = new byte[] {
		(byte)0x42,(byte)0x4A,(byte)0x4E,(byte)0x50, //magic "BJNP"
		(byte)0x01,(byte)0x11,                       //command:close session
		(byte)0x00,(byte)0x00,                       //unknown0
		(byte)0x00,(byte)0x00,                       //seq_no
		(byte)0x00,(byte)0x00,                       //session_id
		(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00, //payload_len
	};

	private static final byte[] headerWrite = new byte[] {
		(byte)0x42,(byte)0x4A,(byte)0x4E,(byte)0x50, //magic "BJNP"
		(byte)0x01,(byte)0x21,                       //command:CMD_TCP_WRITE(v1)=0x21
		(byte)0x00,(byte)0x00,                       //unknown0
		(byte)0x00,(byte)0x00,                       //seq_no
		(byte)0x00,(byte)0x00,                       //session_id
		(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00, //payload_len
	};
	/**
	 * Ack templates hold only the first 8 bytes, because they are used as search prefixes over
	 * received data; the fields after byte 8 are read from the slice that the match returns.
	 */
	private static final byte[] headerWriteAckA = new byte[] {
		(byte)0x42,(byte)0x4A,(byte)0x4E,(byte)0x50, //magic "BJNP"
		(byte)0x81,(byte)0x21,                       //command:CMD_TCP_WRITE_ACK(v1)=0x21
		(byte)0x00,(byte)0x00,                       //unknown1
	};
	private static final byte[] headerWriteAckB = new byte[] {
		(byte)0x42,(byte)0x4A,(byte)0x4E,(byte)0x50, //magic "BJNP"
		(byte)0x82,(byte)0x21,                       //command:CMD_TCP_WRITE_ACK(v2)=0x21
		(byte)0x00,(byte)0x00,                       //unknown1
	};
	private static final byte[] headerRead = new byte[] {
		(byte)0x42,(byte)0x4A,(byte)0x4E,(byte)0x50,	 //magic "BJNP"
		(byte)0x01,(byte)0x20,                       //command:CMD_TCP_READ
		(byte)0x00,(byte)0x00,                       //unknown0
		(byte)0x00,(byte)0x00,                       //seq_no
		(byte)0x00,(byte)0x00,                       //session_id
		(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00, //payload_len
	};
	private static final byte[] headerReadAckA = new byte[] {
		(byte)0x42,(byte)0x4A,(byte)0x4E,(byte)0x50,	 //magic "BJNP"
		(byte)0x81,(byte)0x20,                       //command:CMD_TCP_READ_ACK
		(byte)0x00,(byte)0x00,                       //unknown1
	};
	private static final byte[] headerReadAckB = new byte[] {
		(byte)0x42,(byte)0x4A,(byte)0x4E,(byte)0x50,	 //magic "BJNP"
		(byte)0x82,(byte)0x20,                       //command:CMD_TCP_READ_ACK
		(byte)0x00,(byte)0x00,                       //unknown1
	};
	private static final byte[] headerKeepAlive = new byte[] {
		(byte)0x42,(byte)0x4A,(byte)0x4E,(byte)0x50, //magic "BJNP"
		(byte)0x01,(byte)0x31,                       //command:CMD_TCP_ALIVE
		(byte)0x00,(byte)0x00,                       //unknown0
		(byte)0x00,(byte)0x00,                       //seq_no
		(byte)0x00,(byte)0x00,                       //session_id
		(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,	 //payload_len
	};
	private static final byte[] headerKeepAliveAck = new byte[] {
		(byte)0x42,(byte)0x4A,(byte)0x4E,(byte)0x50,	 //magic "BJNP"
		(byte)0x81,(byte)0x31,                       //command:CMD_TCP_ALIVE_ACK
		(byte)0x00,(byte)0x00,                       //unknown1
	};
	/**
	 * The two option templates differ only in the version byte; sendOption overwrites bytes 16–19
	 * with its argument on every send, so the literal payload here is always replaced.
	 */
	private static final byte[] headerOptionA = new byte[] {
		(byte)0x42,(byte)0x4A,(byte)0x4E,(byte)0x50, //magic "BJNP"
		(byte)0x02,(byte)0x14,                       //command:CMD_TCP_OPTION
		(byte)0x00,(byte)0x00,                       //unknown0
		(byte)0x00,(byte)0x00,                       //seq_no
		(byte)0x00,(byte)0x00,                       //session_id
		(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x04, //payload_len
		(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x1E,	 //payload:second(0x50,or0x1E)
	};
	private static final byte[] headerOptionB = new byte[] {
		(byte)0x42,(byte)0x4A,(byte)0x4E,(byte)0x50, //magic "BJNP"
		(byte)0x01,(byte)0x14,                       //command:CMD_TCP_OPTION
		(byte)0x00,(byte)0x00,                       //unknown0
		(byte)0x00,(byte)0x00,                       //seq_no
		(byte)0x00,(byte)0x00,                       //session_id
		(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x04, //payload_len
		(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x1E,	 //payload:second(0x50,or0x1E)
	};
	private static final byte[] headerOptionAck = new byte[] {
		(byte)0x42,(byte)0x4A,(byte)0x4E,(byte)0x50, //magic "BJNP"
		(byte)0x82,(byte)0x14,                       //command:CMD_TCP_OPTION_ACK
		(byte)0x00,(byte)0x00,                       //unknown1
	};
	/**
	 * Used by readResponse to find the start of any frame, whatever its command.
	 */
	private static final byte[] magic = new byte[] {
		(byte) 0x42, (byte) 0x4A, (byte) 0x4E, (byte) 0x50 //"BJNP"
	};

	/**
	 * nextSequence increments before use, so the first frame sent carries 2; the value stays
	 * within 1..65535 so that it fits bytes 8–9.
	 */
	private int sequence = 1;
	private byte[] receiveBuffer;
	/**
	 * Sized for the 408-byte discovery packet and for a 16-byte header plus the 4096-byte maximum
	 * write chunk.
	 */
	private byte[] sendBuffer;
	private Socket socket = null;
	private DataInputStream inputStream = null;
	private DataOutputStream outputStream = null;
	private int sessionId = 0;
	private String host = null;
	private int port = 0;
	/**
	 * Polled by readResponse's loops; setting it to true makes a pending read return null.
	 */
	public boolean cancelled = false;
	/**
	 * Carried between discovery attempts: set after an error reply, cleared after a success, and
	 * echoed in bytes 16–23 of the next discovery request.
	 */
	private long retryCount = 0;
	private long lastReceived = 0;

	public BjnpConnection() {
		protocolVersion = 1;

		this.receiveBuffer = new byte[24768];
		this.sendBuffer = new byte[24768];
		this.socket = null;
		this.inputStream = null;
		this.outputStream = null;
		this.sessionId = 0;
		this.host = null;
		this.port = 8611;
	}

	/* UDP: asks the printer for a TCP session; returns it, or 0 on failure */
	private int queryUdpPort(String host, int port) {
		// WRITE_REQ
		DatagramSocket socket = null;
		int tcp_port = 0;

		/* Write BJNP UDP headers */
		System.arraycopy(headerDiscover, 0, sendBuffer, 0, headerDiscover.length);

		// The local copy is kept so the reply's echoed sequence can be compared with it; for
		// example, a field value of 5 sends 6 as bytes 00 06.
		int sequence = nextSequence();
		sendBuffer[8] = (byte) ((sequence & 0xFF00) >>> 8);
		sendBuffer[9] = (byte) (sequence & 0x00FF);

		// Three 64-byte text slots follow the 24-byte header, at offsets 24, 88 and 152.
		if (protocolVersion == 2) {
			sendBuffer[4] = 0x02;
			sendBuffer[5] = (byte) 0x10;
			System.arraycopy(prefixA, 0, sendBuffer, headerDiscover.length, prefixA.length);
			System.arraycopy(prefixB, 0, sendBuffer, headerDiscover.length + 64, prefixB.length);
			System.arraycopy(prefixD, 0, sendBuffer, headerDiscover.length + 64 + 64, prefixD.length);
		} else {
			sendBuffer[4] = 0x01;
			sendBuffer[5] = (byte) 0x10;
			System.arraycopy(prefixA, 0, sendBuffer, headerDiscover.length, prefixA.length);
			System.arraycopy(prefixB, 0, sendBuffer, headerDiscover.length + 64, prefixB.length);
			System.arraycopy(prefixC, 0, sendBuffer, headerDiscover.length + 64 + 64, prefixC.length);
		}

		if (retryCount > 0) {
			sendBuffer[16] = (byte) ((retryCount & 0xFF000000L) >>> 24);
			sendBuffer[17] = (byte) ((retryCount & 0x00FF0000L) >>> 16);
			sendBuffer[18] = (byte) ((retryCount & 0x0000FF00L) >>> 8);
			sendBuffer[19] = (byte) (retryCount & 0x000000FFL);
			sendBuffer[20] = (byte) ((lastReceived & 0xFF000000L) >>> 24);
			sendBuffer[21] = (byte) ((lastReceived & 0x00FF0000L) >>> 16);
			sendBuffer[22] = (byte) ((lastReceived & 0x0000FF00L) >>> 8);
			sendBuffer[23] = (byte) (lastReceived & 0x000000FFL);
		}

		try {
			socket = new DatagramSocket();
			// Each receive waits 1 s; with ten attempts and 200 ms pauses, a silent device costs
			// roughly 12 s before 0 is returned.
			socket.setSoTimeout(1000);

			// Sends the first 408 bytes of sendBuffer, which covers the header and all three text
			// slots.
			DatagramPacket packet =
					new DatagramPacket(sendBuffer, 408, InetAddress.getByName(host), port);
			socket.send(packet);
		} catch (IOException ex) {
			NetLog.error(ex.toString());
			if (socket != null) {
				socket.close();
				socket = null;
			}
			return 0;
		}

		NetUtils.sleepQuietly(200);

		// READ_ACK
		DatagramPacket packet = new DatagramPacket(receiveBuffer, receiveBuffer.length);
		boolean received = false;

		for (int retry = 0; retry < 10; retry++) {
			try {
				socket.receive(packet);
				received = true;
				break;
			} catch (IOException ex) {
				NetLog.error(ex.toString());
				NetUtils.sleepQuietly(200);
			}
		}

		// The UDP socket is closed before the reply is parsed; the reply stays in receiveBuffer.
		socket.close();
		socket = null;

		if (received == false) {
			NetLog.error("");
			return 0;
		}

		// The error code is read from bytes 6–7 and the echoed sequence from bytes 8–9, both
		// big-endian; a reply to any other request is rejected with 0.
		int errorCode = ((receiveBuffer[6] & 0x000000FF) * 256) + (receiveBuffer[7] & 0x000000FF);
		int seqNo = ((receiveBuffer[8] & 0x000000FF) * 256) + (receiveBuffer[9] & 0x000000FF);
		if (seqNo != sequence) {
			NetLog.error("");
			return 0;
		}

		if (errorCode == 0) {
			// On success, bytes 10–11 carry the value that connect stores as sessionId; for
			// example, 0x12 0x34 gives 4660.
			tcp_port = ((receiveBuffer[10] & 0x000000FF) * 256) + (receiveBuffer[11] & 0x000000FF);
			retryCount = 0;
			lastReceived = 0;
		} else {
			retryCount++;
			// On an error reply, bytes 16–19 form an unsigned 32-bit value kept in lastReceived,
			// and the incremented retryCount goes into the next request.
			lastReceived = ((receiveBuffer[16] & 0x000000FF) * 0x1000000L) + ((receiveBuffer[17] & 0x000000FF) * 0x10000L)
					+ ((receiveBuffer[18] & 0x000000FF) * 0x100L) + (receiveBuffer[19] & 0x000000FFL);
			if (34050 == errorCode) {
				NetLog.error("");
			} else if (34049 == errorCode) {
				NetLog.error("");
			} else {
				NetLog.error(String.valueOf(errorCode));
			}
			// Any nonzero error code yields 0, which connect treats as a failed discovery.
			return 0;
		}
		return tcp_port;
	}

	/**
	 * Wraps from 65535 to 1, never to 0: 65535 + 1 = 65536 fails the range check and becomes 1.
	 */
	private int nextSequence() {

		sequence = sequence + 1;
		if (sequence <= 0 || 65535 < sequence) {
			sequence = 1;
		}

		return sequence;
	}

	@Override
	public final void close() {

		/* Close Socket */
		try {
			if (null != socket) {
				socket.close();
			}
		} catch (IOException ex) {
			// do nothing
		}

		/* Send close-command */
		if (sessionId != 0 && this.host != null && this.port != 0) {
			// A failed close command is only logged; the fields are cleared regardless.
			if (false == sendUdpCommand(this.host, this.port, this.sessionId)) {
				NetLog.error("");
			}
		}

		// The fields must be cleared because connect returns -2 while socket or either stream is
		// non-null, so open works again only after this.
		this.socket = null;
		this.inputStream = null;
		this.outputStream = null;
		this.sessionId = 0;
		this.host = null;
		this.port = 0;
	}

	@Override
	public final int open(String host) {
		return connect(host);
	}

	@Override
	public final byte[] read() {
		byte[] header;
		byte[] body = null;
		byte[] buffer = null;

		if (socket == null || inputStream == null || outputStream == null || sessionId == 0) {
			return body;
		}

		try {
			/* Write BJNP TCP headers */
			System.arraycopy(headerRead, 0, sendBuffer, 0, headerRead.length);

			int sequence = nextSequence();
			sendBuffer[8] = (byte) ((sequence & 0x0000FF00) >>> 8);
			sendBuffer[9] = (byte) (sequence & 0x000000FF);

			sendBuffer[10] = (byte) ((sessionId & 0x0000FF00) >>> 8);
			sendBuffer[11] = (byte) (sessionId & 0x000000FF);

			if (protocolVersion == 2) {
				sendBuffer[4] = (byte)0x02;
				sendBuffer[5] = (byte)0x20;
			} else {
				sendBuffer[4] = (byte)0x01;
				sendBuffer[5] = (byte)0x20;
			}

			// Retries the send only when the write times out, up to four attempts; any other
			// IOException goes to the outer handler.
			for (int retry = 0; retry < 4; retry++) {
				try {
					outputStream.write(sendBuffer, 0, headerRead.length);
					outputStream.flush();
					break;
				} catch (SocketTimeoutException ex) {
					if (retry >= 4) {
						throw ex;
					}
					NetLog.error("write short timeout occered..." + ex);
				}
			}
			NetUtils.sleepQuietly(10);

			buffer = readResponse(inputStream);
			if (buffer == null) {
				NetLog.error("");
				throw new IOException();
			}
			// A reply shorter than 16 bytes cannot hold the payload-length field at bytes 12–15.
			if (buffer.length < 16) {
				NetLog.error("");
				throw new IOException();
			}
			if (protocolVersion == 2) {
				header = NetUtils.sliceFromMatch(headerReadAckB, buffer, headerReadAckB.length);
			}
			else {
				header = NetUtils.sliceFromMatch(headerReadAckA, buffer, headerReadAckA.length);
			}
			if (header == null) {
				NetLog.error("");
				throw new IOException();
			}

			// The payload length is big-endian in bytes 12–15 of the matched reply; for example,
			// 00 00 01 00 gives 256.
			int dataLength = ((header[12] & 0x000000FF) * 0x01000000) + ((header[13] & 0x000000FF) * 0x00010000)
					           + ((header[14] & 0x000000FF) * 0x00000100) + (header[15] & 0x000000FF);

			if (dataLength <= 0) {
				NetLog.error("");
				throw new IOException();
			}

			body = new byte[dataLength];
			System.arraycopy(header, 16, body, 0, dataLength);

		} catch (SocketTimeoutException ex) {
			NetLog.warn("read(), timeout socket..." + ex);
		} catch (IOException ex) {
			NetLog.error("read(), IOException" + ex);
		}

		return body;
	}

	@Override
	public final int write(byte[] data, int offset, int length) {
		int ret_size = -1;
		int write_size = 0;

		if (socket == null || inputStream == null || outputStream == null || sessionId == 0 || data == null || length <= 0) {
			return ret_size;
		}
		// max_size = min(length, 4096). With length 10000, one call sends at most 4096 bytes, so
		// callers advance offset by the returned count and call again.
		int max_size = 4096;

		if (length <= max_size) {
			max_size = length;
		}

		// The loop ends when all max_size bytes are acknowledged or when timer.checkAndReset
		// reports true.
		IntervalTimer timer = new IntervalTimer();

		try {
			while (!timer.checkAndReset()) {

				/* Write BJNP TCP headers */
				System.arraycopy(headerWrite, 0, sendBuffer, 0, headerWrite.length);

				if (protocolVersion == 2) {
					sendBuffer[4] = (byte) 0x02;
					sendBuffer[5] = (byte) 0x21;
				} else {
					sendBuffer[4] = (byte) 0x01;
					sendBuffer[5] = (byte) 0x21;
				}

				int sequence = nextSequence();
				sendBuffer[8] = (byte) ((sequence & 0x0000FF00) >>> 8);
				sendBuffer[9] = (byte) (sequence & 0x000000FF);
				sendBuffer[10] = (byte) ((sessionId & 0x0000FF00) >>> 8);
				sendBuffer[11] = (byte) (sessionId & 0x000000FF);

				// Each frame carries the bytes not yet acknowledged. For example, if max_size is
				// 4096 and the device acknowledges 1000, the next frame is 3096 bytes taken from
				// offset + 1000.
				int data_size = max_size - write_size;
				sendBuffer[12] = (byte) ((data_size & 0xFF000000) >>> 24);
				sendBuffer[13] = (byte) ((data_size & 0x00FF0000) >>> 16);
				sendBuffer[14] = (byte) ((data_size & 0x0000FF00) >>> 8);
				sendBuffer[15] = (byte) (data_size & 0x000000FF);

				/* Write Write-Data */
				System.arraycopy(data, (offset + write_size), sendBuffer, 16, data_size);
				for (int retry = 0; retry < 4; retry++) {
					try {
						outputStream.write(sendBuffer, 0, (data_size + 16));
						outputStream.flush();
						break;
					} catch (SocketTimeoutException ex) {
						if (retry >= 4) {
							throw ex;
						}
					}
				}

				byte[] dataBuffer = readResponse(inputStream);
				if (dataBuffer == null) {
					throw new IOException();
				}
				byte[] dataHeader;
				if (protocolVersion == 2) {
					dataHeader = NetUtils.sliceFromMatch(headerWriteAckB, dataBuffer, headerWriteAckB.length);
				}
				else {
					dataHeader = NetUtils.sliceFromMatch(headerWriteAckA, dataBuffer, headerWriteAckA.length);
				}
				if (dataHeader == null) {
					throw new IOException();
				}

				// The acknowledged count is big-endian in bytes 16–19 of the ack frame.
				write_size += (dataHeader[16] & 0x000000FF) * 0x01000000 + (dataHeader[17] & 0x000000FF) * 0x00010000
						+ (dataHeader[18] & 0x000000FF) * 0x00000100 + (dataHeader[19] & 0x000000FF);

				if (write_size >= max_size) {
					break;
				}

				// Waits 200 ms before resending the unacknowledged remainder.
				NetUtils.sleepQuietly(200);
			}
		} catch (SocketTimeoutException ex) {
			// on timeout, report the bytes written so far
		} catch (IOException ex) {
			// Any I/O error other than a timeout returns -1 and discards the progress counted so
			// far; a timeout instead falls through and returns write_size.
			return ret_size;
		}

		ret_size = write_size;
		return ret_size;
	}

	/*
	 * Close 時の使用のみ想定で実装しています.
	 */
	private boolean sendUdpCommand(String host, int port, int tcpPort) {
		DatagramSocket socket = null;

		/* Write BJNP UDP headers */
		System.arraycopy(headerAck, 0, sendBuffer, 0, headerAck.length);

		int sequence = nextSequence();
		sendBuffer[8] = (byte) ((sequence & 0x0000FF00) >>> 8);
		sendBuffer[9] = (byte) (sequence & 0x000000FF);
		sendBuffer[10] = (byte) ((tcpPort & 0x0000FF00) >>> 8);
		sendBuffer[11] = (byte) (tcpPort & 0x000000FF);

		if (protocolVersion == 2) {
			sendBuffer[4] = (byte)0x02;
			sendBuffer[5] = (byte)0x11;
		} else {
			sendBuffer[4] = (byte)0x01;
			sendBuffer[5] = (byte)0x11;
		}

		try {
			socket = new DatagramSocket();
			socket.setSoTimeout(1000);

			DatagramPacket packet = new DatagramPacket(sendBuffer, headerAck.length, InetAddress.getByName(host), port);
			socket.send(packet);
		} catch (IOException ex) {
			if (socket != null) {
				socket.close();
				socket = null;
			}
			return false;
		}

		NetUtils.sleepQuietly(200);

		// READ_ACK
		DatagramPacket packet = new DatagramPacket(receiveBuffer, receiveBuffer.length);
		boolean received = false;
		for (int retry = 0; retry < 10; retry++) {
			try {
				socket.receive(packet);
				received = true;
				break;
			} catch (IOException ex) {
				NetLog.error(ex.toString());
				NetUtils.sleepQuietly(200);
			}
		}

		socket.close();
		socket = null;

		if (received == false) {
			NetLog.error("");
			return false;
		}

		int errorCode = ((receiveBuffer[6] & 0x000000FF) * 256) + (receiveBuffer[7] & 0x000000FF);
		int seqNo = ((receiveBuffer[8] & 0x000000FF) * 256) + (receiveBuffer[9] & 0x000000FF);
		if (seqNo != sequence) {
			/* 不正パケットだがエラーとしない */
		} else {
			// Error codes are only logged and do not change the result.
			if (errorCode != 0) {
				if (34050 == errorCode) {
					NetLog.error("");
				} else if (34049 == errorCode) {
					NetLog.error("");
				} else {
					NetLog.error(String.valueOf(errorCode));
				}
			}
		}
		return true;
	}

	/**
	 * Gathers one frame: it reads 2048-byte chunks until 16 bytes are held, locates the magic,
	 * takes the payload length from bytes 12–15, then reads on until 16 + length bytes follow the
	 * magic. Returns null on cancellation, stream error, end of stream, missing magic or timer
	 * expiry.
	 */
	private byte[] readResponse(DataInputStream stream) {

		byte[] dataBuffer;
		byte[] buf_head = null;
		int readCount;
		IntervalTimer timer = new IntervalTimer();
		int total = 0;

		dataBuffer = new byte[2048];

		while (!cancelled) {

			try {
				readCount = stream.read(dataBuffer);
			} catch (SocketTimeoutException ex) {
				// A socket timeout is retried after 500 ms until timer.checkAndReset returns true,
				// so with the 1 s socket timeout each empty retry costs about 1.5 s.
				NetLog.warn("socket timeout : " + ex);
				if (timer.checkAndReset()) {
					return null;
				}
				NetUtils.sleepQuietly(500);
				continue;
			} catch (IOException ex) {
				NetLog.error("read error. : " + ex);
				return null;
			}

			total = total + readCount;
			NetLog.debug("itmp=" + readCount + " total=" + total);
			// A negative count means end of stream.
			if (readCount < 0) {
				return null;
			}

			buf_head = NetUtils.concatBytes(buf_head, dataBuffer, readCount);
			if (buf_head == null) {
				return null;
			}
			// Sixteen bytes are needed before the length field can be read.
			if (buf_head.length < 16) {
				NetLog.debug("short read data, continue... total : " + total);
				NetUtils.sleepQuietly(500);
				continue;
			}

			byte[] header = NetUtils.sliceFromMatch(magic, buf_head, magic.length);
			if (header == null) {
				NetLog.error("invalid BJNP header, total : " + total);
				return null;
			}
			int length = (int) (((header[12] & 0x000000FF) * 0x01000000) + ((header[13] & 0x000000FF) * 0x00010000)
					+ ((header[14] & 0x000000FF) * 0x00000100) + (header[15] & 0x000000FF));

			// For example, a length of 100 needs 116 bytes counted from the magic.
			while (header.length < 16 + length) {
				if (cancelled) {
					return null;
				}

				try {
					readCount = stream.read(dataBuffer);
				} catch (SocketTimeoutException ex) {
					NetLog.warn("socket timeout : " + ex);
					if (timer.checkAndReset()) {
						return null;
					}
					NetUtils.sleepQuietly(500);
					continue;
				} catch (IOException ex) {
					NetLog.error("read error. : " + ex);
					return null;
				}
				header = NetUtils.concatBytes(header, dataBuffer, readCount);
				if (header == null) {
					return null;
				}
			}
			// Bytes received beyond this frame remain in the returned array; nothing is carried
			// over to the next call.
			return header;
		}

		return null;
	}

	private int connect(String host) {

		// Refuses a second open while any connection state is still set.
		if (host == null || socket != null || inputStream != null || outputStream != null) {
			NetLog.error("");
			return -2;
		}

		this.host = host;
		this.port = 8611;

		/* ASK TCP port; the returned TCP port doubles as the session id */
		sessionId = queryUdpPort(this.host, this.port);
		// On failure, host and port are cleared so that close sends no UDP close command.
		if (sessionId == 0) {
			this.host = null;
			this.port = 0;
			return -1;
		}

		NetUtils.sleepQuietly(200);

		/* Open TCP COnnection */
		boolean isSuccess = true;
		try {
			socket = new Socket();
			InetSocketAddress endPoint = new InetSocketAddress(this.host, this.port);
			// The TCP connection goes to the same port 8611 and allows 3 s to connect.
			socket.connect(endPoint, 3000);
			if (protocolVersion == 1) {
				// This read timeout sets how often readResponse's timeout branch runs.
				socket.setSoTimeout(1000);
			} else {
				socket.setSoTimeout(40000);
			}
			socket.setTcpNoDelay(true);

			inputStream = new DataInputStream(socket.getInputStream());
			outputStream = new DataOutputStream(socket.getOutputStream());

			NetUtils.sleepQuietly(200);
			// sendOption reports failure only through its return value, which is not checked, so
			// only exceptions from socket setup make connect fail.
			if (protocolVersion == 1) {
				sendOption(0x50);
		   } else {
			 sendOption(0x1E);
		   }
		} catch (IOException ex) {
		    NetLog.error(ex.toString());
			isSuccess = false;
		}

		if (!isSuccess) {
			// sessionId is still set at this point, so close also sends the UDP close command.
			close();
		}

		return isSuccess ? 0 : -3;
	}

	/**
	 * Sends a keep-alive frame and returns true only when a reply containing the keep-alive ack
	 * prefix arrives; this method is not part of Connection.
	 */
	public final boolean keepAlive() {
		byte[] header;
		byte[] buffer;
		boolean result = true;

		if (socket == null || inputStream == null || outputStream == null || sessionId == 0) {
			return false;
		}

		nextSequence();

		try {
			/* Write BJNP TCP headers */
			System.arraycopy(headerKeepAlive, 0, sendBuffer, 0, headerKeepAlive.length);

			int sequence = nextSequence();
			sendBuffer[8] = (byte) ((sequence & 0x0000FF00) >>> 8);
			sendBuffer[9] = (byte) (sequence & 0x000000FF);

			sendBuffer[10] = (byte) ((sessionId & 0x0000FF00) >>> 8);
			sendBuffer[11] = (byte) (sessionId & 0x000000FF);

			outputStream.write(sendBuffer, 0, headerKeepAlive.length);
			outputStream.flush();
			NetUtils.sleepQuietly(10);

			buffer = readResponse(inputStream);
			if (buffer == null) {
				throw new IOException();
			}

			header = NetUtils.sliceFromMatch(headerKeepAliveAck, buffer, headerKeepAliveAck.length);
			if (header == null) {
			   throw new IOException();
			}

		} catch (IOException ex) {
		        result = false;
		}

		return result;
	}
	/**
	 * Sends an option frame with timeout written big-endian into bytes 16–19 (for example, 0x50
	 * becomes 00 00 00 50) and returns true only when an option ack arrives.
	 */
	private boolean sendOption(int timeout) {
		byte[] header;
		byte[] buffer;
		boolean result = true;

		if (socket == null || inputStream == null || outputStream == null || sessionId == 0) {
			return false;
		}

		try {
			/* Write BJNP TCP headers */
			if (protocolVersion == 2) {
				System.arraycopy(headerOptionA, 0, sendBuffer, 0, headerOptionA.length);
			} else {
				System.arraycopy(headerOptionB, 0, sendBuffer, 0, headerOptionB.length);
			}

			int sequence = nextSequence();
			sendBuffer[8] = (byte) ((sequence & 0x0000FF00) >>> 8);
			sendBuffer[9] = (byte) (sequence & 0x000000FF);

			sendBuffer[10] = (byte) ((sessionId & 0x0000FF00) >>> 8);
			sendBuffer[11] = (byte) (sessionId & 0x000000FF);

			sendBuffer[16] = (byte) ((timeout & 0xFF000000) >>> 24);
			sendBuffer[17] = (byte) ((timeout & 0x00FF0000) >>> 16);
			sendBuffer[18] = (byte) ((timeout & 0x0000FF00) >>> 8);
			sendBuffer[19] = (byte) (timeout & 0x000000FF);

			// Both option templates are 20 bytes long, so headerOptionA.length also fits the
			// version-1 frame.
			outputStream.write(sendBuffer, 0, headerOptionA.length);
			outputStream.flush();
			NetUtils.sleepQuietly(10);

			buffer = readResponse(inputStream);
			if (buffer == null) {
				throw new IOException();
			}

			header = NetUtils.sliceFromMatch(headerOptionAck, buffer, headerOptionAck.length);
			if (header == null) {
			   throw new IOException();
			}

		} catch (IOException ex) {
		        result = false;
		}

		return result;
	}
}
