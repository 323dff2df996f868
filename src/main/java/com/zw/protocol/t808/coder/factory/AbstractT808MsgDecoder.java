/*
 * Turns a framed inbound buffer into a T808Message for a fixed set of message IDs. It reads the
 * head first, then either decodes the body at once or, for split messages, stores pieces in the
 * shared SubPackageDataManager until they can be joined. Body parsing is left to subclasses
 * through getBodyById, which both the single and the joined path call. When the last piece arrives
 * while pieces are still missing, a resend request listing them is written back on the same
 * channel. After the null check, every call logs its hex and error text and releases the input
 * buffer in the finally block.
 */
package com.zw.protocol.t808.coder.factory;

import com.zw.common.domain.device.t808.SubPackageData;
import com.zw.common.domain.t808.T808Message;
import com.zw.common.domain.t808.T808MsgHead;
import com.zw.common.domain.t808.body.ReissueSubpackage;
import com.zw.common.protocol.t808.decode.AbstractDeCodeBody;
import com.zw.common.protocol.t808.decode.DeCodeHead;
import com.zw.common.utils.CoderUtil;
import com.zw.common.utils.ConverUtil;
import com.zw.common.utils.JttProtocolTypeEnum;
import com.zw.handle.SubPackageDataManager;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.util.ReferenceCountUtil;

import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses supply only getBodyById; the protocol type given to the constructor goes to the
 * checking superclass and is also kept here for head parsing.
 */
public abstract class AbstractT808MsgDecoder extends AbstractT808CheckDecoder {

    private Logger log = LoggerFactory.getLogger(AbstractT808MsgDecoder.class);

    /**
     * Holds partial split messages across calls; this decoder reads, adds to and removes entries
     * keyed by mobile, message ID and piece count.
     */
    private SubPackageDataManager subPackageDataManager;
    private JttProtocolTypeEnum    protocolType;

    public AbstractT808MsgDecoder(SubPackageDataManager subPackageDataManager ,JttProtocolTypeEnum protocolType) {
        super(protocolType);
        this.subPackageDataManager = subPackageDataManager;
        this.protocolType  = protocolType;
    }

    @Override
    protected Object decode(ByteBuf in , byte[] original,ChannelHandlerContext ctx) {
        // errorMessage stays empty on success, so the finally log shows an empty error text for a
        // decoded message.
        String decodeHex = null ,mobile = null ,errorMessage = "";
        if (Objects.isNull(in)) {
            return null;
        }
        decodeHex = ConverUtil.getHexBuf(in);

        try {
            DeCodeHead head = new DeCodeHead(in ,protocolType); // 消息头
            mobile = head.getMobile();

            // A head without a mobile number ends decoding with null, and the error text is logged
            // in finally.
            if (Objects.isNull(head) || Objects.isNull(mobile)) {
                errorMessage = "手机号异常";
                return null;
            }

            if (!head.isValidity()) {
                errorMessage = "消息长度有误";
                return null;
            }

            // Only the IDs below produce a message; any other ID leaves the switch, records an
            // error and ends with null.
            int msgId = head.getMsgID();
                switch (msgId) {
                    case 528:
                    case 529:
                    case 530:
                    case 4624:
                    case 4625:
                    case 4626:
                    case 5379:
                    case 65281:
                    AbstractDeCodeBody body = null;
                    if (head.getPackageSum() == 0) {//消息不是分包发送
                        body =  getBodyById(msgId,in,head,original);
                    } else { //消息是分包发送
                        // Returns null until a piece completes the body, so earlier pieces
                        // yield a message with a head but no body.
                        body =  getBodyBySub(in,head,ctx.channel());// 子包状态
                    }
                    T808Message msg = new T808Message();
                    msg.setMsgHead(head);

                    // 设置消息体
                    if (body != null) {
                        body.discardBuf(in);//清楚消息体Buf
                        msg.setMsgBody(body.getBody());
                    }

                    // Returning here still runs finally, which logs and releases in only after the
                    // body has been read from it.
                    return msg;
                    default:break;

                }
            // Reached only for IDs outside the list; the ID is logged in four-digit hex.
            errorMessage =  "不支持指令:"+String.format("0x%04X",  head.getMsgID());
        }  catch (Exception ex) {
            // A Netty read past the end of the buffer gives a message naming readerIndex and
            // writerIndex; that case is logged as a message not matching the protocol without the
            // stack trace, while any other exception is logged with it.
            if (Objects.nonNull(ex)
                    && StringUtils.isNotBlank(ex.getMessage())
                    && ex.getMessage().contains("readerIndex")
                    && ex.getMessage().contains("writerIndex")) {
                log.error("T808-[附件]消息与协议不符({}):{}", ctx.channel().remoteAddress().toString(),ConverUtil.getHexBytes(original));
                return null;
            }
            log.error("T808-[附件]接入非法消息:{};异常信息:{}", ConverUtil.getHexBytes(original), ex.getMessage(), ex);
            return null;
        } finally {
            log.info("[{}]Decode({}):{}", ctx.channel().remoteAddress(), errorMessage, decodeHex);
            // 释放输入的消息Buf
            if (Objects.nonNull(in) && in.refCnt() > 0) {
                ReferenceCountUtil.release(in);
            }
        }
        return null;
    }


