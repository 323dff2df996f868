/*
 * Writes outbound T808Message objects as protocol frames and passes raw byte arrays through
 * unchanged. Subclasses turn the body into an encoder through convertBodyById, and writeOutMsg
 * then builds head and frame with the shared T808Encoder. Bodies of 1012 bytes or more are split
 * into numbered pieces. Each frame is logged in hex, except that getLogStr swaps the dump for a
 * short summary for two reply IDs whose package list has more than ten entries.
 */
package com.zw.protocol.t808.coder.factory;

import com.alibaba.fastjson.JSON;
import com.zw.common.domain.t808.T808Message;
import com.zw.common.domain.t808.T808MsgHead;
import com.zw.common.domain.t808.streamingmedia.AlarmUploadFinishAck;
import com.zw.common.utils.ConverUtil;
import com.zw.protocol.t808.coder.encode.AbstractT808EnCodeBody;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;
import io.netty.util.ReferenceCountUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractT808MsgEncoder extends MessageToByteEncoder<Object> {

    private Logger log = LoggerFactory.getLogger(AbstractT808MsgEncoder.class);

    /**
     * Anything other than byte[] must be a T808Message. convertBodyById runs outside the try, so
     * its exceptions leave encode, while those from writeOutMsg are printed and dropped.
     */
    @Override
    protected void encode(ChannelHandlerContext context, Object object,
                          ByteBuf buf) throws Exception {
        if (object instanceof byte[]) {
            buf.writeBytes((byte[]) object);
            return;
        }
        T808Message message = (T808Message) object;
        int msgId = message.getMsgHead().getMsgID();
        String versionNo = message.getMsgHead().getDeviceType();
        AbstractT808EnCodeBody enCodeBody = convertBodyById(message.getMsgBody(), msgId,versionNo);
        try {
            writeOutMsg(enCodeBody,message, buf, context.channel());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void writeOutMsg(AbstractT808EnCodeBody enCodeBody,T808Message msg, ByteBuf buf, Channel channel) {
        // Split pieces are numbered from this value, so a three-piece body gets serial numbers 1,
        // 2 and 3 whatever serial the head held before.
        Integer msgSn = 1;
        String logStr = null;
        T808MsgHead msgHead = msg.getMsgHead();
        if(null!=enCodeBody){
            ByteBuf body = enCodeBody.getBuf();
            if(body.readableBytes()<1012){
                //消息体长度小于1012，不分包
                msgHead.setBodySize(body.readableBytes());
                ByteBuf headBuf = com.zw.common.protocol.t808.encode.T808Encoder.getHeadBuf(msgHead);
                ByteBuf msgBuf = com.zw.common.protocol.t808.encode.T808Encoder.getMsgBuf(headBuf,body);
                //日志
                logStr =  ConverUtil.getHexBuf(msgBuf);
                buf.writeBytes(msgBuf);
                // msgBuf has been copied into buf, so it is released here.
                msgBuf.release();

                logStr = getLogStr(msgHead.getMsgID(),msg.getMsgBody(),logStr);
                log.info("[{}]T808Encode:{} ", channel.remoteAddress().toString(), logStr);
            }else{
                //消息体长度不小于1012，分包下发
                int sum = body.readableBytes() / 1012 +
                        (body.readableBytes() % 1012 == 0 ? 0 : 1);
                byte[] bytes = null;
                for(int i=0;i<sum;i++){
                    if(i!=sum-1){//不是最后一片
                        bytes = new byte[1012] ;

                    }else{ //最后一片
                        // The last piece takes whatever is left: 476 bytes in the 2500-byte
                        // example, or a full 1012 when the size divides evenly.
                        bytes = new byte[body.readableBytes()] ;
                    }
                    body.readBytes(bytes) ;
                    // The same head object is changed for each piece, so after the loop it holds
                    // the last piece's serial, size and number.
                    msgHead.setMsgSN(msgSn+i);
                    msgHead.setBodySize(bytes.length);
                    msgHead.setPackageNO(i+1);
                    msgHead.setPackageSum(sum);
                    ByteBuf enBody = Unpooled.buffer(bytes.length);
                    enBody.writeBytes(bytes);
                    ByteBuf headBuf = com.zw.common.protocol.t808.encode.T808Encoder.getHeadBuf(msgHead);
                    ByteBuf msgBuf = com.zw.common.protocol.t808.encode.T808Encoder.getMsgBuf(headBuf,enBody);
                    //日志
                    logStr =  ConverUtil.getHexBuf(msgBuf);
                    buf.writeBytes(msgBuf);

                    logStr = getLogStr(msgHead.getMsgID(),msg.getMsgBody(),logStr);
                    log.info("[{}]T808Encode:{} ", channel.remoteAddress().toString(), logStr);

                    ReferenceCountUtil.release(msgBuf);
                }
                ReferenceCountUtil.release(bytes);
            }
        }else{
            //获取完整消息
            ByteBuf msgBuf = com.zw.common.protocol.t808.encode.T808Encoder.getMsgBuf(
                    com.zw.common.protocol.t808.encode.T808Encoder.getHeadBuf(msgHead), null);
            //日志
            logStr =  ConverUtil.getHexBuf(msgBuf);
            logStr = getLogStr(msgHead.getMsgID(),msg.getMsgBody(),logStr);

            buf.writeBytes(msgBuf);
            msgBuf.release();
            log.info("[{}]T808Encode:{} ", channel.remoteAddress().toString(), logStr);

        }
    }

    /**
     * For the two listed IDs, the body is round-tripped through JSON into AlarmUploadFinishAck,
     * and more than ten packages returns a one-line summary with file name and count instead of
     * the hex. With ten or fewer the case falls through to default and keeps the hex, as it also
     * does when the conversion throws.
     */
    private String getLogStr(int msgId,Object msgBody,String logStr){
        switch (msgId){ // 下发补传数据太多，不打印
            case 33298:
            case 37394:
                try{
                    AlarmUploadFinishAck finishAck = JSON.parseObject(JSON.toJSONString(msgBody),AlarmUploadFinishAck.class);
                    if ( finishAck.getPackages() != null && finishAck.getPackages().size() > 10) {
                        return "下发指令：0x"+String.format("%04x",msgId)+";"+finishAck.getFileName()+"需要补报:"+finishAck.getPackages().size()+";不打印下发数据日志";
                    }
                }catch (Exception e){
                    return logStr;
                }
            default:return logStr;
        }
    }

    // 获取消息体，根据消息类型获取消息体
    protected abstract AbstractT808EnCodeBody convertBodyById(Object msgBody,Integer key ,String versionNo);




}
