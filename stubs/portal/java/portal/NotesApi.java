package portal;

import static portal.PortalServer.matches;
import static portal.PortalServer.o;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Portal stand-in: the feed, notes and assignments with their files, assignment submissions. */
class NotesApi {

    /** /api/getFeed/{type}/{id}, optional module, class_id, course_id: a teacher's items or those of a student's class, newest first. */
    static Object feed(PortalServer.Req r) throws Exception {
        PortalServer s = r.s;
        String id = r.seg(4);
        boolean teacher = r.seg(3).equalsIgnoreCase("Teacher");
        JSONObject st = s.student(id);
        List<JSONObject> feed = s.rows("feed");
        Collections.reverse(feed);
        JSONArray out = new JSONArray();
        for (JSONObject f : feed) {
            boolean note = !f.isNull("note_id");
            JSONObject item = note ? s.find("notes", "id", f.optString("note_id")) : s.find("assignments", "id", f.optString("assignment_id"));
            if (teacher ? !item.optString("teacher_id").equals(id) : st == null || !item.optString("class_id").equals(st.optString("class_id")))
                continue;
            if (!matches(item, "class_id", r.p("class_id")) || !matches(item, "course_id", r.p("course_id"))
                    || !(r.p("module").isEmpty() || r.p("module").equalsIgnoreCase(note ? "Note" : "Assignment")))
                continue;
            out.put(o("id", f.get("id"), "note_id", note ? item.get("id") : null, "assignment_id", note ? null : item.get("id"),
                    "note", note ? item : null, "assignment", note ? null : item));
        }
        return o("data", o("current_page", 1, "data", out));
    }

    private static JSONObject store(PortalServer.Req r, String table, JSONObject item, String msg) throws Exception {
        item.put("course_id", r.p("course_id")).put("class_id", r.p("class_id")).put("teacher_id", r.p("teacher_id"))
                .put("created_at", PortalServer.now()).put("upload_doc", new JSONArray());
        r.s.insert(table, item);
        boolean note = table.equals("notes");
        r.s.insert("feed", o("note_id", note ? item.get("id") : null, "assignment_id", note ? null : item.get("id")));
        return o("success", "true", "msg", msg, "last_inserted_id", item.get("id"));
    }

    static Object storeNote(PortalServer.Req r) throws Exception {
        return store(r, "notes", o("title", r.p("title"), "notes", r.p("notes")), "Notes Added Successfully");
    }

    static Object storeAssignment(PortalServer.Req r) throws Exception {
        return store(r, "assignments", o("title", r.p("title"), "assignment", r.p("assignment"), "dead_line", r.p("dead_line")),
                "Assignment Added Successfully");
    }

    /** multipart: file, last_inserted_id, module (Note/Assignment), teacher_id: stores the file on that item. */
    static Object uploadFile(PortalServer.Req r) throws Exception {
        PortalServer.Upload file = r.files.get("file");
        JSONObject item = r.s.find(r.p("module").equalsIgnoreCase("Note") ? "notes" : "assignments", "id", r.p("last_inserted_id"));
        if (file == null || item == null) return o("success", "false", "msg", "No file or no such " + r.p("module"));
        String name = r.s.saveFile(file.name(), file.data());
        item.getJSONArray("upload_doc").put(o("file_name", name, "upload_path", "uploads/" + name));
        return o("success", "true", "msg", "File Uploaded Successfully", "file_name", name, "upload_path", "uploads/" + name);
    }

    /** type=assignment: class_id, course_id give the assignments; type=assignment_detail: assignment_id gives its submissions. */
    static Object getAssignment(PortalServer.Req r) throws Exception {
        PortalServer s = r.s;
        JSONArray out = new JSONArray();
        if (r.p("type").equals("assignment_detail")) {
            JSONObject a = s.find("assignments", "id", r.p("assignment_id"));
            for (JSONObject sub : s.where("submissions", "assignment_id", r.p("assignment_id")))
                out.put(o("title", a.get("title"), "student_name", s.studentName(sub.optString("student_id")), "total_mark", sub.get("total_mark")));
        } else {
            for (JSONObject a : s.rows("assignments"))
                if (matches(a, "class_id", r.p("class_id")) && matches(a, "course_id", r.p("course_id")))
                    out.put(o("id", a.get("id"), "title", a.get("title")));
        }
        return o("data", out);
    }

    /** assignment_id, student_id, assginment_answer: stores the submission, not yet marked. */
    static Object storeSubmission(PortalServer.Req r) throws Exception {
        if (r.s.find("assignments", "id", r.p("assignment_id")) == null || r.s.student(r.p("student_id")) == null)
            return o("success", "false", "msg", "Unknown assignment or student");
        r.s.insert("submissions", o("assignment_id", r.p("assignment_id"), "student_id", r.p("student_id"),
                "assginment_answer", r.p("assginment_answer"), "total_mark", 0));
        return o("success", "true", "msg", "Assignment Submitted Successfully.");
    }
}
