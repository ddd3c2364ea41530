// Stand-in for com.googlecode.totallylazy.Sequences (totallylazy, served by no registry here).
package com.googlecode.totallylazy;

import java.util.Arrays;

public class Sequences {
    @SafeVarargs
    public static <T> Sequence<T> sequence(T... items) {
        return new Sequence<T>(Arrays.asList(items));
    }

    /** A view of items, not a copy: later changes to items show through. */
    @SuppressWarnings("unchecked")
    public static <T> Sequence<T> sequence(Iterable<? extends T> items) {
        return new Sequence<T>((Iterable<T>) items);
    }
}
