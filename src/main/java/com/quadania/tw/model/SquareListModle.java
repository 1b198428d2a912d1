/*
 * Carries one page of square items plus paging metadata between Android components as a
 * Parcelable. The items are parceled through SquareDetailModle.CREATOR.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SquareListModle implements Parcelable {

    private String code;
    private String pageNumber;
    private String lastPageNumber;
    private String pageSize;
    private String total;
    /**
     * Written as a typed list, so each element's own writeToParcel runs.
     */
    private List<SquareDetailModle> content;
    private boolean firstPage;
    private boolean lastPage;

    /**
     * Leaves every field null or false.
     */
    public SquareListModle() {
    }

    /**
     * Reads lastPageNumber before pageNumber, mirroring the write order. The two must stay
     * matched, or the page numbers swap.
     */
    private SquareListModle(Parcel in) {
        code = in.readString();
        lastPageNumber = in.readString();
        pageNumber = in.readString();
        pageSize = in.readString();
        total = in.readString();
        content = in.createTypedArrayList(SquareDetailModle.CREATOR);
        // The booleans travel as ints, and only an exact 1 reads back as true.
        firstPage = in.readInt() == 1;
        lastPage = in.readInt() == 1;
    }

    public static final Parcelable.Creator<SquareListModle> CREATOR = new Parcelable.Creator<SquareListModle>() {
        @Override
        public SquareListModle createFromParcel(Parcel in) {
            return new SquareListModle(in);
        }

        @Override
        public SquareListModle[] newArray(int size) {
            return new SquareListModle[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    	out.writeString(code);
    	out.writeString(lastPageNumber);
        out.writeString(pageNumber);
        out.writeString(pageSize);
        out.writeString(total);
        out.writeTypedList(content);
        if(this.firstPage){
        	out.writeInt(1);	
        } else {
        	out.writeInt(0);
        }
        if(this.lastPage){
        	out.writeInt(1);	
        } else {
        	out.writeInt(0);
        }
    }
}
