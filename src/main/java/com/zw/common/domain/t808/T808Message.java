/*
 * A T808 head plus a body whose type depends on direction: a JSONObject when decoded, a body bean
 * when sent.
 */
package com.zw.common.domain.t808;

public class T808Message {

    private T808MsgHead msgHead;
    private Object msgBody;

    public T808MsgHead getMsgHead() { return msgHead; }
    public void setMsgHead(T808MsgHead msgHead) { this.msgHead = msgHead; }
    public Object getMsgBody() { return msgBody; }
    public void setMsgBody(Object msgBody) { this.msgBody = msgBody; }
}
