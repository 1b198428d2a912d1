/*
 * A parcelable holder for an item with a title, a long cdt value, an id, a list of media ids, a
 * theme type and a category. writeToParcel and the private Parcel constructor must keep the same
 * field order.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class HomeFindModel implements Parcelable {
    private String title;
    private long cdt;
    private String id;
    private List<String> mediaIds;
    private String themeType;
    private String category;

    public HomeFindModel() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the same shared CREATOR instance.
     */
    public static Parcelable.Creator<HomeFindModel> getCreator() {
        return CREATOR;
    }

    public static final Parcelable.Creator<HomeFindModel> CREATOR = new Creator<HomeFindModel>() {
        public HomeFindModel createFromParcel(Parcel source) {
            return new HomeFindModel(source);
        }

        public HomeFindModel[] newArray(int size) {
            return new HomeFindModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(title);
        out.writeLong(cdt);
        out.writeString(id);
        out.writeStringList(mediaIds);
        out.writeString(themeType);
        out.writeString(category);

    }

    /**
     * Reads in write order. mediaIds always comes back as a list: if a null list was written,
     * readStringList adds nothing and the fresh list stays empty.
     */
    private HomeFindModel(Parcel in) {
        this.title = in.readString();
        this.cdt = in.readLong();
        this.id = in.readString();
        this.mediaIds = new ArrayList<String>();
        in.readStringList(this.mediaIds);
        this.themeType = in.readString();
        this.category = in.readString();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getCdt() {
        return cdt;
    }

    public void setCdt(long cdt) {
        this.cdt = cdt;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<String> getMediaIds() {
        return mediaIds;
    }

    /**
     * Also prints the list to standard output.
     */
    public void setMediaIds(List<String> mediaIds) {
        this.mediaIds = mediaIds;
        System.out.println(mediaIds);
    }

    public String getThemeType() {
        return themeType;
    }

    public void setThemeType(String themeType) {
        this.themeType = themeType;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    @Override
    public String toString() {
        return "HomeFindModel [title=" + title + ", cdt=" + cdt + ", id=" + id + ", mediaIds=" + mediaIds
                + ", themeType=" + themeType + ", category=" + category + "]";
    }

}
