// Stand-in of the app's backend: the commands of works management (a self-media user's articles, announcements),
// article writing (add / update, image upload), a user's page (articles, videos, 微拍, discussion posts, nickname)
// and private letters. Tables: articles (fieldid "tlq" = discussion posts), affiches, fastvideos, letters, users.
package stubserver;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.put;

public class PersonalCommands {

    static final String DISCUSS = "tlq";

    public static void register(StubServer s) {
        // works management: my articles (not discussion posts), pinned first, then newest; "count" = number of rows
        s.on("qryArticleByUserid", r -> {
            List<JsonObject> rows = Tables.find("articles", Tables.eq("author", r.get("userid")).and(Tables.eq("fieldid", DISCUSS).negate()));
            rows.sort(Comparator.comparing((JsonObject a) -> Tables.num(a, "top")).reversed().thenComparing(Tables.desc("createtime")));
            List<JsonObject> page = Tables.page(rows, r.getInt("page", 1), r.getInt("pageSize", 10));
            return put(put(ok("查询成功"), "count", rows.size()), "fileds", page.stream().map(NewsCommands::item).collect(Collectors.toList()));
        });
        s.on("modityStatus", r -> Tables.update("articles", Tables.eq("articleid", r.get("artid")), a -> a.addProperty("status", r.get("status"))) == 0
                ? fail("文章不存在") : ok("3".equals(r.get("status")) ? "撤回成功" : "发表成功"));
        s.on("artTop", r -> Tables.update("articles", Tables.eq("articleid", r.get("artid")).and(Tables.eq("author", r.get("userid"))),
                a -> a.addProperty("top", r.get("top"))) == 0 ? fail("文章不存在") : ok("1".equals(r.get("top")) ? "置顶成功" : "取消置顶成功"));
        s.on("phoneArtDelete", r -> {
            if (Tables.delete("articles", Tables.eq("articleid", r.get("artid"))) == 0) {
                return fail("文章不存在");
            }
            for (String table : new String[]{"article_comments", "praises", "collections"}) {
                Tables.delete(table, Tables.eq("articleid", r.get("artid")));
            }
            return ok("删除成功");
        });
        s.on("phoneArtAdd", r -> {
            JsonObject a = new JsonObject();
            a.addProperty("author", r.get("userid"));
            a.addProperty("nickname", Tables.str(Tables.first("users", Tables.eq("id", r.get("userid"))), "nickname"));
            a.addProperty("createtime", String.valueOf(System.currentTimeMillis()));
            a.addProperty("article_type", "0");
            a.addProperty("top", "0");
            a.addProperty("readcount", "0");
            edit(a, r);
            Tables.insert("articles", "articleid", a);
            return ok("1".equals(r.get("status")) ? "发表成功" : "保存成功");
        });
        s.on("phoneArtUpdate", r -> Tables.update("articles", Tables.eq("articleid", r.get("artid")).and(Tables.eq("author", r.get("userid"))),
                a -> edit(a, r)) == 0 ? fail("文章不存在") : ok("修改成功"));
        // the file part "file" has been stored by StubServer; its value is the URL it is served at
        s.on("upload_file", r -> {
            JsonObject data = new JsonObject();
            data.addProperty("state", "success");
            data.addProperty("url", r.get("file"));
            return put(ok("上传成功"), "data", data);
        });
        s.on("qryAffiche", r -> {
            List<JsonObject> rows = Tables.find("affiches", a -> true);
            rows.sort(Tables.desc("afficheid"));
            return put(put(ok("查询成功"), "count", rows.size()), "fileds", Tables.page(rows, r.getInt("page", 1), r.getInt("pageSize", 10)));
        });
        // a user's page: public articles (qrytype 0) or videos (1), newest first; "pagecount" = number of pages
        s.on("queryArticleByUser", r -> {
            int pageSize = r.getInt("pagenum", 10);
            List<JsonObject> rows = NewsCommands.published("recommend").stream().filter(Tables.eq("author", r.get("userid"))
                    .and(Tables.eq("fieldid", DISCUSS).negate()).and(a -> "2".equals(Tables.str(a, "article_type")) == "1".equals(r.get("qrytype"))))
                    .collect(Collectors.toList());
            List<JsonObject> page = Tables.page(rows, r.getInt("currentpage", 1), pageSize).stream().map(a -> {
                JsonObject v = Tables.copy(a, "content", "images");
                v.addProperty("createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Tables.num(a, "createtime"))));
                return v;
            }).collect(Collectors.toList());
            return put(put(ok("查询成功"), "pagecount", Tables.pageCount(rows.size(), pageSize)), "fileds", page);
        });
        // a user's 微拍 posts, newest first, private ones (status 1) included and marked by the app
        s.on("queryFastVideoByUser", r -> {
            int pageSize = r.getInt("pageSize", 10);
            List<JsonObject> rows = Tables.find(VrecCommands.POSTS, Tables.eq("author", r.get("userid")));
            rows.sort(Tables.desc("createtime"));
            return put(put(ok("查询成功"), "pageCount", Tables.pageCount(rows.size(), pageSize)), "fileds", Tables.page(rows, r.getInt("page", 1), pageSize));
        });
        s.on("qryDiscussArticleByUser", r -> {
            List<JsonObject> rows = Tables.find("articles", Tables.eq("author", r.get("author")).and(Tables.eq("fieldid", DISCUSS)));
            rows.sort(Tables.desc("createtime"));
            int pageSize = r.getInt("pageSize", 10);
            List<JsonObject> page = Tables.page(rows, r.getInt("page", 1), pageSize);
            return put(put(ok("查询成功"), "pagecount", Tables.pageCount(rows.size(), pageSize)), "fileds",
                    page.stream().map(NewsCommands::item).collect(Collectors.toList()));
        });
        s.on("delDiscussArticle", r -> Tables.delete("articles", Tables.eq("articleid", r.get("articleId")).and(Tables.eq("fieldid", DISCUSS))) == 0
                ? fail("帖子不存在") : ok("删除成功"));
        s.on("updateUserInfo", r -> {
            String nickname = r.get("nickname");
            return Tables.update("users", Tables.eq("id", r.get("userid")), u -> {
                u.addProperty("nickname", nickname);
                if (u.has("mediaUser")) {
                    u.getAsJsonObject("mediaUser").addProperty("nickname", nickname);
                }
            }) == 0 ? fail("用户不存在") : ok("修改成功");
        });
        // private letters: my conversations (the newest letter of each), one conversation, send, delete
        s.on("qryLoginLetter", r -> {
            String me = r.get("originatorid");
            List<JsonObject> mine = Tables.find("letters", Tables.eq("originatorId", me).or(Tables.eq("replyId", me)));
            mine.sort(Tables.desc("id"));
            List<String> seen = new ArrayList<>();
            List<JsonObject> rows = mine.stream().filter(l -> {
                String other = me.equals(Tables.str(l, "originatorId")) ? Tables.str(l, "replyId") : Tables.str(l, "originatorId");
                return !seen.contains(other) && seen.add(other);
            }).collect(Collectors.toList());
            return letters(rows, r);
        });
        s.on("qryDetailLetter", r -> {
            List<JsonObject> rows = Tables.find("letters", between(r.get("originatorid"), r.get("replyid")));
            rows.sort(Tables.desc("id"));
            return letters(rows, r);
        });
        s.on("addPersonalLetter", r -> {
            JsonObject l = new JsonObject();
            l.addProperty("originatorId", r.get("originatorid"));
            l.addProperty("replyId", r.get("replyid"));
            l.addProperty("content", r.get("content"));
            l.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            Tables.insert("letters", "id", l);
            return ok("发送成功");
        });
        s.on("delPersonalLetter", r -> Tables.delete("letters", Tables.eq("id", r.get("id"))) == 0 ? fail("私信不存在") : ok("删除成功"));
        s.on("delAllPersonalLetter", r -> Tables.delete("letters", between(r.get("originatorid"), r.get("replyid"))) == 0
                ? fail("私信不存在") : ok("删除成功"));
    }

    /** The article's editable fields from an add / update request; covertype 1 when the cover is an uploaded image. */
    private static void edit(JsonObject a, StubServer.Request r) {
        String cover = r.get("cover");
        boolean image = cover != null && !cover.contains("default_cover");
        for (String key : new String[]{"fieldid", "title", "content", "status"}) {
            a.addProperty(key, r.get(key));
        }
        a.addProperty("cover1", image ? cover : "");
        a.addProperty("covertype", image ? "1" : "0");
    }

    /** Letters between the two users, either direction. */
    private static Predicate<JsonObject> between(String a, String b) {
        return Tables.eq("originatorId", a).and(Tables.eq("replyId", b)).or(Tables.eq("originatorId", b).and(Tables.eq("replyId", a)));
    }

    /** A page of letters with both sides' nicknames and photos; "pageCount" = number of pages. */
    private static JsonObject letters(List<JsonObject> rows, StubServer.Request r) {
        int pageSize = r.getInt("pageSize", 15);
        List<JsonObject> page = Tables.page(rows, r.getInt("page", 1), pageSize).stream().map(l -> {
            JsonObject from = Tables.first("users", Tables.eq("id", Tables.str(l, "originatorId")));
            JsonObject to = Tables.first("users", Tables.eq("id", Tables.str(l, "replyId")));
            JsonObject v = Tables.copy(l);
            v.addProperty("onickname", Tables.str(from, "nickname"));
            v.addProperty("ophoto", Tables.str(from, "photo"));
            v.addProperty("replynickname", Tables.str(to, "nickname"));
            v.addProperty("replyphoto", Tables.str(to, "photo"));
            return v;
        }).collect(Collectors.toList());
        return put(put(ok("查询成功"), "pageCount", Tables.pageCount(rows.size(), pageSize)), "fileds", page);
    }
}
