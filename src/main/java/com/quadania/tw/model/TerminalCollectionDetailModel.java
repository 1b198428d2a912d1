/*
 * Holds a terminal's collection detail as seven strings and five ints and passes it across Android
 * Parcels. Its only constructor reads from a Parcel, and it has no setters or getters.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TerminalCollectionDetailModel implements Parcelable{

    private String userId;
    private String userName;
    private String jobTitle;
    private String treeName;
    private String terminalUuid;
    private String terminalName;
    private String grade;
    private int patrolNum;
    private int sampleFlag;
    private int isCompensation;
    private int longSales;
    private int promoteFlag;

    /**
     * Reads the seven strings first, userId to grade, then the five ints, patrolNum to
     * promoteFlag. writeToParcel writes the same sequence, and both must change together.
     */
    protected TerminalCollectionDetailModel(Parcel in) {
        userId = in.readString();
        userName = in.readString();
        jobTitle = in.readString();
        treeName = in.readString();
        terminalUuid = in.readString();
        terminalName = in.readString();
        grade = in.readString();
        patrolNum = in.readInt();
        sampleFlag = in.readInt();
        isCompensation = in.readInt();
        longSales = in.readInt();
        promoteFlag = in.readInt();
    }

    /**
     * 0 marks that the Parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeString(jobTitle);
        dest.writeString(treeName);
        dest.writeString(terminalUuid);
        dest.writeString(terminalName);
        dest.writeString(grade);
        dest.writeInt(patrolNum);
        dest.writeInt(sampleFlag);
        dest.writeInt(isCompensation);
        dest.writeInt(longSales);
        dest.writeInt(promoteFlag);
    }

    /**
     * The factory Android looks up by name to rebuild instances, or arrays of them, from a Parcel.
     */
    public static final Creator<TerminalCollectionDetailModel> CREATOR = new Creator<TerminalCollectionDetailModel>() {
        @Override
        public TerminalCollectionDetailModel createFromParcel(Parcel in) {
            return new TerminalCollectionDetailModel(in);
        }

        @Override
        public TerminalCollectionDetailModel[] newArray(int size) {
            return new TerminalCollectionDetailModel[size];
        }
    };
}
