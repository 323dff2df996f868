/*
 * Concrete decoder that picks a body parser for each supported message ID; AbstractT808MsgDecoder
 * calls it for both single and joined messages.
 */
package com.zw.protocol.t808.coder.factory;

import com.zw.common.protocol.t808.decode.AbstractDeCodeBody;
import com.zw.common.protocol.t808.decode.DeCodeHead;
import com.zw.common.utils.JttProtocolTypeEnum;
import com.zw.handle.SubPackageDataManager;
import com.zw.protocol.t808.coder.decode.body.DeAlarmEncosure;
import com.zw.protocol.t808.coder.decode.body.DeAlarmUploadFinish;
import com.zw.protocol.t808.coder.decode.body.DeAlarmUploadMessage;
import com.zw.protocol.t808.coder.decode.body.DeBeiJinAlarmUploadFinish;
import com.zw.protocol.t808.coder.decode.body.DeNobodyMsg;

import io.netty.buffer.ByteBuf;

public class T808Decoder extends AbstractT808MsgDecoder {

    /**
     * Kept here because the parent's copy is private; only the DeAlarmEncosure parser receives it.
     */
    private JttProtocolTypeEnum protocolType;

    public T808Decoder(SubPackageDataManager subPackageDataManager,JttProtocolTypeEnum protocolType) {
        super(subPackageDataManager,protocolType);
        this.protocolType = protocolType;
    }

    @Override
    protected AbstractDeCodeBody getBodyById(int msgId, ByteBuf body,
                                             DeCodeHead deCodeHead, byte[] original) {
        // A zero body size in the head yields DeNobodyMsg before any ID is checked; for a joined
        // message this is the size in the last piece's head.
        int bodySize = deCodeHead.getBodySize();
        if (bodySize == 0) {
            return new DeNobodyMsg();
        }
        AbstractDeCodeBody deCodeBody = null;
        // IDs are handled in pairs that share one parser, e.g. 528 and 4624 both use
        // DeAlarmEncosure; an unlisted ID gets DeNobodyMsg, so this method never returns null.
        switch (msgId) {
            case 528:
            case 4624:
                deCodeBody = new DeAlarmEncosure(body,protocolType);
                break;
            case 529:
            case 4625:
                deCodeBody = new DeAlarmUploadMessage(body);
                break;
            case 530:
            case 4626:
                deCodeBody = new DeAlarmUploadFinish(body);
                break;
            case 5379:
                deCodeBody = new DeBeiJinAlarmUploadFinish(body);
                break;
            default:deCodeBody=new DeNobodyMsg();
                break;
        }
        return deCodeBody;
    }


}
