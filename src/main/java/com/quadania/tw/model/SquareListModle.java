package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Paged wrapper around a list of SquareDetailModle items.
 */
public class SquareListModle implements Parcelable {

    private String code;
    private String pageNumber;
    private String lastPageNumber;
    private String pageSize;
    private String total;
    private List<SquareDetailModle> content;
    private boolean firstPage;
    private boolean lastPage;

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
        // Flags are written as ints 1 or 0, not as bytes.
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
