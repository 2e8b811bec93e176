// Stand-in for the vendor AI cloud behind IntelligentAccessService: a small HTTP server on 127.0.0.1. The auth paths
// issue access tokens (v1 token; v2 challenge, then token) for a request that carries a signature; every other path
// answers a caller holding a live token with a plain empty success body, and any other caller with the cloud's
// invalid-token code. Tokens live until revokeTokens(), which stands for expiry on the cloud side. The HiAnalytics
// collect path takes a batch of events (a body with an "events" array) with HTTP 200, and anything else with 400.
package com.hihonor.aicloud;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class AiCloudServer {
    public static final int DEFAULT_PORT = 18080;

    public static final String INVALID_TOKEN_CODE = "101103100200";

    public static final String HA_COLLECT_PATH = "/hianalytics/collect";

    private static final long TOKEN_SECONDS = 3600;

    private static AiCloudServer instance;

    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    private final HttpServer server;

    private AiCloudServer() throws IOException {
        HttpServer created;
        try {
            created = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), DEFAULT_PORT), 0);
        } catch (BindException e) {
            created = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        }
        server = created;
        server.createContext("/", this::handle);
        // The dispatcher thread takes the daemon flag of the thread that starts it, so the server never keeps
        // the JVM alive.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static synchronized AiCloudServer start() throws IOException {
        if (instance == null) {
            instance = new AiCloudServer();
        }
        return instance;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void revokeTokens() {
        tokens.clear();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        JsonObject reply = new JsonObject();
        int status = 200;
        switch (exchange.getRequestURI().getPath()) {
            case "/aicloud/auth/v1/challenge/get":
                reply.addProperty("code", "0");
                reply.addProperty("message", "success");
                reply.addProperty("data", UUID.randomUUID().toString());
                break;
            case "/aicloud/auth/v1/token/get":
            case "/aicloud/auth/v2/token/get":
                if (!hasSignature(body)) {
                    reply.addProperty("code", "1");
                    reply.addProperty("message", "signature missing");
                    break;
                }
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                JsonObject data = new JsonObject();
                data.addProperty("accessToken", token);
                data.addProperty("expireTime", TOKEN_SECONDS);
                reply.addProperty("code", "0");
                reply.addProperty("message", "success");
                reply.add("data", data);
                break;
            case HA_COLLECT_PATH:
                int events = eventCount(body);
                status = events < 0 ? 400 : 200;
                reply.addProperty("code", events < 0 ? "1" : "0");
                reply.addProperty("message", events < 0 ? "no events" : "received " + events + " events");
                break;
            default:
                String auth = exchange.getRequestHeaders().getFirst("x-token");
                boolean live = auth != null && auth.startsWith("Bearer ") && tokens.contains(auth.substring(7));
                reply.addProperty("code", live ? "0" : INVALID_TOKEN_CODE);
                reply.addProperty("message", live ? "success" : "invalid token");
                break;
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static int eventCount(String body) {
        try {
            JsonElement events = JsonParser.parseString(body).getAsJsonObject().get("events");
            return events != null && events.isJsonArray() ? events.getAsJsonArray().size() : -1;
        } catch (JsonSyntaxException | IllegalStateException e) {
            return -1;
        }
    }

    private static boolean hasSignature(String body) {
        try {
            JsonElement sign = JsonParser.parseString(body).getAsJsonObject().get("sign");
            return sign != null && sign.isJsonPrimitive() && !sign.getAsString().isEmpty();
        } catch (JsonSyntaxException | IllegalStateException e) {
            return false;
        }
    }
}
