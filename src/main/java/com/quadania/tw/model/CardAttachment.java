/*
 * Describes one file attached to a card message: its name, address, sender, content id, an icon
 * resource and a numeric type. typeOf turns a file path into one of the ATTACH_TYPE codes from its
 * extension, and imgResOf turns such a code into a drawable. A caller can therefore go from path
 * to type to icon and store both results with setType and setImgRes. The model also crosses
 * Android components as a Parcelable, serializes itself to JSON with Gson, and converts into a
 * CollectModel.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.quadania.tw.R;
import com.quadania.tw.utils.FileUtils;

/**
 * 卡片消息的附件
 */

public class CardAttachment implements Parcelable {

    /**
     * Type codes kept in type; typeOf produces them and imgResOf maps them to icons.
     */
    public static final int ATTACH_TYPE_AUDIO = 0;
    public static final int ATTACH_TYPE_VIDEO = 1;
    public static final int ATTACH_TYPE_ZIP = 2;
    public static final int ATTACH_TYPE_WORD = 3;
    public static final int ATTACH_TYPE_EXECL = 4;
    public static final int ATTACH_TYPE_PDF = 5;
    public static final int ATTACH_TYPE_PPT = 6;
    public static final int ATTACH_TYPE_TXT = 7;
    public static final int ATTACH_TYPE_IMG = 8;
    public static final int ATTACH_TYPE_URL = 8;

    /**
     * Returned by typeOf when the extension is empty or not listed; imgResOf shows the unknown
     * icon for it.
     */
    public static final int ATTACH_TYPE_UNKNOW = -1;
    public static final Creator<CardAttachment> CREATOR = new Creator<CardAttachment>() {
        @Override
        public CardAttachment[] newArray(int size) {
            return new CardAttachment[size];
        }

        @Override
        public CardAttachment createFromParcel(Parcel source) {
            return new CardAttachment(source);
        }
    };
    private String id;
    private String title;
    /**
     * 图片资源
     */
    private int imgRes;

    /**
     * 文件名称
     */
    private String name;

    /**
     * 附件的url
     */
    private String attachUrl;
    /**
     * 内容id
     */
    private String ccd;

    /**
     * 发送者id
     */
    private String senderId;
    /**
     * 附件类型
     */
    private int type;

    /**
     * Reads string, string, int, four strings, int, the exact order writeToParcel writes them; a
     * change to one method must be made to the other.
     */
    private CardAttachment(Parcel in) {
        id = in.readString();
        title = in.readString();
        imgRes = in.readInt();
        name = in.readString();
        attachUrl = in.readString();
        ccd = in.readString();
        senderId = in.readString();
        type = in.readInt();
    }

