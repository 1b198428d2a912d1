/*
 * Represents one link between a contact and a receiver, given by receiverId and receiverType, with
 * a uuid key and an isDel flag, and makes it Parcelable. The Parcel constructor and writeToParcel
 * share one field order: contactId, isDel, receiverId, receiverType, uuid.
 */
package com.quadania.tw.model.crm;

import android.os.Parcel;
import android.os.Parcelable;

public class ContactsReceiverModel implements Parcelable {
    /**
     * contactId : String 联系人id
     * isDel : int
     * receiverId : String 接受对象id
     * receiverType : String 接受对象类型
     * uuid : String 主键
     */

    private String contactId;
    private int isDel;
    private String receiverId;
    private String receiverType;
    private String uuid;

    /**
     * The only declared constructor, so creating an instance needs a Parcel. Reads must follow
     * writeToParcel's order exactly.
     */
    protected ContactsReceiverModel(Parcel in) {
        contactId = in.readString();
        isDel = in.readInt();
        receiverId = in.readString();
        receiverType = in.readString();
        uuid = in.readString();
    }

    /**
     * Looked up by name by the platform when unparceling, so it must remain public static final.
     */
    public static final Creator<ContactsReceiverModel> CREATOR = new Creator<ContactsReceiverModel>() {
        @Override
        public ContactsReceiverModel createFromParcel(Parcel in) {
            return new ContactsReceiverModel(in);
        }

        @Override
        public ContactsReceiverModel[] newArray(int size) {
            return new ContactsReceiverModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The int isDel sits second, between strings. Changing its type or place here without
        // doing the same in the constructor misaligns every following read.
        dest.writeString(contactId);
        dest.writeInt(isDel);
        dest.writeString(receiverId);
        dest.writeString(receiverType);
        dest.writeString(uuid);
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public int getIsDel() {
        return isDel;
    }

    public void setIsDel(int isDel) {
        this.isDel = isDel;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public String getReceiverType() {
        return receiverType;
    }

    public void setReceiverType(String receiverType) {
        this.receiverType = receiverType;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
