/*
 * Holds one conversation's batch of messages as Gson fills it from the record_type and recordArray
 * keys, and turns it into chat messages ready to store. getMessages is the main path. Its first
 * pass marks every message read and gives each one a session and type from recordType; system
 * records go through putNotifText2Message to decode their JSON notice. Its second pass then tidies
 * file, size and content fields. Messages are changed in place, so the list handed out is the one
 * this object holds, and the object can also travel through a Parcel.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.quadania.tw.persistent.obj.ChatMessageModel;
import com.quadania.tw.utils.LogUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMChatModel implements Parcelable{
    /**
     * These three values are compared with recordType in getMessages. Private and group records
     * take parter as their session id, while system records get their session from the decoded
     * notice.
     */
    public static final String RECORD_TYPE_PRIVATE = "7";
    public static final String RECORD_TYPE_GROUP = "8";
    public static final String RECORD_TYPE_SYS = "3";


    /**
     * Copied onto each message as its session id for private and group records; system records do
     * not use it.
     */
    private String parter;
    @SerializedName("record_type")
    private String recordType;
    private String group;
    @SerializedName("recordArray")
    private List<ChatMsgModel> messageList;


    /**
     * Reads fields in exactly the order writeToParcel writes them, so a change to one method must
     * be made in the other. Afterwards messageList is always a fresh non-null list.
     */
    public IMChatModel(Parcel in) {
        parter = in.readString();
        recordType = in.readString();
        group = in.readString();
        messageList = new ArrayList<ChatMsgModel>();
        in.readTypedList(messageList, ChatMsgModel.CREATOR);
    }

    public IMChatModel() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(parter);
        dest.writeString(recordType);
        dest.writeString(group);
        dest.writeTypedList(messageList);
    }

    public static final Creator<IMChatModel> CREATOR = new Creator<IMChatModel>() {
        @Override
        public IMChatModel createFromParcel(Parcel in) {
            return new IMChatModel(in);
        }

        @Override
        public IMChatModel[] newArray(int size) {
            return new IMChatModel[size];
        }
    };

    public String getParter() {
        return parter;
    }

    public void setParter(String parter) {
        this.parter = parter;
    }

    public String getRecordType() {
        return recordType;
    }

    public void setRecordType(String recordType) {
        this.recordType = recordType;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public List<ChatMsgModel> getMessageList() {
        return messageList;
    }

    public void setMessageList(List<ChatMsgModel> messageList) {
        this.messageList = messageList;
    }

    /**
     * Sets read to 1 on each message; a null or empty list is left as it is.
     */
    public void setReaded() {
        if (messageList == null || messageList.size() == 0) {
            return;
        }
        for (ChatMessageModel m : messageList) {
            m.setRead(1);
        }
    }

    /**
     * Returns null for a null or empty list. Otherwise it returns the held list itself after
     * changing each element in place, so callers and this object share the same message objects.
     * mineId is used only for system records, and it must be non-null when one of them is a type
     * 23 notice that has a group.
     */
    public List<ChatMsgModel> getMessages(String mineId) {
        if (messageList == null || messageList.size() == 0) {
            return null;
        }
        for (ChatMsgModel m : messageList) {
            // 设置为已读
            m.setRead(1);
            // A record whose type matches none of the three constants is only marked read in this
            // loop.
            if (RECORD_TYPE_PRIVATE.equals(recordType)) {
                m.setSessionId(parter);
                m.setType(RECORD_TYPE_PRIVATE);
            } else if (RECORD_TYPE_GROUP.equals(recordType)) {
                m.setSessionId(parter);
                m.setType(RECORD_TYPE_GROUP);
            } else if (RECORD_TYPE_SYS.equals(recordType)) {
                // If the notice fails to decode or parse, the system message keeps its fields,
                // apart from read, which was set to 1 just above.
                putNotifText2Message(m.getNotifyText(), m, mineId);
            }
        }


        // Runs after the first loop so that content types set there, such as 5 for cards built
        // from system notices, are seen by the checks below.
        for (ChatMsgModel m : messageList) {
            if (m.getFileAttr() != null) {
                m.setLocalFileName(m.getFileAttr().fileName);
            }
            // imgOri falls back to 0 when the message has no file attribute.
            m.setImgOri(m.getFileAttr() == null ? 0 : m.getFileAttr().imageType);
            m.setVideoThumbUrl(m.getVideoThumbUrl());
            // Runs before the content type 5 check, so an intercepted message becomes type 7 and
            // skips the decoding below.
            if (1 == m.getAbortFlag()) {
                // 拦截处理
                m.setContentType(7);
            }
            if (5 == m.getContentType()) {
                String text = m.getContent();
                try {
                    // The content is replaced only when the URL-decoded text parses as a JSON
                    // object. Text that decodes to plain words fails the parse and keeps its
                    // original content, and so does text that fails to decode.
                    text = URLDecoder.decode(text, "utf-8");
                    new JSONObject(text);
                    m.setContent(text);
                } catch (Exception e) {
                    m.setContent(m.getContent());
                }
            }

            if (3 == m.getContentType() || 2 == m.getContentType()) {
                // For content types 2 and 3, a zero size takes the file attribute's size, so size
                // 0 with an attribute size of 2048 becomes 2048. A non-zero size, or a message
                // with no file attribute, keeps its own size.
                m.setSizeInfo(m.getSizeInfo() == 0 && m.getFileAttr() != null ? m.getFileAttr().sizeInfo : m.getSizeInfo());
            }
        }

        return messageList;
    }

    /**
     * Rewrites m from a URL-encoded JSON notice, branching on the notice's "type" field: "21"
     * builds a card message, "23" a group message holding either text or its first image, and "1"
     * a plain group text. Decode and parse errors are logged and return with m unchanged, and any
     * other type also leaves m unchanged.
     */
    private void putNotifText2Message(String notifText, ChatMessageModel m, String mineId) {
        try {
            notifText = URLDecoder.decode(notifText, "utf-8");
        } catch (Exception e) {
            LogUtils.e(e.toString());
            return;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(notifText);
        } catch (JSONException e) {
            LogUtils.e("get msg error:" + e.toString());
            return;
        }
        String type = jsonObject.optString("type");
        if ("21".equals(type)) {
            m.setSessionId(jsonObject.optString("groupId"));
            m.setTimeStamp(jsonObject.optLong("timeStamp"));
            int cardType = jsonObject.optInt("cardType");
            String userId = jsonObject.optString("userId");
            String userName = jsonObject.optString("userName");
            String commentId = jsonObject.optString("commentId");
            String replyId = jsonObject.optString("replyId");
            String actionTitle = jsonObject.optString("remark");
            int isDeleted = jsonObject.optInt("isDeleted", 0);
            String action = jsonObject.optString("action");
            String remindMsg = "";
            ChatCardModel cardModel = new ChatCardModel();
            ChatSysCardModel sysCardModle = new ChatSysCardModel();
            cardModel.setType(cardType);
            sysCardModle.setCardType(cardType);
            sysCardModle.setCommentId(commentId);
            sysCardModle.setReplyId(replyId);
            sysCardModle.setAction(action);

            // CREATE and UPLOAD_FILE count as creations. For them the remind text is the user name
            // joined to the remark with no separator, so "Lee" and "added a file" give "Leeadded a
            // file". For other actions it is the card's own title.
            boolean isCreate = false;
            if ("CREATE".equals(action) || "UPLOAD_FILE".equals(action)) {
                isCreate = true;
            }

            Gson gson = new Gson();
            // Each case parses the whole notice into the matching card class and stores that card
            // on both models. A cardType with no case sets no card and leaves the remind text
            // empty, but both models are still serialized below.
            switch (cardType) {
                case ChatCardModel.TYPE_SQUARE:
                    CardSquare cardSquare = gson.fromJson(jsonObject.toString(), CardSquare.class);
                    remindMsg = isCreate ? userName + actionTitle : cardSquare.getTitle();
                    cardModel.setRemindMsg(remindMsg);
                    cardModel.setSquare(cardSquare);
                    sysCardModle.setRemindMsg(remindMsg);
                    sysCardModle.setSquare(cardSquare);
                    break;
                case ChatCardModel.TYPE_TASK:
                    CardTask cardTask = gson.fromJson(jsonObject.toString(), CardTask.class);
                    remindMsg = isCreate ? userName + actionTitle : cardTask.getTitle();
                    cardModel.setRemindMsg(remindMsg);
                    cardModel.setTask(cardTask);
                    sysCardModle.setRemindMsg(remindMsg);
                    sysCardModle.setTask(cardTask);
                    break;
                case ChatCardModel.TYPE_FILE:
                    CardFile cardFile = gson.fromJson(jsonObject.toString(), CardFile.class);
                    remindMsg = isCreate ? userName + actionTitle : cardFile.getTitle();
                    cardModel.setRemindMsg(remindMsg);
                    cardModel.setFile(cardFile);
                    sysCardModle.setRemindMsg(remindMsg);
                    sysCardModle.setFile(cardFile);
                    break;
                case ChatCardModel.TYPE_REPORT_DEMAND:
                    CardReportDemand cardReportDemand = gson.fromJson(jsonObject.toString(), CardReportDemand.class);
                    remindMsg = isCreate ? userName + actionTitle : cardReportDemand.getTitle();
                    cardModel.setRemindMsg(remindMsg);
                    cardModel.setReportDemand(cardReportDemand);
                    sysCardModle.setRemindMsg(remindMsg);
                    sysCardModle.setReportDemand(cardReportDemand);
                    break;
                case ChatCardModel.TYPE_SIGN_DEMAND:
                    CardSignDemand cardSignDemand = gson.fromJson(jsonObject.toString(), CardSignDemand.class);
                    remindMsg = isCreate ? userName + actionTitle : cardSignDemand.getTitle();
                    cardModel.setRemindMsg(remindMsg);
                    cardModel.setSignDemand(cardSignDemand);
                    sysCardModle.setRemindMsg(remindMsg);
                    sysCardModle.setSignDemand(cardSignDemand);
                    break;
            }
            cardModel.setIsDeleted(isDeleted);
            cardModel.setSysPattern(true);
            // Only the value 1 counts as deleted on the system card, while the card model keeps
            // the raw integer.
            sysCardModle.setIsDeleted(isDeleted == 1 ? true : false);

            // A creation is stored as the card model, with the notice's userId as sender.
            // Otherwise the system card model is stored and the sender is left as it was. Either
            // way the message becomes a group message of content type 5.
            if (isCreate) {
                m.setContent(gson.toJson(cardModel));
                m.setSenderId(userId);
            } else {
                m.setContent(gson.toJson(sysCardModle));
            }
            m.setType(RECORD_TYPE_GROUP);
            m.setContentType(5);

        } else if ("23".equals(type)) {
            Gson gson = new Gson();
            // Without a "group" object the whole type 23 branch is skipped and m keeps its fields.
            JSONObject JSONGroup = jsonObject.optJSONObject("group");
            GroupModel gModel = null;
            if (JSONGroup != null) {
                gModel = gson.fromJson(jsonObject.optJSONObject("group").toString(), GroupModel.class);
            }
            if (gModel != null) {
                String message = null;
                String pushContent = null;
                String optId = jsonObject.optString("optId");
                long timeStamp = jsonObject.optLong("timeStamp");
                JSONArray arr = jsonObject.optJSONArray("medias");
                // Only the first media entry is used. If its url is empty, the content and content
                // type stay as they were and the push content stays null.
                if (arr != null && arr.length() > 0) {
                    try {
                        JSONObject obj = arr.getJSONObject(0);
                        String url = obj.optString("url");
                        if (!TextUtils.isEmpty(url)) {
                            CardMix cardMix = new CardMix();
                            cardMix.setContentType(2);
                            cardMix.setFodderImgUrl(url);
                            ChatCardModel model = new ChatCardModel();
                            model.setMsg(cardMix);
                            model.setContentType(ChatCardModel.CONTENT_TYPE_IMG);
                            model.setType(ChatCardModel.TYPE_MIX);
                            m.setContent(model.toJsonString());
                            m.setContentType(5);
                            // For an image the push content is this fixed label rather than
                            // message text.
                            pushContent = "图片";
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    message = jsonObject.optString("message");
                    m.setContent(message);
                    m.setContentType(1);
                    pushContent = message;
                }

                m.setPushTitle(gModel.getName());
                m.setPushContent(pushContent);
                m.setSenderId(optId);
                m.setSessionId(gModel.getId());
                m.setTimeStamp(timeStamp);
                m.setType(RECORD_TYPE_GROUP);
                // Resets read to 0, overriding the 1 set in getMessages. It goes back to 1 only
                // when the operator is the current user, so the user's own group messages count as
                // read.
                m.setRead(0);
                if (mineId.equals(optId)) {
                    m.setRead(1);
                }
            }

        } else if ("1".equals(type)) {
            Gson gson = new Gson();
            // As with type 23, without a "group" object m is left as it was.
            JSONObject JSONGroup = jsonObject.optJSONObject("group");
            GroupModel gModel = JSONGroup == null ? null : gson.fromJson(JSONGroup.toString(), GroupModel.class);
            if (gModel != null) {
                String message = jsonObject.optString("message");
                String optId = jsonObject.optString("optId");
                // An empty message leaves m unchanged even when the group is present.
                if (!TextUtils.isEmpty(message)) {
                    m.setContent(message);
                    m.setSessionId(gModel.getId());
                    m.setTimeStamp(jsonObject.optLong("timeStamp"));
                    m.setType(RECORD_TYPE_GROUP);
                    m.setRead(1);
                }
            }
        }
    }


}
