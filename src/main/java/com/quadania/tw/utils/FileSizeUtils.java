/*
 * Measures files and directory trees on disk and turns byte counts into numbers or labelled
 * strings, with 1024 as the step between units. getFileOrFilesSize walks the path through the
 * private recursive sizeOf and then divides by the chosen unit. getFormatFileSize formats a byte
 * count it is given.
 */
package com.quadania.tw.utils;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件或文件夹的大小
 */
public class FileSizeUtils {

    public static final int SIZETYPE_B = 1;
    public static final int SIZETYPE_KB = 2;
    public static final int SIZETYPE_MB = 3;
    public static final int SIZETYPE_GB = 4;

    /**
     * Sums file lengths recursively. A null or missing path gives 0, and a directory that cannot
     * be listed (listFiles returns null) counts as 0.
     */
    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += sizeOf(f);
            }
        }
        return size;
    }

    /**
     * 文件或文件夹的大小, sizeType 为单位(1 B, 2 KB, 3 MB, 4 GB)
     */
    public static double getFileOrFilesSize(String path, int sizeType) {
        double size = sizeOf(new File(path));
        switch (sizeType) {
            case SIZETYPE_KB:
                return size / 1024;
            case SIZETYPE_MB:
                return size / (1024 * 1024);
            case SIZETYPE_GB:
                return size / (1024 * 1024 * 1024);
            // Any sizeType other than 2, 3 or 4, including 1, returns plain bytes.
            default:
                return size;
        }
    }

    /** 带单位的大小: B, K, M, G **/
    public static String getFormatFileSize(long size) {
        // Two decimals are always printed: 1536 gives 1536/1024.0 = 1.5, formatted as "1.50K".
        // Values below 1024 skip the formatter, so 500 gives "500B".
        DecimalFormat df = new DecimalFormat("#.00");
        if (size <= 0) {
            return "0B";
        } else if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "K";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "M";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "G";
    }
}
