// Stand-in for com.googlecode.totallylazy.Option (totallylazy, served by no registry here): the
// result of Sequence.find.
package com.googlecode.totallylazy;

import java.util.NoSuchElementException;

public class Option<T> {
    private final boolean present;
    private final T value;

    Option(boolean present, T value) {
        this.present = present;
        this.value = value;
    }

    /** The found item; throws NoSuchElementException when nothing was found. */
    public T get() {
        if (!present)
            throw new NoSuchElementException("None");
        return value;
    }

    public T getOrNull() {
        return present ? value : null;
    }
}
