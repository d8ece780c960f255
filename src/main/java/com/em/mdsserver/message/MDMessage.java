package com.em.mdsserver.message;

import com.em.mdsserver.protocol.types.FieldValue;

import java.util.HashMap;

/**
 * One decoded message: its template id and its values keyed by field index.
 */
public class MDMessage {
    private int msgType;
    private HashMap<Integer, FieldValue> values = new HashMap<Integer, FieldValue>();

    public MDMessage(int msgType) {
        this.msgType = msgType;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setValue(int index, FieldValue value) {
        values.put(index, value);
    }

    /**
     * Returns null when the message holds no value at this index.
     */
    public FieldValue getValue(int index) {
        return values.get(index);
    }
}
