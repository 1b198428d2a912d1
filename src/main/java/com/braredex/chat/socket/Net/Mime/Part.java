/*
 * Holds one multipart part: a key, an input stream and a file name, all public and set once in the
 * constructor.
 */
package com.braredex.chat.socket.Net.Mime;

import java.io.InputStream;

public class Part {
    public String key;
    public InputStream is;
    public String fileNmae;
    public Part(String k , InputStream input,String file_name){
        key = k;
        is = input;
        fileNmae = file_name;
    }
}
