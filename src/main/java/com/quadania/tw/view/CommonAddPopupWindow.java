/*
 * A full-width popup holding a ViewPager of add-item icons, built from the common_add_titles array
 * and a fixed icon list, plus a cancel button. A tap dismisses the popup and turns the page and
 * cell into one item number. onAddItem then starts the matching screen for a result on the host
 * Activity. For numbers with no case, it passes the tap to the caller's listener with that number
 * as the position. updateData copies in the selected-picture list, which is sent along when the
 * album is opened.
 */
package com.quadania.tw.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.quadania.tw.R;
import com.quadania.tw.activity.account.FileSelectActivity;
import com.quadania.tw.activity.common.DiarySearchActivity;
import com.quadania.tw.activity.common.VideoCaptureActivity;
import com.quadania.tw.activity.photo.TakePhotoOnlyActivity;
import com.quadania.tw.activity.square.AchieveSelectActivity;
import com.quadania.tw.activity.task.TaskSearchActivity;
import com.quadania.tw.adapter.CommonAddPopupViewPagerAdapter;
import com.quadania.tw.signin.SignAddressSelectActivity;
import com.quadania.tw.utils.ConstantParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑页底部“添加”面板：图片、拍照、文件、位置、视频、日志、链接、语音、任务、成就。
 * 链接（6）和语音（7）交给调用页的监听处理，其余在这里打开对应页面，结果按请求码回到调用页的 onActivityResult。
 */
public class CommonAddPopupWindow extends PopupWindow {

	/**
	 * Items per page, used to turn a page index and a cell position into one item number.
	 */
	private static final int PAGE_NUM = 8;
	/**
	 * The most pictures the album picker may return.
	 */
	private static final int PIC_MAX_NUM = 9;

	private final Activity mActivity;
	private final AdapterView.OnItemClickListener mItemsOnClick;
	private ArrayList<String> mPicData;

	public CommonAddPopupWindow(Activity activity, AdapterView.OnItemClickListener itemsOnClick, List<String> picData) {
		super(activity);
		mActivity = activity;
		mItemsOnClick = itemsOnClick;
		updateData(picData);
		View view = LayoutInflater.from(activity).inflate(R.layout.common_add_popup, null);
		ViewPager pager = (ViewPager) view.findViewById(R.id.add_pager);
		String[] titles = activity.getResources().getStringArray(R.array.common_add_titles);
		// Listed in the same item order that the switch in onAddItem numbers from 0.
		int[] icons = { R.drawable.ic_add_picture, R.drawable.ic_add_camera, R.drawable.ic_add_file,
				R.drawable.ic_add_location, R.drawable.ic_add_video, R.drawable.ic_add_diary, R.drawable.ic_add_link,
				R.drawable.ic_add_record, R.drawable.ic_add_task, R.drawable.ic_add_achieve };
		CommonAddPopupViewPagerAdapter adapter = new CommonAddPopupViewPagerAdapter(activity, titles, icons);
		adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				dismiss();
				// Each page's AdapterView must carry its page index as an Integer tag; item number
				// = page * 8 + position, so the first cell of the second page is 8, the task
				// search.
				onAddItem(parent, v, (Integer) parent.getTag() * PAGE_NUM + position, id);
			}
		});
		pager.setAdapter(adapter);
		view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// Focusable, outside-touchable and a background together let a touch outside the popup
		// dismiss it.
		setBackgroundDrawable(new ColorDrawable(0xffffffff));
	}

	/** 已选的图片（打开相册时带上） */
	public void updateData(List<String> picData) {
		// Copied so that the caller's list is not shared with this popup.
		mPicData = picData == null ? new ArrayList<String>() : new ArrayList<String>(picData);
	}

	private void onAddItem(AdapterView<?> parent, View v, int position, long id) {
		Intent intent;
		int requestCode;
		switch (position) {
		case 0:
			// Passes the pictures already chosen, the host Activity's simple class name and the
			// limit of 9 to the album picker.
			intent = ConstantParams.getChooseImageIntent(mActivity, mPicData, mActivity.getClass().getSimpleName(),
					PIC_MAX_NUM);
			requestCode = ConstantParams.PiC_FROM_ALBUM;
			break;
		case 1:
			intent = new Intent(mActivity, TakePhotoOnlyActivity.class);
			requestCode = ConstantParams.PiC_FROM_CAMERA;
			break;
		case 2:
			intent = new Intent(mActivity, FileSelectActivity.class);
			requestCode = ConstantParams.RELEVANCE_FILE;
			break;
		case 3:
			intent = new Intent(mActivity, SignAddressSelectActivity.class);
			requestCode = ConstantParams.RELEVANCE_ADDRESS;
			break;
		case 4:
			intent = new Intent(mActivity, VideoCaptureActivity.class);
			requestCode = ConstantParams.RELEVANCE_VIDEO;
			break;
		case 5:
			intent = new Intent(mActivity, DiarySearchActivity.class);
			intent.putExtra("action", "select");
			requestCode = ConstantParams.RELEVANCE_DIARY;
			break;
		case 8:
			intent = new Intent(mActivity, TaskSearchActivity.class);
			requestCode = ConstantParams.RELEVANCE_TASK;
			break;
		case 9:
			intent = new Intent(mActivity, AchieveSelectActivity.class);
			requestCode = ConstantParams.RELEVANCE_DIARY;
			break;
		// Item numbers without a case, including 6 (link) and 7 (record), go to the caller's
		// listener and start no Activity here.
		default:
			if (mItemsOnClick != null) {
				mItemsOnClick.onItemClick(parent, v, position, id);
			}
			return;
		}
		// Results arrive in the host Activity's onActivityResult under the chosen request code,
		// not in this popup.
		mActivity.startActivityForResult(intent, requestCode);
	}
}
