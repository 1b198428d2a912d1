package com.quadania.tw.model.file;

import android.os.Parcel;
import android.os.Parcelable;

import com.quadania.tw.R;
import com.quadania.tw.model.AssociatedFileModel;
import com.quadania.tw.utils.FindConstant;

public class FileUploadingModel implements Parcelable {

    private String avatarUrl;
    private String busId;
    private int childBusType;
    private String chileBusTypeStr;
    private String busType;
    private long createTime;
    private String title;
    /**
     * Progress is held as free text rather than as a number.
     */
    private String progress;
    /**
     * Upload status named by the RESULT_* constants below; it stays 0, which is RESULT_FAILURE,
     * until it is set.
     */
    private int result;
    private boolean hasLocal;
    private int damageMark;
    public static final int RESULT_FAILURE = 0;
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_UPLOADING = 2;
    /**
     * Business categories stored in busType; equals and hashCode use this value, so two records
     * with the same busId but different categories stay distinct.
     */
    public static final String BUS_TYPE_TERMINAL_IMAGE = "TERMINAL_IMAGE";
    public static final String BUS_TYPE_TERMINAL_SUPERVISION = "TERMINAL_SUPERVISION";
    public static final String BUS_TYPE_SALE_SIGN = "SALE_SIGN";
    public static final String BUS_TYPE_WORK_SIGN = "WORK_SIGN";
    public static final String BUS_TYPE_TASK = "TASK";
    /**
     * clientId and isMainData are neither written to nor read from the Parcel, so a parcelled copy
     * has them as null and false.
     */
    private String clientId;
    private boolean isMainData;

    public FileUploadingModel() {

    }
    /**
     * Builds an entry for a local record: busId and clientId both take the record's uuid, and the
     * business type picks busType and the icon. A business type that matches none of the branches
     * leaves busType and avatarUrl null, and getMyBusType then returns an empty string.
     */
    public FileUploadingModel(AssociatedFileModel model){
        busId = model.getUuid();
        clientId = model.getUuid();
        title = model.getBusinessName();
        if(FindConstant.ASSOCIATED_FILE_TASK_CREATE.equals(model.getBusinessType())){
            busType = BUS_TYPE_TASK;
            avatarUrl = "drawable://"+R.drawable.ic_agency_task_pressed;
        }else if(FindConstant.ASSOCIATED_FILE_PHOTO_REPORT.equals(model.getBusinessType())){
            busType = BUS_TYPE_TERMINAL_IMAGE;
            avatarUrl = "drawable://"+R.drawable.ic_file_terminal_report_pressed;
        }else if(FindConstant.ASSOCIATED_FILE_SIGN_IN.equals(model.getBusinessType())){
            busType = BUS_TYPE_SALE_SIGN;
            // Sign-in records choose their icon by exact title match; any other title, including
            // null, falls back to the generic sign icon.
            if ("终端拜访".equals(title)) {
                avatarUrl = "drawable://"+R.drawable.ic_file_visit_btn_pressed;
            } else if ("终端督查".equals(title)) {
                avatarUrl = "drawable://"+R.drawable.ic_file_superviseterminalview_pressed;
            }else if ("总部督查".equals(title)) {
                avatarUrl = "drawable://"+ R.drawable.ic_file_superviseview_pressed;
            } else if ("户外上报".equals(title)) {
                avatarUrl = "drawable://"+ R.drawable.ic_file_report_pressed;;
            }else if ("终端巡查".equals(title)) {
                avatarUrl = "drawable://"+ R.drawable.ic_file_report_pressed;;
            }else {
               avatarUrl = "drawable://"+R.drawable.ic_file_sign_pressed;;
            }
        }else if(FindConstant.ASSOCIATED_FILE_TERMINAL_SUPERVISION.equals(model.getBusinessType())){
            busType = BUS_TYPE_TERMINAL_SUPERVISION;
            avatarUrl = "drawable://"+R.drawable.ic_file_superviseterminalview_pressed;
        }else if(FindConstant.ASSOCIATED_FILE_TERMINAL_PATROL.equals(model.getBusinessType())){
            // Patrol records share BUS_TYPE_SALE_SIGN with sign-ins, so getMyBusType can tell them
            // apart only by the patrol title; a patrol record with any other title maps back as a
            // sign-in.
            busType = BUS_TYPE_SALE_SIGN;
            avatarUrl = "drawable://"+R.drawable.ic_file_report_pressed;;
        }
        createTime = Long.valueOf(model.getBusinessDate());
        hasLocal = true;
    }
    /**
     * Reads fields in the exact order writeToParcel writes them, so adding or reordering a field
     * means changing both methods together.
     */
    protected FileUploadingModel(Parcel in) {
        avatarUrl = in.readString();
        busId = in.readString();
        childBusType = in.readInt();
        chileBusTypeStr = in.readString();
        busType = in.readString();
        createTime = in.readLong();
        title = in.readString();
        progress = in.readString();
        result = in.readInt();
        // The boolean travels as a byte, 1 for true and 0 for false, matching writeToParcel.
        hasLocal = in.readByte() != 0;
        damageMark = in.readInt();
    }

