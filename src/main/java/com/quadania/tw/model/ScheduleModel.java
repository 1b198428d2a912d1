/*
 * Holds one schedule entry, built from a TaskModel and passed between Android components as a
 * Parcelable. writeToParcel writes every field in a fixed order, and the private Parcel
 * constructor, reached through CREATOR, reads them back in that same order. The task2Schedule
 * factories turn a TaskModel into a schedule: people are reduced to id and name, members to their
 * ids, and pictures or attachments to one flag. Overloads add a header id or a syncing status on
 * top of that result. taskCopy makes a shallow copy of selected fields, and the convert methods
 * map schedules onto SquareDetailModle items that always carry header id 2.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ScheduleModel implements Parcelable {

	private long endTimeStamp;
	private long endDateStamp;
	private long startTimeStamp;
	private long createdTimeStamp;
	private long lastUpdate;
	private long committedDt;

	private String id;
	private String status;
	private String desc;

	/**
	 * When filled by task2Schedule, creator and leader are new BaseModels holding only the id and
	 * name of the task's MemberModel.
	 */
	private BaseModel creator;
	private BaseModel leader;

	private boolean urgent;
	private int headerId;
	private String statusDetails;
	private String evaluatorId;
	/**
	 * task2Schedule sets this to the same id that it stores in leader.
	 */
	private String leaderId;
	/**
	 * Set true by task2Schedule when the task has at least one picture or attachment. Otherwise it
	 * keeps its false default.
	 */
	private boolean attchmentFlag;
	/**
	 * Holds the ids of the task's members, in the order the task lists them.
	 */
	private List<String> memberIdSet;
	private List<MenuModel> menus1;
	private List<MenuModel> menus2;

	/**
	 * Read through getMenus3NoFinish, which leaves out the FINISH entries.
	 */
	private List<MenuModel> menus3;
	/**
	 * Written to and read from the Parcel, but no factory here sets it, so it stays 0 unless a
	 * setter is called.
	 */
	private long headerTime;
	private String remindTime;

	private int size;
	private int showAll;

	private int comentCnt;// 评论和回复的总数

	// 群组名称
	private String groupName;
	// 群组列表
	private ArrayList<GroupModel> groupList;

	private String uploadStatus;

	public ScheduleModel() {
		super();
	}

	@Override
	public int describeContents() {
		// Returning 0 declares that the Parcel holds no file descriptors.
		return 0;
	}

	/**
	 * Each value written here must be read back at the same position in the Parcel constructor.
	 * Adding, removing or reordering a field on one side only shifts every later read.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(endTimeStamp);
		out.writeLong(endDateStamp);
		out.writeLong(startTimeStamp);
		out.writeLong(createdTimeStamp);
		out.writeLong(lastUpdate);
		out.writeLong(committedDt);
		out.writeString(id);
		out.writeString(status);
		out.writeString(desc);
		// writeParcelable stores the class name ahead of the contents, so a null creator or leader
		// round-trips as null.
		out.writeParcelable(creator, flags);
		out.writeParcelable(leader, flags);
		// urgent is written inverted: 0 means urgent
		if (urgent) {
			out.writeInt(0);
		} else {
			out.writeInt(1);
		}
		out.writeInt(headerId);
		out.writeString(statusDetails);
		out.writeString(evaluatorId);
		out.writeString(leaderId);
		out.writeByte((byte) (attchmentFlag ? 1 : 0));
		// A null list is written as a marker and comes back as an empty list, not null, because
		// the reader fills a fresh ArrayList.
		out.writeStringList(memberIdSet);
		out.writeTypedList(menus1);
		out.writeTypedList(menus2);
		out.writeTypedList(menus3);
		out.writeLong(headerTime);
		out.writeString(remindTime);

		out.writeInt(size);
		out.writeInt(showAll);
		out.writeInt(comentCnt);
		out.writeString(groupName);
		out.writeTypedList(groupList);
		out.writeString(uploadStatus);
	}

	/**
	 * Reached only through CREATOR. It mirrors writeToParcel field by field.
	 */
	private ScheduleModel(Parcel in) {
		endTimeStamp = in.readLong();
		endDateStamp = in.readLong();
		startTimeStamp = in.readLong();
		createdTimeStamp = in.readLong();
		lastUpdate = in.readLong();
		committedDt = in.readLong();
		id = in.readString();
		status = in.readString();
		desc = in.readString();
		creator = in.readParcelable(BaseModel.class.getClassLoader());
		leader = in.readParcelable(BaseModel.class.getClassLoader());
		// Undoes the inverted encoding. 0 gives urgent true, 1 gives false, and any other nonzero
		// value also gives false.
		int u = in.readInt();
		if (u == 0) {
			urgent = true;
		} else {
			urgent = false;
		}
		headerId = in.readInt();
		statusDetails = in.readString();
		evaluatorId = in.readString();
		leaderId = in.readString();
		attchmentFlag = in.readByte() != 0;
		// readStringList and readTypedList fill an existing list, so each list is created just
		// before it is read.
		memberIdSet = new ArrayList<String>();
		in.readStringList(memberIdSet);
		menus1 = new ArrayList<MenuModel>();
		in.readTypedList(menus1, MenuModel.CREATOR);
		menus2 = new ArrayList<MenuModel>();
		in.readTypedList(menus2, MenuModel.CREATOR);
		menus3 = new ArrayList<MenuModel>();
		in.readTypedList(menus3, MenuModel.CREATOR);
		headerTime = in.readLong();
		remindTime = in.readString();
		size = in.readInt();
		showAll = in.readInt();
		comentCnt = in.readInt();
		groupName = in.readString();

		groupList = new ArrayList<GroupModel>();
		in.readTypedList(groupList, GroupModel.CREATOR);
		uploadStatus = in.readString();
	}

	public long getEndTimeStamp() {
		return endTimeStamp;
	}

	public void setEndTimeStamp(long endTimeStamp) {
		this.endTimeStamp = endTimeStamp;
	}

	public long getEndDateStamp() {
		return endDateStamp;
	}

	public void setEndDateStamp(long endDateStamp) {
		this.endDateStamp = endDateStamp;
	}

	public long getStartTimeStamp() {
		return startTimeStamp;
	}

	public void setStartTimeStamp(long startTimeStamp) {
		this.startTimeStamp = startTimeStamp;
	}

	public long getCreatedTimeStamp() {
		return createdTimeStamp;
	}

	public void setCreatedTimeStamp(long createdTimeStamp) {
		this.createdTimeStamp = createdTimeStamp;
	}

	public long getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public long getCommittedDt() {
		return committedDt;
	}

	public void setCommittedDt(long committedDt) {
		this.committedDt = committedDt;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public BaseModel getCreator() {
		return creator;
	}

	public void setCreator(BaseModel creator) {
		this.creator = creator;
	}

	public BaseModel getLeader() {
		return leader;
	}

	public void setLeader(BaseModel leader) {
		this.leader = leader;
	}

	public boolean isUrgent() {
		return urgent;
	}

	public void setUrgent(boolean urgent) {
		this.urgent = urgent;
	}

	public int getHeaderId() {
		return headerId;
	}

	public void setHeaderId(int headerId) {
		this.headerId = headerId;
	}

	public String getStatusDetails() {
		return statusDetails;
	}

	public void setStatusDetails(String statusDetails) {
		this.statusDetails = statusDetails;
	}

	public String getEvaluatorId() {
		return evaluatorId;
	}

	public void setEvaluatorId(String evaluatorId) {
		this.evaluatorId = evaluatorId;
	}

	public String getLeaderId() {
		return leaderId;
	}

	public void setLeaderId(String leaderId) {
		this.leaderId = leaderId;
	}

	public boolean getAttchmentFlag() {
		return attchmentFlag;
	}

	public void setAttchmentFlag(boolean attchmentFlag) {
		this.attchmentFlag = attchmentFlag;
	}

	public List<String> getMemberIdSet() {
		return memberIdSet;
	}

	public void setMemberIdSet(List<String> memberIdSet) {
		this.memberIdSet = memberIdSet;
	}

	public List<MenuModel> getMenus1() {
		return menus1;
	}

	public void setMenus1(List<MenuModel> menus1) {
		this.menus1 = menus1;
	}

	public List<MenuModel> getMenus2() {
		return menus2;
	}

	public void setMenus2(List<MenuModel> menus2) {
		this.menus2 = menus2;
	}

	public List<MenuModel> getMenus3() {
		return menus3;
	}

	public void setMenus3(List<MenuModel> menus3) {
		this.menus3 = menus3;
	}

	public long getHeaderTime() {
		return headerTime;
	}

	public void setHeaderTime(long headerTime) {
		this.headerTime = headerTime;
	}

	public String getRemindTime() {
		return remindTime;
	}

	public void setRemindTime(String remindTime) {
		this.remindTime = remindTime;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getShowAll() {
		return showAll;
	}

	public void setShowAll(int showAll) {
		this.showAll = showAll;
	}

	public int getComentCnt() {
		return comentCnt;
	}

	public void setComentCnt(int comentCnt) {
		this.comentCnt = comentCnt;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public ArrayList<GroupModel> getGroupList() {
		return groupList;
	}

	public void setGroupList(ArrayList<GroupModel> groupList) {
		this.groupList = groupList;
	}

	public String getUploadStatus() {
		return uploadStatus;
	}

	public void setUploadStatus(String uploadStatus) {
		this.uploadStatus = uploadStatus;
	}

	@Override
	public String toString() {
		// Prints only a subset of fields; endDateStamp, createdTimeStamp, committedDt, headerTime,
		// groupList and uploadStatus are left out. The startTimeStamp value appears under the
		// label startDateStamp.
		return "ScheduleModel [endTimeStamp=" + endTimeStamp + ", startDateStamp=" + startTimeStamp
				+ ", lastUpdate=" + lastUpdate + ", id=" + id + ", status=" + status + ", desc=" + desc
				+ ", creator=" + creator + ", urgent=" + urgent + ", headerId=" + headerId
				+ ", statusDetails=" + statusDetails + ", evaluatorId=" + evaluatorId + ", leaderId="
				+ leaderId + ",attchmentFlag=" + attchmentFlag + ", memberIdSet=" + memberIdSet
				+ ", menus1=" + menus1 + ", menus2=" + menus2 + ", menus3=" + menus3 + ",comentCnt="
				+ comentCnt + ",groupName=" + groupName + "]";
	}

	/**
	 * Returns null for a null task. Fields the task does not supply, such as headerId,
	 * endDateStamp, menus1 and menus2, keep their defaults.
	 */
	public static ScheduleModel task2Schedule(TaskModel taskModel) {
		ScheduleModel scheduleModel = null;
		if (taskModel != null) {
			scheduleModel = new ScheduleModel();
			String title = taskModel.getTitle();
			// The title wins when it has text. For example, title "Weekly report" gives desc
			// "Weekly report", while a null or empty title falls back to the task description.
			if (!TextUtils.isEmpty(title)) {
				scheduleModel.setDesc(title);
			} else {
				scheduleModel.setDesc(taskModel.getDesc());
			}
			scheduleModel.setEndTimeStamp(taskModel.getEndTimeStamp());
			scheduleModel.setId(taskModel.getId());
			scheduleModel.setLastUpdate(taskModel.getLastUpdateTimeStamp());

			scheduleModel.setStartTimeStamp(taskModel.getStartTimeStamp());

			scheduleModel.setStatus(taskModel.getStatus());
			scheduleModel.setStatusDetails(taskModel.getStatusDetails());
			scheduleModel.setUrgent(taskModel.isUrgent());
			MemberModel creator = taskModel.getCreator();
			if (creator != null) {
				BaseModel m = new BaseModel();
				m.setId(creator.getId());
				m.setName(creator.getName());
				scheduleModel.setCreator(m);
			}
			scheduleModel.setMenus3(taskModel.getMenus3());
			// The evaluator id is copied only when both the evaluate info and its evaluator are
			// present; otherwise it stays null.
			if (taskModel.getEvaluateInfo() != null
					&& taskModel.getEvaluateInfo().getEvaluator() != null) {
				scheduleModel.setEvaluatorId(taskModel.getEvaluateInfo().getEvaluator().getId());
			}
			MemberModel leader = taskModel.getLeader();
			if (leader != null) {
				scheduleModel.setLeaderId(leader.getId());
				BaseModel base = new BaseModel();
				base.setId(leader.getId());
				base.setName(leader.getName());
				scheduleModel.setLeader(base);
			}
			// With no member list on the task, memberIdSet stays null rather than empty.
			if (taskModel.getMembers() != null) {
				List<String> ids = new ArrayList<String>();
				for (MemberModel model : taskModel.getMembers()) {
					ids.add(model.getId());
				}
				scheduleModel.setMemberIdSet(ids);
			}
			// Either list with one or more items is enough. For example, no pictures and two
			// attachments gives true.
			if ((taskModel.getPictureList() != null && taskModel.getPictureList().size() > 0)
					|| (taskModel.getAttachmentList() != null && taskModel.getAttachmentList().size() > 0)) {
				scheduleModel.setAttchmentFlag(true);
			}
			scheduleModel.setRemindTime(taskModel.getRemindTime());
			scheduleModel.setComentCnt(taskModel.getComentCnt());
			scheduleModel.setGroupName(taskModel.getGroupName());
			// The task's group list is shared by reference, not copied.
			scheduleModel.setGroupList(taskModel.getGroupList());
			// committedDt stays 0 when the task has no commit info.
			if (taskModel.getCommitInfo() != null) {
				scheduleModel.setCommittedDt(taskModel.getCommitInfo().getCommittedTimeStamp());
			}
			scheduleModel.setUploadStatus(taskModel.getUploadStatus());
		}
		return scheduleModel;
	}

	/**
	 * Header id is applied only when the task was non-null, so a null task still yields null.
	 */
	public static ScheduleModel task2Schedule(TaskModel taskModel, int header) {
		ScheduleModel model = task2Schedule(taskModel);
		if (null != model) {
			model.setHeaderId(header);
		}
		return model;
	}

	/**
	 * Overwrites the status copied from the task with "TONGBU" and a fixed details text. Callers
	 * see the syncing state no matter what status the task had.
	 */
	public static ScheduleModel task2ScheduleSync(TaskModel taskModel) {
		ScheduleModel scheduleModel = task2Schedule(taskModel);
		if (null != scheduleModel) {
			scheduleModel.setStatus("TONGBU");
			scheduleModel.setStatusDetails("同步中...");
		}
		return scheduleModel;
	}

	/**
	 * Returns null for null input. Lists, creator and leader are shared references, so changing
	 * them through the copy also changes the source. headerId, menus1, menus2, headerTime, size,
	 * showAll, createdTimeStamp and uploadStatus are not copied.
	 */
	public static ScheduleModel taskCopy(ScheduleModel model) {
		ScheduleModel scheduleModel = null;
		if (model != null) {
			scheduleModel = new ScheduleModel();
			scheduleModel.setDesc(model.getDesc());
			scheduleModel.setEndTimeStamp(model.getEndTimeStamp());
			scheduleModel.setEndDateStamp(model.getEndDateStamp());
			scheduleModel.setId(model.getId());
			scheduleModel.setLastUpdate(model.getLastUpdate());
			scheduleModel.setCommittedDt(model.getCommittedDt());
			scheduleModel.setStartTimeStamp(model.getStartTimeStamp());
			scheduleModel.setStatus(model.getStatus());
			scheduleModel.setStatusDetails(model.getStatusDetails());
			scheduleModel.setUrgent(model.isUrgent());
			scheduleModel.setCreator(model.getCreator());
			scheduleModel.setMenus3(model.getMenus3());
			scheduleModel.setEvaluatorId(model.getEvaluatorId());
			scheduleModel.setLeader(model.getLeader());
			scheduleModel.setLeaderId(model.getLeaderId());
			scheduleModel.setMemberIdSet(model.getMemberIdSet());
			scheduleModel.setAttchmentFlag(model.getAttchmentFlag());
			scheduleModel.setRemindTime(model.getRemindTime());
			scheduleModel.setComentCnt(model.getComentCnt());
			scheduleModel.setGroupName(model.getGroupName());
			scheduleModel.setGroupList(model.getGroupList());
		}
		return scheduleModel;
	}

	/**
	 * Always returns a new list, empty when menus3 is null. The key is compared with equals, so
	 * each menu in menus3 needs a non-null key.
	 */
	public List<MenuModel> getMenus3NoFinish() {
		List<MenuModel> menuModels = new ArrayList<MenuModel>();
		if (null != menus3) {
			for (MenuModel menuModel3 : menus3) {
				if (!menuModel3.getMenuKey().equals("FINISH")) {
					menuModels.add(menuModel3);
				}
			}
		}
		return menuModels;
	}

	/**
	 * Android looks up this static field to rebuild instances and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<ScheduleModel> CREATOR = new Parcelable.Creator<ScheduleModel>() {

		@Override
		public ScheduleModel createFromParcel(Parcel in) {
			return new ScheduleModel(in);
		}

		@Override
		public ScheduleModel[] newArray(int size) {
			return new ScheduleModel[size];
		}
	};

	/**
	 * 任务类型convert成广场类型
	 * 
	 * @param taskModels
	 *            任务的list
	 */
	public static List<SquareDetailModle> convertTaskToSquaremodels(List<ScheduleModel> taskModels) {
		// A null or empty input yields an empty list. Each schedule becomes one item in the same
		// order. Urgency maps to hotspot, remindTime to lastUpdateDatetime, the creator id to
		// topicId, the evaluator id to companyId and the status to themeType.
		List<SquareDetailModle> squareDetailModles = new ArrayList<SquareDetailModle>();
		if (taskModels != null && taskModels.size() > 0) {
			SquareDetailModle squareModel = null;
			for (ScheduleModel taskModel : taskModels) {
				squareModel = new SquareDetailModle();
				squareModel.setId(taskModel.getId());
				squareModel.setAttchmentFlag(taskModel.getAttchmentFlag());
				squareModel.setHotspot(taskModel.isUrgent());
				squareModel.setTitle(taskModel.getDesc());
				if (taskModel.getLeader() != null) {
					squareModel.setFromWho(taskModel.getLeader().getName());
				}
				squareModel.setHotspot(taskModel.isUrgent());
				squareModel.setLastUpdateDatetime(taskModel.getRemindTime());
				squareModel.setAbstrt(taskModel.getStatusDetails());
				if (taskModel.getCreator() != null) {
					squareModel.setTopicId(taskModel.getCreator().getId());
				}
				squareModel.setCompanyId(taskModel.getEvaluatorId());
				squareModel.setThemeType(taskModel.getStatus());
				squareModel.setGroupName(taskModel.getGroupName());
				squareModel.setGroupList(taskModel.getGroupList());

				// The item is added before its header id is set. Because the list holds the same
				// object, the later setHeaderId still shows in the list.
				squareDetailModles.add(squareModel);

				// 日程
				squareModel.setHeaderId(2);
			}
		}
		return squareDetailModles;
	}

	/**
	 * Never returns null; a null schedule gives an empty SquareDetailModle with no header id.
	 * Unlike the list version, group name and group list are not copied.
	 */
	public static SquareDetailModle convertScheduleToSquareModel(ScheduleModel model) {
		SquareDetailModle squareDetailModle = new SquareDetailModle();
		if (model != null) {
			squareDetailModle.setId(model.getId());
			squareDetailModle.setAttchmentFlag(model.getAttchmentFlag());
			squareDetailModle.setHotspot(model.isUrgent());
			squareDetailModle.setTitle(model.getDesc());
			if (model.getLeader() != null) {
				squareDetailModle.setFromWho(model.getLeader().getName());
			}
			squareDetailModle.setHotspot(model.isUrgent());
			squareDetailModle.setLastUpdateDatetime(model.getRemindTime());
			squareDetailModle.setAbstrt(model.getStatusDetails());
			if (model.getCreator() != null) {
				squareDetailModle.setTopicId(model.getCreator().getId());
			}
			squareDetailModle.setCompanyId(model.getEvaluatorId());
			squareDetailModle.setThemeType(model.getStatus());

			// 日程
			squareDetailModle.setHeaderId(2);
		}
		return squareDetailModle;
	}
}
