/*
 * Holds one summary entry in a list: its digest, creation time, uuid, month and week labels and
 * attachment count, and passes it between Android components as a Parcelable. writeToParcel and
 * the Parcel constructor must handle the same fields in the same order. CREATE_MODEL builds a
 * blank entry that is flagged as new and stamped with the current time.
 */
package com.quadania.tw.model.summary;

import android.os.Parcel;
import android.os.Parcelable;

public class MineSummaryModel implements Parcelable {

    /**
     * Android finds this static field by name when it rebuilds the object from a Parcel;
     * createFromParcel hands the Parcel to the protected constructor.
     */
    public static final Creator<MineSummaryModel> CREATOR = new Creator<MineSummaryModel>() {
        @Override
        public MineSummaryModel createFromParcel(Parcel in) {
            return new MineSummaryModel(in);
        }

        @Override
        public MineSummaryModel[] newArray(int size) {
            return new MineSummaryModel[size];
        }
    };
    private String digest;
    private long createTime;
    private String uuid;
    private String yearMonth;//2017年10月
    private String yearWeek;//2017年第40周
    private int attachmentNumber;//附件

    private boolean createFlag; //标记是否是新建的一项

    /**
     * Reads six values in exactly the order writeToParcel writes them: string, long, three
     * strings, int. If either side changes order or type, every later read is shifted.
     */
    protected MineSummaryModel(Parcel in) {
        digest = in.readString();
        createTime = in.readLong();
        uuid = in.readString();
        yearMonth = in.readString();
        yearWeek = in.readString();
        attachmentNumber = in.readInt();
    }

    public MineSummaryModel() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(digest);
        dest.writeLong(createTime);
        dest.writeString(uuid);
        dest.writeString(yearMonth);
        dest.writeString(yearWeek);
        dest.writeInt(attachmentNumber);
    }

    /**
     * Factory for a new entry: createTime is set to milliseconds since the epoch, and digest, uuid
     * and the labels stay null until their setters are called.
     */
    public static MineSummaryModel CREATE_MODEL() {
        MineSummaryModel msm = new MineSummaryModel();
        msm.setCreateFlag(true);
        msm.setCreateTime(System.currentTimeMillis());
        return msm;
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getYearMonth() {
        return yearMonth;
    }

    public void setYearMonth(String yearMonth) {
        this.yearMonth = yearMonth;
    }

    public String getYearWeek() {
        return yearWeek;
    }

    public void setYearWeek(String yearWeek) {
        this.yearWeek = yearWeek;
    }

    public int getAttachmentNumber() {
        return attachmentNumber;
    }

    public void setAttachmentNumber(int attachmentNumber) {
        this.attachmentNumber = attachmentNumber;
    }

    public boolean isCreateFlag() {
        return createFlag;
    }

    public void setCreateFlag(boolean createFlag) {
        this.createFlag = createFlag;
    }

    @Override
    public String toString() {
        return "MineSummaryModel{" +
                "digest='" + digest + '\'' +
                ", createTime=" + createTime +
                ", uuid='" + uuid + '\'' +
                ", yearMonth='" + yearMonth + '\'' +
                ", yearWeek='" + yearWeek + '\'' +
                '}';
    }
}
