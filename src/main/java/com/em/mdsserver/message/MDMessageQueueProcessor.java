/*
 * Consumer loop that drains a MessageQueue of MDMessage arrays into a Handler, passing either
 * whole arrays or one message at a time. The constructor reads the handler's generic type argument
 * by reflection to choose the mode, and run then polls the queue until setStop clears the volatile
 * isRunning flag.
 */
package com.em.mdsserver.message;

import com.em.mdsserver.handler.Handler;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MDMessageQueueProcessor extends Thread {
    private static Logger LOG = LoggerFactory.getLogger(MDMessageQueueProcessor.class);
    private volatile boolean isRunning = true;
    private Handler handler;
    private boolean isBatch;
    private MessageQueue<MDMessage[]> mdMessageQueue;
    public void setStop(){
        isRunning = false;
    }

    public MDMessageQueueProcessor(MessageQueue mdMessageQueue, Handler handler){
        this.handler = handler;
        try {
            // the handler's type argument decides between batch and single-message delivery
            Type[] interfaces = handler.getClass().getGenericInterfaces();
            // Only the first implemented interface is examined; if it is not parameterized, such
            // as a raw Handler, this cast fails and is caught below.
            ParameterizedType firstInterface  = (ParameterizedType)interfaces[0];
            Type[] types = firstInterface.getActualTypeArguments();
            Class type = (Class)types[0];

            if(type.isArray()){
                // JVM binary name of MDMessage[]; any other array element type is rejected.
                if(type.getName().equals("[Lcom.em.mdsserver.message.MDMessage;")){
                    isBatch = true;
                }else{
                    throw new RuntimeException(handler.getClass().getName() + " implements error!");
                }
            }else{
                if(type.getName().equals("com.em.mdsserver.message.MDMessage")){
                    isBatch = false;
                }else{
                    throw new RuntimeException(handler.getClass().getName() + " implements error!");
                }
            }
        } catch (Exception e) {
            // Failures here, including the mismatch thrown above, are only logged, so isBatch
            // stays false and the processor is still constructed.
            LOG.error(e.getMessage(), e);
        }
        this.mdMessageQueue = mdMessageQueue;
        this.setDaemon(true);
    }

    @Override
    public void run() {
        while(isRunning){
            try{
                // process returns false on every path, so each pass ends with a 10 ms sleep.
                boolean bEmptyClean = process();
                if(!bEmptyClean){
                    Thread.sleep(10L);
                }

            }catch (Exception e){
                LOG.error(e.getMessage());
            }
        }
        LOG.info("queue process of quit!");
    }

    private boolean process(){
        if( mdMessageQueue.getInMDMessagesCount() == 0 ){
            return false;
        }

        LOG.debug("messages receive {}", mdMessageQueue.getInMDMessagesCount());

        MDMessage[] messages = mdMessageQueue.getInMDMessage();
        // Keeps taking arrays until the queue yields null, so one call also drains arrays added
        // while it runs; a failing handler call is logged and the next array is still taken.
        while (messages != null) {
            try {
                if (isBatch) {
                    handler.handler(messages);
                } else {
                    for (MDMessage message : messages) {
                        handler.handler(message);
                    }
                }
            } catch (Exception e) {
                LOG.error(e.getMessage());
            }
            messages = mdMessageQueue.getInMDMessage();
        }
          return false;
    }
}
