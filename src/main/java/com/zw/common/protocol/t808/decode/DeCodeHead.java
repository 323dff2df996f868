package com.zw.common.protocol.t808.decode;

import com.zw.common.domain.t808.T808MsgHead;
import com.zw.common.utils.CoderUtil;
import com.zw.common.utils.ConverUtil;
import com.zw.common.utils.JttProtocolTypeEnum;

import io.netty.buffer.ByteBuf;

/**
 * Reads the message head from `in` by the edition served, leaving `in` at the body.
 */
public class DeCodeHead extends T808MsgHead {

    private final boolean validity;

    public DeCodeHead(ByteBuf in, JttProtocolTypeEnum protocolType) {
        setMsgID(in.readUnsignedShort());
        int attributes = in.readUnsignedShort();
        setBodySize(attributes & 0x3FF);
        int mobileLength = 6;
        if (protocolType == JttProtocolTypeEnum.JT_2019) {
            setDeviceType(String.valueOf(in.readUnsignedByte()));
            mobileLength = 10;
        }
        setMobile(ConverUtil.getHexBytes(CoderUtil.getBytes(in, mobileLength)));
        setMsgSN(in.readUnsignedShort());
        if ((attributes & 0x2000) != 0) {
            setPackageSum(in.readUnsignedShort());
            setPackageNO(in.readUnsignedShort());
        }
        validity = getBodySize() == in.readableBytes();
    }

    /**
     * True when the declared body length equals the bytes after the head.
     */
    public boolean isValidity() {
        return validity;
    }
}
