// Stand-in of the app's backend: the news tab's commands (channels, a channel's articles, older articles, hot list,
// interest waterfall, search, article detail, related articles, comments and replies, praise, collect, follow).
package stubserver;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.put;

public class NewsCommands {

    /** Articles per page of queryArticle / queryHisArticle (the list shows "load more" from 10 rows on). */
    static final int PAGE_SIZE = 10;

    public static void register(StubServer s) {
        s.on("queryIndexField", r -> put(ok("查询成功"), "fileds", Tables.all("channels")));
        s.on("queryArticle", r -> articles(r.get("menutype"), Long.MAX_VALUE, true));
        s.on("queryHisArticle", r -> articles(r.get("menutype"), Long.parseLong(r.get("millionSeconds")), false));
        // 热讯: all public articles, most read first; "pageCount" is the number of rows (the app divides it by pageSize)
        s.on("hotNews", r -> {
            List<JsonObject> rows = published("recommend");
            rows.sort(Comparator.comparingLong((JsonObject a) -> Tables.num(a, "readcount")).reversed());
            return put(put(ok("查询成功"), "pageCount", rows.size()), "fileds", items(Tables.page(rows, page(r), pageSize(r))));
        });
        // 兴趣图: the public image and album posts of 微拍, newest first; "count" = the number of rows
        s.on("interestingMap", r -> {
            List<JsonObject> rows = Tables.find(VrecCommands.POSTS, p -> "0".equals(Tables.str(p, "status")) && !"0".equals(Tables.str(p, "type")))
                    .stream().sorted(Tables.desc("createtime")).collect(Collectors.toList());
            return put(put(ok("查询成功"), "count", rows.size()), "fileds", Tables.page(rows, page(r), pageSize(r)));
        });
        s.on("searchArticle", r -> {
            String keyword = r.get("keyword");
            List<JsonObject> rows = published("recommend").stream()
                    .filter(a -> Tables.str(a, "title").contains(keyword)).collect(Collectors.toList());
            return paged(rows, r, NewsCommands::item);
        });
        s.on("queryArticleDetail", r -> {
            JsonObject a = Tables.first("articles", Tables.eq("articleid", r.get("articleId")));
            if (a == null) {
                return fail("文章不存在");
            }
            if (!"yes".equals(r.get("isModify"))) {
                a.addProperty("readcount", String.valueOf(Tables.num(a, "readcount") + 1));
            }
            String id = Tables.str(a, "articleid");
            String user = r.get("userId");
            JsonObject d = a.deepCopy();
            d.addProperty("photo", Tables.str(Tables.first("users", Tables.eq("id", Tables.str(a, "author"))), "photo"));
            d.addProperty("praisecount", Tables.count("praises", Tables.eq("articleid", id)));
            d.addProperty("isPraise", Tables.count("praises", Tables.eq("articleid", id).and(Tables.eq("userid", user))) > 0);
            d.addProperty("isCollection", Tables.count("collections", Tables.eq("articleid", id).and(Tables.eq("userid", user))) > 0);
            d.addProperty("isFollow", Tables.count("follows", Tables.eq("cuserid", Tables.str(a, "author")).and(Tables.eq("userid", user))) > 0);
            return put(ok("查询成功"), "fileds", d);
        });
        // related: the newest other public articles of the same channel
        s.on("queryRelevantArticle", r -> {
            JsonObject a = Tables.first("articles", Tables.eq("articleid", r.get("articleId")));
            if (a == null) {
                return fail("文章不存在");
            }
            List<JsonObject> rows = published(Tables.str(a, "fieldid")).stream()
                    .filter(Tables.eq("articleid", Tables.str(a, "articleid")).negate()).limit(5).collect(Collectors.toList());
            return put(ok("查询成功"), "fileds", items(rows));
        });
        // an article's comments (no commentid), newest first; the replies of one comment, oldest first
        s.on("queryArticleComment", r -> paged(Tables.find("article_comments", Tables.eq("articleid", r.get("articleId"))
                .and(c -> Tables.str(c, "commentid") == null)).stream().sorted(Tables.desc("id")).collect(Collectors.toList()), r, NewsCommands::comment));
        s.on("queryCommentReply", r -> paged(Tables.find("article_comments", Tables.eq("commentid", r.get("commentId"))), r, NewsCommands::comment));
        // a comment, or a reply (commentId); the article's author, or the replied comment's author, gets a comment notice
        s.on("addArticleComment", r -> {
            String content = r.get("content");
            String parent = r.get("commentId");
            JsonObject article = Tables.first("articles", Tables.eq("articleid", r.get("articleId")));
            JsonObject replied = parent == null ? null : Tables.first("article_comments", Tables.eq("id", parent));
            if (content == null || content.trim().isEmpty()) {
                return fail("评论内容不能为空");
            }
            if (article == null || parent != null && replied == null) {
                return fail("评论的内容不存在");
            }
            JsonObject c = new JsonObject();
            c.addProperty("articleid", r.get("articleId"));
            c.addProperty("userid", r.get("userid"));
            c.addProperty("content", content);
            c.addProperty("rtime", now());
            c.addProperty("favor", "0");
            if (parent != null) {
                c.addProperty("commentid", parent);
            }
            Tables.insert("article_comments", "id", c);
            JsonObject user = Tables.first("users", Tables.eq("id", r.get("userid")));
            JsonObject n = new JsonObject();
            n.addProperty("userid", Tables.str(parent == null ? article : replied, parent == null ? "author" : "userid"));
            n.addProperty("type", parent == null ? "1" : "2");
            n.addProperty("cid", Tables.str(c, "id"));
            n.addProperty("newsid", r.get("articleId"));
            n.addProperty("username", Tables.str(user, "nickname"));
            n.addProperty("photo", Tables.str(user, "photo"));
            n.addProperty("content", content);
            n.addProperty("onelevelcontent", Tables.str(parent == null ? article : replied, parent == null ? "title" : "content"));
            n.addProperty("favor", "0");
            n.addProperty("rtime", now());
            Tables.insert("comment_notices", "id", n);
            return ok(parent == null ? "评论成功" : "回复成功");
        });
        s.on("addArticlePraise", r -> {
            if (Tables.count("praises", Tables.eq("articleid", r.get("articleId")).and(Tables.eq("userid", r.get("userid")))) > 0) {
                return fail("您已经赞过了");
            }
            JsonObject p = new JsonObject();
            p.addProperty("articleid", r.get("articleId"));
            p.addProperty("userid", r.get("userid"));
            Tables.insert("praises", "id", p);
            return ok("点赞成功");
        });
        // the article's author gets a collection notice
        s.on("addcollection", r -> {
            JsonObject article = Tables.first("articles", Tables.eq("articleid", r.get("newsid")));
            if (article == null) {
                return fail("文章不存在");
            }
            if (Tables.count("collections", Tables.eq("articleid", r.get("newsid")).and(Tables.eq("userid", r.get("userid")))) > 0) {
                return fail("您已经收藏过了");
            }
            JsonObject c = new JsonObject();
            c.addProperty("userid", r.get("userid"));
            c.addProperty("articleid", r.get("newsid"));
            c.addProperty("ctime", now());
            Tables.insert("collections", "id", c);
            JsonObject n = new JsonObject();
            n.addProperty("userid", Tables.str(article, "author"));
            n.addProperty("nickname", Tables.str(Tables.first("users", Tables.eq("id", r.get("userid"))), "nickname"));
            n.addProperty("title", Tables.str(article, "title"));
            n.addProperty("locdate", now());
            Tables.insert("collection_notices", "id", n);
            return ok("收藏成功");
        });
        s.on("delcollection", r -> Tables.delete("collections", Tables.eq("articleid", r.get("newsid"))
                .and(Tables.eq("userid", r.get("userid")))) > 0 ? ok("取消收藏成功") : fail("您还没有收藏"));
        s.on("addfollow", r -> {
            if (r.get("userid").equals(r.get("cuserid"))) {
                return fail("不能关注自己");
            }
            if (Tables.count("follows", Tables.eq("userid", r.get("userid")).and(Tables.eq("cuserid", r.get("cuserid")))) > 0) {
                return fail("您已经关注过了");
            }
            JsonObject f = new JsonObject();
            f.addProperty("userid", r.get("userid"));
            f.addProperty("cuserid", r.get("cuserid"));
            f.addProperty("type", "2");
            f.addProperty("ctime", now());
            Tables.insert("follows", "id", f);
            return ok("关注成功");
        });
        s.on("delfollow", r -> Tables.delete("follows", Tables.eq("userid", r.get("userid"))
                .and(Tables.eq("cuserid", r.get("cuserid")))) > 0 ? ok("已取消关注") : fail("您还没有关注"));
    }

