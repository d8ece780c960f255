/*
 * Ordered, growable list of decoded MDMessage objects tagged with a message type and an int
 * timestamp; the receiver reuses one instance, clearing it before each decode and copying its
 * contents out afterwards.
 */
package com.em.mdsserver.message;

import java.util.ArrayList;
import java.util.List;

public class MDMessageContainer {
    private List<MDMessage> messages;
    private int timeStamp = 0;
    private int msgType = 0;


    public MDMessageContainer(){
        messages = new ArrayList<MDMessage>();
    }

    /**
     * maxCount only presizes the list; more messages can still be added beyond it.
     */
    public MDMessageContainer(int msgType, int maxCount){
        this.msgType = msgType;
        messages = new ArrayList<MDMessage>(maxCount);
    }

    /**
     * Wraps a single message and takes the container's type from it.
     */
    public MDMessageContainer(MDMessage mdMessage){
        messages = new ArrayList<MDMessage>(1);
        messages.add(mdMessage);
        msgType = mdMessage.getMsgType();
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

    public int add(MDMessage message){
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

    public MDMessage get(int index){
        return messages.get(index);
    }

    public void clear(){
        messages.clear();
    }
    /**
     * Returns the live list, so changes made through it show in this container.
     */
    public List<MDMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<MDMessage> messages) {
        this.messages = messages;
    }
}
