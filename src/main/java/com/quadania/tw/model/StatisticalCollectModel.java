/*
 * Holds one row of organisation, person and terminal statistics as strings, ints and a single
 * float, and moves it between Android components as a Parcel. Apart from the accessors, the only
 * logic is serialisation. writeToParcel and the Parcel constructor walk all 33 fields in the same
 * fixed order, which differs from declaration order, and CREATOR calls that constructor when a
 * Parcel is unpacked. No field is computed from another: every value comes from a setter or a
 * Parcel, and numeric fields read 0 until set.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

public class StatisticalCollectModel implements Parcelable {

    private String avatarUrl;
    private String curentOrgName;
    private String jobTitle;
    private String department;
    private int patrolNum;
    private int patrolTerminalNum;
    private int patrolUserNum;
    private int sampleFlag;
    private int terminalNum;
    private String name;
    private int longSales;
    /**
     * The only float field. It has two setters, one taking int and one taking float, and is
     * parcelled with writeFloat and readFloat.
     */
    private float ratio;
    /**
     * The num* counters are independent ints. Nothing in this class relates them to each other or
     * to any total, so any sum or consistency check is left to the caller.
     */
    private int num10;
    private int isCompensation;
    private String grade;
    private int num6_10;
    private int num4_5;
    private int unPatrolTerminalNum;
    private int promoteFlag;
    private String parentOrgName;
    private int manageTerminalNum;
    private int empNum;
    private int num1_3;
    private int num0;
    private String centerOrgId;
    private String centerOrgName;
    private String id;
    private String uuid;
    private String userId;
    private String userName;
    private String terminalUuid;
    private String terminalName;
    private String treeName;
    /**
     * Leaves every String null and every number 0; setters fill the object field by field.
     */
    public StatisticalCollectModel() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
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

    public String getTerminalUuid() {
        return terminalUuid;
    }

    public void setTerminalUuid(String terminalUuid) {
        this.terminalUuid = terminalUuid;
    }

    public String getTerminalName() {
        return terminalName;
    }

    public void setTerminalName(String terminalName) {
        this.terminalName = terminalName;
    }

    public int getPatrolNum() {
        return patrolNum;
    }

    public void setPatrolNum(int patrolNum) {
        this.patrolNum = patrolNum;
    }

    public int getTerminalNum() {
        return terminalNum;
    }

    public void setTerminalNum(int terminalNum) {
        this.terminalNum = terminalNum;
    }

    public String getParentOrgName() {
        return parentOrgName;
    }

    public void setParentOrgName(String parentOrgName) {
        this.parentOrgName = parentOrgName;
    }

    public String getCurentOrgName() {
        return curentOrgName;
    }

    public void setCurentOrgName(String curentOrgName) {
        this.curentOrgName = curentOrgName;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public int getSampleFlag() {
        return sampleFlag;
    }

    public void setSampleFlag(int sampleFlag) {
        this.sampleFlag = sampleFlag;
    }

    public int getIsCompensation() {
        return isCompensation;
    }

    public void setIsCompensation(int isCompensation) {
        this.isCompensation = isCompensation;
    }

    public int getLongSales() {
        return longSales;
    }

    public void setLongSales(int longSales) {
        this.longSales = longSales;
    }

    public int getPromoteFlag() {
        return promoteFlag;
    }

    public void setPromoteFlag(int promoteFlag) {
        this.promoteFlag = promoteFlag;
    }

    public int getPatrolUserNum() {
        return patrolUserNum;
    }

    public void setPatrolUserNum(int patrolUserNum) {
        this.patrolUserNum = patrolUserNum;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public int getNum0() {
        return num0;
    }

    public void setNum0(int num0) {
        this.num0 = num0;
    }

    public int getNum1_3() {
        return num1_3;
    }

    public void setNum1_3(int num1_3) {
        this.num1_3 = num1_3;
    }

    public int getNum4_5() {
        return num4_5;
    }

    public void setNum4_5(int num4_5) {
        this.num4_5 = num4_5;
    }

    public int getNum6_10() {
        return num6_10;
    }

    public void setNum6_10(int num6_10) {
        this.num6_10 = num6_10;
    }

    public int getNum10() {
        return num10;
    }

    public void setNum10(int num10) {
        this.num10 = num10;
    }

    public int getManageTerminalNum() {
        return manageTerminalNum;
    }

    public void setManageTerminalNum(int manageTerminalNum) {
        this.manageTerminalNum = manageTerminalNum;
    }

    public String getCenterOrgId() {
        return centerOrgId;
    }

    public void setCenterOrgId(String centerOrgId) {
        this.centerOrgId = centerOrgId;
    }

    public int getEmpNum() {
        return empNum;
    }

    public void setEmpNum(int empNum) {
        this.empNum = empNum;
    }

    public int getUnPatrolTerminalNum() {
        return unPatrolTerminalNum;
    }

    public void setUnPatrolTerminalNum(int unPatrolTerminalNum) {
        this.unPatrolTerminalNum = unPatrolTerminalNum;
    }

    public int getPatrolTerminalNum() {
        return patrolTerminalNum;
    }

    public void setPatrolTerminalNum(int patrolTerminalNum) {
        this.patrolTerminalNum = patrolTerminalNum;
    }

    public float getRatio() {
        return ratio;
    }

    /**
     * An int argument picks this overload and is widened to float, so setRatio(3) stores 3.0f. A
     * float argument such as 0.5f goes to the float overload further down.
     */
    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public String getCenterOrgName() {
        return centerOrgName;
    }

    public void setCenterOrgName(String centerOrgName) {
        this.centerOrgName = centerOrgName;
    }


    /**
     * Float overload. getRatio returns exactly what was stored here or by the int overload.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public String getTreeName() {
        return treeName;
    }

    public void setTreeName(String treeName) {
        this.treeName = treeName;
    }

    /**
     * Must read in the same order, and with the same types, that writeToParcel writes. Parcel data
     * carries no field names. Two swapped reads of the same type silently exchange values, and a
     * string/int mismatch misaligns every field after it.
     */
    protected StatisticalCollectModel(Parcel in) {
        name = in.readString();
        avatarUrl = in.readString();
        patrolNum = in.readInt();
        terminalNum = in.readInt();
        parentOrgName = in.readString();
        curentOrgName = in.readString();
        uuid = in.readString();
        grade = in.readString();
        sampleFlag = in.readInt();
        isCompensation = in.readInt();
        longSales = in.readInt();
        promoteFlag = in.readInt();
        patrolUserNum = in.readInt();
        department = in.readString();
        id = in.readString();
        jobTitle = in.readString();
        num0 = in.readInt();
        num1_3 = in.readInt();
        num4_5 = in.readInt();
        num6_10 = in.readInt();
        num10 = in.readInt();
        manageTerminalNum = in.readInt();
        centerOrgId = in.readString();
        centerOrgName = in.readString();
        empNum = in.readInt();
        unPatrolTerminalNum = in.readInt();
        patrolTerminalNum = in.readInt();
        // ratio closes the first block. The five strings after the blank line come last in both
        // read and write, so any field added must take the same position in writeToParcel.
        ratio = in.readFloat();

        userId = in.readString();
        userName = in.readString();
        terminalUuid = in.readString();
        terminalName = in.readString();
        treeName = in.readString();
    }

    /**
     * The Android framework looks up this CREATOR to rebuild instances. createFromParcel delegates
     * to the Parcel constructor, and newArray returns an array of nulls of the requested size.
     */
    public static final Creator<StatisticalCollectModel> CREATOR = new Creator<StatisticalCollectModel>() {
        @Override
        public StatisticalCollectModel createFromParcel(Parcel in) {
            return new StatisticalCollectModel(in);
        }

        @Override
        public StatisticalCollectModel[] newArray(int size) {
            return new StatisticalCollectModel[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 declares that the contents include no file descriptors; only strings and numbers are
        // written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(avatarUrl);
        dest.writeInt(patrolNum);
        dest.writeInt(terminalNum);
        dest.writeString(parentOrgName);
        dest.writeString(curentOrgName);
        dest.writeString(uuid);
        dest.writeString(grade);
        dest.writeInt(sampleFlag);
        dest.writeInt(isCompensation);
        dest.writeInt(longSales);
        dest.writeInt(promoteFlag);
        dest.writeInt(patrolUserNum);
        dest.writeString(department);
        dest.writeString(id);
        dest.writeString(jobTitle);
        dest.writeInt(num0);
        dest.writeInt(num1_3);
        dest.writeInt(num4_5);
        dest.writeInt(num6_10);
        dest.writeInt(num10);
        dest.writeInt(manageTerminalNum);
        dest.writeString(centerOrgId);
        dest.writeString(centerOrgName);
        dest.writeInt(empNum);
        dest.writeInt(unPatrolTerminalNum);
        dest.writeInt(patrolTerminalNum);
        dest.writeFloat(ratio);

        // These five follow ratio here, matching the five reads that follow ratio in the Parcel
        // constructor.
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeString(terminalUuid);
        dest.writeString(terminalName);
        dest.writeString(treeName);
    }
}