    /**
     * The PAGE_SIZE newest unpinned articles of the channel older than `before`; `millionSeconds` = the createtime
     * of the oldest of them (the cursor of the next page). The first page also starts with the channel's pinned
     * article and names it in `topFlag`.
     */
    private static JsonObject articles(String channel, long before, boolean first) {
        List<JsonObject> all = published(channel);
        List<JsonObject> rows = all.stream().filter(a -> !"1".equals(Tables.str(a, "top")) && Tables.num(a, "createtime") < before)
                .limit(PAGE_SIZE).collect(Collectors.toList());
        JsonObject reply = ok("查询成功");
        put(reply, "millionSeconds", String.valueOf(rows.isEmpty() ? before : Tables.num(rows.get(rows.size() - 1), "createtime")));
        JsonObject top = all.stream().filter(a -> "1".equals(Tables.str(a, "top"))).findFirst().orElse(null);
        if (first && top != null) {
            rows.add(0, top);
            put(reply, "topFlag", Tables.str(top, "articleid"));
        }
        return put(reply, "indexs", rows.stream().map(NewsCommands::item).collect(Collectors.toList()));
    }

    /** Public articles (status 0 published or 1 submitted) of a channel, newest first; "recommend" (or no channel) holds every channel. */
    static List<JsonObject> published(String channel) {
        return Tables.find("articles", a -> ("recommend".equals(channel) || "".equals(channel) || Tables.eq("fieldid", channel).test(a))
                && ("0".equals(Tables.str(a, "status")) || "1".equals(Tables.str(a, "status"))))
                .stream().sorted(Tables.desc("createtime")).collect(Collectors.toList());
    }

