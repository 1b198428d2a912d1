/*
 * Pairs a list of TerminalReportInfoModel records with a hasMore flag so both can travel as one
 * Parcel; each record is written and rebuilt through its own writeToParcel and CREATOR.
 */
package com.quadania.tw.model.attendance;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 影像列表 模型类
 */

public class TerminalReportListModel implements Parcelable {

    private boolean hasMore;
    private List<TerminalReportInfoModel> content;

    public TerminalReportListModel() {
    }

    /**
     * Reads the flag byte before the list, mirroring writeToParcel; a null content list comes back
     * as null.
     */
    protected TerminalReportListModel(Parcel in) {
        hasMore = in.readByte() != 0;
        content = in.createTypedArrayList(TerminalReportInfoModel.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (hasMore ? 1 : 0));
        // Writes the record count and then each record in full, details included, so the Parcel
        // grows with the number of records.
        dest.writeTypedList(content);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TerminalReportListModel> CREATOR = new Creator<TerminalReportListModel>() {
        @Override
        public TerminalReportListModel createFromParcel(Parcel in) {
            return new TerminalReportListModel(in);
        }

        @Override
        public TerminalReportListModel[] newArray(int size) {
            return new TerminalReportListModel[size];
        }
    };

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public List<TerminalReportInfoModel> getContent() {
        return content;
    }

    public void setContent(List<TerminalReportInfoModel> content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "TerminalReportListModel{" +
                "hasMore=" + hasMore +
                ", content=" + content +
                '}';
    }
}
