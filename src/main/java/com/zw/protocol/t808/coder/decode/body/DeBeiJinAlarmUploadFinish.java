package com.zw.protocol.t808.coder.decode.body;

import io.netty.buffer.ByteBuf;

/**
 * 0x1503 upload finished: laid out as the file info.
 */
public class DeBeiJinAlarmUploadFinish extends DeAlarmUploadMessage {

    public DeBeiJinAlarmUploadFinish(ByteBuf in) {
        super(in);
    }
}
