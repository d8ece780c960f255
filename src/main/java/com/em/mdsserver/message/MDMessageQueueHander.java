/*
 * Owns a MDMessageQueueProcessor built from the given queue and handler, starts it on a new thread
 * through run, and stops it through setStop, which ends its loop after the current pass.
 */
package com.em.mdsserver.message;

import com.em.mdsserver.handler.Handler;

public class MDMessageQueueHander {
    private MDMessageQueueProcessor mdMessageQueueProcessor;
    private Handler handler;
    private MessageQueue mdMessageQueue;

    public MDMessageQueueHander(MessageQueue mdMessageQueue, Handler handler) {
        this.mdMessageQueue = mdMessageQueue;
        this.handler = handler;
        mdMessageQueueProcessor = new MDMessageQueueProcessor(mdMessageQueue, handler);
    }

    public void run(){
        Thread t = new Thread(mdMessageQueueProcessor);
        t.start();
    }

    public void setStop(){
        mdMessageQueueProcessor.setStop();
    }
}
