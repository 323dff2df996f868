/*
 * Handles decoded messages in two steps linked through RegisterManager's registry keyed by file
 * name. An alarm attachment info message (528 = 0x0210, 4624 = 0x1210) registers each listed file
 * under the alarm number. An upload finished message (530 = 0x0212, 4626 = 0x1212, 5379 = 0x1503)
 * looks up its file, queues a store request on FastdfsQueue, drops the registration and answers
 * the terminal. A finish for an unregistered file is only logged and gets no answer. One instance
 * serves every channel, so it keeps no per-channel state.
 */
package com.zw.handle;

import com.alibaba.fastjson.JSONObject;
import com.zw.common.domain.t808.T808Message;
import com.zw.common.domain.t808.T808MsgHead;
import com.zw.common.domain.t808.streamingmedia.AlarmInfo;
import com.zw.common.domain.t808.streamingmedia.AlarmUploadFinishAck;
import com.zw.protocol.util.RegisterManager;
import com.zw.queue.FastdfsQueue;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Registers announced attachments; queues each finished file for storage and answers it.
 */
@Component
@ChannelHandler.Sharable
public class AttachmentHandler extends SimpleChannelInboundHandler<T808Message> {

    private static final Logger log = LoggerFactory.getLogger(AttachmentHandler.class);

    @Autowired
    private RegisterManager registerManager;

    @Autowired
    private FastdfsQueue fastdfsQueue;

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, T808Message msg) {
        JSONObject body = (JSONObject) msg.getMsgBody();
        if (body == null) { // still being joined, or no body
            return;
        }
        int msgId = msg.getMsgHead().getMsgID();
        switch (msgId) {
            case 528:
            case 4624:
                // Each file gets its own AlarmInfo, since the registry keeps the instance and may
                // fill in its file name; every file carries the message's alarm number.
                for (JSONObject file : body.getJSONArray("attachments").toJavaList(JSONObject.class)) {
                    AlarmInfo alarmInfo = new AlarmInfo();
                    alarmInfo.setAlarmNumber(body.getString("alarmNumber"));
                    registerManager.registerUploadFileInfo(file.getString("fileName"), alarmInfo);
                    log.info("注册附件:{};报警编号:{}", file.getString("fileName"), alarmInfo.getAlarmNumber());
                }
                break;
            case 530:
            case 4626:
            case 5379:
                String fileName = body.getString("fileName");
                AlarmInfo alarmInfo = registerManager.getAlarmInfoByFileName(fileName);
                if (alarmInfo == null) {
                    log.info("附件未注册:{}", fileName);
                    return;
                }
                JSONObject storeMsg = new JSONObject();
                storeMsg.put("fileName", fileName);
                storeMsg.put("alarmNumber", alarmInfo.getAlarmNumber());
                fastdfsQueue.sendMsg(storeMsg);
                // The file is removed only after it is queued, so a repeated finish message for
                // the same file finds nothing, gets logged, and is neither queued again nor
                // answered.
                registerManager.removeAlarmInfoByFileName(fileName);
                log.info("附件待存储:{}", storeMsg);
                T808MsgHead head = new T808MsgHead();
                // A 530 (0x0212) is answered with 33298 (0x8212); 4626 and 5379 both get 37394
                // (0x9212).
                head.setMsgID(msgId == 530 ? 33298 : 37394);
                // Copying the mobile makes getHeadBuf pick the same edition the terminal used, and
                // the SN echoes the request's. packageSum stays 0, so the head is unsplit.
                head.setMobile(msg.getMsgHead().getMobile());
                head.setMsgSN(msg.getMsgHead().getMsgSN());
                AlarmUploadFinishAck ack = new AlarmUploadFinishAck();
                ack.setFileName(fileName);
                ack.setFileType(body.getIntValue("fileType"));
                ack.setPackages(Collections.emptyList());
                T808Message answer = new T808Message();
                answer.setMsgHead(head);
                answer.setMsgBody(ack);
                ctx.writeAndFlush(answer);
                break;
            default:
                break;
        }
    }
}
