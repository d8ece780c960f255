/*
 * Sends payloads through an EmbeddedChannel wrapped in ReceiveExample.Host and checks what
 * MDMessageReceiverHandler does with them. It checks the topic written on connect, one queued
 * MDMessage array per pack body, the pack id handed to PackageStat, an empty payload, a cut-off
 * last body and what the disconnect handler gets. Since writeInbound runs the pipeline on the test
 * thread, the queue can be checked as soon as receive returns.
 */
package com.em.mdsserver.message;

import static com.em.mdsserver.example.ReceiveExample.concat;
import static com.em.mdsserver.example.ReceiveExample.pack;
import static com.em.mdsserver.example.ReceiveExample.quote;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.em.mdsmq.data.Message;
import com.em.mdsserver.example.ReceiveExample;
import com.em.mdsserver.handler.Handler;
import com.em.mdsserver.protocol.dic.EMDictonary;
import com.em.mdsserver.protocol.types.SequenceValue;

import io.netty.channel.embedded.EmbeddedChannel;

import java.lang.reflect.Field;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

public class MDMessageReceiverHandlerTest {

    private static final int DATE = 20151208;

    /**
     * JUnit builds a new test instance per method, so each test gets its own queue, receiver and
     * already-connected channel.
     */
    private final MessageQueue<MDMessage[]> queue = new MessageQueue<MDMessage[]>();
    private final MDMessageReceiverHandler receiver = new MDMessageReceiverHandler(new short[]{7, 8}, queue);
    /**
     * The constructor fires channelActive, so the topic message is already waiting in the outbound
     * buffer.
     */
    private final EmbeddedChannel channel = new EmbeddedChannel(new ReceiveExample.Host(receiver));

    @BeforeClass
    public static void loadTemplates() {
        EMDictonary.getInstance().init("templates");
    }

    private void receive(byte[] payload) {
        // The topic argument is null here; only the payload is decoded.
        channel.writeInbound(new Message((byte) 0, 0, (byte) 1, null, payload));
    }

    @Test
    public void connectSendsTheTopic() {
        // The message written during the channel's construction, carrying the topic array passed
        // to the receiver.
        Message sent = channel.readOutbound();
        assertArrayEquals(new short[]{7, 8}, sent.getTopic());
    }

    @Test
    public void payloadOfTwoPacksQueuesOneBatchPerBody() {
        // Two packs give two queued arrays, and the first body's two quotes give two messages in
        // the first array.
        receive(concat(
                pack(1, DATE, 93100, concat(quote("600000", "浦发银行", 1234, new int[]{1230, 100}, new int[]{1234, 200}),
                        quote("AB", "é", 0))),
                pack(2, DATE, 93101, quote("600036", "招商银行", 3388))));
        assertEquals(2, queue.getInMDMessagesCount());

        MDMessage[] first = queue.getInMDMessage();
        assertEquals(2, first.length);
        assertEquals(1, first[0].getMsgType());
        assertEquals("600000", first[0].getValue(0).toString());
        assertEquals("浦发银行", first[0].getValue(1).toString());
        assertEquals("1234", first[0].getValue(2).toString());
        // Records keep the order they were encoded in, each a map of sub index to value.
        assertEquals("[{0=1230, 1=100}, {0=1234, 1=200}]", ((SequenceValue) first[0].getValue(3)).getRecords().toString());
        assertEquals("é", first[1].getValue(1).toString());
        // A zero record count decodes to an empty sequence, not a missing value.
        assertEquals("[]", ((SequenceValue) first[1].getValue(3)).getRecords().toString());

        MDMessage[] second = queue.getInMDMessage();
        assertEquals(1, second.length);
        assertEquals("600036", second[0].getValue(0).toString());
    }

    @Test
    public void theFirstPackIdReachesPackageStat() throws Exception {
        // 4242 needs two UINT bytes, so the header is read past a one-byte id.
        receive(pack(4242, DATE, 93100, quote("600000", "a", 1)));
        Field sid = PackageStat.class.getDeclaredField("sid");
        sid.setAccessible(true);
        // The id reaches the PackageStat singleton, read here from its private field by
        // reflection.
        assertEquals(4242, sid.get(PackageStat.getInstance()));
    }

    @Test
    public void emptyPayloadQueuesNothingAndACutBodyIsDropped() {
        // No header can be read from zero bytes, so nothing is queued and nothing is thrown back
        // to the channel.
        receive(new byte[0]);
        assertEquals(0, queue.getInMDMessagesCount());

        byte[] whole = concat(pack(1, DATE, 93100, quote("600000", "a", 1)), pack(2, DATE, 93101, quote("600036", "b", 2)));
        // Dropping two bytes leaves the second pack's header whole but its body short, so decode
        // ends that body with an EOFException.
        receive(Arrays.copyOf(whole, whole.length - 2));
        // The first pack stays queued; the cut second body adds nothing.
        assertEquals(1, queue.getInMDMessagesCount());
        assertEquals("600000", queue.getInMDMessage()[0].getValue(0).toString());
    }

    @Test
    public void disconnectHandlerGetsMillisAndRemoteAddress() throws Exception {
        final BlockingQueue<Object[]> got = new LinkedBlockingQueue<Object[]>();
        receiver.setDisConnectHandler(new Handler<Object[]>() {
            @Override
            public void handler(Object[] content) {
                got.add(content);
            }
        });
        SocketAddress remote = channel.remoteAddress();
        // Taken before close, so the handler's time can be no earlier than this.
        long before = System.currentTimeMillis();
        // Closing the channel fires channelInactive, which triggers the disconnect handler.
        channel.close();
        Object[] content = got.poll(5, TimeUnit.SECONDS);
        assertNotNull(content);
        // content[0] is a Long in milliseconds.
        assertTrue((Long) content[0] >= before);
        // content[1] is the channel's remote address as it was before the close.
        assertEquals(remote, content[1]);
    }
}
