package com.quadania.tw.richtext.edit;

import android.support.v7.view.ActionMode;

/**
 * 编辑界面事件触发
 * 
 */
public interface EditorActionListener {
	/**
	 * actionmode 状态改变
	 * @param started true : start false : end
	 */
	void onStateChanged(boolean started);
	/**
	 * 点击actionbar事件
	 * 
	 * @param id menu item id
	 * @return true : consumed
	 */
	boolean onAction(ActionMode mode, int id);
}
