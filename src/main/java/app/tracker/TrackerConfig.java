package app.tracker;

/**
 * Configuration of parameter used for the tracker.
 */
public class TrackerConfig {

    public boolean logEnabled = false;

    public String serviceName;

    public String sessionKey;

    public String appKey;

    public TrackerConfig() {
    }
}
