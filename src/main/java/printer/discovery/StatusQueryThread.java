/*
 * Runs a one-shot status query for a ClssPrinter. It reads the handler's context and printer
 * references, opens a fresh connection from the printer's current capabilities, and always posts
 * the outcome back to the handler. Because of that, the listener is called on the handler's thread
 * even when nothing was learned. A null status is passed to dispatchStatus unchanged. It results
 * from a missing context or printer, a failed open, an empty response or an
 * IllegalArgumentException.
 */
package printer.discovery;

import android.content.Context;

import app.printer.net.PrinterCapabilities;
import app.printer.net.PrinterConnection;
import app.printer.net.PrinterStatus;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSStatusResponsePrint;
import jp.co.fenrovex.bsd.ad.sdk.core.network.Connection;

/**
 * Asks the printer for its status once, over a connection of its own, and reports the answer on
 * the handler's thread; no answer is reported as Unknown.
 */
final class StatusQueryThread extends Thread {
	private final ClssPrinter.PrintHandler handler;
	private final StatusListener listener;

	StatusQueryThread(ClssPrinter.PrintHandler handler, StatusListener listener) {
		this.handler = handler;
		this.listener = listener;
	}

	@Override
	public void run() {
		PrinterStatus info = null;
		Context context = (Context) handler.contextRef.get();
		ClssPrinter printer = (ClssPrinter) handler.printerRef.get();
		if (context != null && printer != null) {
			// Read once, so a connect() that replaces the field midway cannot mix two capability
			// objects in this query.
			PrinterCapabilities device = printer.device;
			try {
				PrinterConnection connection = new PrinterConnection(context, device.getStatus(), device.deviceAddress, device.getProtocolType());
				Connection socket = connection.createSocket();
				// Only a return of 0 counts as opened; any other value skips the query and leaves
				// the status null.
				if (PrinterConnection.openWithRetry(socket, device.deviceAddress) == 0) {
					CLSSStatusResponsePrint response = connection.queryStatus(socket);
					// Closed as soon as the response has been read.
					socket.close();
					if (response != null) {
						info = PrinterConnection.toPrinterStatus(response);
					}
				}
			} catch (IllegalArgumentException e) {
				info = null;
			}
		}
		// Copied into a final local so the posted Runnable can capture it.
		final PrinterStatus status = info;
		handler.post(new Runnable() {
			@Override
			public void run() {
				ClssPrinter.PrintHandler.dispatchStatus(status, listener);
			}
		});
	}
}
