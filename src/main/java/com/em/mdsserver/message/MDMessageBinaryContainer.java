/*
 * Holds a growable list of raw byte-array messages together with a message type and an int
 * timestamp, both 0 by default; the arrays are stored by reference, not copied.
 */
package com.em.mdsserver.message;

import java.util.ArrayList;
import java.util.List;

public class MDMessageBinaryContainer {
    private List<byte[]> messages;
    private int timeStamp = 0;
    private int msgType = 0;

    public  MDMessageBinaryContainer(){
        messages = new ArrayList<byte[]>();
    }

    public int getMessageCount(){
        return messages.size();
    }

    public void setMsgType(int msgType){
        this.msgType = msgType;
    }

    public int msgType(){
        return this.msgType;
    }

    /**
     * Appends and returns the new count, so the first add returns 1.
     */
    public int add(byte[] message){
        messages.add(message);
        return messages.size();
    }

    public int getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(int timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int size(){
        return messages.size();
    }

    public byte[] get(int index){
        return messages.get(index);
    }

    public void clear(){
        messages.clear();
    }
}
