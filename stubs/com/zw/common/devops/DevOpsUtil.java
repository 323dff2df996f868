package com.zw.common.devops;

import com.zw.common.devops.models.DevopsAlarmInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Stand-in for the operations alarm platform's client (a server that can't be had here): each
 * pushed alarm is written to the log with its type and source.
 */
@Component
public class DevOpsUtil {

    private static final Logger log = LoggerFactory.getLogger(DevOpsUtil.class);

    public void pushAlarmInfo(DevopsAlarmInfo alarmInfo, String source) {
        log.warn("运维告警[type={},source={}]:{}", alarmInfo.getType(), source, alarmInfo.getContent());
    }
}
