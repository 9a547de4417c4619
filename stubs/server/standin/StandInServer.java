// Stand-in for the app's backend (a test helper, not the real server): the HTTP server tests and the start class run.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * One server per JVM on 127.0.0.1 (a free port): POST /api/&lt;endpoint&gt; answers JSON from the
 * current Store, GET /img/&lt;name&gt;.png serves a plain placeholder image. Robolectric loads this
 * class once per sandbox class loader, so the HttpServer itself (a JDK class, shared by all of them)
 * is kept in the system properties, and start() hands the context to this loader's handler.
 */
public final class StandInServer {

    private static final String SERVER_KEY = "givo.standin.server";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static volatile Store current;

    private StandInServer() {
    }

    /** Makes sure the server runs, makes a fresh store from seed.json answer, points givo.host at it. */
    public static Store start() {
        HttpServer server = server();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        Store store = Store.load(base);
        Map<String, Endpoint> routes = new HashMap<>();
        AccountEndpoints.register(routes);
        CharityEndpoints.register(routes);
        NewsEndpoints.register(routes);
        PeopleEndpoints.register(routes);
        SettingsEndpoints.register(routes);
        DonationEndpoints.register(routes);
        synchronized (server) {
            try {
                server.removeContext("/");
            } catch (IllegalArgumentException noneYet) {
                // first start in this JVM
            }
            server.createContext("/", new Handler(store, routes));
        }
        current = store;
        System.setProperty("givo.host", base + "api/");
        return store;
    }

    /** The store that answers now. */
    public static Store store() {
        return current;
    }

    private static HttpServer server() {
        Properties properties = System.getProperties();
        synchronized (properties) {
            Object running = properties.get(SERVER_KEY);
            if (running instanceof HttpServer) {
                return (HttpServer) running;
            }
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                server.setExecutor(Executors.newCachedThreadPool(task -> {
                    Thread thread = new Thread(task, "stand-in server");
                    thread.setDaemon(true);
                    return thread;
                }));
                server.start();
                properties.put(SERVER_KEY, server);
                return server;
            } catch (IOException e) {
                throw new IllegalStateException("the stand-in server can't start", e);
            }
        }
    }

    private static final class Handler implements HttpHandler {
        private final Store store;
        private final Map<String, Endpoint> routes;

        Handler(Store store, Map<String, Endpoint> routes) {
            this.store = store;
            this.routes = routes;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                String path = exchange.getRequestURI().getPath();
                if (path.startsWith("/api/")) {
                    api(exchange, path.substring("/api/".length()).replaceAll("/+$", ""));
                } else if (path.startsWith("/img/")) {
                    image(exchange, path.substring("/img/".length()));
                } else {
                    send(exchange, 404, "text/plain", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
                }
            } catch (Throwable t) {
                t.printStackTrace();
                send(exchange, 500, "application/json; charset=utf-8",
                        json(Store.reply("failed", "Stand-in server error: " + t)));
            } finally {
                exchange.close();
            }
        }

        private void api(HttpExchange exchange, String name) throws Exception {
            Request req = Request.read(exchange, name);
            Endpoint endpoint = routes.get(name);
            if (endpoint == null) {
                System.err.println("stand-in server: unknown endpoint " + req);
                send(exchange, 404, "application/json; charset=utf-8", json(Store.reply("failed", "Unknown endpoint " + name)));
                return;
            }
            Object answer;
            synchronized (store) {
                answer = endpoint.answer(req, store);
            }
            send(exchange, 200, "application/json; charset=utf-8", json(answer));
        }

        private void image(HttpExchange exchange, String name) throws IOException {
            byte[] uploaded;
            synchronized (store) {
                uploaded = store.upload(name);
            }
            if (uploaded != null) {
                send(exchange, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", uploaded);
            } else if (name.endsWith(".png")) {
                send(exchange, 200, "image/png", placeholder(name));
            } else {
                send(exchange, 404, "text/plain", ("No image " + name).getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] json(Object answer) {
        String text = answer instanceof JsonElement ? GSON.toJson((JsonElement) answer) : GSON.toJson(answer);
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Colours that tell the placeholders apart; the image name picks one. */
    private static final int[] COLOURS = {
            0x1E88E5, 0xF4511E, 0x43A047, 0x8E24AA, 0xFB8C00, 0x00897B, 0xE53935, 0x5E35B1, 0x6D4C41, 0x546E7A
    };

    /** A 64x64 PNG of one solid colour. */
    static byte[] placeholder(String name) throws IOException {
        int size = 64;
        int rgb = COLOURS[Math.floorMod(name.hashCode(), COLOURS.length)];
        byte[] pixels = new byte[size * (1 + size * 3)];
        for (int y = 0, i = 0; y < size; y++) {
            pixels[i++] = 0; // filter type: none
            for (int x = 0; x < size; x++) {
                pixels[i++] = (byte) (rgb >> 16);
                pixels[i++] = (byte) (rgb >> 8);
                pixels[i++] = (byte) rgb;
            }
        }
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(compressed)) {
            deflater.write(pixels);
        }
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream ihdr = new DataOutputStream(header);
        ihdr.writeInt(size);
        ihdr.writeInt(size);
        ihdr.write(new byte[]{8, 2, 0, 0, 0}); // 8-bit RGB, deflate, no filter, no interlace

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", compressed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeInt(data.length);
        out.write(typeBytes);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
