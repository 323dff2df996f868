package com.zw.protocol.t808.coder.encode;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * A message body written by a subclass's constructor into `buf`.
 */
public abstract class AbstractT808EnCodeBody {

    protected ByteBuf buf = Unpooled.buffer();

    public ByteBuf getBuf() {
        return buf;
    }
}
