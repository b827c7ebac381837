package standin.push;

import com.sun.net.httpserver.HttpServer;

import standin.StandInHost;

/**
 * Starts the push-registration (/push/register), tracking (/sb/app/) and reward (/ad/track,
 * /aux/collect) stand-in servers on the stand-in host, StandInHost (127.0.0.1), which points the
 * app's base-URL setting ("fudeandroid.base_url") at itself. Attached once per class loader.
 */
public final class PushTrackingStandIns {
    private static boolean started;
    private static final PushRegistrationServer PUSH = new PushRegistrationServer();
    private static final TrackingServer TRACKING = new TrackingServer();
    private static final RewardServer REWARD = new RewardServer();

    private PushTrackingStandIns() {
    }

    /** Attaches the servers to the stand-in host if needed; returns the base URL. */
    public static synchronized String start() {
        HttpServer host = StandInHost.get();
        if (!started) {
            host.createContext("/push/register", PUSH);
            host.createContext("/sb/app/", TRACKING);
            host.createContext("/ad/track", REWARD);
            host.createContext("/aux/collect", REWARD);
            started = true;
        }
        return System.getProperty("fudeandroid.base_url");
    }

    public static PushRegistrationServer push() {
        return PUSH;
    }

    public static TrackingServer tracking() {
        return TRACKING;
    }

    public static RewardServer reward() {
        return REWARD;
    }
}
