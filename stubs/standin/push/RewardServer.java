package standin.push;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StandInHttp;

/**
 * Stand-in for the conversion (reward) server of ads.reward:
 * <ul>
 * <li>GET /ad/track?a=SITE&amp;campaign_id=..&amp;advertisement=..&amp;...&amp;digest=..: records the action
 * and answers 200 with no Retry-After, which the SDK takes as reported. Without a, campaign_id,
 * advertisement or digest it answers 400.</li>
 * <li>GET /aux/collect?...: the section pixel; recorded, answered 200.</li>
 * </ul>
 */
public final class RewardServer implements HttpHandler {
    private final List<Map<String, String>> actions = new ArrayList<>();
    private final List<Map<String, String>> pixels = new ArrayList<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = StandInHttp.parseForm(exchange.getRequestURI().getRawQuery());
        if (path.startsWith("/aux/collect")) {
            synchronized (this) {
                pixels.add(query);
                notifyAll();
            }
            StandInHttp.reply(exchange, 200, "text/plain", "");
            return;
        }
        if (StandInHttp.isEmpty(query.get("a")) || StandInHttp.isEmpty(query.get("campaign_id"))
                || StandInHttp.isEmpty(query.get("advertisement")) || StandInHttp.isEmpty(query.get("digest"))) {
            StandInHttp.reply(exchange, 400, "text/plain", "missing parameters");
            return;
        }
        synchronized (this) {
            actions.add(query);
            notifyAll();
        }
        StandInHttp.reply(exchange, 200, "text/plain", "");
    }

    /** The actions (conversion reports) received, oldest first. */
    public synchronized List<Map<String, String>> getActions() {
        return new ArrayList<>(actions);
    }

    /** The collect pixels received, oldest first. */
    public synchronized List<Map<String, String>> getPixels() {
        return new ArrayList<>(pixels);
    }

    /** Waits up to timeoutMs until at least count actions have arrived; returns them. */
    public synchronized List<Map<String, String>> awaitActions(int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (actions.size() < count && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return getActions();
    }
}
