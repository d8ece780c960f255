/*
 * Stand-in for the mdsmq messaging library, which can't be had here: a message on the host's
 * channel. It keeps the topic and the payload; the other header values are not read here.
 */
package com.em.mdsmq.data;

public class Message {
    private final short[] topic;
    private final byte[] content;

    public Message(byte type, int id, byte command, short[] topic, byte[] content) {
        this.topic = topic;
        this.content = content;
    }

    public short[] getTopic() {
        return topic;
    }

    public byte[] getContent() {
        return content;
    }
}
