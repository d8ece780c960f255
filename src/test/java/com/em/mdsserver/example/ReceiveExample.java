/*
 * Shows a payload being received end to end. It builds wire bytes with the same codecs the decoder
 * reads, pushes them through an embedded netty channel whose only handler hands events to an
 * MDMessageReceiverHandler, and prints what an MDMessageQueueHander takes back off the shared
 * queue. The static builders quote, pack and concat are also used by MDMessageReceiverHandlerTest,
 * so their byte layout must stay in step with MDDecoder.readHead and decode. main loads the
 * templates first and waits on latches instead of assuming delivery is over when writeInbound
 * returns.
 */
package com.em.mdsserver.example;

import com.em.mdsmq.data.Message;
import com.em.mdsmq.listener.Listener;
import com.em.mdsserver.handler.Handler;
import com.em.mdsserver.message.MDMessage;
import com.em.mdsserver.message.MDMessageQueueHander;
import com.em.mdsserver.message.MDMessageReceiverHandler;
import com.em.mdsserver.message.MessageQueue;
import com.em.mdsserver.protocol.codec.TypeCodec;
import com.em.mdsserver.protocol.dic.DicField;
import com.em.mdsserver.protocol.dic.EMDictonary;
import com.em.mdsserver.protocol.types.AsciiStringValue;
import com.em.mdsserver.protocol.types.FieldValue;
import com.em.mdsserver.protocol.types.IntegerValue;
import com.em.mdsserver.protocol.types.ScalarValue;
import com.em.mdsserver.protocol.types.SequenceValue;
import com.em.mdsserver.protocol.types.UnicodeStringValue;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.embedded.EmbeddedChannel;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Receives one payload the way a caller does. A netty EmbeddedChannel plays the channel that
 * mdsmq, the host, owns.
 */
public class ReceiveExample {

    /**
     * The host's part: forwards the channel's events to the Listener.
     */
    public static class Host extends ChannelInboundHandlerAdapter {
        /**
         * Receives every connect, read and disconnect event of the channel this handler sits in.
         */
        private final Listener listener;

        public Host(Listener listener) {
            this.listener = listener;
        }

        /**
         * EmbeddedChannel fires channelActive while it is being constructed, so onConnect runs
         * inside the constructor call in main and in the tests.
         */
        @Override
        public void channelActive(ChannelHandlerContext ctx) {
            listener.onConnect(ctx);
        }

        /**
         * Passes msg unchanged; in the example and the tests it is always an mdsmq Message
         * carrying a payload.
         */
        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) {
            listener.onMessage(ctx, msg);
        }

