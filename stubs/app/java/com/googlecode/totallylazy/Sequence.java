// Stand-in for com.googlecode.totallylazy.Sequence (totallylazy, served by no registry here).
package com.googlecode.totallylazy;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Items in order. map, filter and append build a new sequence at once; an exception thrown by a
 * Function1 or Block is rethrown, wrapped in a RuntimeException when checked.
 */
public class Sequence<T> implements Iterable<T> {
    private final Iterable<T> items;

    Sequence(Iterable<T> items) {
        this.items = items;
    }

    @Override
    public Iterator<T> iterator() {
        return items.iterator();
    }

    public <R> Sequence<R> map(Function1<? super T, ? extends R> function) {
        List<R> result = new ArrayList<R>();
        for (T item : items) {
            try {
                result.add(function.call(item));
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return new Sequence<R>(result);
    }

    public Sequence<T> filter(Predicate<? super T> predicate) {
        List<T> result = new ArrayList<T>();
        for (T item : items) {
            if (predicate.matches(item))
                result.add(item);
        }
        return new Sequence<T>(result);
    }

    public boolean exists(Predicate<? super T> predicate) {
        return filter(predicate).iterator().hasNext();
    }

    /** The first item that matches. */
    public Option<T> find(Predicate<? super T> predicate) {
        for (T item : items) {
            if (predicate.matches(item))
                return new Option<T>(true, item);
        }
        return new Option<T>(false, null);
    }

    public Sequence<T> append(T item) {
        List<T> result = toList();
        result.add(item);
        return new Sequence<T>(result);
    }

    /** A new list of the items. */
    public List<T> toList() {
        List<T> result = new ArrayList<T>();
        for (T item : items)
            result.add(item);
        return result;
    }

    @SuppressWarnings("unchecked")
    public T[] toArray(Class<T> type) {
        List<T> list = toList();
        return list.toArray((T[]) Array.newInstance(type, list.size()));
    }

    /** The items as String.valueOf gives them, joined with separator. */
    public String toString(String separator) {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (T item : items) {
            if (!first)
                result.append(separator);
            result.append(item);
            first = false;
        }
        return result.toString();
    }

    public void forEach(Block<? super T> block) {
        for (T item : items) {
            try {
                block.execute(item);
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
}
