/*
 * Encodes an AlarmUploadFinishAck answer (id 0x9212) with T808Encoder. It then passes the output
 * through an AbstractT808CheckDecoder subclass whose decode returns its input buffer, and reads
 * the head fields with DeCodeHead. The file name, offsets and length hold 0x7E and 0x7D bytes, so
 * escaping on the way out and unescaping on the way back are both exercised. One test checks the
 * byte layout of a two-package answer. The other checks that a 200-package answer goes out in two
 * numbered pieces and leaves only a short log line on System.err.
 */
package com.zw;

import static com.zw.Frames.MOBILE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zw.common.domain.t808.T808Message;
import com.zw.common.domain.t808.T808MsgHead;
import com.zw.common.domain.t808.streamingmedia.AlarmUploadFinishAck;
import com.zw.common.protocol.t808.decode.DeCodeHead;
import com.zw.common.utils.ConverUtil;
import com.zw.common.utils.JttProtocolTypeEnum;
import com.zw.protocol.t808.coder.factory.AbstractT808CheckDecoder;
import com.zw.protocol.t808.coder.factory.T808Encoder;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.embedded.EmbeddedChannel;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class T808EncoderTest {

    /** The un-escaped, checked head and body of each frame the encoder writes for an answer. */
    private static EmbeddedChannel encode(int packageCount) {
        AlarmUploadFinishAck ack = new AlarmUploadFinishAck();
        // The '~' and '}' here are the bytes 0x7E and 0x7D.
        ack.setFileName("a~}.jpg");
        ack.setFileType(2);
        ack.setResult(1);
        List<AlarmUploadFinishAck.PackageInfo> packages = new ArrayList<>();
        for (int i = 0; i < packageCount; i++) {
            AlarmUploadFinishAck.PackageInfo info = new AlarmUploadFinishAck.PackageInfo();
            // Offsets 0, 0x7E00, 0xFC00 … and length 0x7D put flag and escape bytes into the
            // package fields too.
            info.setOffset(0x7E00L * i);
            info.setLength(0x7D);
            packages.add(info);
        }
        ack.setPackages(packages);
        T808MsgHead head = new T808MsgHead();
        head.setMsgID(0x9212);
        head.setMobile(MOBILE);
        T808Message msg = new T808Message();
        msg.setMsgHead(head);
        msg.setMsgBody(ack);
        EmbeddedChannel encoder = new EmbeddedChannel(new T808Encoder());
        encoder.writeOutbound(msg);
        EmbeddedChannel frames = new EmbeddedChannel(new AbstractT808CheckDecoder(JttProtocolTypeEnum.JT_2013) {
            @Override
            protected Object decode(ByteBuf in, byte[] original, ChannelHandlerContext ctx) {
                return in;
            }
        });
        // The cast makes the buffer a single argument, so the generic return is not taken as the
        // whole varargs array. The long test reads two frames after this single write.
        frames.writeInbound((Object) encoder.readOutbound());
        return frames;
    }

    @Test
    void answerDecodesBackToItsFields() {
        ByteBuf in = encode(2).readInbound();
        DeCodeHead head = new DeCodeHead(in, JttProtocolTypeEnum.JT_2013);
        assertEquals(0x9212, head.getMsgID());
        assertEquals(MOBILE, head.getMobile());
        assertTrue(head.isValidity());
        // a~}.jpg, type 2, result 1, 2 packages: (0, 0x7D), (0x7E00, 0x7D)
        assertEquals("07617e7d2e6a7067020102" + "000000000000007d" + "00007e000000007d", ConverUtil.getHexBuf(in));
    }

    @Test
    void longAnswerGoesOutInNumberedPiecesWithShortLog() {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Autoflush puts the line into log before it is checked, and the finally block restores
        // System.err even if encode throws.
        System.setErr(new PrintStream(log, true));
        EmbeddedChannel frames;
        try {
            frames = encode(200);
        } finally {
            System.setErr(err);
        }
        // 11 bytes of name and fields and 200 packages of 8 bytes: 1611 bytes in 2 pieces
        for (int no = 1; no <= 2; no++) {
            DeCodeHead head = new DeCodeHead(frames.readInbound(), JttProtocolTypeEnum.JT_2013);
            assertEquals(2, head.getPackageSum());
            assertEquals(no, head.getPackageNO());
            // 11 + 200 × 8 = 1611 body bytes; the first piece carries 1012 and the second the
            // other 1611 − 1012 = 599.
            assertEquals(no == 1 ? 1012 : 599, head.getBodySize());
            assertTrue(head.isValidity());
        }
        // The log names the id, the file name and the package count instead of the frame bytes;
        // the second argument shows what was captured if the check fails.
        assertTrue(log.toString().contains("下发指令：0x9212;a~}.jpg需要补报:200;不打印下发数据日志"), log.toString());
    }
}
