/*
 * Holds one terminal report kept on the device until upload: who made it (client, user, company),
 * which terminal, the report type code, a timestamp, pictures and a data payload, all as strings.
 * It moves between Android components as a Parcel, and the constructor reads the nine fields in
 * exactly the order writeToParcel writes them.
 */
package com.quadania.tw.model.attendance;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A terminal report saved locally until it is uploaded (one row of ReportLocalDBHelper).
 */
public class TerminalReportLocalModel implements Parcelable {

    private String clientId;
    private String userId;
    private String companyId;
    private String terminalId;
    private String terminalName;
    private String typeCode;
    /**
     * timeStamp is kept as a string rather than a number, so ordering by it depends on the format
     * callers store.
     */
    private String timeStamp;
    /**
     * pics and dataJson are opaque strings here; this class neither parses nor checks them and
     * only stores and parcels them.
     */
    private String pics;
    private String dataJson;

    public TerminalReportLocalModel() {
    }

    /**
     * Parcel data has no field names, only positions, so this read order must match writeToParcel
     * one for one. Any new field needs the same slot in both methods, or every field after it is
     * read into the wrong place.
     */
    protected TerminalReportLocalModel(Parcel in) {
        clientId = in.readString();
        userId = in.readString();
        companyId = in.readString();
        terminalId = in.readString();
        terminalName = in.readString();
        typeCode = in.readString();
        timeStamp = in.readString();
        pics = in.readString();
        dataJson = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(clientId);
        dest.writeString(userId);
        dest.writeString(companyId);
        dest.writeString(terminalId);
        dest.writeString(terminalName);
        dest.writeString(typeCode);
        dest.writeString(timeStamp);
        dest.writeString(pics);
        dest.writeString(dataJson);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    public static final Creator<TerminalReportLocalModel> CREATOR = new Creator<TerminalReportLocalModel>() {
        @Override
        public TerminalReportLocalModel createFromParcel(Parcel in) {
            return new TerminalReportLocalModel(in);
        }

        @Override
        public TerminalReportLocalModel[] newArray(int size) {
            return new TerminalReportLocalModel[size];
        }
    };

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public String getTerminalName() {
        return terminalName;
    }

    public void setTerminalName(String terminalName) {
        this.terminalName = terminalName;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getPics() {
        return pics;
    }

    public void setPics(String pics) {
        this.pics = pics;
    }

    public String getDataJson() {
        return dataJson;
    }

    public void setDataJson(String dataJson) {
        this.dataJson = dataJson;
    }

}
