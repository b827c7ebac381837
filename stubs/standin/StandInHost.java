/*
 * Stand-in for the app's servers' one address: a small HTTP server on 127.0.0.1 (free port) that
 * the stand-in servers of stubs/ attach their paths to. Starting it points the app's base-URL
 * setting (system property "fudeandroid.base_url", read by EditorUtils.getBaseUrl) at it.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

public final class StandInHost {

    private static HttpServer server;

    private StandInHost() {
    }

    /** The running host, started on first use. */
    public static synchronized HttpServer get() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.start();
        }
        System.setProperty("fudeandroid.base_url", "http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }
}
