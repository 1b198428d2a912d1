/*
 * Parcelable card data with id, title, content and image url, written and read as four strings in
 * the same order. genCollectModel copies a card into a new CollectModel, with the sender id
 * supplied by the caller.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.quadania.tw.R;

/**
 * Group file card sent in a chat.
 */
public class CardFile implements Parcelable {

    private String id;
    private String title;
    private String content;
    private String imgUrl;

    public CardFile() {
    }

    protected CardFile(Parcel in) {
        id = in.readString();
        title = in.readString();
        content = in.readString();
        imgUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(imgUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CardFile> CREATOR = new Creator<CardFile>() {
        @Override
        public CardFile createFromParcel(Parcel in) {
            return new CardFile(in);
        }

        @Override
        public CardFile[] newArray(int size) {
            return new CardFile[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    /**
     * Returns the same drawable resource id as an int for every card, whatever its image url.
     */
    public int getDefaultImageUrl() {
        return R.drawable.default_logo;
    }

    /**
     * The collect model used to look the group file up: the card id as the group file id, the
     * sender as the owner.
     */
    public CollectModel genCollectModel(String senderId) {
        // Maps the card id to the id, the title to the file name and the image url to the image
        // url, and fixes the favourite type to "FILE". The content is not carried over.
        CollectModel collectModel = new CollectModel();
        collectModel.setId(id);
        // Passes the caller's sender id on as it is; this class does no check on it.
        collectModel.setuId(senderId);
        collectModel.setFileName(title);
        collectModel.setImageUrl(imgUrl);
        collectModel.setFavouriteType("FILE");
        return collectModel;
    }
}
