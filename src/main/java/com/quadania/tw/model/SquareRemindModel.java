/*
 * Describes one recorded operation: the operator, a long timestamp and an operation type string,
 * plus the ids, image, abstract, content, type, category and company of the item it touched.
 * Instances pass between Android components as a Parcelable, and the parcel constructor reads the
 * thirteen fields in the order writeToParcel writes them. isPraise is the only derived value, and
 * toString prints every parceled field.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class SquareRemindModel implements Parcelable {
    // 操作者名字
    private String operatorName;
    // 操作着头像
    private String operatorAvatar;
    // 操作发生的时间
    private long operationTime;
    // 操作类型（赞，回复，评论）
    private String operationType;
    //产品专区ID
    private String squareId;
    //评论ID
    private String commentId;
    //回复ID
    private String replyId;
    //产品专区头像
    private String squareEdgeGraph;
    //产品专区摘要
    private String squareAbstrt;
    //评论和回复的内容
    private String content;
    //产品专区类型
    private String themeType;
    //分类
    private String category;
    //公司id
    private String companyId;
    //评论
    private final String COMMENT = "COMMENT";
    // 赞
    private final String PRAISE = "PRAISE";
    // 回复
    private final String REPLY = "REPLY";



    /**
     * Leaves all fields null and operationTime at 0, so isPraise returns false.
     */
    public SquareRemindModel() {
    }

    /**
     * Reads the thirteen fields in writeToParcel's order. The three type constants are not
     * parceled, because final instance fields are set by their initializers on every construction,
     * including this one.
     */
    private SquareRemindModel(Parcel in) {
        operatorName = in.readString();
        operatorAvatar = in.readString();
        operationTime = in.readLong();
        operationType = in.readString();
        squareId=in.readString();
        commentId=in.readString();
        replyId=in.readString();
        squareEdgeGraph=in.readString();
        squareAbstrt=in.readString();
        content=in.readString();
        themeType = in.readString();
        category=in.readString();
        companyId=in.readString();

    }

    public String getOperatorName() {
        return operatorName;
    }

    public String getOperatorAvatar() {
        return operatorAvatar;
    }

    /**
     * Operation time is a long here, unlike the String dtstamp in SquarePraisersModel.
     */
    public long getOperationTime() {
        return operationTime;
    }

    public String getSquareId() {
        return squareId;
    }

    public String getCommentId() {
        return commentId;
    }

    public String getReplyId() {
        return replyId;
    }

    public String getThemeType() {
        return themeType;
    }

    public void setThemeType(String themeType) {
        this.themeType = themeType;
    }

    public String getSquareEdgeGraph() {
        return squareEdgeGraph;
    }

    public String getContent() {
        return content;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public void setOperatorAvatar(String operatorAvatar) {
        this.operatorAvatar = operatorAvatar;
    }

    public void setOperationTime(long operationTime) {
        this.operationTime = operationTime;
    }

    public void setSquareId(String squareId) {
        this.squareId = squareId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }

    public void setSquareEdgeGraph(String squareEdgeGraph) {
        this.squareEdgeGraph = squareEdgeGraph;
    }

    public String getSquareAbstrt() {
        return squareAbstrt;
    }

    public void setSquareAbstrt(String squareAbstrt) {
        this.squareAbstrt = squareAbstrt;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getOperationType() {
        return operationType;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }

    /**
     * True only for an exact, case-sensitive match with "PRAISE", so null, empty, "praise" and
     * "COMMENT" all give false. The isEmpty check handles null before equals is called on
     * operationType.
     */
    public boolean isPraise() {
        return !TextUtils.isEmpty(this.operationType) && this.operationType.equals(PRAISE);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes operationTime as a long between the operator fields and operationType. Moving any
     * write requires the same move in the private constructor, or later strings come back in the
     * wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(operatorName);
        dest.writeString(operatorAvatar);
        dest.writeLong(operationTime);
        dest.writeString(operationType);
        dest.writeString(squareId);
        dest.writeString(commentId);
        dest.writeString(replyId);
        dest.writeString(squareEdgeGraph);
        dest.writeString(squareAbstrt);
        dest.writeString(content);
        dest.writeString(themeType);
        dest.writeString(category);
        dest.writeString(companyId);
    }

    /**
     * Prints all thirteen parceled fields, quoting the strings so that null shows as 'null' and an
     * empty value as ''. The type constants are left out.
     */
    @Override
    public String toString() {
        return "SquareRemindModel{" +
                "operatorName='" + operatorName + '\'' +
                ", operatorAvatar='" + operatorAvatar + '\'' +
                ", operationTime=" + operationTime +
                ", operationType='" + operationType + '\'' +
                ", squareId='" + squareId + '\'' +
                ", commentId='" + commentId + '\'' +
                ", replyId='" + replyId + '\'' +
                ", squareEdgeGraph='" + squareEdgeGraph + '\'' +
                ", squareAbstrt='" + squareAbstrt + '\'' +
                ", content='" + content + '\'' +
                ", themeType='" + themeType + '\'' +
                ", category='" + category + '\'' +
                ", companyId='" + companyId + '\'' +
                '}';
    }

    /**
     * Android calls createFromParcel to rebuild an instance through the private constructor.
     * newArray only allocates an array of nulls.
     */
    public static final Creator<SquareRemindModel> CREATOR = new Creator<SquareRemindModel>() {
        @Override
        public SquareRemindModel createFromParcel(Parcel in) {
            return new SquareRemindModel(in);
        }

        @Override
        public SquareRemindModel[] newArray(int size) {
            return new SquareRemindModel[size];
        }
    };

}
