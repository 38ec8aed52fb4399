// Stands in for the AndFrame framework (com.andframe): ListQuery as an eager ArrayList.
package com.andframe.impl.query;

import com.andframe.api.query.ListQuery;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

public class AfListQuery<T> extends ArrayList<T> implements ListQuery<T> {

    public AfListQuery() {
    }

    public AfListQuery(Iterable<? extends T> items) {
        if (items instanceof Collection) addAll((Collection<? extends T>) items);
        else if (items != null) for (T t : items) add(t);
    }

    @SafeVarargs
    public AfListQuery(T... items) {
        if (items != null) addAll(Arrays.asList(items));
    }

    @Override
    public <R> ListQuery<R> map(Function<T, R> mapper) {
        AfListQuery<R> out = new AfListQuery<>();
        for (T t : this) out.add(mapper.apply(t));
        return out;
    }

    @Override
    public ListQuery<T> where(Predicate<T> predicate) {
        AfListQuery<T> out = new AfListQuery<>();
        for (T t : this) if (predicate.test(t)) out.add(t);
        return out;
    }

    @Override
    public ListQuery<T> whereIndexed(IndexedPredicate<T> predicate) {
        AfListQuery<T> out = new AfListQuery<>();
        for (int i = 0; i < size(); i++) if (predicate.test(i, get(i))) out.add(get(i));
        return out;
    }

    @Override
    public ListQuery<T> remove(Predicate<T> predicate) {
        return where(predicate.negate());
    }

    @Override
    public ListQuery<T> taken(int count) {
        return new AfListQuery<>(subList(0, Math.max(0, Math.min(count, size()))));
    }

    @Override
    public ListQuery<T> append(Collection<? extends T> items) {
        AfListQuery<T> out = new AfListQuery<>(this);
        if (items != null) out.addAll(items);
        return out;
    }

    @Override
    public T firstOrNull(Predicate<T> predicate) {
        for (T t : this) if (predicate.test(t)) return t;
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <A> A[] toArrays(A[] array) {
        return toArray(array.length >= size() ? array : (A[]) Array.newInstance(array.getClass().getComponentType(), size()));
    }

    @Override
    public List<T> toList() {
        return new ArrayList<>(this);
    }

    @Override
    public String join(String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size(); i++) {
            if (i > 0) sb.append(separator);
            sb.append(get(i));
        }
        return sb.toString();
    }

    @Override
    public void foreach(Consumer<T> action) {
        for (T t : this) action.accept(t);
    }
}
