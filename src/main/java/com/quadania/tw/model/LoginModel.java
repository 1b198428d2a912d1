/*
 * Extends the member profile with the token, imToken and qrcode strings the login returned.
 * Parcelling is layered: the superclass writes and reads its own fields first, and this class
 * appends its three strings after them, in both directions. updateData refreshes the profile
 * fields from another MemberModel and leaves the three login strings as they were.
 */
package com.quadania.tw.model;

import android.os.Parcel;

/**
 * The signed-in user: the member profile plus the tokens the login returned. Stored as JSON by
 * SharedHelper.
 */
public class LoginModel extends MemberModel {

    private String token;
    private String imToken;
    private String qrcode;

    public LoginModel() {
    }

    /**
     * super(in) has to run first. It consumes the superclass fields from the parcel and leaves the
     * read position at token.
     */
    protected LoginModel(Parcel in) {
        super(in);
        token = in.readString();
        imToken = in.readString();
        qrcode = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass fields go first, matching the read order in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(token);
        dest.writeString(imToken);
        dest.writeString(qrcode);
    }

    /**
     * Needed so that unparcelling produces a LoginModel through the constructor here, which also
     * reads the three login strings.
     */
    public static final Creator<LoginModel> CREATOR = new Creator<LoginModel>() {
        @Override
        public LoginModel createFromParcel(Parcel in) {
            return new LoginModel(in);
        }

        @Override
        public LoginModel[] newArray(int size) {
            return new LoginModel[size];
        }
    };

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getImToken() {
        return imToken;
    }

    public void setImToken(String imToken) {
        this.imToken = imToken;
    }

    public String getQrcode() {
        return qrcode;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    /**
     * Takes over the profile fields of a newer copy of this member (from the server or the
     * member table); the tokens stay.
     */
    public void updateData(MemberModel model) {
        // A null model leaves every field unchanged.
        if (model == null) {
            return;
        }
        // Each value is copied as is, so a null in model overwrites the current value with null.
        // Fields not copied here, including the three login strings, keep their values.
        setName(model.getName());
        setDisplayName(model.getDisplayName());
        setLastName(model.getLastName());
        setAvatar(model.getAvatar());
        setAvatarUrl(model.getAvatarUrl());
        setLetter(model.getLetter());
        setGender(model.getGender());
        setSign(model.getSign());
        setEmail(model.getEmail());
        setPhone(model.getPhone());
        setDepartment(model.getDepartment());
        setJobTitle(model.getJobTitle());
        setEntryTime(model.getEntryTime());
        setExtensionNum(model.getExtensionNum());
        setEmployeeNum(model.getEmployeeNum());
        setCoverUrl(model.getCoverUrl());
    }
}