    /** An article as list rows carry it: without content and images, its id also under "articleId". */
    static JsonObject item(JsonObject article) {
        JsonObject c = Tables.copy(article, "content", "images");
        c.addProperty("articleId", Tables.str(article, "articleid"));
        return c;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static int page(StubServer.Request r) {
        return r.getInt("page", 1);
    }

    private static int pageSize(StubServer.Request r) {
        return r.getInt("pageSize", 10);
    }

    private static List<JsonObject> items(List<JsonObject> rows) {
        return rows.stream().map(NewsCommands::item).collect(Collectors.toList());
    }

    /** A page of articles or comments: {"pageCount", "count", "fileds"}; comments carry their author and reply count. */
    private static JsonObject paged(List<JsonObject> rows, StubServer.Request r, Function<JsonObject, JsonObject> view) {
        List<JsonObject> page = Tables.page(rows, page(r), pageSize(r)).stream().map(view).collect(Collectors.toList());
        JsonObject reply = put(ok("查询成功"), "pageCount", Tables.pageCount(rows.size(), pageSize(r)));
        return put(put(reply, "count", rows.size()), "fileds", page);
    }

    private static JsonObject comment(JsonObject c) {
        JsonObject user = Tables.first("users", Tables.eq("id", Tables.str(c, "userid")));
        JsonObject v = c.deepCopy();
        v.addProperty("username", Tables.str(user, "nickname"));
        v.addProperty("photo", Tables.str(user, "photo"));
        v.addProperty("commentnum", String.valueOf(Tables.count("article_comments", Tables.eq("commentid", Tables.str(c, "id")))));
        return v;
    }
}
