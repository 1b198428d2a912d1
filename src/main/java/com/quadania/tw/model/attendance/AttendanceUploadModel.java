/*
 * Collects one attendance sign event for upload. It records where the event came from (client,
 * user ids, actual and target coordinates with addresses, network type and accuracy), which shift
 * or object it targets, and its timing, result, remark and attached media names. Callers fill it
 * through setters, may pass it between components as a Parcelable, and call getJson to build the
 * request body. getJson reshapes some fields on the way out: startTime becomes a formatted date,
 * endTime is sent empty, and an empty mediaNames is dropped. getMediaNameList splits the
 * comma-joined media names back into a list.
 */
package com.quadania.tw.model.attendance;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.quadania.tw.utils.DateUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceUploadModel implements Parcelable {
    private String clientId;
    private int behaviorType;
    /**
     * startTime and endTime are longs in the same unit as System.currentTimeMillis, because
     * getJson substitutes the current time when startTime is not positive.
     */
    private long startTime;
    private long endTime;
    /**
     * The coordinate pairs are doubles. org.json rejects NaN or infinite doubles, so such a value
     * ends getJson's filling early.
     */
    private double actualAddressX;
    private double actualAddressY;
    private String actualAddressDesc;

    private String behaviorObjectShiftid;
    private String behaviorObjectShiftName;
    private String behaviorObjectId;
    private String behaviorObjectName;

    private double behaviorObjectX;
    private double behaviorObjectY;
    private String behaviorObjectAddress;
    private String netWorkType;
    private String remark;
    private String saleDailyBehaviorId;
    private int busType;
    private int positionAccuracy;
    private String createUserId;
    private String updateUserId;
    private String behaviorResult;
    /**
     * Holds file names joined by commas. getMediaNameList splits it, and getJson sends it only
     * when it is non-empty.
     */
    private String mediaNames;
    private String upload;
    private String doSignDate;
    private String attendanceAddress;

    /**
     * Callers fill the model through setters after this constructor. Numbers start at 0 and
     * strings at null, and getJson handles those defaults as noted there.
     */
    public AttendanceUploadModel() {
    }

    /**
     * Used by CREATOR. It reads all 26 fields in writeToParcel's order, with each value type
     * matching the write call at the same position.
     */
    protected AttendanceUploadModel(Parcel in) {
        clientId = in.readString();
        behaviorType = in.readInt();
        startTime = in.readLong();
        endTime = in.readLong();

        actualAddressX = in.readDouble();
        actualAddressY = in.readDouble();
        actualAddressDesc = in.readString();
        behaviorObjectShiftid = in.readString();
        behaviorObjectShiftName = in.readString();
        behaviorObjectId = in.readString();
        behaviorObjectName = in.readString();

        behaviorObjectX = in.readDouble();
        behaviorObjectY = in.readDouble();
        behaviorObjectAddress = in.readString();
        netWorkType = in.readString();
        remark = in.readString();
        saleDailyBehaviorId = in.readString();
        busType = in.readInt();
        positionAccuracy = in.readInt();
        createUserId = in.readString();
        updateUserId = in.readString();
        behaviorResult = in.readString();
        mediaNames = in.readString();
        upload = in.readString();
        doSignDate = in.readString();
        attendanceAddress = in.readString();
    }

    /**
     * CREATOR is the static hook Android uses to rebuild instances through the Parcel constructor,
     * and newArray supplies typed arrays.
     */
    public static final Creator<AttendanceUploadModel> CREATOR = new Creator<AttendanceUploadModel>() {
        @Override
        public AttendanceUploadModel createFromParcel(Parcel in) {
            return new AttendanceUploadModel(in);
        }

        @Override
        public AttendanceUploadModel[] newArray(int size) {
            return new AttendanceUploadModel[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    /**
     * This class writes to a Parcel, and the Parcel constructor used by CREATOR reads the stream
     * back. Any reader must follow this order: string, int, two longs, two
     * doubles, and so on.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(clientId);
        out.writeInt(behaviorType);
        out.writeLong(startTime);
        out.writeLong(endTime);

        out.writeDouble(actualAddressX);
        out.writeDouble(actualAddressY);
        out.writeString(actualAddressDesc);
        out.writeString(behaviorObjectShiftid);
        out.writeString(behaviorObjectShiftName);
        out.writeString(behaviorObjectId);
        out.writeString(behaviorObjectName);

        out.writeDouble(behaviorObjectX);
        out.writeDouble(behaviorObjectY);
        out.writeString(behaviorObjectAddress);
        out.writeString(netWorkType);
        out.writeString(remark);
        out.writeString(saleDailyBehaviorId);
        out.writeInt(busType);
        out.writeInt(positionAccuracy);
        out.writeString(createUserId);
        out.writeString(updateUserId);
        out.writeString(behaviorResult);
        // mediaNames is parcelled as the single joined string, not as a list, so getMediaNameList
        // behaves the same after unparcelling.
        out.writeString(mediaNames);
        out.writeString(upload);
        out.writeString(doSignDate);
        out.writeString(attendanceAddress);
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }


    public int getBehaviorType() {
        return behaviorType;
    }

    public void setBehaviorType(int behaviorType) {
        this.behaviorType = behaviorType;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public double getActualAddressX() {
        return actualAddressX;
    }

    public void setActualAddressX(double actualAddressX) {
        this.actualAddressX = actualAddressX;
    }

    public double getActualAddressY() {
        return actualAddressY;
    }

    public void setActualAddressY(double actualAddressY) {
        this.actualAddressY = actualAddressY;
    }

    public String getActualAddressDesc() {
        return actualAddressDesc;
    }

    public void setActualAddressDesc(String actualAddressDesc) {
        this.actualAddressDesc = actualAddressDesc;
    }

    public String getBehaviorObjectShiftid() {
        return behaviorObjectShiftid;
    }

    public void setBehaviorObjectShiftid(String behaviorObjectShiftid) {
        this.behaviorObjectShiftid = behaviorObjectShiftid;
    }

    public String getBehaviorObjectShiftName() {
        return behaviorObjectShiftName;
    }

    public void setBehaviorObjectShiftName(String behaviorObjectShiftName) {
        this.behaviorObjectShiftName = behaviorObjectShiftName;
    }

    public String getBehaviorObjectId() {
        return behaviorObjectId;
    }

    public void setBehaviorObjectId(String behaviorObjectId) {
        this.behaviorObjectId = behaviorObjectId;
    }

    public String getBehaviorObjectName() {
        return behaviorObjectName;
    }

    public void setBehaviorObjectName(String behaviorObjectName) {
        this.behaviorObjectName = behaviorObjectName;
    }

    public double getBehaviorObjectX() {
        return behaviorObjectX;
    }

    public void setBehaviorObjectX(double behaviorObjectX) {
        this.behaviorObjectX = behaviorObjectX;
    }

    public double getBehaviorObjectY() {
        return behaviorObjectY;
    }

    public void setBehaviorObjectY(double behaviorObjectY) {
        this.behaviorObjectY = behaviorObjectY;
    }

    public String getBehaviorObjectAddress() {
        return behaviorObjectAddress;
    }

    public void setBehaviorObjectAddress(String behaviorObjectAddress) {
        this.behaviorObjectAddress = behaviorObjectAddress;
    }

    public String getNetWorkType() {
        return netWorkType;
    }

    public void setNetWorkType(String netWorkType) {
        this.netWorkType = netWorkType;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSaleDailyBehaviorId() {
        return saleDailyBehaviorId;
    }

    public void setSaleDailyBehaviorId(String saleDailyBehaviorId) {
        this.saleDailyBehaviorId = saleDailyBehaviorId;
    }

    public int getBusType() {
        return busType;
    }

    public void setBusType(int busType) {
        this.busType = busType;
    }

    public int getPositionAccuracy() {
        return positionAccuracy;
    }

    public void setPositionAccuracy(int positionAccuracy) {
        this.positionAccuracy = positionAccuracy;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    public String getUpdateUserId() {
        return updateUserId;
    }

    public void setUpdateUserId(String updateUserId) {
        this.updateUserId = updateUserId;
    }

    public String getBehaviorResult() {
        return behaviorResult;
    }

    public void setBehaviorResult(String behaviorResult) {
        this.behaviorResult = behaviorResult;
    }

    public String getMediaNames() {
        return mediaNames;
    }

    public void setMediaNames(String mediaNames) {
        this.mediaNames = mediaNames;
    }

    public String getUpload() {
        return upload;
    }

    public void setUpload(String upload) {
        this.upload = upload;
    }

    public String getDoSignDate() {
        return doSignDate;
    }

    public void setDoSignDate(String doSignDate) {
        this.doSignDate = doSignDate;
    }

    public String getAttendanceAddress() {
        return attendanceAddress;
    }

    public void setAttendanceAddress(String attendanceAddress) {
        this.attendanceAddress = attendanceAddress;
    }

    /**
     * Builds the request body field by field, using keys that match the field names. Any
     * JSONException is printed and swallowed, so the caller gets a partly filled object rather
     * than null.
     */
    public JSONObject getJson() {
        JSONObject json = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key instead of storing JSON null, so
            // every String field left null is absent from the output.
            json.put("clientId", clientId);
            json.put("behaviorType", behaviorType);
            // A non-positive startTime, such as the default 0, is replaced by the moment getJson
            // runs, so the payload always carries a formatted start time.
            if (startTime > 0) {
                json.put("startTime", DateUtils.getFormatDataThree(startTime));
            } else {
                json.put("startTime", DateUtils.getFormatDataThree(System.currentTimeMillis()));
            }
            // This key is always an empty string. The endTime field is not read here, so setting
            // it only affects the parcelled form.
            json.put("endTime", "");
            // A NaN or infinite coordinate makes put throw JSONException, which jumps to the catch
            // and leaves out every later key.
            json.put("actualAddressX", actualAddressX);
            json.put("actualAddressY", actualAddressY);
            json.put("actualAddressDesc", actualAddressDesc);

            json.put("behaviorObjectShiftid", behaviorObjectShiftid);
            json.put("behaviorObjectShiftName", behaviorObjectShiftName);
            json.put("behaviorObjectId", behaviorObjectId);
            json.put("behaviorObjectName", behaviorObjectName);

            json.put("behaviorObjectX", behaviorObjectX);
            json.put("behaviorObjectY", behaviorObjectY);
            json.put("behaviorObjectAddress", behaviorObjectAddress);
            json.put("netWorkType", netWorkType);
            json.put("remark", remark);
            json.put("saleDailyBehaviorId", saleDailyBehaviorId);
            json.put("busType", busType);
            json.put("positionAccuracy", positionAccuracy);
            json.put("createUserId", createUserId);
            json.put("updateUserId", updateUserId);

            json.put("behaviorResult", behaviorResult);
            // The TextUtils check keeps an empty string out of the output as well; a null would
            // already be removed by put.
            if (!TextUtils.isEmpty(mediaNames)) {
                json.put("mediaNames", mediaNames);
            }
            json.put("upload", upload);
            json.put("doSignDate",doSignDate);
            json.put("attendanceAddress",attendanceAddress);
        } catch (JSONException e) {
            // The exception is only logged, so the caller gets whatever keys were put before the
            // failure and is not told about it.
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Never returns null: a null or empty mediaNames gives an empty list. String.split drops
     * trailing empty pieces but keeps inner ones, so "a.jpg,,b.jpg," gives [a.jpg, "", b.jpg];
     * spaces around names are kept.
     */
    public ArrayList<String> getMediaNameList(){
        ArrayList<String> listData = new ArrayList<String>();
        if (!TextUtils.isEmpty(mediaNames)){
            String[] arr = mediaNames.split(",");
            // Copying into a new ArrayList lets callers add or remove entries without changing
            // mediaNames.
            for (int i = 0;i < arr.length;i++){
                listData.add(arr[i]);
            }
        }
        return listData;
    }
}
