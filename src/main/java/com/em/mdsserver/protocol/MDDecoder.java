package com.em.mdsserver.protocol;

import com.em.mdsserver.message.MDMessage;
import com.em.mdsserver.message.MDMessageContainer;
import com.em.mdsserver.protocol.codec.TypeCodec;
import com.em.mdsserver.protocol.dic.DicField;
import com.em.mdsserver.protocol.dic.EMDictonary;
import com.em.mdsserver.protocol.types.IntegerValue;
import com.em.mdsserver.protocol.types.ScalarValue;
import com.em.mdsserver.protocol.types.SequenceValue;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Reads a payload of packs, each a header and a body of messages, decoding every field with the
 * codec that its template in EMDictonary names.
 */
public class MDDecoder {
    private InputStream in;
    private PackHeader header;
    /**
     * True while a header has been read and its body not yet decoded.
     */
    private boolean next = false;

    public void prepareInput(InputStream in) {
        this.in = in;
        this.next = false;
    }

    /**
     * Returns false, and leaves the header as it was, where no whole header is left.
     */
    public boolean readHead(PackHeader header) {
        try {
            int sid = readUint(in);
            int dateStamp = readUint(in);
            int timeStamp = readUint(in);
            int bodyLength = readUint(in);
            header.setSid(sid);
            header.setDateStamp(dateStamp);
            header.setTimeStamp(timeStamp);
            header.setBodyLength(bodyLength);
        } catch (IOException e) {
            return false;
        }
        this.header = header;
        next = true;
        return true;
    }

    public int getBodyLength() {
        return header == null ? 0 : header.getBodyLength();
    }

    public boolean hasNext() {
        return next;
    }

    /**
     * Takes the whole body off the stream, then adds one MDMessage per message in it.
     */
    public void decode(MDMessageContainer out) throws IOException {
        next = false;
        byte[] body = in.readNBytes(header.getBodyLength());
        if (body.length < header.getBodyLength()) {
            throw new EOFException("payload ends inside a body");
        }
        InputStream bodyIn = new ByteArrayInputStream(body);
        EMDictonary dictonary = EMDictonary.getInstance();
        while (bodyIn.available() > 0) {
            MDMessage message = new MDMessage(readUint(bodyIn));
            int count = readUint(bodyIn);
            for (int i = 0; i < count; i++) {
                int index = readUint(bodyIn);
                message.setValue(index, decodeField(dictonary.get(message.getMsgType(), index), bodyIn));
            }
            out.add(message);
        }
    }

    /**
     * A field with sub fields is a sequence: its record count in the field's codec, then per
     * record one sub index and value for each sub field.
     */
    private ScalarValue decodeField(DicField field, InputStream in) throws IOException {
        if (field.getSubFields().isEmpty()) {
            return field.getCodec().decode(in);
        }
        SequenceValue sequence = new SequenceValue();
        sequence.setIndex(field.getIndex());
        int records = ((IntegerValue) field.getCodec().decode(in)).getValue();
        for (int r = 0; r < records; r++) {
            HashMap<Integer, ScalarValue> record = new HashMap<Integer, ScalarValue>();
            for (int k = 0; k < field.getSubFields().size(); k++) {
                int subindex = readUint(in);
                record.put(subindex, field.getSubFiled(subindex).getCodec().decode(in));
            }
            sequence.addsubFiled(record);
        }
        return sequence;
    }

    private static int readUint(InputStream in) throws IOException {
        return ((IntegerValue) TypeCodec.UINT.decode(in)).getValue();
    }
}
