/*
 * Models one contact-list entry, either a real member or a placeholder row, and carries the
 * sentinel ids, online states and account-type codes that go with it. Factory methods build
 * placeholder rows by stamping a sentinel id, a fixed name and a shared marker letter onto an
 * empty instance. Identity for equals and hashCode is the id alone, while compareTo orders by the
 * letter and then by name. The model is copied with its copy constructor and sent through a Parcel
 * whose read and write orders must match field for field.
 */
package com.quadania.tw.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.quadania.tw.R;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.StringUtils;

import java.text.Collator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberModel implements Parcelable, Comparable<MemberModel> {
    /**
     * Each placeholder factory below sets one of these ids; since equality uses only id, any two
     * entries built with the same sentinel are equal.
     */
    public static final String GROUP_ID = "-9999";
    public static final String NEW_FRIEND_ID = "-9998";
    public static final String ORG_GROUP_ID = "-9997";
    public static final String ORG_COMPANY_ID = "-9996";
    public static final String AT_ALL_ID = "-9995";
    public static final String SERVICE_ID = "-9994";
    /**
     * ADD() sets ADD_ID; unlike the ids above these two are words rather than negative numbers.
     */
    public static final String ADD_ID = "plus";
    public static final String DELETE_ID = "minus";
    /**
     * isSysAdminId and getTWSysAdminModel both key on this value.
     */
    public static final String TW_SYS_ADMIN_ID = "-1";

    public static final int TYPE_OLD_FRIEND = 0;
    public static final int TYPE_NEW_FRIEND = 1;

    //用户在线状态 0-离线,1-在线,-1-未安装客户端,2-离职,3-离开(休假)
    public static final String MEMBER_STATE_OFFLINE = "0";
    /**
     * These are stored as strings in onLineState, whose default "-1" matches
     * MEMBER_STATE_UNINSTALL.
     */
    public static final String MEMBER_STATE_ONLINE = "1";
    public static final String MEMBER_STATE_UNINSTALL = "-1";
    public static final String MEMBER_STATE_LEAVEOFFICE = "2";
    public static final String MEMBER_STATE_LEAVE = "3";

    /**
     * The static is*Account helpers compare a String accountType against these names, not against
     * the int codes below.
     */
    public static final String TYPE_ORDINARY = "ORDINARY";   //普通人
    public static final String TYPE_SERVICE_COMPANY = "COMPANY_SERVICE"; //公司服务号
    public static final String TYPE_SERVICE_MUST = "MUST_SERVICE"; //公司服务号(必须关注)
    public static final String TYPE_SUBSCRIPTION = "SUBSCRIPTION";//公司订阅号
    public static final String TYPE_SUBSCRIPTION_MUST = "MUST_SUBSCRIPTION";//公司订阅号(必须关注)
    public static final String TYPE_PUBLIC_NUMBER_MUST = "MUST_PUBLIC_NUMBER";//公众号(必须关注)
    public static final String TYPE_PUBLIC_NUMBER = "PUBLIC_NUMBER";//公众号

    /**
     * Integer codes kept beside the string names; accountType itself is a String, so these are not
     * what the helpers test.
     */
    public static final int ACCOUNT_TYPE_ORDINARY = 1;    //普通人   【个人】
    public static final int ACCOUNT_TYPE_SERVICE_COMPANY = 2;     //公司服务号   【公司】
    public static final int ACCOUNT_TYPE_SERVICE_MUST = 3;  //强制关注的公司服务号   【公司】



    public static final int ACCOUNT_TYPE_SUBSCRIPTION = 4;    //公司订阅号   【公司】

    public static final int ACCOUNT_TYPE_PUBLIC_NUMBER = 5;    //公众号    【公共】

    public static final int ACCOUNT_TYPE_SUBSCRIPTION_MUST = 6;    //强制关注的公司订阅号   【公司】


    public static final int ACCOUNT_TYPE_PUBLIC_NUMBER_MUST = 7;    //强制关注的公众号   【公共】

    public static final String STAR = "\u2605";

    /**
     * Gson fills this from displayNameFirstLetter; it drives compareTo and getFristLetter.
     */
    @SerializedName("displayNameFirstLetter")
    private String letter;
    private String realLetter;
    private String id;
    /**
     * Starts at -1 rather than 0 in a new instance; the copy constructor and parcel carry whatever
     * value is set.
     */
    private int colleague = -1;
    private String email;
    private String name;
    private String displayName;
    private String avatar;
    private String avatarUrl;
    private String label;
    private String commentName;
    private String lastName;
    private int gender;
    private String department;
    private String jobTitle;
    private String entryTime;
    private String sign;
    /**
     * Gson reads either phoneNumber or phoneNum into this field and writes it as phoneNumber.
     */
    @SerializedName(alternate = "phoneNum", value = "phoneNumber")
    private String phone;
    private String extensionNum;//分机号
    private String employeeNum;//员工编号
    private String companyId;
    private String companyName;
    private String companyLogoUrl;
    private int star;
    private int friend;
    private String sameCompanyIds;
    private String coverUrl;
    /**
     * Defaults to the same "-1" string as MEMBER_STATE_UNINSTALL.
     */
    private String onLineState = "-1";  //在线状态
    private int leaveOffice;            //离职状态
    private long lastUpdateDate;
    private String accountType;
    private String msCanDelete;
    private int isChatTop;
    private long chatTopDate;
    private long joinGroupDT;
    private int requestFriendFlag;
    private int requestInviteFlag;
    private boolean isOften;



    public MemberModel() {
    }

    public static MemberModel newInstance(String id, String name) {
        MemberModel developerModel = new MemberModel();
        developerModel.setId(id);
        developerModel.setName(name);
        return developerModel;
    }

    /**
     * The marker letter set here is shared with the other placeholder rows and with often(), so
     * under compareTo they share a letter and sort among themselves by name.
     */
    public static MemberModel getGroupModel() {
        MemberModel developerModel = new MemberModel();
        developerModel.setLetter("\u2191");
        developerModel.setName("群组");
        developerModel.setId(MemberModel.GROUP_ID);
        return developerModel;
    }

    public static MemberModel getNewFriendModel() {
        MemberModel developerModel = new MemberModel();
        developerModel.setLetter("\u2191");
        developerModel.setName("新的消息");
        developerModel.setId(MemberModel.NEW_FRIEND_ID);
        return developerModel;
    }

    public static MemberModel getColleagueModel() {
        MemberModel developerModel = new MemberModel();
        developerModel.setLetter("\u2191");
        developerModel.setName("组织");
        developerModel.setId(MemberModel.ORG_GROUP_ID);
        return developerModel;
    }

    public static MemberModel getCompanyManageModel() {
        MemberModel developerModel = new MemberModel();
        developerModel.setLetter("\u2191");
        developerModel.setName("公司管理");
        developerModel.setId(MemberModel.ORG_COMPANY_ID);
        return developerModel;
    }

    /**
     * Unlike the other placeholders it gets no letter, so compareTo places it before any entry
     * that has one; friend is set to 0 explicitly.
     */
    public static MemberModel getTWSysAdminModel() {
        MemberModel developerModel = new MemberModel();
        developerModel.setId(MemberModel.TW_SYS_ADMIN_ID);
        developerModel.setName("Admin");
        developerModel.setCommentName("Admin");
        developerModel.setFriend(0);
        return developerModel;
    }

    /**
     * Needs a Context only to look up the localized name from string resources.
     */
    public static MemberModel getAtAllModel(Context context) {
        MemberModel developerModel = new MemberModel();
        developerModel.setId(MemberModel.AT_ALL_ID);
        developerModel.setLetter("\u2191");
        developerModel.setName(context.getString(R.string.msg_at_all));
        return developerModel;
    }

    public static MemberModel getServiceModel() {
        MemberModel developerModel = new MemberModel();
        developerModel.setId(MemberModel.SERVICE_ID);
        developerModel.setLetter("\u2191");
        developerModel.setName("公众号");
        return developerModel;
    }

    /**
     * Only the id is set; every other field keeps its default.
     */
    public static MemberModel ADD() {
        MemberModel developerModel = new MemberModel();
        developerModel.setId(MemberModel.ADD_ID);
        return developerModel;
    }

    /**
     * Gives a real member the placeholders' marker letter and sets isOften; its original letter is
     * overwritten, so read realLetter if that is still needed.
     */
    public void often() {
        setLetter("\u2191");
        setOften(true);
    }

    public static boolean isSysAdminId(String id) {
        return TW_SYS_ADMIN_ID.equals(id);
    }


    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCompanyLogoUrl() {
        return companyLogoUrl;
    }

    public void setCompanyLogoUrl(String companyLogoUrl) {
        this.companyLogoUrl = companyLogoUrl;
    }


    public String getCommentName() {
        return commentName;
    }

    public void setCommentName(String commentName) {
        this.commentName = commentName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    /**
     * Prefers the comment name and falls back to name when it is null or empty; commentName ""
     * with name "Ann" gives "Ann".
     */
    public String getShowName() {
        String showName = getCommentName();
        if (TextUtils.isEmpty(showName)) {
            showName = getName();
        }
        return showName;
    }

    public String getThumbAvatarUrl() {
        return ImageUtils.thumUrl(this.avatarUrl);
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getOriAvatarUrl() {
        return ImageUtils.oriUrl(this.avatarUrl);
    }

    public String getOriAvatar() {
        return ImageUtils.oriUrl(this.avatar);
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    /**
     * Returns name only; lastName is not joined in.
     */
    public String getFullName() {
        return this.name;
    }

    public String getLetter() {
        return letter;
    }

    /**
     * Returns the first character of letter, or "" when letter is null or empty; "AB" gives "A".
     */
    public String getFristLetter() {
        return TextUtils.isEmpty(this.letter) ? "" : this.letter.substring(0, 1);
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Uses avatar when it is non-empty and avatarUrl otherwise, then passes the chosen value
     * through ImageUtils.thumUrl.
     */
    public String getThumbAvatar() {
        return TextUtils.isEmpty(avatar) ? ImageUtils.thumUrl(avatarUrl) : ImageUtils.thumUrl(avatar);
    }

    public String getThumbGrayAvatar() {
        return ImageUtils.thumbGrayUrl(avatar);
    }

    public String getMidAvatar() {
        return ImageUtils.midUrl(avatar);
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The state getter and setter map to onLineState, holding one of the MEMBER_STATE_ strings.
     */
    public String getState() {
        return onLineState;
    }

    public void setState(String state) {
        this.onLineState = state;
    }

    public long getLastUpdateDate() {
        return lastUpdateDate;
    }

    public void setLastUpdateDate(long lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }


    public int getRequestFriendFlag() {
        return requestFriendFlag;
    }

    public void setRequestFriendFlag(int requestFriendFlag) {
        this.requestFriendFlag = requestFriendFlag;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getExtensionNum() {
        return extensionNum;
    }

    public void setExtensionNum(String extensionNum) {
        this.extensionNum = extensionNum;
    }

    public String getEmployeeNum() {
        return employeeNum;
    }

    public void setEmployeeNum(String employeeNum) {
        this.employeeNum = employeeNum;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public int getFriend() {
        return friend;
    }

    public void setFriend(int friend) {
        this.friend = friend;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getLeaveOffice() {
        return leaveOffice;
    }

    public void setLeaveOffice(int leaveOffice) {
        this.leaveOffice = leaveOffice;
    }

    public String getMsCanDelete() {
        return msCanDelete;
    }

    public void setMsCanDelete(String msCanDelete) {
        this.msCanDelete = msCanDelete;
    }

    public long getJoinGroupDT() {
        return joinGroupDT;
    }

    public void setJoinGroupDT(long joinGroupDT) {
        this.joinGroupDT = joinGroupDT;
    }

    /**
     * Copies every field one by one through the source's getters; onLineState comes from getState.
     */
    public MemberModel(MemberModel bean) {
        this.id = bean.getId();
        this.letter = bean.getLetter();
        this.email = bean.getEmail();
        this.name = bean.getName();
        this.displayName = bean.getDisplayName();
        this.avatar = bean.getAvatar();
        this.label = bean.getLabel();
        this.commentName = bean.getCommentName();
        this.phone = bean.getPhone();
        this.star = bean.getStar();
        this.friend = bean.getFriend();
        this.colleague = bean.getColleague();
        this.sameCompanyIds = bean.getSameCompanyIds();
        this.gender = bean.getGender();
        this.department = bean.getDepartment();
        this.jobTitle = bean.getJobTitle();
        this.entryTime = bean.getEntryTime();
        this.companyName = bean.getCompanyName();
        this.companyId = bean.getCompanyId();
        this.companyLogoUrl = bean.getCompanyLogoUrl();
        this.sign = bean.getSign();
        this.coverUrl = bean.getCoverUrl();
        this.onLineState = bean.getState();
        this.leaveOffice = bean.getLeaveOffice();
        this.lastUpdateDate = bean.getLastUpdateDate();
        this.isChatTop = bean.getIsChatTop();
        this.chatTopDate = bean.getChatTopDate();
        this.requestFriendFlag = bean.getRequestFriendFlag();
        this.requestInviteFlag = bean.getRequestInviteFlag();
        this.joinGroupDT = bean.getJoinGroupDT();
        this.avatarUrl = bean.getAvatarUrl();
        this.accountType = bean.getAccountType();
        this.lastName = bean.getLastName();
        this.extensionNum = bean.getExtensionNum();
        this.employeeNum = bean.getEmployeeNum();
        this.msCanDelete = bean.getMsCanDelete();
        this.realLetter = bean.getRealLetter();
        this.isOften = bean.isOften();

    }

    public int getRequestInviteFlag() {
        return requestInviteFlag;
    }

    public void setRequestInviteFlag(int requestInviteFlag) {
        this.requestInviteFlag = requestInviteFlag;
    }

    public int getColleague() {
        return colleague;
    }

    public void setColleague(int colleague) {
        this.colleague = colleague;
    }

    public String getSameCompanyIds() {
        return sameCompanyIds;
    }

    public void setSameCompanyIds(String sameCompanyId) {
        this.sameCompanyIds = sameCompanyId;
    }

    public String getRealLetter() {
        return realLetter;
    }

    public void setRealLetter(String realLetter) {
        this.realLetter = realLetter;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getEntryTime() {
        return entryTime;
    }

    public void setEntryTime(String entryTime) {
        this.entryTime = entryTime;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public int getIsChatTop() {
        return isChatTop;
    }

    public void setIsChatTop(int isChatTop) {
        this.isChatTop = isChatTop;
    }

    public long getChatTopDate() {
        return chatTopDate;
    }

    public void setChatTopDate(long chatTopDate) {
        this.chatTopDate = chatTopDate;
    }


    public boolean isOften() {
        return isOften;
    }

    public void setOften(boolean often) {
        isOften = often;
    }

    /**
     * Equality rests on id alone; a null id is never equal to anything, not even the same object.
     */
    @Override
    public boolean equals(Object o) {
        MemberModel o1 = (MemberModel) o;
        return id!=null && o1 != null && id.equals(o1.getId());
    }

    @Override
    public String toString() {
        return "MemberModel{" +
                "id='" + id + '\'' +
                ", letter='" + letter + '\'' +
                ", email='" + email + '\'' +
                ", name='" + name + '\'' +
                ", displayName='" + displayName + '\'' +
                ", avatar='" + avatar + '\'' +
                ", avatarUrl='" + avatarUrl + '\'' +
                ", label='" + label + '\'' +
                ", commentName='" + commentName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", gender=" + gender +
                ", department='" + department + '\'' +
                ", jobTitle='" + jobTitle + '\'' +
                ", entryTime='" + entryTime + '\'' +
                ", sign='" + sign + '\'' +
                ", phone='" + phone + '\'' +
                ", companyId='" + companyId + '\'' +
                ", companyName='" + companyName + '\'' +
                ", star=" + star +
                ", friend=" + friend +
                ", colleague=" + colleague +
                ", sameCompanyIds='" + sameCompanyIds + '\'' +
                ", coverUrl='" + coverUrl + '\'' +
                ", realLetter='" + realLetter + '\'' +
                ", onLineState='" + onLineState + '\'' +
                ", leaveOffice=" + leaveOffice +
                ", lastUpdateDate=" + lastUpdateDate +
                ", accountType='" + accountType + '\'' +
                ", msCanDelete=" + msCanDelete +
                ", isChatTop=" + isChatTop +
                ", chatTopDate=" + chatTopDate +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Clears only the comment name, star and friend flag; all other fields stay as they were.
     */
    public void reset() {
        commentName = "";
        star = 0;
        friend = 0;
    }

    @Override
    public int compareTo(MemberModel o) {
        // A null other reports this entry as smaller. Entries with no letter sort before entries
        // that have one, and tie with each other.
        if (o == null) { return -1;}
        if (TextUtils.isEmpty(this.letter)) { return TextUtils.isEmpty(o.getLetter()) ? 0 : -1;}
        if (TextUtils.isEmpty(o.getLetter())) { return 1;}
        // With the same letter, names decide through a default-locale Collator; two entries with
        // equal letter and name compare 0 even with different ids, which equals would treat as
        // different.
        if (this.letter.equals(o.getLetter())) { return Collator.getInstance(Locale.getDefault()).compare(this.name, o.getName());}
        // Different non-empty letters are ordered by StringUtils.compare.
        return StringUtils.compare(this.letter, o.getLetter());
    }

    /**
     * The caller supplies type; id, name and avatar are copied as they are, and Android's
     * JSONObject drops any key whose value is null.
     */
    public JSONObject getSummaryReceiverJson(String type) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", this.id);
            jsonObject.put("type", type);
            jsonObject.put("name", this.name);
            jsonObject.put("avatar", this.avatar);
        } catch (JSONException e) {
            // A JSONException is printed and the object is returned with whatever keys were put
            // before it.
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Each helper below returns false for a null or empty type and otherwise matches fixed names
     * exactly, case included.
     */
    public static boolean isSubscriptionAccount(String accountType) {
        return !TextUtils.isEmpty(accountType) && (accountType.equals(TYPE_SUBSCRIPTION) || accountType.equals(TYPE_SUBSCRIPTION_MUST));
    }

    public static boolean isServiceAccount(String accountType) {
        return !TextUtils.isEmpty(accountType) && (accountType.equals(TYPE_SERVICE_MUST) || accountType.equals(TYPE_SERVICE_COMPANY));
    }

    public static boolean isPublicAccount(String accountType) {
        return !TextUtils.isEmpty(accountType) && (accountType.equals(TYPE_PUBLIC_NUMBER) || accountType.equals(TYPE_PUBLIC_NUMBER_MUST));
    }

    public static boolean isCompanyAccount(String accountType) {
        // Only the non-mandatory subscription and service types count here: "MUST_SERVICE" makes
        // isServiceAccount true but isCompanyAccount false.
        return !TextUtils.isEmpty(accountType) && (accountType.equals(TYPE_SUBSCRIPTION) || accountType.equals(TYPE_SERVICE_COMPANY));
    }

    public static boolean isOrdinary(String accountType) {
        return !TextUtils.isEmpty(accountType) && accountType.equals(TYPE_ORDINARY);
    }

    @Override
    public int hashCode() {
        // Follows equals by hashing only id, with 0 for a null id, so equal entries share a hash.
        return id == null ? 0 : id.hashCode();
    }

    /**
     * Rebuilds instances through the Parcel constructor below.
     */
    public static final Creator<MemberModel> CREATOR = new Creator<MemberModel>() {
        @Override
        public MemberModel createFromParcel(Parcel in) {
            return new MemberModel(in);
        }

        @Override
        public MemberModel[] newArray(int size) {
            return new MemberModel[size];
        }
    };

    /**
     * Reads every field in the exact order writeToParcel writes them; a field added on one side
     * but not the other shifts all later values.
     */
    protected MemberModel(Parcel in) {
        id = in.readString();
        letter = in.readString();
        email = in.readString();
        name = in.readString();
        displayName = in.readString();
        avatar = in.readString();
        avatarUrl = in.readString();
        label = in.readString();
        commentName = in.readString();
        lastName = in.readString();
        gender = in.readInt();
        department = in.readString();
        jobTitle = in.readString();
        entryTime = in.readString();
        sign = in.readString();
        phone = in.readString();
        extensionNum = in.readString();
        employeeNum = in.readString();
        companyId = in.readString();
        companyName = in.readString();
        companyLogoUrl = in.readString();
        star = in.readInt();
        friend = in.readInt();
        colleague = in.readInt();
        sameCompanyIds = in.readString();
        coverUrl = in.readString();
        realLetter = in.readString();
        onLineState = in.readString();
        leaveOffice = in.readInt();
        lastUpdateDate = in.readLong();
        accountType = in.readString();
        msCanDelete = in.readString();
        isChatTop = in.readInt();
        chatTopDate = in.readLong();
        requestFriendFlag = in.readInt();
        requestInviteFlag = in.readInt();
        joinGroupDT = in.readLong();
        // isOften travels as one byte, with any non-zero value read back as true.
        isOften = in.readByte() != 0;
    }



    /**
     * The write order here is the contract the Parcel constructor reads against; both must change
     * together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(letter);
        dest.writeString(email);
        dest.writeString(name);
        dest.writeString(displayName);
        dest.writeString(avatar);
        dest.writeString(avatarUrl);
        dest.writeString(label);
        dest.writeString(commentName);
        dest.writeString(lastName);
        dest.writeInt(gender);
        dest.writeString(department);
        dest.writeString(jobTitle);
        dest.writeString(entryTime);
        dest.writeString(sign);
        dest.writeString(phone);
        dest.writeString(extensionNum);
        dest.writeString(employeeNum);
        dest.writeString(companyId);
        dest.writeString(companyName);
        dest.writeString(companyLogoUrl);
        dest.writeInt(star);
        dest.writeInt(friend);
        dest.writeInt(colleague);
        dest.writeString(sameCompanyIds);
        dest.writeString(coverUrl);
        dest.writeString(realLetter);
        dest.writeString(onLineState);
        dest.writeInt(leaveOffice);
        dest.writeLong(lastUpdateDate);
        dest.writeString(accountType);
        dest.writeString(msCanDelete);
        dest.writeInt(isChatTop);
        dest.writeLong(chatTopDate);
        dest.writeInt(requestFriendFlag);
        dest.writeInt(requestInviteFlag);
        dest.writeLong(joinGroupDT);
        // Writes 1 for true and 0 for false, matching the non-zero check on read.
        dest.writeByte((byte) (isOften ? 1 : 0));
    }
}
