/*
 * Stand-in for the app's backend (http://api.backend.example/yx/), written from the client's
 * calls: groups. queryGroups, QueryUsergroup, MyGroupAll, RmGroupAll, queryAll, ssqun, jrqun,
 * deleteuser, queryuserAll, selectDetails, updatelsTop, deletedt, addqungg, UpdateDD,
 * GroupUpdate, GroupEdit.
 */
package backend;

import backend.BackendServer.Api;
import backend.BackendServer.Part;
import backend.BackendServer.Reply;
import backend.BackendServer.Req;
import backend.Store.Group;
import backend.Store.Post;
import backend.Store.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static backend.Store.PAGE_SIZE;
import static backend.Store.obj;
import static backend.Store.page;
import static backend.Store.str;
import static backend.Store.url;

final class GroupApi {
    private static final int MEMBER_PAGE_SIZE = 20;

    private GroupApi() {
    }

    static void register(Map<String, Api> r, Store s) {
        r.put("queryGroups", q -> group(s, q));
        r.put("QueryUsergroup", q -> groupList(s, q, s.groupsOf(q.i("user_id", -1)), "你没有加入群组"));
        r.put("MyGroupAll", q -> groupList(s, q, firstPageAll(s.groupsOf(q.i("user_id", -1)), q), "你没有加入群组"));
        r.put("RmGroupAll", q -> groupList(s, q, page(hot(s), q.i("page", 0), PAGE_SIZE), "没有更多群组"));
        r.put("queryAll", q -> groupList(s, q, page(newest(s), q.i("page", 0), PAGE_SIZE), "没有更多群组"));
        r.put("ssqun", q -> search(s, q));
        r.put("jrqun", q -> join(s, q));
        r.put("deleteuser", q -> removeMembers(s, q));
        r.put("queryuserAll", q -> members(s, q));
        r.put("selectDetails", q -> posts(s, q));
        r.put("updatelsTop", q -> pin(s, q));
        r.put("deletedt", q -> detach(s, q));
        r.put("addqungg", q -> editNotice(s, q));
        r.put("UpdateDD", q -> changeLogo(s, q));
        r.put("GroupUpdate", q -> create(s, q));
        r.put("GroupEdit", q -> edit(s, q));
    }

    /** Viewer for putType: the user_id parameter when given, else the session user. */
    private static Integer viewer(Store s, Req q) {
        Integer id = q.id("user_id");
        return s.user(id) != null ? id : q.me();
    }

    /** {groups: [...]} for the given rows; empty is status 1 with emptyMessage. */
    private static Reply groupList(Store s, Req q, List<Group> shown, String emptyMessage) {
        List<Object> rows = new ArrayList<>();
        Integer viewer = viewer(s, q);
        for (Group g : shown) rows.add(s.groupJson(g, viewer));
        return Reply.rows("groups", rows, emptyMessage);
    }

    /** Lists the client only asks for on page 0: everything on page 0, nothing after. */
    private static <T> List<T> firstPageAll(List<T> all, Req q) {
        return q.i("page", 0) == 0 ? all : new ArrayList<>();
    }

    /** "Hot" groups: most members first, then oldest. */
    private static List<Group> hot(Store s) {
        return s.groups.values().stream()
                .sorted(Comparator.comparingInt((Group g) -> -g.members.size()).thenComparingInt(g -> g.id))
                .collect(Collectors.toList());
    }

    private static List<Group> newest(Store s) {
        List<Group> all = new ArrayList<>(s.groups.values());
        Collections.reverse(all);
        return all;
    }

    // queryGroups?group_id&user_id: {groups: Group}
    private static Reply group(Store s, Req q) {
        Group g = s.group(q.id("group_id"));
        if (g == null) return Reply.fail("群组不存在");
        return Reply.ok(obj("groups", s.groupJson(g, viewer(s, q))));
    }

    // ssqun?group_name&page: name contains the text
    private static Reply search(Store s, Req q) {
        String kw = q.s("group_name").toLowerCase();
        List<Group> hits = hot(s).stream().filter(g -> g.name.toLowerCase().contains(kw)).collect(Collectors.toList());
        int page = q.i("page", 0);
        return groupList(s, q, page(hits, page, PAGE_SIZE), page == 0 ? "没有搜索结果" : "没有更多数据");
    }

    // jrqun?group_id&user_id
    private static Reply join(Store s, Req q) {
        Group g = s.group(q.id("group_id"));
        User u = s.user(q.id("user_id"));
        if (g == null || u == null) return Reply.fail("加入失败");
        if (g.members.contains(u.id)) return Reply.ok("已经是群成员", obj("group_id", str(g.id)));
        g.members.add(u.id);
        return Reply.ok("加入成功", obj("group_id", str(g.id), "group_sum", str(g.members.size())));
    }

    // deleteuser?group_id&user_id (one id, or "id1,id2,..." removed by the owner). When a session
    // user is known, only the owner or the member themself may do it. The owner never leaves.
    private static Reply removeMembers(Store s, Req q) {
        Group g = s.group(q.id("group_id"));
        if (g == null) return Reply.fail("群组不存在");
        List<Integer> ids = new ArrayList<>();
        for (String part : q.s("user_id").split(",")) {
            try {
                ids.add(Integer.valueOf(part.trim()));
            } catch (NumberFormatException ignored) {
                // skip empty or malformed entries
            }
        }
        if (ids.isEmpty()) return Reply.fail("没有选择成员");
        Integer me = q.me();
        if (me != null && me != g.ownerId && !(ids.size() == 1 && ids.get(0).equals(me))) return Reply.fail("没有权限");
        ids.remove((Integer) g.ownerId);
        if (ids.isEmpty()) return Reply.fail("群主不能退出群组");
        int removed = 0;
        for (Integer id : ids) if (g.members.remove(id)) removed++;
        return Reply.ok(removed > 0 ? "删除成功" : "不是群成员", obj("group_id", str(g.id), "removed", removed));
    }

