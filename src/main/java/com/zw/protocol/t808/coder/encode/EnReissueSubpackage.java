package com.zw.protocol.t808.coder.encode;

import com.zw.common.domain.t808.body.ReissueSubpackage;

/**
 * 0x8003: WORD SN of piece 1, BYTE count, WORD each missing piece number.
 */
public class EnReissueSubpackage extends AbstractT808EnCodeBody {

    public EnReissueSubpackage(ReissueSubpackage reissue) {
        buf.writeShort(reissue.getInitialMsgSN());
        buf.writeByte(reissue.getSum());
        for (Integer id : reissue.getReissueIDs()) {
            buf.writeShort(id);
        }
    }
}
