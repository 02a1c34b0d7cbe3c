// Stand-in of the app's backend: the my tab's commands (login, feedback, counts, user type, app version,
// notices, follows / fans lists, collections lists).
package stubserver;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.stream.Collectors;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.put;

public class MyCommands {

    // follows: news follows {userid -> cuserid} (addfollow / delfollow); subscribes: 微拍 follows (add/delfastsubscribe)
    static final String FOLLOWS = "follows";
    static final String SUBSCRIBES = "subscribes";

    public static void register(StubServer s) {
        s.on("login", MyCommands::login);
        s.on("feedback", r -> {
            if (r.get("content") == null || r.get("content").trim().isEmpty()) {
                return fail("反馈内容不能为空");
            }
            JsonObject row = new JsonObject();
            row.addProperty("userid", r.get("userid"));
            row.addProperty("content", r.get("content"));
            Tables.insert("feedbacks", "id", row);
            return ok("感谢您的反馈");
        });
        s.on("qryUserType", r -> {
            JsonObject flag = new JsonObject();
            JsonObject user = Tables.first("users", Tables.eq("id", r.get("userid")));
            flag.addProperty("flag", user != null && user.has("mediaUser") ? "1" : "0");
            return put(ok("查询成功"), "fileds", flag);
        });
        s.on("ffscount", MyCommands::ffscount);
        s.on("checkversion", MyCommands::checkVersion);
        s.on("notice", r -> notices("notices", r));
        s.on("noticecomment", r -> notices("comment_notices", r));
        s.on("noticecollection", r -> notices("collection_notices", r));
        // a user's follows / fans: the listed user's id is in both userid and cuserid, isfocus = "1" when I follow them
        s.on("follow", r -> users(FOLLOWS, "userid", "cuserid", r.get("userid"), r.get("userid"), r.getInt("page", 1), r.getInt("pageSize", 100)));
        s.on("queryBallFocusByUserId", r -> users(FOLLOWS, "userid", "cuserid", r.get("cuserid"), r.get("userid"), r.getInt("currentpage", 1), r.getInt("pagenum", 100)));
        s.on("fastsubscribelist", r -> users(SUBSCRIBES, "userid", "cuserid", r.get("userid"), r.get("userid"), r.getInt("page", 1), r.getInt("pageSize", 100)));
        s.on("queryFocusByUserId", r -> users(SUBSCRIBES, "userid", "cuserid", r.get("cuserid"), r.get("userid"), r.getInt("currentpage", 1), r.getInt("pagenum", 100)));
        s.on("fans", r -> users(FOLLOWS, "cuserid", "userid", r.get("userid"), r.get("userid"), r.getInt("page", 1), r.getInt("pageSize", 100)));
        s.on("queryBallFansByUserId", r -> users(FOLLOWS, "cuserid", "userid", r.get("cuserid"), r.get("userid"), r.getInt("currentpage", 1), r.getInt("pagenum", 100)));
        s.on("fastfanslist", r -> users(SUBSCRIBES, "cuserid", "userid", r.get("userid"), r.get("userid"), r.getInt("page", 1), r.getInt("pageSize", 100)));
        s.on("queryFastFansByUserId", r -> users(SUBSCRIBES, "cuserid", "userid", r.get("cuserid"), r.get("userid"), r.getInt("currentpage", 1), r.getInt("pagenum", 100)));
        s.on("collectionlist", MyCommands::collectionList);
        s.on("fastcollectionlist", MyCommands::fastCollectionList);
    }

    /** phone + password; fileds = the user without the password, mediaUser = the self-media profile if any. */
    private static JsonObject login(StubServer.Request r) {
        JsonObject user = Tables.first("users", Tables.eq("phone", r.get("phone")));
        if (user == null || !Tables.eq("password", r.get("password")).test(user)) {
            return fail("账号或密码错误");
        }
        JsonObject reply = put(ok("登录成功"), "fileds", Tables.copy(user, "password", "mediaUser"));
        return user.has("mediaUser") ? put(reply, "mediaUser", user.get("mediaUser")) : reply;
    }

    private static JsonObject ffscount(StubServer.Request r) {
        String id = r.get("userid");
        JsonObject reply = ok("查询成功");
        reply.addProperty("follow", String.valueOf(Tables.count(FOLLOWS, Tables.eq("userid", id))));
        reply.addProperty("fans", String.valueOf(Tables.count(FOLLOWS, Tables.eq("cuserid", id))));
        reply.addProperty("vpfollow", String.valueOf(Tables.count(SUBSCRIBES, Tables.eq("userid", id))));
        reply.addProperty("vpfans", String.valueOf(Tables.count(SUBSCRIBES, Tables.eq("cuserid", id))));
        reply.addProperty("collection", String.valueOf(Tables.count("collections", Tables.eq("userid", id))
                + Tables.count("fast_collections", Tables.eq("userid", id))));
        reply.addProperty("notice", Tables.count("notices", Tables.eq("userid", id).and(Tables.eq("isread", "0"))));
        return reply;
    }