    // queryuserAll?group_id&page: members, owner first, 20 a page
    private static Reply members(Store s, Req q) {
        Group g = s.group(q.id("group_id"));
        if (g == null) return Reply.fail("群组不存在");
        List<Object> rows = new ArrayList<>();
        for (Integer id : page(g.members, q.i("page", 0), MEMBER_PAGE_SIZE)) rows.add(s.userJson(s.users.get(id), q.me()));
        return Reply.rows("groupuser", rows, "没有更多成员");
    }

    // selectDetails?group_id&starting: the group's posts, pinned first
    private static Reply posts(Store s, Req q) {
        Group g = s.group(q.id("group_id"));
        if (g == null) return Reply.fail("群组不存在");
        List<Object> rows = new ArrayList<>();
        for (Post p : page(s.groupPosts(g), q.i("starting", 0), PAGE_SIZE)) rows.add(s.postJson(p, q.me()));
        return Reply.rows("microblogs", rows, "没有更多动态");
    }

    private static Reply ownerCheck(Req q, Group g) {
        Integer me = q.me();
        return me != null && me != g.ownerId ? Reply.fail("只有群主可以操作") : null;
    }

    // updatelsTop?group_id&microblog_id (group owner)
    private static Reply pin(Store s, Req q) {
        Group g = s.group(q.id("group_id"));
        Post p = s.post(q.id("microblog_id"));
        if (g == null || p == null || !p.groups.contains(g.id)) return Reply.fail("该动态不在群组中");
        Reply denied = ownerCheck(q, g);
        if (denied != null) return denied;
        g.pinned.remove((Integer) p.id);
        g.pinned.addFirst(p.id);
        return Reply.ok("置顶成功", obj("group_id", str(g.id), "microblog_id", str(p.id)));
    }

    // deletedt?group_id&microblog_id (group owner): removes the post from the group only
    private static Reply detach(Store s, Req q) {
        Group g = s.group(q.id("group_id"));
        Post p = s.post(q.id("microblog_id"));
        if (g == null || p == null || !p.groups.contains(g.id)) return Reply.fail("该动态不在群组中");
        Reply denied = ownerCheck(q, g);
        if (denied != null) return denied;
        p.groups.remove((Integer) g.id);
        g.pinned.remove((Integer) p.id);
        return Reply.ok("删除成功", obj("group_id", str(g.id), "microblog_id", str(p.id)));
    }

    // addqungg?group_id&group_describe (group owner)
    private static Reply editNotice(Store s, Req q) {
        Group g = s.group(q.id("group_id"));
        if (g == null) return Reply.fail("群组不存在");
        Reply denied = ownerCheck(q, g);
        if (denied != null) return denied;
        g.describe = g.announcement = q.s("group_describe");
        return Reply.ok("修改成功", obj("group_describe", g.describe));
    }

    // UpdateDD (multipart): group_id + one image; data = the new absolute image URL
    private static Reply changeLogo(Store s, Req q) {
        Group g = s.group(q.id("group_id"));
        if (g == null) return Reply.fail("群组不存在");
        if (q.files.isEmpty()) return Reply.fail("没有收到图片");
        Part f = q.files.get(0);
        g.image = s.saveFile(f.data, f.filename);
        return Reply.ok("修改成功", url(g.image));
    }

    // GroupUpdate (multipart): user_id, group_name, group_describe, [image]; approved at once
    private static Reply create(Store s, Req q) {
        User u = s.user(q.id("user_id"));
        if (u == null) return Reply.fail("请先登录");
        String name = q.s("group_name");
        if (name.isEmpty()) return Reply.fail("请填写群名称");
        for (Group other : s.groups.values()) if (other.name.equals(name)) return Reply.fail("群名称已存在");
        Group g = s.addGroup(u.id, name, q.s("group_describe"), s.now());
        if (!q.files.isEmpty()) g.image = s.saveFile(q.files.get(0).data, q.files.get(0).filename);
        return Reply.ok("已提交审核", obj("groups", s.groupJson(g, u.id)));
    }

    // GroupEdit (multipart): group_id, user_id (the owner), group_name, group_describe, [image]
    private static Reply edit(Store s, Req q) {
        Group g = s.group(q.id("group_id"));
        if (g == null) return Reply.fail("群组不存在");
        if (q.id("user_id") == null || q.id("user_id") != g.ownerId) return Reply.fail("只有群主可以编辑");
        String name = q.s("group_name");
        if (name.isEmpty()) return Reply.fail("请填写群名称");
        for (Group other : s.groups.values())
            if (other != g && other.name.equals(name)) return Reply.fail("群名称已存在");
        g.name = name;
        g.describe = g.announcement = q.s("group_describe");
        if (!q.files.isEmpty()) g.image = s.saveFile(q.files.get(0).data, q.files.get(0).filename);
        return Reply.ok("编辑成功", obj("groups", s.groupJson(g, g.ownerId)));
    }
}
