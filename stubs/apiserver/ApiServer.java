/*
 * Stand-in for the app's API server, which can't be had here. JDK only; it answers the protocol
 * described at the top of BaseRequest from the data files in data/ (general.json, routes.json,
 * pois.json), and serves the media files in data/media/.
 *
 * Texts in the data files are {"lt": "...", "en": "..."} objects, replaced by the requested
 * language's string; "${BASE}" in media URLs becomes this server's own address.
 *
 * Run alone: java stubs/apiserver/ApiServer.java [port]   (then start the app with
 * -Dtourguide.api.url=http://127.0.0.1:<port>/api/). Tests start it with ApiServer.start(0).
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {

    private static final Pattern TEXT = Pattern.compile(
            "\\{\\s*\"lt\"\\s*:\\s*(\"(?:[^\"\\\\]|\\\\.)*\")\\s*,\\s*\"en\"\\s*:\\s*(\"(?:[^\"\\\\]|\\\\.)*\")\\s*\\}");

    private final HttpServer server;
    private final Path dataDir;
    private final Map<String, Integer> accounts = new HashMap<>();
    /** Time of the server's data, in epoch seconds. */
    private volatile long updated = 1765843200L;

    private ApiServer(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", this::api);
        server.createContext("/media/", this::media);
        server.start();
    }

    /** Starts a server on the given loopback port (0: any free one). */
    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port, Paths.get(System.getProperty("apiserver.data", "stubs/apiserver/data")));
    }

    public static void main(String[] args) throws IOException {
        ApiServer api = start(args.length > 0 ? Integer.parseInt(args[0]) : 8085);
        System.out.println("API stand-in at " + api.getApiUrl());
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String getApiUrl() {
        return getBaseUrl() + "/api/";
    }

    /** Makes the server's data newer (or older) than the app's. */
    public void setUpdated(long epochSeconds) {
        updated = epochSeconds;
    }

    public void stop() {
        server.stop(0);
    }

    private void api(HttpExchange exchange) throws IOException {
        Map<String, String> vars = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : (body + "&" + (query == null ? "" : query)).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                vars.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String function = vars.getOrDefault("function", "");
        String answer;
        switch (function) {
            case "get_general_data":
                answer = data("general.json", vars);
                break;
            case "get_route_list":
                answer = data("routes.json", vars);
                break;
            case "get_poi_list":
                answer = data("pois.json", vars);
                break;
            case "create_session":
                answer = createSession(vars);
                break;
            case "unlock_route":
                // Stands in for a purchase check: no code is known here, so every code is refused.
                answer = error(403, "The unlock code is not valid");
                break;
            default:
                answer = error(404, "Unknown function: " + function);
        }
        send(exchange, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
    }

    private String data(String file, Map<String, String> vars) throws IOException {
        long appUpdated = Long.parseLong(vars.getOrDefault("updated", "0"));
        if (appUpdated >= updated) {
            return "{\"status\":\"up_to_date\",\"updated\":" + updated + "}";
        }
        String lang = vars.getOrDefault("lang", "en");
        String json = new String(Files.readAllBytes(dataDir.resolve(file)), StandardCharsets.UTF_8)
                .replace("${BASE}", getBaseUrl());
        Matcher m = TEXT.matcher(json);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(out, Matcher.quoteReplacement(m.group("lt".equals(lang) ? 1 : 2)));
        }
        m.appendTail(out);
        return "{\"status\":\"ok\",\"updated\":" + updated + ",\"data\":" + out + "}";
    }

    private synchronized String createSession(Map<String, String> vars) {
        String token = vars.getOrDefault("user_token", "");
        if (token.isEmpty()) {
            return error(401, "No user token");
        }
        String account = vars.getOrDefault("login_type", "") + ":" + token;
        Integer userId = accounts.get(account);
        if (userId == null) {
            userId = accounts.size() + 1;
            accounts.put(account, userId);
        }
        return "{\"status\":\"ok\",\"user_id\":\"" + userId + "\",\"session_id\":\"" + UUID.randomUUID() + "\"}";
    }

    private static String error(int code, String message) {
        return "{\"status\":\"error\",\"error\":{\"code\":" + code + ",\"message\":\"" + message + "\"}}";
    }

    private void media(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/media/".length());
        Path file = dataDir.resolve("media").resolve(name).normalize();
        if (name.contains("..") || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".wav") ? "audio/wav"
                : name.endsWith(".gpx") ? "application/gpx+xml" : "application/octet-stream";
        send(exchange, type, Files.readAllBytes(file));
    }

    private static void send(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
