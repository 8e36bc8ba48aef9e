/*
 * Stand-in for the app's backend (http://api.backend.example/yx/), written from the client's
 * calls: microblogs (posts), comments and reviews, and the exchange of items.
 *   posts:    QueryHomepage, QueryHomepageOne, QueryHomepageTO, Querycollrect, selectcollRec,
 *             QueryThumbs, cxfindll, UpdateAA, UpdateMic, deleteMicroblog, updateZan,
 *             insertReport, MPIPlace
 *   comments: Querycommnet, insertComment (commentType 1, 2, 3), selectReviewType, newscommnet,
 *             Querypj
 *   exchange: insertCollection, insertRecord, queryAway, choiceUser, updateacceptance, Querywp,
 *             RecordHFXQ, mysend, myreceived
 */
package backend;

import backend.BackendServer.Api;
import backend.BackendServer.Part;
import backend.BackendServer.Reply;
import backend.BackendServer.Req;
import backend.Store.Collect;
import backend.Store.Comment;
import backend.Store.Group;
import backend.Store.Notice;
import backend.Store.Post;
import backend.Store.Request;
import backend.Store.User;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static backend.Store.PAGE_SIZE;
import static backend.Store.obj;
import static backend.Store.page;
import static backend.Store.str;
import static backend.Store.url;

final class FeedApi {
    private static final String NO_MORE = "没有更多数据";

    private FeedApi() {
    }

    static void register(Map<String, Api> r, Store s) {
        r.put("QueryHomepage", q -> homepage(s, q));
        r.put("QueryHomepageOne", q -> details(s, q));
        r.put("QueryHomepageTO", q -> postList(s, q, s.published(q.i("user_id", -1)), "没有更多发布"));
        r.put("Querycollrect", q -> postList(s, q, q.i("type", 1) == 2
                ? s.participated(q.i("user_id", -1)) : s.published(q.i("user_id", -1)), "没有新的动态"));
        r.put("selectcollRec", q -> postList(s, q, s.participated(q.i("user_id", -1)), NO_MORE));
        r.put("QueryThumbs", q -> postList(s, q, collectedBy(s, q.i("user_id", -1)), NO_MORE));
        r.put("cxfindll", q -> bell(s, q));
        r.put("UpdateAA", q -> publish(s, q));
        r.put("UpdateMic", q -> edit(s, q));
        r.put("deleteMicroblog", q -> delete(s, q));
        r.put("updateZan", q -> collect(s, q));
        r.put("insertReport", q -> report(s, q));
        r.put("MPIPlace", q -> places(q));

        r.put("Querycommnet", q -> comments(s, q));
        r.put("insertComment", q -> addComment(s, q));
        r.put("selectReviewType", q -> reviewsOfPost(s, q));
        r.put("newscommnet", q -> commentsOnMyPosts(s, q));
        r.put("Querypj", q -> reviewsOfMe(s, q));

        r.put("insertCollection", q -> request(s, q, false));
        r.put("insertRecord", q -> request(s, q, true));
        r.put("queryAway", q -> requestsOnPost(s, q));
        r.put("choiceUser", q -> accept(s, q));
        r.put("updateacceptance", q -> accept(s, q));
        r.put("Querywp", q -> notices(s, q));
        r.put("RecordHFXQ", q -> requestDetail(s, q));
        r.put("mysend", q -> exchanges(s, q, true));
        r.put("myreceived", q -> exchanges(s, q, false));
    }

    // ================================================================== posts

    private static Reply postList(Store s, Req q, List<Post> all, String emptyMessage) {
        int page = q.i("starting", q.i("page", 0));
        List<Object> rows = new ArrayList<>();
        for (Post p : page(all, page, PAGE_SIZE)) rows.add(s.postJson(p, q.me()));
        return Reply.rows("microblogs", rows, emptyMessage);
    }

    private static boolean contains(String text, String kw) {
        return text != null && text.toLowerCase().contains(kw);
    }