    public int getDamageMark() {
        return damageMark;
    }

    public void setDamageMark(int damageMark) {
        this.damageMark = damageMark;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(avatarUrl);
        dest.writeString(busId);
        dest.writeInt(childBusType);
        dest.writeString(chileBusTypeStr);
        dest.writeString(busType);
        dest.writeLong(createTime);
        dest.writeString(title);
        dest.writeString(progress);
        dest.writeInt(result);
        dest.writeByte((byte) (hasLocal ? 1 : 0));
        dest.writeInt(damageMark);
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcelable framework uses this static CREATOR to rebuild single instances and arrays
     * from a Parcel.
     */
    public static final Creator<FileUploadingModel> CREATOR = new Creator<FileUploadingModel>() {
        @Override
        public FileUploadingModel createFromParcel(Parcel in) {
            return new FileUploadingModel(in);
        }

        @Override
        public FileUploadingModel[] newArray(int size) {
            return new FileUploadingModel[size];
        }
    };

    /**
     * Reverses the constructor's mapping from busType back to a business-type constant. For
     * example, busType SALE_SIGN with title "终端巡查" gives ASSOCIATED_FILE_TERMINAL_PATROL, the same
     * busType with title "终端拜访" gives ASSOCIATED_FILE_SIGN_IN, and a null or unknown busType gives
     * an empty string.
     */
    public String getMyBusType(){
        return BUS_TYPE_TASK.equals(busType)?FindConstant.ASSOCIATED_FILE_TASK_CREATE:
                BUS_TYPE_TERMINAL_IMAGE.equals(busType)?FindConstant.ASSOCIATED_FILE_PHOTO_REPORT:
                        BUS_TYPE_SALE_SIGN.equals(busType)?
                                "终端巡查".equals(title)?FindConstant.ASSOCIATED_FILE_TERMINAL_PATROL:
                                        FindConstant.ASSOCIATED_FILE_SIGN_IN:
                                BUS_TYPE_TERMINAL_SUPERVISION.equals(busType)?FindConstant.ASSOCIATED_FILE_TERMINAL_SUPERVISION:
                                        "";
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getBusId() {
        return busId;
    }

    public void setBusId(String busId) {
        this.busId = busId;
    }

    public int getChildBusType() {
        return childBusType;
    }

    public void setChildBusType(int childBusType) {
        this.childBusType = childBusType;
    }

    public String getBusType() {
        return busType;
    }

    public void setBusType(String busType) {
        this.busType = busType;
    }

    public String getChileBusTypeStr() {
        return chileBusTypeStr;
    }

    public void setChileBusTypeStr(String chileBusTypeStr) {
        this.chileBusTypeStr = chileBusTypeStr;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isHasLocal() {
        return hasLocal;
    }

    public void setHasLocal(boolean hasLocal) {
        this.hasLocal = hasLocal;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public boolean isMainData() {
        return isMainData;
    }

    public void setMainData(boolean mainData) {
        isMainData = mainData;
    }

    /**
     * Two entries are equal when both busType and busId match. If this instance's busType or busId
     * is null, the result is false whatever the other object holds.
     */
    @Override
    public boolean equals(Object o) {
        if(o instanceof FileUploadingModel){
            FileUploadingModel m = (FileUploadingModel) o;
            return busType!=null &&
                    busType.equals(m.getBusType()) &&
                    busId != null &&
                    busId.equals(m.getBusId());
        }
        return false;
    }

    /**
     * Combines the same two fields as equals, counting null as 0: hash = 31 * hash(busType) +
     * hash(busId), so equal entries share a hash.
     */
    @Override
    public int hashCode() {
        int h = busType != null ? busType.hashCode() : 0;
        return 31 * h + (busId != null ? busId.hashCode() : 0);
    }

    /**
     * clientId and isMainData are left out of the text.
     */
    @Override
    public String toString() {
        return "FileUploadingModel{" +
                "avatarUrl='" + avatarUrl + '\'' +
                ", busId='" + busId + '\'' +
                ", childBusType=" + childBusType +
                ", chileBusTypeStr='" + chileBusTypeStr + '\'' +
                ", busType='" + busType + '\'' +
                ", createTime=" + createTime +
                ", title='" + title + '\'' +
                ", progress='" + progress + '\'' +
                ", result=" + result +
                ", hasLocal=" + hasLocal +
                ", damageMark=" + damageMark +
                '}';
    }
}
