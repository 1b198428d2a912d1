/*
 * Carries one page of terminal image report records together with a flag saying whether more pages
 * follow, and parcels both for transfer between Android components.
 */
package com.quadania.tw.model.attendance;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 终端图片上报 List分页
 */

public class TerminalImageReportListModel implements Parcelable {

    private boolean hasMore;
    private List<TerminalImageReportInfoModel> content;


    /**
     * Reads hasMore as a byte and then the list, the same order writeToParcel uses. A null content
     * written as -1 comes back as null.
     */
    protected TerminalImageReportListModel(Parcel in) {
        hasMore = in.readByte() != 0;
        content = in.createTypedArrayList(TerminalImageReportInfoModel.CREATOR);
    }

    public static final Creator<TerminalImageReportListModel> CREATOR = new Creator<TerminalImageReportListModel>() {
        @Override
        public TerminalImageReportListModel createFromParcel(Parcel in) {
            return new TerminalImageReportListModel(in);
        }

        @Override
        public TerminalImageReportListModel[] newArray(int size) {
            return new TerminalImageReportListModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the flag as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (hasMore ? 1 : 0));
        dest.writeTypedList(content);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public List<TerminalImageReportInfoModel> getContent() {
        return content;
    }

    public void setContent(List<TerminalImageReportInfoModel> content) {
        this.content = content;
    }

    /**
     * Leaves hasMore false and content null until the setters are called.
     */
    public TerminalImageReportListModel() {
        super();
    }


    @Override
    public String toString() {
        return "TerminalImageReportListModel{" +
                "hasMore=" + hasMore +
                ", content=" + content +
                '}';
    }
}
