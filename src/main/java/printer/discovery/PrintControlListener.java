package printer.discovery;

/**
 * Receives connection and printer-change events; every subclass must implement both callbacks.
 */
public abstract class PrintControlListener {
	/**
	 * Called when a printer's connection state has changed.
	 * @param isConnected The printer's connection state
	 */
	public abstract void onConnectionChanged(boolean isConnected);
	/**
	 * Called when the printer has changed.
	 * @param printer The current printer
	 */
	public abstract void onPrinterChanged(PrinterDevice printer);
}
