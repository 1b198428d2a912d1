/*
 * Carries one medal award entry (an award total, a medal's image address, name and id, and a
 * remaining count) and lets Android pass it between components as a Parcelable. writeToParcel and
 * the private Parcel constructor work as a pair: the Parcel stores values without names, so both
 * must handle the five fields in the same order and with the same types.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BravoAwardModel implements Parcelable {

    public static final Creator<BravoAwardModel> CREATOR = new Creator<BravoAwardModel>() {
        @Override
        public BravoAwardModel createFromParcel(Parcel in) {
            return new BravoAwardModel(in);
        }

        @Override
        public BravoAwardModel[] newArray(int size) {
            return new BravoAwardModel[size];
        }
    };
    /**
     * awardSum : 0
     * medalImageUrl : string
     * medalName : string
     * medalUuid : string
     * remain : 0
     */

    private int awardSum;
    private String medalImageUrl;
    private String medalName;
    private String medalUuid;
    private int remain;

    public BravoAwardModel() {
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to flag.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(awardSum);
        out.writeString(medalImageUrl);
        out.writeString(medalName);
        out.writeString(medalUuid);
        out.writeInt(remain);
    }

    /**
     * Reads int, string, string, string, int exactly as writeToParcel wrote them; a field added to
     * one method must go to the same position in the other, or every later value is misread.
     */
    private BravoAwardModel(Parcel in) {
        awardSum = in.readInt();
        medalImageUrl = in.readString();
        medalName = in.readString();
        medalUuid = in.readString();
        remain = in.readInt();
    }

    public int getAwardSum() {
        return awardSum;
    }

    public void setAwardSum(int awardSum) {
        this.awardSum = awardSum;
    }

    public String getMedalImageUrl() {
        return medalImageUrl;
    }

    public void setMedalImageUrl(String medalImageUrl) {
        this.medalImageUrl = medalImageUrl;
    }

    public String getMedalName() {
        return medalName;
    }

    public void setMedalName(String medalName) {
        this.medalName = medalName;
    }

    public String getMedalUuid() {
        return medalUuid;
    }

    public void setMedalUuid(String medalUuid) {
        this.medalUuid = medalUuid;
    }

    public int getRemain() {
        return remain;
    }

    public void setRemain(int remain) {
        this.remain = remain;
    }
}
