/*
 * Reads exactly length bytes, advancing the reader index.
 */
package com.zw.common.utils;

import io.netty.buffer.ByteBuf;

public class CoderUtil {

    public static byte[] getBytes(ByteBuf buf, int length) {
        byte[] bytes = new byte[length];
        buf.readBytes(bytes);
        return bytes;
    }
}
