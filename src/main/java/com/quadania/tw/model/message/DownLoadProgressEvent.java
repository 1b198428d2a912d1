/*
 * Holds a tag and an integer progress value passed together as one event.
 */
package com.quadania.tw.model.message;

public class DownLoadProgressEvent {

    public int progress;
    public String tag;

    public DownLoadProgressEvent(String tag,int progress){
        this.progress = progress;
        this.tag = tag;
    }
}
