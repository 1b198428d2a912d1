/*
 * Mutable LinkSpan holding a type, a begin and end index, and the matched content. It can be built
 * whole through the four-argument constructor, or built empty and filled through the setters.
 */
package com.quadania.component.link.internal;

import com.quadania.component.link.LinkSpan;

public class LinkSpanImpl implements LinkSpan {

    private int linkType;
    private int beginIndex;
    private int endIndex;
    private CharSequence content;

    /**
     * The constructor only accepts a String for content, while setContent accepts any
     * CharSequence.
     */
    public LinkSpanImpl(int linkType, int beginIndex, int endIndex, String content) {
        this.linkType = linkType;
        this.beginIndex = beginIndex;
        this.endIndex = endIndex;
        this.content = content;
    }

    /**
     * Leaves the type and both indices at 0 and the content null until the setters run.
     */
    public LinkSpanImpl() {

    }

    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }

    public void setBeginIndex(int beginIndex) {
        this.beginIndex = beginIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public void setContent(CharSequence content) {
        this.content = content;
    }

    @Override
    public int getType() {
        return linkType;
    }

    @Override
    public CharSequence getContent() {
        return content;
    }

    @Override
    public int getBeginIndex() {
        return beginIndex;
    }

    @Override
    public int getEndIndex() {
        return endIndex;
    }

    /**
     * Readable dump of all four fields, for logging.
     */
    @Override
    public String toString() {
        return "LinkSpanImpl{" +
                "linkType=" + linkType +
                ", beginIndex=" + beginIndex +
                ", endIndex=" + endIndex +
                ", content='" + content + '\'' +
                '}';
    }
}