    // QueryHomepage?type&starting (feed) or ?starting&mictity (title search)
    private static Reply homepage(Store s, Req q) {
        if (q.has("mictity")) {
            String kw = q.s("mictity").toLowerCase();
            List<Post> hits = s.alivePosts().stream()
                    .filter(p -> contains(p.title, kw) || contains(p.desc, kw)).collect(Collectors.toList());
            return postList(s, q, hits, q.i("starting", 0) == 0 ? "没有搜索结果" : NO_MORE);
        }
        String type = str(q.i("type", 0));
        List<Post> feed = s.alivePosts().stream()
                .filter(p -> type.equals("0") || p.type.equals(type)).collect(Collectors.toList());
        return postList(s, q, feed, null); // the feed always answers 0 (the home list is reset on page 0)
    }

    // QueryHomepageOne?microblog_id: {microblogs: Microblog, gainUser?: Comment}
    private static Reply details(Store s, Req q) {
        Post p = s.post(q.id("microblog_id"));
        if (p == null) return Reply.fail("该物品不存在或已删除");
        JSONObject d = obj("microblogs", s.postJson(p, q.me()));
        Request r = p.gainRequest == null ? null : s.requests.get(p.gainRequest);
        if (r != null) {
            User u = s.users.get(r.requesterId);
            d.put("gainUser", obj("user_id", str(u.id), "pluser_id", str(u.id), "user_headUrl", url(u.head),
                    "user_nickname", u.nickname, "comment_content", r.content, "comment_date", str(r.acceptedAt)));
        }
        return Reply.ok(d);
    }

    /** Posts the user collected (updateZan), most recent first. */
    private static List<Post> collectedBy(Store s, int userId) {
        List<Post> out = new ArrayList<>();
        for (int i = s.collects.size() - 1; i >= 0; i--) {
            Collect c = s.collects.get(i);
            Post p = s.post(c.postId);
            if (c.userId == userId && p != null) out.add(p);
        }
        return out;
    }

    // cxfindll?user_id&starting: my posts with requests, and exchanges I took part in; micprice is
    // the post's first photo, the reminder row's image
    private static Reply bell(Store s, Req q) {
        int me = q.i("user_id", -1);
        List<Post> list = s.alivePosts().stream().filter(p ->
                        p.userId == me ? !s.requestsOn(p.id).isEmpty() : s.exchangedBetween(p.id, me, p.userId))
                .sorted(Comparator.comparingLong((Post p) -> p.lastEvent).reversed()).collect(Collectors.toList());
        List<Object> rows = new ArrayList<>();
        for (Post p : page(list, q.i("starting", 0), PAGE_SIZE)) {
            JSONObject row = s.postJson(p, me);
            if (!p.photos.isEmpty()) row.put("micprice", p.photos.get(0));
            rows.add(row);
        }
        return Reply.rows("microblog", rows, "没有提醒数据");
    }

    // UpdateAA (multipart): user_id, microblog_type, mictity, micdescirbe, usermic_type, group_id,
    // [address, latitude, longitude], images
    private static Reply publish(Store s, Req q) {
        User u = s.user(q.id("user_id"));
        if (u == null) return Reply.fail("请先登录");
        String type = q.s("microblog_type");
        if (!type.equals("1") && !type.equals("2")) return Reply.fail("发布类型错误");
        String error = checkForm(s, q);
        if (error != null) return Reply.fail(error);
        Post p = s.addPost(u.id, type, "", "", s.now());
        applyForm(s, q, p);
        s.credit(p);
        return Reply.ok("发布成功", s.postJson(p, u.id));
    }

    // UpdateMic (multipart): as UpdateAA plus microblog_id; the uploaded images replace the old ones
    private static Reply edit(Store s, Req q) {
        Post p = s.post(q.id("microblog_id"));
        if (p == null) return Reply.fail("该物品不存在或已删除");
        if (q.id("user_id") == null || p.userId != q.id("user_id")) return Reply.fail("只能编辑自己发布的物品");
        String error = checkForm(s, q);
        if (error != null) return Reply.fail(error);
        String type = q.s("microblog_type");
        if (type.equals("1") || type.equals("2")) p.type = type;
        applyForm(s, q, p);
        return Reply.ok("编辑成功", s.postJson(p, p.userId));
    }

    private static String checkForm(Store s, Req q) {
        if (q.s("mictity").isEmpty()) return "请填写物品名称";
        if (!q.s("group_id").isEmpty() && s.group(q.id("group_id")) == null) return "群组不存在";
        return null;
    }

