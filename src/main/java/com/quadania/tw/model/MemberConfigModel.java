package com.quadania.tw.model;

/**
 * A configurable field of the member's page: its name, text and link.
 */
public class MemberConfigModel {

    private String name;
    private String content;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
