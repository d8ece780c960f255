package com.em.mdsserver.protocol.types;

import com.em.mdsserver.protocol.codec.TypeCodec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A list field in a message
 *
 */
public class SequenceValue extends ScalarValue {

    private static final long serialVersionUID = 1L;
    /**
     * Each record maps a sub field index to its value. HashMap iteration order decides the order
     * in which entries are written.
     */
    private List<HashMap<Integer, ScalarValue>> records = new ArrayList<HashMap<Integer, ScalarValue>>();
    private int length = 0;
    /**
     * Shared scratch buffer, reset at the start and end of encode. One instance must not be
     * encoded from two threads at once.
     */
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    private int index = 0;

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the record list.
     */
    public HashMap<Integer, ScalarValue> getSeqFields(int index) {
        return records.get(index);
    }

    public void addsubFiled(HashMap<Integer, ScalarValue> values) {
        records.add(values);
    }

    /**
     * Layout: the record count as UINT, then for each record every entry as a UINT index followed
     * by the value's own encoding. No per-record count is written. For example, two records of one
     * entry each give count 2, index, value, index, value. A value that fails to encode throws its
     * exception to the caller.
     */
    @Override
    public byte[] encode() {
        byte[] encoding = null;
        try {
            buffer.reset();
            encoding = TypeCodec.UINT.encode(new IntegerValue(records.size()));
            buffer.write(encoding);
            Iterator iter = records.iterator();

            while (iter.hasNext()) {
                try {
                    HashMap<Integer, ScalarValue> fields = (HashMap<Integer, ScalarValue>) iter.next();
                    Iterator subfields = fields.entrySet().iterator();
                    while (subfields.hasNext()) {
                        try {
                            Map.Entry subentry = (Map.Entry) subfields.next();

                            Integer sindex = (Integer) subentry.getKey();

                            encoding = TypeCodec.UINT.encode(new IntegerValue(sindex));
                            buffer.write(encoding);
                            ScalarValue value = (ScalarValue) subentry.getValue();
                            encoding = value.encode();
                            buffer.write(encoding);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] data = buffer.toByteArray();
        buffer.reset();
        return data;
    }

    public List<HashMap<Integer, ScalarValue>> getRecords() {
        return records;
    }

    /**
     * Keeps the given list itself, so later changes to it show here.
     */
    public void setRecords(List<HashMap<Integer, ScalarValue>> records) {
        this.records = records;
    }

}
