/*
 * Reads a file info body into a JSONObject. The upload finished decoders reuse it unchanged.
 */
package com.zw.protocol.t808.coder.decode.body;

import com.alibaba.fastjson.JSONObject;
import com.zw.common.protocol.t808.decode.AbstractDeCodeBody;
import com.zw.common.utils.CoderUtil;

import io.netty.buffer.ByteBuf;

import java.nio.charset.Charset;

/**
 * 0x1211/0x0211 file info: fileName, fileType and fileSize.
 */
public class DeAlarmUploadMessage extends AbstractDeCodeBody {

    public DeAlarmUploadMessage(ByteBuf in) {
        JSONObject file = new JSONObject();
        // A length byte then that many GBK bytes; type and size follow right after the name.
        file.put("fileName", new String(CoderUtil.getBytes(in, in.readUnsignedByte()), Charset.forName("GBK")));
        file.put("fileType", in.readUnsignedByte());
        file.put("fileSize", in.readUnsignedInt());
        body = file;
    }
}