    private static void applyForm(Store s, Req q, Post p) {
        p.title = q.s("mictity");
        p.desc = q.s("micdescirbe");
        if (q.has("usermic_type")) p.usermicType = q.s("usermic_type");
        p.groups.clear();
        Group g = s.group(q.id("group_id"));
        if (g != null) p.groups.add(g.id);
        p.place = q.s("address");
        p.lat = q.d("latitude", 0);
        p.lng = q.d("longitude", 0);
        p.photos.clear();
        for (Part f : q.files) p.photos.add(s.saveFile(f.data, f.filename));
    }

    // deleteMicroblog?microblog_id&user_id (owner only)
    private static Reply delete(Store s, Req q) {
        Post p = s.post(q.id("microblog_id"));
        if (p == null) return Reply.fail("该物品不存在或已删除");
        if (q.id("user_id") == null || p.userId != q.id("user_id")) return Reply.fail("只能删除自己发布的物品");
        p.deleted = true;
        s.collects.removeIf(c -> c.postId == p.id);
        for (Group g : s.groups.values()) g.pinned.remove((Integer) p.id);
        return Reply.ok("删除成功", obj("microblog_id", str(p.id)));
    }

    // updateZan?microblog_id: collect toggle for the session user; data = the new count
    private static Reply collect(Store s, Req q) {
        Integer me = q.me();
        if (s.user(me) == null) return Reply.fail("请先登录");
        Post p = s.post(q.id("microblog_id"));
        if (p == null) return Reply.fail("该物品不存在或已删除");
        if (s.collected(p.id, me)) {
            s.collects.removeIf(c -> c.postId == p.id && c.userId == me);
            return Reply.ok("取消收藏成功", str(s.zan(p.id)));
        }
        Collect c = new Collect();
        c.userId = me;
        c.postId = p.id;
        c.time = s.now();
        s.collects.add(c);
        return Reply.ok("收藏成功", s.zan(p.id));
    }

    // insertReport?user_id&microblog_id: once per pair (1 = already reported)
    private static Reply report(Store s, Req q) {
        User u = s.user(q.id("user_id"));
        Post p = s.post(q.id("microblog_id"));
        if (u == null || p == null) return Reply.fail(2, "举报失败");
        if (!s.postReports.add(u.id + ":" + p.id)) return Reply.fail("已经举报过了");
        System.out.println("backend: user " + u.id + " reported microblog " + p.id);
        return Reply.ok("举报成功", obj("microblog_id", str(p.id)));
    }

    // MPIPlace?city&address&page: a stand-in place search (the query itself, then known places)
    private static final Object[][] PLACES = {
            {"北京", "天安门广场", "北京市东城区东长安街", 39.9087, 116.3975},
            {"北京", "朝阳公园", "北京市朝阳区朝阳公园南路1号", 39.9440, 116.4780},
            {"北京", "中关村", "北京市海淀区中关村大街", 39.9834, 116.3160},
            {"北京", "北京西站", "北京市丰台区莲花池东路118号", 39.8949, 116.3220},
            {"上海", "人民广场", "上海市黄浦区人民大道", 31.2304, 121.4737},
            {"上海", "徐家汇", "上海市徐汇区肇嘉浜路1111号", 31.1950, 121.4370},
            {"上海", "陆家嘴", "上海市浦东新区陆家嘴环路", 31.2397, 121.4998},
            {"广州", "天河城", "广州市天河区天河路208号", 23.1320, 113.3230},
            {"广州", "北京路步行街", "广州市越秀区北京路", 23.1250, 113.2690},
            {"深圳", "深圳湾公园", "深圳市南山区滨海大道", 22.5010, 113.9500},
    };

    private static Reply places(Req q) {
        String city = q.s("city").replace("市", "");
        String kw = q.s("address");
        List<Object> all = new ArrayList<>();
        double[] centre = null;
        for (Object[] p : PLACES) {
            if (!city.isEmpty() && !city.contains((String) p[0]) && !((String) p[0]).contains(city)) continue;
            if (centre == null) centre = new double[]{(Double) p[3], (Double) p[4]};
            if (kw.isEmpty() || ((String) p[1]).contains(kw) || ((String) p[2]).contains(kw))
                all.add(place((String) p[1], (String) p[2], (Double) p[3], (Double) p[4]));
        }
        if (!kw.isEmpty()) {
            double[] c = centre == null ? new double[]{0, 0} : centre;
            all.add(0, place(kw, (city.isEmpty() ? "" : city + "市") + kw, c[0], c[1]));
        }
        JSONArray rows = new JSONArray();
        rows.addAll(page(all, q.i("page", 0), PAGE_SIZE));
        return Reply.ok(rows);
    }

