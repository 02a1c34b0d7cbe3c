// Stand-in of the app's backend: the news tab's commands (channels, a channel's articles, older articles).
package stubserver;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.stream.Collectors;

import static stubserver.StubServer.ok;
import static stubserver.StubServer.put;

public class NewsCommands {

    /** Articles per page of queryArticle / queryHisArticle (the list shows "load more" from 10 rows on). */
    static final int PAGE_SIZE = 10;

    public static void register(StubServer s) {
        s.on("queryIndexField", r -> put(ok("查询成功"), "fileds", Tables.all("channels")));
        s.on("queryArticle", r -> articles(r.get("menutype"), Long.MAX_VALUE, true));
        s.on("queryHisArticle", r -> articles(r.get("menutype"), Long.parseLong(r.get("millionSeconds")), false));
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
}
