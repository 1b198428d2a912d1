/*
 * Plain mutable city record of three strings that can be passed between Android components as a
 * Parcelable; the copy constructor and the Parcel constructor fill the same three fields. Field
 * order is a contract: writeToParcel writes name, code, letter, and the Parcel constructor reads
 * them back in that order, so a new field must be added to both in the same position.
 */
package com.quadania.component.city.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 城市: name, code and letter. In the city list letter is the index letter; in the
 * province/city/district files it holds the parent province id.
 */
public class CityModel implements Parcelable {

    private String name;
    private String code;
    private String letter;

    public CityModel() {
    }

    /**
     * Copies the three references; sharing them is harmless because String is immutable.
     */
    public CityModel(CityModel m) {
        this.name = m.name;
        this.code = m.code;
        this.letter = m.letter;
    }

    protected CityModel(Parcel in) {
        name = in.readString();
        code = in.readString();
        letter = in.readString();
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(code);
        dest.writeString(letter);
    }

    /**
     * Static field that Parcel uses to rebuild single instances and arrays of this type.
     */
    public static final Creator<CityModel> CREATOR = new Creator<CityModel>() {
        @Override
        public CityModel createFromParcel(Parcel in) {
            return new CityModel(in);
        }

        @Override
        public CityModel[] newArray(int size) {
            return new CityModel[size];
        }
    };
}
