// Stands in for the AndFrame framework (com.andframe): a List that is also a ListAdapter (RecyclerView via the wrappers).
package com.andframe.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;

import com.andframe.api.adapter.AnimatedAdapter;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.adapter.ItemsViewerAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * List methods act on the backing list; only getCount()/getItemCount() and binding go through
 * the overridable getItemCount() and get(int). Mutators notify the view. New rows fade in unless
 * setEnableAnimated(false).
 */
@SuppressWarnings({"unused", "WeakerAccess", "NullableProblems", "SuspiciousMethodCalls"})
public abstract class AfListAdapter<T> extends BaseAdapter implements ItemsViewerAdapter<T>, AnimatedAdapter<T> {

    protected List<T> mltArray;
    protected boolean mEnableAnimated = true;
    private int mLastAnimated = -1;
    private final Map<View, ItemViewer<T>> mViewers = new WeakHashMap<>();

    public AfListAdapter() {
        this(null);
    }

    public AfListAdapter(List<T> list) {
        mltArray = list == null ? new ArrayList<>() : list;
    }

    public abstract ItemViewer<T> newItemViewer(int viewType);

    public int getItemCount() {
        return mltArray.size();
    }

    @Override
    public int getCount() {
        return getItemCount();
    }

    @Override
    public Object getItem(int position) {
        return get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewer<T> viewer = convertView == null ? null : mViewers.get(convertView);
        View view = convertView;
        if (viewer == null) {
            viewer = newItemViewer(getItemViewType(position));
            view = viewer.onCreateView(parent.getContext(), parent);
            mViewers.put(view, viewer);
        }
        bindingItem(view, viewer, position);
        if (mEnableAnimated && position > mLastAnimated) {
            mLastAnimated = position;
            AlphaAnimation animation = new AlphaAnimation(0, 1);
            animation.setDuration(300);
            view.startAnimation(animation);
        }
        return view;
    }

    public void bindingItem(View itemView, ItemViewer<T> viewer, int position) {
        viewer.onBinding(itemView, get(position), position);
    }

    @Override
    public void setEnableAnimated(boolean enable) {
        mEnableAnimated = enable;
    }

    // ---- ItemsViewerAdapter ----

    @Override
    public void set(List<T> list) {
        mltArray = list == null ? new ArrayList<>() : list instanceof ArrayList || list instanceof LinkedList ? list : new ArrayList<>(list);
        mLastAnimated = -1;
        notifyDataSetChanged();
    }

    @Override
    public List<T> getList() {
        return mltArray;
    }

    // ---- List, on the backing list ----

    @Override
    public T get(int index) {
        return mltArray.get(index);
    }

    @Override
    public int size() {
        return mltArray.size();
    }

    @Override
    public boolean isEmpty() {
        return mltArray.isEmpty();
    }

    @Override
    public boolean contains(Object o) {
        return mltArray.contains(o);
    }

    @Override
    public Iterator<T> iterator() {
        return mltArray.iterator();
    }

    @Override
    public Object[] toArray() {
        return mltArray.toArray();
    }

    @Override
    public <A> A[] toArray(A[] a) {
        return mltArray.toArray(a);
    }

    @Override
    public boolean add(T t) {
        boolean r = mltArray.add(t);
        notifyDataSetChanged();
        return r;
    }

    @Override
    public boolean remove(Object o) {
        boolean r = mltArray.remove(o);
        notifyDataSetChanged();
        return r;
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        return mltArray.containsAll(c);
    }

    @Override
    public boolean addAll(Collection<? extends T> c) {
        boolean r = mltArray.addAll(c);
        notifyDataSetChanged();
        return r;
    }

    @Override
    public boolean addAll(int index, Collection<? extends T> c) {
        boolean r = mltArray.addAll(index, c);
        notifyDataSetChanged();
        return r;
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        boolean r = mltArray.removeAll(c);
        notifyDataSetChanged();
        return r;
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        boolean r = mltArray.retainAll(c);
        notifyDataSetChanged();
        return r;
    }

    @Override
    public void clear() {
        mltArray.clear();
        notifyDataSetChanged();
    }

    @Override
    public T set(int index, T element) {
        T old = mltArray.set(index, element);
        notifyDataSetChanged();
        return old;
    }

    @Override
    public void add(int index, T element) {
        mltArray.add(index, element);
        notifyDataSetChanged();
    }

    @Override
    public T remove(int index) {
        T old = mltArray.remove(index);
        notifyDataSetChanged();
        return old;
    }

    @Override
    public int indexOf(Object o) {
        return mltArray.indexOf(o);
    }

    @Override
    public int lastIndexOf(Object o) {
        return mltArray.lastIndexOf(o);
    }

    @Override
    public ListIterator<T> listIterator() {
        return mltArray.listIterator();
    }

    @Override
    public ListIterator<T> listIterator(int index) {
        return mltArray.listIterator(index);
    }

    @Override
    public List<T> subList(int fromIndex, int toIndex) {
        return mltArray.subList(fromIndex, toIndex);
    }
}