        /**
         * channel.close() leads here, and through onDisConnect to the handler set with
         * setDisConnectHandler.
         */
        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            listener.onDisConnect(ctx);
        }
    }

    /**
     * One message of template 1 (templates/quote.xml); each tick is {tickPrice, volume}.
     */
    public static byte[] quote(String code, String name, int price, int[]... ticks) {
        // Each record maps sub index 0 to the tick price and 1 to the volume. With no ticks the
        // sequence has zero records, and the field is still written.
        SequenceValue sequence = new SequenceValue();
        for (int[] tick : ticks) {
            HashMap<Integer, ScalarValue> record = new HashMap<Integer, ScalarValue>();
            record.put(0, new IntegerValue(tick[0]));
            record.put(1, new IntegerValue(tick[1]));
            sequence.addsubFiled(record);
        }
        // Template id 1, then field count 4, then index and value pairs for indexes 0 to 3. The
        // sequence writes its record count first, then an index and value per sub field, which is
        // the order MDDecoder.decodeField reads.
        return concat(uint(1), uint(4),
                uint(0), new AsciiStringValue(code).encode(),
                uint(1), new UnicodeStringValue(name).encode(),
                uint(2), new IntegerValue(price).encode(),
                uint(3), sequence.encode());
    }

    /**
     * A pack: the header (sid, date, time, body length), then the body.
     */
    public static byte[] pack(int sid, int date, int time, byte[] body) {
        // Header numbers in the order readHead reads them. The length is body.length, so decode's
        // readNBytes takes exactly this body and the next pack starts right after it.
        return concat(uint(sid), uint(date), uint(time), uint(body.length), body);
    }

    /**
     * Joins the parts in argument order with no separators, so packs can be placed back to back in
     * one payload.
     */
    public static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.writeBytes(part);
        }
        return out.toByteArray();
    }

    /**
     * A single UINT-encoded number, e.g. 1 gives the single byte 81.
     */
    private static byte[] uint(int value) {
        return TypeCodec.UINT.encode(new IntegerValue(value));
    }

    public static void main(String[] args) throws Exception {
        // Must run before any decoding, because decode looks up every field's codec in the
        // dictionary by template and index.
        EMDictonary.getInstance().init("templates");
        MessageQueue<MDMessage[]> queue = new MessageQueue<MDMessage[]>();
        // The short array is the topic that the receiver writes to the channel on connect, read
        // back below with readOutbound.
        MDMessageReceiverHandler receiver = new MDMessageReceiverHandler(new short[]{1}, queue);
        final CountDownLatch disconnected = new CountDownLatch(1);
        // content[0] is the disconnect time in milliseconds and content[1] the remote address, as
        // MDMessageReceiverHandlerTest checks.
        receiver.setDisConnectHandler(new Handler<Object[]>() {
            @Override
            public void handler(Object[] content) {
                System.out.println("disconnected at " + content[0] + " from " + content[1]);
                disconnected.countDown();
            }
        });

        // 3 is the number of quotes in the payload below: two in the first pack and one in the
        // second.
        final CountDownLatch delivered = new CountDownLatch(3);
        // A Handler of single MDMessage gets the messages of each queued array one at a time, not
        // the arrays.
        MDMessageQueueHander hander = new MDMessageQueueHander(queue, new Handler<MDMessage>() {
            @Override
            public void handler(MDMessage message) {
                StringBuilder line = new StringBuilder("template " + message.getMsgType() + ":");
                // get(type) returns the template's fields as an array indexed by field index; a
                // slot may be null, hence the check.
                for (DicField field : EMDictonary.getInstance().get(message.getMsgType())) {
                    // getValue gives null for a field the message does not carry, and such fields
                    // are skipped.
                    FieldValue value = field == null ? null : message.getValue(field.getIndex());
                    if (value != null) {
                        // A sequence is shown through its records, a list of index-to-value maps
                        // such as [{0=1230, 1=100}].
                        Object shown = value instanceof SequenceValue ? ((SequenceValue) value).getRecords() : value;
                        line.append(' ').append(field.getName()).append('=').append(shown);
                    }
                }
                System.out.println(line);
                delivered.countDown();
            }
        });
        // Starts the consumer before any data arrives; run returns, so main goes on to feed the
        // channel.
        hander.run();

        // Constructing the channel fires channelActive, so the receiver has already written its
        // topic message when this returns.
        EmbeddedChannel channel = new EmbeddedChannel(new Host(receiver));
        // Picks up the message written on connect; it would be null if nothing had been written.
        Message sent = channel.readOutbound();
        System.out.println("connected to " + channel.remoteAddress() + ", sent topic " + Arrays.toString(sent.getTopic()));

        // Two packs in one payload: the first body holds two quotes, one with two ticks and one
        // with none; the second body holds one quote.
        byte[] payload = concat(
                pack(1, 20151208, 93100, concat(
                        quote("600000", "浦发银行", 1234, new int[]{1230, 100}, new int[]{1234, 200}),
                        quote("000001", "平安银行", 1050))),
                pack(2, 20151208, 93101, quote("600036", "招商银行", 3388, new int[]{3388, 500})));
        // writeInbound runs Host.channelRead, and so the receiver's decoding and queueing, on the
        // calling thread before it returns.
        channel.writeInbound(new Message((byte) 0, 0, (byte) 1, new short[]{1}, payload));

        // await returns false after five seconds and the result is ignored, so main goes on even
        // if fewer than three messages came.
        delivered.await(5, TimeUnit.SECONDS);
        // Closing fires channelInactive, which reaches the disconnect handler registered above.
        channel.close();
        disconnected.await(5, TimeUnit.SECONDS);
        // Ends the consumer started by run; without it the consumer would keep waiting for batches
        // that never come.
        hander.setStop();
    }
}
