// Stand-in for the app's API server, the maker's backend, which cannot be had here. It serves on
// 127.0.0.1:8765, where the api_base_url setting points, from the files in stubs/api: the newest
// items, each day's audio address, and the items' pages, pictures and audio under /files/. The
// addresses in mornings.json are relative; it makes them absolute with its own address.
package com.prilafen.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class StubApiServer {
    private static final int PORT = 8765;
    public static final String BASE = "http://127.0.0.1:" + PORT;
    private static final Path DIR = Paths.get("stubs/api");
    private static final Path FILES = DIR.resolve("files");
    // Where this file cannot be read, the newest items answer "error": true.
    public static Path itemsFile = DIR.resolve("mornings.json");
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/api/mornings/newest", exchange -> send(exchange, 200, newest()));
        server.createContext("/api/audio", exchange -> send(exchange, 200, audioFor(exchange.getRequestURI().getQuery())));
        server.createContext("/files/", exchange -> {
            Path file = DIR.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            boolean found = file.startsWith(FILES) && Files.isRegularFile(file);
            send(exchange, found ? 200 : 404, found ? Files.readAllBytes(file) : new byte[0]);
        });
        server.start();
    }

    // All items, newest first, with absolute addresses.
    private static List<JsonObject> items() throws IOException {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement element : JsonParser.parseString(Files.readString(itemsFile)).getAsJsonArray()) {
            JsonObject item = element.getAsJsonObject();
            for (String key : new String[]{"url", "img_url", "audio_addr"}) {
                if (item.has(key)) {
                    item.addProperty(key, BASE + item.get(key).getAsString());
                }
            }
            items.add(item);
        }
        items.sort(Comparator.comparing((JsonObject item) -> item.get("time").getAsString()).reversed());
        return items;
    }

    private static byte[] newest() {
        JsonObject answer = new JsonObject();
        try {
            JsonArray data = new JsonArray();
            items().forEach(data::add);
            answer.addProperty("error", false);
            answer.add("data", data);
        } catch (IOException | RuntimeException e) {
            answer.addProperty("error", true);
            answer.addProperty("msg", e.toString());
        }
        return answer.toString().getBytes(StandardCharsets.UTF_8);
    }

    // The query is date=year-month-day without leading zeros; the answer is that day's audio
    // address, or -1 where it has none.
    private static byte[] audioFor(String query) throws IOException {
        String date = query == null ? "" : query.substring(query.indexOf('=') + 1);
        String answer = "-1";
        for (JsonObject item : items()) {
            LocalDate day = LocalDate.parse(item.get("time").getAsString().substring(0, 10));
            if (item.has("audio_addr") && date.equals(day.getYear() + "-" + day.getMonthValue() + "-" + day.getDayOfMonth())) {
                answer = item.get("audio_addr").getAsString();
            }
        }
        return answer.getBytes(StandardCharsets.UTF_8);
    }

    public static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
