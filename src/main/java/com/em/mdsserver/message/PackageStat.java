/*
 * Process-wide tracker of packet sequence ids: sid compares each new id with the last one and
 * records any gap in a 1024-slot ring buffer. A daemon thread started by the constructor logs the
 * latest id, date and time, plus every recorded gap, once every five minutes.
 */
package com.em.mdsserver.message;

import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PackageStat {

    public static Logger LOG = LoggerFactory.getLogger(PackageStat.class);

    private int sid=0;
    private int date;
    private int time;

    /**
     * Ring buffer of recorded gaps; index is -1 until the first gap, then the next slot to write.
     */
    private Miss[] misses= new Miss[1024];

    private int index=-1;

    private volatile AtomicBoolean check=new AtomicBoolean(false);

    private static PackageStat ourInstance = new PackageStat();

    public static PackageStat getInstance() {
        return ourInstance;
    }

    private PackageStat() {
        check.set(true);
        Thread thread = new Thread(new CheckThread());
        thread.setDaemon(true);
        thread.start();

    }

    public void sid(int newsid,int date,int time){

        // Example: last sid 1 and new sid 3 give step 2 and a miss count of 1; a step of 0 or 1
        // records nothing.
        int step=newsid-sid;
        int misscount = 0;
        if(step > 1){
            misscount = step -1;
        }else if (step < 0 && step != 1 - Integer.MAX_VALUE){
            // A negative step is treated as wrap-around, counting the ids up to MAX_VALUE plus
            // newsid; a step of exactly 1 - MAX_VALUE, the move from MAX_VALUE to 1, is excluded
            // and counts as no gap.
            misscount = Integer.MAX_VALUE - sid + newsid;
        }

        if(misscount > 0){
            if(index==-1){
                index=0;
            }
            Miss miss=new Miss(misscount,newsid,date,time);
            // The index then advances, and after slot 1023 it returns to 0, overwriting the oldest
            // gap.
            misses[index]=miss;
            //缓存已满
            if (++index > misses.length-1){
                index=0;
            }
        }
        sid=newsid;
        this.date=date;
        this.time=time;

    }

    private class CheckThread implements Runnable{
        public static final long MILLIS = 300*1000;//每多少毫秒检查一次

        public void run() {

            while(check.get()){
                try {

                    LOG.info("******** PACK-STAT SID:{} DATE:{} TIME:{}",sid,date,time);
                    if(index!=-1){
                        StringBuffer missLog=new StringBuffer();
                        // The buffer is never cleared after logging, so each report repeats all
                        // stored gaps.
                        for (Miss m:misses) {
                            if(m != null)
                                missLog.append(m.toString() + " ");
                        }
                        if(missLog.length()>0){
                            LOG.info(missLog.toString());
                        }
                    }
                    Thread.sleep(MILLIS);
                }
                catch (Exception e1){
                    LOG.error(e1.getMessage());
                    e1.printStackTrace();
                }
            }
        }
    }

    class Miss{

        private int misscount;
        private int sid;
        private int date;
        private int time;

        Miss(int misscount,int sid,int date,int time){
            this.misscount=misscount;
            this.sid=sid;
            this.date=date;
            this.time=time;
        }
        public String toString() {
            return ""+misscount+"@"+sid+"@"+date+"-"+time;
        }
    }

    /**
     * Demo: ids 1, 3 and 5 record two gaps of one each, and the sleep keeps the process alive for
     * the logging thread.
     */
    public static void main(String[] args) throws InterruptedException {
        PackageStat.getInstance().sid(1,20151208,93100);
        PackageStat.getInstance().sid(3,20151208,93300);
        PackageStat.getInstance().sid(5,20151208,93300);
        Thread.sleep(1000000);
    }

}
