/*
 * Holds one group report request as a Parcelable: creator id, avatar, content, digest, group name
 * and id, valid and invalid counts kept as strings, a deletion flag kept as a string, a name, a
 * time string, and nine lists of images, media, links, related tasks, diaries and coordinates.
 * writeToParcel writes the twelve strings first and then the lists in declaration order. The
 * protected Parcel constructor, reached through CREATOR, reads them back in that same order.
 * Getters and setters hand out and replace the stored references, getThumbAvatarUrl derives a
 * thumbnail address from avatarUrl, and toString prints most fields.
 */
package com.quadania.tw.model.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.quadania.tw.model.AudioModel;
import com.quadania.tw.model.CommonAddModel;
import com.quadania.tw.model.SquareDetailModle;
import com.quadania.tw.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupReportDemandModel implements Parcelable {


    private String reportRequestId;

    private String createUserId;
    private String avatarUrl;
    private String content;
    private String digest;
    private String groupName;
    private String groupId;
    private String invalidNumber;
    private String isDel;
    private String name;
    private String time;
    private String validNumber;
    /**
     * Declared as List, but after a Parcel round trip it is always rebuilt by
     * createStringArrayList, so a received copy holds an ArrayList of strings, or null if null was
     * written.
     */
    private List<String> imageUrls;
    /**
     * Each list may be null; a null list is written as a negative length and read back as null,
     * while an empty list comes back empty.
     */
    private ArrayList<AudioModel> othersMediaList;
    private ArrayList<SquareDetailModle> interiorLinkList;
    private ArrayList<CommonAddModel> outerLinkList;
    private ArrayList<CommonAddModel> relationTaskList;
    private ArrayList<CommonAddModel> relationDiaryList;
    private ArrayList<CommonAddModel> coordinateList;
    private ArrayList<AudioModel> voiceMediaList;
    private ArrayList<AudioModel> videoMediaList;

    /**
     * The only declared constructor; it reads by position with no field tags, matching
     * writeToParcel step by step.
     */
    protected GroupReportDemandModel(Parcel in) {
        reportRequestId = in.readString();
        createUserId = in.readString();
        avatarUrl = in.readString();
        content = in.readString();
        digest = in.readString();
        groupName = in.readString();
        groupId = in.readString();
        invalidNumber = in.readString();
        isDel = in.readString();
        name = in.readString();
        time = in.readString();
        validNumber = in.readString();
        // Images come back as plain strings; the typed lists after it need their element class's
        // CREATOR because typed lists carry no class names.
        imageUrls = in.createStringArrayList();
        othersMediaList = in.createTypedArrayList(AudioModel.CREATOR);
        interiorLinkList = in.createTypedArrayList(SquareDetailModle.CREATOR);
        // These four reads all use CommonAddModel.CREATOR, so swapping two of them here or in
        // writeToParcel would raise no error: for example, relation tasks would silently land in
        // outerLinkList and outer links in relationTaskList.
        outerLinkList = in.createTypedArrayList(CommonAddModel.CREATOR);
        relationTaskList = in.createTypedArrayList(CommonAddModel.CREATOR);
        relationDiaryList = in.createTypedArrayList(CommonAddModel.CREATOR);
        coordinateList = in.createTypedArrayList(CommonAddModel.CREATOR);
        // Voice and video lists share AudioModel with othersMediaList, so their order relative to
        // it must also match the write side.
        voiceMediaList = in.createTypedArrayList(AudioModel.CREATOR);
        videoMediaList = in.createTypedArrayList(AudioModel.CREATOR);
    }

    /**
     * flags is ignored; the string fields go first, then the string list, then the eight typed
     * lists, and any added field must be inserted at the same position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(reportRequestId);
        dest.writeString(createUserId);
        dest.writeString(avatarUrl);
        dest.writeString(content);
        dest.writeString(digest);
        dest.writeString(groupName);
        dest.writeString(groupId);
        dest.writeString(invalidNumber);
        dest.writeString(isDel);
        dest.writeString(name);
        dest.writeString(time);
        dest.writeString(validNumber);
        dest.writeStringList(imageUrls);
        dest.writeTypedList(othersMediaList);
        dest.writeTypedList(interiorLinkList);
        dest.writeTypedList(outerLinkList);
        dest.writeTypedList(relationTaskList);
        dest.writeTypedList(relationDiaryList);
        dest.writeTypedList(coordinateList);
        dest.writeTypedList(voiceMediaList);
        dest.writeTypedList(videoMediaList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Public static field that Android reads by name to rebuild these objects; newArray backs
     * typed arrays of them.
     */
    public static final Creator<GroupReportDemandModel> CREATOR = new Creator<GroupReportDemandModel>() {
        @Override
        public GroupReportDemandModel createFromParcel(Parcel in) {
            return new GroupReportDemandModel(in);
        }

        @Override
        public GroupReportDemandModel[] newArray(int size) {
            return new GroupReportDemandModel[size];
        }
    };

    public String getReportRequestId() {
        return reportRequestId;
    }

    public void setReportRequestId(String reportRequestId) {
        this.reportRequestId = reportRequestId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getInvalidNumber() {
        return invalidNumber;
    }

    public void setInvalidNumber(String invalidNumber) {
        this.invalidNumber = invalidNumber;
    }

    public String getIsDel() {
        return isDel;
    }

    public void setIsDel(String isDel) {
        this.isDel = isDel;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getValidNumber() {
        return validNumber;
    }

    public void setValidNumber(String validNumber) {
        this.validNumber = validNumber;
    }

    /**
     * Returns the stored reference, not a copy, so callers editing the list change this model.
     */
    public List<String> getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public ArrayList<AudioModel> getOthersMediaList() {
        return othersMediaList;
    }

    public void setOthersMediaList(ArrayList<AudioModel> othersMediaList) {
        this.othersMediaList = othersMediaList;
    }

    public ArrayList<SquareDetailModle> getInteriorLinkList() {
        return interiorLinkList;
    }

    public void setInteriorLinkList(ArrayList<SquareDetailModle> interiorLinkList) {
        this.interiorLinkList = interiorLinkList;
    }

    public ArrayList<CommonAddModel> getOuterLinkList() {
        return outerLinkList;
    }

    public void setOuterLinkList(ArrayList<CommonAddModel> outerLinkList) {
        this.outerLinkList = outerLinkList;
    }

    public ArrayList<CommonAddModel> getRelationTaskList() {
        return relationTaskList;
    }

    public void setRelationTaskList(ArrayList<CommonAddModel> relationTaskList) {
        this.relationTaskList = relationTaskList;
    }

    public ArrayList<CommonAddModel> getRelationDiaryList() {
        return relationDiaryList;
    }

    public void setRelationDiaryList(ArrayList<CommonAddModel> relationDiaryList) {
        this.relationDiaryList = relationDiaryList;
    }

    public ArrayList<CommonAddModel> getCoordinateList() {
        return coordinateList;
    }

    public void setCoordinateList(ArrayList<CommonAddModel> coordinateList) {
        this.coordinateList = coordinateList;
    }

    public ArrayList<AudioModel> getVoiceMediaList() {
        return voiceMediaList;
    }

    public void setVoiceMediaList(ArrayList<AudioModel> voiceMediaList) {
        this.voiceMediaList = voiceMediaList;
    }

    public ArrayList<AudioModel> getVideoMediaList() {
        return videoMediaList;
    }

    public void setVideoMediaList(ArrayList<AudioModel> videoMediaList) {
        this.videoMediaList = videoMediaList;
    }

    /**
     * Hands avatarUrl unchanged to ImageUtils.thumUrl; what a null or empty avatarUrl yields is
     * decided there.
     */
    public String getThumbAvatarUrl(){
        return ImageUtils.thumUrl(avatarUrl);
    }

    /**
     * Leaves out reportRequestId, createUserId and groupId; each list is printed through its own
     * toString, so a null list shows as null.
     */
    @Override
    public String toString() {
        return "GroupReportDemandModel{" +
                "avatarUrl='" + avatarUrl + '\'' +
                ", content='" + content + '\'' +
                ", digest='" + digest + '\'' +
                ", groupName='" + groupName + '\'' +
                ", invalidNumber='" + invalidNumber + '\'' +
                ", isDel='" + isDel + '\'' +
                ", name='" + name + '\'' +
                ", time='" + time + '\'' +
                ", validNumber='" + validNumber + '\'' +
                ", imageUrls=" + imageUrls +
                ", othersMediaList=" + othersMediaList +
                ", interiorLinkList=" + interiorLinkList +
                ", outerLinkList=" + outerLinkList +
                ", relationTaskList=" + relationTaskList +
                ", relationDiaryList=" + relationDiaryList +
                ", coordinateList=" + coordinateList +
                ", voiceMediaList=" + voiceMediaList +
                ", videoMediaList=" + videoMediaList +
                '}';
    }
}
