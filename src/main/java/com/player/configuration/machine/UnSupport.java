package com.player.configuration.machine;

/**
 *  UnSupport
 * 包装机型信息
 */

public class UnSupport {
    /**
     * Only names known to isOptionMatch have an effect; others are ignored.
     */
    public String name;//功能名
}
