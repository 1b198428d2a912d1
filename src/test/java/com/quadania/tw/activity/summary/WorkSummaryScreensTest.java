/*
 * Runs two end-to-end work-summary flows across several accounts under Robolectric. The first
 * sends a summary with an attached file to one member, then reads it as that member, comments on
 * it and deletes the comment. The second turns on a group's daily summaries and reminder, sends a
 * summary to the group, and checks the group calendar's count and list of members who have not
 * reported. Screens started for a result are built from the exact intents they were started with,
 * so that receiveResult can hand each screen's result back to its caller. Helpers walk view trees
 * to find list views and rows that have no usable id.
 */
package com.quadania.tw.activity.summary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvelin.cal.data.CalendarItem;
import com.quadania.tw.AppDriver;
import com.quadania.tw.R;
import com.quadania.tw.Users;
import com.quadania.tw.adapter.SubSummaryGroupListAdapter;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.model.summary.SummaryDetailModel;
import com.quadania.tw.model.summary.SummaryGroupModel;
import com.quadania.tw.utils.FileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Work summaries: written and sent by one user, read in the receiver's list. */
@RunWith(RobolectricTestRunner.class)
public class WorkSummaryScreensTest {
	/**
	 * Both tests register the acting author last and open its screens right after, and switch
	 * accounts later only through login.
	 */
	@Rule
	public final Users users = new Users(false, 1000);

	@Test
	public void sentSummaryShowsInTheReceiversList() throws Exception {
		String receiverId = users.register("13800008102");
		users.register("13800008101");
		Activity create = users.open(WorkSummaryCreateActivity.class, new Intent().putExtra("type", "WORK_SUMMARY_DAY"));
		AppDriver.type(create, R.id.content, "今天完成了接口联调");
		// 添加附件 → 文件: a list kept in 我的文件, picked by its row and 发送
		Files.write(new File(FileUtils.getMustAppPath(), "接口清单.txt").toPath(), "登录、上传".getBytes("UTF-8"));
		AppDriver.attachMyFile(create, "接口清单.txt");
		shadowOf(create).clickMenuItem(R.id.action_done);
		// Done is pressed before any receiver is chosen, so the editor must refuse with the
		// please_select_receive toast.
		assertEquals(create.getString(R.string.please_select_receive), ShadowToast.getTextOfLatestToast());

		// Cleared so that getNextStartedActivity returns the receiver screen opened by
		// picker_group and not an intent started earlier, such as one from attaching the file.
		shadowOf(create).clearNextStartedActivities();
		AppDriver.click(create, R.id.picker_group);
		Intent toReceiver = shadowOf(create).getNextStartedActivity();
		Activity receiver = Robolectric.buildActivity(SummaryReceiverActivity.class, toReceiver).setup().get();
		shadowOf(receiver).clearNextStartedActivities();
		AppDriver.click(receiver, R.id.receiver_member);
		Intent toPicker = shadowOf(receiver).getNextStartedActivity();
		// The member picker is not driven; its result is made up as a parcelable list under
		// "pickMember" holding only the receiver's id and name.
		MemberModel b = new MemberModel();
		b.setId(receiverId);
		b.setName("13800008102");
		ArrayList<MemberModel> picked = new ArrayList<>();
		picked.add(b);
		shadowOf(receiver).receiveResult(toPicker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("pickMember", picked));
		// The receiver screen's own result is passed on, so results travel back along picker →
		// receiver screen → editor.
		shadowOf(create).receiveResult(toReceiver, Activity.RESULT_OK, shadowOf(receiver).getResultIntent());
		shadowOf(create).clickMenuItem(R.id.action_done);
		AppDriver.until("the summary sent", create::isFinishing);

		users.login("13800008102");
		Calendar now = Calendar.getInstance();
		// Calendar.MONTH is 0-based and is passed as it stands, so in March the item holds month
		// 2.
		CalendarItem today = new CalendarItem(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
		Activity list = users.open(WorkSummarySubReportMeActivity.class,
				new Intent().putExtra("type", "WORK_SUMMARY_DAY").putExtra("date", today));
		List<SummaryDetailModel> shown = new ArrayList<>();
		// Walks the whole decor view, so the summary is found in whichever list view holds it.
		summaries(list.getWindow().getDecorView(), shown);
		assertEquals(1, shown.size());
		assertEquals("今天完成了接口联调", shown.get(0).getContent());
		assertEquals("the list's attachment count", 1, shown.get(0).getAttachmentNumber());

		// the receiver comments on it from its detail and deletes the comment: the detail read again shows it deleted
		Intent toDetail = new Intent().putExtra("id", shown.get(0).getUuid())
				.putExtra("type", "WORK_SUMMARY_DAY").putExtra("isSameOne", false);
		Activity detail = users.open(WorkSummaryDetailActivity.class, toDetail);
		// the attached list's row, by its name
		ListView attached = (ListView) detail.findViewById(R.id.commonAddListview);
		// Both presence and drawing are polled because the row can exist in the adapter before it
		// is laid out.
		users.until("the list's row on the detail", () -> AppDriver.rowShowing(attached, "接口清单.txt") != null
				&& AppDriver.drawn(AppDriver.rowShowing(attached, "接口清单.txt")));
		AppDriver.click(detail, R.id.discuss_rl);
		// ForResult keeps the intent that was started with a request code, so receiveResult below
		// matches that request.
		Intent toComment = shadowOf(detail).getNextStartedActivityForResult().intent;
		Activity comment = Robolectric.buildActivity(SummaryNewCommentActivity.class, toComment).setup().get();
		AppDriver.type(comment, R.id.comment_edit, "收到，辛苦了");
		shadowOf(comment).clickMenuItem(R.id.action_done);
		users.until("the comment sent", comment::isFinishing);
		shadowOf(detail).receiveResult(toComment, shadowOf(comment).getResultCode(), shadowOf(comment).getResultIntent());
		commentRow(detail).findViewById(R.id.tvDelete).performClick();
		AppDriver.confirmDialog();
		// Deleting leaves the row in place and replaces its content with the deleted marker.
		users.until("the comment marked deleted", () -> "该评论已删除".equals(((TextView) commentRow(detail).findViewById(R.id.tvContent)).getText().toString()));
		// A second detail screen must show the marker as well, so the check does not rest on the
		// first screen's row state.
		Activity again = users.open(WorkSummaryDetailActivity.class, toDetail);
		users.until("the comment shown deleted", () -> commentRow(again) != null
				&& "该评论已删除".equals(((TextView) commentRow(again).findViewById(R.id.tvContent)).getText().toString()));

		// 该成员的总结 lists the author's summaries the receiver got
		shadowOf(again).clickMenuItem(R.id.fliterEt);
		Activity member = AppDriver.follow(again);
		users.until("the author's summaries", () -> AppDriver.visibleTexts(member).toString().contains("今天完成了接口联调"));
	}

	/** The first comment row of a summary's detail, bound as its list binds it; null with no comment. */
	private static View commentRow(Activity detail) {
		RecyclerView list = (RecyclerView) detail.findViewById(R.id.listComment);
		RecyclerView.Adapter adapter = list.getAdapter();
		// Position 0 is the summary, so a count of 1 means no comment and returns null.
		if (adapter.getItemCount() < 2) {
			return null;
		}
		// A fresh holder is created and bound rather than taking the row on screen, so the row
		// exists even when the RecyclerView has not laid out children; clicks on it run the
		// listeners the adapter bound.
		RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(1)); // 0 is the summary itself
		adapter.bindViewHolder(row, 1);
		return row.itemView;
	}

