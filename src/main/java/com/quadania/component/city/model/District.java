/*
 * Mutable district record of a name, a code and a letter field holding the parent city code. The
 * copy constructor copies all three references, and unlike CityModel it does not implement
 * Parcelable.
 */
package com.quadania.component.city.model;

/**
 * 区县: name, code, and letter holding the parent city code.
 */
public class District {

    private String name;
    private String code;
    private String letter;

    public District() {
    }

    public District(District d) {
        this.name = d.name;
        this.code = d.code;
        this.letter = d.letter;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }
}
