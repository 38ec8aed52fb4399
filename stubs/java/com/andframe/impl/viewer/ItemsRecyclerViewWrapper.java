// Stands in for the AndFrame framework (com.andframe): ItemsViewer over a RecyclerView, fed by a ListAdapter.
package com.andframe.impl.viewer;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.andframe.api.viewer.ItemsViewer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Each row is a FrameLayout holder around the view that ListAdapter.getView returns. Item clicks
 * report the holder (whose parent is the RecyclerView) and the adapter position, headers included.
 * The state lives with the RecyclerView, so any wrapper of the same view shares it.
 */
public class ItemsRecyclerViewWrapper implements ItemsViewer<RecyclerView> {

    private static final Map<RecyclerView, Bridge> BRIDGES = new WeakHashMap<>();
    protected final RecyclerView mRecyclerView;
    protected final Bridge mBridge;

    public ItemsRecyclerViewWrapper(RecyclerView view) {
        mRecyclerView = view;
        Bridge bridge = BRIDGES.get(view);
        if (bridge == null) BRIDGES.put(view, bridge = new Bridge(view));
        mBridge = bridge;
    }

    @Override
    public RecyclerView getItemsView() {
        return mRecyclerView;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mBridge.setListAdapter(adapter);
        if (mRecyclerView.getLayoutManager() == null) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext()));
        }
        if (mRecyclerView.getAdapter() != mBridge) mRecyclerView.setAdapter(mBridge);
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mBridge.click = listener;
    }

    @Override
    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        mBridge.longClick = listener;
    }

    @Override
    public void setDivisionEnable(boolean enable) {
    }

    @Override
    public void setDrawEndDivider(boolean enable) {
    }

    @Override
    public void addHeaderView(View view) {
        mBridge.headers.add(view);
        mBridge.setListAdapter(mBridge.source);
    }

    @Override
    public void addFooterView(View view) {
        mBridge.footers.add(view);
        mBridge.setListAdapter(mBridge.source);
    }

    @Override
    public int getHeaderViewsCount() {
        return mBridge.headers.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }

    static class Bridge extends RecyclerView.Adapter<Holder> {
        final WeakReference<RecyclerView> viewRef;
        final List<View> headers = new ArrayList<>();
        final List<View> footers = new ArrayList<>();
        ListAdapter source;
        ListAdapter adapter;
        AdapterView.OnItemClickListener click;
        AdapterView.OnItemLongClickListener longClick;
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetChanged();
            }
        };

        Bridge(RecyclerView view) {
            this.viewRef = new WeakReference<>(view);
        }

        void setListAdapter(ListAdapter list) {
            if (adapter != null) adapter.unregisterDataSetObserver(observer);
            source = list;
            adapter = list;
            if (list != null && (!headers.isEmpty() || !footers.isEmpty())) {
                HeaderFooterListAdapter wrapped = new HeaderFooterListAdapter(list);
                wrapped.headers.addAll(headers);
                wrapped.footers.addAll(footers);
                adapter = wrapped;
            }
            if (adapter != null) adapter.registerDataSetObserver(observer);
            RecyclerView view = viewRef.get();
            if (view != null && view.getLayoutManager() instanceof GridLayoutManager) {
                GridLayoutManager grid = (GridLayoutManager) view.getLayoutManager();
                grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return adapter == null || adapter.getItemViewType(position) != AdapterView.ITEM_VIEW_TYPE_IGNORE ? 1 : grid.getSpanCount();
                    }
                });
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return adapter == null ? 0 : adapter.getCount();
        }

        @Override
        public int getItemViewType(int position) {
            int type = adapter.getItemViewType(position);
            // fixed views (headers, footers) are never recycled into another position
            return type == AdapterView.ITEM_VIEW_TYPE_IGNORE ? -1000 - position : type;
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            FrameLayout container = new FrameLayout(context);
            container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new Holder(container);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            FrameLayout container = (FrameLayout) holder.itemView;
            View old = container.getChildCount() > 0 ? container.getChildAt(0) : null;
            View child = adapter.getView(position, old, container);
            RecyclerView.LayoutManager manager = viewRef.get() == null ? null : viewRef.get().getLayoutManager();
            boolean horizontal = manager instanceof LinearLayoutManager
                    && ((LinearLayoutManager) manager).getOrientation() == LinearLayoutManager.HORIZONTAL;
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            int width = lp != null ? lp.width : horizontal ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
            int height = lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT;
            if (child != old) {
                container.removeAllViews();
                if (child.getParent() instanceof ViewGroup) ((ViewGroup) child.getParent()).removeView(child);
                FrameLayout.LayoutParams inner = lp instanceof ViewGroup.MarginLayoutParams
                        ? new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) lp) : new FrameLayout.LayoutParams(width, height);
                container.addView(child, inner);
            }
            RecyclerView.LayoutParams outer = (RecyclerView.LayoutParams) container.getLayoutParams();
            outer.width = width;
            outer.height = height;
            container.setLayoutParams(outer);
            boolean enabled = adapter.isEnabled(position);
            if (enabled && click != null) {
                container.setOnClickListener(v -> {
                    int p = holder.getAdapterPosition();
                    if (p >= 0 && click != null) click.onItemClick(null, container, p, adapter.getItemId(p));
                });
                if (!child.hasOnClickListeners()) child.setOnClickListener(v -> container.performClick());
            }
            if (enabled && longClick != null) {
                container.setOnLongClickListener(v -> {
                    int p = holder.getAdapterPosition();
                    return p >= 0 && longClick != null && longClick.onItemLongClick(null, container, p, adapter.getItemId(p));
                });
            }
        }
    }
}
