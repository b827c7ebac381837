/*
 * Abstract base with a public mode and device address; subclasses must implement loadConfDevice.
 */
package printer.base;

public abstract class PrinterProbe {
    public int mode;
    public String deviceAddress;

    public PrinterProbe(int mode) {
    }

    public abstract int loadConfDevice();
}
