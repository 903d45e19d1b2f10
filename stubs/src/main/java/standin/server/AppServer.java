// Stand-in for the app's server: HTTP plumbing (JDK HttpServer on 127.0.0.1) for the in-memory
// service in Api/Model. POST /app/<path> with form or multipart params answers
// {"status":1,"data":...} or {"status":0,"message":...}; GET /files/<id>, /grant/<token> and
// /icons/<name>.png serve avatars, the grant page and cloud icons. Not the real service.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AppServer {
    static final class Upload { String filename; byte[] bytes; }

    static final class Req {
        final Map<String, String> params = new HashMap<>();
        final Map<String, Upload> files = new HashMap<>();
        Model.User user;
        String message = "操作成功";
    }

    private static final Pattern DISPOSITION = Pattern.compile("(?i)(?:^|[;\\s])(name|filename)\\s*=\\s*(?:\"([^\"]*)\"|([^;\\s]*))");
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final Model model = new Model();
    private final Api api;
    private final String url;

    private AppServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        url = "http://127.0.0.1:" + http.getAddress().getPort();
        api = new Api(model, url);
        http.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (RuntimeException e) {
                send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                ex.close();
            }
        });
        http.setExecutor(pool);
        http.start();
    }

    /** Starts a fresh, independent instance on 127.0.0.1 (port 0 = any free port). */
    public static AppServer start(int port) {
        try {
            return new AppServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** "http://127.0.0.1:<port>" */
    public String url() { return url; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        AppServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.url());
        new CountDownLatch(1).await();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
        if (path.startsWith("/app/")) {
            JsonObject out = new JsonObject();
            try {
                if (!"POST".equals(method)) throw new Api.Fail("请使用POST请求");
                Req r = parse(ex);
                Object data;
                synchronized (model) {
                    String token = r.params.get("signLogin");
                    String userId = token == null ? null : model.tokens.get(token.trim());
                    r.user = userId == null ? null : model.users.get(userId);
                    data = api.call(path.substring(5), r);
                }
                out.addProperty("status", 1);
                out.addProperty("message", r.message);
                if (data != null) out.add("data", data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data));
            } catch (Api.Fail f) {
                out = new JsonObject();
                out.addProperty("status", 0);
                out.addProperty("message", f.getMessage());
            } catch (RuntimeException e) {
                out = new JsonObject();
                out.addProperty("status", 0);
                out.addProperty("message", "服务器内部错误：" + e);
            }
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String[] seg = path.split("/");
        if ("GET".equals(method) && seg.length == 3 && seg[1].equals("files")) {
            byte[] b;
            synchronized (model) { b = model.blobs.get(seg[2].replaceFirst("\\.jpg$", "")); }
            if (b != null) { send(ex, 200, "image/jpeg", b); return; }
        } else if ("GET".equals(method) && seg.length == 3 && seg[1].equals("grant")) {
            String html;
            synchronized (model) {
                Model.Disk d = model.disks.get(seg[2]);
                html = d == null ? null : "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                        + "<title>授权成功</title></head><body><h2>授权成功</h2><p>" + esc(Model.str(model.cloudType(d.cloudCode), "cloudName"))
                        + " 账号 " + esc(d.cloudUserId) + " 已授权，请返回应用查看我的网盘。</p></body></html>";
            }
            if (html != null) { send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8)); return; }
        } else if ("GET".equals(method) && seg.length == 3 && seg[1].equals("icons") && seg[2].endsWith(".png")) {
            send(ex, 200, "image/png", icon(seg[2]));
            return;
        }
        send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    /** A plain 48x48 square whose colour follows the name. */
    private static byte[] icon(String name) throws IOException {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.9f);
        for (int x = 0; x < 48; x++) for (int y = 0; y < 48; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) form(query, r.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = Optional.ofNullable(ex.getRequestHeaders().getFirst("Content-Type")).orElse("");
        if (type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            Matcher b = Pattern.compile("(?i)boundary=(?:\"([^\"]+)\"|([^;\\s]+))").matcher(type);
            if (!b.find()) throw new Api.Fail("请求格式错误：缺少boundary");
            multipart(body, b.group(1) != null ? b.group(1) : b.group(2), r);
        } else {
            form(new String(body, StandardCharsets.UTF_8), r.params);
        }
        return r;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void form(String s, Map<String, String> into) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            try {
                into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                throw new Api.Fail("请求格式错误：参数编码无效");
            }
        }
    }

    /** Minimal RFC 7578 parser: parts with a filename become uploads, the rest params (UTF-8). */
    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] dash = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, dash, 0);
        if (pos < 0) throw new Api.Fail("请求格式错误：multipart");
        pos += dash.length;
        while (true) {
            if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') return; // closing delimiter
            int headStart = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
            int headEnd = headStart < 0 ? -1 : indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            int end = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
            if (end < 0) throw new Api.Fail("请求格式错误：multipart");
            String name = null, filename = null;
            for (String h : new String(body, headStart + 2, Math.max(0, headEnd - headStart - 2), StandardCharsets.UTF_8).split("\r\n")) {
                if (!h.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) continue;
                Matcher mm = DISPOSITION.matcher(h.substring(h.indexOf(':') + 1));
                while (mm.find()) {
                    String v = (mm.group(2) != null ? mm.group(2) : mm.group(3)).replace("%22", "\"").replace("%0D", "\r").replace("%0A", "\n");
                    if (mm.group(1).equalsIgnoreCase("name")) name = v; else filename = v;
                }
            }
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, end);
            if (name != null) {
                if (filename != null) {
                    Upload u = new Upload();
                    u.filename = filename;
                    u.bytes = content;
                    r.files.put(name, u);
                } else r.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = end + delim.length;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }
}
