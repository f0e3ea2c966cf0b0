package portal;

import static portal.PortalServer.o;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/** Portal stand-in: a teacher's classes, class lists, saved attendance and its CSV export. */
class AttendanceApi {

    /** Dates come as the app writes them: "2026-3-5". */
    static LocalDate date(String s) {
        return LocalDate.parse(s.trim(), DateTimeFormatter.ofPattern("u-M-d"));
    }

    /** id: the classes of the teacher's courses. */
    static Object allClasses(PortalServer.Req r) throws Exception {
        Set<String> ids = new LinkedHashSet<>();
        for (JSONObject c : r.s.where("courses", "teacher_id", r.p("id"))) ids.add(c.optString("class_id"));
        JSONArray out = new JSONArray();
        for (String id : ids)
            out.put(o("class_id", r.s.find("classes", "id", id).get("id"),
                    "class_master", o("class_name", r.s.find("classes", "id", id).get("class_name"))));
        return o("data", out);
    }

    /** class_id: the students of that class (the date and times only name the period). */
    static Object studentList(PortalServer.Req r) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject u : r.s.where("users", "class_id", r.p("class_id")))
            if (u.optString("type").equals("Student")) out.put(o("student_name", u.get("name"), "roll_number", u.get("roll_number")));
        return o("data", out);
    }

    /** attendace_data: {date, from_time, to_time, teacher_id, class_id, student:{roll_number: name}} of the present students; replaces that class's same period. */
    static Object save(PortalServer.Req r) throws Exception {
        JSONObject a = new JSONObject(r.p("attendace_data"));
        LocalDate day = date(a.getString("date"));
        r.s.removeIf("attendance", x -> x.optString("class_id").equals(a.optString("class_id")) && date(x.optString("date")).equals(day)
                && x.optString("from_time").equals(a.optString("from_time")) && x.optString("to_time").equals(a.optString("to_time")));
        r.s.insert("attendance", a);
        return o("success", "true", "msg", "Attendance Saved Successfully");
    }

    /** from_date, to_date, class_id: a CSV of the saved attendance in that range, served at the url it gives. */
    static Object export(PortalServer.Req r) throws Exception {
        LocalDate from = date(r.p("from_date")), to = date(r.p("to_date"));
        List<JSONObject> saved = new ArrayList<>();
        for (JSONObject a : r.s.where("attendance", "class_id", r.p("class_id"))) {
            LocalDate d = date(a.getString("date"));
            if (!d.isBefore(from) && !d.isAfter(to)) saved.add(a);
        }
        saved.sort(Comparator.comparing(a -> date(a.optString("date"))));
        StringBuilder csv = new StringBuilder("Date,From Time,To Time,Roll Number,Student Name\n");
        for (JSONObject a : saved) {
            JSONObject students = a.getJSONObject("student");
            for (Iterator<String> it = students.keys(); it.hasNext(); ) {
                String roll = it.next();
                csv.append(a.getString("date")).append(',').append(a.optString("from_time")).append(',').append(a.optString("to_time"))
                        .append(',').append(roll).append(',').append(students.getString(roll)).append('\n');
            }
        }
        String name = r.s.saveFile("attendance_" + r.p("class_id") + "_" + from + "_" + to + ".csv", csv.toString().getBytes(StandardCharsets.UTF_8));
        return o("success", "true", "url", "https://" + r.host + "/exports/" + name);
    }
}
