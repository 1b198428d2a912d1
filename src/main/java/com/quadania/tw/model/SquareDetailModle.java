/*
 * Holds one item of the square feed as a mutable bean and passes it between Android components as
 * a Parcelable. It can also build such items from AchieveModel and RememberModel lists. The parcel
 * constructor and writeToParcel must walk the same field sequence, so any field that is added or
 * moved has to change in both places together. Plain getters and setters expose the fields. Only
 * the edge-graph getter transforms its value, through ImageUtils, and getJson exports a three-key
 * summary.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.quadania.tw.model.message.RememberModel;
import com.quadania.tw.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SquareDetailModle implements Parcelable {

    private String abstrt;
    private String comentCnt;
    /**
     * Numeric creation time. Both converters fill it from their date getters, and it is parceled
     * as a long.
     */
    private long createDatetime;
    private String dsId;
    private String fromWho;
    private boolean hotspot;
    private String id;
    private String lastUpdateDatetime;
    private String mondo;
    private String mondoPicUrl;
    private String praiseCnt;
    private String themeType;
    private String title;
    private String recommendGrade;
    private String hotGrade;

    //产品专区
    private String senderAvatarUrl;
    private String category;
    // 是否精华
    private boolean distillate;
    // 精华权重
    private String distilateWeight;
    // 发送者ID
    private String senderId;
    //头像
    private String edgeGraphUrl;
    private String topicId;
    private String companyId;
    private String topicName;
    private String uName;
    private int headerId;
    private int hasMore;
    private String distillateType;
    /**
     * This is separate from the String field distilateWeight above. The two differ by one letter
     * and by type, each has its own getter and setter, and both are parceled.
     */
    private int distillateWeight;
    /**
     * A long timestamp kept alongside the String lastUpdateDatetime. The two are set
     * independently, and neither is derived from the other here.
     */
    private long newLastUpdateTime;
    private boolean attchmentFlag;
    /**
     * Stays null unless it is set, because the no-argument constructor leaves it and groupList
     * unset. convertFromAchieveModel fills it from AchieveModel.getImageUrls.
     */
    private ArrayList<String> imageUrls;
    private String groupId;
    private String groupName;
    private ArrayList<GroupModel> groupList;


    /**
     * Sets the thirteen original String fields to empty strings, so a caller reading them after
     * plain construction gets "" rather than null. Every later field, such as senderAvatarUrl,
     * topicId or imageUrls, still starts as null, false or 0.
     */
    public SquareDetailModle() {
        abstrt = "";
        comentCnt = "";
        dsId = "";
        fromWho = "";
        id = "";
        lastUpdateDatetime = "";
        mondo = "";
        mondoPicUrl = "";
        praiseCnt = "";
        themeType = "";
        title = "";
        recommendGrade = "";
        hotGrade = "";
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A Parcel carries no field
     * names, so one swapped or missing read shifts every later value into the wrong field. Each
     * boolean comes back from a single byte, where any nonzero value means true.
     */
    protected SquareDetailModle(Parcel in) {
        abstrt = in.readString();
        comentCnt = in.readString();
        createDatetime = in.readLong();
        dsId = in.readString();
        fromWho = in.readString();
        hotspot = in.readByte() != 0;
        id = in.readString();
        lastUpdateDatetime = in.readString();
        mondo = in.readString();
        mondoPicUrl = in.readString();
        praiseCnt = in.readString();
        themeType = in.readString();
        title = in.readString();
        recommendGrade = in.readString();
        hotGrade = in.readString();
        senderAvatarUrl=in.readString();
        category=in.readString();
        distillate=in.readByte()!=0;
        distilateWeight=in.readString();
        senderId=in.readString();
        edgeGraphUrl = in.readString();
        topicId = in.readString();
        companyId = in.readString();
        topicName = in.readString();
        newLastUpdateTime = in.readLong();
        distillateType = in.readString();
        distillateWeight = in.readInt();
        uName = in.readString();
        headerId = in.readInt();
        hasMore = in.readInt();
        attchmentFlag = in.readByte() !=0;
        imageUrls = in.createStringArrayList();
        groupId = in.readString();
        groupName = in.readString();
        // Rebuilt element by element through GroupModel.CREATOR, so GroupModel must parcel itself
        // consistently for this last read to line up.
        groupList = in.createTypedArrayList(GroupModel.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(abstrt);
        dest.writeString(comentCnt);
        dest.writeLong(createDatetime);
        dest.writeString(dsId);
        dest.writeString(fromWho);
        dest.writeByte((byte) (hotspot ? 1 : 0));
        dest.writeString(id);
        dest.writeString(lastUpdateDatetime);
        dest.writeString(mondo);
        dest.writeString(mondoPicUrl);
        dest.writeString(praiseCnt);
        dest.writeString(themeType);
        dest.writeString(title);
        dest.writeString(recommendGrade);
        dest.writeString(hotGrade);
        dest.writeString(senderAvatarUrl);
        dest.writeString(category);
        dest.writeByte((byte) (distillate?1:0));
        dest.writeString(distilateWeight);
        dest.writeString(senderId);
        dest.writeString(edgeGraphUrl);
        dest.writeString(topicId);
        dest.writeString(companyId);
        dest.writeString(topicName);
        dest.writeLong(newLastUpdateTime);
        dest.writeString(distillateType);
        dest.writeInt(distillateWeight);
        dest.writeString(uName);
        dest.writeInt(headerId);
        dest.writeInt(hasMore);
        dest.writeByte((byte) (attchmentFlag ? 1 : 0));
        dest.writeStringList(imageUrls);
        dest.writeString(groupId);
        dest.writeString(groupName);
        dest.writeTypedList(groupList);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android calls createFromParcel to rebuild an instance through the protected parcel
     * constructor. newArray only allocates an array of nulls of the requested size.
     */
    public static final Creator<SquareDetailModle> CREATOR = new Creator<SquareDetailModle>() {
        @Override
        public SquareDetailModle createFromParcel(Parcel in) {
            return new SquareDetailModle(in);
        }

        @Override
        public SquareDetailModle[] newArray(int size) {
            return new SquareDetailModle[size];
        }
    };

    public String getuName() {
        return uName;
    }

    public void setuName(String uName) {
        this.uName = uName;
    }

    public String getDistillateType() {
        return distillateType;
    }

    public void setDistillateType(String distillateType) {
        this.distillateType = distillateType;
    }

    public int getDistillateWeight() {
        return distillateWeight;
    }

    public void setDistillateWeight(int distillateWeight) {
        this.distillateWeight = distillateWeight;
    }

    public long getNewLastUpdateTime() {
        return newLastUpdateTime;
    }

    public void setNewLastUpdateTime(long newLastUpdateTime) {
        this.newLastUpdateTime = newLastUpdateTime;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    /**
     * Returns the stored value passed through ImageUtils.edgeUrl, while getOrgEdgeGrapUrl returns
     * it untouched. When copying between models, use the raw getter:
     * setEdgeGraphUrl(getEdgeGraphUrl()) would store the already transformed value, and the next
     * read would transform it again.
     */
    public String getEdgeGraphUrl() {
        return ImageUtils.edgeUrl(edgeGraphUrl);
    }
    public String getOrgEdgeGrapUrl() {
        return edgeGraphUrl;
    }

    public void setEdgeGraphUrl(String edgeGraphUrl) {
        this.edgeGraphUrl = edgeGraphUrl;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public boolean isDistillate() {
        return distillate;
    }

    public void setDistillate(boolean distillate) {
        this.distillate = distillate;
    }

    public String getDistilateWeight() {
        return distilateWeight;
    }

    public void setDistilateWeight(String distilateWeight) {
        this.distilateWeight = distilateWeight;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getRecommendGrade() {
        return recommendGrade;
    }

    public void setRecommendGrade(String recommendGrade) {
        this.recommendGrade = recommendGrade;
    }

    public String getHotGrade() {
        return hotGrade;
    }

    public void setHotGrade(String hotGrade) {
        this.hotGrade = hotGrade;
    }

    public String getAbstrt() {
        return abstrt;
    }

    public void setAbstrt(String abstrt) {
        this.abstrt = abstrt;
    }

    public String getComentCnt() {
        return comentCnt;
    }

    public void setComentCnt(String comentCnt) {
        this.comentCnt = comentCnt;
    }

    public long getCreateDatetime() {
        return createDatetime;
    }

    public void setCreateDatetime(long createDatetime) {
        this.createDatetime = createDatetime;
    }

    public String getDsId() {
        return dsId;
    }

    public void setDsId(String dsId) {
        this.dsId = dsId;
    }

    public String getFromWho() {
        return fromWho;
    }

    public void setFromWho(String fromWho) {
        this.fromWho = fromWho;
    }

    public boolean isHotspot() {
        return hotspot;
    }

    public void setHotspot(boolean hotspot) {
        this.hotspot = hotspot;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLastUpdateDatetime() {
        return lastUpdateDatetime;
    }
    public String getSenderAvatarUrl() {
        return senderAvatarUrl;
    }

    public void setSenderAvatarUrl(String senderAvatarUrl) {
        this.senderAvatarUrl = senderAvatarUrl;
    }

    public void setLastUpdateDatetime(String lastUpdateDatetime) {
        this.lastUpdateDatetime = lastUpdateDatetime;
    }

    public String getMondo() {
        return mondo;
    }

    public void setMondo(String mondo) {
        this.mondo = mondo;
    }

    public String getMondoPicUrl() {
        return mondoPicUrl;
    }

    public void setMondoPicUrl(String mondoPicUrl) {
        this.mondoPicUrl = mondoPicUrl;
    }

    public String getPraiseCnt() {
        return praiseCnt;
    }

    public void setPraiseCnt(String praiseCnt) {
        this.praiseCnt = praiseCnt;
    }

    public String getThemeType() {
        return themeType;
    }

    public void setThemeType(String themeType) {
        this.themeType = themeType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public int getHeaderId() {
        return headerId;
    }

    public void setHeaderId(int headerId) {
        this.headerId = headerId;
    }

    public int getHasMore() {
        return hasMore;
    }

    public void setHasMore(int hasMore) {
        this.hasMore = hasMore;
    }
    public boolean getAttchmentFlag() {
        return attchmentFlag;
    }

    public void setAttchmentFlag(boolean attchmentFlag) {
        this.attchmentFlag = attchmentFlag;
    }

    public ArrayList<String> getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(ArrayList<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public ArrayList<GroupModel> getGroupList() {
        return groupList;
    }

    public void setGroupList(ArrayList<GroupModel> groupList) {
        this.groupList = groupList;
    }
    /**
     * Builds a JSON object holding only abstrt, id and title; no other field is exported. A
     * JSONException is printed and swallowed, so the caller always gets an object back, possibly
     * missing keys that failed to put.
     */
    public JSONObject getJson() {
        JSONObject o = new JSONObject();
        try {
            o.put("abstrt", abstrt);
            o.put("id", id);
            o.put("title", title);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o;
    }

    /**
     * Returns a new list, which is empty rather than null when the input is null or empty. Each
     * AchieveModel becomes one item: uuid goes to id, the user avatar to edgeGraphUrl, text to
     * title, created date to createDatetime, user name to fromWho, user id to topicId, and image
     * URLs to imageUrls. Unmapped fields keep the constructor defaults, so for example abstrt is
     * "" and category is null.
     */
    public static List<SquareDetailModle> convertFromAchieveModel(List<AchieveModel> diaryModels) {
        List<SquareDetailModle> squareDetailModles = new ArrayList<SquareDetailModle>();
        if (diaryModels != null && diaryModels.size() > 0) {
            for (AchieveModel model : diaryModels) {
                SquareDetailModle squareModel = new SquareDetailModle();
                squareModel.setId(model.getUuid());
                squareModel.setEdgeGraphUrl(model.getUserAvatarUrl());
                squareModel.setTitle(model.getText());
                squareModel.setCreateDatetime(model.getCreatedDate());
                squareModel.setFromWho(model.getUserName());
                // The user id lands in topicId, not senderId, so code reading these converted
                // items must look there.
                squareModel.setTopicId(model.getUserId());
                squareModel.setImageUrls(model.getImageUrls());
                squareDetailModles.add(squareModel);
            }
        }
        return squareDetailModles;
    }

    /**
     * Follows the same contract as convertFromAchieveModel: a fresh list, empty for null or empty
     * input, with one item per element. Here the avatar goes to senderAvatarUrl, which leaves
     * edgeGraphUrl null, and neither topicId nor the image list is set.
     */
    public static List<SquareDetailModle> convertFromRememberModel(List<RememberModel> rememberModels) {
        List<SquareDetailModle> squareDetailModles = new ArrayList<SquareDetailModle>();
        if (rememberModels != null && rememberModels.size() > 0) {
            for (RememberModel model : rememberModels) {
                SquareDetailModle squareModel = new SquareDetailModle();
                squareModel.setId(model.getId());
                squareModel.setTitle(model.getTitle());
                squareModel.setCreateDatetime(model.getDate());
                squareModel.setFromWho(model.getUserName());
                squareModel.setSenderAvatarUrl(model.getAvatarUrl());
                squareDetailModles.add(squareModel);
            }
        }
        return squareDetailModles;
    }

}
