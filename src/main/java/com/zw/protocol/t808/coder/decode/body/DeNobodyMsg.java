package com.zw.protocol.t808.coder.decode.body;

import com.zw.common.protocol.t808.decode.AbstractDeCodeBody;

/**
 * A message with no body to read.
 */
public class DeNobodyMsg extends AbstractDeCodeBody {
}
