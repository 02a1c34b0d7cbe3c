// Stand-in of the app's backend: the 微拍 commands (the three feeds; a post's comments, likes, follows of its author,
// collections, make public / delete; the watch log). Tables: fastvideos, fast_comments, fast_praises, subscribes,
// fast_collections, video_logs.
package stubserver;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.put;

public class VrecCommands {

    static final String POSTS = "fastvideos";

    public static void register(StubServer s) {
        s.on("queryFindFastVideo", r -> posts(p -> true, r));
        s.on("queryCityFastVideo", r -> posts(Tables.eq("city", r.get("city")), r));
        s.on("querySubscribeFastVideo", r -> posts(p -> Tables.count(MyCommands.SUBSCRIBES,
                Tables.eq("userid", r.get("userId")).and(Tables.eq("cuserid", Tables.str(p, "author")))) > 0, r));
        s.on("queryfastcomment", VrecCommands::comments);
        s.on("addfastcomment", VrecCommands::addComment);
        s.on("delfastcomment", r -> {
            if (Tables.delete("fast_comments", Tables.eq("id", r.get("id")).and(Tables.eq("newsid", r.get("newsid")))) == 0) {
                return fail("评论不存在");
            }
            bump(r.get("newsid"), "commentcount", -1);
            return ok("删除成功");
        });
        s.on("queryfastpraised", r -> put(ok("查询成功"), "isPraised", Tables.count("fast_praises", praise(r)) > 0));
        s.on("addfastpraised", r -> {
            if (Tables.count("fast_praises", praise(r)) > 0) {
                return fail("您已经赞过了");
            }
            Tables.insert("fast_praises", "id", row(r, "videoid", "videoauthor", "userid"));
            bump(r.get("videoid"), "praisedcount", 1);
            return ok("点赞成功");
        });
        s.on("getFastSubscribe", r -> put(ok("查询成功"), "isSubscribe",
                Tables.count(MyCommands.SUBSCRIBES, subscribe(r.get("userId"), r.get("cuserId"))) > 0));
        s.on("addfastsubscribe", r -> {
            if (Tables.count(MyCommands.SUBSCRIBES, subscribe(r.get("userid"), r.get("cuserid"))) > 0) {
                return fail("已关注");
            }
            Tables.insert(MyCommands.SUBSCRIBES, "id", row(r, "userid", "cuserid", "type", "ctime"));
            return ok("关注成功");
        });
        s.on("delfastsubscribe", r -> Tables.delete(MyCommands.SUBSCRIBES, subscribe(r.get("userid"), r.get("cuserid"))) > 0
                ? ok("已取消关注") : fail("未关注"));
        s.on("getFastCollection", r -> put(ok("查询成功"), "isCollection",
                Tables.count("fast_collections", collection(r.get("userId"), r.get("newsId"))) > 0));
        s.on("addfastcollection", r -> {
            if (Tables.count("fast_collections", collection(r.get("userid"), r.get("newsid"))) > 0) {
                return fail("已收藏");
            }
            Tables.insert("fast_collections", "id", row(r, "userid", "newsid", "newauthor", "ctime"));
            bump(r.get("newsid"), "collectioncount", 1);
            return ok("收藏成功");
        });
        s.on("delfastcollection", r -> {
            if (Tables.delete("fast_collections", collection(r.get("userid"), r.get("newsid"))) == 0) {
                return fail("未收藏");
            }
            bump(r.get("newsid"), "collectioncount", -1);
            return ok("已取消收藏");
        });
        s.on("publicFastVideo", r -> Tables.update(POSTS, Tables.eq("id", r.get("id")).and(Tables.eq("status", "1")),
                p -> p.addProperty("status", "0")) > 0 ? ok("公开成功") : fail("作品不存在或已公开"));
        s.on("delFastVideo", VrecCommands::deletePost);
        s.on("videoLog", r -> {
            Tables.insert("video_logs", "id", row(r, "userId", "refvideoid", "currentTime", "author", "videoSign"));
            if ("videoSchedule".equals(r.get("videoSign"))) {
                bump(r.get("refvideoid"), "playvolume", 1);
            }
            return ok("记录成功");
        });
    }

