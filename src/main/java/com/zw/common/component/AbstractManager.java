package com.zw.common.component;

/**
 * A Spring-held store that can drop entries it no longer needs.
 */
public abstract class AbstractManager {

    public abstract void cacheUselessClear();
}
