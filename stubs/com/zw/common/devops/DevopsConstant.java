package com.zw.common.devops;

/**
 * Stand-in for the operations alarm platform's alarm types.
 */
public class DevopsConstant {

    /**
     * Data waiting to be stored has piled up.
     */
    public static final int WAIT_DATA_ALARM = 1;
}
