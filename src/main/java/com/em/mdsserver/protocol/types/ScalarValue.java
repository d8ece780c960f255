package com.em.mdsserver.protocol.types;

/**
 * A value that encodes itself in the wire format of its type.
 */
public abstract class ScalarValue implements FieldValue {

    private static final long serialVersionUID = 1L;

    /**
     * Returns this value itself: decoded values are not changed after they are built.
     */
    @Override
    public FieldValue copy() {
        return this;
    }

    public abstract byte[] encode();
}
