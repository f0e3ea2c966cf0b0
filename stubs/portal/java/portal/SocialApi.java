package portal;

import static portal.PortalServer.o;

import org.json.JSONArray;
import org.json.JSONObject;

/** Portal stand-in: posts and the comments of feed items. */
class SocialApi {

    static Object posts(PortalServer.Req r) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject p : r.s.rows("posts"))
            out.put(o("id", p.get("id"), "post_title", p.get("post_title"), "post_content", p.get("post_content")));
        return out;
    }

    /** post_title, post_content, id (the teacher). */
    static Object addPost(PortalServer.Req r) throws Exception {
        r.s.insert("posts", o("post_title", r.p("post_title"), "post_content", r.p("post_content"), "teacher_id", r.p("id")));
        return o("success", "true", "msg", "Post Added Successfully");
    }

    /** /api/delete_post/{id} */
    static Object deletePost(PortalServer.Req r) throws Exception {
        String id = r.seg(3);
        return o("success", r.s.removeIf("posts", p -> p.optString("id").equals(id)) ? "true" : "false");
    }

    /** feed_id, module_id: the item's comments; with comment and id (the user account) it adds one first. */
    static Object comments(PortalServer.Req r) throws Exception {
        if (!r.p("comment").isEmpty())
            r.s.insert("comments", o("feed_id", r.p("feed_id"), "module_id", r.p("module_id"), "user_id", r.p("id"), "comment", r.p("comment")));
        JSONArray out = new JSONArray();
        for (JSONObject c : r.s.where("comments", "feed_id", r.p("feed_id"))) {
            JSONObject user = r.s.find("users", "id", c.optString("user_id"));
            if (c.optString("module_id").equals(r.p("module_id")))
                out.put(o("comment", c.get("comment"), "user", o("name", user == null ? "" : user.get("name"))));
        }
        return o("data", out);
    }
}
