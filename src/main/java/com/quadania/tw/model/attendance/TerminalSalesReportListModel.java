/*
 * Pairs a list of TerminalSalesReportInfoModel records with a hasMore flag so both can pass as one
 * Parcel; every record brings its own detail list and local model along.
 */
package com.quadania.tw.model.attendance;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 销量列表  模型类
 */

public class TerminalSalesReportListModel implements Parcelable {

    private boolean hasMore;
    private List<TerminalSalesReportInfoModel> content;

    public TerminalSalesReportListModel() {
    }

    /**
     * Reads the flag byte first and then the records, matching writeToParcel; each record is
     * rebuilt through TerminalSalesReportInfoModel.CREATOR, and a null list stays null.
     */
    protected TerminalSalesReportListModel(Parcel in) {
        hasMore = in.readByte() != 0;
        content = in.createTypedArrayList(TerminalSalesReportInfoModel.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // hasMore is written as 1 or 0; on reading, any nonzero byte counts as true.
        dest.writeByte((byte) (hasMore ? 1 : 0));
        dest.writeTypedList(content);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TerminalSalesReportListModel> CREATOR = new Creator<TerminalSalesReportListModel>() {
        @Override
        public TerminalSalesReportListModel createFromParcel(Parcel in) {
            return new TerminalSalesReportListModel(in);
        }

        @Override
        public TerminalSalesReportListModel[] newArray(int size) {
            return new TerminalSalesReportListModel[size];
        }
    };

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public List<TerminalSalesReportInfoModel> getContent() {
        return content;
    }

    public void setContent(List<TerminalSalesReportInfoModel> content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "TerminalSalesReportListModel{" +
                "hasMore=" + hasMore +
                ", content=" + content +
                '}';
    }
}
