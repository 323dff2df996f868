/*
 * Keeps split bodies that are still being joined, shared by every decoder. Both maps are written
 * and cleared together, so they hold the same keys.
 */
package com.zw.handle;

import com.zw.common.domain.device.t808.SubPackageData;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

/**
 * Split bodies being joined, and the SN of the first piece stored, by key (mobile_msgID_sum).
 */
@Component
public class SubPackageDataManager {

    private final Map<String, SubPackageData> dataMap = new ConcurrentHashMap<>();
    private final Map<String, Integer> initMsgSnMap = new ConcurrentHashMap<>();

    public SubPackageData getData(String key) {
        return dataMap.get(key);
    }

    public void put(String key, SubPackageData data, int initMsgSn) {
        dataMap.put(key, data);
        initMsgSnMap.put(key, initMsgSn);
    }

    public void remove(String key) {
        dataMap.remove(key);
        initMsgSnMap.remove(key);
    }

    /**
     * Unboxes the stored Integer, so calling this for a key that was never put throws
     * NullPointerException.
     */
    public int getInitMsgSn(String key) {
        return initMsgSnMap.get(key);
    }
}
