/*
 * Holds one company's data and passes it between Android components as a Parcelable. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them: ten strings, one
 * int, two strings, then five ints. Because Parcel stores no field names, adding or moving a field
 * means changing both methods at the same position. Identity depends on companyUuid alone, so
 * equals and hashCode make lists and sets treat two copies of one company as the same entry,
 * whatever their other fields hold.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A company the user belongs to, with its logos, the user's role in it and its certification
 * state.
 */
public class CompanyInfoModel implements Parcelable {

    /**
     * The only field equals and hashCode look at. It may be null, and two entries that both lack a
     * uuid compare as equal.
     */
    private String companyUuid;
    private String companyName;
    private String abbreviationName;
    private String orgShowName;
    private String companyLogo;
    private String oriCompanyLogo;
    private String companyLoading;
    private String companyLogin;
    private String comMemNum;
    private String applyId;
    /**
     * An int, not a String, so it is written with writeInt and read with readInt at its fixed slot
     * between applyId and email.
     */
    private int authenticationStatus;
    private String email;
    private String emailCanUpdate;
    private int enFlow;
    private int flowNotifType;
    private int isBind;
    private int isDefault;
    private int manageFlag;

    /**
     * Creates an empty instance for filling through the setters. Every String starts as null and
     * every int as 0.
     */
    public CompanyInfoModel() {
    }

    /**
     * Rebuilds an instance from a parcel that writeToParcel filled. Each read must match the write
     * at the same position, or every value after a mismatch lands in the wrong field instead of
     * failing.
     */
    protected CompanyInfoModel(Parcel in) {
        companyUuid = in.readString();
        companyName = in.readString();
        abbreviationName = in.readString();
        orgShowName = in.readString();
        companyLogo = in.readString();
        oriCompanyLogo = in.readString();
        companyLoading = in.readString();
        companyLogin = in.readString();
        comMemNum = in.readString();
        applyId = in.readString();
        authenticationStatus = in.readInt();
        email = in.readString();
        emailCanUpdate = in.readString();
        enFlow = in.readInt();
        flowNotifType = in.readInt();
        isBind = in.readInt();
        isDefault = in.readInt();
        manageFlag = in.readInt();
    }

    /**
     * Writes every field in the order the Parcel constructor reads it. Null strings survive the
     * round trip because writeString and readString both carry null through.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(companyUuid);
        dest.writeString(companyName);
        dest.writeString(abbreviationName);
        dest.writeString(orgShowName);
        dest.writeString(companyLogo);
        dest.writeString(oriCompanyLogo);
        dest.writeString(companyLoading);
        dest.writeString(companyLogin);
        dest.writeString(comMemNum);
        dest.writeString(applyId);
        dest.writeInt(authenticationStatus);
        dest.writeString(email);
        dest.writeString(emailCanUpdate);
        dest.writeInt(enFlow);
        dest.writeInt(flowNotifType);
        dest.writeInt(isBind);
        dest.writeInt(isDefault);
        dest.writeInt(manageFlag);
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcelable contract requires this static field. The framework looks it up by name to
     * recreate single instances and arrays.
     */
    public static final Creator<CompanyInfoModel> CREATOR = new Creator<CompanyInfoModel>() {
        @Override
        public CompanyInfoModel createFromParcel(Parcel in) {
            return new CompanyInfoModel(in);
        }

        @Override
        public CompanyInfoModel[] newArray(int size) {
            // Returns an array of the given size filled with nulls, which the framework then fills
            // in.
            return new CompanyInfoModel[size];
        }
    };

    public String getCompanyUuid() {
        return companyUuid;
    }

    public void setCompanyUuid(String companyUuid) {
        this.companyUuid = companyUuid;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getAbbreviationName() {
        return abbreviationName;
    }

    public void setAbbreviationName(String abbreviationName) {
        this.abbreviationName = abbreviationName;
    }

    public String getOrgShowName() {
        return orgShowName;
    }

    public void setOrgShowName(String orgShowName) {
        this.orgShowName = orgShowName;
    }

    public String getCompanyLogo() {
        return companyLogo;
    }

    public void setCompanyLogo(String companyLogo) {
        this.companyLogo = companyLogo;
    }

    public String getOriCompanyLogo() {
        return oriCompanyLogo;
    }

    public void setOriCompanyLogo(String oriCompanyLogo) {
        this.oriCompanyLogo = oriCompanyLogo;
    }

    public String getCompanyLoading() {
        return companyLoading;
    }

    public void setCompanyLoading(String companyLoading) {
        this.companyLoading = companyLoading;
    }

    public String getCompanyLogin() {
        return companyLogin;
    }

    public void setCompanyLogin(String companyLogin) {
        this.companyLogin = companyLogin;
    }

    public String getComMemNum() {
        return comMemNum;
    }

    public void setComMemNum(String comMemNum) {
        this.comMemNum = comMemNum;
    }

    public String getApplyId() {
        return applyId;
    }

    public void setApplyId(String applyId) {
        this.applyId = applyId;
    }

    public int getAuthenticationStatus() {
        return authenticationStatus;
    }

    public void setAuthenticationStatus(int authenticationStatus) {
        this.authenticationStatus = authenticationStatus;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmailCanUpdate() {
        return emailCanUpdate;
    }

    public void setEmailCanUpdate(String emailCanUpdate) {
        this.emailCanUpdate = emailCanUpdate;
    }

    public int getEnFlow() {
        return enFlow;
    }

    public void setEnFlow(int enFlow) {
        this.enFlow = enFlow;
    }

    public int getFlowNotifType() {
        return flowNotifType;
    }

    public void setFlowNotifType(int flowNotifType) {
        this.flowNotifType = flowNotifType;
    }

    public int getIsBind() {
        return isBind;
    }

    public void setIsBind(int isBind) {
        this.isBind = isBind;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public int getManageFlag() {
        return manageFlag;
    }

    public void setManageFlag(int manageFlag) {
        this.manageFlag = manageFlag;
    }

    /** Two entries of one company (the same companyUuid) are equal, so a stored entry is found and replaced. */
    @Override
    public boolean equals(Object o) {
        // Compares companyUuid only. TextUtils.equals treats two nulls as equal, and an instance
        // of a subclass also passes the instanceof check.
        return o instanceof CompanyInfoModel && TextUtils.equals(companyUuid, ((CompanyInfoModel) o).companyUuid);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: equal uuids give equal hashes, and a null uuid hashes to 0, which
        // covers equals treating two null uuids as equal.
        return companyUuid == null ? 0 : companyUuid.hashCode();
    }

}
