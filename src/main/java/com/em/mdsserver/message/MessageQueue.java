package com.em.mdsserver.message;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Thread safe FIFO between the receiving thread and MDMessageQueueProcessor.
 */
public class MessageQueue<T> {
    private ConcurrentLinkedQueue<T> queue = new ConcurrentLinkedQueue<T>();

    public void addInMDMessage(T message) {
        queue.offer(message);
    }

    /**
     * Returns null when the queue is empty.
     */
    public T getInMDMessage() {
        return queue.poll();
    }

    public int getInMDMessagesCount() {
        return queue.size();
    }
}