    private static JSONObject place(String name, String address, double lat, double lng) {
        return obj("name", name, "address", address, "location", obj("lat", lat, "lng", lng));
    }

    // ================================================================== comments and reviews

    // Querycommnet?microblog_id&commentType (1 public, 2 request messages): all, newest first
    private static Reply comments(Store s, Req q) {
        Post p = s.post(q.id("microblog_id"));
        if (p == null) return Reply.fail("该物品不存在或已删除");
        List<Object> rows = new ArrayList<>();
        for (Comment c : s.commentsOn(p.id, q.i("commentType", 1))) rows.add(s.commentJson(c));
        return Reply.rows("comments", rows, null);
    }

    // insertComment: commentType 1/2 (pluser_id writes on a post) or 3 (review / reply, see below)
    private static Reply addComment(Store s, Req q) {
        int type = q.i("commentType", 1);
        String content = q.s("comment_content");
        if (content.isEmpty()) return Reply.fail("内容不能为空");
        if (type == 3) return addReview(s, q, content);
        Post p = s.post(q.id("microblog_id"));
        if (p == null) return Reply.fail("该物品不存在或已删除");
        User w = s.user(q.id("pluser_id"));
        if (w == null) return Reply.fail("请先登录");
        Comment c = s.addComment(p.id, type == 2 ? 2 : 1, w.id, p.userId, content, 0, 0, s.now());
        return Reply.ok("评论成功", obj("comments", s.commentJson(c)));
    }

    /**
     * Review of an exchange (reviewType 0: writer = pluser_id, target = user_id) or a reply to one
     * (reviewType 1: writer = user_id, target = pluser_id). Only the two parties of a completed
     * exchange on that post may review each other, once per kind.
     */
    private static Reply addReview(Store s, Req q, String content) {
        int reviewType = q.i("reviewType", 0) == 1 ? 1 : 0;
        User writer = s.user(q.id(reviewType == 1 ? "user_id" : "pluser_id"));
        User target = s.user(q.id(reviewType == 1 ? "pluser_id" : "user_id"));
        Integer postId = q.id("microblog_id");
        if (writer == null || target == null || postId == null || !s.posts.containsKey(postId))
            return Reply.fail("评价失败");
        if (writer.id == target.id) return Reply.fail("不能评价自己");
        if (!s.exchangedBetween(postId, writer.id, target.id)) return Reply.fail("没有完成的交换，不能评价");
        for (Comment c : s.comments)
            if (c.type == 3 && c.postId == postId && c.writerId == writer.id && c.reviewType == reviewType)
                return Reply.fail("已经评价过了");
        int stars = Math.max(0, Math.min(5, q.i("starslevel", 0)));
        Comment c = s.addComment(postId, 3, writer.id, target.id, content, stars, reviewType, s.now());
        return Reply.ok("评价成功", obj("comments", s.commentJson(c)));
    }

    // selectReviewType?microblog_id: the reviews of one exchange, oldest first
    private static Reply reviewsOfPost(Store s, Req q) {
        Integer id = q.id("microblog_id");
        List<Object> rows = new ArrayList<>();
        for (Comment c : s.comments) if (c.type == 3 && id != null && c.postId == id) rows.add(s.commentJson(c));
        return Reply.rows("commentinfo", rows, null);
    }

    // newscommnet?user_id&page: others' public comments on my posts, newest first
    private static Reply commentsOnMyPosts(Store s, Req q) {
        int me = q.i("user_id", -1);
        List<Comment> all = new ArrayList<>();
        for (Comment c : s.comments) {
            Post p = s.post(c.postId);
            if (c.type == 1 && p != null && p.userId == me && c.writerId != me) all.add(0, c);
        }
        List<Object> rows = new ArrayList<>();
        for (Comment c : page(all, q.i("page", 0), PAGE_SIZE)) rows.add(s.messageCommentJson(c));
        return Reply.rows("comments", rows, "没有新的评论");
    }

