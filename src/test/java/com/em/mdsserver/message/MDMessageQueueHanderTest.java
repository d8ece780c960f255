/*
 * Checks that MDMessageQueueHander takes message arrays off a MessageQueue in order. A Handler of
 * arrays receives each array as queued, and a Handler of single messages receives them unpacked in
 * order. The tests also check that no batch is taken after setStop and that a throwing handler
 * call does not stop the next batch. Results go into blocking queues polled with timeouts, because
 * the hander keeps consuming after run returns.
 */
package com.em.mdsserver.message;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.em.mdsserver.handler.Handler;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class MDMessageQueueHanderTest {

    /**
     * Three distinct messages, compared by identity with assertSame, so a copy would fail the
     * checks.
     */
    private final MDMessage a = new MDMessage(1);
    private final MDMessage b = new MDMessage(2);
    private final MDMessage c = new MDMessage(3);

    @Test
    public void batchAndSingleHandlersGetWhatWasQueuedUntilStopped() throws Exception {
        final BlockingQueue<MDMessage[]> batches = new LinkedBlockingQueue<MDMessage[]>();
        MessageQueue<MDMessage[]> batchQueue = new MessageQueue<MDMessage[]>();
        // Typed on MDMessage[], so this hander passes each queued array through whole.
        MDMessageQueueHander batchHander = new MDMessageQueueHander(batchQueue, new Handler<MDMessage[]>() {
            @Override
            public void handler(MDMessage[] content) {
                batches.add(content);
            }
        });
        final BlockingQueue<MDMessage> singles = new LinkedBlockingQueue<MDMessage>();
        MessageQueue<MDMessage[]> singleQueue = new MessageQueue<MDMessage[]>();
        // Typed on MDMessage, so this hander calls the handler once per element of each array.
        MDMessageQueueHander singleHander = new MDMessageQueueHander(singleQueue, new Handler<MDMessage>() {
            @Override
            public void handler(MDMessage content) {
                singles.add(content);
            }
        });
        MDMessage[] first = {a, b};
        MDMessage[] second = {c};
        // Both queues are filled before either hander runs, so batches queued ahead of run must be
        // delivered too.
        for (MessageQueue<MDMessage[]> queue : List.of(batchQueue, singleQueue)) {
            queue.addInMDMessage(first);
            queue.addInMDMessage(second);
        }
        batchHander.run();
        singleHander.run();

        // The same array objects arrive, first before second, in the order they were queued.
        assertSame(first, batches.poll(5, TimeUnit.SECONDS));
        assertSame(second, batches.poll(5, TimeUnit.SECONDS));
        // a, b, c: element order inside the first array, then the second array.
        assertSame(a, singles.poll(5, TimeUnit.SECONDS));
        assertSame(b, singles.poll(5, TimeUnit.SECONDS));
        assertSame(c, singles.poll(5, TimeUnit.SECONDS));

        batchHander.setStop();
        // Gives the stopped hander time to leave its loop before the next batch is queued, so the
        // null check below does not race with a last poll.
        Thread.sleep(100);
        batchQueue.addInMDMessage(first);
        // Nothing within 200 ms shows that a stopped hander no longer takes batches.
        assertNull(batches.poll(200, TimeUnit.MILLISECONDS));
        // Stops the second hander so its loop does not outlive the test.
        singleHander.setStop();
    }

    @Test
    public void aHandlerThatThrowsStillGetsTheNextBatch() throws Exception {
        final BlockingQueue<MDMessage> got = new LinkedBlockingQueue<MDMessage>();
        MessageQueue<MDMessage[]> queue = new MessageQueue<MDMessage[]>();
        queue.addInMDMessage(new MDMessage[]{a});
        queue.addInMDMessage(new MDMessage[]{b});
        MDMessageQueueHander hander = new MDMessageQueueHander(queue, new Handler<MDMessage>() {
            @Override
            public void handler(MDMessage content) {
                got.add(content);
                // Only the first message fails, so a delivery of b afterwards can only come from a
                // hander that kept running.
                if (content == a) {
                    throw new IllegalStateException("handler failed");
                }
            }
        });
        hander.run();
        assertSame(a, got.poll(5, TimeUnit.SECONDS));
        // b still arrives after the handler threw for a.
        assertSame(b, got.poll(5, TimeUnit.SECONDS));
        hander.setStop();
    }
}
