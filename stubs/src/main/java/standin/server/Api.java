// Stand-in for the app's server: the /app/<path> handlers. Every answer is computed from the
// in-memory Model and the request. Not the real service.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import standin.server.Model.*;

import java.util.*;
import java.util.function.Function;

final class Api {
    static final class Fail extends RuntimeException { Fail(String m) { super(m); } }

    private static final String[] TASK_LABELS = {"等待中", "进行中", "已取消", "已完成", "失败", "失败，可重试", "失败，可重试"};
    private final Model m;
    private final String base;

    Api(Model m, String base) { this.m = m; this.base = base; }

    Object call(String path, AppServer.Req r) {
        switch (path) {
            case "visitorByDevice": return visitorByDevice(r);
            case "currentUserInfo": return user(me(r));
            case "mUserInfo": return improveUserInfo(r);
            case "mUserName": { User u = me(r); u.userName = p(r, "userName"); r.message = "昵称修改成功"; return user(u); }
            case "mPhone": return modifyPhone(r);
            case "mPassword": return modifyPassword(r);
            case "uploadHeadImage": return uploadHeadImage(r);
            case "cloudTypeList": return obj("cloudSoft", icons(m.cloudSoft), "cloudHard", icons(m.cloudHard));
            case "grant": return grant(r);
            case "myCloud": return myCloud(r);
            case "cancelGrant": { Disk d = disk(r, "cloudTokenId"); m.disks.remove(d.token); r.message = "已取消授权"; return null; }
            case "fileList": return fileList(r);
            case "newFolder": return newFolder(r);
            case "renameFile": return renameFile(r);
            case "delFile": return delFile(r);
            case "upload": return upload(r);
            case "moveFile": return moveFile(r);
            case "storeShareFile": return storeShareFile(r);
            case "cmTaskList": return taskList(r);
            case "cmTaskOption": return taskOption(r);
            case "cmTaskFileList": return taskFileList(r);
            case "shareMyFile": return shareMyFile(r);
            case "shareToAllFile": return shareToAll(r);
            case "shareFileList": return shareFileList(r);
            case "usersByName": return usersByName(r);
            case "synchPhoneContact": return syncContacts(r);
            case "requestFriend": return requestFriend(r);
            case "requestFriendList": return requestFriendList(r);
            case "confirmFriend": return confirmFriend(r);
            default: throw new Fail("接口不存在：" + path);
        }
    }

    // ---- request helpers ----

    static String opt(AppServer.Req r, String k) { String v = r.params.get(k); return v == null ? "" : v.trim(); }

    static String p(AppServer.Req r, String k) {
        String v = opt(r, k);
        if (v.isEmpty()) throw new Fail("缺少参数：" + k);
        return v;
    }

    static int num(AppServer.Req r, String k) {
        try {
            int v = Integer.parseInt(p(r, k));
            if (v >= 1) return v;
        } catch (NumberFormatException ignored) { }
        throw new Fail("参数错误：" + k);
    }

    static User me(AppServer.Req r) {
        if (r.user == null) throw new Fail(opt(r, "signLogin").isEmpty() ? "请先登录" : "登录已失效，请重新登录");
        return r.user;
    }

    Disk disk(AppServer.Req r, String key) {
        Disk d = m.disks.get(p(r, key));
        if (d == null || !d.userId.equals(me(r).userId)) throw new Fail("网盘不存在或未授权");
        return d;
    }

    /** By id first, then by path; the root when both are empty. */
    static Node locate(Disk d, String id, String path) {
        Node n = id.isEmpty() ? null : Model.find(d.root, id);
        if (n == null && !path.isEmpty()) n = Model.byPath(d, path);
        return n == null && id.isEmpty() && path.isEmpty() ? d.root : n;
    }

    static Node folder(Node n, String missing) {
        if (n == null) throw new Fail(missing);
        if (!n.folder) throw new Fail("不是文件夹：" + n.name);
        return n;
    }

    static String[] split(String s) { return s.split("\\|", -1); }

