/*
 * Checks that MemberModel's copy constructor carries over the avatar address, account type,
 * extension number and employee number set on the source member.
 */
package com.quadania.tw.model;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A member's copy, as the friend list's starred section makes it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MemberModelTest {

	@Test
	public void aCopyKeepsTheAvatarAccountTypeAndNumbers() {
		MemberModel friend = new MemberModel();
		friend.setId("1001");
		friend.setAvatarUrl("http://127.0.0.1/avatar/1001.jpg");
		friend.setAccountType(MemberModel.TYPE_ORDINARY);
		friend.setExtensionNum("8021");
		friend.setEmployeeNum("E17");
		// The id is set on the source but not asserted, so only the four fields below are covered
		// by this check.
		MemberModel copy = new MemberModel(friend);
		assertEquals("http://127.0.0.1/avatar/1001.jpg", copy.getAvatarUrl());
		assertEquals(MemberModel.TYPE_ORDINARY, copy.getAccountType());
		assertEquals("8021", copy.getExtensionNum());
		assertEquals("E17", copy.getEmployeeNum());
	}
}
