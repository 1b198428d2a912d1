package com.quadania.component.richtext.model;

/**
 * Callback "resizeheight": the editor content height in dp.
 */
public class ResizeHeightModel extends BaseRichUrlModel {

    private int height;

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
