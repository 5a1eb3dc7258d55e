// Stand-in for the vendor's two web services (not part of the app build): the version check and the
// HD-camera scan service. JDK only; run as a single-file program:
//   java stubs/server/VendorServer.java <port> <settings.json>
// GET  /<versionPath>                              → {"Status":<status>,"Data":"<version>","Url":"<url>"}
// POST /pluginqrcode/scanipc/<appKey>/<shortId>    → {"Result":"<AES(camera JSON, scanKey)>"} for the
//      cameras of the settings file (shortId → camera JSON object); unknown id → 404 {"Error":"unknown id"}.
// The cipher matches the app's util.Crypto: AES/ECB/PKCS5Padding, key = the first 16 bytes of the key's
// UTF-8 (zero-padded), Base64 without line breaks.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class VendorServer {

    private static final String SCAN_PREFIX = "/pluginqrcode/scanipc/";

    private static Map<String, Object> settings;

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: java VendorServer.java <port> <settings.json>");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        settings = asMap(new Json(new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8)).parse());
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", VendorServer::handle);
        server.start();
        System.out.println("VendorServer listening on port " + port);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        exchange.getRequestBody().readAllBytes();
        int status;
        String body;
        try {
            String versionPath = "/" + stripSlash(String.valueOf(settings.getOrDefault("versionPath", "version.json")));
            if ("GET".equals(method) && path.equals(versionPath)) {
                Map<String, Object> reply = new LinkedHashMap<String, Object>();
                reply.put("Status", settings.getOrDefault("status", 1.0));
                reply.put("Data", settings.getOrDefault("version", ""));
                reply.put("Url", settings.getOrDefault("url", ""));
                status = 200;
                body = Json.write(reply);
            } else if ("POST".equals(method) && path.startsWith(SCAN_PREFIX) && path.indexOf('/', SCAN_PREFIX.length()) > 0) {
                String shortId = path.substring(path.lastIndexOf('/') + 1);
                Object camera = findCamera(shortId);
                if (camera == null) {
                    status = 404;
                    body = "{\"Error\":\"unknown id\"}";
                } else {
                    String key = String.valueOf(settings.getOrDefault("scanKey", ""));
                    status = 200;
                    body = "{\"Result\":" + Json.write(encrypt(Json.write(camera), key)) + "}";
                }
            } else {
                status = 404;
                body = "{\"Error\":\"not found\"}";
            }
        } catch (Exception e) {
            status = 500;
            body = "{\"Error\":" + Json.write(String.valueOf(e)) + "}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        System.out.println(method + " " + path + " -> " + status);
    }

    // the scanned code starts with "!"; the settings may list it with or without
    private static Object findCamera(String shortId) {
        Object cameras = settings.get("cameras");
        if (!(cameras instanceof Map) || shortId.isEmpty()) {
            return null;
        }
        Map<String, Object> map = asMap(cameras);
        if (map.containsKey(shortId)) {
            return map.get(shortId);
        }
        return map.get(shortId.startsWith("!") ? shortId.substring(1) : "!" + shortId);
    }

    static String encrypt(String text, String key) throws Exception {
        byte[] keyBytes = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String stripSlash(String path) {
        return path.startsWith("/") ? path.substring(1) : path;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object value) {
        if (!(value instanceof Map)) {
            throw new IllegalArgumentException("settings: a JSON object was expected");
        }
        return (Map<String, Object>) value;
    }

    // a small JSON reader / writer: objects, arrays, strings, numbers, true / false / null
    static class Json {
        private final String s;
        private int i = 0;

        Json(String s) {
            this.s = s;
        }

        Object parse() {
            Object value = value();
            space();
            if (i != s.length()) {
                throw error();
            }
            return value;
        }

        private Object value() {
            space();
            if (i >= s.length()) {
                throw error();
            }
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<String, Object>();
                i++;
                space();
                if (peek('}')) {
                    return map;
                }
                do {
                    space();
                    String name = string();
                    space();
                    expect(':');
                    map.put(name, value());
                    space();
                } while (peek(','));
                expect('}');
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<Object>();
                i++;
                space();
                if (peek(']')) {
                    return list;
                }
                do {
                    list.add(value());
                    space();
                } while (peek(','));
                expect(']');
                return list;
            }
            if (c == '"') {
                return string();
            }
            for (String word : new String[]{"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            if (start == i) {
                throw error();
            }
            return Double.valueOf(s.substring(start, i));
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (i < s.length() && s.charAt(i) != '"') {
                char c = s.charAt(i++);
                if (c == '\\') {
                    char e = s.charAt(i++);
                    switch (e) {
                        case 'n': sb.append('\n'); break;
                        case 't': sb.append('\t'); break;
                        case 'r': sb.append('\r'); break;
                        case 'b': sb.append('\b'); break;
                        case 'f': sb.append('\f'); break;
                        case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                        default: sb.append(e);
                    }
                } else {
                    sb.append(c);
                }
            }
            expect('"');
            return sb.toString();
        }

        private void space() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private boolean peek(char c) {
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!peek(c)) {
                throw error();
            }
        }

        private IllegalArgumentException error() {
            return new IllegalArgumentException("settings: bad JSON at offset " + i);
        }

        static String write(Object value) {
            if (value == null) {
                return "null";
            }
            if (value instanceof Double) {
                double d = (Double) value;
                return d == Math.rint(d) && !Double.isInfinite(d) ? String.valueOf((long) d) : String.valueOf(d);
            }
            if (value instanceof Number || value instanceof Boolean) {
                return String.valueOf(value);
            }
            if (value instanceof Map) {
                StringBuilder sb = new StringBuilder("{");
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    if (sb.length() > 1) {
                        sb.append(',');
                    }
                    sb.append(write(String.valueOf(entry.getKey()))).append(':').append(write(entry.getValue()));
                }
                return sb.append('}').toString();
            }
            if (value instanceof List) {
                StringBuilder sb = new StringBuilder("[");
                for (Object item : (List<?>) value) {
                    if (sb.length() > 1) {
                        sb.append(',');
                    }
                    sb.append(write(item));
                }
                return sb.append(']').toString();
            }
            StringBuilder sb = new StringBuilder("\"");
            for (char c : value.toString().toCharArray()) {
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            return sb.append('"').toString();
        }
    }
}
