// Stand-in for the app's server: the in-memory state (users, cloud disks with folder trees,
// shares, tasks, friendships) and its helpers, loaded fresh from seed.json. Not the real service.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;

final class Model {
    static final long DAY = 24L * 3600 * 1000;

    static final class User {
        String userId, deviceId, signLogin, loginName = "", password = "", phone = "", userName = "",
                headingUrl = "", userType = "0", userStatus = "0", hxPassword;
        long flowTotal, created, usedBytes;
        int flowDays;
        final Map<String, String> phoneBook = new LinkedHashMap<>(); // synced number -> contact name
    }

    static final class Node {
        String id, name;
        boolean folder;
        long size, created;
        Node parent;
        final List<Node> kids = new ArrayList<>();

        String path() { return parent == null ? "/" : (parent.parent == null ? "" : parent.path()) + "/" + name; }
        boolean within(Node top) { for (Node n = this; n != null; n = n.parent) if (n == top) return true; return false; }
        long total() { long s = folder ? 0 : size; for (Node k : kids) s += k.total(); return s; }
        int files() { int c = folder ? 0 : 1; for (Node k : kids) c += k.files(); return c; }
    }

    static final class Disk { String token, userId, cloudCode, cloudUserId, quotaTotal; Node root; }

    static final class Share { String token, userId, diskToken, nodeId, toUserId, toShareType; long time, end; int count; }

    static final class Item { String nodeId, name; boolean folder; }

    static final class Detail {
        String id, name, nodeId, message = "等待中";
        boolean folder, missing; // missing: the source was already gone when the list was built
        long size;
        int status;
        final List<Detail> kids = new ArrayList<>();
    }

    static final class Task {
        String id, userId, fromToken, toToken, toPath, fromCloudName, fromCloudUserId, toCloudName, toCloudUserId;
        final List<Item> items = new ArrayList<>();
        List<Detail> details = new ArrayList<>();
        int status, fileNum, ok, fail;
        long created, started, ended;
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>(); // signLogin -> userId
    final Map<String, Disk> disks = new LinkedHashMap<>();
    final Map<String, Share> shares = new LinkedHashMap<>();
    final Map<String, Task> tasks = new LinkedHashMap<>();
    final Set<String> requests = new HashSet<>(); // "from>to"
    final Set<String> friends = new HashSet<>();  // "a|b" with a < b
    final Map<String, byte[]> blobs = new HashMap<>();
    final Map<String, JsonObject> cloudTypes = new LinkedHashMap<>();
    final JsonArray cloudSoft, cloudHard;
    final JsonObject quota, visitor;
    final JsonArray template;
    private final SimpleDateFormat minuteFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm"), dayFmt = new SimpleDateFormat("yyyy-MM-dd");
    private final Random random = new Random();
    private int seq = 100;
    private int userSeq = 2000, taskSeq = 10000;

