/*
 * Stand-in for the mdsmq messaging library, which can't be had here: only the callbacks that
 * MDMessageReceiverHandler overrides. The host (mdsmq) calls them from its netty channel.
 */
package com.em.mdsmq.listener;

import com.em.mdsmq.data.ChannelData;

import io.netty.channel.ChannelHandlerContext;

public interface Listener {
    void onConnect(ChannelHandlerContext ctx);

    void onRegist(ChannelData channelData, short topic);

    void onDisConnect(ChannelHandlerContext ctx);

    void onMessage(ChannelHandlerContext ctx, Object message);
}
