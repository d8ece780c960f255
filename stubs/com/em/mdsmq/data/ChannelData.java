/*
 * Stand-in for the mdsmq messaging library, which can't be had here: only the type that
 * Listener.onRegist names.
 */
package com.em.mdsmq.data;

public class ChannelData {
}
