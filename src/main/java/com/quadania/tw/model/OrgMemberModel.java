/*
 * Member model that adds an organisation list and a default company id to the fields of
 * MemberModel, and can be passed in a Parcel. The Parcel constructor reads the superclass fields
 * first, then the list, then the id. That matches the order writeToParcel writes them, so the two
 * methods must change together.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class OrgMemberModel extends MemberModel implements Parcelable {
    private ArrayList<OrgGroupNode> orgList;
    private String defaultComUuid;

    public OrgMemberModel() {}

    /**
     * Shares the same list instance as the source model, so edits made to the list through either
     * model are seen by both.
     */
    public OrgMemberModel(OrgMemberModel m) {
        super(m);
        orgList = m.getOrgList();
    }

    /**
     * The org list and default company id stay null here.
     */
    public OrgMemberModel(MemberModel m) {
        super(m);
    }

    protected OrgMemberModel(Parcel in) {
        super(in);
        orgList = in.createTypedArrayList(OrgGroupNode.CREATOR);
        defaultComUuid = in.readString();
    }

    public static final Creator<OrgMemberModel> CREATOR = new Creator<OrgMemberModel>() {
        @Override
        public OrgMemberModel createFromParcel(Parcel in) {
            return new OrgMemberModel(in);
        }

        @Override
        public OrgMemberModel[] newArray(int size) {
            return new OrgMemberModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(orgList);
        dest.writeString(defaultComUuid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ArrayList<OrgGroupNode> getOrgList() {
        return orgList;
    }

    public void setOrgList(ArrayList<OrgGroupNode> orgList) {
        this.orgList = orgList;
    }

    public String getDefaultComUuid() {
        return defaultComUuid;
    }

    public void setDefaultComUuid(String defaultComUuid) {
        this.defaultComUuid = defaultComUuid;
    }
}
