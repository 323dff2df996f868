package com.zw.protocol.t808.coder.factory;

import com.zw.common.utils.ConverUtil;
import com.zw.common.utils.JttProtocolTypeEnum;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cuts T808 frames between 0x7E flags, un-escapes them and checks their check code; each good
 * frame's head and body go to {@link #decode(ByteBuf, byte[], ChannelHandlerContext)}.
 */
public abstract class AbstractT808CheckDecoder extends ByteToMessageDecoder {

    private Logger log = LoggerFactory.getLogger(AbstractT808CheckDecoder.class);

    /**
     * The edition is read by the subclasses.
     */
    public AbstractT808CheckDecoder(JttProtocolTypeEnum protocolType) {
    }

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) {
        int start;
        int end;
        while ((start = in.indexOf(in.readerIndex(), in.writerIndex(), (byte) 0x7E)) >= 0
                && (end = in.indexOf(start + 1, in.writerIndex(), (byte) 0x7E)) > 0) {
            if (end == start + 1) { // a closing flag followed by an opening one
                in.readerIndex(end);
                continue;
            }
            in.readerIndex(end + 1);
            byte[] original = ByteBufUtil.getBytes(in, start, end + 1 - start);
            ByteBuf frame = Unpooled.buffer(original.length);
            byte check = 0;
            for (int i = 1; i < original.length - 1; i++) {
                byte b = original[i];
                if (b == 0x7D) {
                    b = (byte) (original[++i] == 0x02 ? 0x7E : 0x7D);
                }
                frame.writeByte(b);
                check ^= b;
            }
            // the XOR of head, body and check code is 0 when the check code is right
            if (check != 0) {
                log.error("[{}]T808校验码错误:{}", ctx.channel().remoteAddress(), ConverUtil.getHexBytes(original));
                frame.release();
                continue;
            }
            frame.writerIndex(frame.writerIndex() - 1);
            Object msg = decode(frame, original, ctx);
            if (msg != null) {
                out.add(msg);
            }
        }
    }

    /**
     * Decodes head and body from `in`, which it owns; null gives nothing down the pipeline.
     */
    protected abstract Object decode(ByteBuf in, byte[] original, ChannelHandlerContext ctx);
}
