package cn.renvalor.study.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.renvalor.study.activity.VideoStudyActivity;
import cn.renvalor.study.app.R;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** J41–J49: practise, quizzes, the mistake book, exams, records, exam dynamics, trainings, my resources. */
@Config(qualifiers = "w400dp-h4000dp")
public class ExerciseJobsTest extends AccountFlow {

    /** The page the question pager shows now. */
    static View page(Activity frame) {
        ViewPager pager = find(frame.getWindow().getDecorView(), ViewPager.class);
        if (pager == null) {        // a bottom sheet page: its views are in the sheet's window
            pager = find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), ViewPager.class);
        }
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return pager.getChildAt(i);
            }
        }
        return pager;       // not laid out yet
    }

    /** Presses an option (or the next/submit button) on the shown question. */
    static void answer(Activity frame, String... texts) throws InterruptedException {
        for (String text : texts) {
            View view = withText(page(frame), text);
            assertTrue("no " + text, view != null);
            (view.hasOnClickListeners() ? view : (View) view.getParent()).performClick();
            settle(600);
        }
    }

    /** The stored attempts of a kind for user 02, oldest first. */
    static java.util.List<JsonObject> attempts(String kind) {
        java.util.List<JsonObject> list = new java.util.ArrayList<>();
        synchronized (server) {
            for (JsonElement e : server.state().getAsJsonArray("attempts")) {
                if (e.getAsJsonObject().get("Kind").getAsString().equals(kind)) {
                    list.add(e.getAsJsonObject());
                }
            }
        }
        return list;
    }

    /** J41: practise a free example from home: single and multiple choice, sheet, submit, result, again. */
    @Test
    public void practise() throws Exception {
        Activity main = home();
        see(main, "消防知识题集");
        tap(main, "消防知识题集");
        Activity frame = next();
        waitFor("question", () -> withText(page(frame), "A") != null);
        answer(frame, "B");                     // single choice: sent at once, next page
        answer(frame, "A", "C", "下一题");       // multiple choice
        JsonObject a = attempts("practice").get(0);
        assertEquals("A,C", a.getAsJsonObject("Answers").getAsJsonObject("s-e1-2").get("Answer").getAsString());
        click(frame, R.id.fef_toolbar_answer_sheet);
        Activity sheet = next();
        click(sheet, R.id.fas_submit);
        assertEquals("还有题目未作答，继续提交吗？", dialogMessage());
        press("我要提交");
        waitFor("finished", () -> a.get("Finished").getAsBoolean());
        Activity result = next();
        waitFor("result", () -> text(result, R.id.fer_accuracy).startsWith("50%"));
        assertEquals(20.0, a.get("Score").getAsDouble(), 0);
        click(result, R.id.fer_continue);       // practise again: the frame reloads a new attempt
        waitFor("again", () -> attempts("practice").size() == 2);
    }

    /** Logs in as user 02 and waits for the home page to load. */
    static Activity home() throws InterruptedException {
        Activity main = login("13800000002");
        see(main, "消防知识题集");
        return main;
    }

    /** Opens the free example from home at its first question. */
    static Activity openExample(Activity main) throws InterruptedException {
        see(main, "消防知识题集");
        tap(main, "消防知识题集");
        Activity frame = next();
        waitFor("question", () -> withText(page(frame), "A") != null);
        return frame;
    }

    /** J41 collect, J43: an empty mistake book offers a restart; a wrong answer and a collected question appear. */
    @Test
    public void mistakesAndCollected() throws Exception {
        Activity main = home();
        click(main, R.id.fih_my_mistake);
        next();
        Activity empty = next();
        waitFor("empty", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("已练习完所有题目，是否从头开始练习？", dialogMessage());
        press("不了");
        assertTrue(empty.isFinishing());
        Activity frame = openExample(main);
        click(frame, R.id.fef_toolbar_collect);
        answer(frame, "A");                     // wrong: the fire number is B
        frame.finish();
        settle(300);
        click(main, R.id.fih_my_mistake);
        next();
        Activity mistakes = next();
        waitFor("mistake", () -> withText(page(mistakes), "C") != null);
        assertEquals("[\"s-e1-1\"]", attempts("practice").get(1).get("Subjects").toString());
        Activity mine = openMine("13800000002");
        click(mine, R.id.mine_collect_question_lyt);
        next();
        Activity collected = next();
        waitFor("collected", () -> withText(page(collected), "C") != null);
        assertEquals(1, attempts("practice").get(2).getAsJsonArray("Subjects").size());
    }

    /** Home → my exams → the paper: notes, start, answers, sheet, confirm, the result. */
    static Activity openPaper(Activity main) throws InterruptedException {
        click(main, R.id.fih_my_examine);
        Activity mine = next();
        see(mine, "安全生产考核试卷");
        tap(mine, "安全生产考核试卷");
        Activity notes = next();
        waitFor("notes", () -> "开始答题".equals(text(notes, R.id.fen_start)));
        click(notes, R.id.fen_start);
        Activity frame = next();
        waitFor("question", () -> withText(page(frame), "A") != null);
        return frame;
    }

    /** J44, J45: take a paper from my exams to its backend-scored result; my exams then shows the score. */
    @Test
    public void takePaper() throws Exception {
        Activity main = home();
        Activity frame = openPaper(main);
        answer(frame, "A");
        answer(frame, "A", "B", "C", "下一题");
        answer(frame, "A");                     // the last answer opens the sheet
        Activity sheet = next();
        click(sheet, R.id.fes_submit);
        assertEquals("交卷后答题结果将不可更改，确定要交卷吗", dialogMessage());
        press("我要提交");
        Activity result = next();
        waitFor("score", () -> text(result, R.id.fer_score).contains("100"));
        assertEquals(100.0, attempts("test").get(0).get("Score").getAsDouble(), 0);
        click(main, R.id.fih_my_examine);
        Activity mine = next();
        see(mine, "100分(通过)");
        tap(mine, "安全生产考核试卷");       // the finished paper opens its result again
        Activity again = next();
        waitFor("result from my exams", () -> text(again, R.id.fer_score).contains("100"));
    }

    /** J44 checks: a sheet under 50 % is refused; when the time runs out the paper is handed in. */
    @Test
    public void paperTimesOut() throws Exception {
        resource("r-paper-1", "UsableTime", 3);
        Activity frame = openPaper(home());
        answer(frame, "A");
        click(frame, R.id.fef_toolbar_answer_sheet);
        Activity sheet = next();
        click(sheet, R.id.fes_submit);
        assertEquals("您有太多的题目未作答，不能交卷", dialogMessage());
        waitFor("time over", () -> "考试是时间已经结束，已经自动交卷".equals(dialogMessage()));
        press("我知道了");
        assertTrue(attempts("test").get(0).get("Finished").getAsBoolean());
        assertEquals(40.0, attempts("test").get(0).get("Score").getAsDouble(), 0);
    }

    /** J46: my practice records list a finished practice and an exam; a practice opens its result. */
    @Test
    public void practiceRecords() throws Exception {
        Activity main = home();
        Activity frame = openExample(main);
        answer(frame, "B");
        answer(frame, "A", "C", "下一题");
        click(frame, R.id.fef_toolbar_answer_sheet);
        click(next(), R.id.fas_submit);
        press("我要提交");
        settle(1000);
        Activity mine = openMine("13800000002");
        click(mine, R.id.mine_practice_lyt);
        Activity records = next();
        see(records, "消防知识题集");
        tap(records, "消防知识题集");
        Activity result = next();
        waitFor("result", () -> text(result, R.id.fer_accuracy).startsWith("50%"));
        click(result, R.id.fer_analysis);       // explanations: standard answer and my state
        Activity explain = next();
        see(explain, "正确答案：B");
        see(explain, "回答正确");
    }

    /** J47: the exam monitor sees exam dynamics and a paper's summary. */
    @Test
    public void examDynamics() throws Exception {
        Activity mine = openMine("13800000001");
        click(mine, R.id.mine_bar_dynamic_test_lyt);
        Activity list = next();
        see(list, "安全生产考核试卷");
        tap(list, "安全生产考核试卷");
        Activity detail = next();
        waitFor("summary", () -> "应到\n2人".equals(text(detail, R.id.dynamic_detail_count)));
        see(detail, "第一场  第一考场");
        assertEquals("未交卷\n0人", text(detail, R.id.dynamic_detail_testing));
        assertEquals("缺考\n2人", text(detail, R.id.dynamic_detail_lose));
        assertEquals("合格率\n0%", text(detail, R.id.dynamic_detail_rate));
    }

    /** J48: my trainings show name, type, level, the period, the theory state and the practical score. */
    @Test
    public void trainings() throws Exception {
        Activity mine = openMine("13800000002");
        click(mine, R.id.mine_train_lyt);
        Activity trains = next();
        see(trains, "2026年度安全培训");
        see(trains, "类别：闭卷");
        see(trains, "理论：未考试");
        see(trains, "2026-01-01 - 2026-12-31");
        see(trains, "实操：85分（通过）");       // the practical score, not the theory one (0)
    }

    /** J49: my resources list what I study; search by key from the toolbar. */
    @Test
    public void myResources() throws Exception {
        server.grant(server.userByPhone("13800000002").get("Id").getAsString(), "r-video-2");
        Activity main = home();
        click(main, R.id.fih_my_resources);
        Activity mine = next();
        see(mine, "高处作业安全（付费）");
        click(mine, R.id.toolbar_right_img);
        Activity search = next();
        settle(500);
        find(search.getWindow().getDecorView(), android.widget.EditText.class).setText("高处");
        click(search, R.id.mtsl_search);
        Activity found = next();
        see(found, "高处作业安全（付费）");
    }

    /** J49: an exam that begins in a month counts down in my resources. */
    @Test
    public void myResourcesExamMonthAhead() throws Exception {
        resource("r-exam-1", "TestStart", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(System.currentTimeMillis() + 30 * 86400000L)));
        server.grant(server.userByPhone("13800000002").get("Id").getAsString(), "r-exam-1");
        Activity main = home();
        click(main, R.id.fih_my_resources);
        Activity mine = next();
        see(mine, "年度消防考试");
        View row = (View) withText(mine.getWindow().getDecorView(), "年度消防考试").getParent();
        waitFor("countdown", () -> rowText(row).contains("距离开考："));
    }

    /** J41 fromType 2: the exercises attached to a document open on its study page. */
    @Test
    public void documentExercises() throws Exception {
        Activity main = home();
        tap(main, "安全手册");
        Activity study = next();
        waitFor("exercises", () -> study.findViewById(R.id.fdd_exam_count).hasOnClickListeners());
        click(study, R.id.fdd_exam_count);
        Activity frame = next();
        waitFor("question", () -> withText(page(frame), "A") != null);
        click(frame, R.id.fef_toolbar_answer_sheet);
        click(next(), R.id.fas_submit);
        assertEquals("您有太多的题目未作答，不能提交", dialogMessage());
        answer(frame, "A");
        JsonObject a = attempts("practice").get(0);
        assertEquals("r-doc-1", a.get("Res").getAsString());
        assertEquals(2, a.get("FromType").getAsInt());
    }

    /** J41 fromType 5, J46: a practice left unfinished is listed in my records and continues where it was. */
    @Test
    public void continuePractice() throws Exception {
        Activity frame = openExample(home());
        answer(frame, "B");
        frame.finish();
        settle(300);
        Activity records = openMine("13800000002");
        click(records, R.id.mine_practice_lyt);
        Activity list = next();
        see(list, "消防知识题集");
        tap(list, "消防知识题集");
        Activity again = next();
        waitFor("question", () -> withText(page(again), "A") != null);
        answer(again, "B");
        answer(again, "A", "C", "下一题");
        assertEquals(1, attempts("practice").size());
        JsonObject answers = attempts("practice").get(0).getAsJsonObject("Answers");
        assertEquals("A,C", answers.getAsJsonObject("s-e1-2").get("Answer").getAsString());
    }

    /** J42, J46: playback reaching the quiz point opens the in-video quiz; its result, then my records list it. */
    @Test
    public void inVideoQuiz() throws Exception {
        Activity main = home();
        tap(main, "安全生产入门");
        VideoStudyActivity study = (VideoStudyActivity) next();
        settle(1500);
        study.onProgressChanged(0, 121000, 600000);     // the player reports 2:01
        Activity quiz = next();
        waitFor("quiz", () -> withText(page(quiz), "A") != null);
        answer(quiz, "A");
        Activity result = next();
        View sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        waitFor("result", () -> String.valueOf(((TextView) sheet.findViewById(R.id.study_result_accuracy)).getText()).startsWith("100%"));
        assertEquals("q-v1-1", attempts("quiz").get(0).get("Quiz").getAsString());
        sheet.findViewById(R.id.study_result_explain).performClick();     // 继续学习
        settle(300);
        assertTrue(result.isFinishing());
        Activity records = openMine("13800000002");
        click(records, R.id.mine_practice_lyt);
        see(next(), "安全生产入门");
    }

    /** Sets a field of a seed resource in the backend. */
    static void resource(String id, String field, Object value) {
        synchronized (server) {
            for (JsonElement e : server.state().getAsJsonArray("resources")) {
                if (e.getAsJsonObject().get("Id").getAsString().equals(id)) {
                    e.getAsJsonObject().add(field, new com.google.gson.Gson().toJsonTree(value));
                }
            }
        }
    }

    /** J45 gate: an exam not yet begun counts down in my exams, and tapping it opens nothing. */
    @Test
    public void examNotYetOpen() throws Exception {
        resource("r-exam-1", "TestStart", "2099-01-01 09:00");
        Activity main = home();
        click(main, R.id.fih_my_examine);
        Activity mine = next();
        see(mine, "年度消防考试");
        View row = (View) withText(mine.getWindow().getDecorView(), "年度消防考试").getParent();
        waitFor("countdown", () -> find(row, TextView.class) != null && rowText(row).contains("距离开考："));
        tap(mine, "年度消防考试");
        android.content.Intent i;
        while ((i = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertNull(i.getComponent());       // only the system's permission request
        }
    }

    /** J45 gate: an exam that begins in a month counts down on its notes page. */
    @Test
    public void examNotesMonthAhead() throws Exception {
        resource("r-exam-1", "TestStart", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(System.currentTimeMillis() + 30 * 86400000L)));
        Activity main = home();
        tap(main, "年度消防考试");
        Activity notes = next();
        waitFor("countdown", () -> text(notes, R.id.fen_start).startsWith("距离开考："));
    }

    static String rowText(View row) {
        StringBuilder out = new StringBuilder();
        for (TextView t : all(row, TextView.class, new java.util.ArrayList<>())) {
            out.append(t.getText()).append('|');
        }
        return out.toString();
    }

    /** J44 continue: a paper left mid-way shows 继续考试 in my exams and resumes the same attempt. */
    @Test
    public void continuePaper() throws Exception {
        Activity main = home();
        Activity frame = openPaper(main);
        answer(frame, "A");
        frame.finish();
        settle(300);
        click(main, R.id.fih_my_examine);
        Activity mine = next();
        see(mine, "继续考试");
        tap(mine, "安全生产考核试卷");
        Activity notes = next();
        waitFor("notes", () -> "继续答题".equals(text(notes, R.id.fen_start)));
        click(notes, R.id.fen_start);
        Activity again = next();
        waitFor("question", () -> withText(page(again), "A") != null);
        assertEquals(1, attempts("test").size());
        Activity records = openMine("13800000002");     // J46: my records open the paper left mid-way too
        click(records, R.id.mine_practice_lyt);
        Activity list = next();
        see(list, "未完成，点击继续测试");
        tap(list, "安全生产考核试卷");
        Activity fromRecords = next();
        waitFor("notes from my records", () -> "继续答题".equals(text(fromRecords, R.id.fen_start)));
    }

    /**
     * J41 comment: the example's comment page posts a rated remark; half a star, the least grade the
     * hint allows, is posted as 1 point.
     */
    @Test
    public void commentExample() throws Exception {
        Activity frame = openExample(home());
        click(frame, R.id.fef_toolbar_comment);
        Activity comments = next();
        settle(500);
        click(comments, R.id.bottomInputBar);
        View panel = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((TextView) panel.findViewById(R.id.dip_input)).setText("题目很实用");
        ((android.widget.RatingBar) panel.findViewById(R.id.dip_grade)).setRating(0.5f);
        panel.findViewById(R.id.dip_submit).performClick();
        toast("评论成功");
        assertTrue(table("remarks").toString().contains("\"Score\":1,\"Remark\":\"题目很实用\""));
    }
}
