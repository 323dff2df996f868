package com.zw.protocol.t808.coder.encode;

import com.zw.common.domain.t808.streamingmedia.AlarmUploadFinishAck;

import java.nio.charset.Charset;

/**
 * 0x9212/0x8212: BYTE name length, STRING name, BYTE file type, BYTE result, BYTE package count,
 * each DWORD offset and DWORD length.
 */
public class EnAlarmUploadFinishAck extends AbstractT808EnCodeBody {

    public EnAlarmUploadFinishAck(AlarmUploadFinishAck ack) {
        byte[] name = ack.getFileName().getBytes(Charset.forName("GBK"));
        buf.writeByte(name.length);
        buf.writeBytes(name);
        buf.writeByte(ack.getFileType());
        buf.writeByte(ack.getResult());
        buf.writeByte(ack.getPackages().size());
        for (AlarmUploadFinishAck.PackageInfo info : ack.getPackages()) {
            buf.writeInt((int) info.getOffset());
            buf.writeInt((int) info.getLength());
        }
    }
}
