// Stand-in of the app's backend: the publishing commands (a video or a single image / GIF post with its uploaded
// files, an image upload, an album post of uploaded images). Posts go into the 微拍 table fastvideos (VrecCommands).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.put;

public class VideoCommands {

    public static void register(StubServer s) {
        s.on("addfastvideo", r -> {
            JsonObject post = post(r);
            if (post == null) {
                return fail("用户不存在");
            }
            post.addProperty("cover", r.get("cover"));
            if ("0".equals(r.get("type"))) {
                post.addProperty("videourl", r.get("video"));
                post.addProperty("imgcount", "0");
            } else {
                StubServer.deleteFile(r.get("video"));
                post.addProperty("imgcount", "1");
            }
            Tables.insert(VrecCommands.POSTS, "id", post);
            return ok("分享成功");
        });
        s.on("imageUpload", r -> {
            JsonObject data = new JsonObject();
            data.addProperty("state", "success");
            data.addProperty("url", r.get("upload_file"));
            return put(ok("上传成功"), "data", data);
        });
        s.on("addFastImgs", r -> {
            JsonArray imgs = JsonParser.parseString(r.get("imgs")).getAsJsonArray();
            JsonObject post = post(r);
            if (post == null) {
                return fail("用户不存在");
            }
            if (imgs.size() == 0) {
                return fail("请上传图片");
            }
            for (int i = 0; i < imgs.size(); i++) {
                post.addProperty(i == 0 ? "cover" : "img" + i, imgs.get(i).getAsJsonObject().get("path").getAsString());
            }
            post.addProperty("imgcount", String.valueOf(imgs.size()));
            Tables.insert(VrecCommands.POSTS, "id", post);
            return ok("分享成功");
        });
    }

    /** A new post of the request's user with the request's text fields, or null when the user is unknown. */
    private static JsonObject post(StubServer.Request r) {
        JsonObject user = Tables.first("users", Tables.eq("id", r.get("userId")));
        if (user == null) {
            return null;
        }
        JsonObject p = new JsonObject();
        p.addProperty("author", r.get("userId"));
        p.addProperty("nickname", Tables.str(user, "nickname"));
        p.addProperty("photo", Tables.str(user, "photo"));
        p.addProperty("type", r.get("type"));
        p.addProperty("coverSize", r.get("coverSize"));
        p.addProperty("videointroduction", r.get("videointroduction"));
        p.addProperty("status", r.get("status"));
        p.addProperty("province", r.get("addressPro"));
        p.addProperty("city", r.get("adressCity"));
        p.addProperty("county", r.get("addressCounty"));
        p.addProperty("longitude", r.get("longitude"));
        p.addProperty("latitude", r.get("latitude"));
        p.addProperty("preciseposition", r.get("preciseposition"));
        p.addProperty("createtime", String.valueOf(System.currentTimeMillis()));
        for (String counter : new String[]{"playvolume", "commentcount", "praisedcount", "collectioncount"}) {
            p.addProperty(counter, "0");
        }
        return p;
    }
}
