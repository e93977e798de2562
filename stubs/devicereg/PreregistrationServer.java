/*
 * Stand-in for the device registration servers the boot worker talks to: the routing server, which
 * names a regional server for an MCC, and that server's preregistration endpoint. Both run here on
 * one local JDK HTTP server, and the routing answer names this same server.
 */
package devicereg;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GET {base path}/{mcc} answers {"result":{"url":own address}}; POST /api/v1/preregister takes a
 * JSON-RPC preregisterDevice request and answers {"result":{"delay","title","text"}}. The delay is
 * the next queued one (0 once the queue is empty), the title the one set, and the text names the
 * installation id that was sent. A malformed request gets status 400.
 */
public class PreregistrationServer {
    private static final String BASE_PATH = "/api/v1/url";

    private final List<String> mccs = new CopyOnWriteArrayList<>();
    private final List<JSONObject> received = new CopyOnWriteArrayList<>();
    private final Queue<Integer> delays = new ConcurrentLinkedQueue<>();
    private volatile String title = "";
    private volatile int routingStatus = 200;
    private HttpServer server;

    /**
     * Listens on 127.0.0.1 at a free port.
     */
    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(BASE_PATH + "/", this::route);
        server.createContext("/api/v1/preregister", this::preregister);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The routing base to give the worker as its serverBaseUrl.
     */
    public String baseUrl() {
        return address() + BASE_PATH;
    }

    private String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * The MCCs the routing was asked for, in order.
     */
    public List<String> mccs() {
        return mccs;
    }

    /**
     * The deviceData of each accepted preregistration, in order.
     */
    public List<JSONObject> received() {
        return received;
    }

    /**
     * Queues the delays (seconds) for the next preregistrations, one each.
     */
    public void addDelays(int... seconds) {
        for (int s : seconds) {
            delays.add(s);
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Any status other than 200 makes the routing answer fail with it.
     */
    public void setRoutingStatus(int status) {
        routingStatus = status;
    }

    private void route(HttpExchange exchange) throws IOException {
        mccs.add(exchange.getRequestURI().getPath().substring(BASE_PATH.length() + 1));
        try {
            JSONObject result = new JSONObject().put("url", address());
            reply(exchange, routingStatus, new JSONObject().put("result", result));
        } catch (JSONException e) {
            reply(exchange, 500, null);
        }
    }

    private void preregister(HttpExchange exchange) throws IOException {
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (!"preregisterDevice".equals(request.optString("method"))) {
                reply(exchange, 400, null);
                return;
            }
            JSONObject deviceData = request.getJSONObject("params").getJSONObject("deviceData");
            received.add(deviceData);
            Integer delay = delays.poll();
            JSONObject result = new JSONObject()
                    .put("delay", delay == null ? 0 : delay)
                    .put("title", title)
                    .put("text", "installation " + deviceData.optString("installationId"));
            reply(exchange, 200, new JSONObject().put("result", result));
        } catch (JSONException e) {
            reply(exchange, 400, null);
        }
    }

    private static void reply(HttpExchange exchange, int status, JSONObject body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