    Model() {
        JsonObject seed;
        try (InputStream in = Model.class.getResourceAsStream("/standin/server/seed.json")) {
            if (in == null) throw new IllegalStateException("seed.json not on the classpath");
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        cloudSoft = seed.getAsJsonArray("cloudSoft");
        cloudHard = seed.getAsJsonArray("cloudHard");
        for (JsonArray a : Arrays.asList(cloudSoft, cloudHard))
            for (JsonElement e : a) cloudTypes.put(str(e.getAsJsonObject(), "cloudCode"), e.getAsJsonObject());
        quota = seed.getAsJsonObject("quota");
        visitor = seed.getAsJsonObject("visitor");
        template = seed.getAsJsonArray("diskTemplate");
        long now = now();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.userId = str(o, "userId");
            u.deviceId = str(o, "deviceId");
            u.loginName = str(o, "loginName");
            u.password = str(o, "password");
            u.phone = str(o, "phone");
            u.userName = str(o, "userName");
            u.headingUrl = str(o, "headingUrl");
            u.userStatus = "1";
            u.userType = "1";
            u.hxPassword = "hx" + Integer.toHexString(random.nextInt());
            u.flowTotal = parseSize(str(o, "flowTotal"));
            u.flowDays = o.get("flowDays").getAsInt();
            u.created = now - o.get("daysAgo").getAsInt() * DAY;
            u.usedBytes = parseSize(str(o, "flowUsed"));
            users.put(u.userId, u);
            List<Disk> own = new ArrayList<>();
            for (JsonElement d : o.getAsJsonArray("disks")) {
                JsonObject dj = d.getAsJsonObject();
                Disk disk = newDisk(u, str(dj, "cloudCode"));
                if (dj.has("extra")) addEntries(disk, dj.getAsJsonArray("extra"), now - DAY);
                own.add(disk);
            }
            if (o.has("shares")) for (JsonElement s : o.getAsJsonArray("shares")) {
                JsonObject sj = s.getAsJsonObject();
                Disk disk = own.get(sj.get("disk").getAsInt());
                Node n = byPath(disk, str(sj, "path"));
                if (n == null) throw new IllegalStateException("seed share path missing: " + str(sj, "path"));
                Share sh = newShare(u, disk, n, "all", "0", now - sj.get("hoursAgo").getAsLong() * 3600_000L);
                sh.count = sj.get("count").getAsInt();
            }
        }
        for (JsonElement e : seed.getAsJsonArray("friends")) friends.add(pair(e.getAsJsonArray().get(0).getAsString(), e.getAsJsonArray().get(1).getAsString()));
        for (JsonElement e : seed.getAsJsonArray("requests")) requests.add(e.getAsJsonArray().get(0).getAsString() + ">" + e.getAsJsonArray().get(1).getAsString());
    }

    static String str(JsonObject o, String k) { return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : ""; }

    long now() { return System.currentTimeMillis(); }
    String id(String prefix) { return prefix + (++seq); }
    String minute(long t) { return t <= 0 ? "" : minuteFmt.format(new Date(t)); }
    String day(long t) { return dayFmt.format(new Date(t)); }
    String taskId() { return String.valueOf(++taskSeq); }
    String newToken() { return UUID.randomUUID().toString().replace("-", ""); }
    static String pair(String a, String b) { return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a; }

    User newVisitor(String deviceId) {
        User u = new User();
        u.userId = String.valueOf(++userSeq);
        u.deviceId = deviceId;
        u.userName = "游客" + u.userId;
        u.hxPassword = "hx" + Integer.toHexString(random.nextInt());
        u.flowTotal = parseSize(str(visitor, "flowTotal"));
        u.flowDays = visitor.get("flowDays").getAsInt();
        u.created = now();
        users.put(u.userId, u);
        return u;
    }

    Disk newDisk(User u, String cloudCode) {
        Disk d = new Disk();
        d.token = id("ct");
        d.userId = u.userId;
        d.cloudCode = cloudCode;
        int n = 1;
        for (Disk o : disks.values()) if (o.userId.equals(u.userId) && o.cloudCode.equals(cloudCode)) n++;
        String account = u.loginName.isEmpty() ? "user" + u.userId : u.loginName;
        d.cloudUserId = account + (n > 1 ? "_" + n : "") + "@" + cloudCode;
        d.quotaTotal = quota.has(cloudCode) ? str(quota, cloudCode) : str(quota, "default");
        d.root = node("", true, 0, now());
        disks.put(d.token, d);
        addEntries(d, template, now());
        return d;
    }

    /** Adds {"path":..., "size":...} entries (no size = folder), creating parent folders as needed. */
    void addEntries(Disk d, JsonArray entries, long time) {
        for (JsonElement e : entries) {
            JsonObject o = e.getAsJsonObject();
            Node parent = d.root;
            String[] parts = str(o, "path").substring(1).split("/");
            for (int i = 0; i < parts.length; i++) {
                boolean last = i == parts.length - 1, folder = !last || !o.has("size");
                Node k = child(parent, parts[i]);
                if (k == null) {
                    k = node(parts[i], folder, folder ? 0 : parseSize(str(o, "size")), time);
                    attach(parent, k);
                }
                parent = k;
            }
        }
    }

    Node node(String name, boolean folder, long size, long time) {
        Node n = new Node();
        n.id = id("f");
        n.name = name;
        n.folder = folder;
        n.size = size;
        n.created = time;
        return n;
    }

