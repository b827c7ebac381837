/*
 * Keeps a process-wide list of capability filters and runs a PrinterCapabilities through them in
 * registration order, returning the first non-null result.
 */
package app.printer.net;

import java.util.ArrayList;
import java.util.List;

public final class CapabilityRegistry {

    public static interface CapabilityFilter {
        PrinterCapabilities filter(PrinterCapabilities capabilities);
    }
    /**
     * Static and never cleared; the same filter may be registered more than once.
     */
    private static List handlers = new ArrayList();

    public static void register(CapabilityFilter filter) {
        CapabilityRegistry.handlers.add(filter);
    }

    public static PrinterCapabilities dispatch(PrinterCapabilities input) {


        // Stops at the first non-null result, so later filters are skipped; an empty list returns
        // null.
        for (Object element : handlers) {
            CapabilityFilter filter = (CapabilityFilter) element;
            PrinterCapabilities result = filter.filter(input);
            if (result != null) {

                return result;
            }

        }

        return null;

    }
}