    // Querypj?user_id&page: reviews and replies I received, newest first (all on page 0)
    private static Reply reviewsOfMe(Store s, Req q) {
        int me = q.i("user_id", -1);
        List<Object> rows = new ArrayList<>();
        if (q.i("page", 0) == 0)
            for (int i = s.comments.size() - 1; i >= 0; i--) {
                Comment c = s.comments.get(i);
                if (c.type == 3 && c.targetId == me) rows.add(s.messageCommentJson(c));
            }
        return Reply.rows("comments", rows, "没有评价");
    }

    // ================================================================== exchange

    // insertCollection?user_id&awayuser_id&microblog_id&comment_content&commentType=2&privacytype
    // insertRecord?user_id&record_userid&microblog_id&comment_content&commentType=2&privacytype
    private static Reply request(Store s, Req q, boolean record) {
        User me = s.user(q.id("user_id"));
        if (me == null) return Reply.fail(2, "请先登录");
        Post p = s.post(q.id("microblog_id"));
        if (p == null) return Reply.fail(2, "该物品不存在或已删除");
        // insertRecord by the owner of a gift (GiveToAdapter): give it to record_userid
        if (record && p.userId == me.id && !"2".equals(p.type)) return accept(s, q);
        if ("2".equals(p.type) != record)
            return Reply.fail(2, record ? "这是赠送的物品，请点我想要" : "这是求赠的物品，请点我要送");
        if (p.userId == me.id) return Reply.fail(1, "这是你自己发布的信息");
        if (s.request(p.id, me.id) != null) return Reply.fail(1, record ? "已送过" : "已索要过");
        if (p.state != 1) return Reply.fail(1, "该物品已结束");
        String content = q.s("comment_content");
        if (content.isEmpty()) return Reply.fail(2, "说点什么吧");
        Request r = s.addRequest(p, me.id, content, q.i("privacytype", 2) == 1 ? 1 : 2, s.now());
        return Reply.ok("留言已发送", obj(record ? "record_id" : "collection_id", r.id, "microblog_id", str(p.id)));
    }

    // queryAway?user_id&mic_id&microblog_type&starting: who asked for / offered on a post (all on page 0)
    private static Reply requestsOnPost(Store s, Req q) {
        Post p = s.post(q.id("mic_id"));
        if (p == null) return Reply.fail("该物品不存在或已删除");
        List<Object> rows = new ArrayList<>();
        if (q.i("starting", 0) == 0)
            for (Request r : s.requestsOn(p.id)) {
                User u = s.users.get(r.requesterId);
                rows.add(obj("collection_id", r.id, "record_id", r.id, "mic_id", p.id, "user_id", u.id,
                        "awayuser_id", r.ownerId, "user_nickname", u.nickname, "user_headUrl", url(u.head),
                        "user_illustrate", u.illustrate, "comment_content", r.content, "comment_date", r.created,
                        "overtype", r.accepted ? 2 : 1, "collenctionType", r.record ? 2 : 1,
                        "awayDate", str(r.created), "overDate", r.accepted ? str(r.acceptedAt) : "", "review", ""));
            }
        return Reply.rows("collection", rows, "还没有人" + (p.type.equals("2") ? "想送" : "想要"));
    }

    // choiceUser / updateacceptance ?user_id&record_userid&miacroblog_id: the owner picks a request.
    // The callers pass owner and requester in either order; the post tells which is the owner.
    private static Reply accept(Store s, Req q) {
        Post p = s.post(q.id(q.has("miacroblog_id") ? "miacroblog_id" : "microblog_id"));
        if (p == null) return Reply.fail("该物品不存在或已删除");
        Integer a = q.id("user_id"), b = q.id("record_userid");
        Integer other = a != null && a == p.userId ? b : b != null && b == p.userId ? a : null;
        Integer me = q.me();
        if (other == null || me != null && me != p.userId) return Reply.fail("只有发布者可以确认");
        if (p.state != 1) return Reply.fail("已结束");
        Request r = s.request(p.id, other);
        if (r == null) return Reply.fail(p.type.equals("2") ? "对方没有送过这件物品" : "对方没有索要这件物品");
        s.accept(p, r, s.now());
        return Reply.ok(r.record ? "接受成功" : "赠送成功", obj("microblog_id", str(p.id), "user_id", str(other)));
    }

