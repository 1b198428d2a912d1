package com.quadania.tw.listener;

/**
 * 列表项中按钮的点击, data 为该项的数据
 */
public interface MyClickListener {

    void onClick(Object data);
}
