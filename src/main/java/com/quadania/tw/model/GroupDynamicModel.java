/*
 * Holds one group dynamic entry: an int card type; ids for the target, comment, reply and company;
 * square category and theme strings; a title, content and creation time. Beyond its accessors,
 * genCollectModel builds a CollectModel from the entry. It copies targetId, title and createTime
 * into the id, file name and creation time, and always sets the favourite type to "FILE".
 */
package com.quadania.tw.model;

/**
 * One entry of a group's dynamic list: a card of some type (task, square, file, report...) with
 * its target.
 */
public class GroupDynamicModel {

    /**
     * A plain int. This class does not check its range and does not use it anywhere.
     */
    private int cardType;
    private String targetId;
    private String commentId;
    private String replyId;
    private String companyId;
    private String squareCategory;
    private String squareThemeType;
    private String title;
    private String content;
    private long createTime;

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getReplyId() {
        return replyId;
    }

    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getSquareCategory() {
        return squareCategory;
    }

    public void setSquareCategory(String squareCategory) {
        this.squareCategory = squareCategory;
    }

    public String getSquareThemeType() {
        return squareThemeType;
    }

    public void setSquareThemeType(String squareThemeType) {
        this.squareThemeType = squareThemeType;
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

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * The collect model used to look a file entry up: the target as the group file id.
     */
    public CollectModel genCollectModel() {
        CollectModel collectModel = new CollectModel();
        // targetId and title are copied as they are, null included. commentId, replyId, companyId,
        // the square fields and content are not carried over.
        collectModel.setId(targetId);
        collectModel.setFileName(title);
        // Set no matter what cardType holds; the method never looks at the card type.
        collectModel.setFavouriteType("FILE");
        collectModel.setCreateTime(createTime);
        return collectModel;
    }
}
