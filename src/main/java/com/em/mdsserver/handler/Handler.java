/*
 * Generic callback contract: one method that receives a value of type T.
 */
package com.em.mdsserver.handler;

public interface Handler<T> {
    void handler(final T content);
}
