/*
 * Carries paging values as strings, first-page and last-page flags, and a list of
 * SquareCommentsModel, and round-trips them through a Parcel. The parcel constructor is private,
 * so Parcel-based instances come only through CREATOR.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Paging data for a list of square comments.
 */
public class SquareCommentPageModel implements Parcelable{

    private String lastPageNumber;
    private String pageNumber;
    private String pageSize;
    private String total;
    private boolean firstPage;
    private boolean lastPage;
    private List<SquareCommentsModel> listComments;

    public SquareCommentPageModel() {
    }

    private SquareCommentPageModel(Parcel in) {
        lastPageNumber = in.readString();
        pageNumber = in.readString();
        pageSize = in.readString();
        total = in.readString();
        // The list sits between the four strings and the two flags, in both read and write order.
        // createTypedArrayList rebuilds the elements with SquareCommentsModel.CREATOR, and a null
        // list written by writeTypedList reads back as null.
        listComments = in.createTypedArrayList(SquareCommentsModel.CREATOR);
        // A flag counts as true only when the stored int is exactly 1.
        firstPage = in.readInt() == 1;
        lastPage = in.readInt() == 1;
    }

    public static final Parcelable.Creator<SquareCommentPageModel> CREATOR = new Parcelable.Creator<SquareCommentPageModel>() {
        @Override
        public SquareCommentPageModel createFromParcel(Parcel in) {
            return new SquareCommentPageModel(in);
        }

        @Override
        public SquareCommentPageModel[] newArray(int size) {
            return new SquareCommentPageModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(lastPageNumber);
        out.writeString(pageNumber);
        out.writeString(pageSize);
        out.writeString(total);
        out.writeTypedList(listComments);
        // Booleans go out as int 1 or 0, which matches the == 1 test when reading.
        if (firstPage){
            out.writeInt(1);
        }else {
            out.writeInt(0);
        }
        if (lastPage){
            out.writeInt(1);
        }else {
            out.writeInt(0);
        }
    }

}
