package jp.co.norlarel.mamedroid.fudemameapp.dialog;

/**
 * Names the running method for log lines.
 */
public class CallerName {

    /** The name of the method that called this one. */
    public static String getCallerMethodName() {
        // [0] getStackTrace, [1] this method, [2] its caller
        return Thread.currentThread().getStackTrace()[2].getMethodName();
    }
}
