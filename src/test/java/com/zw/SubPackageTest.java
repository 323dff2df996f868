/*
 * Cuts an 11-byte file info body into three pieces and feeds them through a real decoder and
 * encoder. Pieces arriving in any order are joined back into one body. When the last-numbered
 * piece comes while one is missing, a reissue request goes out and the body stays null until that
 * piece arrives.
 */
package com.zw;

import static com.zw.Frames.MOBILE;
import static com.zw.Frames.fileInfo;
import static com.zw.Frames.frame;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.alibaba.fastjson.JSONObject;
import com.zw.common.domain.t808.T808Message;
import com.zw.common.utils.ConverUtil;
import com.zw.common.utils.JttProtocolTypeEnum;
import com.zw.handle.SubPackageDataManager;
import com.zw.protocol.t808.coder.factory.T808Decoder;
import com.zw.protocol.t808.coder.factory.T808Encoder;

import io.netty.buffer.ByteBuf;
import io.netty.channel.embedded.EmbeddedChannel;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class SubPackageTest {

    /**
     * 11 bytes (name length 1, a.jpg 5, type 1, size 4), cut at 4 into 4, 4 and 3 bytes.
     */
    private static final byte[] BODY = fileInfo("a.jpg", 0, 1);

    /**
     * A plain SubPackageDataManager outside Spring, and JUnit makes a new instance per test, so no
     * test sees another's pieces.
     */
    private final EmbeddedChannel channel = new EmbeddedChannel(
            new T808Decoder(new SubPackageDataManager(), JttProtocolTypeEnum.JT_2013), new T808Encoder());

    /** Piece 1..3 of BODY, with SN 9 + its number. */
    private Object lastMessageBodyAfter(int... pieces) {
        T808Message msg = null;
        for (int no : pieces) {
            // SNs run 10, 11, 12 for pieces 1 to 3.
            channel.writeInbound(frame(MOBILE, 0x1211, 9 + no, 3, no, Arrays.copyOfRange(BODY, (no - 1) * 4,
                    Math.min(no * 4, BODY.length))));
            // Only the message read after the last piece given is returned.
            msg = channel.readInbound();
        }
        return msg.getMsgBody();
    }

    @Test
    void piecesAreJoinedInAnyOrder() {
        assertEquals("a.jpg", ((JSONObject) lastMessageBodyAfter(1, 2, 3)).getString("fileName"));
        // No reissue is asked for when nothing is missing.
        assertNull(channel.readOutbound());
        assertEquals("a.jpg", ((JSONObject) lastMessageBodyAfter(3, 1, 2)).getString("fileName"));
    }

    @Test
    void missingPieceIsAskedForAgainThenJoined() {
        assertNull(lastMessageBodyAfter(1, 3));
        ByteBuf request = channel.readOutbound();
        // 0x8003, body length 5, mobile, SN; body: SN of piece 1, 1 missing piece: number 2
        assertEquals("7e80030005013912345678000c000a010002", ConverUtil.getHexBuf(request).substring(0, 36));
        assertNull(channel.readOutbound());
        // Piece 2 completes the set, so the joined body decodes with its size of 1.
        assertEquals(1L, ((JSONObject) lastMessageBodyAfter(2)).getLongValue("fileSize"));
    }
}
