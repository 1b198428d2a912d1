/*
 * Holds one item to be forwarded into a chat as text, an image, a file, a card, audio or video,
 * and turns it into a ChatMessageModel. The static factories build these items from CollectModel
 * records or MyFileModel entries. A collected item that already has an IM file id leaves type
 * unset; instead it carries a ready messageModel with sendMessage set to true. For other items,
 * callers use toChatMessageModel, analyzeMessageModel, or the getMessageContent and
 * getMessageContentType pair, and each of these switches on type. Instances move between
 * components as Parcelable, so the field order in the parcel constructor and in writeToParcel must
 * stay in step.
 */
package com.quadania.tw.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.quadania.tw.R;
import com.quadania.tw.persistent.obj.ChatMessageModel;
import com.quadania.tw.persistent.obj.MessageBase;
import com.quadania.tw.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 发送到 ， 将数据库的数据转换为要发送的数据（公共数据模型类）
 */
public class SendToModel implements Parcelable {

    /**
     * Values for type. toChatMessageModel, getMessageContent and getMessageContentType switch on
     * these, and the field default of 0 matches none of them.
     */
    public static final int SEND_TO_TYPE_TXT = 1;
    public static final int SEND_TO_TYPE_IMG = 2;
    public static final int SEND_TO_TYPE_FILE = 3;
    public static final int SEND_TO_TYPE_CARD = 4;
    public static final int SEND_TO_TYPE_AUDIO = 5;
    public static final int SEND_TO_TYPE_VIDEO = 6;

    /**
     * One of the SEND_TO_TYPE_* values, or 0 when never set. It stays 0 for collected items that
     * are sent as a prebuilt messageModel.
     */
    private int type;
    private String text;
    /**
     * Content for IMG items; toChatMessageModel also uses it as the thumbnail URL for VIDEO items.
     */
    private String imageUri;
    /**
     * Content for FILE, VIDEO and AUDIO items. The collect factory fills it from the record's
     * getImageUrl value.
     */
    private String fileUri;
    private ChatCardModel card;
    /**
     * Prebuilt message to send when sendMessage is true. It is filled either by the collect
     * factory for IM files or by analyzeMessageModel.
     */
    private ChatMessageModel messageModel;
    private String fileName;
    /**
     * Set to true when messageModel holds a message; nothing in this class sets it back to false.
     */
    private boolean sendMessage;

