/*
 * Downloads the body of an HTTP URL into a local file, either directly through saveToFile or on
 * another thread, with an instance passed as a Runnable. The constructor stores the URL, file name
 * and directory, and run hands them to saveToFile.
 */
package com.quadania.tw.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadFile implements Runnable {

    private static final int BUFFER_SIZE = 1024 * 4;

    private final String destUrl;
    private final String fileName;
    private final String filePath;

    public DownLoadFile(String destUrl, String fileName, String filePath) {
        this.destUrl = destUrl;
        this.fileName = fileName;
        this.filePath = filePath;
    }

    /**
     * Any IOException, such as a missing target directory or a failed connection, is printed and
     * swallowed, so the caller gets no signal that the download failed.
     */
    @Override
    public void run() {
        try {
            saveToFile(destUrl, fileName, filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Copies the response in 4096-byte chunks and writes only the count each read returned, so a
     * final short read of 1000 bytes writes 1000 bytes, not the whole buffer. An existing file of
     * the same name is overwritten. The file is opened only after the response stream is obtained:
     * a failure before that creates no file, while a failure mid-copy leaves a partial one. It
     * uses its parameters, not the fields.
     */
    public void saveToFile(String urlPath, String fileName, String filePath)
            throws IOException {
        // 缓冲区
        byte[] buf = new byte[BUFFER_SIZE];
        // Reads the urlPath argument.
        URL url = new URL(urlPath);
        HttpURLConnection httpconn = (HttpURLConnection) url.openConnection();
        try {
            httpconn.connect();
            BufferedInputStream bis = new BufferedInputStream(
                    httpconn.getInputStream());
            try {
                FileOutputStream fos = new FileOutputStream(new File(filePath, fileName));
                try {
                    int size = 0;
                    while ((size = bis.read(buf)) != -1) {
                        fos.write(buf, 0, size);
                    }
                } finally {
                    // Streams and the connection are closed on every path.
                    fos.close();
                }
            } finally {
                bis.close();
            }
        } finally {
            httpconn.disconnect();
        }
    }
}
