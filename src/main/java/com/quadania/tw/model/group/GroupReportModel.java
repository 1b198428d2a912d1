/*
 * Holds one report made against a group report demand: author, time, text and comment count, plus
 * image URLs, three kinds of media lists, inner and outer links, linked tasks and diaries, and
 * coordinates. It passes whole through Android Parcels. Each nested list is written through
 * writeTypedList and rebuilt through the matching CREATOR, so AudioModel, SquareDetailModle and
 * CommonAddModel must themselves be Parcelable for this class to compile.
 */
package com.quadania.tw.model.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.quadania.tw.model.AudioModel;
import com.quadania.tw.model.CommonAddModel;
import com.quadania.tw.model.SquareDetailModle;

import java.util.ArrayList;
import java.util.List;

/**
 * A report made against a group report demand, with its pictures, media and links.
 */
public class GroupReportModel implements Parcelable {

    private String uuid;
    private String name;
    private String avatarUrl;
    private String time;
    private String content;
    /**
     * commentCount is a string, so it must be parsed before it can be counted up or compared as a
     * number.
     */
    private String commentCount;
    /**
     * Declared as a List but rebuilt from a Parcel as an ArrayList by createStringArrayList.
     */
    private List<String> imageUrls;
    /**
     * The three AudioModel lists share one element type and are told apart only by which field
     * holds them. The parcel order of others, voice and video must therefore stay the same in both
     * directions.
     */
    private ArrayList<AudioModel> othersMediaList;
    private ArrayList<AudioModel> voiceMediaList;
    private ArrayList<AudioModel> videoMediaList;
    private ArrayList<SquareDetailModle> interiorLinkList;
    private ArrayList<CommonAddModel> outerLinkList;
    private ArrayList<CommonAddModel> relationTaskList;
    private ArrayList<CommonAddModel> relationDiaryList;
    private ArrayList<CommonAddModel> coordinateList;

    /**
     * Leaves every list null until it is set, so readers should test for null before iterating.
     */
    public GroupReportModel() {
    }

    /**
     * Reads each field in the order writeToParcel writes it, each list with the CREATOR of its
     * element type. A list written as null comes back as null, not as an empty list.
     */
    protected GroupReportModel(Parcel in) {
        uuid = in.readString();
        name = in.readString();
        avatarUrl = in.readString();
        time = in.readString();
        content = in.readString();
        commentCount = in.readString();
        imageUrls = in.createStringArrayList();
        // Using the wrong CREATOR here would decode another type's bytes, since a typed list in
        // the parcel carries no type tag.
        othersMediaList = in.createTypedArrayList(AudioModel.CREATOR);
        voiceMediaList = in.createTypedArrayList(AudioModel.CREATOR);
        videoMediaList = in.createTypedArrayList(AudioModel.CREATOR);
        interiorLinkList = in.createTypedArrayList(SquareDetailModle.CREATOR);
        outerLinkList = in.createTypedArrayList(CommonAddModel.CREATOR);
        relationTaskList = in.createTypedArrayList(CommonAddModel.CREATOR);
        relationDiaryList = in.createTypedArrayList(CommonAddModel.CREATOR);
        coordinateList = in.createTypedArrayList(CommonAddModel.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeString(name);
        dest.writeString(avatarUrl);
        dest.writeString(time);
        dest.writeString(content);
        dest.writeString(commentCount);
        // writeStringList and writeTypedList first write a length, -1 for a null list, followed by
        // the elements.
        dest.writeStringList(imageUrls);
        dest.writeTypedList(othersMediaList);
        dest.writeTypedList(voiceMediaList);
        dest.writeTypedList(videoMediaList);
        dest.writeTypedList(interiorLinkList);
        dest.writeTypedList(outerLinkList);
        dest.writeTypedList(relationTaskList);
        dest.writeTypedList(relationDiaryList);
        dest.writeTypedList(coordinateList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GroupReportModel> CREATOR = new Creator<GroupReportModel>() {
        @Override
        public GroupReportModel createFromParcel(Parcel in) {
            return new GroupReportModel(in);
        }

        @Override
        public GroupReportModel[] newArray(int size) {
            return new GroupReportModel[size];
        }
    };

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    /**
     * Getters return the stored lists themselves and setters keep the list passed in, so a list
     * changed through either side changes this model too.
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

    /**
     * Coordinates are kept as CommonAddModel items, like the task and diary lists, so any position
     * values live inside those items.
     */
    public ArrayList<CommonAddModel> getCoordinateList() {
        return coordinateList;
    }

    public void setCoordinateList(ArrayList<CommonAddModel> coordinateList) {
        this.coordinateList = coordinateList;
    }

}
