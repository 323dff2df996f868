/*
 * Checks the RegisterManager and FastdfsQueue beans from a scanned Spring context. The registry
 * gives back the very AlarmInfo it was given, fills in its file name only when it has none, and
 * forgets it once removed. The queue hands messages out first in, first out. With DevOpsUtil
 * replaced by a recorder, the queue pushes an alarm on each send once more than 1000 messages
 * wait, and adds the static fastdfsErr as the cause when it is not empty.
 */
package com.zw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.alibaba.fastjson.JSONObject;
import com.zw.common.devops.DevOpsUtil;
import com.zw.common.devops.models.DevopsAlarmInfo;
import com.zw.common.domain.t808.streamingmedia.AlarmInfo;
import com.zw.protocol.util.RegisterManager;
import com.zw.queue.FastdfsQueue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class RegistryAndQueueTest {

    @Test
    void registeredAlarmInfoIsGivenBackUntilRemoved() {
        RegisterManager registerManager = new AnnotationConfigApplicationContext("com.zw").getBean(RegisterManager.class);
        AlarmInfo unnamed = new AlarmInfo();
        AlarmInfo named = new AlarmInfo();
        named.setFileName("kept.jpg");
        registerManager.registerUploadFileInfo("r1.jpg", unnamed);
        registerManager.registerUploadFileInfo("r2.jpg", named);
        assertSame(unnamed, registerManager.getAlarmInfoByFileName("r1.jpg"));
        // Registering wrote the key into the unnamed AlarmInfo.
        assertEquals("r1.jpg", unnamed.getFileName());
        // A name already set is kept rather than replaced by the key.
        assertEquals("kept.jpg", registerManager.getAlarmInfoByFileName("r2.jpg").getFileName());
        registerManager.removeAlarmInfoByFileName("r1.jpg");
        assertNull(registerManager.getAlarmInfoByFileName("r1.jpg"));
    }

    @Test
    void queueGivesMessagesInOrderAndAlarmsOnceMoreThan1000Wait() throws InterruptedException {
        List<String> alarms = new ArrayList<>();
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        // Registered before scan and refresh, so FastdfsQueue gets this recorder, which keeps each
        // alarm's content instead of pushing it.
        context.registerBean(DevOpsUtil.class, () -> new DevOpsUtil() {
            @Override
            public void pushAlarmInfo(DevopsAlarmInfo alarmInfo, String source) {
                alarms.add(alarmInfo.getContent());
            }
        });
        context.scan("com.zw");
        context.refresh();
        FastdfsQueue queue = context.getBean(FastdfsQueue.class);
        // 1002 waiting messages: the 1001st and 1002nd sends each raise an alarm.
        for (int i = 1; i <= 1002; i++) {
            JSONObject msg = new JSONObject();
            msg.put("fileName", i + ".jpg");
            queue.sendMsg(msg);
        }
        // Set only for the 1003rd send, so only that alarm names a cause. The finally block resets
        // it because the field is static and shared with other tests.
        FastdfsQueue.fastdfsErr = "timeout";
        try {
            queue.sendMsg(new JSONObject());
        } finally {
            FastdfsQueue.fastdfsErr = "";
        }
        assertEquals(List.of("已堆积待(1001)存储多媒体数据信息", "已堆积待(1002)存储多媒体数据信息",
                "已堆积待(1003)存储多媒体数据信息,疑因:timeout"), alarms);
        // Nothing was taken out while sending, so the oldest message comes first.
        assertEquals("1.jpg", queue.getMsg().getString("fileName"));
        assertEquals("2.jpg", queue.getMsg().getString("fileName"));
    }
}
