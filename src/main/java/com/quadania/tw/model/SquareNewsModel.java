/*
 * Holds one news item as strings (author, title, digest, body, source URL, cover URL and media ids
 * and URLs), plus three AudioModel lists for voice, video and other media. It passes between
 * Android components as a Parcelable. Parceling writes the eight strings and then the three lists,
 * and the private constructor reads them back in that same order. getPicList splits the
 * comma-separated URL string into a list.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.quadania.tw.utils.ImageUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SquareNewsModel implements Parcelable {
    // 作者
    private String author;
    // 标题
    private String title;
    // 摘要
    private String digest;
    // 关联的多媒体资源地址，通过逗号分隔
    private String assocMediaUrls;
    // 图文内容
    private String content;
    // 原文地址
    private String contentSourceUrl;
    // 封面图片地址
    private String coverPicUrl;
    // 关联的多媒体资源ID
    private String assocMediaIds;
    // 语音文件列表
    private ArrayList<AudioModel> voiceMediaList;
    // 视频文件列表
    private ArrayList<AudioModel> videoMediaList;
    // 其他文件列表
    private ArrayList<AudioModel> othersMediaList;

    public ArrayList<AudioModel> getOthersMediaList() {
		return othersMediaList;
	}

	public void setOthersMediaList(ArrayList<AudioModel> othersMediaList) {
		this.othersMediaList = othersMediaList;
	}

	public SquareNewsModel() {
	}

	public String getAuthor() {
		return this.author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDigest() {
		return this.digest;
	}

	public void setDigest(String digest) {
		this.digest = digest;
	}

	public String getAssocMediaUrls() {
		return this.assocMediaUrls;
	}

	public void setAssocMediaUrls(String assocMediaUrls) {
		this.assocMediaUrls = assocMediaUrls;
	}

	public String getContent() {
		return this.content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContentSourceUrl() {
		return this.contentSourceUrl;
	}

	public void setContentSourceUrl(String contentSourceUrl) {
		this.contentSourceUrl = contentSourceUrl;
	}

	public static Creator<SquareNewsModel> getCreator() {
		return CREATOR;
	}
	
    /**
     * Passes coverPicUrl through ImageUtils.coverUrl, while getCoverPicUrl returns the raw value.
     * setCoverPicUrl should be given the raw value so the transform is applied only once.
     */
    public String getCoverCoverPicUrl() {
        return ImageUtils.coverUrl(coverPicUrl);
    }

	public String getCoverPicUrl() {
		return coverPicUrl;
	}

	public void setCoverPicUrl(String coverPicUrl) {
		this.coverPicUrl = coverPicUrl;
	}

	public String getAssocMediaIds() {
		return assocMediaIds;
	}

	public void setAssocMediaIds(String assocMediaIds) {
		this.assocMediaIds = assocMediaIds;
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

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(author);
		out.writeString(title);
		out.writeString(digest);
		out.writeString(assocMediaUrls);
		out.writeString(content);
		out.writeString(contentSourceUrl);
		out.writeString(coverPicUrl);
		out.writeString(assocMediaIds);
		// The lists are written in the order voice, others, video, which differs from their
		// declaration order. The parcel constructor reads them in this same order.
		out.writeTypedList(voiceMediaList);
		out.writeTypedList(othersMediaList);
		out.writeTypedList(videoMediaList);
	}

	private SquareNewsModel(Parcel in) {
		this.author = in.readString();
		this.title = in.readString();
		this.digest = in.readString();
		this.assocMediaUrls = in.readString();
		this.content = in.readString();
		this.contentSourceUrl = in.readString();
		this.coverPicUrl = in.readString();
		this.assocMediaIds = in.readString();
		// Each list is created here before readTypedList fills it, so after unparceling all three
		// fields are non-null. A model built with the no-argument constructor holds null lists
		// instead.
		this.voiceMediaList = new ArrayList<>();
		in.readTypedList(this.voiceMediaList,AudioModel.CREATOR);
		this.othersMediaList = new ArrayList<>();
		in.readTypedList(this.othersMediaList,AudioModel.CREATOR);
		this.videoMediaList = new ArrayList<>();
		in.readTypedList(this.videoMediaList,AudioModel.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<SquareNewsModel> CREATOR = new Creator<SquareNewsModel>() {
		@Override
		public SquareNewsModel createFromParcel(Parcel in) {
			return new SquareNewsModel(in);
		}

		@Override
		public SquareNewsModel[] newArray(int size) {
			return new SquareNewsModel[size];
		}
	};

	/**
	 * Splits assocMediaUrls on commas: "a.jpg,b.jpg" gives ["a.jpg", "b.jpg"]. String.split drops
	 * trailing empty entries, so "a.jpg," gives ["a.jpg"], and surrounding spaces are kept. Null
	 * or empty input returns an empty, modifiable ArrayList. A non-empty result comes from
	 * Arrays.asList, which is fixed-size, so add or remove on it throws
	 * UnsupportedOperationException.
	 */
	public List<String> getPicList() {
		List<String> list = new ArrayList<>();
		if (!TextUtils.isEmpty(assocMediaUrls)) {
			String[] arr = assocMediaUrls.split(",");
			if (arr != null && arr.length > 0) {
				list = Arrays.asList(arr);
			}
		}
		return list;
	}
}
