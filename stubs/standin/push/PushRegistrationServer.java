package standin.push;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.StandInHttp;

/**
 * Stand-in for the push service's registration server (POST /push/register, the form that
 * push.service.base.RegistrationServiceBase sends: app_id, app_key, app_name, token,
 * terminal_id). It keeps every registration and, per token, the latest one; a registration
 * without app id, app key or token is refused with 400.
 */
public final class PushRegistrationServer implements HttpHandler {
    private final List<Map<String, String>> registrations = new ArrayList<>();
    private final Map<String, Map<String, String>> byToken = new LinkedHashMap<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            StandInHttp.reply(exchange, 405, "application/json", "{\"result\":\"method not allowed\"}");
            return;
        }
        Map<String, String> form = StandInHttp.parseForm(StandInHttp.readBody(exchange));
        String token = form.get("token");
        if (StandInHttp.isEmpty(form.get("app_id")) || StandInHttp.isEmpty(form.get("app_key")) || StandInHttp.isEmpty(token)) {
            StandInHttp.reply(exchange, 400, "application/json", "{\"result\":\"missing app_id, app_key or token\"}");
            return;
        }
        synchronized (this) {
            registrations.add(Collections.unmodifiableMap(form));
            byToken.put(token, form);
            notifyAll();
        }
        StandInHttp.reply(exchange, 200, "application/json", "{\"result\":\"ok\",\"registrations\":" + byToken.size() + "}");
    }

    /** Every registration received, oldest first. */
    public synchronized List<Map<String, String>> getRegistrations() {
        return new ArrayList<>(registrations);
    }

    /** The terminal id that the latest registration of this token carried ("" if none). */
    public synchronized String getTerminalId(String token) {
        Map<String, String> form = byToken.get(token);
        return form == null ? null : form.get("terminal_id");
    }

    /** Waits up to timeoutMs until at least count registrations have arrived; returns them. */
    public synchronized List<Map<String, String>> awaitRegistrations(int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (registrations.size() < count && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return getRegistrations();
    }
}
