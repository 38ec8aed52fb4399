// Stand-in for the app's REST backend (test scope): practice attempts, the mistake book,
// collected questions, in-video quizzes, exams with timing and scoring, records, monitoring
// and trainings. Scores are computed from the stored standard answers.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class ExamApi extends ResApi {

    static final String[] TYPE_NAMES = {"", "单选题", "多选题", "填空题", "判断题"};

    @Override
    protected void register(Map<String, H> h, Set<String> open) {
        super.register(h, open);
        h.put("GetExamSubject", this::examSubject);
        h.put("PostExamDataCache", r -> {
            JsonObject a = attempt(r, f(r, "examId"), true);
            String sid = f(r, "subjectId");
            check(has(arr(a, "Subjects"), sid), "题目不属于本次练习");
            answer(a, sid, r.f.get("answer"), fi(r, "timeLen", 0), f(r, "startTime"));
            return null;
        });
        h.put("PostExamData", r -> {
            JsonObject a = attempt(r, f(r, "examId"), true);
            answers(a, f(r, "subjectData"));
            finish(a);
            return null;
        });
        h.put("GetExamResult", r -> {
            JsonObject a = attempt(r, f(r, "examId"), false);
            check(b(a, "Finished"), "练习尚未提交");
            return practiceResult(a, r.u);
        });
        h.put("PostSubjectCollect", r -> {
            String sid = f(r, "subjectId");
            check(subj(sid) != null, "题目不存在");
            remove("subjectCollects", c -> s(c, "User").equals(me(r)) && s(c, "Subject").equals(sid));
            if (fi(r, "direction", 1) == 1) {
                insert("subjectCollects", o("User", me(r), "Subject", sid, "Time", now()));
            }
            return null;
        });
        h.put("PostExamInStudy", r -> {
            JsonObject x = studied(r);
            JsonObject quiz = null;
            for (JsonObject q : objs(arr(x, "Quizzes"))) {
                quiz = s(q, "Id").equals(f(r, "timeId")) ? q : quiz;
            }
            check(quiz != null, "随堂测验不存在");
            JsonObject a = newAttempt(r.u, "quiz", 0, x, s(quiz, "Title"), ids(arr(quiz, "Subjects")));
            a.addProperty("Quiz", s(quiz, "Id"));
            answers(a, f(r, "subjectData"));
            finish(a);
            return practiceResult(a, r.u);
        });
        h.put("GetTestInfo", r -> {
            JsonObject x = test(r);
            JsonObject a = open(r.u, x);
            if (a != null) {
                JsonObject out = paper(a, x);
                out.addProperty("IsCanStart", true);
                out.addProperty("IsStarted", true);
                out.addProperty("TestNotes", s(x, "TestNotes"));
                return out;
            }
            JsonObject st = testState(r.u, x);
            int status = n(st, "TestStatus");
            return o("Id", "", "Title", s(x, "Name"), "Count", arr(x, "Subjects").size(), "UsableTime", n(x, "UsableTime"),
                    "FullScore", fullScore(x), "TestNotes", s(x, "TestNotes"), "IsCanStart", status <= 1 || (status == 9 && left(r.u, x)),
                    "IsStarted", status != 0, "DelayTime", n(x, "DelayTime"), "SpaceTime", n(st, "SpaceTime"));
        });
        h.put("GetTestData", r -> {
            JsonObject x = test(r);
            JsonObject a = open(r.u, x);
            if (a == null) {
                int status = n(testState(r.u, x).getAsJsonObject(), "TestStatus");
                if (status == 0) {
                    throw new Fail("考试尚未开始");
                } else if (status == 3 || !left(r.u, x)) {
                    throw new Fail("考试已结束或次数已用完");
                }
                a = newAttempt(r.u, "test", 0, x, s(x, "Name"), ids(arr(x, "Subjects")));
            }
            return paper(a, x);
        });
        h.put("PostTestData", r -> {
            JsonObject a = attempt(r, f(r, "examId"), true);
            answers(a, f(r, "subjectData"));
            finish(a);
            return null;
        });
        h.put("GetTestResult", r -> {
            JsonObject exam = get("attempts", f(r, "examId")) == null ? get("resources", f(r, "examId")) : null;
            JsonObject a = exam == null ? attempt(r, f(r, "examId"), false) : best(r.u, exam);
            check(a != null, "答题记录不存在");
            check(b(a, "Finished"), "考试尚未提交");
            JsonObject x = get("resources", s(a, "Res"));
            List<JsonObject> all = where("attempts", y -> s(y, "Res").equals(s(a, "Res")) && b(y, "Finished") && s(y, "Kind").equals("test"));
            float sum = 0, max = 0;
            for (JsonObject y : all) {
                sum += d(y, "Score");
                max = Math.max(max, (float) d(y, "Score"));
            }
            String openDate = s(x, "ViewAnswerDate");
            boolean view = openDate.isEmpty() || openDate.compareTo(today()) <= 0;
            Map<Integer, JsonArray> groups = new java.util.TreeMap<>();
            List<JsonObject> subs = new ArrayList<>();
            for (String sid : strs(arr(a, "Subjects"))) {
                JsonObject sub = subj(sid);
                JsonObject ans = obj(obj(a, "Answers"), sid);
                groups.computeIfAbsent(n(sub, "TypeCode"), k -> new JsonArray()).add(o("Id", sid, "SortNo", n(sub, "SortNo"),
                        "Answer", s(ans, "Answer"), "IsCorrect", correct(sub, s(ans, "Answer"))));
                subs.add(resultSubject(sub, a, r.u, view));
            }
            List<JsonObject> cards = new ArrayList<>();
            groups.forEach((k, v) -> cards.add(o("TypeName", TYPE_NAMES[k % 5], "Items", v)));
            return o("Id", s(a, "Id"), "ResId", s(a, "Res"), "Title", s(a, "Title"), "Count", subs.size(),
                    "Score", score(d(a, "Score")), "IsPass", b(a, "Pass"), "AverageScore", score(all.isEmpty() ? 0 : sum / all.size()),
                    "MaxScore", score(max), "UseTime", duration(n(a, "UseTime")), "OpenViewAnswerDate", view ? "" : openDate,
                    "IsAllowViewAnswer", view, "AnswerCards", cards, "Subjects", subs);
        });
        h.put("GetMyTestList", r -> {
            String key = r.f.get("key");
            return map(page(r, where("resources", x -> isTest(x) && visible(r.u, x) && match(key, s(x, "Name")))), x -> {
                JsonObject item = o("Id", s(x, "Id"), "Name", s(x, "Name"), "FromName", s(x, "FromName"),
                        "HeadUrl", url(s(x, "HeadUrl")), "NormalCode", code(r.u, x), "ExceptInfo", s(x, "ExceptInfo"));
                for (Map.Entry<String, JsonElement> e : testState(r.u, x).entrySet()) {
                    item.add(e.getKey(), e.getValue());
                }
                return item;
            });
        });
        h.put("GetMyExamList", r -> {
            String key = r.f.get("key"), me = me(r);
            List<JsonObject> out = new ArrayList<>();
            List<String> quizRes = new ArrayList<>();
            for (JsonObject a : sortDesc(own("attempts", me, a -> (b(a, "Finished") || !s(a, "Kind").equals("quiz") && obj(a, "Answers").entrySet()
                    .stream().anyMatch(e -> e.getValue().getAsJsonObject().has("Answer"))) && match(key, s(a, "Title"))), a -> s(a, "Start"))) {
                JsonObject x = get("resources", s(a, "Res"));
                boolean quiz = s(a, "Kind").equals("quiz");
                if (quiz && quizRes.contains(s(a, "Res"))) {
                    continue;
                }
                if (quiz) {
                    quizRes.add(s(a, "Res"));
                }
                boolean test = s(a, "Kind").equals("test");
                out.add(o("Id", quiz ? s(a, "Res") : s(a, "Id"), "Title", quiz ? s(x, "Name") : s(a, "Title"),
                        "ResType", test ? 2 : 1, "HeadUrl", url(s(x, "HeadUrl")), "CorrectRate", rate(a),
                        "UseTime", duration(n(a, "UseTime")), "ExamTime", minute(s(a, "End")), "TestScore", d(a, "Score"),
                        "IsPass", b(a, "Pass"), "IsOver", b(a, "Finished"), "IsExamInStudy", quiz));
            }
            return page(r, out);
        });
        h.put("GetExmInStudyList", r -> {
            JsonObject x = need("resources", f(r, "studyExamId"), "记录");
            List<JsonObject> l = sortDesc(own("attempts", me(r), a -> s(a, "Res").equals(s(x, "Id"))
                    && s(a, "Kind").equals("quiz")), a -> s(a, "End"));
            int total = 0, right = 0, time = 0;
            List<JsonObject> results = new ArrayList<>();
            for (JsonObject a : l) {
                total += arr(a, "Subjects").size();
                right += n(a, "Right");
                time += n(a, "UseTime");
            }
            for (JsonObject a : page(r, l)) {
                results.add(practiceResult(a, r.u));
            }
            return o("Title", s(x, "Name"), "ResName", s(x, "Name"), "CorrectRate", total == 0 ? "0%" : right * 100 / total + "%",
                    "UseTime", duration(time), "AverageTime", duration(total == 0 ? 0 : time / total),
                    "AnswerCards", results, "AnserCards", results);
        });
        h.put("GetTestMonitorList", r -> {
            return map(where("resources", x -> isTest(x) && has(arr(x, "Monitors"), me(r))), x -> o("Id", s(x, "Id"), "Title", s(x, "Name"),
                    "BatchCount", s(x, "TimeId").isEmpty() ? 0 : 1, "RoomCount", s(x, "RoomId").isEmpty() ? 0 : 1, "PersonCount", candidates(x).size()));
        });
        h.put("GetTestMonitorInfo", r -> {
            JsonObject x = need("resources", f(r, "testId"), "考试");
            check(has(arr(x, "Monitors"), me(r)), "你不是该考试的监考人");
            int pass = 0, fail = 0, testing = 0;
            float sum = 0;
            List<JsonObject> posts = new ArrayList<>();
            for (JsonObject a : sortDesc(where("attempts", a -> s(a, "Res").equals(s(x, "Id")) && s(a, "Kind").equals("test")),
                    a -> s(a, "Start"))) {
                expire(a);
                if (!b(a, "Finished")) {
                    testing++;
                    continue;
                }
                pass += b(a, "Pass") ? 1 : 0;
                fail += b(a, "Pass") ? 0 : 1;
                sum += d(a, "Score");
                posts.add(o("Name", name(s(a, "User")), "PostTime", minute(s(a, "End")), "Score", d(a, "Score"),
                        "IsPass", b(a, "Pass"), "RoomName", s(x, "RoomName")));
            }
            int done = pass + fail;
            long lose = candidates(x).stream().filter(u -> first("attempts", a -> s(a, "Res").equals(s(x, "Id"))
                    && s(a, "Kind").equals("test") && s(a, "User").equals(u)) == null).count();
            JsonObject sum1 = o("Title", s(x, "Name"), "Count", candidates(x).size(), "AvgScore", done == 0 ? 0 : sum / done,
                    "PassCount", pass, "LoseCount", lose, "TestingCount", testing, "PassRate", String.valueOf(done == 0 ? 0 : pass * 100 / done));
            JsonObject room = copy(sum1);
            int status = n(testState(r.u, x), "TestStatus");
            room.addProperty("TimeName", s(x, "TimeName"));
            room.addProperty("RoomName", s(x, "RoomName"));
            room.addProperty("StatusCode", status == 0 ? 1 : status == 3 ? 3 : 2);
            List<JsonObject> rooms = new ArrayList<>();
            rooms.add(room);
            return o("SummaryInfo", sum1, "TimeRoomInfos", rooms, "PostInfos", posts);
        });
        h.put("GetMyTrainList", r -> {
            String key = r.f.get("key"), me = me(r), day = today();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject t : page(r, where("trains", t -> (arr(t, "Users").size() == 0 || has(arr(t, "Users"), me))
                    && match(key, s(t, "Name"))))) {
                JsonObject best = best(r.u, get("resources", s(t, "ExamId")));
                JsonObject ops = t.getAsJsonObject("Opers"), op = ops == null ? null : ops.getAsJsonObject(me);
                out.add(o("TrainId", s(t, "Id"), "TrainName", s(t, "Name"), "TypeName", s(t, "TypeName"), "GradeName", s(t, "GradeName"),
                        "StatusName", day.compareTo(s(t, "Start")) < 0 ? "未开始" : day.compareTo(s(t, "End")) > 0 ? "已结课" : "进行中",
                        "StartEndTimeName", s(t, "Start") + " - " + s(t, "End"), "TheoryScore", best == null ? 0 : d(best, "Score"),
                        "TheoryStatus", best == null ? 0 : b(best, "Pass") ? 1 : 2, "OperScore", d(op, "Score"),
                        "OperStatus", ops == null ? -1 : op == null ? 0 : b(op, "Pass") ? 1 : 2));
            }
            return out;
        });
    }

    // ---------------------------------------------------------------- subjects

    JsonObject subj(String id) {
        for (JsonObject x : rows("resources")) {
            for (JsonObject sub : objs(arr(x, "Subjects"))) {
                if (s(sub, "Id").equals(id)) {
                    return sub;
                }
            }
            for (JsonObject q : objs(arr(x, "Quizzes"))) {
                for (JsonObject sub : objs(arr(q, "Subjects"))) {
                    if (s(sub, "Id").equals(id)) {
                        return sub;
                    }
                }
            }
        }
        return null;
    }

    static JsonArray ids(JsonArray subjects) {
        JsonArray a = new JsonArray();
        for (JsonObject sub : objs(subjects)) {
            a.add(s(sub, "Id"));
        }
        return a;
    }

    static String letters(String answer) {
        char[] c = answer.toUpperCase().replaceAll("[^A-Z]", "").toCharArray();
        java.util.Arrays.sort(c);
        return new String(c);
    }

    /** Choice and judge answers match as letter sets; fill answers match any "|" alternative. */
    static boolean correct(JsonObject sub, String answer) {
        if (answer == null || answer.trim().isEmpty()) {
            return false;
        }
        String std = s(sub, "StandardAnswer");
        if (n(sub, "TypeCode") == 3) {
            for (String alt : std.split("\\|")) {
                if (alt.trim().equalsIgnoreCase(answer.trim())) {
                    return true;
                }
            }
            return false;
        }
        return letters(std).equals(letters(answer));
    }

    static float fullScore(JsonObject x) {
        float sum = 0;
        for (JsonObject sub : objs(arr(x, "Subjects"))) {
            sum += d(sub, "Score");
        }
        return sum;
    }

    static String rate(JsonObject a) {
        int c = arr(a, "Subjects").size();
        return c == 0 ? "0%" : n(a, "Right") * 100 / c + "%";
    }

    // ---------------------------------------------------------------- attempts

    JsonObject newAttempt(JsonObject u, String kind, int fromType, JsonObject x, String title, JsonArray subjects) {
        return insert("attempts", o("User", s(u, "Id"), "Kind", kind, "FromType", fromType, "Res", x == null ? "" : s(x, "Id"),
                "Title", title, "Subjects", subjects, "Answers", new JsonObject(), "Start", now(), "Finished", false));
    }

    JsonObject attempt(Req r, String id, boolean unfinished) {
        JsonObject a = get("attempts", id);
        check(a != null && s(a, "User").equals(me(r)), "答题记录不存在");
        expire(a);
        check(!unfinished || !b(a, "Finished"), "已经提交过了");
        return a;
    }

    void answer(JsonObject a, String sid, String answer, int useTime, String start) {
        JsonObject sub = subj(sid);
        obj(a, "Answers").add(sid, o("Answer", answer == null ? "" : answer, "UseTime", useTime, "StartTime", start));
        if (sub != null && answer != null && !answer.isEmpty() && !s(a, "Kind").equals("test")) {
            remove("mistakes", m -> s(m, "User").equals(s(a, "User")) && s(m, "Subject").equals(sid));
            if (!correct(sub, answer)) {
                insert("mistakes", o("User", s(a, "User"), "Subject", sid, "Time", now()));
            }
        }
    }

    void answers(JsonObject a, String json) {
        JsonElement e = parse(json);
        check(e.isJsonArray(), "答案格式错误");
        for (JsonObject c : objs(e.getAsJsonArray())) {
            if (has(arr(a, "Subjects"), s(c, "Id"))) {
                answer(a, s(c, "Id"), s(c, "Answer"), n(c, "UseTime"), s(c, "StartTime"));
            }
        }
    }

    /** Grades an attempt from the standard answers and closes it. */
    void finish(JsonObject a) {
        int right = 0, time = 0;
        float score = 0;
        for (String sid : strs(arr(a, "Subjects"))) {
            JsonObject sub = subj(sid), ans = obj(obj(a, "Answers"), sid);
            time += n(ans, "UseTime");
            if (correct(sub, s(ans, "Answer"))) {
                right++;
                score += d(sub, "Score");
            }
        }
        a.addProperty("Right", right);
        a.addProperty("Score", score);
        a.addProperty("UseTime", s(a, "Kind").equals("test") ? Math.max(time, secondsSince(s(a, "Start"))) : time);
        JsonObject x = get("resources", s(a, "Res"));
        a.addProperty("Pass", x != null && score >= d(x, "PassScore"));
        a.addProperty("Finished", true);
        a.addProperty("End", now());
    }

    static int secondsSince(String time) {
        Date d = date(time);
        return d == null ? 0 : (int) ((System.currentTimeMillis() - d.getTime()) / 1000);
    }

    /** An exam attempt left open past its time is graded as it stands. */
    void expire(JsonObject a) {
        JsonObject x = get("resources", s(a, "Res"));
        if (!b(a, "Finished") && s(a, "Kind").equals("test") && x != null && secondsSince(s(a, "Start")) > n(x, "UsableTime") + 60) {
            finish(a);
        }
    }

    Object examSubject(Req r) {
        int fromType = fi(r, "fromType", 1);
        String resId = f(r, "resId"), me = me(r);
        if (fromType == 5) {
            JsonObject a = attempt(r, resId, false);
            if (b(a, "Finished")) {
                a = newAttempt(r.u, "practice", n(a, "FromType"), get("resources", s(a, "Res")), s(a, "Title"), arr(a, "Subjects"));
            }
            return example(a, r.u);
        }
        JsonObject x = fromType <= 2 ? studied(r) : null;
        JsonObject a = first("attempts", y -> s(y, "User").equals(me) && s(y, "Kind").equals("practice") && !b(y, "Finished")
                && n(y, "FromType") == fromType && s(y, "Res").equals(x == null ? "" : s(x, "Id")));
        if (a == null) {
            JsonArray subs = new JsonArray();
            String table = fromType == 3 ? "subjectCollects" : "mistakes";
            if (x != null) {
                subs = ids(arr(x, "Subjects"));
            } else {
                for (JsonObject c : where(table, c -> s(c, "User").equals(me))) {
                    subs.add(s(c, "Subject"));
                }
            }
            if (subs.size() == 0) {
                return null;
            }
            a = newAttempt(r.u, "practice", fromType, x, x != null ? s(x, "Name") : fromType == 3 ? "我的收藏" : "错题本", subs);
        }
        return example(a, r.u);
    }

    JsonObject example(JsonObject a, JsonObject u) {
        JsonArray cards = new JsonArray(), subs = new JsonArray();
        int sort = 0, used = 0;
        for (String sid : strs(arr(a, "Subjects"))) {
            JsonObject sub = subject(subj(sid), u), ans = obj(obj(a, "Answers"), sid);
            sub.addProperty("SortNo", ++sort);
            used += n(ans, "UseTime");
            cards.add(o("Id", sid, "Answer", s(ans, "Answer"), "UseTime", n(ans, "UseTime"), "SortNo", sort, "StartTime", s(ans, "StartTime")));
            subs.add(sub);
        }
        return o("Id", s(a, "Id"), "Title", s(a, "Title"), "UseTime", used, "IsAllowRemark", n(a, "FromType") == 1,
                "ResId", s(a, "Res"), "Count", sort, "AnswerCards", cards, "Subjects", subs);
    }

    JsonObject resultSubject(JsonObject sub, JsonObject a, JsonObject u, boolean view) {
        String sid = s(sub, "Id");
        String mine = s(obj(obj(a, "Answers"), sid), "Answer");
        int count = 0, right = 0, time = 0;
        Map<String, Integer> wrong = new HashMap<>();
        for (JsonObject y : where("attempts", y -> b(y, "Finished") && has(arr(y, "Subjects"), sid))) {
            JsonObject ans = obj(obj(y, "Answers"), sid);
            count++;
            time += n(ans, "UseTime");
            if (correct(sub, s(ans, "Answer"))) {
                right++;
            } else if (!s(ans, "Answer").isEmpty()) {
                wrong.merge(s(ans, "Answer"), 1, Integer::sum);
            }
        }
        String easy = "";
        for (Map.Entry<String, Integer> e : wrong.entrySet()) {
            easy = easy.isEmpty() || e.getValue() > wrong.get(easy) ? e.getKey() : easy;
        }
        JsonObject out = subject(sub, u);
        out.addProperty("Answer", mine);
        out.addProperty("StandardAnswer", view ? s(sub, "StandardAnswer") : "");
        out.addProperty("Explain", view ? s(sub, "Explain") : "");
        out.addProperty("UseTime", duration(n(obj(obj(a, "Answers"), sid), "UseTime")));
        out.addProperty("CorrectRate", count == 0 ? "0%" : right * 100 / count + "%");
        out.addProperty("IsCorrect", correct(sub, mine));
        out.addProperty("AverageTime", duration(count == 0 ? 0 : time / count));
        out.addProperty("EasyErrorItemCode", easy);
        return out;
    }

    JsonObject practiceResult(JsonObject a, JsonObject u) {
        JsonArray cards = new JsonArray(), subs = new JsonArray();
        int sort = 0;
        for (String sid : strs(arr(a, "Subjects"))) {
            JsonObject sub = subj(sid);
            JsonObject rs = resultSubject(sub, a, u, true);
            rs.addProperty("SortNo", ++sort);
            cards.add(o("Id", sid, "SortNo", sort, "Answer", s(rs, "Answer"), "IsCorrect", b(rs, "IsCorrect")));
            subs.add(rs);
        }
        return o("Id", s(a, "Id"), "ResId", s(a, "Res"), "Title", s(a, "Title"), "Count", sort, "IsAllowRemark", n(a, "FromType") == 1,
                "CorrectRate", rate(a), "UseTime", duration(n(a, "UseTime")), "AverageTime", duration(sort == 0 ? 0 : n(a, "UseTime") / sort),
                "AnswerCards", cards, "Subjects", subs);
    }

    // ---------------------------------------------------------------- exams

    JsonObject test(Req r) {
        JsonObject x = need("resources", fi(r, "fromType", 1) == 2 ? s(attempt(r, f(r, "resId"), false), "Res") : f(r, "resId"), "考试");
        check(isTest(x), "不是试卷");
        check(visible(r.u, x), "请先购买该试卷");
        return x;
    }

    JsonObject open(JsonObject u, JsonObject x) {
        for (JsonObject a : own("attempts", s(u, "Id"), a -> s(a, "Res").equals(s(x, "Id"))
                && s(a, "Kind").equals("test") && !b(a, "Finished"))) {
            expire(a);
            if (!b(a, "Finished")) {
                return a;
            }
        }
        return null;
    }

    boolean left(JsonObject u, JsonObject x) {
        int max = n(x, "MaxTimes");
        return max <= 0 || own("attempts", s(u, "Id"), a -> s(a, "Res").equals(s(x, "Id"))
                && s(a, "Kind").equals("test")).size() < max;
    }

    JsonObject paper(JsonObject a, JsonObject x) {
        Map<Integer, JsonArray> groups = new java.util.TreeMap<>();
        JsonArray subs = new JsonArray();
        for (String sid : strs(arr(a, "Subjects"))) {
            JsonObject sub = subj(sid), ans = obj(obj(a, "Answers"), sid);
            groups.computeIfAbsent(n(sub, "TypeCode"), k -> new JsonArray()).add(o("Id", sid, "SortNo", n(sub, "SortNo"),
                    "Answer", s(ans, "Answer"), "UseTime", n(ans, "UseTime"), "StartTime", s(ans, "StartTime")));
            JsonObject out = subject(sub, null);
            out.remove("IsCollected");
            subs.add(out);
        }
        List<JsonObject> cards = new ArrayList<>();
        groups.forEach((k, v) -> cards.add(o("TypeName", TYPE_NAMES[k % 5], "Items", v)));
        return o("Id", s(a, "Id"), "Title", s(a, "Title"), "FullScore", fullScore(x), "Count", subs.size(),
                "UsableTime", Math.max(0, n(x, "UsableTime") - secondsSince(s(a, "Start"))), "AnswerCards", cards, "Subjects", subs);
    }

    /** The user's best finished attempt of an exam, or null. */
    JsonObject best(JsonObject u, JsonObject x) {
        JsonObject best = null;
        for (JsonObject a : own("attempts", s(u, "Id"), a -> s(a, "Res").equals(s(x, "Id")) && s(a, "Kind").equals("test"))) {
            expire(a);
            best = b(a, "Finished") && (best == null || d(a, "Score") > d(best, "Score")) ? a : best;
        }
        return best;
    }

    @Override
    JsonObject testState(JsonObject u, JsonObject x) {
        JsonObject best = best(u, x);
        Date start = date(s(x, "TestStart")), end = date(s(x, "TestEnd"));
        long space = start == null ? 0 : Math.max(0, (start.getTime() - System.currentTimeMillis()) / 1000);
        int status = open(u, x) != null ? 2 : best != null ? 9 : space > 0 ? 0 : end != null && end.before(new Date()) ? 3 : 1;
        return o("TestStatus", status, "SpaceTime", space, "Score", best == null ? 0 : d(best, "Score"),
                "PassMode", best == null ? -1 : b(best, "Pass") ? 1 : 0, "TestTimeId", s(x, "TimeId"), "TestRoomId", s(x, "RoomId"));
    }

    List<String> candidates(JsonObject x) {
        List<String> l = new ArrayList<>();
        for (JsonObject g : where("groups", g -> has(arr(g, "ResIds"), s(x, "Id")))) {
            for (JsonObject m : objs(arr(g, "Members"))) {
                if (!l.contains(s(m, "User")) && n(m, "Role") != 1) {
                    l.add(s(m, "User"));
                }
            }
        }
        for (JsonObject a : where("attempts", a -> s(a, "Res").equals(s(x, "Id")) && s(a, "Kind").equals("test"))) {
            if (!l.contains(s(a, "User"))) {
                l.add(s(a, "User"));
            }
        }
        return l;
    }
}
