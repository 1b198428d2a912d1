package com.quadania.tw.model;

/**
 * A server address with its measured delay, as IPListHelper picks the fastest.
 */
public class ServerIpModel {

    private String location;
    private Long delay;

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public Long getDelay() {
        return delay;
    }

    public void setDelay(Long delay) {
        this.delay = delay;
    }

}
