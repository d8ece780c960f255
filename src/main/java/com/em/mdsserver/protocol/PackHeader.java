package com.em.mdsserver.protocol;

/**
 * Header of one pack: its sequence id, date, time and the length of the body that follows.
 */
public class PackHeader {
    private int sid;
    private int dateStamp;
    private int timeStamp;
    private int bodyLength;

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public int getDateStamp() {
        return dateStamp;
    }

    public void setDateStamp(int dateStamp) {
        this.dateStamp = dateStamp;
    }

    public int getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(int timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getBodyLength() {
        return bodyLength;
    }

    public void setBodyLength(int bodyLength) {
        this.bodyLength = bodyLength;
    }
}
