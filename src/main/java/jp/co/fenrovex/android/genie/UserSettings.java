package jp.co.fenrovex.android.genie;

/**
 * This class has arguments that can configure optionally.
 */
public class UserSettings {
    /** A value of memory limit. */
    private int memoryLimit_;
    /** A value of update progress interval. */
    private int intervalOfUpdateProgress_;

    /** Interval of update progress Valid. */
    private static final int USER_SETTINGS_INTERVAL_ENABLE = 0;
    /** Interval of update progress invalid. */
    private static final int USER_SETTINGS_INTERVAL_DISABLE = -1;

    /** Memory to invalid.*/
    private static final int USER_SETTINGS_MEM_INVALID = Integer.MIN_VALUE;
    /** Minimum memory that can be requested.*/
    private static final int USER_SETTINGS_MEM_MIN = 0;
    /** Maximum memory that can be requested. */
    private static final int USER_SETTINGS_MEM_MAX = Integer.MAX_VALUE;

    // -- Value that defined setting value 
    /** Default memory limit. */
    private static final int USER_SETTINGS_MEM_VALID = 144;

    // -- Load functions that explanation specification and validity check.-----
    // -- Private. ------------------------------------------------------------
    /**
     * Set interval of update progress.
     * @param intervalOfUpdateProgress value >= USER_SETTINGS_INTERVAL_ENABLE.
     * @return nothing
     * @throws IllegalArgumentException value of intervalOfUpdateProgress is smaller than USER_SETTINGS_INTERVAL_ENABLE 
     */

    private void loadIntervalOfUpdateProgress(int intervalOfUpdateProgress) {
        // 0 or more is accepted; a negative value such as -1 throws, although -1 is the default
        // set by the private constructor.
        if (intervalOfUpdateProgress < USER_SETTINGS_INTERVAL_ENABLE) {
            throw new IllegalArgumentException(
                    "Invalid interval of update progress");
        }
        intervalOfUpdateProgress_ = intervalOfUpdateProgress;
    }

    /**
     * Set a memory limit value.
     * @param memoryLimit memory limit
     * @return nothing
     * @throws IllegalArgumentException value of memoryLimit is larger than USER_SETTINGS_MEM_MAX, or value of memoryLimit is smaller than USER_SETTINGS_MEM_MIN <br>
     * If you set 0, memoryLimit uses USER_SETTINGS_MEM_VALID.)
     */
    private void loadMemoryLimit(int memoryLimit) {
        // (when value is ZERO. it will be set the default memory limit.)
        if (memoryLimit == USER_SETTINGS_MEM_MIN) {
            // 0 means "use the default", so new UserSettings(0) stores 144.
            memoryLimit_ = USER_SETTINGS_MEM_VALID;
        } else if ((memoryLimit > USER_SETTINGS_MEM_MIN)
                && (memoryLimit <= USER_SETTINGS_MEM_MAX)) {
            // memoryLimit can never exceed Integer.MAX_VALUE, so only the lower bound matters
            // here; a negative value falls through to the exception.
            memoryLimit_ = memoryLimit;
        } else {
            throw new IllegalArgumentException("Invalid memory limit");
        }
    }

    // --
    // -- Public. -------------------------------------------------------------
    /**
     * Interval of update progress getter.
     * @return intervalOfUpdateProgress_ interval of update progress.
     */
    public int getIntervalOfUpdateProgress() {
        return this.intervalOfUpdateProgress_;
    }

    /**
     * Memory limit getter.
     * @return memoryLimit_ memory limit.
     */
    public int getMemoryLimit() {
        return this.memoryLimit_;
    }

    // --
    // -- Constructor. --------------------------------------------------------
    /**
     * Default Constructor.
     */
    private UserSettings() {
        // Define default values. 
        // (Be careful the constructor is used from other constructor.)
        this.memoryLimit_ = USER_SETTINGS_MEM_VALID;
        // Progress updates stay at -1, the disabled value, unless the two-argument constructor
        // sets an interval.
        this.intervalOfUpdateProgress_ = USER_SETTINGS_INTERVAL_DISABLE;
    }

    /**
     *  Structure of this class.
     * @param memoryLimit memory limit
     */
    public UserSettings(int memoryLimit) {
        // Instantiates variable.
        this();

        // Check the limit value of rendering object.
        loadMemoryLimit(memoryLimit);
    }

    /**
     * Structure of this class.
     * @param memoryLimit memory limit
     * @param intervalOfUpdateProgress interval of update progress.
     */
    public UserSettings(int memoryLimit, int intervalOfUpdateProgress) {
        // The memory limit is checked first, so a bad limit throws before the interval is checked.
        this(memoryLimit);
        // Check the interval of update progress.
        loadIntervalOfUpdateProgress(intervalOfUpdateProgress);
    }
    // --
    // -- End constructor. ----------------------------------------------------
}// -- End clss.
