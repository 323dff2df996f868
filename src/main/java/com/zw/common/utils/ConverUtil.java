package com.zw.common.utils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;

public class ConverUtil {

    /**
     * Hex of the readable bytes; the reader index does not move.
     */
    public static String getHexBuf(ByteBuf buf) {
        return ByteBufUtil.hexDump(buf);
    }

    public static String getHexBytes(byte[] bytes) {
        return ByteBufUtil.hexDump(bytes);
    }
}