    /** The newest version if it is newer than the caller's `versioncode`. */
    private static JsonObject checkVersion(StubServer.Request r) {
        JsonObject latest = Tables.all("app_versions").stream().sorted(Tables.desc("versioncode")).findFirst().orElse(null);
        if (latest == null || Tables.num(latest, "versioncode") <= r.getInt("versioncode", 0)) {
            return fail("已经是最新版本");
        }
        return put(ok("发现新版本"), "fileds", Tables.copy(latest, "versioncode"));
    }

    /** One page of a user's notices, newest first; the page's rows count as read from then on. */
    private static JsonObject notices(String table, StubServer.Request r) {
        List<JsonObject> all = Tables.find(table, Tables.eq("userid", r.get("userid")));
        all.sort(Tables.desc("id"));
        List<JsonObject> rows = Tables.page(all, r.getInt("page", 1), r.getInt("pageSize", 100));
        rows.forEach(n -> n.addProperty("isread", "1"));
        JsonObject reply = put(ok("查询成功"), "count", all.size());
        return put(reply, "fileds", rows.stream().map(n -> Tables.copy(n, "isread")).collect(Collectors.toList()));
    }

    /**
     * The users on the other side of `target`'s relations in `table` (whose `targetKey` is `target`), newest first,
     * each with isfocus = whether `me` has the same relation to that user.
     */
    private static JsonObject users(String table, String targetKey, String otherKey, String target, String me, int page, int pageSize) {
        List<JsonObject> all = Tables.find(table, Tables.eq(targetKey, target));
        all.sort(Tables.desc("id"));
        List<JsonObject> rows = Tables.page(all, page, pageSize).stream().map(rel -> {
            String other = Tables.str(rel, otherKey);
            JsonObject user = Tables.first("users", Tables.eq("id", other));
            JsonObject row = new JsonObject();
            row.addProperty("id", Tables.str(rel, "id"));
            row.addProperty("userid", other);
            row.addProperty("cuserid", other);
            row.addProperty("nickname", Tables.str(user, "nickname"));
            row.addProperty("nickName", Tables.str(user, "nickname"));
            row.addProperty("photo", Tables.str(user, "photo"));
            row.addProperty("ctime", Tables.str(rel, "ctime"));
            row.addProperty("isfocus", Tables.count(table, Tables.eq("userid", me).and(Tables.eq("cuserid", other))) > 0 ? "1" : "0");
            return row;
        }).collect(Collectors.toList());
        return put(put(ok("查询成功"), "count", all.size()), "fileds", rows);
    }

    /** My collected articles, newest first, as Collection rows (the article's fields + the collection's id/ctime). */
    private static JsonObject collectionList(StubServer.Request r) {
        List<JsonObject> all = joined("collections", "articles", "articleid", "articleid", r.get("userid"));
        List<JsonObject> rows = Tables.page(all, r.getInt("page", 1), r.getInt("pageSize", 100)).stream().map(c -> {
            JsonObject row = Tables.copy(c.get("target").getAsJsonObject(), "content", "images");
            row.addProperty("id", Tables.str(c, "id"));
            row.addProperty("ctime", Tables.str(c, "ctime"));
            row.addProperty("newstype", Tables.str(row, "article_type"));
            return row;
        }).collect(Collectors.toList());
        return put(put(ok("查询成功"), "count", all.size()), "fileds", rows);
    }

    /** My collected 微拍 posts, newest first, as VrecCollection rows (the post's fields; ctime = its createtime). */
    private static JsonObject fastCollectionList(StubServer.Request r) {
        int pageSize = r.getInt("pageSize", 10);
        List<JsonObject> all = joined("fast_collections", "fastvideos", "newsid", "id", r.get("userid"));
        List<JsonObject> rows = Tables.page(all, r.getInt("page", 1), pageSize).stream().map(c -> {
            JsonObject post = c.get("target").getAsJsonObject();
            JsonObject row = new JsonObject();
            for (String key : new String[]{"type", "cover", "videourl", "videointroduction", "playvolume", "collectioncount", "commentcount"}) {
                row.add(key, post.get(key));
            }
            row.addProperty("id", Tables.str(c, "id"));
            row.addProperty("userId", Tables.str(c, "userid"));
            row.addProperty("newsId", Tables.str(post, "id"));
            row.addProperty("newAuthor", Tables.str(post, "author"));
            row.addProperty("nickName", Tables.str(post, "nickname"));
            row.addProperty("imgurl", Tables.str(post, "photo"));
            row.addProperty("ctime", Tables.str(post, "createtime"));
            return row;
        }).collect(Collectors.toList());
        return put(put(ok("查询成功"), "pageCount", Tables.pageCount(all.size(), pageSize)), "fileds", rows);
    }

    /** The user's rows of `table`, newest first, each with its `target` row of `targets` (rows without one left out). */
    private static List<JsonObject> joined(String table, String targets, String key, String targetKey, String userid) {
        return Tables.find(table, Tables.eq("userid", userid)).stream().sorted(Tables.desc("id")).map(c -> {
            JsonObject t = Tables.first(targets, Tables.eq(targetKey, Tables.str(c, key)));
            JsonObject row = Tables.copy(c);
            if (t != null) {
                row.add("target", t);
            }
            return row;
        }).filter(c -> c.has("target")).collect(Collectors.toList());
    }
}
