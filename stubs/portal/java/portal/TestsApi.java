package portal;

import static portal.PortalServer.matches;
import static portal.PortalServer.o;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** Portal stand-in: tests, quizzes, answers with grading, results and analysis. */
class TestsApi {

    private static JSONObject result(PortalServer s, String testId, String studentId) {
        for (JSONObject res : s.where("results", "test_id", testId))
            if (res.optString("student_id").equals(studentId)) return res;
        return null;
    }

    /** admin_type, id: a teacher's tests, or those of a student's class with the student's result as "attended". */
    static Object getTest(PortalServer.Req r) throws Exception {
        PortalServer s = r.s;
        boolean student = r.p("admin_type").equalsIgnoreCase("Student");
        JSONObject st = s.student(r.p("id"));
        JSONArray out = new JSONArray();
        for (JSONObject t : s.rows("tests")) {
            JSONObject course = s.find("courses", "id", t.optString("course_id"));
            if (student ? st == null || !t.optString("class_id").equals(st.optString("class_id"))
                    : !course.optString("teacher_id").equals(r.p("id")))
                continue;
            out.put(o("id", t.get("id"), "test_name", t.get("test_name"), "created_at", t.get("created_at"),
                    "class_id", t.get("class_id"), "course_id", t.get("course_id"),
                    "class_master", o("class_name", s.find("classes", "id", t.optString("class_id")).get("class_name")),
                    "course", o("course_name", course.get("course_name")),
                    "attended", student ? result(s, t.optString("id"), r.p("id")) : null));
        }
        return out;
    }

    /** test_id: the quiz with its questions. */
    static Object getQuiz(PortalServer.Req r) throws Exception {
        JSONObject t = r.s.find("tests", "id", r.p("test_id"));
        JSONArray data = new JSONArray();
        if (t != null) data.put(o("time_limit", t.get("time_limit"), "quiz_question", t.get("questions")));
        return o("data", data);
    }

    private static List<String> given(Object answer) {
        List<String> out = new ArrayList<>();
        if (answer instanceof JSONArray)
            for (int i = 0; i < ((JSONArray) answer).length(); i++) out.add(((JSONArray) answer).optString(i).trim());
        else if (answer != null)
            out.add(String.valueOf(answer).trim());
        return out;
    }

    /**
     * answer: the array TestFragment builds, one {answer, question_id, question_type} per question, then
     * {student_id} and {quiz_id}. Type 1 answers the option index, 2 "True"/"False", 3 the four matches;
     * a question is right when every part equals the key. The student's result of that test is replaced.
     */
    static Object saveAnswer(PortalServer.Req r) throws Exception {
        PortalServer s = r.s;
        JSONArray a = new JSONArray(r.p("answer"));
        Map<String, Object> answers = new HashMap<>();
        String studentId = "", quizId = "";
        for (int i = 0; i < a.length(); i++) {
            JSONObject x = a.getJSONObject(i);
            if (x.has("question_id")) answers.put(x.optString("question_id"), x.opt("answer"));
            if (x.has("student_id")) studentId = x.optString("student_id");
            if (x.has("quiz_id")) quizId = x.optString("quiz_id");
        }
        JSONObject t = s.find("tests", "id", quizId);
        if (t == null || s.student(studentId) == null) return o("success", "false", "msg", "Unknown test or student");
        List<JSONObject> questions = PortalServer.rows(t.getJSONArray("questions"));
        int attempted = 0, correct = 0;
        for (JSONObject q : questions) {
            List<String> got = given(answers.get(q.optString("id")));
            if (got.stream().allMatch(String::isEmpty)) continue;
            attempted++;
            JSONArray key = q.getJSONArray("question_answer");
            boolean right = got.size() == key.length();
            for (int i = 0; right && i < key.length(); i++) right = got.get(i).equalsIgnoreCase(key.optString(i).trim());
            if (right) correct++;
        }
        JSONObject st = s.student(studentId);
        s.removeIf("results", res -> res.optString("test_id").equals(t.optString("id")) && res.optString("student_id").equals(st.optString("user_type_primary_id")));
        s.insert("results", o("test_id", t.get("id"), "student_id", st.get("user_type_primary_id"), "class_id", t.get("class_id"),
                "course_id", t.get("course_id"), "score", correct, "total", questions.size(), "correct", correct,
                "wrong", attempted - correct, "attempted", attempted, "unattempted", questions.size() - attempted));
        return o("success", "true", "msg", "Answer Saved Successfully");
    }

    /**
     * admin_type, id, and optional class_id, course_id, test_id, student_id: results, a student's own
     * or those of a teacher's courses, each with student name and test name.
     */
    static Object getTestDetails(PortalServer.Req r) throws Exception {
        PortalServer s = r.s;
        boolean student = r.p("admin_type").equalsIgnoreCase("Student");
        JSONArray out = new JSONArray();
        for (JSONObject res : s.rows("results")) {
            if (!matches(res, "class_id", r.p("class_id")) || !matches(res, "course_id", r.p("course_id"))
                    || !matches(res, "test_id", r.p("test_id")) || !matches(res, "student_id", r.p("student_id")))
                continue;
            if (student ? !res.optString("student_id").equals(r.p("id"))
                    : !s.find("courses", "id", res.optString("course_id")).optString("teacher_id").equals(r.p("id")))
                continue;
            JSONObject row = new JSONObject(res.toString());
            row.put("student", o("student_name", s.studentName(res.optString("student_id"))));
            row.put("quiz", o("test_name", s.find("tests", "id", res.optString("test_id")).get("test_name")));
            out.put(row);
        }
        return out;
    }

    /** student_id: the student's scores, test by test. */
    static Object performanceReport(PortalServer.Req r) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject res : r.s.where("results", "student_id", r.p("student_id")))
            out.put(o("test_name", r.s.find("tests", "id", res.optString("test_id")).get("test_name"), "score", res.get("score")));
        return out;
    }

    /** test_id: each student's score on that test; else class_id: the average score of each test of that class. */
    static Object advanceAnalysis(PortalServer.Req r) throws Exception {
        PortalServer s = r.s;
        JSONArray data = new JSONArray();
        if (!r.p("test_id").isEmpty()) {
            for (JSONObject res : s.where("results", "test_id", r.p("test_id")))
                data.put(o("label", s.studentName(res.optString("student_id")), "value", res.getInt("score")));
        } else if (!r.p("class_id").isEmpty()) {
            for (JSONObject t : s.where("tests", "class_id", r.p("class_id"))) {
                List<JSONObject> results = s.where("results", "test_id", t.optString("id"));
                int sum = 0;
                for (JSONObject res : results) sum += res.getInt("score");
                if (!results.isEmpty())
                    data.put(o("label", t.get("test_name"), "value", Math.round((float) sum / results.size())));
            }
        }
        return o("data", o("data", data));
    }
}