    static void attach(Node parent, Node n) { n.parent = parent; parent.kids.add(n); }
    static Node child(Node folder, String name) { for (Node k : folder.kids) if (k.name.equals(name)) return k; return null; }

    static Node find(Node n, String id) {
        if (n.id.equals(id)) return n;
        for (Node k : n.kids) { Node f = find(k, id); if (f != null) return f; }
        return null;
    }

    static Node byPath(Disk d, String path) {
        Node n = d.root;
        for (String p : path.split("/")) if (!p.isEmpty() && (n = child(n, p)) == null) return null;
        return n;
    }

    /** "a.txt" -> "a(1).txt" ... until no sibling has that name. */
    static String freeName(Node folder, String name) {
        if (child(folder, name) == null) return name;
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name, ext = dot > 0 ? name.substring(dot) : "";
        for (int i = 1; ; i++) if (child(folder, base + "(" + i + ")" + ext) == null) return base + "(" + i + ")" + ext;
    }

    Share newShare(User u, Disk d, Node n, String toUserId, String toShareType, long time) {
        Share s = new Share();
        s.token = id("s");
        s.userId = u.userId;
        s.diskToken = d.token;
        s.nodeId = n.id;
        s.toUserId = toUserId;
        s.toShareType = toShareType;
        s.time = time;
        s.end = time + 7 * DAY;
        shares.put(s.token, s);
        return s;
    }

    /** The share's node, or null when the disk or the node is gone or the share expired. */
    Node shareNode(Share s) {
        Disk d = disks.get(s.diskToken);
        return d == null || s.end <= now() ? null : find(d.root, s.nodeId);
    }

    /** Relation of other as seen by me: 0 none, 1 I requested, 3 friends, 4 it is me. */
    int friendStatus(User me, User other) {
        if (me == null) return 0;
        if (me == other) return 4;
        if (friends.contains(pair(me.userId, other.userId))) return 3;
        return requests.contains(me.userId + ">" + other.userId) ? 1 : 0;
    }

    JsonObject cloudType(String code) {
        JsonObject t = cloudTypes.get(code);
        return t != null ? t : new JsonObject();
    }

    static int mediaType(Node n) { return n.folder ? 100 : mediaType(n.name); }

    static int mediaType(String name) {
        int dot = name.lastIndexOf('.');
        String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
        String[][] kinds = {{}, {"jpg", "jpeg", "png", "gif", "bmp", "webp", "heic"}, {"mp3", "wav", "flac", "aac", "ogg", "m4a", "wma", "ape"},
                {"mp4", "avi", "mkv", "mov", "wmv", "flv", "rmvb", "3gp", "m4v"}, {"txt", "rtf", "md", "log", "xml", "json", "html", "htm", "epub"},
                {"zip", "rar", "7z", "tar", "gz", "bz2", "xz"}, {"pdf"}, {"doc", "docx", "wps", "odt"}, {"xls", "xlsx", "et", "ods", "csv"},
                {"ppt", "pptx", "dps", "odp"}, {"apk", "exe", "ipa", "msi", "dmg"}};
        for (int i = 1; i < kinds.length; i++) if (Arrays.asList(kinds[i]).contains(ext)) return i;
        return 0;
    }

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    static String human(long bytes) {
        double v = bytes;
        int u = 0;
        while (v >= 1024 && u < UNITS.length - 1) { v /= 1024; u++; }
        String s = u == 0 ? String.valueOf(bytes) : String.format(Locale.ROOT, "%.1f", v);
        return (s.endsWith(".0") ? s.substring(0, s.length() - 2) : s) + UNITS[u];
    }

    static long parseSize(String s) {
        if (s.isEmpty()) return 0;
        String t = s.trim().toUpperCase(Locale.ROOT);
        for (int u = UNITS.length - 1; u >= 0; u--)
            if (t.endsWith(UNITS[u])) return (long) (Double.parseDouble(t.substring(0, t.length() - UNITS[u].length()).trim()) * Math.pow(1024, u));
        return Long.parseLong(t);
    }
}
