package com.zw.protocol.t808.coder.decode.body;

import io.netty.buffer.ByteBuf;

/**
 * 0x1212/0x0212 upload finished: laid out as the file info.
 */
public class DeAlarmUploadFinish extends DeAlarmUploadMessage {

    public DeAlarmUploadFinish(ByteBuf in) {
        super(in);
    }
}
