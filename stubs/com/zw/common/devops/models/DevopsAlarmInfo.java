package com.zw.common.devops.models;

/**
 * Stand-in for the operations alarm platform's alarm: its text and type.
 */
public class DevopsAlarmInfo {

    private final String content;
    private final int type;

    public DevopsAlarmInfo(String content, int type) {
        this.content = content;
        this.type = type;
    }

    public String getContent() { return content; }
    public int getType() { return type; }
}
