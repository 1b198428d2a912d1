/*
 * One option of a selection list: a name, a value and an int select marker, Parcelable for passing
 * between components. toJson builds the form handed back to a web page, and that form holds only
 * name and value. The Parcel constructor mirrors writeToParcel: two strings, then an int.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One option of a web app's select dialog; select is 1 when chosen.
 */
public class OpenAppSelectModel implements Parcelable {

    private String name;
    private String value;
    /**
     * select is an int rather than a boolean. It travels with writeInt/readInt and defaults to 0
     * on a new instance. toJson does not include it.
     */
    private int select;

    public OpenAppSelectModel() {
    }

    /**
     * Reads name, value, then select, in the same order as writeToParcel.
     */
    protected OpenAppSelectModel(Parcel in) {
        name = in.readString();
        value = in.readString();
        select = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(value);
        dest.writeInt(select);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds options through the protected Parcel constructor.
     */
    public static final Creator<OpenAppSelectModel> CREATOR = new Creator<OpenAppSelectModel>() {
        @Override
        public OpenAppSelectModel createFromParcel(Parcel in) {
            return new OpenAppSelectModel(in);
        }

        @Override
        public OpenAppSelectModel[] newArray(int size) {
            return new OpenAppSelectModel[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getSelect() {
        return select;
    }

    public void setSelect(int select) {
        this.select = select;
    }

    /**
     * The option as handed back to the web page.
     */
    public JSONObject toJson() {
        // Builds a new object on each call. For name "A" and value "1" it gives
        // {"name":"A","value":"1"}. If a field is null, org.json's put removes that key instead of
        // storing null, so the object can come back with one key or none. Any JSONException is
        // printed, and the object built so far is still returned.
        JSONObject o = new JSONObject();
        try {
            o.put("name", name);
            o.put("value", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o;
    }
}