    // Querywp?user_id&page: my exchange notices, newest first (all on page 0)
    private static Reply notices(Store s, Req q) {
        int me = q.i("user_id", -1);
        List<Object> rows = new ArrayList<>();
        if (q.i("page", 0) == 0)
            for (int i = s.notices.size() - 1; i >= 0; i--) {
                Notice n = s.notices.get(i);
                Post p = s.post(n.postId);
                if (n.userId != me || p == null) continue;
                User o = s.users.get(n.otherId);
                rows.add(obj("collection_id", n.requestId, "mic_id", p.id, "microblog_type", Integer.parseInt(p.type),
                        "user_id", o.id, "user_nickname", o.nickname, "user_headUrl", url(o.head),
                        "picture_url", s.firstPhoto(p), "awayDate", n.date, "micuserid", p.userId, "type", n.type));
            }
        return Reply.rows("record", rows, "没有物品消息");
    }

    // RecordHFXQ?user_id(me)&user_ids(other)&microblog_id&type: one request seen from either side.
    // The other user's contact info is shown when the requester chose to share it (privacytype 1),
    // or, for the owner's info, once the request was accepted.
    private static Reply requestDetail(Store s, Req q) {
        Post p = s.post(q.id("microblog_id"));
        if (p == null) return Reply.fail("该物品不存在或已删除");
        Integer me = q.id("user_id"), otherId = q.id("user_ids");
        User other = s.user(otherId);
        if (other == null || me == null) return Reply.fail("用户不存在");
        int type = q.i("type", 1);
        Request r = type == 2 || type == 4 ? s.request(p.id, me) : s.request(p.id, otherId);
        if (r == null) r = s.request(p.id, type == 2 || type == 4 ? otherId : me);
        if (r == null) return Reply.fail("没有找到这条请求");
        boolean share = other.id == r.requesterId ? r.privacy == 1 : r.accepted;
        String phone = other.contactPhone.isEmpty() ? other.phone : other.contactPhone;
        long when = (type == 2 || type == 4) && r.accepted ? r.acceptedAt : r.created;
        return Reply.ok(obj("record", obj("user_id", other.id, "user_nickname", other.nickname,
                "user_headUrl", url(other.head), "city", other.city,
                "user_address", share ? other.address : "", "phone", share ? phone : "",
                "mictity", p.title, "micdescirbe", p.desc, "comment_content", r.content,
                "micZT", p.state, "statice", r.accepted ? 2 : 1, "awayDate", when,
                "acceptance", r.accepted ? "1" : "0", "acceptedtype", r.accepted ? 2 : 1,
                "away_userid", other.id, "mic_id", p.id, "microblog_id", p.id, "micuserid", p.userId,
                "record_id", r.id, "record_userid", r.requesterId, "starlevel", 0, "type", type)));
    }

    // mysend?user_id&page (items I gave) / myreceived?user_id&page (items I received)
    private static Reply exchanges(Store s, Req q, boolean sent) {
        int me = q.i("user_id", -1);
        Predicate<Request> mine = r -> (sent ? Store.giver(r) : Store.receiver(r)) == me;
        List<Request> all = s.exchanges().stream().filter(mine).collect(Collectors.toList());
        List<Object> rows = new ArrayList<>();
        for (Request r : page(all, q.i("page", 0), PAGE_SIZE)) {
            Post p = s.posts.get(r.postId);
            User c = s.users.get(sent ? Store.receiver(r) : Store.giver(r));
            long reviews = s.comments.stream().filter(x -> x.type == 3 && x.postId == p.id).count();
            // acceptedtype "1": I (the receiver) have reviewed the giver (GiftAdapter shows 已评价)
            boolean reviewed = s.comments.stream().anyMatch(x -> x.type == 3 && x.postId == p.id
                    && x.writerId == me && x.reviewType == 0);
            rows.add(obj("record_id", r.id, "microblog_id", str(p.id), "microblog_type", Integer.parseInt(p.type),
                    "mictity", p.title, "micdescirbe", p.desc, "user_nickname", c.nickname,
                    "user_headUrl", url(c.head), "away_userid", str(c.id), "record_userid", str(me),
                    "overDate", str(r.acceptedAt), "acceptedtype", reviewed ? "1" : "2", "reviews", str(reviews)));
        }
        return Reply.rows("records", rows, sent ? "还没有送出的物品" : "还没有收到的物品");
    }
}
