/*
 * Network listener that turns incoming packets into MDMessage arrays on a MessageQueue. Each
 * message's content is decoded packet by packet: every header's sid goes to PackageStat for gap
 * tracking, and each decoded body is copied out of a reused container into a new array before it
 * is queued. On connect it sends the topic, and on disconnect it calls an optional handler on its
 * own thread.
 */
package com.em.mdsserver.message;

import com.em.mdsmq.data.ChannelData;
import com.em.mdsmq.data.Message;
import com.em.mdsmq.listener.Listener;
import com.em.mdsserver.handler.Handler;
import com.em.mdsserver.protocol.MDDecoder;
import com.em.mdsserver.protocol.PackHeader;

import io.netty.channel.ChannelHandlerContext;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MDMessageReceiverHandler implements Listener {
    private static Logger LOG = LoggerFactory.getLogger(MDMessageReceiverHandler.class);
    private short [] topic;
    private MDDecoder mdDecoder;
    private MessageQueue<MDMessage[]> mdMessageQueue;
    private Handler disConnectHandler;
    /**
     * Reused for every decode; the decoder fills it and process copies it out before the next
     * clear.
     */
    private MDMessageContainer outContent;
    public MDMessageReceiverHandler(short [] topic, MessageQueue mdMessageQueue){
        mdDecoder = new MDDecoder();
        this.outContent = new MDMessageContainer();
        this.topic = topic;
        this.mdMessageQueue = mdMessageQueue;
    }

    public Handler getDisConnectHandler() {
        return disConnectHandler;
    }

    public void setDisConnectHandler(Handler disConnectHandler) {
        this.disConnectHandler = disConnectHandler;
    }

    @Override
    public void onConnect(ChannelHandlerContext ctx) {
        // Sends a Message carrying the topic array only if the channel can take writes; otherwise
        // nothing is sent.
        if(ctx.channel().isWritable()){
            Message message = new Message((byte) 0, 0, (byte) 2, topic, null);
            ctx.writeAndFlush(message);
            LOG.info("on connect send data ... ");
        }
    }

    @Override
    public void onRegist(ChannelData channelData, short _topic) {

    }


    @Override
    public void onDisConnect(final ChannelHandlerContext channelHandlerContext) {
        if(disConnectHandler != null){
            // The handler runs on a new thread so this callback returns at once; it gets an
            // Object[] of the current time in milliseconds and the remote address.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    disConnectHandler.handler(new Object[]{System.currentTimeMillis(), channelHandlerContext.channel().remoteAddress()});
                }
            }).start();
        }
    }

    @Override
    public void onMessage(ChannelHandlerContext channelHandlerContext, Object o) {
        Message message = (Message)o;
        process(message.getContent());
    }

    private boolean process(byte[] inBytes){
        boolean processed = false;
        // Empty content is skipped and reported as false; otherwise the result is true even if
        // decoding failed.
        if(inBytes.length > 0){
            InputStream inbuffer = new ByteArrayInputStream(inBytes);
            mdDecoder.prepareInput(inbuffer);
            PackHeader header = new PackHeader();
            if (mdDecoder.readHead(header)) {
                PackageStat.getInstance().sid(header.getSid(), header.getDateStamp(), header.getTimeStamp());
            }
            mdDecoder.getBodyLength();

            // Each pass decodes one body, queues it, then reads the next header; a missing header
            // ends the loop.
            while (mdDecoder.hasNext()) {
                try {
                    outContent.clear();
                    mdDecoder.decode(outContent);
                    // A fresh array is needed because outContent is cleared on the next pass, and
                    // the queued array must keep its messages.
                    MDMessage[] mdMessages = new MDMessage[outContent.size()];
                    for(int i=0; i<outContent.size(); i++){
                        mdMessages[i] = outContent.get(i);
                    }
                    mdMessageQueue.addInMDMessage(mdMessages);
                    if (mdDecoder.readHead(header)) {
                        PackageStat.getInstance().sid(header.getSid(), header.getDateStamp(), header.getTimeStamp());
                        mdDecoder.getBodyLength();
                    } else {
                        break;
                    }
                } catch (Exception e) {
                    // A decode failure is printed and the loop rechecks hasNext rather than
                    // stopping.
                    e.printStackTrace();
                }
            }
            processed = true;
        }
        return processed;
    }
}
