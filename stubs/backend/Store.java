/*
 * Stand-in for the app's backend (http://api.backend.example/yx/), written from the client's
 * calls: the in-memory state (users, sessions, posts, requests, comments, groups, messages,
 * files), the derived counters, the JSON views of each entity in the shapes the client's data
 * classes read, and the seed data. Callers hold the Store's monitor (BackendServer dispatch does).
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

final class Store {
    static final String BASE = "http://api.backend.example/yx/";
    static final String DEFAULT_HEAD = "default_head.png";
    static final String DEFAULT_GROUP = "default_group.png";
    static final int PAGE_SIZE = 10;

    // ------------------------------------------------------------------ entities

    static final class User {
        int id, sex = 1, rp = 10;
        String phone = "", password = "", openid, nickname = "", address = "", city = "",
                illustrate = "", contactPhone = "", channelId = "";
        String head = DEFAULT_HEAD; // a stored file name, or an absolute URL (third-party avatars)
    }

    static final class Session {
        Integer userId;  // null while a phone registration is half done
        String phone;    // phone verified or being verified in this session
    }

    static final class SmsCode {
        String code;
        long time;
    }

    /** A microblog: type "1" gives an item away, "2" wants one. */
    static final class Post {
        int id, userId, state = 1; // state: 1 open, 2 ended
        String type, title = "", desc = "", place = "", usermicType = "1";
        double lat, lng;
        long date, lastEvent;
        List<String> photos = new ArrayList<>();
        List<Integer> groups = new ArrayList<>();
        Integer gainRequest;       // the accepted request once ended
        boolean deleted;
    }

    static final class Collect {
        int userId, postId;
        long time;
    }

    /** "Collection" (asking for a gift) or "Record" (offering a wanted item). */
    static final class Request {
        int id, postId, requesterId, ownerId, privacy;
        boolean record, accepted;
        String content;
        long created, acceptedAt;
    }

    /** commentType 1 public comment, 2 request message, 3 review (reviewType 0 review, 1 reply). */
    static final class Comment {
        int id, postId, type, writerId, targetId, stars, reviewType;
        String content;
        long date;
    }

    /** Exchange notice (Querywp): 1 someone wants my gift, 2 my request was granted, 3 offer, 4 offer accepted. */
    static final class Notice {
        int id, userId, otherId, postId, type, requestId;
        long date;
    }

    static final class Group {
        int id, ownerId;
        String name = "", describe = "", announcement = "", region = "", image = DEFAULT_GROUP;
        List<Integer> members = new ArrayList<>();   // owner first
        LinkedList<Integer> pinned = new LinkedList<>(); // most recently pinned first
        long created;
    }

    static final class Msg {
        int id, from, to;
        String content;
        long date;
        boolean read;
    }

    static final class FileData {
        final byte[] data;
        final String type;

        FileData(byte[] data, String type) {
            this.data = data;
            this.type = type;
        }
    }

    // ------------------------------------------------------------------ state

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, SmsCode> sms = new HashMap<>();
    final Map<Integer, Post> posts = new LinkedHashMap<>();
    final List<Collect> collects = new ArrayList<>();
    final Map<Integer, Request> requests = new LinkedHashMap<>();
    final List<Comment> comments = new ArrayList<>();
    final List<Notice> notices = new ArrayList<>();
    final Map<Integer, Group> groups = new LinkedHashMap<>();
    final List<Msg> messages = new ArrayList<>();
    final Map<String, Long> hidden = new HashMap<>();       // "me:other" -> hidden up to this time
    final Set<String> follows = new LinkedHashSet<>();       // "from:to", in follow order
    final Set<String> postReports = new HashSet<>();         // "user:post"
    final Set<String> userReports = new HashSet<>();         // "user:reported"
    final List<String> feedback = new ArrayList<>();
    final Map<String, FileData> files = new HashMap<>();

    private final SecureRandom random = new SecureRandom();
    private int nextUser = 1, nextPost = 1, nextRequest = 1, nextComment = 1, nextNotice = 1,
            nextGroup = 1, nextMsg = 1, nextFile = 1;
    private long lastTime;

    /** Strictly increasing epoch ms, so "newest first" is always well defined. */
    long now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    String newSmsCode() {
        return String.format("%06d", random.nextInt(1_000_000));
    }

    // ------------------------------------------------------------------ users

    User user(Integer id) {
        return id == null ? null : users.get(id);
    }

    User userByPhone(String phone) {
        if (phone == null || phone.isEmpty()) return null;
        for (User u : users.values()) if (phone.equals(u.phone)) return u;
        return null;
    }

    User userByOpenid(String openid) {
        for (User u : users.values()) if (openid.equals(u.openid)) return u;
        return null;
    }

    User addUser(String phone, String password, String nickname) {
        User u = new User();
        u.id = nextUser++;
        u.phone = phone == null ? "" : phone;
        u.password = password == null ? "" : password;
        u.nickname = nickname == null || nickname.isEmpty() ? "用户" + u.id : nickname;
        users.put(u.id, u);
        return u;
    }

    boolean follows(Integer from, int to) {
        return from != null && follows.contains(from + ":" + to);
    }

    /** Users that this user follows, in follow order. */
    List<User> followees(int userId) {
        List<User> out = new ArrayList<>();
        for (String f : follows) {
            String[] p = f.split(":");
            if (Integer.parseInt(p[0]) == userId) out.add(users.get(Integer.parseInt(p[1])));
        }
        return out;
    }

    // ------------------------------------------------------------------ files

    static String url(String fileOrUrl) {
        if (fileOrUrl == null || fileOrUrl.isEmpty()) fileOrUrl = DEFAULT_HEAD;
        return fileOrUrl.startsWith("http://") || fileOrUrl.startsWith("https://") ? fileOrUrl : BASE + "FileUpload/" + fileOrUrl;
    }

    /** Stores an upload under a new name and returns the name. */
    String saveFile(byte[] data, String originalName) {
        String type = imageType(data);
        String ext = switch (type) {
            case "image/png" -> ".png";
            case "image/gif" -> ".gif";
            case "image/webp" -> ".webp";
            default -> ".jpg";
        };
        if (type.equals("application/octet-stream") && originalName != null) {
            String lower = originalName.toLowerCase();
            if (lower.endsWith(".png")) type = "image/png";
            else if (lower.endsWith(".gif")) type = "image/gif";
            else type = "image/jpeg";
        }
        String name = "f" + (nextFile++) + "_" + Long.toString(now(), 36) + ext;
        files.put(name, new FileData(data, type));
        return name;
    }

    static String imageType(byte[] d) {
        if (d.length > 8 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') return "image/png";
        if (d.length > 3 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8) return "image/jpeg";
        if (d.length > 6 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F') return "image/gif";
        if (d.length > 12 && d[0] == 'R' && d[1] == 'I' && d[8] == 'W' && d[9] == 'E') return "image/webp";
        return "application/octet-stream";
    }

    /** A small PNG: a solid background with a lighter disc, drawn pixel by pixel (no fonts needed). */
    static byte[] png(int size, int rgb) {
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        int light = ((((rgb >> 16) & 0xff) + 255) / 2 << 16) | ((((rgb >> 8) & 0xff) + 255) / 2 << 8) | (((rgb & 0xff) + 255) / 2);
        double c = size / 2.0, r = size / 3.0;
        for (int y = 0; y < size; y++)
            for (int x = 0; x < size; x++)
                img.setRGB(x, y, (x - c) * (x - c) + (y - c) * (y - c) < r * r ? light : rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    String firstPhoto(Post p) {
        return p == null || p.photos.isEmpty() ? "" : p.photos.get(0);
    }

    // ------------------------------------------------------------------ posts

    /** An existing, undeleted post. */
    Post post(Integer id) {
        Post p = id == null ? null : posts.get(id);
        return p == null || p.deleted ? null : p;
    }

    static final Comparator<Post> NEWEST = Comparator.<Post>comparingLong(p -> p.date).thenComparingInt(p -> p.id).reversed();

    List<Post> alivePosts() {
        return posts.values().stream().filter(p -> !p.deleted).sorted(NEWEST).collect(Collectors.toList());
    }

    Post addPost(int userId, String type, String title, String desc, long date) {
        Post p = new Post();
        p.id = nextPost++;
        p.userId = userId;
        p.type = type;
        p.title = title;
        p.desc = desc;
        p.date = p.lastEvent = date;
        posts.put(p.id, p);
        return p;
    }

    /** Publishing credit ("松籽"): +2 for giving something away, -2 for wanting something. */
    void credit(Post p) {
        users.get(p.userId).rp += "1".equals(p.type) ? 2 : -2;
    }

    /** Posts the user published, newest first ("我的发布"). */
    List<Post> published(int userId) {
        return alivePosts().stream().filter(p -> p.userId == userId).collect(Collectors.toList());
    }

    /** Posts the user asked for or offered on, most recent request first ("我的参与"). */
    List<Post> participated(int userId) {
        List<Post> out = new ArrayList<>();
        List<Request> mine = requests.values().stream().filter(r -> r.requesterId == userId)
                .sorted(Comparator.comparingLong((Request r) -> r.created).reversed()).collect(Collectors.toList());
        for (Request r : mine) {
            Post p = post(r.postId);
            if (p != null && !out.contains(p)) out.add(p);
        }
        return out;
    }

    boolean collected(int postId, Integer userId) {
        if (userId == null) return false;
        for (Collect c : collects) if (c.postId == postId && c.userId == userId) return true;
        return false;
    }

    int zan(int postId) {
        int n = 0;
        for (Collect c : collects) if (c.postId == postId) n++;
        return n;
    }

    // ------------------------------------------------------------------ requests and exchanges

    /** Requests on a post, newest first. */
    List<Request> requestsOn(int postId) {
        return requests.values().stream().filter(r -> r.postId == postId)
                .sorted(Comparator.comparingLong((Request r) -> r.created).reversed()).collect(Collectors.toList());
    }

    Request request(int postId, Integer requesterId) {
        for (Request r : requests.values())
            if (r.postId == postId && requesterId != null && r.requesterId == requesterId) return r;
        return null;
    }

    /** Creates the request, its request-message comment and the owner's notice. */
    Request addRequest(Post p, int requesterId, String content, int privacy, long time) {
        Request r = new Request();
        r.id = nextRequest++;
        r.postId = p.id;
        r.requesterId = requesterId;
        r.ownerId = p.userId;
        r.record = "2".equals(p.type);
        r.content = content;
        r.privacy = privacy;
        r.created = time;
        requests.put(r.id, r);
        addComment(p.id, 2, requesterId, p.userId, content, 0, 0, time);
        addNotice(p.userId, requesterId, p.id, r.record ? 3 : 1, r.id, time);
        p.lastEvent = time;
        return r;
    }

    /** Ends the post with this request chosen, and tells the requester. */
    void accept(Post p, Request r, long time) {
        r.accepted = true;
        r.acceptedAt = time;
        p.state = 2;
        p.gainRequest = r.id;
        p.lastEvent = time;
        addNotice(r.requesterId, p.userId, p.id, r.record ? 4 : 2, r.id, time);
    }

    /** The giving side of an accepted request: the owner of a gift, the offerer on a want. */
    static int giver(Request r) {
        return r.record ? r.requesterId : r.ownerId;
    }

    static int receiver(Request r) {
        return r.record ? r.ownerId : r.requesterId;
    }

    /** Accepted requests on live posts, most recent first. */
    List<Request> exchanges() {
        return requests.values().stream().filter(r -> r.accepted && post(r.postId) != null)
                .sorted(Comparator.comparingLong((Request r) -> r.acceptedAt).reversed()).collect(Collectors.toList());
    }

    boolean exchangedBetween(int postId, int a, int b) {
        for (Request r : requests.values())
            if (r.postId == postId && r.accepted && (r.requesterId == a && r.ownerId == b || r.requesterId == b && r.ownerId == a))
                return true;
        return false;
    }

    Notice addNotice(int userId, int otherId, int postId, int type, int requestId, long time) {
        Notice n = new Notice();
        n.id = nextNotice++;
        n.userId = userId;
        n.otherId = otherId;
        n.postId = postId;
        n.type = type;
        n.requestId = requestId;
        n.date = time;
        notices.add(n);
        return n;
    }

    // ------------------------------------------------------------------ comments

    Comment addComment(int postId, int type, int writerId, int targetId, String content, int stars, int reviewType, long time) {
        Comment c = new Comment();
        c.id = nextComment++;
        c.postId = postId;
        c.type = type;
        c.writerId = writerId;
        c.targetId = targetId;
        c.content = content;
        c.stars = stars;
        c.reviewType = reviewType;
        c.date = time;
        comments.add(c);
        return c;
    }

    /** Comments of one type on a post, newest first. */
    List<Comment> commentsOn(int postId, int type) {
        List<Comment> out = new ArrayList<>();
        for (Comment c : comments) if (c.postId == postId && c.type == type) out.add(0, c);
        return out;
    }

    // ------------------------------------------------------------------ groups

    Group group(Integer id) {
        return id == null ? null : groups.get(id);
    }

    Group addGroup(int ownerId, String name, String describe, long time) {
        Group g = new Group();
        g.id = nextGroup++;
        g.ownerId = ownerId;
        g.name = name;
        g.describe = g.announcement = describe;
        g.members.add(ownerId);
        g.created = time;
        User o = users.get(ownerId);
        g.region = o == null ? "" : o.city;
        groups.put(g.id, g);
        return g;
    }

    /** Posts in a group: pinned first (most recently pinned first), then newest. */
    List<Post> groupPosts(Group g) {
        List<Post> out = new ArrayList<>();
        for (Integer id : g.pinned) {
            Post p = post(id);
            if (p != null && p.groups.contains(g.id)) out.add(p);
        }
        for (Post p : alivePosts()) if (p.groups.contains(g.id) && !out.contains(p)) out.add(p);
        return out;
    }

    /** Groups the user belongs to: owned ones first, then joined ones. */
    List<Group> groupsOf(int userId) {
        List<Group> out = new ArrayList<>();
        for (Group g : groups.values()) if (g.ownerId == userId) out.add(g);
        for (Group g : groups.values()) if (g.ownerId != userId && g.members.contains(userId)) out.add(g);
        return out;
    }

    // ------------------------------------------------------------------ messages

    Msg addMsg(int from, int to, String content, long time) {
        Msg m = new Msg();
        m.id = nextMsg++;
        m.from = from;
        m.to = to;
        m.content = content;
        m.date = time;
        messages.add(m);
        return m;
    }

    long hiddenUpTo(int me, int other) {
        return hidden.getOrDefault(me + ":" + other, 0L);
    }

    // ------------------------------------------------------------------ JSON views

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i + 1 < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    static String str(long v) {
        return String.valueOf(v);
    }

    static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(page, 0) * size;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    /** User: profile plus counters; "type" is 1 when the viewer follows this user. */
    JSONObject userJson(User u, Integer viewer) {
        boolean self = viewer != null && viewer == u.id;
        int received = 0, gave = 0;
        for (Request r : exchanges()) {
            if (receiver(r) == u.id) received++;
            if (giver(r) == u.id) gave++;
        }
        int published = published(u.id).size();
        return obj("user_id", str(u.id), "user_nickname", u.nickname, "user_sex", u.sex,
                "user_phone", self ? u.phone : "", "phone", self ? u.contactPhone : "",
                "user_address", u.address, "city", u.city, "user_illustrate", u.illustrate,
                "user_headUrl", url(u.head), "user_RP_Id", u.rp, "type", follows(viewer, u.id) ? 1 : 0,
                "recordnumber", received, "obtCount", gave, "recount", published,
                "collcount", participated(u.id).size(), "user_micsum", published);
    }

    /** Microblog, as HostAdapter and the details screen read it; thuType is relative to the viewer. */
    JSONObject postJson(Post p, Integer viewer) {
        User a = users.get(p.userId);
        JSONArray photos = new JSONArray();
        for (String f : p.photos) photos.add(obj("picture_url", f));
        JSONArray gs = new JSONArray();
        for (Integer gid : p.groups) {
            Group g = groups.get(gid);
            if (g != null) gs.add(groupJson(g, viewer));
        }
        List<Request> reqs = requestsOn(p.id);
        return obj("microblog_id", str(p.id), "user_id", str(p.userId), "microblog_type", p.type,
                "mictity", p.title, "micdescirbe", p.desc, "Zan", str(zan(p.id)),
                "thuType", collected(p.id, viewer) ? "1" : "2", "PLsun", commentsOn(p.id, 1).size(),
                "desirenumber", reqs.size(), "recordnuber", (int) reqs.stream().filter(r -> r.record).count(),
                "micZT", p.state, "microblog_date", str(p.date),
                "user_nickname", a.nickname, "user_headUrl", url(a.head), "user_RP_Id", str(a.rp),
                "user_sex", a.sex, "user_address", a.address, "mic_dz", p.place,
                "latitude", p.lat, "longitude", p.lng, "usermic_type", p.usermicType,
                "Uploadphotos", photos, "groupmic", gs, "awayDate", p.lastEvent);
    }

    /** Group; putType is 1 when the viewer is a member. */
    JSONObject groupJson(Group g, Integer viewer) {
        User o = users.get(g.ownerId);
        String members = str(g.members.size());
        return obj("group_id", str(g.id), "group_name", g.name, "user_id", str(g.ownerId),
                "user_nickname", o.nickname, "user_headUrl", url(o.head),
                "group_sum", members, "group_addsum", members, "group_xianzhi", str(groupPosts(g).size()),
                "group_describe", g.describe, "group_image", url(g.image), "announcement", g.announcement,
                "group_region", g.region, "putType", viewer != null && g.members.contains(viewer) ? 1 : 0);
    }

    /** Comment shape: pluser_id is the writer, user_id the post owner or review target. */
    JSONObject commentJson(Comment c) {
        User w = users.get(c.writerId);
        return obj("comment_id", str(c.id), "microblog_id", str(c.postId), "user_id", str(c.targetId),
                "pluser_id", str(c.writerId), "type", str(c.type), "user_headUrl", url(w.head),
                "user_nickname", w.nickname, "comment_date", str(c.date), "comment_content", c.content,
                "starslevel", c.stars, "reviewType", c.reviewType);
    }

    /** MessageComment shape (int ids, long date, the post's first photo). */
    JSONObject messageCommentJson(Comment c) {
        User w = users.get(c.writerId);
        return obj("comment_id", c.id, "comment_content", c.content, "pluser_id", c.writerId,
                "user_id", c.targetId, "user_headUrl", url(w.head), "user_nickname", w.nickname,
                "picture_url", firstPhoto(posts.get(c.postId)), "microblog_id", c.postId,
                "comment_date", c.date, "starslevel", c.stars, "reviewType", c.reviewType);
    }

    // ------------------------------------------------------------------ seed

    static Store seeded() {
        Store s = new Store();
        s.seed();
        return s;
    }

    private void seed() {
        files.put(DEFAULT_HEAD, new FileData(png(96, 0x9e9e9e), "image/png"));
        files.put(DEFAULT_GROUP, new FileData(png(96, 0x4caf50), "image/png"));
        long t = System.currentTimeMillis() - 3L * 24 * 3600 * 1000;

        User zs = addUser("13800000001", "123456", "张三");
        zs.city = "北京";
        zs.address = "北京市朝阳区";
        zs.illustrate = "闲置不浪费";
        zs.head = saveFile(png(96, 0x3f51b5), "zs.png");
        User ls = addUser("13800000002", "123456", "李四");
        ls.sex = 0;
        ls.city = "上海";
        ls.address = "上海市徐汇区";
        ls.illustrate = "爱看书";
        ls.head = saveFile(png(96, 0xe91e63), "ls.png");
        User ww = addUser("13800000003", "123456", "王五");
        ww.city = "广州";
        ww.address = "广州市天河区";
        ww.head = saveFile(png(96, 0xff9800), "ww.png");

        Group g1 = addGroup(zs.id, "北京闲置互助", "北京同城闲置物品互送", t += 60_000);
        g1.members.add(ls.id);
        Group g2 = addGroup(ls.id, "读书交换群", "好书漂流，以书会友", t += 60_000);
        g2.members.add(ww.id);

        Post bike = addPost(zs.id, "1", "九成新自行车", "骑了不到一年，搬家带不走，免费送给需要的人", t += 3_600_000);
        bike.photos.add(saveFile(png(200, 0x2196f3), "bike1.png"));
        bike.photos.add(saveFile(png(200, 0x03a9f4), "bike2.png"));
        bike.groups.add(g1.id);
        bike.place = "朝阳公园";
        bike.lat = 39.9440;
        bike.lng = 116.4780;

        Post book = addPost(ls.id, "2", "求一本《三体》", "想看三体第一部，旧的也可以", t += 3_600_000);
        book.photos.add(saveFile(png(200, 0x795548), "book.png"));
        book.groups.add(g2.id);
        book.place = "徐家汇";
        book.lat = 31.1950;
        book.lng = 121.4370;

        Post lamp = addPost(ww.id, "1", "闲置台灯", "护眼台灯，功能正常", t += 3_600_000);
        lamp.photos.add(saveFile(png(200, 0xffeb3b), "lamp.png"));
        lamp.groups.add(g2.id);
        lamp.place = "天河城";
        lamp.lat = 23.1320;
        lamp.lng = 113.3230;

        Post books = addPost(ls.id, "1", "儿童绘本十本", "孩子长大了，绘本送给有需要的小朋友", t += 3_600_000);
        books.photos.add(saveFile(png(200, 0x8bc34a), "books.png"));
        books.groups.add(g1.id);
        books.place = "上海";
        books.lat = 31.2304;
        books.lng = 121.4737;
        for (Post p : posts.values()) credit(p);

        Request given = addRequest(books, zs.id, "我家孩子正好需要，谢谢！", 1, t += 600_000);
        accept(books, given, t += 600_000);
        addComment(books.id, 3, zs.id, ls.id, "绘本很新，非常感谢", 5, 0, t += 600_000);

        addRequest(bike, ww.id, "我上班正需要一辆自行车", 1, t += 600_000);
        addComment(bike.id, 1, ls.id, zs.id, "还在吗？", 0, 0, t += 600_000);

        follows.add(zs.id + ":" + ls.id);
        addMsg(ls.id, zs.id, "你好，自行车还在吗？", t += 600_000);
        lastTime = t;
    }
}
