package com.quadania.component.richtext.model;

/**
 * Base of the JSON models the rich-text editor sends back through its callback url; type names
 * the callback.
 */
public class BaseRichUrlModel {

    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
