/*
 * Carries a certification application between screens as a Parcelable: eleven scalar fields plus a
 * list of nested Attachment pictures. A Parcel has no field names, so the parcel constructor and
 * writeToParcel must list the fields in the same order and with the same types. Adding a field
 * means adding it at the same position in both. getAttachmentByType searches the list for a
 * picture of a given type. Attachment is Parcelable itself, so the list can be written as a typed
 * list.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A company's certification application as the server returns it, passed between the attestation
 * steps.
 */
public class AttestDtoModel implements Parcelable {

    private String applyId;
    private String name;
    private String enTypeName;
    private String legalRepresentative;
    private String legalIdNumber;
    private String city;
    private String scale;
    private String organizationCode;
    private String registeredCapital;
    private String authenticationStep;
    /**
     * Read and written with readInt/writeInt between the last string and the list, so its position
     * must stay the same in both methods.
     */
    private int authenticationStatus;
    private List<Attachment> attachmentList;

    public AttestDtoModel() {
    }

    protected AttestDtoModel(Parcel in) {
        applyId = in.readString();
        name = in.readString();
        enTypeName = in.readString();
        legalRepresentative = in.readString();
        legalIdNumber = in.readString();
        city = in.readString();
        scale = in.readString();
        organizationCode = in.readString();
        registeredCapital = in.readString();
        authenticationStep = in.readString();
        authenticationStatus = in.readInt();
        // Rebuilds each element through Attachment.CREATOR. A list written as null comes back as
        // null, not as an empty list.
        attachmentList = in.createTypedArrayList(Attachment.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(applyId);
        dest.writeString(name);
        dest.writeString(enTypeName);
        dest.writeString(legalRepresentative);
        dest.writeString(legalIdNumber);
        dest.writeString(city);
        dest.writeString(scale);
        dest.writeString(organizationCode);
        dest.writeString(registeredCapital);
        dest.writeString(authenticationStep);
        dest.writeInt(authenticationStatus);
        // Writes the element count, then each Attachment through its own writeToParcel. It must
        // stay last to match the read in the parcel constructor.
        dest.writeTypedList(attachmentList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AttestDtoModel> CREATOR = new Creator<AttestDtoModel>() {
        @Override
        public AttestDtoModel createFromParcel(Parcel in) {
            return new AttestDtoModel(in);
        }

        @Override
        public AttestDtoModel[] newArray(int size) {
            return new AttestDtoModel[size];
        }
    };

    public String getApplyId() {
        return applyId;
    }

    public void setApplyId(String applyId) {
        this.applyId = applyId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEnTypeName() {
        return enTypeName;
    }

    public void setEnTypeName(String enTypeName) {
        this.enTypeName = enTypeName;
    }

    public String getLegalRepresentative() {
        return legalRepresentative;
    }

    public void setLegalRepresentative(String legalRepresentative) {
        this.legalRepresentative = legalRepresentative;
    }

    public String getLegalIdNumber() {
        return legalIdNumber;
    }

    public void setLegalIdNumber(String legalIdNumber) {
        this.legalIdNumber = legalIdNumber;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getScale() {
        return scale;
    }

    public void setScale(String scale) {
        this.scale = scale;
    }

    public String getOrganizationCode() {
        return organizationCode;
    }

    public void setOrganizationCode(String organizationCode) {
        this.organizationCode = organizationCode;
    }

    public String getRegisteredCapital() {
        return registeredCapital;
    }

    public void setRegisteredCapital(String registeredCapital) {
        this.registeredCapital = registeredCapital;
    }

    public String getAuthenticationStep() {
        return authenticationStep;
    }

    public void setAuthenticationStep(String authenticationStep) {
        this.authenticationStep = authenticationStep;
    }

    public int getAuthenticationStatus() {
        return authenticationStatus;
    }

    public void setAuthenticationStatus(int authenticationStatus) {
        this.authenticationStatus = authenticationStatus;
    }

    public List<Attachment> getAttachmentList() {
        return attachmentList;
    }

    public void setAttachmentList(List<Attachment> attachmentList) {
        this.attachmentList = attachmentList;
    }

    /**
     * Returns the first attachment of the given type code ("3" licence, "4" letter, "5" other
     * licence), or null when there is none.
     */
    public Attachment getAttachmentByType(String type) {
        // With no list, or no type asked for, nothing can match, so the method returns null
        // instead of throwing.
        if (attachmentList == null || type == null) {
            return null;
        }
        // Scans in list order and stops at the first match, so when types repeat the earliest
        // attachment wins. Null entries are skipped.
        for (Attachment attachment : attachmentList) {
            // equals is called on the requested type, so an attachment whose own type is null
            // never matches.
            if (attachment != null && type.equals(attachment.getType())) {
                return attachment;
            }
        }
        return null;
    }

    /**
     * One uploaded certification picture.
     */
    public static class Attachment implements Parcelable {
        private String type;
        private String url;
        private String mediaId;

        public Attachment() {
        }

        /**
         * Reads type, url and mediaId in the order writeToParcel writes them. All three are
         * strings, so swapping two would not fail; the values would simply end up in the wrong
         * fields.
         */
        protected Attachment(Parcel in) {
            type = in.readString();
            url = in.readString();
            mediaId = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(type);
            dest.writeString(url);
            dest.writeString(mediaId);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Used by the outer class's createTypedArrayList to rebuild each element of the attachment
         * list.
         */
        public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
            @Override
            public Attachment createFromParcel(Parcel in) {
                return new Attachment(in);
            }

            @Override
            public Attachment[] newArray(int size) {
                return new Attachment[size];
            }
        };

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getMediaId() {
            return mediaId;
        }

        public void setMediaId(String mediaId) {
            this.mediaId = mediaId;
        }
    }
}
