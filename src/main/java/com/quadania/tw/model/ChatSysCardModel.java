/*
 * Holds a card generated by a system action. cardType says which of the five payload fields
 * applies, using the same numbers ChatCardModel uses for those card kinds. action holds one of the
 * ACTION_ string codes. The class has no parsing or parceling of its own; its state is plain
 * fields reached through getters and setters.
 */
package com.quadania.tw.model;

/**
 * 所有系统动作生成的卡片
 */
public class ChatSysCardModel {

    /**
     * Codes for cardType. Each equals the ChatCardModel constant of the same name (2, 3, 8, 10,
     * 11), so values can be compared across both classes.
     */
    public static final int TYPE_TASK = 2;
    public static final int TYPE_SQUARE = 3;
    public static final int TYPE_FILE = 8;
    /** 汇报需求卡片 */
    public static final int TYPE_REPORT_DEMAND = 10;
    /** 签到需求卡片 */
    public static final int TYPE_SIGN_DEMAND = 11;

    /**
     * Values for the action field. They are plain uppercase strings, not an enum, so the field can
     * also hold any other string.
     */
    public static final String ACTION_CREATE = "CREATE";
    public static final String ACTION_FINISH = "FINISH";
    public static final String ACTION_COMMENT = "COMMENT";
    public static final String ACTION_REMIND = "REMIND";
    public static final String ACTION_UPLOAD_FILE = "UPLOAD_FILE";
    /**
     * Payload fields; cardType tells a reader which one to use.
     */
    private CardTask task;
    private CardSquare square;
    private CardFile file;
    private CardReportDemand reportDemand;
    private CardSignDemand signDemand;
    /**
     * Holds one of the TYPE_ codes above.
     */
    private int cardType;
    private String userId;
    private String userName;
    private String remindMsg;
    /**
     * A boolean here, unlike ChatCardModel's int isDeleted.
     */
    private boolean isDeleted;
    private String replyId;
    private String commentId;
    private String action;

    public CardTask getTask() {
        return task;
    }

    public void setTask(CardTask task) {
        this.task = task;
    }

    public CardSquare getSquare() {
        return square;
    }

    public void setSquare(CardSquare square) {
        this.square = square;
    }


    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }


    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getRemindMsg() {
        return remindMsg;
    }

    public void setRemindMsg(String remindMsg) {
        this.remindMsg = remindMsg;
    }

    /**
     * Boolean getter that reads the isDeleted field.
     */
    public boolean isDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public CardFile getFile() {
        return file;
    }

    public void setFile(CardFile file) {
        this.file = file;
    }

    public String getReplyId() {
        return replyId;
    }

    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }


    public CardReportDemand getReportDemand() {
        return reportDemand;
    }

    public void setReportDemand(CardReportDemand reportDemand) {
        this.reportDemand = reportDemand;
    }

    public CardSignDemand getSignDemand() {
        return signDemand;
    }

    public void setSignDemand(CardSignDemand signDemand) {
        this.signDemand = signDemand;
    }

    /**
     * Writes the same isDeleted field as setIsDeleted, so calling either one has the same effect.
     */
    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * Strings are printed in quotes; nested payloads are printed through their own toString.
     */
    @Override
    public String toString() {
        return "ChatSysCardModel{" +
                "task=" + task +
                ", square=" + square +
                ", file=" + file +
                ", cardType=" + cardType +
                ", userId='" + userId + '\'' +
                ", userName='" + userName + '\'' +
                ", remindMsg='" + remindMsg + '\'' +
                ", isDeleted=" + isDeleted +
                ", replyId='" + replyId + '\'' +
                ", commentId='" + commentId + '\'' +
                '}';
    }

}
