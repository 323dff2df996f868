package com.zw.common.domain.device.t808;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;

/**
 * The pieces of one split body, kept by number until all of 1..sum are there.
 */
public class SubPackageData {

    private final byte[][] pieces;

    public SubPackageData(int sum) {
        pieces = new byte[sum][];
    }

    public void add(ByteBuf in, int packageNo, int bodySize) {
        byte[] piece = new byte[bodySize];
        in.readBytes(piece);
        pieces[packageNo - 1] = piece;
    }

    /**
     * The joined body, or null while pieces are missing.
     */
    public ByteBuf getBuff() {
        if (!getReissueIds().isEmpty()) {
            return null;
        }
        return Unpooled.wrappedBuffer(pieces);
    }

    public List<Integer> getReissueIds() {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < pieces.length; i++) {
            if (pieces[i] == null) {
                ids.add(i + 1);
            }
        }
        return ids;
    }
}
