package com.zw.common.domain.t808.body;

import java.util.List;

/**
 * 0x8003: asks the terminal to send the listed pieces of a split message again.
 */
public class ReissueSubpackage {

    private int initialMsgSN;
    private List<Integer> reissueIDs;
    private int sum;

    public int getInitialMsgSN() { return initialMsgSN; }
    public void setInitialMsgSN(int initialMsgSN) { this.initialMsgSN = initialMsgSN; }
    public List<Integer> getReissueIDs() { return reissueIDs; }
    public void setReissueIDs(List<Integer> reissueIDs) { this.reissueIDs = reissueIDs; }
    public int getSum() { return sum; }
    public void setSum(int sum) { this.sum = sum; }
}
