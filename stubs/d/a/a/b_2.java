package d.a.a;

/**
 * Stand-in for the outside push SDK's client configuration (no registry serves the SDK). It keeps
 * the app id and app key that its builder a_2 was given; the last value given wins.
 */
public class b_2 {
    private final String appId;
    private final String appKey;

    b_2(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    /** Stand-in for the push SDK's configuration builder. */
    public static class a_2 {
        private String appId;
        private String appKey;

        public a_2() {
        }

        /** Sets the app id. */
        public a_2 b(String appId) {
            this.appId = appId;
            return this;
        }

        /** Sets the app key. */
        public a_2 a(String appKey) {
            this.appKey = appKey;
            return this;
        }

        /** Builds the configuration. */
        public b_2 a() {
            return new b_2(appId, appKey);
        }
    }
}
