/*
 * Looks up member and group models by id; MemberGroupCache implements it.
 */
package com.quadania.tw.persistent.cache;

import com.quadania.tw.model.GroupModel;
import com.quadania.tw.model.MemberModel;

public interface ICache {
	MemberModel getMember(String id);

	GroupModel getGroup(String id);

}
