// Stand-in for com.googlecode.totallylazy.Block (totallylazy, served by no registry here).
package com.googlecode.totallylazy;

/**
 * An action run once per item by Sequence.forEach. A class, not an interface, because callers
 * extend it and override the protected execute.
 */
public abstract class Block<T> {
    protected abstract void execute(T t) throws Exception;
}
