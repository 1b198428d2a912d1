/*
 * Appends timestamped lines to breakPointLog.txt under the folder from
 * FileUtils.getCaCheErrorPath(), after first passing each message to LogUtils.d. writeLog is
 * synchronized on the class, so concurrent calls within the process cannot interleave their lines.
 */
package com.quadania.tw.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 断点上传(拍照上报)的日志: 追加写入缓存目录下的 breakPointLog.txt
 */
public class BreakPointLogUtils {

    public static String getBreakPointLogFilePath() {
        return FileUtils.getCaCheErrorPath() + File.separator + "breakPointLog.txt";
    }

    public static synchronized void writeLog(String msg) {
        LogUtils.d(msg);
        FileWriter writer = null;
        try {
            // Append mode keeps earlier entries. A failed open or write is only printed and is
            // never reported to the caller.
            writer = new FileWriter(getBreakPointLogFilePath(), true);
            writer.write(DateUtils.getFormatDataTwo(System.currentTimeMillis()) + " " + msg + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
