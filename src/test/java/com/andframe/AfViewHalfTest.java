package com.andframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.andframe.adapter.AfHeaderFooterAdapter;
import com.andframe.adapter.AfListAdapter;
import com.andframe.adapter.itemviewer.AfItemViewer;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.feature.AfDialogBuilder;
import com.andframe.feature.AfIntent;
import com.andframe.feature.AfJsoner;
import com.andframe.impl.query.AfListQuery;
import com.andframe.impl.viewer.AfViewQuery;
import com.andframe.impl.viewer.ItemsRecyclerViewWrapper;
import com.andframe.impl.viewer.ViewerWrapper;
import com.andframe.widget.multichoice.AfMultiChoiceItemViewer;
import com.andframe.widget.multichoice.AfMultiChoiceNormalityAdapter;
import com.andframe.widget.treeview.AfTreeEstablisher;
import com.andframe.widget.treeview.AfTreeViewAdapter;
import com.andframe.widget.treeview.AfTreeViewItemViewer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The view half of the AndFrame stand-in: queries, adapters, dialogs, features. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AfViewHalfTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @SuppressWarnings({"rawtypes", "unchecked"})
    private AfViewQuery query(View root) {
        return new AfViewQuery(new ViewerWrapper(root));
    }

    @Test
    public void viewQuerySelectsNavigatesAndIgnoresMissingViews() {
        LinearLayout root = new LinearLayout(context);
        TextView label = new TextView(context);
        TextView value = new TextView(context);
        value.setId(0x7f0a0001);
        LinearLayout row = new LinearLayout(context);
        row.addView(value);
        root.addView(label);
        root.addView(row);
        AfViewQuery q = query(root);
        q.query(0x7f0a0001).text("共%d人", 3).toParent().mixPrev().gone();
        assertEquals("共3人", value.getText().toString());
        assertEquals(View.GONE, row.getVisibility());
        assertEquals(View.GONE, label.getVisibility());
        q.query(0x7f0a0999).text("x").visible().clicked(v -> { });
        assertEquals("", q.query(0x7f0a0999).text());
        assertNull(q.query(0x7f0a0999).views()[0]);
        View broken = q.query(0x7f0a0001).breakView();
        assertSame(value, broken);
        assertNull(broken.getParent());
        assertSame(value, q.query(0x7f0a0001).view());
        q.clearIdCache();
        assertNull(q.query(0x7f0a0001).view());
        assertEquals(1, q.query(TextView.class).views(TextView.class).length);
    }

    @Test
    public void htmlTurnsColourIdsIntoHex() {
        TextView text = new TextView(context);
        query(text).html("<font color='#%s'>%d</font> 条", android.R.color.white, 12);
        assertEquals("12 条", text.getText().toString());
        android.text.Spanned spanned = (android.text.Spanned) text.getText();
        android.text.style.ForegroundColorSpan[] spans = spanned.getSpans(0, spanned.length(), android.text.style.ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(0xFFFFFFFF, spans[0].getForegroundColor());
    }

    static class Item extends AfItemViewer<String> {
        @Override
        protected View onCreateView(ViewGroup parent, Context context) {
            return new TextView(context);
        }

        @Override
        public void onBinding(String model, int position) {
            $().text(model == null ? "+" : model);
        }
    }

    @Test
    public void listAdapterIsTheBackingListAndBindsThroughGet() {
        AfListAdapter<String> adapter = new AfListAdapter<String>(null) {
            @Override
            public ItemViewer<String> newItemViewer(int viewType) {
                return new Item();
            }

            @Override
            public int getItemCount() {
                return super.getItemCount() + 1;
            }

            @Override
            public String get(int index) {
                return index == 0 ? null : super.get(index - 1);
            }
        };
        adapter.addAll(Arrays.asList("a", "b"));
        assertEquals(2, adapter.size());
        assertEquals(3, adapter.getCount());
        assertEquals(Arrays.asList("a", "b"), new ArrayList<>(adapter));
        FrameLayout parent = new FrameLayout(context);
        assertEquals("+", ((TextView) adapter.getView(0, null, parent)).getText().toString());
        assertEquals("b", ((TextView) adapter.getView(2, null, parent)).getText().toString());
        assertEquals("a", adapter.remove(0));

        AfHeaderFooterAdapter<String> header = new AfHeaderFooterAdapter<>(adapter);
        header.addHeaderView(new TextView(context));
        assertEquals(1, header.size());
        assertEquals(3, header.getCount());
        header.set(new ArrayList<>(Collections.singletonList("z")));
        assertEquals(Collections.singletonList("z"), adapter.getList());
    }

    @Test
    public void recyclerWrapperShowsListAdapterRowsAndReportsClicks() {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        RecyclerView recycler = new RecyclerView(activity);
        activity.setContentView(recycler, new ViewGroup.LayoutParams(-1, -1));
        AfListAdapter<String> adapter = new AfListAdapter<String>(new ArrayList<>(Arrays.asList("a", "b"))) {
            @Override
            public ItemViewer<String> newItemViewer(int viewType) {
                return new Item();
            }
        };
        int[] clicked = {-1};
        ItemsRecyclerViewWrapper wrapper = new ItemsRecyclerViewWrapper(recycler);
        wrapper.setOnItemClickListener((p, v, position, id) -> {
            assertSame(recycler, v.getParent());
            clicked[0] = position;
        });
        wrapper.addHeaderView(new TextView(activity));
        wrapper.setAdapter(adapter);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 800);
        assertEquals(3, recycler.getChildCount());
        ViewGroup row = (ViewGroup) recycler.getChildAt(2);
        assertEquals("b", ((TextView) row.getChildAt(0)).getText().toString());
        row.getChildAt(0).performClick();
        assertEquals(2, clicked[0]);
        adapter.add("c");
        recycler.layout(0, 0, 480, 800);
        assertEquals(4, recycler.getChildCount());
    }

    @Test
    public void dialogsShowAndRememberTheKey() {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        AfDialogBuilder builder = new AfDialogBuilder(activity);
        int[] which = {0};
        Dialog dialog = builder.showDialog("t", "m", "取消", null, "好", (d, w) -> which[0] = w);
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(DialogInterface.BUTTON_POSITIVE, which[0]);

        AlertDialog key = (AlertDialog) builder.showKeyDialog("k1", "t", "once");
        assertNotNull(key);
        CheckBox check = null;
        for (View v : new AfViewQuery<>(new ViewerWrapper(key.getWindow().getDecorView())).query(CheckBox.class).views()) {
            check = (CheckBox) v;
        }
        assertNotNull(check);
        check.setChecked(true);
        key.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNull(builder.showKeyDialog("k1", "t", "once"));

        String[] got = {null};
        AlertDialog input = (AlertDialog) builder.inputText("name", "ab", 0, (e, v) -> {
            got[0] = v;
            return v.length() > 2;
        });
        EditText edit = (EditText) new AfViewQuery<>(new ViewerWrapper(input.getWindow().getDecorView())).query(EditText.class).view();
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("ab", got[0]);
        assertTrue(input.isShowing());
        edit.setText("abc");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(input.isShowing());
        ShadowLooper.idleMainLooper();
    }

    static class Node {
        String name;
        List<Node> children;

        Node(String name, Node... children) {
            this.name = name;
            this.children = children.length == 0 ? null : Arrays.asList(children);
        }
    }

    @Test
    public void multiChoiceAndTree() {
        AfMultiChoiceNormalityAdapter<String> choice = new AfMultiChoiceNormalityAdapter<String>(new ArrayList<>(Arrays.asList("a", "b", "c"))) {
            @Override
            protected AfMultiChoiceItemViewer<String> newMultiChoiceItem(int viewType) {
                return null;
            }
        };
        choice.onItemClick(2);
        choice.onItemClick(0);
        assertEquals(Arrays.asList("a", "c"), choice.peekSelectedItems());
        choice.setSingle(true);
        choice.onItemClick(1);
        assertEquals(Collections.singletonList("b"), choice.peekSelectedItems());

        AfTreeViewAdapter<Node> tree = new AfTreeViewAdapter<Node>(new ArrayList<>(Arrays.asList(new Node("A", new Node("a1"), new Node("a2")), new Node("B"))),
                new AfTreeEstablisher<>(n -> n.children)) {
            @Override
            protected AfTreeViewItemViewer<Node> newTreeViewItem(int viewType) {
                return null;
            }
        };
        assertEquals(2, tree.getCount());
        tree.onItemClick(0);
        assertEquals(4, tree.getCount());
        assertEquals("a2", tree.get(2).name);
        assertEquals(1, tree.getNode(2).level);
    }

    public static class Model {
        public int Id = 1;
        public String Name;
        public List<String> Tags = Arrays.asList("x", "y");
    }

    @Test
    public void featuresCarryPojosAsJson() {
        Map<String, Object> map = AfJsoner.toMap(new Model());
        assertEquals("1", map.get("Id"));
        assertFalse(map.containsKey("Name"));
        assertEquals("[\"x\",\"y\"]", map.get("Tags"));
        AfIntent intent = new AfIntent(context, Object.class, "EXTRA_DATA", new Model(), "EXTRA_INDEX", 3);
        assertEquals(1, intent.get("EXTRA_DATA", Model.class).Id);
        assertEquals(3, intent.getIntExtra("EXTRA_INDEX", 0));
        assertEquals("1,2", new AfListQuery<>(Arrays.asList(1, 2, 3)).where(i -> i < 3).join(","));
        assertEquals(Arrays.asList(3), new AfListQuery<>(1, 2, 3).remove(i -> i < 3));
    }
}
