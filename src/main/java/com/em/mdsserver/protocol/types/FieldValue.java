package com.em.mdsserver.protocol.types;

import java.io.Serializable;

/**
 * Value of a message field, which must be serializable and deep-copyable.
 */
public interface FieldValue extends Serializable {

    /**
     * Return a deep copy of this field value.
     *
     * @return the copy
     */
    public FieldValue copy();
}
