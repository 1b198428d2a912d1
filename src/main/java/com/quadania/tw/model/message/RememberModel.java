/*
 * Describes an entry with an id, user name, title, avatar URL, date, attachment count and a list
 * of AudioModel media, exposed through plain getters and setters. It implements Parcelable so
 * instances can be passed between Android components: writeToParcel writes the fields in a fixed
 * order, and the private Parcel constructor, reached through CREATOR, reads them back in that same
 * order.
 */
package com.quadania.tw.model.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.quadania.tw.model.AudioModel;

import java.util.ArrayList;

public class RememberModel implements Parcelable {
	private String id;
	private String userName;
	private String title;
	private String avatarUrl;
	private long date;
	private int numberAttachment;
	private ArrayList<AudioModel> mediaList;

	public RememberModel() {
	    super();
    }

    public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public int getNumberAttachment() {
		return numberAttachment;
	}

	public void setNumberAttachment(int numberAttachment) {
		this.numberAttachment = numberAttachment;
	}

	public ArrayList<AudioModel> getMediaList() {
		return mediaList;
	}

	public void setMediaList(ArrayList<AudioModel> mediaList) {
		this.mediaList = mediaList;
	}

    public static Creator<RememberModel> getCreator() {
        return CREATOR;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The read order in the Parcel constructor must match this write order exactly; adding or
        // moving a field on one side only shifts every later value into the wrong field.
        out.writeString(this.id);
        out.writeString(this.userName);
        out.writeString(this.title);
        out.writeString(this.avatarUrl);
        out.writeLong(this.date);
        out.writeInt(this.numberAttachment);
        // Each AudioModel is written through its own writeToParcel, so AudioModel.CREATOR has to
        // read back exactly what that method writes.
        out.writeTypedList(mediaList);
    }

    public static final Creator<RememberModel> CREATOR = new Creator<RememberModel>() {
        @Override
        public RememberModel createFromParcel(Parcel source) {
            return new RememberModel(source);
        }

        @Override
        public RememberModel[] newArray(int size) {
            return new RememberModel[size];
        }
    };

    private RememberModel(Parcel in) {
        this.id = in.readString();
	    this.userName = in.readString();
	    this.title = in.readString();
	    this.avatarUrl = in.readString();
	    this.date = in.readLong();
	    this.numberAttachment = in.readInt();
        // A fresh list is created before reading, so after unparceling mediaList is never null,
        // whatever list was written.
        mediaList = new ArrayList<AudioModel>();
        in.readTypedList(mediaList, AudioModel.CREATOR);
    }


    @Override
    public String toString() {
        return "RememberModel [id=" + id + ", userName=" + userName + ", title=" + title + ", avatarUrl="
                + avatarUrl + ", date=" + date + ", numberAttachment=" + numberAttachment + "]";
    }

}
