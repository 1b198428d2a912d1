/*
 * Looks up member and group models for the conversion code, reading each one from its database
 * helper through a short open, read and close sequence. The two weak maps are only created,
 * cleared or have entries removed, by refreshMember, refreshGroup and getGroup; lookups never read
 * them.
 */
package com.quadania.tw.persistent.cache;

import android.content.Context;

import com.quadania.tw.MyApplication;
import com.quadania.tw.db.GroupDBHelper;
import com.quadania.tw.db.MemberDBHelper;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.model.MemberModel;

import java.util.WeakHashMap;

public class MemberGroupCache implements ICache {

	private static MemberGroupCache instace;

	/**
	 * Created lazily with the application context on first use.
	 */
	public static MemberGroupCache getIntance() {
		if (instace == null) {
			instace = new MemberGroupCache(MyApplication.getAppInstance());
		}
		return instace;
	}

	/**
	 * Weak keys let an entry disappear once nothing else refers to its id string.
	 */
	private WeakHashMap<String, MemberModel> memberMap;

	private WeakHashMap<String, GroupModel> groupMap;

	private Context mContext;

	private long mCurrentMemberTime;
	private long mCurrentGroupTime;

	/**
	 * Milliseconds that must pass between two clears done by getGroup.
	 */
	private static final long VALID_TIME_GAP = 500;

	private MemberGroupCache(Context context) {
		mContext = context;
		memberMap = new WeakHashMap<String, MemberModel>();
		groupMap = new WeakHashMap<String, GroupModel>();
	}

	public MemberModel getMember(String id) {
		if (memberMap == null) {
			memberMap = new WeakHashMap<String, MemberModel>();
		}

		// Always loaded from the database
		MemberModel memberModel = null;
		if (memberModel == null) {
			MemberDBHelper memberDBHelper = MemberDBHelper.getInstance();
			memberDBHelper.openDatabase();
			memberModel = memberDBHelper.getMember(id);
			memberDBHelper.closeDatabase();
		}
		return memberModel;
	}

	public void refreshMember(String id) {
		if (memberMap != null) {
			if (memberMap.containsKey(id)) {
				memberMap.remove(id);
			}
		}
	}
	
	public void refreshGroup(String id) {
		if (groupMap != null) {
			if (groupMap.containsKey(id)) {
				groupMap.remove(id);
			}
		}
	}

	public GroupModel getGroup(String id) {
		if (groupMap == null) {
			groupMap = new WeakHashMap<String, GroupModel>();
		}
		// mCurrentGroupTime starts at 0, so the first call always clears; a call 300 ms later
		// skips the clear, and one 600 ms later clears again.
		if (System.currentTimeMillis() - mCurrentGroupTime > VALID_TIME_GAP) {
			memberMap.clear();
			mCurrentGroupTime = System.currentTimeMillis();
		}

		// Always loaded from the database
		GroupModel groupModel = null;
		if (groupModel == null) {
			GroupDBHelper groupDBHelper = GroupDBHelper.getInstance();
			groupDBHelper.openDatabase();
			groupModel = groupDBHelper.getGroup(id);
			groupDBHelper.closeDatabase();
		}
		return groupModel;
	}
}
