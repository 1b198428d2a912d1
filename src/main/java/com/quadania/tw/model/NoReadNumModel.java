/*
 * Holds two public long counters with no accessors or checks.
 */
package com.quadania.tw.model;

/**
 * Description:未读总消息数和广场未读数
 */
public class NoReadNumModel {
    public long messageNum;
    public long squareNum;
}
