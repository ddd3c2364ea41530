// Stand-in for com.googlecode.totallylazy.Predicate (totallylazy, served by no registry here).
package com.googlecode.totallylazy;

public interface Predicate<T> {
    boolean matches(T other);
}
