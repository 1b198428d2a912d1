package com.quadania.tw.listener;

/**
 * 列表项勾选状态的切换, position 为被点击的位置
 */
public interface OnCheckedChangeListener {

    void onCheckedChanged(int position);
}
