/*
 * Holds the head fields, filled by DeCodeHead when reading and by AttachmentHandler or the tests
 * before encoding. getHeadBuf picks the 2019 layout when the mobile has more than 12 digits, and
 * writes the sum and number only when packageSum is above 0.
 */
package com.zw.common.domain.t808;

public class T808MsgHead {

    private int msgID;
    /**
     * Hex digits of the BCD mobile bytes: 12 for a 2013 head, 20 for a 2019 head.
     */
    private String mobile;
    private int msgSN;
    private int bodySize;
    /**
     * 0 for an unsplit body.
     */
    private int packageSum;
    private int packageNO;
    /**
     * Set by DeCodeHead only for the 2019 edition, as the version byte in decimal; otherwise it
     * stays null.
     */
    private String deviceType;

    public int getMsgID() { return msgID; }
    public void setMsgID(int msgID) { this.msgID = msgID; }
    public String getMobile() { return mobile; }
    public void setMobile(String mobile) { this.mobile = mobile; }
    public int getMsgSN() { return msgSN; }
    public void setMsgSN(int msgSN) { this.msgSN = msgSN; }
    public int getBodySize() { return bodySize; }
    public void setBodySize(int bodySize) { this.bodySize = bodySize; }
    public int getPackageSum() { return packageSum; }
    public void setPackageSum(int packageSum) { this.packageSum = packageSum; }
    public int getPackageNO() { return packageNO; }
    public void setPackageNO(int packageNO) { this.packageNO = packageNO; }
    public String getDeviceType() { return deviceType; }
    public void setDeviceType(String deviceType) { this.deviceType = deviceType; }
}
