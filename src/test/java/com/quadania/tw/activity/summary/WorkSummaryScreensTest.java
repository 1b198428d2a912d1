package com.quadania.tw.activity.summary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fenvelin.cal.data.CalendarItem;
import com.quadania.tw.AppDriver;
import com.quadania.tw.R;
import com.quadania.tw.activity.MainActivity;
import com.quadania.tw.activity.account.LoginActivity;
import com.quadania.tw.activity.account.PhoneRegisterActivity;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.model.summary.SummaryDetailModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Work summaries: written and sent by one user, read in the receiver's list. */
@RunWith(RobolectricTestRunner.class)
public class WorkSummaryScreensTest {
	private static final String PASSWORD = "secret123";
	private AppDriver servers;

	@Before
	public void setUp() throws Exception {
		servers = new AppDriver();
	}

	@After
	public void tearDown() {
		servers.stop();
	}

	@Test
	public void sentSummaryShowsInTheReceiversList() throws Exception {
		String receiverId = register("13800008102");
		register("13800008101");
		Activity create = open(WorkSummaryCreateActivity.class, new Intent().putExtra("type", "WORK_SUMMARY_DAY"));
		AppDriver.type(create, R.id.content, "今天完成了接口联调");
		shadowOf(create).clickMenuItem(R.id.action_done);
		assertEquals(create.getString(R.string.please_select_receive), ShadowToast.getTextOfLatestToast());

		shadowOf(create).clearNextStartedActivities();
		AppDriver.click(create, R.id.picker_group);
		Intent toReceiver = shadowOf(create).getNextStartedActivity();
		Activity receiver = Robolectric.buildActivity(SummaryReceiverActivity.class, toReceiver).setup().get();
		shadowOf(receiver).clearNextStartedActivities();
		AppDriver.click(receiver, R.id.receiver_member);
		Intent toPicker = shadowOf(receiver).getNextStartedActivity();
		MemberModel b = new MemberModel();
		b.setId(receiverId);
		b.setName("13800008102");
		ArrayList<MemberModel> picked = new ArrayList<>();
		picked.add(b);
		shadowOf(receiver).receiveResult(toPicker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("pickMember", picked));
		shadowOf(create).receiveResult(toReceiver, Activity.RESULT_OK, shadowOf(receiver).getResultIntent());
		shadowOf(create).clickMenuItem(R.id.action_done);
		AppDriver.until("the summary sent", create::isFinishing);

		login("13800008102");
		Calendar now = Calendar.getInstance();
		CalendarItem today = new CalendarItem(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
		Activity list = open(WorkSummarySubReportMeActivity.class,
				new Intent().putExtra("type", "WORK_SUMMARY_DAY").putExtra("date", today));
		List<String> contents = new ArrayList<>();
		summaries(list.getWindow().getDecorView(), contents);
		assertTrue(contents.toString(), contents.contains("今天完成了接口联调"));
	}

	private static void summaries(View v, List<String> out) {
		if (v instanceof ListView) {
			ListAdapter adapter = ((ListView) v).getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				if (adapter.getItem(i) instanceof SummaryDetailModel) {
					out.add(((SummaryDetailModel) adapter.getItem(i)).getContent());
				}
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				summaries(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** Registers phone through the app's phone register screen; returns the new user's id, as the app stored the login. */
	private String register(String phone) throws Exception {
		return SharedHelper.getLoginInfoModel(AppDriver.register(AppDriver.launch(PhoneRegisterActivity.class), phone, PASSWORD)).getId();
	}

	private void login(String phone) throws Exception {
		LoginActivity login = AppDriver.launch(LoginActivity.class);
		AppDriver.type(login, R.id.email, phone);
		AppDriver.type(login, R.id.password, PASSWORD);
		AppDriver.click(login, R.id.btn_login);
		Activity next = AppDriver.await(login, AppDriver.LIMIT);
		assertNotNull(next);
		assertEquals(MainActivity.class, next.getClass());
		AppDriver.idle(1000);
	}

	private static <T extends Activity> T open(Class<T> type, Intent extras) throws Exception {
		T a = Robolectric.buildActivity(type, new Intent(extras).setClassName("com.quadania.tw", type.getName())).setup().get();
		AppDriver.idle(1000);
		return a;
	}
}
