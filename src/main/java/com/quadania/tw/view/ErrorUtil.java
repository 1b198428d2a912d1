/*
 * Lazily created singleton that appends lines stamped with the time to an error log file through
 * UpLoadLogUtils, plus a static call that deletes that file.
 */
package com.quadania.tw.view;

import com.quadania.tw.utils.UpLoadLogUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 异常日志：登录、登出等异常情况按时间追加写入日志目录下的文件
 */
public class ErrorUtil {

	public static final String ERROR_LOG_NAME = "mLog_Error.txt";

	private static ErrorUtil instance;

	private ErrorUtil() {
	}

	/**
	 * synchronized, so threads calling it at the same moment still share one instance.
	 */
	public static synchronized ErrorUtil newInstance() {
		if (instance == null) {
			instance = new ErrorUtil();
		}
		return instance;
	}

	public void writeErrorLog(String content) {
		// Each line starts with the current time as year-month-day hour:minute:second, followed by
		// a space.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
		UpLoadLogUtils.createLogTxt(ERROR_LOG_NAME);
		UpLoadLogUtils.writeLog(time + " " + content, ERROR_LOG_NAME);
	}

	/** 清除异常日志 */
	public static void clearErrorLog() {
		// The path comes from the same getAllPath lookup and the same file name used for writing.
		File file = new File(UpLoadLogUtils.getAllPath(ERROR_LOG_NAME));
		if (file.exists()) {
			file.delete();
		}
	}
}
