// Stand-in for the app's backend (a test helper, not the real server): one request as the app sent it.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The fields of a POST to /api/&lt;endpoint&gt;: form-urlencoded, multipart/form-data (text parts
 * and file parts) or a JSON body; the query string counts as fields too.
 */
public final class Request {

    /** A file part of a multipart body, kept as bytes. */
    public static final class FilePart {
        public final String name;
        public final String filename;
        public final String contentType;
        public final byte[] bytes;

        FilePart(String name, String filename, String contentType, byte[] bytes) {
            this.name = name;
            this.filename = filename;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private final String endpoint;
    private final Map<String, List<String>> fields = new LinkedHashMap<>();
    private final Map<String, FilePart> files = new LinkedHashMap<>();
    private JsonElement json;

    Request(String endpoint) {
        this.endpoint = endpoint;
    }

    /** The path after /api/, e.g. "loginaminty". */
    public String endpoint() {
        return endpoint;
    }

    /** The first value of a field, or null when it was not sent. */
    public String get(String name) {
        List<String> values = fields.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    /** The values of the array fields prefix[0], prefix[1], ... (and prefix[]) in index order. */
    public List<String> list(String prefix) {
        TreeMap<Integer, String> indexed = new TreeMap<>();
        List<String> result = new ArrayList<>();
        Pattern pattern = Pattern.compile(Pattern.quote(prefix) + "\\[(\\d*)\\]");
        for (Map.Entry<String, List<String>> field : fields.entrySet()) {
            Matcher m = pattern.matcher(field.getKey());
            if (!m.matches()) {
                continue;
            }
            if (m.group(1).isEmpty()) {
                result.addAll(field.getValue());
            } else {
                indexed.put(Integer.valueOf(m.group(1)), field.getValue().get(0));
            }
        }
        result.addAll(0, indexed.values());
        return result;
    }

    /** The file part of that name, or null. */
    public FilePart file(String name) {
        return files.get(name);
    }

    /** The JSON body, or null when the body was not JSON. */
    public JsonElement json() {
        return json;
    }

    @Override
    public String toString() {
        return endpoint + " " + fields + (files.isEmpty() ? "" : " files " + files.keySet());
    }

    static Request read(HttpExchange exchange, String endpoint) throws IOException {
        Request req = new Request(endpoint);
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            req.parseForm(query);
        }
        byte[] body = readAll(exchange.getRequestBody());
        if (body.length == 0) {
            return req;
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        String lower = type.toLowerCase();
        if (lower.startsWith("multipart/")) {
            req.parseMultipart(body, parameter(type, "boundary"));
        } else if (lower.contains("json") || startsLikeJson(body)) {
            req.json = JsonParser.parseString(new String(body, charset(type)));
            if (req.json.isJsonObject()) {
                for (Map.Entry<String, JsonElement> member : req.json.getAsJsonObject().entrySet()) {
                    if (member.getValue().isJsonPrimitive()) {
                        req.add(member.getKey(), member.getValue().getAsString());
                    }
                }
            }
        } else {
            req.parseForm(new String(body, StandardCharsets.UTF_8));
        }
        return req;
    }

    private void add(String name, String value) {
        fields.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
    }

    private void parseForm(String form) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            add(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private void parseMultipart(byte[] body, String boundary) {
        if (boundary == null) {
            return;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start = skipLineEnd(body, start);
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            } else if (end >= 1 && body[end - 1] == '\n') {
                end -= 1;
            }
            parsePart(body, start, end);
            at = next;
        }
    }

    private void parsePart(byte[] body, int start, int end) {
        int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
        if (headerEnd < 0 || headerEnd > end) {
            return;
        }
        String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
        byte[] content = new byte[end - headerEnd - 4];
        System.arraycopy(body, headerEnd + 4, content, 0, content.length);
        String disposition = null;
        String contentType = null;
        for (String line : headers.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String header = line.substring(0, colon).trim();
            if (header.equalsIgnoreCase("Content-Disposition")) {
                disposition = line.substring(colon + 1);
            } else if (header.equalsIgnoreCase("Content-Type")) {
                contentType = line.substring(colon + 1).trim();
            }
        }
        String name = disposition == null ? null : parameter(disposition, "name");
        if (name == null) {
            return;
        }
        String filename = parameter(disposition, "filename");
        if (filename != null) {
            files.put(name, new FilePart(name, filename, contentType, content));
        } else {
            add(name, new String(content, charset(contentType)));
        }
    }

    /** A parameter of a header value, e.g. boundary=... or name="...". */
    private static String parameter(String header, String key) {
        Matcher m = Pattern.compile("(?:^|[;\\s])" + key + "=(\"([^\"]*)\"|[^;\\s]*)", Pattern.CASE_INSENSITIVE).matcher(header);
        if (!m.find()) {
            return null;
        }
        return m.group(2) != null ? m.group(2) : m.group(1);
    }

    private static Charset charset(String contentType) {
        String name = contentType == null ? null : parameter(contentType, "charset");
        try {
            return name == null ? StandardCharsets.UTF_8 : Charset.forName(name);
        } catch (RuntimeException unknown) {
            return StandardCharsets.UTF_8;
        }
    }

    private static boolean startsLikeJson(byte[] body) {
        for (byte b : body) {
            if (!Character.isWhitespace(b)) {
                return b == '{' || b == '[';
            }
        }
        return false;
    }

    private static int skipLineEnd(byte[] body, int at) {
        if (at < body.length && body[at] == '\r') {
            at++;
        }
        if (at < body.length && body[at] == '\n') {
            at++;
        }
        return at;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
