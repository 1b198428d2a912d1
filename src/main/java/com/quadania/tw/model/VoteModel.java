/*
 * Holds a vote question with its total and its options, and parcels the option list as a typed
 * list. writeToParcel writes type, voteTotal and then optionList, and the Parcel constructor reads
 * them in that order, rebuilding each option through VoteOptionModel.CREATOR.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A vote question of a square vote, with its options.
 */
public class VoteModel implements Parcelable {

    private String type;
    /**
     * voteTotal is stored as given; it is not computed from the options.
     */
    private int voteTotal;
    private List<VoteOptionModel> optionList;

    public VoteModel() {
    }

    protected VoteModel(Parcel in) {
        type = in.readString();
        voteTotal = in.readInt();
        // createTypedArrayList returns a new ArrayList, or null when a null list was written, so
        // optionList can be null after unparcelling.
        optionList = in.createTypedArrayList(VoteOptionModel.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeInt(voteTotal);
        dest.writeTypedList(optionList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VoteModel> CREATOR = new Creator<VoteModel>() {
        @Override
        public VoteModel createFromParcel(Parcel in) {
            return new VoteModel(in);
        }

        @Override
        public VoteModel[] newArray(int size) {
            return new VoteModel[size];
        }
    };

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getVoteTotal() {
        return voteTotal;
    }

    public void setVoteTotal(int voteTotal) {
        this.voteTotal = voteTotal;
    }

    public List<VoteOptionModel> getOptionList() {
        return optionList;
    }

    public void setOptionList(List<VoteOptionModel> optionList) {
        this.optionList = optionList;
    }

}
