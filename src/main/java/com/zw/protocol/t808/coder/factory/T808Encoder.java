/*
 * Picks the body writer for an outgoing message by ID: 32771 (0x8003) sub-package reissue, or
 * 33298/37394 (0x8212/0x9212) upload finished answer. A null result sends the head with no body;
 * versionNo is not read here.
 */
package com.zw.protocol.t808.coder.factory;

import com.zw.common.domain.t808.body.ReissueSubpackage;
import com.zw.common.domain.t808.streamingmedia.AlarmUploadFinishAck;
import com.zw.protocol.t808.coder.encode.AbstractT808EnCodeBody;
import com.zw.protocol.t808.coder.encode.EnAlarmUploadFinishAck;
import com.zw.protocol.t808.coder.encode.EnReissueSubpackage;

/**
 * Maps message IDs to body encoders; any other ID goes out with its head alone.
 */
public class T808Encoder extends AbstractT808MsgEncoder {

    @Override
    protected AbstractT808EnCodeBody convertBodyById(Object msgBody, Integer key, String versionNo) {
        switch (key) {
            case 32771:
                return new EnReissueSubpackage((ReissueSubpackage) msgBody);
            case 33298:
            case 37394:
                return new EnAlarmUploadFinishAck((AlarmUploadFinishAck) msgBody);
            default:
                return null;
        }
    }
}
