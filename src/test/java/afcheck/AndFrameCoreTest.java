package afcheck;

import com.andframe.$;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andframe.activity.AfFragmentActivity;
import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.model.MinInt;
import com.andframe.annotation.model.Must;
import com.andframe.annotation.view.BindClick;
import com.andframe.annotation.view.BindView;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.task.Task;
import com.andframe.application.AfApp;
import com.andframe.exception.AfToastException;
import com.andframe.fragment.AfItemsFragment;
import com.andframe.impl.pager.status.DefaultStatusLayoutManager;
import com.andframe.annotation.interpreter.ModelChecker;
import com.andframe.task.AfTaskExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The AndFrame stand-in's core: tasks, injection, binding, status and items pagers, caches. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AndFrameCoreTest.TestApp.class)
public class AndFrameCoreTest {

    public static class TestApp extends AfApp {
    }

    public static class Item {
        public String name;
        public int count;
    }

    static void settle() {
        for (int i = 0; i < 20; i++) {
            AfTaskExecutor.waitIdle(5000);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A list page built in code: a title, a button and a RecyclerView. */
    public static class ListFragment extends AfItemsFragment<Item> {
        static List<Item> next = new ArrayList<>();
        static Exception fail;

        @InjectExtra("EXTRA_DATA")
        List<Item> mExtra;
        @InjectExtra(value = "EXTRA_MISSING", necessary = false)
        int mMissing = 7;
        @BindView
        private TextView mTitle;
        @BindView
        private TextView[] mTexts;
        @BindView(12345)
        private Button mNotThere;
        View clicked;
        Item clickedItem;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LinearLayout root = new LinearLayout(inflater.getContext());
            root.setOrientation(LinearLayout.VERTICAL);
            TextView title = new TextView(inflater.getContext());
            title.setId(android.R.id.title);
            root.addView(title);
            Button button = new Button(inflater.getContext());
            button.setId(android.R.id.button1);
            root.addView(button);
            RecyclerView list = new RecyclerView(inflater.getContext());
            root.addView(list, new LinearLayout.LayoutParams(-1, 0, 1));
            return root;
        }

        @BindClick({android.R.id.button1, 2131231233})
        private void onButton(View view, Item nothing) {
            clicked = view;
        }

        @Override
        public List<Item> onTaskLoadList(Paging paging) throws Exception {
            if (fail != null) {
                throw fail;
            }
            return new ArrayList<>(next);
        }

        @Override
        public ItemViewer<Item> newItemViewer(int viewType) {
            return new ItemViewer<Item>() {
                @Override
                public View onCreateView(Context context, ViewGroup parent) {
                    return new TextView(context);
                }

                @Override
                public void onBinding(View view, Item model, int position) {
                    ((TextView) view).setText(model.name);
                }
            };
        }

        @Override
        public void onItemClick(Item model, int index) {
            clickedItem = model;
        }
    }

    private static Item item(String name) {
        Item item = new Item();
        item.name = name;
        item.count = 1;
        return item;
    }

    private ListFragment start(Object... keyValues) {
        Context context = AfApp.get();
        ActivityController<AfFragmentActivity> controller = Robolectric.buildActivity(AfFragmentActivity.class,
                AfFragmentActivity.newIntent(context, ListFragment.class, keyValues)).setup();
        settle();
        return (ListFragment) controller.get().getFragment();
    }

    @Test
    public void itemsFragmentLoadsInjectsBindsAndShowsStatus() {
        ListFragment.fail = null;
        ListFragment.next = Arrays.asList(item("a"), item("b"));
        ListFragment fragment = start("EXTRA_DATA", Arrays.asList(item("x")));
        assertEquals(1, fragment.mExtra.size());
        assertEquals("x", fragment.mExtra.get(0).name);
        assertEquals(7, fragment.mMissing);
        assertNotNull(fragment.mTitle);
        assertEquals(android.R.id.title, fragment.mTitle.getId());
        assertTrue(fragment.mTexts.length >= 2);
        assertNull(fragment.mNotThere);
        assertEquals(2, fragment.getItemsAdapter().size());
        assertTrue(fragment.getStatusLayoutManager().isContent());
        fragment.findViewById(android.R.id.button1).performClick();
        assertSame(fragment.findViewById(android.R.id.button1), fragment.clicked);
        fragment.onItemClick(null, null, 1, 1);
        assertEquals("b", fragment.clickedItem.name);

        ListFragment.next = new ArrayList<>();
        fragment.onRefresh();
        settle();
        assertTrue(fragment.getStatusLayoutManager().isEmpty());

        ListFragment.fail = new AfToastException("请先输入关键字搜索");
        fragment.onRefresh();
        settle();
        DefaultStatusLayoutManager status = (DefaultStatusLayoutManager) fragment.getStatusLayoutManager();
        assertTrue(status.isError());
        assertEquals("请先输入关键字搜索", status.getMessage().toString());
    }

    @Test
    public void builderRunsWorkOffTheUiThreadAndCallbacksInOrder() {
        List<String> calls = new ArrayList<>();
        Thread main = Thread.currentThread();
        Task task = $.task().builder()
                .load(() -> {
                    calls.add(Thread.currentThread() == main ? "load-on-main" : "load");
                    return 42;
                })
                .loadSuccess(v -> calls.add("success " + v))
                .fina11y(() -> calls.add("finally"))
                .post();
        settle();
        assertEquals(Arrays.asList("load", "success 42", "finally"), calls);
        assertEquals(Task.Status.success, task.status());

        calls.clear();
        Task canceled = $.task().builder().prepare(() -> false).working(() -> calls.add("work")).post();
        assertEquals(Task.Status.canceled, canceled.status());

        $.task().builder().working(() -> {
            throw new AfToastException("坏了");
        }).exception(e -> calls.add(e.getMessage())).post();
        settle();
        assertEquals(Arrays.asList("坏了"), calls);
    }

    @Test
    public void waitBuilderShowsProgressAndToasts() {
        ListFragment.fail = null;
        ListFragment.next = new ArrayList<>();
        ListFragment fragment = start("EXTRA_DATA", new ArrayList<>());
        $.task().builder(fragment).wait(fragment, "提交").working(() -> {
        }).post();
        assertTrue(fragment.isProgressDialogShowing());
        settle();
        assertFalse(fragment.isProgressDialogShowing());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        $.task().builder(fragment).wait(fragment, "删除").working(() -> {
            throw new AfToastException("没有权限");
        }).post();
        settle();
        assertEquals("没有权限", ShadowToast.getTextOfLatestToast());
    }

    public static class Form {
        @Must("请输入名称")
        public String name;
        @MinInt(min = 1, value = "请选择数量")
        public int count;
    }

    @Test
    public void cacheAndModelChecker() {
        $.cache("t").put("item", item("kept"));
        $.cache("t").putList("items", Arrays.asList(item("a"), item("b")));
        assertEquals("kept", $.cache("t").get("item", Item.class).name);
        assertEquals("b", $.cache("t").getList("items", Item.class).get(1).name);
        assertEquals("d", $.cache("t").getString("none", "d"));
        Form form = new Form();
        assertEquals("请输入名称", ModelChecker.check(form));
        form.name = "n";
        assertEquals("请选择数量", ModelChecker.check(form));
        form.count = 1;
        assertNull(ModelChecker.check(form));
    }
}
