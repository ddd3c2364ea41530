// Stand-in for com.googlecode.totallylazy.Function1 (totallylazy, served by no registry here).
package com.googlecode.totallylazy;

public interface Function1<A, B> {
    B call(A a) throws Exception;
}
