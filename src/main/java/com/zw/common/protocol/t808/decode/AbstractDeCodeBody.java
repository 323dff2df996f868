package com.zw.common.protocol.t808.decode;

import io.netty.buffer.ByteBuf;

/**
 * A message body read by a subclass's constructor into `body`.
 */
public abstract class AbstractDeCodeBody {

    protected Object body;

    public Object getBody() {
        return body;
    }

    public void discardBuf(ByteBuf in) {
        in.skipBytes(in.readableBytes());
    }
}