	@Test
	public void groupSummariesTurnedOnGoToTheGroupWhoseCalendarCountsWhoHasNotReported() throws Exception {
		String b = users.register("13800008112"), c = users.register("13800008113");
		users.register("13800008111");
		// The screen returned for the new group carries the group's id in its intent under "id".
		String groupId = users.group(b, c).getIntent().getStringExtra("id");
		// 设置 on the summaries screen: the group's daily summaries turned on, then its reminder
		WorkSummaryActivity summaries = users.open(WorkSummaryActivity.class, new Intent().putExtra("url", "WORK_SUMMARY_DAY"));
		shadowOf(summaries).clickMenuItem(R.id.edit_find_menu);
		Activity settings = AppDriver.follow(summaries);
		StickyListHeadersListView groups = (StickyListHeadersListView) settings.findViewById(R.id.sticky_list);
		users.until("the group offered", () -> groups.getAdapter() != null && groups.getAdapter().getCount() == 1);
		// A row built with a null convertView is the one clicked; right_root on it toggles the
		// group, and the model's enable flag is then polled.
		groups.getAdapter().getView(0, null, groups.getWrappedList()).findViewById(R.id.right_root).performClick();
		users.until("the group turned on", () -> ((SummaryGroupModel) groups.getAdapter().getItem(0)).getEnable() == 1);
		// The item click on the wrapped list opens the group's detail settings.
		groups.getWrappedList().performItemClick(null, 0, 0);
		Activity detail = AppDriver.follow(settings);
		((CheckBox) detail.findViewById(R.id.remind_check)).performClick();
		users.until("the reminder's answer", AppDriver::answered);
		// The settings list is opened again so the checks below read stored state; show_check is
		// expected checked though this test never clicks it.
		settings = users.open(WorkSummaryGroupSettingActivity.class, new Intent().putExtra("type", "WORK_SUMMARY_DAY"));
		StickyListHeadersListView again = (StickyListHeadersListView) settings.findViewById(R.id.sticky_list);
		users.until("the list read again", () -> again.getAdapter() != null && again.getAdapter().getCount() == 1);
		again.getWrappedList().performItemClick(null, 0, 0);
		detail = AppDriver.follow(settings);
		assertTrue(((CheckBox) detail.findViewById(R.id.enable_check)).isChecked());
		assertTrue(((CheckBox) detail.findViewById(R.id.show_check)).isChecked());
		assertTrue(((CheckBox) detail.findViewById(R.id.remind_check)).isChecked());

		// the summary editor's 群组 lists the group; the summary goes to it
		Activity create = users.open(WorkSummaryCreateActivity.class, new Intent().putExtra("type", "WORK_SUMMARY_DAY"));
		AppDriver.type(create, R.id.content, "本周客户回访三家");
		AppDriver.click(create, R.id.picker_group);
		Intent toReceiver = shadowOf(create).getNextStartedActivity();
		Activity receiver = Robolectric.buildActivity(SummaryReceiverActivity.class, toReceiver).setup().get();
		AppDriver.click(receiver, R.id.receiver_group);
		Intent toGroups = shadowOf(receiver).getNextStartedActivity();
		Activity pick = Robolectric.buildActivity(ReceiverGroupSelectActivity.class, toGroups).setup().get();
		ListView rows = (ListView) pick.findViewById(R.id.listView);
		// The adapter count includes header and footer views, so the first data row sits at index
		// getHeaderViewsCount(); with one header and no footer, a count of 2 means one group at
		// index 1.
		users.until("the group listed", () -> rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount()
				&& groupId.equals(((GroupModel) rows.getAdapter().getItem(rows.getHeaderViewsCount())).getId()));
		rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
		shadowOf(pick).clickMenuItem(R.id.action_done);
		shadowOf(receiver).receiveResult(toGroups, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
		shadowOf(create).receiveResult(toReceiver, Activity.RESULT_OK, shadowOf(receiver).getResultIntent());
		shadowOf(create).clickMenuItem(R.id.action_done);
		users.until("the summary sent", create::isFinishing);

		// 汇报给我的 lists the followed group; its calendar counts the two members who sent nothing today
		summaries = users.open(WorkSummaryActivity.class, new Intent().putExtra("url", "WORK_SUMMARY_DAY"));
		// The followed-groups list is found by its adapter class.
		ListView followed = listOf(summaries.getWindow().getDecorView(), SubSummaryGroupListAdapter.class);
		users.until("the followed group", () -> followed.getAdapter().getCount() == 1);
		followed.performItemClick(null, 0, 0);
		Activity group = AppDriver.follow(summaries);
		TextView info = (TextView) group.findViewById(R.id.report_info);
		// The expected text is the no-report format string filled with 2 and compared in full.
		users.until("the calendar's count", () -> String.format(group.getString(R.string.summary_group_no_report_format), 2)
				.equals(info.getText().toString()));
		AppDriver.click(group, R.id.btn_report_info);
		Activity missing = AppDriver.follow(group);
		users.until("the members who did not report", () -> {
			String texts = AppDriver.visibleTexts(missing).toString();
			// The author sent a summary today, so its number must be absent from the missing
			// members.
			return texts.contains("13800008112") && texts.contains("13800008113") && !texts.contains("13800008111");
		});
	}

	/** The list view under v whose adapter is of that class. */
	private static ListView listOf(View v, Class<?> adapter) {
		// Depth-first in child order: the first list view whose adapter is an instance of the
		// class is returned, and null if none is found; a view that is not a ViewGroup ends the
		// loop at once.
		if (v instanceof ListView && adapter.isInstance(((ListView) v).getAdapter())) {
			return (ListView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView found = listOf(((ViewGroup) v).getChildAt(i), adapter);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Collects every SummaryDetailModel item from each list view under v, skipping items of other
	 * types and adapters that are null; a list view's own children are not searched.
	 */
	private static void summaries(View v, List<SummaryDetailModel> out) {
		if (v instanceof ListView) {
			ListAdapter adapter = ((ListView) v).getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				if (adapter.getItem(i) instanceof SummaryDetailModel) {
					out.add((SummaryDetailModel) adapter.getItem(i));
				}
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				summaries(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
