// Stand-in for the SDK's backend server (which cannot be had here): HTTP on 127.0.0.1; form POSTs are answered
// by BackendApi; GET serves the HTML pages, uploaded images and seed art the SDK loads.
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Loopback HTTP server that plays the SDK's backend. POST paths reply with the envelope {code, message, data};
 * GET serves the policy/terms/register pages, the pay and conversion pages, uploaded images and seed art.
 */
public final class BackendServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer http;
    private final BackendApi api;

    private BackendServer(HttpServer http, BackendApi api) {
        this.http = http;
        this.api = api;
    }

    /** Starts a server on 127.0.0.1:[port] with a fresh state loaded from seed.json. */
    public static BackendServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            BackendServer server = new BackendServer(http, new BackendApi());
            http.createContext("/", server::handle);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    /** The last SMS code issued for [mobile], or null. */
    public String smsCode(String mobile) {
        return api.smsCode(mobile);
    }

    /** Marks [order] paid (a test's call; nothing else does); false for an unknown order. */
    public boolean markPaid(String order) {
        return api.markPaid(order);
    }

    /** The last report of role [gid] on [server] by [userid] (level, gid, name, server, area, state), or null. */
    public Map<String, String> role(String userid, String server, String gid) {
        return api.role(userid, server + "/" + gid);
    }

    /** The error texts sent to /error, oldest first. */
    public List<String> errorReports() {
        return api.errorReports();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18765;
        start(port);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + port);
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "localhost:" + http.getAddress().getPort());
            Map<String, String> fields = parseForm(ex.getRequestURI().getRawQuery());
            if ("GET".equals(ex.getRequestMethod())) {
                serveGet(ex, path, fields, base);
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            BackendApi.Upload file = null;
            if (type != null && type.startsWith("multipart/form-data")) {
                file = parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), fields);
            } else {
                fields.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
            }
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(api.post(path, fields, file, base)));
        }
    }

    private void serveGet(HttpExchange ex, String path, Map<String, String> query, String base) throws IOException {
        if (path.startsWith("/images/")) {
            BackendApi.Upload image = api.image(path.substring(8));
            if (image == null) {
                send(ex, 404, "text/plain", "no such image");
            } else {
                ex.getResponseHeaders().set("Content-Type", image.type());
                ex.sendResponseHeaders(200, image.bytes().length);
                ex.getResponseBody().write(image.bytes());
            }
        } else if (path.startsWith("/art/")) {
            byte[] png = solidPng(path.hashCode());
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, png.length);
            ex.getResponseBody().write(png);
        } else {
            String html = api.page(path, query, base);
            send(ex, html == null ? 404 : 200, "text/html; charset=utf-8",
                    html == null ? "<html><body><p>Not found: " + BackendApi.esc(path) + "</p></body></html>" : html);
        }
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    /** Parses `a=1&b=2` (URL-encoded) into a mutable map. */
    private static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    /** Splits a multipart body on its boundary: text parts go into [fields], the part named `file` is returned. */
    private static BackendApi.Upload parseMultipart(byte[] body, String boundary, Map<String, String> fields) {
        String text = new String(body, StandardCharsets.ISO_8859_1); // one char per byte, so indices are byte offsets
        BackendApi.Upload file = null;
        for (String part : text.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) continue;
            String headers = part.substring(0, headerEnd);
            String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
            String content = part.substring(headerEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if ("file".equals(name)) {
                int typeAt = headers.toLowerCase().indexOf("content-type:");
                String type = typeAt < 0 ? "application/octet-stream"
                        : headers.substring(typeAt + 13).split("\r\n")[0].trim();
                file = new BackendApi.Upload(type, bytes);
            } else {
                fields.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    /** A 48x48 PNG of one dark colour taken from [seed], so every art path has a stable picture that white text stays readable on. */
    private static byte[] solidPng(int seed) throws IOException {
        int size = 48;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < size; y++) {
                z.write(0); // filter: none
                for (int x = 0; x < size; x++) {
                    z.write(0x20 + ((seed >> 16) & 0x4F));
                    z.write(0x20 + ((seed >> 8) & 0x4F));
                    z.write(0x20 + (seed & 0x4F));
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        pngChunk(png, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).array());
        pngChunk(png, "IDAT", raw.toByteArray());
        pngChunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void pngChunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
