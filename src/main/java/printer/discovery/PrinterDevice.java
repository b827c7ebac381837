/*
 * Wraps one printer found on the network. When the class loads, the static block registers the job
 * and settings factories once. startDiscovery wraps each search result in a ClssPrinter and passes
 * it to the listener. connect() replaces the search-time capabilities with the fuller settings
 * object it fetches from the printer. The device field is volatile and replaced whole, so the
 * getters read whichever object is current, and connected only turns true after that swap.
 * Subclasses supply printing, the settings cache and status listeners.
 */
package printer.discovery;

import android.content.Context;
import android.graphics.Point;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Hashtable;

import app.print.core.JobFactoryRegistry;
import app.print.job.PrintJobFactory;
import app.print.render.CodeMapper;
import app.print.render.RenderDispatcher;
import app.printer.net.CapabilityRegistry;
import app.printer.net.PrinterCapabilities;
import app.printer.settings.SettingsFactory;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSCapabilityResponsePrint;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSPaperSizeInfo;

/**
 * A printer found on the network. It starts with what the search reported and holds the full
 * capabilities once connect() has fetched them.
 */
public abstract class PrinterDevice {
	static {
		// Runs once, when the class is first loaded, before any constructor or static method of it
		// runs.
		JobFactoryRegistry.register(new PrintJobFactory());
		CapabilityRegistry.register(SettingsFactory.getInstance());
	}

	protected final Context context;
	protected volatile PrinterCapabilities device;
	private volatile boolean connected = false;

	protected PrinterDevice(Context context, PrinterCapabilities device) {
		this.context = context;
		this.device = device;
		// The capabilities object gets the context too; connect() does the same for the settings
		// object it fetches, because that object replaces this one.
		device.context = context;
	}

	/**
	 * Searches the network; each printer found is reported through onPrinterChanged and the end of
	 * the search through onConnectionChanged. Must be called on the main thread.
	 */
	public static void startDiscovery(final Context context, final PrintControlListener listener) {
		RenderDispatcher.enqueue(context, new RenderDispatcher.ResultListener() {
			@Override
			public void onPageRendered(PrinterCapabilities capabilities) {
				// Every reported result becomes a new ClssPrinter, so a printer reported twice
				// yields two objects; key() gives the ID to match them by.
				listener.onPrinterChanged(new ClssPrinter(context, capabilities));
			}

			@Override
			public void onComplete(boolean success) {
				listener.onConnectionChanged(success);
			}
		});
	}

	/** Stops passing on search results; the running search still reports its end. */
	public static void initLibrary() {
		RenderDispatcher.cancel();
	}

	public InetAddress getAddress() {
		try {
			// A name that cannot be resolved gives null rather than an exception, so callers must
			// check the result.
			return InetAddress.getByName(device.deviceAddress);
		} catch (UnknownHostException e) {
			return null;
		}
	}

	public String getName() {
		return device.modelName;
	}

	/** The printer's ID (its MAC address). */
	public String key() {
		return device.deviceId;
	}

	public boolean isConnected() {
		return connected;
	}

	/**
	 * Fetches the printer's capabilities and default settings; blocks, so it runs off the main
	 * thread. Returns false when the printer cannot be reached or is not supported.
	 */
	public boolean connect() {
		// Works on a local copy so the field is replaced only after every step has passed; on any
		// failure the device keeps its search-time capabilities and connected stays false.
		PrinterCapabilities found = device;
		// Any nonzero result from the fetch counts as failure.
		if (found.fetchAllCapabilities() != 0) {
			return false;
		}
		PrinterCapabilities settings = CapabilityRegistry.dispatch(found);
		if (settings == null) {
			return false;
		}
		// The context is set before the defaults are fetched from this object.
		settings.context = context;
		// The || short-circuits: the default capabilities are only fetched when the default ports
		// returned 0, and a nonzero result from either fails the connect.
		if (settings.getDefaultPorts() != 0 || settings.getDefaultCapabilities() != 0) {
			return false;
		}
		// Written before connected; both are volatile, so a thread that sees isConnected() true
		// also sees the new device.
		device = settings;
		connected = true;
		return true;
	}

	/**
	 * The printable area in pixels at 300 dpi for a paper size and border mode (job codes); the
	 * capability gives it in 1/100 mm. An unknown size gives 0 x 0.
	 */
	public Point getPageSize(int paperSize, int borderless) {
		CLSSCapabilityResponsePrint cap = device.getCapPrint();
		// The job's paper code is mapped to the printer's size ID, and the first sizeinfo entry
		// with that ID is used.
		int sizeId = CodeMapper.codeToPrimary(paperSize);
		if (cap != null && cap.sizeinfo != null) {
			for (CLSSPaperSizeInfo info : cap.sizeinfo) {
				if (info.papersizeID == sizeId) {
					// Only a mapped border code of exactly 2 selects the borderless width and
					// length; any other value uses the bordered ones.
					boolean noBorder = CodeMapper.toPaperSource(borderless) == 2;
					int width = noBorder ? info.borderlessprintWidth : info.borderprintWidth;
					int length = noBorder ? info.borderlessprintLength : info.borderprintLength;
					// Converts 1/100 mm to pixels at 300 dpi (2540 hundredths of a mm per inch)
					// with truncating integer division: a width of 21000 (210 mm) gives 6300000 /
					// 2540 = 2480.
					return new Point(width * 300 / 2540, length * 300 / 2540);
				}
			}
		}
		// Also returned when there is no print capability or it has no size list.
		return new Point(0, 0);
	}

	@Override
	public String toString() {
		return getName();
	}

	public abstract boolean printWithCallback(PrintJob job, PrintJobListener callback);

	public abstract Hashtable<PrintJob.JobSetting, ArrayList<Integer>> getCache();

	public abstract boolean registerListener(StatusListener listener);

	public abstract boolean print(PrintJob job);
}
