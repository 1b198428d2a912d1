/*
 * Renders terminal patrol sign-in records: each row shows the start time, an upload state, an
 * optional remark, an address line and up to nine photos, and wires tap, long-press and photo
 * actions to the record it shows. The current user's id, read once from the login model, decides
 * whether a server record's upload state is shown. Taps and long presses go to the MyClickListener
 * the caller supplies. Records with header id -2 instead get a confirm dialog that deletes them
 * from the local location database and drops them from the list, while header id -1 records ignore
 * both gestures.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadania.tw.MyApplication;
import com.quadania.tw.R;
import com.quadania.tw.activity.map.SalesSystemMapShowActivity;
import com.quadania.tw.fileupload.AssociatedFileHelper;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.listener.MyClickListener;
import com.quadania.tw.model.LoginModel;
import com.quadania.tw.model.attendance.SalesSystemMapShowModel;
import com.quadania.tw.signin.LocationActionModel;
import com.quadania.tw.signin.LocationDbHelper;
import com.quadania.tw.utils.ConstantParams;
import com.quadania.tw.utils.DateUtils;
import com.quadania.tw.utils.DialogUtils;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.NetworkUtils;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.ToastUtils;
import com.quadania.tw.view.ExpandableHeightGridView;

import java.util.ArrayList;
import java.util.List;

public class TerminalPatrolListAdapter extends BaseAdapter {
	private Context mContext;
	private final LayoutInflater mLInflater;
	private List<LocationActionModel> mListData;
	private PhotoListPicAdapter mPicAdapter;
	private MyClickListener clickListener;
	/**
	 * Empty when no logged-in user id is available; compared against each record's creator id in
	 * getView.
	 */
	private String mUserId;

	public TerminalPatrolListAdapter(Context context, List<LocationActionModel> listData,MyClickListener clickListener) {
		mContext = context;
		mLInflater = LayoutInflater.from(mContext);
		mListData = listData;
		this.clickListener = clickListener;
		
		LoginModel loginModel = MyApplication.getAppInstance().getMineModel(mContext);
		if (loginModel != null && loginModel.getId() != null) {
			mUserId = loginModel.getId();
		} else {
			mUserId = "";
		}
	}

	/**
	 * Swaps the backing list and redraws at once; the list is used by reference, so deletes in
	 * showDeleteDialog also remove from the caller's list.
	 */
	public void updateData(List<LocationActionModel> listData) {
		mListData = listData;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mListData != null ? mListData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mLInflater.inflate(R.layout.sign_detail_item, null);
			viewHolder.attendance_content_tv = (TextView) convertView.findViewById(R.id.attendance_content_tv);
			viewHolder.attendance_time_tv = (TextView) convertView.findViewById(R.id.attendance_time_tv);
			viewHolder.attendance_state_tv = (TextView) convertView.findViewById(R.id.attendance_state_tv);
			viewHolder.attendance_img_grid = (ExpandableHeightGridView) convertView.findViewById(R.id.attendance_img_grid);
			viewHolder.attendance_address_tv = (TextView) convertView.findViewById(R.id.attendance_address_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
        
		// Everything below is re-bound on every call, including all listeners, because convertView
		// may be recycled from another row and would otherwise keep that row's text, visibility
		// and captured model.
		final LocationActionModel model = mListData.get(position);

		if (model != null) {
			long startTime = 0l;
			// A 10-digit value is taken as seconds and scaled to milliseconds, e.g. 1700000000
			// becomes 1700000000000; a value of any other length is used as milliseconds.
			if (String.valueOf(model.getStartTime()).length() == 10) {
				startTime = model.getStartTime() * 1000l;
			} else {
				startTime = model.getStartTime();
			}
			viewHolder.attendance_time_tv.setText(DateUtils.getFromatDateFromLong(startTime) + " " + DateUtils.getWeekStr(startTime) + " "
					+ DateUtils.getFromatHourAndMinute(startTime));
			viewHolder.attendance_state_tv.setVisibility(View.VISIBLE);
			// Local records show the in-progress text when their upload flag is set, otherwise the
			// retry-failed text in red.
			if (model.isLocal()) {
				if(model.isUpload()) {
					viewHolder.attendance_state_tv.setText(mContext.getString(R.string.report_ing));
					viewHolder.attendance_state_tv.setTextColor(mContext.getResources().getColorStateList(R.color.tw_black));
				}else {
					viewHolder.attendance_state_tv.setText(mContext.getString(R.string.report_error_again));
					viewHolder.attendance_state_tv.setTextColor(mContext.getResources().getColorStateList(R.color.tw_red));
				}
			} else if(model.getUploadStatus().equals(FindConstant.FILE_UPLOAD_STATE_PROCEEDING) && mUserId.equals(""+model.getCreateUserid())) {
				// After an associated-file error, the record shows the same in-progress or retry
				// text as a local record when isCanUploadFromSDCard holds for its uuid, otherwise
				// the plain error text.
				if(AssociatedFileHelper.getNewInstance(mContext).isError(model.getClientId(), FindConstant.ASSOCIATED_FILE_TERMINAL_PATROL)) {
					if(AssociatedFileHelper.getNewInstance(mContext).isCanUploadFromSDCard(model.getUuid())) {
						if(model.isUpload()) {
							viewHolder.attendance_state_tv.setText(mContext.getString(R.string.report_ing));
							viewHolder.attendance_state_tv.setTextColor(mContext.getResources().getColorStateList(R.color.tw_black));
						}else {
							viewHolder.attendance_state_tv.setText(mContext.getString(R.string.report_error_again));
							viewHolder.attendance_state_tv.setTextColor(mContext.getResources().getColorStateList(R.color.tw_red));
						}
					}else {
						viewHolder.attendance_state_tv.setText(mContext.getString(R.string.report_error));
						viewHolder.attendance_state_tv.setTextColor(mContext.getResources().getColorStateList(R.color.tw_red));
					}	
				}else {
					// With no upload error, a GPRS flag of 0 and no Wi-Fi show the wait-for-Wi-Fi
					// text; every other case shows in progress.
					if (SharedHelper.getFileUploadGprsFlag(mContext)==0&&!NetworkUtils.isWifiAvailable(mContext)) {
						viewHolder.attendance_state_tv.setText(R.string.wait_wifi);
						viewHolder.attendance_state_tv.setTextColor(mContext.getResources().getColor(R.color.schedule_friend_color));
					}else {
						viewHolder.attendance_state_tv.setText(mContext.getString(R.string.report_ing));
						viewHolder.attendance_state_tv.setTextColor(mContext.getResources().getColorStateList(R.color.tw_black));
					}	
				}
			}else {
				viewHolder.attendance_state_tv.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(model.getRemark())) {
				viewHolder.attendance_content_tv.setVisibility(View.VISIBLE);
				viewHolder.attendance_content_tv.setText(model.getRemark());
			} else {
				viewHolder.attendance_content_tv.setVisibility(View.GONE);
			}
			// A record tied to a terminal shows the terminal's name. It carries a distance prefix
			// when an actual address and positive coordinates exist, and a not-located prefix
			// otherwise. Without a terminal name the location name is shown, and with neither the
			// line is hidden.
			if (!TextUtils.isEmpty(model.getBehaviorObjectName())) {
				if (!TextUtils.isEmpty(model.getActualAddressDesc()) && model.getActualAddressX() > 0 && model.getActualAddressY() > 0) {
					viewHolder.attendance_address_tv.setText("距终端" + model.getDistance() + "米 " + model.getBehaviorObjectName());
					viewHolder.attendance_address_tv.setVisibility(View.VISIBLE);
				} else {
					viewHolder.attendance_address_tv.setText("未定位 " + model.getBehaviorObjectName());
					viewHolder.attendance_address_tv.setVisibility(View.VISIBLE);
				}
			} else if (!TextUtils.isEmpty(model.getLocationName())) {
				viewHolder.attendance_address_tv.setText(model.getLocationName());
				viewHolder.attendance_address_tv.setVisibility(View.VISIBLE);
			} else {
				viewHolder.attendance_address_tv.setVisibility(View.GONE);
			}

			String[] medias = model.getAssociatedMedias();
			if (medias != null) {
				final ArrayList<String> listPics = new ArrayList<String>();
				// Blank media entries are dropped, so a record whose entries are all empty hides
				// the grid just as one with no array does.
				for (int i = 0; i < medias.length; i++) {
					if (!TextUtils.isEmpty(medias[i])) {
						listPics.add(medias[i]);
					}
				}
				if (listPics != null && listPics.size() > 0) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					// The grid fills two thirds of the screen at three columns, and fewer photos
					// shrink it by thirds: on a 1080-pixel screen, three or more photos give 720,
					// two give 480 and one gives 240, with one column per photo.
					if (listPics.size() >= 3) {
						params.width = (PxUtils.getDeviceWidth() / 3) * 2;
						viewHolder.attendance_img_grid.setNumColumns(3);
					} else {
						params.width = ((PxUtils.getDeviceWidth() / 3) * 2 * listPics.size()) / 3;
						viewHolder.attendance_img_grid.setNumColumns(listPics.size());
					}
					viewHolder.attendance_img_grid.setLayoutParams(params);
					viewHolder.attendance_img_grid.setVisibility(View.VISIBLE);

					// At most nine photos are given to the grid, while the full count is passed
					// alongside.
					mPicAdapter = new PhotoListPicAdapter(mContext, listPics.size() > 9 ? listPics.subList(0, 9) : listPics, listPics.size(), null);
					viewHolder.attendance_img_grid.setAdapter(mPicAdapter);
					viewHolder.attendance_img_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// 大图
							ArrayList<String> smallListPics = new ArrayList<String>();
							for (String url : listPics) {
								smallListPics.add(ImageUtils.squaresUrl(mContext, url));
							}
							// The viewer receives the full photo list and square thumbnail URLs
							// built from each entry; the tapped grid position indexes both, and
							// since the grid holds the first nine entries it lines up with them.
							Intent intent = ConstantParams.getBigImageListIntent(mContext, listPics, smallListPics, 255, 255, position);
							mContext.startActivity(intent);
						}
					});
				} else {
					viewHolder.attendance_img_grid.setVisibility(View.GONE);
				}
			} else {
				viewHolder.attendance_img_grid.setVisibility(View.GONE);
			}

			// 查看地址
			viewHolder.attendance_address_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 选择查看地址
					SalesSystemMapShowModel location = new SalesSystemMapShowModel();
					// The map view gets both the actual sign-in point and the terminal's point
					// with their distance, whichever text the address line shows.
					location.setActualAddressX(model.getActualAddressX());
					location.setActualAddressY(model.getActualAddressY());
					location.setActualAddressName(model.getActualAddressDesc());
					location.setTerminalX(model.getBehaviorObjectX());
					location.setTerminalY(model.getBehaviorObjectY());
					location.setDistance(model.getDistance());
					location.setTerminalLocationName(model.getBehaviorObjectName());
					location.setType(1);
					Intent intent = new Intent(mContext, SalesSystemMapShowActivity.class);
					intent.putExtra("location", location);
					mContext.startActivity(intent);

				}
			});
			// A touch on an empty part of the photo grid is handled the same as a long press on
			// the row: it calls showDeleteDialog for this record.
			viewHolder.attendance_img_grid.setOnTouchInvalidPositionListener(new ExpandableHeightGridView.OnTouchInvalidPositionListener() {
				@Override
				public boolean onTouchInvalidPosition(int position) {
					showDeleteDialog(model);
					return true;
				}
			});
			// 长按删除
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					showDeleteDialog(model);
					// Returning true keeps the click listener from also firing after a long press.
					return true;
				}
			});
			// 点击查看更多。
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Header ids -1 and -2 are not forwarded here; a -2 record reacts only through
					// showDeleteDialog.
					if (clickListener != null && model.getHeaderId() != -1 && model.getHeaderId() != -2) {
						clickListener.onClick(model);
					}
				}
			});
		}

		return convertView;
	}

	private void showDeleteDialog(final LocationActionModel model) {
		// Only header id -2 records get the delete dialog; others go to the click listener unless
		// their header id is -1.
		if (model.getHeaderId() == -2) {
			DialogUtils.createNormalDialog(mContext, 0, mContext.getResources().getString(R.string.kindly_reminder), mContext.getResources().getString(R.string.delete_sign_in),
					mContext.getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							LocationDbHelper locationDbHelper = LocationDbHelper.getInstance();
							locationDbHelper.openDatabase();
							// The record is deleted by its client id. The row leaves the list only
							// when exactly one database row was removed, and any other count shows
							// the error toast.
							int n_error = locationDbHelper.deleteDataByUUID(model.getClientId());
							locationDbHelper.closeDatabase();
							// 如果本地数据删除成功，直接从界面移除
							if (n_error == 1 && mListData != null) {
								mListData.remove(model);
								notifyDataSetChanged();
								ToastUtils.show(mContext, mContext.getString(R.string.op_ok), Toast.LENGTH_SHORT);
							} else {
								ToastUtils.show(mContext, mContext.getString(R.string.op_error), Toast.LENGTH_SHORT);
							}
						}
					}, mContext.getResources().getString(R.string.cancel), null).show();
		} else {
			if (clickListener != null && model.getHeaderId() != -1) {
				clickListener.onClick(model);
			}
		}
	}

	public class ViewHolder {
		TextView attendance_content_tv;
		TextView attendance_time_tv;
		TextView attendance_state_tv;
		ExpandableHeightGridView attendance_img_grid;
		TextView attendance_address_tv;
	}

}
