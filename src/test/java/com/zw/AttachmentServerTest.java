/*
 * Runs the whole pipeline on an EmbeddedChannel. An alarm attachment info message registers two
 * files. An upload finished message for one of them is then queued for storage and answered
 * exactly once. That file leaves the registry while the other stays registered.
 */
package com.zw;

import static com.zw.Frames.MOBILE;
import static com.zw.Frames.alarmInfo;
import static com.zw.Frames.fileInfo;
import static com.zw.Frames.frame;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.zw.common.utils.ConverUtil;
import com.zw.protocol.util.RegisterManager;
import com.zw.queue.FastdfsQueue;

import io.netty.buffer.ByteBuf;
import io.netty.channel.embedded.EmbeddedChannel;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class AttachmentServerTest {

    @Test
    void finishedFileIsQueuedAndAnswered() throws InterruptedException {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext("com.zw");
        // EmbeddedChannel runs initChannel on the server bean, so the real decoder, encoder and
        // handler are in place without binding a port.
        EmbeddedChannel channel = new EmbeddedChannel(context.getBean(AttachmentServer.class));
        // 7 is the 2013 terminal ID length that DeAlarmEncosure skips, matching the 12-digit
        // MOBILE.
        channel.writeInbound(frame(MOBILE, 0x1210, 1, 0, 0, alarmInfo(7, "ALARM-9", "s1.jpg", "s2.mp4")));
        channel.writeInbound(frame(MOBILE, 0x1212, 2, 0, 0, fileInfo("s1.jpg", 0, 100)));

        ByteBuf answer = channel.readOutbound();
        // 0x9212, body length 10, mobile, SN 2; body: s1.jpg, type 0, result 0, no packages
        assertEquals("7e9212000a01391234567800020673312e6a7067000000", ConverUtil.getHexBuf(answer).substring(0, 46));
        assertNull(channel.readOutbound());
        assertEquals("{\"fileName\":\"s1.jpg\",\"alarmNumber\":\"ALARM-9\"}",
                context.getBean(FastdfsQueue.class).getMsg().toJSONString());
        RegisterManager registerManager = context.getBean(RegisterManager.class);
        assertNull(registerManager.getAlarmInfoByFileName("s1.jpg"));
        assertEquals("ALARM-9", registerManager.getAlarmInfoByFileName("s2.mp4").getAlarmNumber());
    }
}
