/*
 * Keeps per-group counters in a private preferences file, each under a key made of a flag, "-" and
 * the group id, plus one string set of group ids under a single fixed key. Each add method reads
 * the current count through its matching getter, which gives 0 when the key is absent, and writes
 * it back plus one. Each remove method deletes one counter key, and clear wipes the whole file,
 * the set included. The two summary methods look only at the share, announcement, schedule and
 * file counters. The preferences instance is cached statically on first use.
 */
package com.quadania.tw.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * 群提醒的处理数量,主要处理群共享、群公告、群计划、群文件
 */
public class GroupCommonSharedHelper {
	private static final String GROUP_COMMON_SHARE_SP = "group_common_share";
	/**
	 * Filled lazily by getPreferenceGroupCommon and reused by every method afterwards.
	 */
	private static SharedPreferences mGroupCommonShareHelper;
	private static final String GROUP_SHARE = "SHARE_CNT";
	private static final String GROUP_ANNOUNCEMENT = "ANNOUNCEMENT_CNT";
	private static final String GROUP_SCHEDULE = "SCHEDULE_CNT";
	private static final String GROUP_FILE = "FILE_CNT";
	private static final String GROUP_SIGN = "SIGN_CNT";
	private static final String GROUP_REPORT = "REPORT_CNT";
	/**
	 * Unlike the counter keys this key carries no group suffix, so one set holds the ids of all
	 * groups.
	 */
	private static final String GROUP_AT_ME = "AT";

	/**
	 * Synchronized so the lazy fill of the static field happens under the class lock. Only the
	 * first caller's Context is used to open the file, and later Contexts are ignored.
	 */
	public static synchronized SharedPreferences getPreferenceGroupCommon(
			Context context) {
		if (mGroupCommonShareHelper == null) {
			mGroupCommonShareHelper = context.getSharedPreferences(
					GROUP_COMMON_SHARE_SP, Context.MODE_PRIVATE);
		}
		return mGroupCommonShareHelper;
	}

	/**
	 * A null or empty group id writes nothing. commit writes synchronously before returning.
	 */
	private static void setGroupCommonShare(Context context, String groupId,
			String flag, int cnt) {
		if (!TextUtils.isEmpty(groupId)) {
			getPreferenceGroupCommon(context).edit()
					.putInt(getKey(groupId, flag), cnt).commit();
		}
	}

	private static String getKey(String groupId, String flag) {
		// Example: getKey("42", "FILE_CNT") gives "FILE_CNT-42". The same flag and id must be
		// passed to the getter, the setter and the remove method for them to meet.
		return flag + "-" + groupId;
	}

	public static void clear(Context mContext) {
		getPreferenceGroupCommon(mContext).edit().clear().commit();
	}

	/**
	 * The counter is incremented by a read followed by a separate write. Example: a stored 2
	 * becomes 3, and a missing key becomes 1.
	 */
	public static void addGroupShare(Context context, String groupId) {
		int count = getGroupShare(context, groupId);
		setGroupCommonShare(context, groupId, GROUP_SHARE, count + 1);
	}

	public static void addGroupAnnouncement(Context context, String groupId) {
		int count = getGroupAnnouncement(context, groupId);
		setGroupCommonShare(context, groupId, GROUP_ANNOUNCEMENT, count + 1);
	}

	public static void addGroupSchedule(Context context, String groupId) {
		int count = getGroupSchedule(context, groupId);
		setGroupCommonShare(context, groupId, GROUP_SCHEDULE, count + 1);
	}

	public static void addGroupFile(Context context, String groupId) {
		int count = getGroupFile(context, groupId);
		setGroupCommonShare(context, groupId, GROUP_FILE, count + 1);
	}

	public static void addGroupSign(Context context, String groupId) {
		int count = getGroupSign(context, groupId);
		setGroupCommonShare(context, groupId, GROUP_SIGN, count + 1);
	}

	public static void addGroupReport(Context context, String groupId) {
		int count = getGroupReport(context, groupId);
		setGroupCommonShare(context, groupId, GROUP_REPORT, count + 1);
	}

	public static void removeGroupShare(Context context, String groupId) {
		getPreferenceGroupCommon(context).edit()
				.remove(getKey(groupId, GROUP_SHARE)).commit();
	}

	public static void removeGroupFile(Context context, String groupId) {
		getPreferenceGroupCommon(context).edit()
				.remove(getKey(groupId, GROUP_FILE)).commit();
	}

