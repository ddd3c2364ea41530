// Stand-in for com.googlecode.totallylazy.Pair (totallylazy, served by no registry here).
package com.googlecode.totallylazy;

public class Pair<F, S> {
    private final F first;
    private final S second;

    private Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public static <F, S> Pair<F, S> pair(F first, S second) {
        return new Pair<F, S>(first, second);
    }

    /** The first item. */
    public F getKey() {
        return first;
    }

    /** The second item. */
    public S getValue() {
        return second;
    }

    /** first + separator + second. */
    public String toString(String separator) {
        return first + separator + second;
    }
}
