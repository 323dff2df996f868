package com.zw.protocol.t808.coder.decode.body;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zw.common.protocol.t808.decode.AbstractDeCodeBody;
import com.zw.common.utils.CoderUtil;
import com.zw.common.utils.JttProtocolTypeEnum;

import io.netty.buffer.ByteBuf;

import java.nio.charset.Charset;

/**
 * 0x1210/0x0210 alarm attachment info: the alarm number and the attachments (fileName, fileSize).
 */
public class DeAlarmEncosure extends AbstractDeCodeBody {

    public DeAlarmEncosure(ByteBuf in, JttProtocolTypeEnum protocolType) {
        int terminalIdLength = protocolType == JttProtocolTypeEnum.JT_2019 ? 30 : 7;
        // terminal ID, then the alarm identification: terminal ID, time, SN, count, reserved
        in.skipBytes(terminalIdLength * 2 + 6 + 3);
        JSONObject alarm = new JSONObject();
        alarm.put("alarmNumber", new String(CoderUtil.getBytes(in, 32)).trim());
        in.skipBytes(1); // info type
        JSONArray attachments = new JSONArray();
        for (int count = in.readUnsignedByte(); count > 0; count--) {
            JSONObject file = new JSONObject();
            file.put("fileName", new String(CoderUtil.getBytes(in, in.readUnsignedByte()), Charset.forName("GBK")));
            file.put("fileSize", in.readUnsignedInt());
            attachments.add(file);
        }
        alarm.put("attachments", attachments);
        body = alarm;
    }
}
