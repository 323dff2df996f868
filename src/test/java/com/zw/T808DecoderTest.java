/*
 * Runs JT/T 808 frames through a T808Decoder on an EmbeddedChannel and checks the JSON body it
 * gives for alarm attachment info (0x1210) and for file info under ids 0x1211, 0x1212 and 0x1503.
 * It also checks that three kinds of frame give no message at all: one with a broken check code,
 * one whose declared body size is wrong, and one with id 0x0200. The helper body() writes one
 * frame and reads back one message.
 */
package com.zw;

import static com.zw.Frames.MOBILE;
import static com.zw.Frames.alarmInfo;
import static com.zw.Frames.fileInfo;
import static com.zw.Frames.frame;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.alibaba.fastjson.JSONObject;
import com.zw.common.domain.t808.T808Message;
import com.zw.common.domain.t808.T808MsgHead;
import com.zw.common.protocol.t808.encode.T808Encoder;
import com.zw.common.utils.JttProtocolTypeEnum;
import com.zw.handle.SubPackageDataManager;
import com.zw.protocol.t808.coder.factory.T808Decoder;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;

import org.junit.jupiter.api.Test;

class T808DecoderTest {

    /**
     * Each call makes a new decoder with its own SubPackageDataManager, so no channel shares state
     * with another.
     */
    private static EmbeddedChannel channel(JttProtocolTypeEnum protocolType) {
        return new EmbeddedChannel(new T808Decoder(new SubPackageDataManager(), protocolType));
    }

    private static JSONObject body(EmbeddedChannel channel, ByteBuf frame) {
        channel.writeInbound(frame);
        // If the decoder gave nothing, readInbound returns null and getMsgBody throws, so the test
        // fails instead of passing quietly.
        T808Message msg = channel.readInbound();
        return (JSONObject) msg.getMsgBody();
    }

    @Test
    void alarmAttachmentInfoOfEitherEditionGivesAlarmNumberAndFiles() {
        JttProtocolTypeEnum[] editions = {JttProtocolTypeEnum.JT_2013, JttProtocolTypeEnum.JT_2019};
        String[] mobiles = {MOBILE, "00000000013912345678"};
        int[] terminalIdLengths = {7, 30};
        // Index i takes matching entries from all three arrays: the 2013 edition with MOBILE and
        // terminal id length 7, and the 2019 edition with a 20-digit mobile and length 30.
        for (int i = 0; i < 2; i++) {
            JSONObject body = body(channel(editions[i]),
                    frame(mobiles[i], 0x1210, 1, 0, 0, alarmInfo(terminalIdLengths[i], "ALARM-1", "a.jpg", "b.mp4")));
            assertEquals("ALARM-1", body.getString("alarmNumber"));
            assertEquals("[{\"fileName\":\"a.jpg\",\"fileSize\":100},{\"fileName\":\"b.mp4\",\"fileSize\":200}]",
                    body.getJSONArray("attachments").toJSONString());
        }
    }

    @Test
    void fileInfoAndUploadFinishedGiveNameTypeAndSize() {
        EmbeddedChannel channel = channel(JttProtocolTypeEnum.JT_2013);
        // the name and the size hold 0x7E and 0x7D, sent escaped
        for (int msgId : new int[] {0x1211, 0x1212, 0x1503}) {
            // Every id gets the same fileInfo body, so all three must read name, type and size in
            // the same layout.
            JSONObject body = body(channel, frame(MOBILE, msgId, 1, 0, 0, fileInfo("视频~}.mp4", 2, 0x7E7D7E7DL)));
            assertEquals("视频~}.mp4", body.getString("fileName"));
            assertEquals(2, body.getIntValue("fileType"));
            // Each byte of 0x7E7D7E7D needs escaping, and the long must come back whole after
            // unescaping.
            assertEquals(0x7E7D7E7DL, body.getLongValue("fileSize"));
        }
    }

    @Test
    void badCheckCodeWrongLengthAndUnknownIdGiveNothing() {
        EmbeddedChannel channel = channel(JttProtocolTypeEnum.JT_2013);
        ByteBuf badCheck = frame(MOBILE, 0x1211, 1, 0, 0, fileInfo("a.jpg", 0, 1));
        // Flips the low bit of the byte just before the closing flag, which is the check code, so
        // the check fails.
        badCheck.setByte(badCheck.writerIndex() - 2, badCheck.getByte(badCheck.writerIndex() - 2) ^ 0x01);
        T808MsgHead head = new T808MsgHead();
        head.setMsgID(0x1211);
        head.setMobile(MOBILE);
        // A body size of 3 is much shorter than the real fileInfo body, so the declared length
        // does not match.
        head.setBodySize(3);
        ByteBuf wrongLength = T808Encoder.getMsgBuf(T808Encoder.getHeadBuf(head),
                Unpooled.wrappedBuffer(fileInfo("a.jpg", 0, 1)));
        // Uses a well-formed frame whose id, 0x0200, this decoder gives no message for.
        ByteBuf unknownId = frame(MOBILE, 0x0200, 1, 0, 0, fileInfo("a.jpg", 0, 1));
        // All three are written before one read, so a single null shows that none of them produced
        // output.
        channel.writeInbound(badCheck, wrongLength, unknownId);
        assertNull(channel.readInbound());
    }
}
