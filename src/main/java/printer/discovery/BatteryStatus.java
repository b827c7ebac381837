/*
 * Holds a printer's battery status codes and level; the array is kept as passed.
 */
package printer.discovery;

/**
 * Battery state of a portable printer.
 */
public final class BatteryStatus {
	public final int[] status;
	public final int level;

	public BatteryStatus(int[] status, int level) {
		this.status = status;
		this.level = level;
	}
}
