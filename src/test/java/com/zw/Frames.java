/*
 * Builds frames with the main encoder helpers, so the tests feed the decoder the same layout the
 * server writes. frame adds a head and flags and escapes the body. fileInfo and alarmInfo build
 * the bodies that DeAlarmUploadMessage and DeAlarmEncosure read.
 */
package com.zw;

import com.zw.common.domain.t808.T808MsgHead;
import com.zw.common.protocol.t808.encode.T808Encoder;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import java.nio.charset.Charset;

public final class Frames {

    public static final String MOBILE = "013912345678";

    /**
     * sum 0 gives an unsplit head; a 12-digit mobile gives the 2013 layout.
     */
    public static ByteBuf frame(String mobile, int msgId, int sn, int sum, int no, byte[] body) {
        T808MsgHead head = new T808MsgHead();
        head.setMsgID(msgId);
        head.setMobile(mobile);
        head.setMsgSN(sn);
        // getHeadBuf keeps only the low 10 bits, so a body must stay under 1024 bytes.
        head.setBodySize(body.length);
        head.setPackageSum(sum);
        head.setPackageNO(no);
        return T808Encoder.getMsgBuf(T808Encoder.getHeadBuf(head), Unpooled.wrappedBuffer(body));
    }

    public static byte[] fileInfo(String name, int type, long size) {
        ByteBuf buf = Unpooled.buffer();
        writeName(buf, name);
        buf.writeByte(type);
        // Four bytes, read back by the decoder as an unsigned int.
        buf.writeInt((int) size);
        return ByteBufUtil.getBytes(buf);
    }

    /** Alarm attachment info naming each file with size 100 * its place (1, 2, ...). */
    public static byte[] alarmInfo(int terminalIdLength, String alarmNumber, String... names) {
        ByteBuf buf = Unpooled.buffer();
        // Zeros for what DeAlarmEncosure skips: two terminal IDs plus 6 and 3 bytes.
        buf.writeZero(terminalIdLength * 2 + 9);
        buf.writeBytes(alarmNumber.getBytes());
        // Pads the number to 32 bytes and adds the info type byte; ALARM-9 has 7 characters, so 32
        // - 7 + 1 = 26 zeros.
        buf.writeZero(32 - alarmNumber.length() + 1);
        buf.writeByte(names.length);
        for (int i = 0; i < names.length; i++) {
            writeName(buf, names[i]);
            buf.writeInt(100 * (i + 1));
        }
        return ByteBufUtil.getBytes(buf);
    }

    private static void writeName(ByteBuf buf, String name) {
        byte[] bytes = name.getBytes(Charset.forName("GBK"));
        buf.writeByte(bytes.length);
        buf.writeBytes(bytes);
    }
}