    public CardAttachment() {

    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeInt(imgRes);
        dest.writeString(name);
        dest.writeString(attachUrl);
        dest.writeString(ccd);
        dest.writeString(senderId);
        dest.writeInt(type);
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Gson serializes the instance fields by reflection and skips statics such as CREATOR and the
     * type constants. The JSON therefore holds id, title, imgRes, name, attachUrl, ccd, senderId
     * and type; a new Gson is built on each call.
     */
    public String toJsonString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public int getImgRes() {
        return imgRes;
    }

    public String getName() {
        return name;
    }

    public void setImgRes(int imgRes) {
        this.imgRes = imgRes;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAttachUrl() {
        return attachUrl;
    }

    public void setAttachUrl(String attachUrl) {
        this.attachUrl = attachUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCcd() {
        return ccd;
    }

    public void setCcd(String ccd) {
        this.ccd = ccd;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public static int typeOf(String filePath) {
        // The extension comes from FileUtils, and every comparison below ignores case, so an
        // extension of mp3 or Mp3 matches MP3 and gives ATTACH_TYPE_AUDIO, which is 0.
        String extName = FileUtils.getFileExtension(filePath);
        // TextUtils.isEmpty covers both null and empty, so such an extension skips every check and
        // yields ATTACH_TYPE_UNKNOW.
        if (!TextUtils.isEmpty(extName)) {
            if ("DOC".equalsIgnoreCase(extName) || "DOCX".equalsIgnoreCase(extName)) {
                return ATTACH_TYPE_WORD;
            } else if ("PPT".equalsIgnoreCase(extName) || "PPTX".equalsIgnoreCase(extName)) {
                return ATTACH_TYPE_PPT;
            } else if ("XLS".equalsIgnoreCase(extName) || "XLSX".equalsIgnoreCase(extName)) {
                return ATTACH_TYPE_EXECL;
            } else if ("PDF".equalsIgnoreCase(extName)) {
                return ATTACH_TYPE_PDF;
            } else if ("TXT".equalsIgnoreCase(extName)) {
                return ATTACH_TYPE_TXT;
            } else if ("ZIP".equalsIgnoreCase(extName) || "RAR".equalsIgnoreCase(extName)) {
                // RAR archives share the ZIP code, so they get the same icon.
                return ATTACH_TYPE_ZIP;
            } else if ("AAC".equalsIgnoreCase(extName)
                    || "SPX".equalsIgnoreCase(extName)
                    || "M4A".equalsIgnoreCase(extName)
                    || "MP3".equalsIgnoreCase(extName)) {
                return ATTACH_TYPE_AUDIO;
            } else if ("MP4".equalsIgnoreCase(extName)
                    || "AVI".equalsIgnoreCase(extName)
                    || "FLV".equalsIgnoreCase(extName)
                    || "MKV".equalsIgnoreCase(extName)
                    || "MOV".equalsIgnoreCase(extName)
                    || "MPG".equalsIgnoreCase(extName)
                    || "RMVB".equalsIgnoreCase(extName)
                    || "SWF".equalsIgnoreCase(extName)
                    || "VOB".equalsIgnoreCase(extName)
                    || "WMV".equalsIgnoreCase(extName)) {
                return ATTACH_TYPE_VIDEO;
            } else if ("JPG".equalsIgnoreCase(extName)
                    || "PNG".equalsIgnoreCase(extName)
                    || "JPEG".equalsIgnoreCase(extName)
                    || "BMP".equalsIgnoreCase(extName)) {
                // JPG, PNG, JPEG and BMP give ATTACH_TYPE_IMG, which is 8; any other extension,
                // such as GIF, ends at ATTACH_TYPE_UNKNOW.
                return ATTACH_TYPE_IMG;
            }
        }
        return ATTACH_TYPE_UNKNOW;
    }

    public static int imgResOf(int type) {
        // Starts from the unknown icon, so ATTACH_TYPE_UNKNOW and any code without a case below
        // keep it through the empty default branch.
        int imgRes = R.drawable.ic_attach_unknow;
        switch (type) {
            case ATTACH_TYPE_IMG:
                imgRes = R.drawable.ic_attach_img;
                break;
            case ATTACH_TYPE_TXT:
                imgRes = R.drawable.ic_attach_txt;
                break;
            case ATTACH_TYPE_PPT:
                imgRes = R.drawable.ic_attach_ppt;
                break;
            case ATTACH_TYPE_PDF:
                imgRes = R.drawable.ic_attach_pdf;
                break;
            case ATTACH_TYPE_EXECL:
                imgRes = R.drawable.ic_attach_excel;
                break;
            case ATTACH_TYPE_WORD:
                imgRes = R.drawable.ic_attach_word;
                break;
            case ATTACH_TYPE_ZIP:
                imgRes = R.drawable.ic_attach_zip;
                break;
            case ATTACH_TYPE_VIDEO:
                // Video uses the type_video drawable, unlike the ic_attach_ icons of the other
                // cases.
                imgRes = R.drawable.type_video;
                break;
            case ATTACH_TYPE_AUDIO:
                imgRes = R.drawable.ic_attach_audio;
                break;
            default:
                break;
        }


        return imgRes;
    }

    /**
     * 返回收藏对象
     */
    public CollectModel getCollectModel() {
        // Copies a subset of fields. imgRes goes over as its decimal text through string
        // concatenation, senderId as the user id, ccd as the id, name as the file name and
        // attachUrl as the image URL; id, title and type are not carried.
        CollectModel collectModel = new CollectModel();
        collectModel.setIcon(imgRes + "");
        collectModel.setuId(senderId);
        collectModel.setId(ccd);
        collectModel.setFileName(name);
        collectModel.setImageUrl(attachUrl);
        return collectModel;
    }

    @Override
    public String toString() {
        return "CardAttachment{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", imgRes=" + imgRes +
                ", name='" + name + '\'' +
                ", attachUrl='" + attachUrl + '\'' +
                ", ccd='" + ccd + '\'' +
                ", senderId='" + senderId + '\'' +
                ", type=" + type +
                '}';
    }
}
