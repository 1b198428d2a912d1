/*
 * Receives a finished recording as a file URI string plus its duration in milliseconds.
 */
package com.quadania.tw.richtext.edit;

/**
 * 录音结束回调
 */
public interface OnActionRecorderListener {
	void onFinish(String audioPath, long duration);
}
