// Stands in for the AndFrame framework (com.andframe): list query over a real List, from its callers.
package com.andframe.api.query;

import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

/** A real List; every operation is eager and returns a new query. */
public interface ListQuery<T> extends List<T> {

    interface IndexedPredicate<T> {
        boolean test(int index, T item);
    }

    <R> ListQuery<R> map(Function<T, R> mapper);
    ListQuery<T> where(Predicate<T> predicate);
    ListQuery<T> whereIndexed(IndexedPredicate<T> predicate);
    /** Keeps the items that do not match. */
    ListQuery<T> remove(Predicate<T> predicate);
    ListQuery<T> taken(int count);
    ListQuery<T> append(Collection<? extends T> items);
    T firstOrNull(Predicate<T> predicate);
    <A> A[] toArrays(A[] array);
    List<T> toList();
    String join(String separator);
    void foreach(Consumer<T> action);
}