	public static void removeGroupSign(Context context, String groupId) {
		getPreferenceGroupCommon(context).edit()
				.remove(getKey(groupId, GROUP_SIGN)).commit();
	}

	public static void removeGroupReport(Context context, String groupId) {
		getPreferenceGroupCommon(context).edit()
				.remove(getKey(groupId, GROUP_REPORT)).commit();
	}

	public static void removeGroupAnnouncement(Context context, String groupId) {
		getPreferenceGroupCommon(context)
				.edit()
				.remove(getKey(groupId, GROUP_ANNOUNCEMENT))
				.commit();
	}

	public static void removeGroupSchedule(Context context, String groupId) {
		getPreferenceGroupCommon(context).edit()
				.remove(getKey(groupId, GROUP_SCHEDULE)).commit();
	}

	public static int getGroupShare(Context context, String groupId) {
		return getPreferenceGroupCommon(context).getInt(
				getKey(groupId, GROUP_SHARE), 0);
	}

	public static int getGroupFile(Context context, String groupId) {
		return getPreferenceGroupCommon(context).getInt(
				getKey(groupId, GROUP_FILE), 0);
	}

	public static int getGroupSign(Context context, String groupId) {
		return getPreferenceGroupCommon(context).getInt(
				getKey(groupId, GROUP_SIGN), 0);
	}

	public static int getGroupReport(Context context, String groupId) {
		return getPreferenceGroupCommon(context).getInt(
				getKey(groupId, GROUP_REPORT), 0);
	}

	public static int getGroupAnnouncement(Context context, String groupId) {
		return getPreferenceGroupCommon(context).getInt(
				getKey(groupId, GROUP_ANNOUNCEMENT), 0);
	}

	public static int getGroupSchedule(Context context, String groupId) {
		return getPreferenceGroupCommon(context).getInt(
				getKey(groupId, GROUP_SCHEDULE), 0);
	}

	/**
	 * True as soon as any of the four counters is above zero. The sign and report counters do not
	 * affect the result.
	 */
	public static boolean hasGroupCommon(Context context, String groupId) {
		return getGroupShare(context, groupId) > 0
				|| getGroupAnnouncement(context, groupId) > 0
				|| getGroupSchedule(context, groupId) > 0
				|| getGroupFile(context, groupId) > 0;
	}

	/**
	 * Example: share 2, announcement 0, schedule 0 and file 1 give 3. Sign and report counts are
	 * not included.
	 */
	public static int getGroupCommonCount(Context context, String groupId) {
		return getGroupShare(context, groupId)
				+ getGroupAnnouncement(context, groupId)
				+ getGroupSchedule(context, groupId)
				+ getGroupFile(context, groupId);
	}

	/**
	 * Static synchronized, like removeGroupAtMe, so the two read-copy-write sequences on the set
	 * cannot interleave with each other. Adding an id that is already present leaves the set
	 * unchanged.
	 */
	public static synchronized void setGroupAtMe(Context context, String groupId) {
		SharedPreferences sp = getPreferenceGroupCommon(context);
		Set<String> set = sp.getStringSet(GROUP_AT_ME, null);
		// copy the stored set, the instance from getStringSet must not be modified
		if (set == null) {
			set = new HashSet<String>();
		} else {
			set = new HashSet<String>(set);
		}
		set.add(groupId);
		sp.edit().putStringSet(GROUP_AT_ME, set).commit();
	}

	/**
	 * Returns null when no id has been stored, or after the last one was removed. The set comes
	 * straight from getStringSet, so callers should not modify it.
	 */
	public static Set<String> getGroupAtMeSets(Context context) {
		return getPreferenceGroupCommon(context)
				.getStringSet(GROUP_AT_ME, null);
	}

	/**
	 * Returns false only when no set is stored. It returns true even if groupId was not in the
	 * set.
	 */
	public static synchronized boolean removeGroupAtMe(Context context, String groupId) {
		SharedPreferences sp = getPreferenceGroupCommon(context);
		Set<String> set = sp.getStringSet(GROUP_AT_ME, null);
		if (set == null) {
			return false;
		} else {
			set = new HashSet<String>(set);
			set.remove(groupId);
			// When the last id is removed, the key is deleted rather than an empty set being
			// stored, so getGroupAtMeSets then returns null.
			if (set.isEmpty()) {
				sp.edit().remove(GROUP_AT_ME).commit();
			} else {
				sp.edit().putStringSet(GROUP_AT_ME, set).commit();
			}
		}
		return true;
	}
}
