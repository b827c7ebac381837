/*
 * Carries one printer status report to listeners: its kind (read through getType), the printer's
 * message, and optional ink and battery details kept as given.
 */
package printer.discovery;

/**
 * A printer status report: its kind, the printer's message (support code), and ink and battery
 * details when the printer gave them.
 */
public final class JobStatus {
	private final ClssPrinter.PrinterStatus type;
	public final String message;
	public final InkStatus[] inks;
	public final BatteryStatus battery;

	/**
	 * Short form: inks and battery stay null, so readers must check them first.
	 */
	public JobStatus(ClssPrinter.PrinterStatus type, String message) {
		this(type, message, null, null);
	}

	public JobStatus(ClssPrinter.PrinterStatus type, String message, InkStatus[] inks, BatteryStatus battery) {
		this.type = type;
		this.message = message;
		this.inks = inks;
		this.battery = battery;
	}

	public ClssPrinter.PrinterStatus getType() {
		return type;
	}
}
