/*
 * Reports whether a set number of milliseconds has passed since a start time taken from
 * System.currentTimeMillis. One method only checks, and the other also restarts the interval when
 * it has passed.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.util;

public final class IntervalTimer {
    /**
     * 計測開始時間（ms）
     */
    private long startTime = 0;

    /**
     * 間隔時間（ms）
     */
    public long intervalMillis = 4000;

    public IntervalTimer() {
        super();
        // The clock starts at construction, so the first expiry comes one interval after the
        // object is created.
        this.startTime = System.currentTimeMillis();
        this.intervalMillis = 4000L;
    }

    /**
     * @param millis 間隔時間（ms）
     */
    public IntervalTimer(final int millis) {
        super();
        this.startTime = System.currentTimeMillis();
        // The int argument is widened to long. intervalMillis stays public, so it can be changed
        // later and takes effect on the next check.
        this.intervalMillis = millis;
    }

    /**
     * 間隔時間が経過していれば計測開始時間をリセットしてtrueをかえす。 経過していなければfalseをかえす
     *
     * @return 間隔時間が経過していたばあいtrue
     */
    public final boolean checkAndReset() {
        boolean ret = false;
        long nowTime = System.currentTimeMillis();
        long diff = nowTime - this.startTime;

        // The comparison is strict: with the default of 4000, an elapsed time of exactly 4000 ms
        // gives false and 4001 ms gives true.
        if (this.intervalMillis < diff) {
            // Restarts from the current time, not from start plus interval, so any lateness is not
            // carried into the next interval.
            this.startTime = nowTime;
            ret = true;
        }
        return ret;
    }

    /**
     * すでに時間が経過しているかを確認する
     *
     * @return trueのときは、時間経過済み
     */
    public final boolean isExpired() {

        boolean ret = false;
        long nowTime = System.currentTimeMillis();
        long diff = nowTime - this.startTime;

        // Same test as checkAndReset but without a reset, so once it returns true it keeps
        // returning true until checkAndReset restarts the clock.
        if (this.intervalMillis < diff) {
            ret = true;
        }
        return ret;
    }

}
