/*
 * Holds one configured device name and its unsupported feature entries.
 */
package com.player.configuration.machine;

import java.util.List;

/**
 * Machines-Machine
 * 包装机型信息
 */

public class Machine {
    public String name;//厂家_型号,例如:HUAWEI_EVA-DL00
    public List<UnSupport> unsupports;//不支持的功能
}
