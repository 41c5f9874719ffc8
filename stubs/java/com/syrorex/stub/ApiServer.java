package com.syrorex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the app maker's API server (not the real service), on 127.0.0.1 for the app's runs and tests.
 * It serves what the app asks of it under /v2_2015_11_21/:
 * - GET  webview/v3_webview_init?app=ID : the setup kept in DATA_DIR/ID.json; an unknown app gets 404 and an error;
 *                                         each request's parameters are recorded (setupRequests);
 * - POST app_device/update-device       : records the device details (devices);
 * - POST app_device/update-device-token : keeps the push token of the device (uuid) (deviceTokens);
 * - POST app_user/login-external        : links the device (uuid) to the site's user, giving each user of an app
 *                                         its own id, answered as user_db_id; logout-external unlinks it.
 * Run alone: java com.syrorex.stub.ApiServer [DATA_DIR] [PORT]; the app reaches it with -Dswing.server=URL.
 */
public class ApiServer {
    public static final String API_PREFIX = "/v2_2015_11_21/";

    public final List<Map<String, String>> setupRequests = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, String>> devices = Collections.synchronizedList(new ArrayList<>());
    public final Map<String, String> deviceTokens = Collections.synchronizedMap(new HashMap<>());
    public final Map<String, String> userDbIds = Collections.synchronizedMap(new HashMap<>());
    public final Map<String, String> linkedUsers = Collections.synchronizedMap(new HashMap<>());

    private final File dataDir;
    private final HttpServer server;

    public ApiServer(File dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The value for -Dswing.server. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        // the app writes "/v2_2015_11_21//webview/..." (a double slash after the version segment)
        String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
        Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
        params.putAll(parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));

        if (!path.startsWith(API_PREFIX)) {
            reply(exchange, 404, "{\"result\":\"ERROR\",\"message\":\"not found\"}");
            return;
        }
        switch (path.substring(API_PREFIX.length())) {
            case "webview/v3_webview_init": {
                setupRequests.add(params);
                String app = params.getOrDefault("app", "");
                File setup = new File(dataDir, app + ".json");
                if (app.matches("[A-Za-z0-9_-]+") && setup.isFile()) {
                    reply(exchange, 200, new String(Files.readAllBytes(setup.toPath()), StandardCharsets.UTF_8));
                } else {
                    reply(exchange, 404, "{\"result\":\"ERROR\",\"message\":\"unknown app\"}");
                }
                return;
            }
            case "app_device/update-device":
                params.put("header.app-id", exchange.getRequestHeaders().getFirst("app-id"));
                params.put("header.uuid", exchange.getRequestHeaders().getFirst("uuid"));
                params.put("header.package_name", exchange.getRequestHeaders().getFirst("package_name"));
                devices.add(params);
                reply(exchange, 200, "{\"result\":\"OK\"}");
                return;
            case "app_device/update-device-token":
                deviceTokens.put(params.get("uuid"), params.get("deviceToken"));
                reply(exchange, 200, "{\"result\":\"OK\"}");
                return;
            case "app_user/login-external": {
                String userDbId;
                synchronized (userDbIds) {
                    userDbId = userDbIds.computeIfAbsent(params.get("appId") + "/" + params.get("userId"), key -> String.valueOf(userDbIds.size() + 1));
                }
                linkedUsers.put(params.get("uuid"), params.get("userId"));
                reply(exchange, 200, "{\"result\":\"OK\",\"user_db_id\":\"" + userDbId + "\"}");
                return;
            }
            case "app_user/logout-external":
                linkedUsers.remove(params.get("uuid"));
                reply(exchange, 200, "{\"result\":\"OK\"}");
                return;
            default:
                reply(exchange, 404, "{\"result\":\"ERROR\",\"message\":\"not found\"}");
        }
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer(new File(args.length > 0 ? args[0] : "stubs/data"), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("stand-in API server: -Dswing.server=" + server.url());
    }
}