    public SendToModel() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. card and messageModel are
     * nested Parcelables, so each needs its own class loader, and the boolean comes back from a
     * single byte.
     */
    protected SendToModel(Parcel in) {
        type = in.readInt();
        text = in.readString();
        imageUri = in.readString();
        fileUri = in.readString();
        card = in.readParcelable(ChatCardModel.class.getClassLoader());
        messageModel = in.readParcelable(ChatMessageModel.class.getClassLoader());
        fileName = in.readString();
        sendMessage = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(text);
        dest.writeString(imageUri);
        dest.writeString(fileUri);
        dest.writeParcelable(card, flags);
        dest.writeParcelable(messageModel, flags);
        dest.writeString(fileName);
        // Stores the boolean as one byte, 1 or 0, to match the != 0 test in the parcel
        // constructor.
        dest.writeByte((byte) (sendMessage ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SendToModel> CREATOR = new Creator<SendToModel>() {
        @Override
        public SendToModel createFromParcel(Parcel in) {
            return new SendToModel(in);
        }

        @Override
        public SendToModel[] newArray(int size) {
            return new SendToModel[size];
        }
    };

    /**
     * 将收藏记录转化为可发送信息
     */
    public static SendToModel generateSendToModelFromCollect(CollectModel cm, Context context) {
        // A null record yields null, so the list factory can return null elements.
        if (cm == null) return null;

        SendToModel sendToModel = new SendToModel();

        // fileName is copied for every favourite type, including types that no branch below
        // matches.
        sendToModel.setFileName(cm.getFileName());

        // Built up front, but only attached in the IM-file branches. The other branches leave the
        // model's messageModel null.
        ChatMessageModel messageModel = new ChatMessageModel();

        // Branches on the favourite type string. An unmatched type returns a model whose type
        // stays 0 and which carries only fileName.
        if ("SQUARE".equals(cm.getFavouriteType())) {
            sendToModel.setType(SEND_TO_TYPE_CARD);

            context.getResources().getString(R.string.chat_msg_card_activity_title);
            // The theme type picks the card's display title. An unknown or null theme type falls
            // back to the article title, the same as ARTICLE.
            String themeTypeName;
            if ("ACTIVITY".equals(cm.getThemeType())) {
                themeTypeName = context.getResources().getString(R.string.chat_msg_card_activity_title);
            } else if ("ARTICLE".equals(cm.getThemeType())) {
                themeTypeName = context.getResources().getString(R.string.chat_msg_card_article_title);
            } else if ("SURVEY".equals(cm.getThemeType())) {
                themeTypeName = context.getResources().getString(R.string.chat_msg_card_vote_title);
            } else {
                themeTypeName = context.getResources().getString(R.string.chat_msg_card_article_title);
            }

            ChatCardModel card = ChatCardModel.newSquareInstance(
                    cm.getSquareId(),cm.getCategory(),cm.getCompanyId(),
                    cm.getThemeType(),themeTypeName,cm.getTitle(),cm.getEdgeGraphOrgUrl());
            sendToModel.setCard(card);
        } else if ("IMAGE".equals(cm.getFavouriteType())) {
            // Without an IM file id, the image goes out by URL as an IMG item. With an id, the id
            // becomes the content of an image message and type is left at 0.
            if (TextUtils.isEmpty(cm.getImFileId())) {
                sendToModel.setType(SEND_TO_TYPE_IMG);
                sendToModel.setImageUri(cm.getImageUrl());
            } else {// im文件
                messageModel.setContent(cm.getImFileId());
                messageModel.setContentType(MessageBase.MSG_TYPE_IMG);

                sendToModel.setSendMessage(true);
                sendToModel.setMessageModel(messageModel);
            }
        } else if ("NEWS".equals(cm.getFavouriteType())) {
            sendToModel.setType(SEND_TO_TYPE_CARD);

            // A news record becomes a web-link card built from its URL, summary and external
            // image, titled with the link string.
            String cardName = context.getResources().getString(R.string.chat_msg_card_link_title);

            ChatCardModel card = ChatCardModel.newWebUrlInstance(cm.getUrl(),
                    cardName, cm.getSummary(),
                    cm.getExtImageUrl());
            sendToModel.setCard(card);
        } else if ("FILE".equals(cm.getFavouriteType())) {
            // File, video and voice records all read their location from getImageUrl; none of them
            // has a separate file URL here.
            if (TextUtils.isEmpty(cm.getImFileId())) {
                sendToModel.setType(SEND_TO_TYPE_FILE);
                LogUtils.d("fileUrl:"+ cm.getImageUrl());
                sendToModel.setFileUri(cm.getImageUrl());
            } else {
                messageModel.setContent(cm.getImFileId());
                messageModel.setContentType(MessageBase.MSG_TYPE_FILETRANSFER);
                // Keeps the record's file name on the prebuilt message, just as toChatMessageModel
                // does for FILE items.
                messageModel.setLocalFileName(cm.getFileName());

                sendToModel.setSendMessage(true);
                sendToModel.setMessageModel(messageModel);

            }
        } else if ("VIDEO".equals(cm.getFavouriteType())) {
            if (TextUtils.isEmpty(cm.getImFileId())) {
                sendToModel.setType(SEND_TO_TYPE_VIDEO);
                LogUtils.d("fileUrl:"+ cm.getImageUrl());
                sendToModel.setFileUri(cm.getImageUrl());

            } else {
                messageModel.setContent(cm.getImFileId());
                messageModel.setContentType(MessageBase.MSG_TYPE_VIDEO);
                // Video IM messages also take the record's getVideoFirstImage value as their
                // thumbnail URL.
                messageModel.setVideoThumbUrl(cm.getVideoFirstImage());

                sendToModel.setSendMessage(true);
                sendToModel.setMessageModel(messageModel);
            }
        } else if ("VOICE".equals(cm.getFavouriteType())) {
            if (TextUtils.isEmpty(cm.getImFileId())) {
                sendToModel.setType(SEND_TO_TYPE_AUDIO);
                LogUtils.d("fileUrl:"+ cm.getImageUrl());
                sendToModel.setFileUri(cm.getImageUrl());

            } else {
                messageModel.setContent(cm.getImFileId());
                messageModel.setContentType(MessageBase.MSG_TYPE_AUDIO);

                sendToModel.setSendMessage(true);
                sendToModel.setMessageModel(messageModel);
            }
        }
        return sendToModel;
    }

    /**
     * 将收藏记录转化为可发送信息
     */
    public static ArrayList<SendToModel> generateSendToModelFromCollectList(List<CollectModel> cmList, Context context) {
        // The output keeps the input order and size, one entry per record, with null entries for
        // null records. A null cmList throws NullPointerException in the loop.
        ArrayList<SendToModel> result = new ArrayList<>();

        for (CollectModel cm : cmList) {
            result.add(generateSendToModelFromCollect(cm, context));
        }

        return result;
    }

    public boolean isSendMessage() {
        return sendMessage;
    }

    public void setSendMessage(boolean sendMessage) {
        this.sendMessage = sendMessage;
    }

    public ChatMessageModel getMessageModel() {
        return messageModel;
    }

    public void setMessageModel(ChatMessageModel messageModel) {
        this.messageModel = messageModel;
    }


    /**
     * Maps each file straight to a model. The name serves as both text and fileName, and both the
     * file path and the image URL are kept.
     */
    public static ArrayList<SendToModel> generateSendToModelFromMyFileModel(List<MyFileModel> cfList) {
        ArrayList<SendToModel> result = new ArrayList<>();
        for (MyFileModel cm : cfList) {
            SendToModel sendToModel = new SendToModel();
            sendToModel.setFileUri(cm.getFilePath());
            sendToModel.setImageUri(cm.getImageUrl());
            sendToModel.setText(cm.getName());
            // getFileType must therefore already return a SEND_TO_TYPE_* value for the
            // switch-based methods to recognise the item.
            sendToModel.setType(cm.getFileType());//这里的类型是已经确定好的，不需要重新确定
            sendToModel.setFileName(cm.getName());

            result.add(sendToModel);
        }
        return result;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImageUri() {
        return imageUri;
    }

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }

    public String getFileUri() {
        return fileUri;
    }

    public void setFileUri(String fileUri) {
        this.fileUri = fileUri;
    }

    public ChatCardModel getCard() {
        return card;
    }

    public void setCard(ChatCardModel card) {
        this.card = card;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public String toString() {
        return "SendToModel{" +
                "type=" + type +
                ", text='" + text + '\'' +
                ", imageUri='" + imageUri + '\'' +
                ", fileUri='" + fileUri + '\'' +
                ", card=" + card +
                ", fileName='" + fileName + '\'' +
                '}';
    }

    /**
     * 将收藏信息转换为可发送信息。
     */
    public ChatMessageModel toChatMessageModel() {
        // Builds a new message from the current fields. AUDIO and the unset type 0 fall to default
        // and return null, so callers must check. CARD needs a non-null card, because its JSON
        // form becomes the content.
        ChatMessageModel chatMessage = new ChatMessageModel();

        switch (type) {
            case SEND_TO_TYPE_TXT:
                chatMessage.setContent(text);
                chatMessage.setContentType(MessageBase.MSG_TYPE_TXT);
                break;
            case SEND_TO_TYPE_FILE:
                chatMessage.setContent(fileUri);
                chatMessage.setContentType(MessageBase.MSG_TYPE_FILETRANSFER);
                chatMessage.setLocalFileName(fileName);
                break;
            case SEND_TO_TYPE_IMG:
                chatMessage.setContent(imageUri);
                chatMessage.setContentType(MessageBase.MSG_TYPE_IMG);
                break;
            case SEND_TO_TYPE_CARD:
                chatMessage.setContent(card.toJsonString());
                chatMessage.setContentType(MessageBase.MSG_TYPE_CUSTOM);
                break;
            case SEND_TO_TYPE_VIDEO:
                // VIDEO uses imageUri as the thumbnail and fileUri as the content.
                chatMessage.setVideoThumbUrl(imageUri);
                chatMessage.setContent(fileUri);
                chatMessage.setContentType(MessageBase.MSG_TYPE_VIDEO);
                break;
            default:
                chatMessage = null;
        }
        return chatMessage;
    }

    public void analyzeMessageModel() {
        // Replaces any messageModel already present, including one set by
        // generateSendToModelFromCollect. When the conversion returns null, messageModel becomes
        // null while sendMessage keeps its earlier value.
        messageModel = toChatMessageModel();

        if (messageModel != null) {
            setSendMessage(true);
        }
    }

    /**
     * Covers TXT, IMG, CARD and FILE only; VIDEO, AUDIO and type 0 return null. For example, a
     * FILE item whose fileUri is "a.pdf" returns "a.pdf" unchanged.
     */
    public String getMessageContent() {
        String result = null;
        switch (type) {
            case SEND_TO_TYPE_TXT:
                result = text;
                break;
            case SEND_TO_TYPE_IMG:
                result = imageUri;
                break;
            case SEND_TO_TYPE_CARD:
                result = card.toJsonString();
                break;
            case SEND_TO_TYPE_FILE:
                result = fileUri;
                break;
        }
        return result;
    }

    public int getMessageContentType() {
        // Returns 0 for types without a mapping (VIDEO, AUDIO and unset), which are the same cases
        // where getMessageContent returns null.
        int result = 0;
        switch (type) {
            case SEND_TO_TYPE_TXT:
                result = MessageBase.MSG_TYPE_TXT;
                break;
            case SEND_TO_TYPE_IMG:
                result = MessageBase.MSG_TYPE_IMG;
                break;
            case SEND_TO_TYPE_CARD:
                result = MessageBase.MSG_TYPE_CUSTOM;
                break;
            case SEND_TO_TYPE_FILE:
                result = MessageBase.MSG_TYPE_FILETRANSFER;
                break;
        }
        return result;
    }
}
