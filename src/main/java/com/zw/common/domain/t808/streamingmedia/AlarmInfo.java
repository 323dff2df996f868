/*
 * Holds the alarm that a registered attachment belongs to, looked up by file name when that file's
 * upload finishes.
 */
package com.zw.common.domain.t808.streamingmedia;

public class AlarmInfo {

    private String alarmNumber;
    private String fileName;

    public String getAlarmNumber() { return alarmNumber; }
    public void setAlarmNumber(String alarmNumber) { this.alarmNumber = alarmNumber; }
    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
}
