/*
 * Immutable text holder that the string value types extend; toString returns the held text itself,
 * and the tests compare decoded strings by it.
 */
package com.em.mdsserver.protocol.types;

/**
 * String value, encoded by its subclass's codec.
 */
public abstract class StringValue extends ScalarValue {

    private static final long serialVersionUID = 1L;

    private final String value;

    public StringValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