    /**
     * Builds the key as mobile_msgId_packageSum, e.g. mobile M, ID 529 and 3 pieces give M_529_3.
     * It stores pieces and returns null, returns the decoded body once the joined buffer is ready,
     * and sends a resend request when the buffer is not ready at the last piece.
     */
    private AbstractDeCodeBody getBodyBySub(ByteBuf in, DeCodeHead head,Channel channel) {
        int packageSum = head.getPackageSum();// 总包数
        int packageNo = head.getPackageNO();  // 包序号
        int msgId = head.getMsgID();          // 消息ID
        StringBuilder packageKey = new StringBuilder();
        packageKey.append(head.getMobile()).append("_");
        packageKey.append(msgId).append("_").append(packageSum);
        SubPackageData data = subPackageDataManager.getData(packageKey.toString());
        // The first piece seen creates the entry and is then stored like any other piece.
        if (data == null) {// 第一个分包
            data = new SubPackageData(packageSum);
            // The head's serial number is stored with the entry and later read back as the initial
            // serial of a resend request.
            subPackageDataManager.put(packageKey.toString(), data, head.getMsgSN());
            // If this first piece is also the last (packageNo equals packageSum), the recursive
            // call goes straight to the join branch.
            return getBodyBySub(in, head, channel);
        } else {
            // A piece other than the last is only stored, unless it is the one missing piece, as a
            // resent piece can be; then the body is joined.
            if (packageSum != packageNo && !data.getReissueIds().equals(List.of(packageNo))) {//不是最后一个分包
                data.add(in, packageNo, head.getBodySize());
                return null;
            }else{
                // 是最后一个分包或补齐的分包
                data.add(in, packageNo, head.getBodySize());
                // A null buffer leads to the resend branch; a non-null one is taken as the joined
                // body.
                ByteBuf buf = data.getBuff();
                if(null !=buf){
                    //分包处理
                    Integer bodySize = buf.readableBytes();
                    // The joined bytes are copied into a fresh heap buffer, so the stored buffer
                    // can be released and the entry removed before parsing; original carries the
                    // same bytes for the subclass.
                    byte[] original = CoderUtil.getBytes(buf, bodySize);
                    ByteBuf temp = Unpooled.buffer(bodySize);
                    temp.writeBytes(original);

                    subPackageDataManager.remove(packageKey.toString());
                    ReferenceCountUtil.release(buf);
                    // The head passed on is the final piece's head, so its body size is that
                    // piece's size, not the joined size.
                    return getBodyById(msgId,temp,head,original);
                }else{
                    //补报处理
                    reissueSubpackage(subPackageDataManager.getInitMsgSn(packageKey.toString()),data,head,channel);
                }

            }
        }
        return null;

    }

    /**
     * Builds a reply with ID 32771 that echoes the mobile and serial of the triggering head, with
     * a body listing the missing piece numbers and their count; a null list sends nothing.
     */
    private void reissueSubpackage(int initialMsgSn ,SubPackageData data ,DeCodeHead deCodeHead ,Channel channel){

        List<Integer> reissueIds = data.getReissueIds();
        if (reissueIds == null) {
            return;
        }

        T808Message msg = new T808Message();

        T808MsgHead head = new T808MsgHead();
        head.setMsgID(32771);
        head.setMobile(deCodeHead.getMobile());
        head.setMsgSN(deCodeHead.getMsgSN());
        msg.setMsgHead(head);
        // 设置消息体
        ReissueSubpackage subpackage = new ReissueSubpackage();
        subpackage.setInitialMsgSN(initialMsgSn);
        subpackage.setReissueIDs(reissueIds);
        subpackage.setSum(reissueIds.size());
        msg.setMsgBody(subpackage);
        //发送重传请求
        channel.writeAndFlush(msg);
    }

    /**
     * Maps msgId to a body parser over body; it is called with the input buffer for unsplit
     * messages and with a fresh joined buffer for split ones.
     */
    protected abstract AbstractDeCodeBody getBodyById(int msgId, ByteBuf body,
                                                      DeCodeHead deCodeHead, byte[] original);
}