    /** One page of the public posts that match, newest first. */
    private static JsonObject posts(Predicate<JsonObject> where, StubServer.Request r) {
        int pageSize = r.getInt("pageSize", 10);
        List<JsonObject> all = Tables.find(POSTS, Tables.eq("status", "0").and(where));
        all.sort(Tables.desc("createtime"));
        return put(put(ok("查询成功"), "pageCount", Tables.pageCount(all.size(), pageSize)),
                "fileds", Tables.page(all, r.getInt("page", 1), pageSize));
    }

    /** One page of a post's comments, newest first, each with its writer's userId, nickname and photo. */
    private static JsonObject comments(StubServer.Request r) {
        int pageSize = r.getInt("pageSize", 4);
        List<JsonObject> all = Tables.find("fast_comments", Tables.eq("newsid", r.get("newsid")));
        all.sort(Tables.desc("createtime"));
        List<JsonObject> rows = Tables.page(all, r.getInt("page", 1), pageSize).stream().map(c -> {
            JsonObject user = Tables.first("users", Tables.eq("id", Tables.str(c, "userid")));
            JsonObject row = Tables.copy(c, "userid");
            row.addProperty("userId", Tables.str(c, "userid"));
            row.addProperty("nickname", Tables.str(user, "nickname"));
            row.addProperty("photo", Tables.str(user, "photo"));
            return row;
        }).collect(Collectors.toList());
        return put(put(ok("查询成功"), "pageCount", Tables.pageCount(all.size(), pageSize)), "fileds", rows);
    }

    private static JsonObject addComment(StubServer.Request r) {
        if (r.get("content") == null || r.get("content").trim().isEmpty()) {
            return fail("评论内容不能为空");
        }
        if (Tables.first(POSTS, Tables.eq("id", r.get("newsid"))) == null) {
            return fail("作品不存在");
        }
        JsonObject comment = row(r, "newsid", "userid", "content");
        comment.addProperty("createtime", String.valueOf(System.currentTimeMillis()));
        Tables.insert("fast_comments", "id", comment);
        bump(r.get("newsid"), "commentcount", 1);
        return ok("评论成功");
    }

    /** The author deletes the post, with its comments, likes and collections and its uploaded files. */
    private static JsonObject deletePost(StubServer.Request r) {
        JsonObject post = Tables.first(POSTS, Tables.eq("id", r.get("id")));
        if (post == null || !Tables.eq("author", r.get("userId")).test(post)) {
            return fail("只能删除自己的作品");
        }
        Tables.delete(POSTS, Tables.eq("id", r.get("id")));
        Tables.delete("fast_comments", Tables.eq("newsid", r.get("id")));
        Tables.delete("fast_praises", Tables.eq("videoid", r.get("id")));
        Tables.delete("fast_collections", Tables.eq("newsid", r.get("id")));
        for (String key : new String[]{"cover", "videourl", "img1", "img2", "img3", "img4", "img5", "img6", "img7", "img8"}) {
            if (Tables.str(post, key) != null) {
                StubServer.deleteFile(Tables.str(post, key));
            }
        }
        return ok("删除成功");
    }

    private static Predicate<JsonObject> praise(StubServer.Request r) {
        return Tables.eq("videoid", r.get("videoid")).and(Tables.eq("userid", r.get("userid")));
    }

    private static Predicate<JsonObject> subscribe(String userid, String cuserid) {
        return Tables.eq("userid", userid).and(Tables.eq("cuserid", cuserid));
    }

    private static Predicate<JsonObject> collection(String userid, String newsid) {
        return Tables.eq("userid", userid).and(Tables.eq("newsid", newsid));
    }

    /** A new row of the request's fields (ctime = now). */
    private static JsonObject row(StubServer.Request r, String... keys) {
        JsonObject row = new JsonObject();
        for (String k : keys) {
            row.addProperty(k, "ctime".equals(k) ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) : r.get(k));
        }
        return row;
    }

    /** Adds delta to a post's counter. */
    private static void bump(String postId, String key, int delta) {
        Tables.update(POSTS, Tables.eq("id", postId), p -> p.addProperty(key, String.valueOf(Tables.num(p, key) + delta)));
    }
}
