package com.quadania.component.at;

import android.text.TextUtils;

/**
 * Singleton that answers whether a message's at-markers or at-flags name a given user.
 */
public class AtManager {
	private static AtManager instance;

	public static synchronized AtManager getInstance() {
		if (instance == null) {
			instance = new AtManager();
		}
		return instance;
	}

	private AtManager() {
	}

	public boolean hasIdAted(String content, String id) {
		// The id must end at the "|" of a full marker or the "]" of a short one, so "12" does not
		// match a marker for "123".
		String atString = AtUtils.getTWAtCodingKey(id);
		return content.contains(atString + "|") || content.contains(atString + "]");
	}

	/**
	 * 是否@了我
	 * @param atFlag 是否带有@标记
	 * @param atObject  被@的人
	 * @param sendId  发送者
	 * @param userId  本账号
	 */
	public boolean hasAtMe(int atFlag, String atObject, String sendId, String userId) {
		boolean b = false;
		// A message the user sent never counts as mentioning them; an empty sendId skips that
		// check.
		if (atFlag != 0 && !TextUtils.isEmpty(atObject) && !TextUtils.isEmpty(userId) && (TextUtils.isEmpty(sendId) || !sendId.equals(userId))) {
			if (atObject.equals(AtUtils.AT_ALL)) {
				return true;
			}
			// atObject is a comma-separated id list, e.g. "5,12,40"; only exact ids match.
			String[] atIds = atObject.split("\\,");
			for (String item : atIds) {
				if (item.equals(userId)) {
					return true;
				}
			}
		}
		return b;
	}

	/**
	 * 是否@了我
	 */
    public boolean hasAtMe(String content, String mineId) {
        boolean b = false;
        if (!TextUtils.isEmpty(content)) {
            // The trailing "|" stops id "12" from matching a marker for "123".
            String atMeString = AtUtils.getTWAtCodingKey(mineId) + "|";
            String atAllString = AtUtils.getTWAtCodingKey(AtUtils.AT_ALL);
            if (content.contains(atMeString) || content.contains(atAllString)) {
                b = true;
            }
        }
        return b;
    }
}
