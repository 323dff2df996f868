/*
 * Keeps an in-memory map from an uploaded attachment's file name to the alarm it belongs to. Later
 * steps can look the alarm up by that name and drop the entry when finished. Registering a name
 * again replaces the earlier entry, and looking up a name that is not held returns null.
 */
package com.zw.protocol.util;

import com.github.benmanes.caffeine.cache.Caffeine;
import com.github.benmanes.caffeine.cache.LoadingCache;
import com.zw.common.component.AbstractManager;
import com.zw.common.domain.t808.streamingmedia.AlarmInfo;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class RegisterManager extends AbstractManager {

    private static final Logger log = LoggerFactory.getLogger(RegisterManager.class);

    private static Integer caffeineSize = 10000;
    private static long validityTime = 60;

    /**
     * Holds at most 10000 entries, and an entry is dropped 60 minutes after its last read or
     * write, so a lookup after that returns null as if the name had never been registered.
     */
    private static LoadingCache<String, AlarmInfo> ALARM_INFO_BY_FILE_NAME = Caffeine.newBuilder().maximumSize(caffeineSize)
            .expireAfterAccess(validityTime, TimeUnit.MINUTES).recordStats().build(key -> loadOnMiss(key));

    //缓存未命中时不加载任何数据，直接返回null
    private static AlarmInfo loadOnMiss(String key) {
        return null;
    }


    public void registerUploadFileInfo(String fileName, AlarmInfo alarmInfo) {
        // Because the loader returns null, this get stores nothing for an unregistered name and
        // simply yields null.
        AlarmInfo oldAlarmInfo = ALARM_INFO_BY_FILE_NAME.get(fileName);
        if (Objects.nonNull(oldAlarmInfo)) {
            // A name already held by a different alarm number is only logged, and the new alarm
            // still replaces the old one below.
            if (!Objects.equals(oldAlarmInfo.getAlarmNumber(), alarmInfo.getAlarmNumber())) {
                log.info("附件已被占用:{};old:{};new:{}", fileName, oldAlarmInfo.getAlarmNumber(), alarmInfo.getAlarmNumber());
            }
        }

        // Sets the file name on the caller's own object, but keeps any name it already carries.
        if (Objects.isNull(alarmInfo.getFileName())) {
            alarmInfo.setFileName(fileName);
        }
        ALARM_INFO_BY_FILE_NAME.put(fileName, alarmInfo);
    }

    public AlarmInfo getAlarmInfoByFileName(String fileName) {
        return ALARM_INFO_BY_FILE_NAME.get(fileName);
    }

    public void removeAlarmInfoByFileName(String fileName) {
        ALARM_INFO_BY_FILE_NAME.invalidate(fileName);
    }

    @Override
    public void cacheUselessClear() {
    }
}
