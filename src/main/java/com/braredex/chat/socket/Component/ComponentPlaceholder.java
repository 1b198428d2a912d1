package com.braredex.chat.socket.Component;

/**
 * 此类用于组件的占位使用
 */
public class ComponentPlaceholder {
}
