/*
 * Thin wrapper over Android logging that tags every line with Constants.trackerName and formats
 * messages with US locale. Debug output is off until setDebugEnabled(true); error, info and
 * warning output is always written. Formatting or logging exceptions are swallowed so logging
 * never breaks the caller.
 */
package app.network;

import android.util.Log;

import java.util.Locale;

class Logger {

    private boolean debugEnabled = false;

    void logDebug(String message, Object... args) {
        try {
            if (debugEnabled) {
                // Formatting happens only when debug is on; a message with a bad format specifier
                // is dropped silently by the catch.
                Log.d(Constants.trackerName, String.format(Locale.US, message, args));
            }
        } catch (Exception ignored) {
        }
    }

    void logError(String message, Object... args) {
        try {
            Log.e(Constants.trackerName, String.format(Locale.US, message, args));
        } catch (Exception ignored) {
        }
    }

    void logInfo(String message, Object... args) {
        try {
            Log.i(Constants.trackerName, String.format(Locale.US, message, args));
        } catch (Exception ignored) {
        }
    }

    void logWarning(String message, Object... args) {
        try {
            Log.w(Constants.trackerName, String.format(Locale.US, message, args));
        } catch (Exception ignored) {
        }
    }

    void logError(ErrorCode error) {
        // The message goes in as a %s argument, so a percent sign inside it is not read as a
        // format specifier, e.g. "310 : " followed by the message.
        logError(error.getCode() + " : %s", error.getMessage());
    }

    void logWarning(ErrorCode error) {
        logWarning(error.getCode() + " : %s", error.getMessage());
    }

    public void setDebugEnabled(boolean enabled) {
        this.debugEnabled = enabled;
    }
}
