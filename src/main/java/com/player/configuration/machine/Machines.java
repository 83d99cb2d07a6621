/*
 * Root container for the parsed list of machine entries.
 */
package com.player.configuration.machine;

import java.util.List;

/**
 * 机型型号配置文件Machines.
 * 数据结构封装
 */

public class Machines {

    public List<Machine> machines;
}
