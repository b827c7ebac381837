/*
 * Success means a non-empty status array whose first element is zero.
 */
package jp.co.norlarel.mamedroid.fudemameapp.export;

public class StatusChecker {
    public static boolean isSuccess(int[] status) {
        return status.length > 0 && status[0] == 0;
    }
}
