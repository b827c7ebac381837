/*
 * Holds one ink tank's report as received (model, color, status code, level and order), fixed at
 * construction and exposed as public fields.
 */
package printer.discovery;

/**
 * One ink tank as the printer reports it.
 */
public final class InkStatus {
	public final String model;
	public final String color;
	public final int status;
	public final int level;
	public final int order;

	public InkStatus(String model, String color, int status, int level, int order) {
		this.model = model;
		this.color = color;
		this.status = status;
		this.level = level;
		this.order = order;
	}
}
