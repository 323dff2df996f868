package com.zw.common.utils;

/**
 * The JT/T 808 edition a server serves: 2013 (BCD[6] mobile) or 2019 (version byte, BCD[10] mobile).
 */
public enum JttProtocolTypeEnum {
    JT_2013,
    JT_2019
}