    static String validName(String name) {
        if (name.contains("/") || name.contains("\\") || name.equals(".") || name.equals("..")) throw new Fail("文件名不合法");
        return name;
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v)
                    : new JsonPrimitive(v == null ? "" : v.toString()));
        }
        return o;
    }

    /** pageNum from 1, pageCount per page, maxPage = max(1, ceil(total / pageCount)). */
    static <T> JsonObject page(List<T> all, AppServer.Req r, String key, boolean withCurrent, Function<T, JsonElement> f) {
        int count = num(r, "pageCount"), num = num(r, "pageNum");
        JsonArray list = new JsonArray();
        for (long i = (long) (num - 1) * count; i < Math.min(all.size(), (long) num * count); i++) list.add(f.apply(all.get((int) i)));
        JsonObject o = withCurrent ? obj("currentPage", num) : new JsonObject();
        o.addProperty("maxPage", Math.max(1, (all.size() + count - 1) / count));
        o.add(key, list);
        return o;
    }

    static List<Node> sorted(Node folder) {
        List<Node> l = new ArrayList<>(folder.kids);
        l.sort(Comparator.comparing((Node n) -> !n.folder).thenComparing(n -> n.name.toLowerCase(Locale.ROOT)).thenComparing(n -> n.name));
        return l;
    }

    String abs(String url) { return url.startsWith("/") ? base + url : url; }
    static String hx(User u) { return "hx" + u.userId; }

    // ---- users ----

    JsonObject user(User u) {
        long pct = u.flowTotal <= 0 ? 0 : Math.round(u.usedBytes * 100.0 / u.flowTotal);
        return obj("huanXinUserName", hx(u), "huanXinPassword", u.hxPassword, "flowEndTime", m.day(u.created + u.flowDays * Model.DAY),
                "flowPercent", pct + "%", "flowValue", Model.human(u.usedBytes), "headingUrl", u.headingUrl, "loginName", u.loginName,
                "phone", u.phone, "signLogin", u.signLogin, "userStatus", u.userStatus, "tFlowValue", Model.human(u.flowTotal),
                "userName", u.userName, "userType", u.userType);
    }

    private Object visitorByDevice(AppServer.Req r) {
        String device = p(r, "deviceId");
        User u = null;
        for (User x : m.users.values()) if (device.equals(x.deviceId)) u = x;
        if (u == null) u = m.newVisitor(device);
        if (u.signLogin != null) m.tokens.remove(u.signLogin);
        u.signLogin = m.newToken();
        m.tokens.put(u.signLogin, u.userId);
        r.message = "登录成功";
        return user(u);
    }

    private void checkPhone(User u, String phone) {
        if (!phone.matches("1\\d{10}")) throw new Fail("请输入正确的手机号码");
        for (User o : m.users.values()) if (o != u && o.phone.equals(phone)) throw new Fail("该手机号已被其他用户绑定");
    }

    private Object improveUserInfo(AppServer.Req r) {
        User u = me(r);
        String login = p(r, "loginName"), pw = p(r, "password"), cpw = p(r, "cPassword"), phone = p(r, "phone"), name = p(r, "userName");
        if (!pw.equals(cpw)) throw new Fail("两次输入的密码不一致");
        for (User o : m.users.values()) if (o != u && o.loginName.equalsIgnoreCase(login)) throw new Fail("用户名已被占用");
        checkPhone(u, phone);
        u.loginName = login;
        u.password = pw;
        u.phone = phone;
        u.userName = name;
        u.userStatus = "1";
        u.userType = "1";
        r.message = "资料已完善";
        return user(u);
    }

    private Object modifyPhone(AppServer.Req r) {
        User u = me(r);
        String phone = p(r, "phone");
        checkPhone(u, phone);
        u.phone = phone;
        r.message = "手机号修改成功";
        return user(u);
    }

    private Object modifyPassword(AppServer.Req r) {
        User u = me(r);
        if (!u.password.isEmpty() && !u.password.equals(opt(r, "oldPassword"))) throw new Fail("原密码错误");
        u.password = p(r, "password");
        r.message = "密码修改成功";
        return user(u);
    }

    private Object uploadHeadImage(AppServer.Req r) {
        User u = me(r);
        AppServer.Upload f = r.files.get("headFile");
        if (f == null || f.bytes.length == 0) throw new Fail("请选择头像图片");
        String id = m.id("h");
        m.blobs.put(id, f.bytes);
        u.headingUrl = base + "/files/" + id + ".jpg";
        r.message = "头像上传成功";
        return u.headingUrl;
    }

    // ---- disks and files ----

    private JsonArray icons(JsonArray types) {
        JsonArray out = new JsonArray();
        for (JsonElement e : types) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.addProperty("cloudIcon", abs(Model.str(o, "cloudIcon")));
            out.add(o);
        }
        return out;
    }

    private Object grant(AppServer.Req r) {
        User u = me(r);
        JsonObject type = m.cloudTypes.get(p(r, "cloudCode"));
        if (type == null) throw new Fail("不支持的网盘类型");
        if (type.get("cloudType").getAsInt() != 0) throw new Fail("硬件网盘不能通过授权添加");
        Disk d = m.newDisk(u, Model.str(type, "cloudCode"));
        r.message = "授权成功";
        return base + "/grant/" + d.token;
    }

    JsonObject authDisk(Disk d) {
        JsonObject t = m.cloudType(d.cloudCode);
        return obj("authStatus", 1, "cloudCode", d.cloudCode, "cloudIcon", abs(Model.str(t, "cloudIcon")), "cloudName", Model.str(t, "cloudName"),
                "cloudTokenId", d.token, "cloudUserId", d.cloudUserId, "quotaTotal", d.quotaTotal, "quotaUsed", Model.human(d.root.total()), "userId", d.userId);
    }

    private Object myCloud(AppServer.Req r) {
        User u = me(r);
        JsonArray out = new JsonArray();
        for (Disk d : m.disks.values()) if (d.userId.equals(u.userId)) out.add(authDisk(d));
        return out;
    }

    JsonObject fileBean(Node n) {
        return obj("id", n.id, "name", n.name, "filePath", n.path(), "fileType", n.folder ? 1 : 0, "size", n.folder ? "" : Model.human(n.size),
                "createDate", m.minute(n.created), "iconPath", "", "mediaType", Model.mediaType(n));
    }

    private Object fileList(AppServer.Req r) {
        Disk d = disk(r, "cloudTokenId");
        Node f = folder(locate(d, opt(r, "fileId"), opt(r, "filePath")), "文件夹不存在");
        JsonObject o = obj("currentFileName", f.parent == null ? "" : f.name, "currentPath", f.path());
        for (Map.Entry<String, JsonElement> e : page(sorted(f), r, "fileList", true, this::fileBean).entrySet()) o.add(e.getKey(), e.getValue());
        return o;
    }

    private Object newFolder(AppServer.Req r) {
        Disk d = disk(r, "cloudTokenId");
        Node parent = folder(Model.byPath(d, p(r, "parentFilePath")), "上级文件夹不存在");
        String name = validName(p(r, "fileNewName"));
        if (Model.child(parent, name) != null) throw new Fail("该文件夹下已存在同名文件");
        Node n = m.node(name, true, 0, m.now());
        Model.attach(parent, n);
        r.message = "新建文件夹成功";
        return fileBean(n);
    }

    private Node target(Disk d, AppServer.Req r) {
        String id = opt(r, "fileId"), path = opt(r, "filePath");
        if (id.isEmpty() && path.isEmpty()) throw new Fail("缺少参数：fileId");
        Node n = locate(d, id, path);
        if (n == null) throw new Fail("文件不存在");
        if (n == d.root) throw new Fail("不能操作根目录");
        return n;
    }

    private Object renameFile(AppServer.Req r) {
        Disk d = disk(r, "cloudTokenId");
        Node n = target(d, r);
        String name = validName(p(r, "fileNewName"));
        Node same = Model.child(n.parent, name);
        if (same != null && same != n) throw new Fail("该文件夹下已存在同名文件");
        n.name = name;
        r.message = "重命名成功";
        return fileBean(n);
    }

    private Object delFile(AppServer.Req r) {
        Node n = target(disk(r, "cloudTokenId"), r);
        n.parent.kids.remove(n);
        n.parent = null;
        r.message = "删除成功";
        return null;
    }

    private Object upload(AppServer.Req r) {
        Disk d = disk(r, "toCloudTokenId");
        Node f = folder(Model.byPath(d, p(r, "toFilePath")), "目标文件夹不存在");
        AppServer.Upload up = r.files.get("files");
        if (up == null) throw new Fail("缺少上传文件");
        String name = up.filename.substring(Math.max(up.filename.lastIndexOf('/'), up.filename.lastIndexOf('\\')) + 1).trim();
        if (name.isEmpty()) throw new Fail("文件名不合法");
        Node n = m.node(Model.freeName(f, validName(name)), false, up.bytes.length, m.now());
        Model.attach(f, n);
        r.message = "上传成功";
        return fileBean(n);
    }

    // ---- tasks ----

    private Task newTask(User u, Disk from, Disk to, Node dest) {
        Task t = new Task();
        t.id = m.taskId();
        t.userId = u.userId;
        t.fromToken = from.token;
        t.toToken = to.token;
        t.toPath = dest.path();
        t.fromCloudName = Model.str(m.cloudType(from.cloudCode), "cloudName");
        t.fromCloudUserId = from.cloudUserId;
        t.toCloudName = Model.str(m.cloudType(to.cloudCode), "cloudName");
        t.toCloudUserId = to.cloudUserId;
        t.created = m.now();
        return t;
    }

    private void addItem(Task t, Disk from, Node n, Disk to, Node dest) {
        if (from == to && dest.within(n)) throw new Fail("不能搬到自身或其子文件夹：" + n.name);
        Item it = new Item();
        it.nodeId = n.id;
        it.name = n.name;
        it.folder = n.folder;
        t.items.add(it);
    }

    /** (Re)builds the task's file list from the current source tree and resets its counts. */
    private void snapshot(Task t) {
        Disk from = m.disks.get(t.fromToken);
        t.details = new ArrayList<>();
        for (Item it : t.items) {
            Node n = from == null ? null : Model.find(from.root, it.nodeId);
            Detail d = n != null ? detail(n) : new Detail();
            if (n == null) { d.id = m.id("d"); d.name = it.name; d.nodeId = it.nodeId; d.folder = it.folder; d.missing = true; }
            t.details.add(d);
        }
        t.fileNum = 0;
        for (Detail d : t.details) t.fileNum += files(d);
        t.ok = t.fail = 0;
        t.started = t.ended = 0;
    }

    private Detail detail(Node n) {
        Detail d = new Detail();
        d.id = m.id("d");
        d.name = n.name;
        d.nodeId = n.id;
        d.folder = n.folder;
        d.size = n.size;
        for (Node k : sorted(n)) d.kids.add(detail(k));
        return d;
    }

    static int files(Detail d) { int c = d.folder && !d.missing ? 0 : 1; for (Detail k : d.kids) c += files(k); return c; }

    static void mark(Detail d, boolean onlyPending, int status, String msg) {
        if (!onlyPending || d.status <= 1) { d.status = status; d.message = msg; }
        for (Detail k : d.kids) mark(k, onlyPending, status, msg);
    }

    private Object moveFile(AppServer.Req r) {
        User u = me(r);
        Disk from = disk(r, "fromCloudTokenId"), to = disk(r, "toCloudTokenId");
        String[] ids = split(p(r, "fromFileIds")), names = split(opt(r, "fromFileNames")), paths = split(opt(r, "fromFilePaths"));
        for (String k : new String[]{"fromFileNames", "fromFileTypes", "fromFilePaths"})
            if (!opt(r, k).isEmpty() && split(opt(r, k)).length != ids.length) throw new Fail("参数个数不一致：" + k);
        Node dest = folder(Model.byPath(to, p(r, "toFileId")), "目标文件夹不存在");
        Task t = newTask(u, from, to, dest);
        for (int i = 0; i < ids.length; i++) {
            String path = paths.length == ids.length ? paths[i].trim() : "";
            Node n = ids[i].trim().isEmpty() && path.isEmpty() ? null : locate(from, ids[i].trim(), path);
            if (n == null) throw new Fail("文件不存在：" + (names.length == ids.length ? names[i] : ids[i]));
            if (n == from.root) throw new Fail("不能搬移根目录");
            addItem(t, from, n, to, dest);
        }
        snapshot(t);
        m.tasks.put(t.id, t);
        r.message = "下达任务成功";
        return taskBean(t);
    }

    private Object storeShareFile(AppServer.Req r) {
        User u = me(r);
        Share s = m.shares.get(p(r, "tokenShareId"));
        Node top = s == null ? null : m.shareNode(s);
        if (top == null) throw new Fail("分享不存在或已失效");
        Disk src = m.disks.get(s.diskToken), to = disk(r, "toCloudTokenId");
        String id = opt(r, "fromFileId"), path = opt(r, "fromFilePath");
        Node n = id.isEmpty() && path.isEmpty() ? null : locate(src, id, path);
        if (n == null || !n.within(top)) throw new Fail("分享的文件不存在");
        Node dest = folder(Model.byPath(to, p(r, "toFilePath")), "目标文件夹不存在");
        Task t = newTask(u, src, to, dest);
        addItem(t, src, n, to, dest);
        snapshot(t);
        m.tasks.put(t.id, t);
        s.count++;
        r.message = "转存任务已创建";
        return taskBean(t);
    }

    JsonObject taskBean(Task t) {
        return obj("taskId", t.id, "taskStatus", TASK_LABELS[t.status], "status", t.status, "fromCloudName", t.fromCloudName,
                "fromCloudUserId", t.fromCloudUserId, "toCloudName", t.toCloudName, "toCloudUserId", t.toCloudUserId,
                "createTime", m.minute(t.created), "startTime", m.minute(t.started), "endTime", m.minute(t.ended),
                "fileNum", t.fileNum, "successFileNum", t.ok, "failFileNum", t.fail);
    }

    /** One step: waiting -> running, running -> copied (3 done, 5 a source missing, 4 target disk gone). */
    private void advance(Task t) {
        if (t.status == 0) {
            t.status = 1;
            t.started = m.now();
            for (Detail d : t.details) mark(d, true, 1, "进行中");
        } else if (t.status == 1) {
            Disk to = m.disks.get(t.toToken);
            Node dest = to == null ? null : Model.byPath(to, t.toPath);
            if (dest == null || !dest.folder) {
                t.status = to == null ? 4 : 5;
                for (Detail d : t.details) mark(d, false, t.status, to == null ? "目标网盘不存在" : "目标文件夹不存在");
                t.fail = t.fileNum;
            } else {
                boolean all = true;
                for (Detail d : t.details) all &= copy(t, m.disks.get(t.fromToken), d, dest);
                t.status = all ? 3 : 5;
            }
            t.ended = m.now();
        }
    }

    private boolean copy(Task t, Disk from, Detail d, Node dest) {
        Node src = from == null ? null : Model.find(from.root, d.nodeId);
        if (src == null || src.folder != d.folder) {
            mark(d, false, 5, d.folder ? "源文件夹已不存在" : "源文件已不存在");
            t.fail += files(d);
            return false;
        }
        Node c = m.node(Model.freeName(dest, src.name), src.folder, src.size, m.now());
        Model.attach(dest, c);
        boolean all = true;
        if (d.folder) for (Detail k : d.kids) all &= copy(t, from, k, c);
        else {
            d.size = src.size;
            t.ok++;
            m.users.get(t.userId).usedBytes += src.size;
        }
        d.status = all ? 3 : 5;
        d.message = all ? "成功" : "部分文件失败";
        return all;
    }

    private Task task(AppServer.Req r) {
        Task t = m.tasks.get(p(r, "taskId"));
        if (t == null || !t.userId.equals(me(r).userId)) throw new Fail("任务不存在");
        return t;
    }

    private Object taskList(AppServer.Req r) {
        User u = me(r);
        List<Task> mine = new ArrayList<>();
        for (Task t : m.tasks.values()) if (t.userId.equals(u.userId)) { advance(t); mine.add(0, t); }
        return page(mine, r, "taskList", false, this::taskBean);
    }

    private Object taskOption(AppServer.Req r) {
        String option = p(r, "option");
        Task t = task(r);
        if ("cancel".equals(option)) {
            if (t.status > 1) throw new Fail("该任务当前不能取消");
            t.status = 2;
            t.ended = m.now();
            for (Detail d : t.details) mark(d, true, 2, "已取消");
            r.message = "任务已取消";
        } else if ("retry".equals(option)) {
            if (t.status != 5 && t.status != 6) throw new Fail("只有失败的任务可以重试");
            t.status = 0;
            snapshot(t);
            r.message = "任务已重新开始";
        } else throw new Fail("不支持的操作：" + option);
        return taskBean(t);
    }

    private static Detail findDetail(List<Detail> list, String id) {
        for (Detail d : list) {
            if (d.id.equals(id)) return d;
            Detail f = findDetail(d.kids, id);
            if (f != null) return f;
        }
        return null;
    }

    private Object taskFileList(AppServer.Req r) {
        Task t = task(r);
        String id = opt(r, "taskDetailId");
        List<Detail> list = t.details;
        if (!id.isEmpty()) {
            Detail d = findDetail(t.details, id);
            if (d == null) throw new Fail("任务文件不存在");
            if (!d.folder) throw new Fail("不是文件夹：" + d.name);
            list = d.kids;
        }
        return page(list, r, "taskFileList", true, d -> obj("taskDetailId", d.id, "fileName", d.name, "message", d.message,
                "size", d.folder ? "" : Model.human(d.size), "iconPath", "", "mediaType", d.folder ? 100 : Model.mediaType(d.name),
                "isFolder", d.folder ? 1 : 0, "status", d.status));
    }

    // ---- shares ----

    private String left(long end) {
        long ms = end - m.now();
        if (ms <= 0) return "已过期";
        return ms >= Model.DAY ? ms / Model.DAY + "天" : Math.max(1, ms / 3600_000L) + "小时";
    }

    JsonObject shareBean(Share s, Node n, User me) {
        User owner = m.users.get(s.userId);
        Disk d = m.disks.get(s.diskToken);
        JsonObject t = m.cloudType(d.cloudCode);
        boolean inBook = me != null && !owner.phone.isEmpty() && me.phoneBook.containsKey(owner.phone);
        return obj("cloudCode", d.cloudCode, "cloudIconPath", abs(Model.str(t, "cloudIcon")), "cloudName", Model.str(t, "cloudName"),
                "count", s.count, "enableUse", 1, "endTime", m.minute(s.end), "fileIconPath", "", "fileId", n.id,
                "fileMediaType", Model.mediaType(n), "fileName", n.name, "filePath", n.path(),
                "fileSize", Model.human(n.folder ? n.total() : n.size), "fileType", n.folder ? 1 : 0, "huanXinUserName", hx(owner),
                "shareTime", m.minute(s.time), "shareUserFriendSource", inBook ? 1 : 0, "shareUserFriendStatus", m.friendStatus(me, owner),
                "shareUserHeadingUrl", owner.headingUrl, "shareUserId", owner.userId, "shareUserName", owner.userName,
                "shareUserphone", owner.phone, "shenYuTime", left(s.end), "tokenShareId", s.token);
    }

    private Object shareMyFile(AppServer.Req r) {
        User u = me(r);
        Disk d = disk(r, "cloudTokenId");
        String to = p(r, "toUserId"), type = p(r, "toShareType");
        if ("0".equals(type)) {
            boolean known = "all".equals(to);
            for (User o : m.users.values()) known |= hx(o).equals(to) || o.userId.equals(to);
            if (!known) throw new Fail("分享对象不存在");
        } else if (!"1".equals(type)) throw new Fail("参数错误：toShareType");
        String[] ids = split(p(r, "fileIds")), paths = split(opt(r, "filePaths"));
        for (String k : new String[]{"fileNames", "fileTypes", "filePaths"})
            if (!opt(r, k).isEmpty() && split(opt(r, k)).length != ids.length) throw new Fail("参数个数不一致：" + k);
        List<Node> nodes = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            String path = paths.length == ids.length ? paths[i].trim() : "";
            Node n = ids[i].trim().isEmpty() && path.isEmpty() ? null : locate(d, ids[i].trim(), path);
            if (n == null) throw new Fail("文件不存在");
            if (n == d.root) throw new Fail("不能分享根目录");
            nodes.add(n);
        }
        JsonArray out = new JsonArray();
        for (Node n : nodes) out.add(shareBean(m.newShare(u, d, n, to, type, m.now()), n, u));
        r.message = "分享成功";
        return out;
    }

    private Object shareToAll(AppServer.Req r) {
        User u = me(r);
        String sort = p(r, "sortCode"), q = opt(r, "fileName").toLowerCase(Locale.ROOT);
        if (!sort.equals("0") && !sort.equals("1")) throw new Fail("参数错误：sortCode");
        List<Share> list = new ArrayList<>();
        for (Share s : m.shares.values()) {
            Node n = m.shareNode(s);
            if ("all".equals(s.toUserId) && n != null && n.name.toLowerCase(Locale.ROOT).contains(q)) list.add(s);
        }
        Comparator<Share> byTime = Comparator.comparingLong((Share s) -> s.time).reversed();
        list.sort(sort.equals("1") ? Comparator.comparingInt((Share s) -> s.count).reversed().thenComparing(byTime) : byTime);
        return page(list, r, "shareFileInfos", false, s -> shareBean(s, m.shareNode(s), u));
    }

    private Object shareFileList(AppServer.Req r) {
        User u = me(r);
        Share s = m.shares.get(p(r, "tokenShareId"));
        Node top = s == null ? null : m.shareNode(s);
        if (top == null) throw new Fail("分享不存在或已失效");
        Node n = locate(m.disks.get(s.diskToken), opt(r, "fileId"), opt(r, "filePath"));
        if (n == null || !n.within(top)) throw new Fail("文件夹不存在");
        return page(sorted(folder(n, "文件夹不存在")), r, "shareFiles", true, k -> shareBean(s, k, u));
    }

    // ---- friends ----

    JsonObject contact(User u, User me, String contactName, int source) {
        int st = m.friendStatus(me, u);
        return obj("userId", u.userId, "userName", u.userName, "contactName", contactName, "loginName", u.loginName, "phone", u.phone,
                "headingUrl", u.headingUrl, "huanXinUserName", hx(u), "status", st == 4 ? 0 : st, "source", source);
    }

    private JsonObject contact(User u, User me) {
        String name = u.phone.isEmpty() ? null : me.phoneBook.get(u.phone);
        return contact(u, me, name == null ? "" : name, name == null ? 0 : 1);
    }

    private Object usersByName(AppServer.Req r) {
        User me = me(r);
        String q = p(r, "userName").toLowerCase(Locale.ROOT);
        JsonArray phoneUsers = new JsonArray(), others = new JsonArray();
        for (User u : m.users.values()) {
            if (u == me || !(u.userName.toLowerCase(Locale.ROOT).contains(q) || u.phone.contains(q))) continue;
            JsonObject c = contact(u, me);
            (c.get("source").getAsInt() == 1 ? phoneUsers : others).add(c);
        }
        return obj("phoneUsers", phoneUsers, "users", others);
    }

    private Object syncContacts(AppServer.Req r) {
        User me = me(r);
        JsonArray in;
        try {
            in = JsonParser.parseString(p(r, "contacts")).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new Fail("联系人数据格式错误");
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : in) {
            if (!e.isJsonObject()) throw new Fail("联系人数据格式错误");
            String code = Model.str(e.getAsJsonObject(), "phoneCode").replaceAll("[\\s-]", "").replaceFirst("^\\+86", "");
            String name = Model.str(e.getAsJsonObject(), "phoneContact");
            if (code.isEmpty()) continue;
            me.phoneBook.put(code, name);
            User found = null;
            for (User u : m.users.values()) if (u.phone.equals(code)) found = u;
            out.add(found != null ? contact(found, me, name, 1) : obj("userId", "", "userName", "", "contactName", name, "loginName", "",
                    "phone", code, "headingUrl", "", "huanXinUserName", "", "status", -1, "source", 1));
        }
        r.message = "同步成功";
        return out;
    }

    private User other(AppServer.Req r) {
        User u = m.users.get(p(r, "toUserId"));
        if (u == null) throw new Fail("用户不存在");
        if (u == me(r)) throw new Fail("不能添加自己为好友");
        return u;
    }

    private Object requestFriend(AppServer.Req r) {
        User me = me(r), to = other(r);
        if (m.friends.contains(Model.pair(me.userId, to.userId))) throw new Fail("你们已经是好友了");
        m.requests.add(me.userId + ">" + to.userId);
        r.message = "好友请求已发送";
        return contact(to, me);
    }

    private Object requestFriendList(AppServer.Req r) {
        User me = me(r);
        JsonArray out = new JsonArray();
        for (User u : m.users.values())
            if (m.requests.contains(u.userId + ">" + me.userId) && !m.friends.contains(Model.pair(me.userId, u.userId))) out.add(contact(u, me));
        return out;
    }

    private Object confirmFriend(AppServer.Req r) {
        User me = me(r), from = other(r);
        if (!m.requests.contains(from.userId + ">" + me.userId)) throw new Fail("没有该用户的好友请求");
        m.friends.add(Model.pair(me.userId, from.userId));
        m.requests.remove(from.userId + ">" + me.userId);
        m.requests.remove(me.userId + ">" + from.userId);
        r.message = "已添加为好友";
        return contact(from, me);
    }
}
