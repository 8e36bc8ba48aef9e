/*
 * Stand-in for the app's backend (http://api.backend.example/yx/), written from the client's
 * calls: private messages, notification badges and feedback. quseyMessageUser,
 * queryMessageUserList, insertMessage, updateshield, querycheck, insertFeedback.
 */
package backend;

import backend.BackendServer.Api;
import backend.BackendServer.Reply;
import backend.BackendServer.Req;
import backend.Store.Comment;
import backend.Store.Msg;
import backend.Store.Notice;
import backend.Store.Post;
import backend.Store.User;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Store.obj;
import static backend.Store.str;
import static backend.Store.url;

final class MessageApi {
    private MessageApi() {
    }

    static void register(Map<String, Api> r, Store s) {
        r.put("quseyMessageUser", q -> conversations(s, q));
        r.put("queryMessageUserList", q -> history(s, q));
        r.put("insertMessage", q -> send(s, q));
        r.put("updateshield", q -> hide(s, q));
        r.put("querycheck", q -> badges(s, q));
        r.put("insertFeedback", q -> feedback(s, q));
    }

    /** New shape; user_nickname/user_headUrl are those of the user `shown`. */
    private static JSONObject newJson(Msg m, String addresserId, String recipientId, User shown) {
        return obj("message_id", str(m.id), "addresser_id", addresserId, "recipients_id", recipientId,
                "user_nickname", shown.nickname, "user_headUrl", url(shown.head), "message_content", m.content,
                "sendDate", str(m.date), "messtype", m.read ? "2" : "1");
    }

    /** A message is visible to `me` unless it predates my hiding of the conversation. */
    private static boolean visible(Store s, Msg m, int me) {
        int other = m.from == me ? m.to : m.from;
        return m.date > s.hiddenUpTo(me, other);
    }

    // quseyMessageUser?recipients_id(me): one row per counterpart, newest conversation first
    private static Reply conversations(Store s, Req q) {
        User me = s.user(q.id("recipients_id"));
        if (me == null) return Reply.fail("用户不存在");
        Map<Integer, Msg> last = new LinkedHashMap<>();
        Map<Integer, Boolean> unread = new LinkedHashMap<>();
        for (Msg m : s.messages) {
            if (m.from != me.id && m.to != me.id || !visible(s, m, me.id)) continue;
            int other = m.from == me.id ? m.to : m.from;
            last.remove(other);
            last.put(other, m);
            if (m.to == me.id && !m.read) unread.put(other, true);
        }
        List<Object> rows = new ArrayList<>();
        List<Integer> others = new ArrayList<>(last.keySet());
        for (int i = others.size() - 1; i >= 0; i--) {
            int other = others.get(i);
            JSONObject row = newJson(last.get(other), str(other), str(me.id), s.users.get(other));
            row.put("messtype", unread.containsKey(other) ? "1" : "2");
            rows.add(row);
        }
        return Reply.rows("Messages", rows, null);
    }

    // queryMessageUserList?addresser_id(target)&recipients_id(me): both directions, oldest first;
    // marks the target's messages to me as read
    private static Reply history(Store s, Req q) {
        User target = s.user(q.id("addresser_id")), me = s.user(q.id("recipients_id"));
        if (target == null || me == null) return Reply.fail("用户不存在");
        List<Object> rows = new ArrayList<>();
        for (Msg m : s.messages) {
            boolean between = m.from == me.id && m.to == target.id || m.from == target.id && m.to == me.id;
            if (!between || !visible(s, m, me.id)) continue;
            rows.add(newJson(m, str(m.from), str(m.to), s.users.get(m.from)));
            if (m.to == me.id) m.read = true;
        }
        return Reply.rows("messages", rows, null);
    }

    // insertMessage?addresser_id(me)&recipients_id(target)&message_content
    private static Reply send(Store s, Req q) {
        User from = s.user(q.id("addresser_id")), to = s.user(q.id("recipients_id"));
        if (from == null || to == null) return Reply.fail("用户不存在");
        if (from.id == to.id) return Reply.fail("不能给自己发消息");
        String content = q.s("message_content");
        if (content.isEmpty()) return Reply.fail("消息不能为空");
        Msg m = s.addMsg(from.id, to.id, content, s.now());
        return Reply.ok("发送成功", obj("message", newJson(m, str(from.id), str(to.id), from)));
    }

    // updateshield?user_id(me)&addresser_id(counterpart): hide the conversation until a newer message
    private static Reply hide(Store s, Req q) {
        User me = s.user(q.id("user_id")), other = s.user(q.id("addresser_id"));
        if (me == null || other == null) return Reply.fail("用户不存在");
        s.hidden.put(me.id + ":" + other.id, s.now());
        for (Msg m : s.messages) if (m.from == other.id && m.to == me.id) m.read = true;
        return Reply.ok("删除成功", obj("addresser_id", str(other.id)));
    }

    // querycheck?user_id: newest time per class (1 exchange notice, 2 review, 3 comment, 4 message)
    private static Reply badges(Store s, Req q) {
        int me = q.i("user_id", -1);
        long[] t = new long[5];
        for (Notice n : s.notices) if (n.userId == me && s.post(n.postId) != null) t[1] = Math.max(t[1], n.date);
        for (Comment c : s.comments) {
            if (c.type == 3 && c.targetId == me) t[2] = Math.max(t[2], c.date);
            Post p = s.post(c.postId);
            if (c.type == 1 && p != null && p.userId == me && c.writerId != me) t[3] = Math.max(t[3], c.date);
        }
        for (Msg m : s.messages) if (m.to == me) t[4] = Math.max(t[4], m.date);
        JSONArray rows = new JSONArray();
        for (int i = 1; i <= 4; i++) if (t[i] > 0) rows.add(obj("classtype", i, "time", t[i]));
        return Reply.ok(obj("comments", rows));
    }

    // insertFeedback?feedback_Content&user_id
    private static Reply feedback(Store s, Req q) {
        String text = q.s("feedback_Content");
        if (text.isEmpty()) return Reply.fail("反馈内容不能为空");
        String line = "user " + q.s("user_id") + " at " + s.now() + ": " + text;
        s.feedback.add(line);
        System.out.println("backend: feedback from " + line);
        return Reply.ok("提交成功", obj("count", s.feedback.size()));
    }
}
