package app.root;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The result depends only on whether an su file exists in the listed directories.
 */
public final class RootChecker {

    /**
     * Logging hook; does not output anything.
     *
     * @param message
     *            Message
     */
    public static void logMessage(final String message) {
    	// This is a no-op; it only keeps the message argument referenced.
    	if (message != null) {
    		message.equals("");
    	}
    }

    /**
     * Directories searched for the su binary.
     */
    private final static String[] POSSIBLE_WHICH_LOCATIONS = new String[] { "/sbin/", "/system/bin/",
            "/system/xbin/", "/system/sbin/", "/system/sd/xbin/",
            "/system/bin/failsafe/", "/data/local/", "/data/local/xbin/",
            "/data/local/bin/", "/vendor/bin/"};

    /**
     * Returns true if any listed directory contains an "su" entry. The collected locations are
     * reversed but never returned.
     */
    public static boolean isDeviceRooted() {
        boolean su = false;
        final List<String> suLocations = new ArrayList<String>();
        logMessage("Checking for " + "su");

            logMessage("Trying second method");
            logMessage("Checking for " + "su");

            for (String location : POSSIBLE_WHICH_LOCATIONS) {
                if (new File(location + "su").exists()) {
                    logMessage("su was found here: " + location);
                    suLocations.add(location);
                    su = true;
                } else {
                    logMessage("su was NOT found here: " + location);
                }
            }
            Collections.reverse(suLocations);

        return su;
    }
}
