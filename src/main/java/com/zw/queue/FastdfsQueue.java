/*
 * Buffers multimedia records in an unbounded queue, passing them from callers of sendMsg to a
 * consumer that waits in getMsg. Each send counts the message and, once more than 1000 records are
 * waiting, pushes an ops alarm. That alarm includes the text in fastdfsErr when it is set. The
 * counter and the alarm check run under the object lock, while take does not use that lock.
 */
package com.zw.queue;

import com.alibaba.fastjson.JSONObject;
import com.zw.common.component.AbstractManager;
import com.zw.common.devops.DevOpsUtil;
import com.zw.common.devops.DevopsConstant;
import com.zw.common.devops.models.DevopsAlarmInfo;

import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class FastdfsQueue extends AbstractManager {

    Logger logger = LoggerFactory.getLogger(FastdfsQueue.class);

    /**
     * Total number of messages received, reset to 0 once it passes Integer.MAX_VALUE.
     */
    private Long revCount = 0L;
    private Integer alarmCount = 1000;

    @Autowired
    private DevOpsUtil devOpsUtil;

    /**
     * Shared, writable description of a storage problem, appended to the backlog alarm as the
     * suspected cause when it is not empty.
     */
    public static String fastdfsErr = "";

    private LinkedBlockingQueue<JSONObject> queue = new LinkedBlockingQueue<>();

    private FastdfsQueue() {}

    /**
     * Blocks until a record is available and throws InterruptedException if the waiting thread is
     * interrupted.
     */
    public JSONObject getMsg() throws InterruptedException {
        return queue.take();
    }

    public synchronized void sendMsg(JSONObject msg) {
        try {
            queue.put(msg);
            revCount++;
            if (revCount > Integer.MAX_VALUE) {
                revCount = 0L;
            }
            int queueSize = queue.size();
            // Uses a strict greater-than: 1000 waiting records raise no alarm, while 1001 do, and
            // an alarm follows every further send while the backlog stays above 1000.
            if (queueSize > alarmCount) {
                String alarmMessage = "已堆积待(" + queueSize + ")存储多媒体数据信息";
                if (StringUtils.isNotEmpty(fastdfsErr)) {
                    alarmMessage += ",疑因:" + fastdfsErr;
                }
                DevopsAlarmInfo alarmInfo = new DevopsAlarmInfo(alarmMessage, DevopsConstant.WAIT_DATA_ALARM);
                devOpsUtil.pushAlarmInfo(alarmInfo,"fastdfs_queue");
            }
            // Logs only when the size is a multiple of 10, such as 20 or 30, to thin out debug
            // output.
            if (queueSize % 10 == 0) {
                logger.debug("存储附件多媒体信息,总接收:{},剩余存储:{}", revCount, queueSize);
            }
        } catch (Exception e) {
            // Any failure, including an interrupted put or a failed alarm push, is only logged
            // with the message's fileName and alarmNumber, and the caller receives no exception.
            logger.error("[{}|{}]FastDfs队列异常:{}", msg.getString("fileName"), msg.getString("alarmNumber"), e.getMessage(), e);
        }
    }

    @Override
    public void cacheUselessClear() {
    }

}
