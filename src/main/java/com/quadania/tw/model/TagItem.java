/*
 * A selectable tag with display text, selection state, task count, date text, id and a mnemonic
 * string, exposed as public fields and passed between Android components as a Parcel. Each
 * constructor sets a different subset of fields and leaves the rest null, false or 0. Identity for
 * equals and hashCode rests on id alone, so content and selection state do not affect membership
 * in sets or list lookups.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TagItem implements Parcelable{

    public String content;
    public boolean isSelect;
    public int taskCount;
    public String dateContent;
    public String id;
    public String mnemonic;

    public TagItem(){

    }

    public TagItem(String content, boolean isSelect) {
        this.content = content;
        this.isSelect = isSelect;
    }

    public TagItem(String content, boolean isSelect, String id) {
        this.content = content;
        this.isSelect = isSelect;
        this.id = id;
    }

    public TagItem(String content, boolean isSelect, String id, String mnemonic) {
        this.content = content;
        this.isSelect = isSelect;
        this.id = id;
        this.mnemonic = mnemonic;
    }


    /**
     * The count comes before the selection flag here, unlike the other constructors, where the
     * flag directly follows the content.
     */
    public TagItem(String content,int taskCount, boolean isSelect) {
        this.content = content;
        this.taskCount = taskCount;
        this.isSelect = isSelect;
    }

    /**
     * Reads in writeToParcel's order. isSelect comes back from a single byte, and any nonzero byte
     * means true.
     */
    protected TagItem(Parcel in) {
        content = in.readString();
        isSelect = in.readByte() != 0;
        taskCount = in.readInt();
        dateContent = in.readString();
        id = in.readString();
        mnemonic = in.readString();
    }

    public static final Creator<TagItem> CREATOR = new Creator<TagItem>() {
        @Override
        public TagItem createFromParcel(Parcel in) {
            return new TagItem(in);
        }

        @Override
        public TagItem[] newArray(int size) {
            return new TagItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        // The flag is written as byte 1 or 0, matching the nonzero test in the Parcel constructor.
        dest.writeByte((byte) (isSelect ? 1 : 0));
        dest.writeInt(taskCount);
        dest.writeString(dateContent);
        dest.writeString(id);
        dest.writeString(mnemonic);
    }

    @Override
    public int describeContents() {
        return 0;
    }
    /**
     * Compares t.id to this.id by calling equals on the other item's id; an item whose id is
     * null equals only itself. Items built with the two-argument or count constructors have a null id.
     */
    @Override
    public boolean equals(Object obj){
        boolean ret = false;
        if (obj != null) {
            if (this == obj) {
                ret = true;
            } else if (obj instanceof TagItem) {
                TagItem t = (TagItem)obj;
                if(t.id != null && t.id.equals(this.id)){
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * Returns 0 for a null id, so id-less items can go into hash-based collections.
     */
    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
