/*
 * Holds one attachment of any supported kind, with an int type deciding which fields matter. Files
 * and media use titles, addresses and a file size; articles use category, company and theme;
 * locations use a name, an address and two coordinates. The attachment moves between components
 * through a Parcel and leaves in two outward forms: comma-joined location strings for create and
 * edit, and a JSONObject of ten selected fields. Nothing checks that the fields fit the type, so
 * each output reads whatever is stored.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One attachment added to a task, report, article or summary: a video, task, file, article, link,
 * voice, diary or location (type 0 to 7, see CommonAddUtils).
 */
public class CommonAddModel implements Parcelable {

    private String id;
    private String uuid;
    /**
     * No code in this class checks the range of type. Any int is stored, parcelled and put into
     * the JSON as it is.
     */
    private int type;
    private String title;
    private String url;
    private String fileSize;
    /**
     * iconId is parcelled with the other fields but left out of getJson.
     */
    private int iconId;
    private String mediaType;
    private String mediaIcon;
    private String imgUrl;
    private String createUserName;
    private String category;
    private String companyId;
    private String themeType;
    private String locationName;
    private String locationAddress;
    /**
     * locationX and locationY are doubles, so an unset coordinate is 0.0 and appears as 0.0 in the
     * location strings.
     */
    private double locationX;
    private double locationY;

    public CommonAddModel() {
    }

    /**
     * Reads in writeToParcel order: two strings, the int type, three strings, the int iconId, nine
     * strings, then two doubles. Ints and doubles sit between the strings, so reordering either
     * method would read raw bytes as the wrong types.
     */
    protected CommonAddModel(Parcel in) {
        id = in.readString();
        uuid = in.readString();
        type = in.readInt();
        title = in.readString();
        url = in.readString();
        fileSize = in.readString();
        iconId = in.readInt();
        mediaType = in.readString();
        mediaIcon = in.readString();
        imgUrl = in.readString();
        createUserName = in.readString();
        category = in.readString();
        companyId = in.readString();
        themeType = in.readString();
        locationName = in.readString();
        locationAddress = in.readString();
        locationX = in.readDouble();
        locationY = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(uuid);
        dest.writeInt(type);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(fileSize);
        dest.writeInt(iconId);
        dest.writeString(mediaType);
        dest.writeString(mediaIcon);
        dest.writeString(imgUrl);
        dest.writeString(createUserName);
        dest.writeString(category);
        dest.writeString(companyId);
        dest.writeString(themeType);
        dest.writeString(locationName);
        dest.writeString(locationAddress);
        dest.writeDouble(locationX);
        dest.writeDouble(locationY);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CommonAddModel> CREATOR = new Creator<CommonAddModel>() {
        @Override
        public CommonAddModel createFromParcel(Parcel in) {
            return new CommonAddModel(in);
        }

        @Override
        public CommonAddModel[] newArray(int size) {
            return new CommonAddModel[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getMediaIcon() {
        return mediaIcon;
    }

    public void setMediaIcon(String mediaIcon) {
        this.mediaIcon = mediaIcon;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getCreateUserName() {
        return createUserName;
    }

    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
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

    public String getThemeType() {
        return themeType;
    }

    public void setThemeType(String themeType) {
        this.themeType = themeType;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getLocationAddress() {
        return locationAddress;
    }

    public void setLocationAddress(String locationAddress) {
        this.locationAddress = locationAddress;
    }

    public double getLocationX() {
        return locationX;
    }

    public void setLocationX(double locationX) {
        this.locationX = locationX;
    }

    public double getLocationY() {
        return locationY;
    }

    public void setLocationY(double locationY) {
        this.locationY = locationY;
    }

    /**
     * A location as written for a new one: name, address, longitude and latitude.
     */
    public String getStringDoCreate() {
        // Built by string concatenation, so a null name or address appears as null and the doubles
        // use Double.toString. For example, name Park, address Main St, X 121.5 and Y 31.25 give
        // Park,Main St,121.5,31.25.
        return locationName + "," + locationAddress + "," + locationX + "," + locationY;
    }

    /**
     * A location as written for an existing one: its uuid, then the create form.
     */
    public String getStringDoEdit() {
        // Puts the uuid in front of the create form, so the example above with uuid a1 becomes
        // a1,Park,Main St,121.5,31.25. A null uuid gives a leading null.
        return uuid + "," + getStringDoCreate();
    }

    /**
     * The attachment as the server takes it in a commonFiles list.
     */
    public JSONObject getJson() {
        // Only ten fields go into the object. iconId, mediaIcon, imgUrl, createUserName and the
        // four location fields are not included.
        JSONObject o = new JSONObject();
        try {
            // In Android's org.json, put with a null value removes the key. Unset string fields
            // are therefore absent from the object rather than present as null.
            o.put("id", id);
            o.put("uuid", uuid);
            // type is put as a JSON number, not a string.
            o.put("type", type);
            o.put("title", title);
            o.put("url", url);
            o.put("fileSize", fileSize);
            o.put("mediaType", mediaType);
            o.put("category", category);
            o.put("companyId", companyId);
            o.put("themeType", themeType);
        } catch (JSONException e) {
            // On JSONException the stack trace is printed, and the object is returned with
            // whatever keys were put before the failure.
            e.printStackTrace();
        }
        return o;
    }
}
