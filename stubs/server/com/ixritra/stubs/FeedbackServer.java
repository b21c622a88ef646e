package com.ixritra.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the feedback API server behind ApiClient's base URL, which can't be had here. It
 * listens on loopback, takes the form post that ApiInterface.insertFeedback sends, keeps each
 * feedback with its API_KEY header, and answers the JSON of Model_ApiResponse from what it got.
 *
 * Start it with: java stubs/server/com/ixritra/stubs/FeedbackServer.java [port]
 */
public class FeedbackServer {

    public static final String BASE_PATH = "/Api/MST_AppVersions/";

    public final List<Map<String, String>> feedbacks = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final HttpServer server;

    public FeedbackServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(BASE_PATH + "PostAppFeedback/AppPostFeedback", this::handle);
        server.start();
    }

    /** The value for the api.base.url property that points ApiClient here. */
    public String baseUrl() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + BASE_PATH;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> feedback = new LinkedHashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                feedback.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        String apiKey = exchange.getRequestHeaders().getFirst("API_KEY");
        int isResult = 0;
        String message;
        if (!"POST".equals(exchange.getRequestMethod()) || apiKey == null || apiKey.isEmpty()) {
            message = "A POST with the API_KEY header is required";
        } else if (feedback.getOrDefault("Message", "").isEmpty()) {
            message = "Message is required";
        } else {
            feedback.put("API_KEY", apiKey);
            feedbacks.add(feedback);
            isResult = 1;
            message = "Thank you " + feedback.getOrDefault("PersonName", "") + ", your feedback is saved";
        }
        byte[] answer = ("{\"IsResult\":" + isResult + ",\"Message\":\""
                + message.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        FeedbackServer server = new FeedbackServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Feedback server at " + server.baseUrl());
    }
}
