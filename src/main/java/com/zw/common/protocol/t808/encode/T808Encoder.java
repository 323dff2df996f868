package com.zw.common.protocol.t808.encode;

import com.zw.common.domain.t808.T808MsgHead;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import org.apache.commons.lang3.StringUtils;

/**
 * Writes T808 heads and frames.
 */
public class T808Encoder {

    /**
     * The 2019 head (version 1, BCD[10] mobile) when the mobile has more than 12 digits, else the
     * 2013 head; the sub-package sum and number when packageSum is above 0.
     */
    public static ByteBuf getHeadBuf(T808MsgHead head) {
        boolean jt2019 = head.getMobile().length() > 12;
        int attributes = head.getBodySize() & 0x3FF;
        if (head.getPackageSum() > 0) {
            attributes |= 0x2000;
        }
        ByteBuf buf = Unpooled.buffer();
        buf.writeShort(head.getMsgID());
        if (jt2019) {
            buf.writeShort(attributes | 0x4000);
            buf.writeByte(1);
        } else {
            buf.writeShort(attributes);
        }
        buf.writeBytes(ByteBufUtil.decodeHexDump(StringUtils.leftPad(head.getMobile(), jt2019 ? 20 : 12, '0')));
        buf.writeShort(head.getMsgSN());
        if (head.getPackageSum() > 0) {
            buf.writeShort(head.getPackageSum());
            buf.writeShort(head.getPackageNO());
        }
        return buf;
    }

    /**
     * Head, body (may be null) and check code, escaped and between 0x7E flags.
     */
    public static ByteBuf getMsgBuf(ByteBuf headBuf, ByteBuf body) {
        ByteBuf content = body == null ? headBuf : Unpooled.wrappedBuffer(headBuf, body);
        ByteBuf msg = Unpooled.buffer(content.readableBytes() * 2 + 3);
        msg.writeByte(0x7E);
        byte check = 0;
        while (content.isReadable()) {
            byte b = content.readByte();
            check ^= b;
            writeEscaped(msg, b);
        }
        writeEscaped(msg, check);
        msg.writeByte(0x7E);
        return msg;
    }

    private static void writeEscaped(ByteBuf msg, byte b) {
        if (b == 0x7E || b == 0x7D) {
            msg.writeByte(0x7D);
            msg.writeByte(b == 0x7E ? 0x02 : 0x01);
        } else {
            msg.writeByte(b);
        }
    }
}
