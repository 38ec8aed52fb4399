package cn.renvalor.study.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.renvalor.study.app.R;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** J41–J49: practise, quizzes, the mistake book, exams, records, exam dynamics, trainings, my resources. */
@Config(qualifiers = "w400dp-h4000dp")
public class ExerciseJobsTest extends AccountFlow {

    static void dump(View v, String ind) {
        System.out.println("DUMP" + ind + v.getClass().getSimpleName() + " " + (v instanceof TextView ? ((TextView) v).getText() : "") + " shown=" + v.isShown() + " click=" + v.hasOnClickListeners() + " x=" + v.getLeft());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            dump(((ViewGroup) v).getChildAt(i), ind + " ");
        }
    }

    /** The page the question pager shows now. */
    static View page(Activity frame) {
        ViewPager pager = find(frame.getWindow().getDecorView(), ViewPager.class);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no current page");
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
        Activity main = login("13800000002");
        see(main, "消防知识题集");
        tap(main, "消防知识题集");
        Activity frame = followStarted();
        waitFor("question", () -> withText(page(frame), "A") != null);
        answer(frame, "B");                     // single choice: sent at once, next page
        answer(frame, "A", "C", "下一题");       // multiple choice
        JsonObject a = attempts("practice").get(0);
        assertEquals("A,C", a.getAsJsonObject("Answers").getAsJsonObject("s-e1-2").get("Answer").getAsString());
        click(frame, R.id.fef_toolbar_answer_sheet);
        Activity sheet = followStarted();
        click(sheet, R.id.fas_submit);
        assertEquals("还有题目未作答，继续提交吗？", dialogMessage());
        press("我要提交");
        waitFor("finished", () -> a.get("Finished").getAsBoolean());
        Activity result = followStarted();
        waitFor("result", () -> text(result, R.id.fer_accuracy).startsWith("50%"));
        assertEquals(20.0, a.get("Score").getAsDouble(), 0);
        click(result, R.id.fer_continue);       // practise again: the frame reloads a new attempt
        waitFor("again", () -> attempts("practice").size() == 2);
    }
}
