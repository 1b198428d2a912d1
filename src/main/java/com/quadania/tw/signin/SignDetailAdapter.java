/*
 * Binds sign-in records into list rows showing the time, upload state, remark, location and
 * pictures. Each row's state comes from the model's headerId (TONGBU or UPLOAD_FAILED) or its file
 * upload status. Retry taps change the local database or in-memory models, redraw, and start
 * SignInService or AssociatedFileService. Address taps open a map screen chosen by mType. Long
 * presses and touches on empty grid space go through showDeleteDialog, which deletes failed
 * records or forwards to the MyClickListener. The list is shared with the caller: updateData swaps
 * it, and the delete and retry handlers change it in place.
 */
package com.quadania.tw.signin;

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

import com.quadania.tw.MyApplication;
import com.quadania.tw.R;
import com.quadania.tw.activity.map.MapLocationShowActivity;
import com.quadania.tw.activity.map.SalesSystemMapShowActivity;
import com.quadania.tw.adapter.SignDetailPicAdapter;
import com.quadania.tw.fileupload.AssociatedFileHelper;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.listener.MyClickListener;
import com.quadania.tw.model.CardLocation;
import com.quadania.tw.model.LoginModel;
import com.quadania.tw.model.attendance.SalesSystemMapShowModel;
import com.quadania.tw.service.AssociatedFileService;
import com.quadania.tw.service.SignInService;
import com.quadania.tw.utils.ConstantParams;
import com.quadania.tw.utils.DateUtils;
import com.quadania.tw.utils.DialogUtils;
import com.quadania.tw.utils.FileUtils;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.NetworkUtils;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.ToastUtils;
import com.quadania.tw.view.ExpandableHeightGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 签到详情页面列表适配器
 */
public class SignDetailAdapter extends BaseAdapter {

	/**
	 * 同步
	 */
	public static final int TONGBU = -1;
	/**
	 * 上传失败
	 */
	public static final int UPLOAD_FAILED = -2;

	private final LayoutInflater mLInflater;

	/**
	 * Holds the picture adapter of the row bound most recently with pictures; getView replaces it
	 * on each such bind.
	 */
	private SignDetailPicAdapter mPicAdapter;

	/**
	 * Shared with the caller: updateData stores the passed reference, and the retry and delete
	 * handlers change these same entries.
	 */
	private List<LocationActionModel> mListData;

	private Context mContext;

	/**
	 * Receives the model when a row is tapped, and from showDeleteDialog for rows that are neither
	 * failed nor syncing; may be null, which every call site checks.
	 */
	private MyClickListener clickListener;

	/**
	 * Set once in the constructor to the logged-in user's id, or "" when there is no login model
	 * or id. It is compared with createUserid so file upload state shows only on the current
	 * user's records.
	 */
	private String mUserId;

	/**
	 * Picks the map screen on an address tap: 1 or 88 opens the plain location map, and any other
	 * value opens the sales-system map. It stays 0 until setmType is called.
	 */
	private int mType;

	public SignDetailAdapter(Context context, List<LocationActionModel> listData, MyClickListener listener) {
		mContext = context;
		mLInflater = LayoutInflater.from(mContext);
		mListData = listData;
		clickListener = listener;
		LoginModel mLModel = MyApplication.getAppInstance().getMineModel(mContext);
		if (null != mLModel && mLModel.getId() != null) {
			mUserId = mLModel.getId();
		} else {
			mUserId = "";
		}
	}

	/**
	 * 刷新数据
	 * 
	 * @param listData
	 *            更新的数据
	 */
	public void updateData(List<LocationActionModel> listData) {
		// The caller's list is kept by reference, so later removals and state changes made by the
		// handlers show up in it too.
		this.mListData = listData;
		this.notifyDataSetChanged();
	}

	public int getmType() {
		return mType;
	}

	public void setmType(int mType) {
		this.mType = mType;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows.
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

	/**
	 * Caches the row's child views in the row's tag so a recycled row skips the findViewById
	 * lookups.
	 */
	public class ViewHolder {

		TextView attendance_content_tv;// 签到内容

		TextView attendance_time_tv;// 签到时间

		TextView attendance_state_tv;// 状态

		ExpandableHeightGridView attendance_img_grid;

		TextView attendance_address_tv;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLInflater.inflate(R.layout.sign_detail_item, null);
			holder.attendance_content_tv = (TextView) convertView.findViewById(R.id.attendance_content_tv);
			holder.attendance_time_tv = (TextView) convertView.findViewById(R.id.attendance_time_tv);
			holder.attendance_state_tv = (TextView) convertView.findViewById(R.id.attendance_state_tv);
			holder.attendance_img_grid = (ExpandableHeightGridView) convertView.findViewById(R.id.attendance_img_grid);
			holder.attendance_address_tv = (TextView) convertView.findViewById(R.id.attendance_address_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final LocationActionModel model = mListData.get(position);
		if (model != null) {
			long startTime = 0;
			// 10 位时间戳为秒，转换为毫秒
			if (String.valueOf(model.getStartTime()).length() == 10) {
				// For example, 1234567890 has 10 digits and becomes 1234567890000 ms, while a
				// 13-digit value is used unchanged.
				startTime = model.getStartTime() * 1000L;
			} else {
				startTime = model.getStartTime();
			}
			// The date, the weekday and the hour and minute all come from the same millisecond
			// value.
			holder.attendance_time_tv.setText(DateUtils.getFromatDateFromLong(startTime) + " " + DateUtils.getWeekStr(startTime) + " "
					+ DateUtils.getFromatHourAndMinute(startTime));
			holder.attendance_state_tv.setOnClickListener(null);
			holder.attendance_state_tv.setClickable(false);
			// State is checked in order: syncing (TONGBU), then upload failed, then file upload in
			// progress on the user's own record. Any other row hides the state text.
			if (model.getHeaderId() == TONGBU) {
				holder.attendance_state_tv.setVisibility(View.VISIBLE);
				// For syncing rows the text depends on Wi-Fi at bind time, so it changes only when
				// the row is bound again.
				if (NetworkUtils.isWifiAvailable(mContext)) {
					holder.attendance_state_tv.setText(R.string.synchronization_ing);
					holder.attendance_state_tv.setTextColor(mContext.getResources().getColor(R.color.tw_dark_gray));
				} else {
					holder.attendance_state_tv.setText(R.string.wait_wifi);
					holder.attendance_state_tv.setTextColor(mContext.getResources().getColor(R.color.schedule_friend_color));
				}
			} else if (model.getHeaderId() == UPLOAD_FAILED) {
				holder.attendance_state_tv.setVisibility(View.VISIBLE);
				holder.attendance_state_tv.setText(R.string.report_error_again);
				holder.attendance_state_tv.setTextColor(mContext.getResources().getColor(R.color.tw_red));
				// This listener is set only in the UPLOAD_FAILED branch. Each bind clears it first,
				// so a recycled row in a different state does not keep it.
				holder.attendance_state_tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Retry marks the stored record "F" first. Every in-memory entry sharing
						// the clientId then becomes "F" and TONGBU, so those rows redraw as
						// syncing before SignInService starts.
						LocationDbHelper mDbHelper = LocationDbHelper.getInstance();
						mDbHelper.openDatabase();
						mDbHelper.updateUploadByUUID(model.getClientId(), "F");
						mDbHelper.closeDatabase();
						// With an empty clientId the in-memory update and redraw are skipped, but
						// the database update and the service start still run.
						if (mListData != null && !TextUtils.isEmpty(model.getClientId())) {
							for (LocationActionModel model2 : mListData) {
								if (model.getClientId().equals(model2.getClientId())) {
									model2.setUpload("F");
									model2.setHeaderId(TONGBU);
								}
							}
							notifyDataSetChanged();
						}
						doHttpSubmitAgain(model.getClientId());
					}
				});
			} else if (!TextUtils.isEmpty(model.getUploadStatus()) && model.getUploadStatus().equals(FindConstant.FILE_UPLOAD_STATE_PROCEEDING)
					&& mUserId.equals("" + model.getCreateUserid())) {
				// This branch needs a proceeding status and a createUserid that, joined to "" as a
				// string, equals mUserId; for example 42 becomes "42".
				holder.attendance_state_tv.setVisibility(View.VISIBLE);
				// An upload error offers retry only while the files can still be read from the SD
				// card. Otherwise the error text shows and no listener is set.
				if (AssociatedFileHelper.getNewInstance(mContext).isError(model.getClientId(), FindConstant.ASSOCIATED_FILE_SIGN_IN)) {
					if (AssociatedFileHelper.getNewInstance(mContext).isCanUploadFromSDCard(model.getClientId())) {
						holder.attendance_state_tv.setText(mContext.getString(R.string.report_error_again));
						holder.attendance_state_tv.setTextColor(mContext.getResources().getColorStateList(R.color.tw_red));
						View.OnClickListener clickListener = new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Only this model is set to TONGBU before the service starts,
								// unlike the database retry, which updates every entry with the
								// same clientId.
								model.setUpload("F");
								model.setHeaderId(TONGBU);
								notifyDataSetChanged();
								Intent intent = new Intent(mContext, AssociatedFileService.class);
								intent.putExtra("type", 1004);
								intent.putExtra("uuid", model.getClientId());
								intent.putExtra("businessType", FindConstant.ASSOCIATED_FILE_SIGN_IN);
								mContext.startService(intent);
							}
						};
						holder.attendance_state_tv.setOnClickListener(clickListener);
					} else {
						holder.attendance_state_tv.setText(mContext.getString(R.string.report_error));
						holder.attendance_state_tv.setTextColor(mContext.getResources().getColorStateList(R.color.tw_red));
					}
				} else {
					// Shows the wait for Wi-Fi only when the mobile-data upload flag is 0 and
					// Wi-Fi is absent. Any other flag value, or Wi-Fi being present, shows the
					// syncing text.
					if (SharedHelper.getFileUploadGprsFlag(mContext) == 0 && !NetworkUtils.isWifiAvailable(mContext)) {
						holder.attendance_state_tv.setText(R.string.wait_wifi);
						holder.attendance_state_tv.setTextColor(mContext.getResources().getColor(R.color.schedule_friend_color));
					} else {
						holder.attendance_state_tv.setText(R.string.synchronization_ing);
						holder.attendance_state_tv.setTextColor(mContext.getResources().getColor(R.color.tw_dark_gray));
					}
				}
			} else {
				holder.attendance_state_tv.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(model.getRemark())) {
				holder.attendance_content_tv.setVisibility(View.VISIBLE);
				holder.attendance_content_tv.setText(model.getRemark());
			} else {
				holder.attendance_content_tv.setVisibility(View.GONE);
			}
			// With a terminal name and both coordinates positive, the text gives the distance to
			// the terminal in metres and its name. Without coordinates it shows the not-located
			// text and the name. Without a terminal name, the location name is used only when X is
			// positive.
			if (!TextUtils.isEmpty(model.getBehaviorObjectName())) {
				if (model.getActualAddressX() > 0 && model.getActualAddressY() > 0) {
					holder.attendance_address_tv.setText("距终端" + model.getDistance() + "米 " + model.getBehaviorObjectName());
				} else {
					holder.attendance_address_tv.setText(mContext.getString(R.string.not_do_location) + " " + model.getBehaviorObjectName());
				}
			} else {
				if (!TextUtils.isEmpty(model.getLocationName()) && model.getActualAddressX() > 0) {
					holder.attendance_address_tv.setText(model.getLocationName());
				} else {
					holder.attendance_address_tv.setText(mContext.getString(R.string.not_do_location));
				}
			}
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An X of zero means the record has no location, and the tap does nothing.
					if (model.getActualAddressX() != 0) {
						if (mType == 1 || mType == 88) {
							CardLocation cardLocation = new CardLocation();
							cardLocation.setLatitude(model.getActualAddressX());
							cardLocation.setLongitude(model.getActualAddressY());
							cardLocation.setLocationName(model.getLocationName());
							Intent mapIntent = new Intent(mContext, MapLocationShowActivity.class);
							mapIntent.putExtra("location", cardLocation);
							mContext.startActivity(mapIntent);
						} else {
							// The sales-system map gets both the actual position and the terminal
							// position, together with the distance between them.
							SalesSystemMapShowModel locationModel = new SalesSystemMapShowModel();
							locationModel.setActualAddressX(model.getActualAddressX());
							locationModel.setActualAddressY(model.getActualAddressY());
							locationModel.setActualAddressName(model.getLocationName());
							locationModel.setTerminalX(model.getBehaviorObjectX());
							locationModel.setTerminalY(model.getBehaviorObjectY());
							locationModel.setDistance(model.getDistance());
							locationModel.setTerminalLocationName(model.getBehaviorObjectName());
							locationModel.setType(1);
							Intent intent = new Intent(mContext, SalesSystemMapShowActivity.class);
							intent.putExtra("location", locationModel);
							mContext.startActivity(intent);
						}
					}
				}
			};
			holder.attendance_address_tv.setOnClickListener(listener);
			// Empty entries are dropped, so an array holding only empty strings hides the grid.
			String[] medias = model.getAssociatedMedias();
			if (medias != null) {
				final ArrayList<String> listPics = new ArrayList<String>();
				for (int i = 0; i < medias.length; i++) {
					if (!TextUtils.isEmpty(medias[i])) {
						listPics.add(medias[i]);
					}
				}
				if (listPics != null && listPics.size() > 0) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					// Integer pixel math: with a 1080 px wide device, 3 or more pictures get
					// 1080/3*2 = 720 px and 3 columns. Two pictures get 720*2/3 = 480 px and one
					// gets 240 px, so each column stays about 240 px.
					if (listPics.size() >= 3) {
						params.width = (PxUtils.getDeviceWidth() / 3) * 2;
						holder.attendance_img_grid.setNumColumns(3);
					} else {
						params.width = ((PxUtils.getDeviceWidth() / 3) * 2) * listPics.size() / 3;
						holder.attendance_img_grid.setNumColumns(listPics.size());
					}
					holder.attendance_img_grid.setLayoutParams(params);
					holder.attendance_img_grid.setVisibility(View.VISIBLE);
					// Each bind builds a new picture adapter from the filtered list.
					mPicAdapter = new SignDetailPicAdapter(mContext, listPics, null);
					holder.attendance_img_grid.setAdapter(mPicAdapter);
					holder.attendance_img_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// A square thumbnail URL is built for each picture. The viewer gets
							// the full URLs, the thumbnails, the values 255 and 255, and the
							// tapped index.
							ArrayList<String> listSquare = new ArrayList<String>();
							for (String string : listPics) {
								listSquare.add(ImageUtils.squaresUrl(mContext, string));
							}
							Intent intent = ConstantParams.getBigImageListIntent(mContext, listPics, listSquare, 255, 255, position);
							mContext.startActivity(intent);
						}
					});
				} else {
					holder.attendance_img_grid.setVisibility(View.GONE);
				}
			} else {
				holder.attendance_img_grid.setVisibility(View.GONE);
			}
			// A touch on grid space with no picture is handled like a long press and consumed.
			holder.attendance_img_grid.setOnTouchInvalidPositionListener(new ExpandableHeightGridView.OnTouchInvalidPositionListener() {

				@Override
				public boolean onTouchInvalidPosition(int motionEvent) {
					showDeleteDialog(model);
					return true;
				}
			});
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					showDeleteDialog(model);
					// Returning true keeps the click listener from also firing after a long press.
					return true;
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Taps are ignored while a row is syncing or failed, so only settled records
					// reach the listener.
					if (clickListener != null && model.getHeaderId() != TONGBU && model.getHeaderId() != UPLOAD_FAILED) {
						clickListener.onClick(model);
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * Failed rows get a confirmation dialog that deletes the local record. Syncing rows do
	 * nothing, and all other rows are passed to clickListener.
	 */
	private void showDeleteDialog(final LocationActionModel model) {
		if (model.getHeaderId() == UPLOAD_FAILED) {
			DialogUtils.createNormalDialog(mContext, 0, mContext.getResources().getString(R.string.kindly_reminder),
					mContext.getResources().getString(R.string.delete_sign_in), mContext.getResources().getString(R.string.sure),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							LocationDbHelper mDbHelper = LocationDbHelper.getInstance();
							mDbHelper.openDatabase();
							// Only a result of exactly 1 removes the model, by equals, from the
							// shared list and redraws. Any other result, or a null list, shows the
							// error toast.
							int result = mDbHelper.deleteDataByUUID(model.getClientId());
							mDbHelper.closeDatabase();
							if (result == 1 && mListData != null) {
								mListData.remove(model);
								notifyDataSetChanged();
								ToastUtils.show(mContext, mContext.getString(R.string.op_ok), 0);
							} else {
								ToastUtils.show(mContext, mContext.getString(R.string.op_error), 0);
							}
						}
					}, mContext.getResources().getString(R.string.cancel), null).show();
		} else {
			if (clickListener != null && model.getHeaderId() != TONGBU) {
				clickListener.onClick(model);
			}
		}
	}

	public void doHttpSubmitAgain(String uuid) {
		// Starts SignInService through its static helper with the adapter's context.
		SignInService.startSignInService(mContext);
	}

	private void copyFile(String newUUID, String imgPath) {
		// Does nothing when either argument is empty.
		if (!TextUtils.isEmpty(newUUID) && !TextUtils.isEmpty(imgPath)) {
			String[] imgPaths = imgPath.split("\\,");
			for (String string : imgPaths) {
				String[] pics = string.split(FindConstant.FILE_UUID_TAG);
				if (pics != null && !TextUtils.isEmpty(pics[0])) {
					// The copy goes into the break-upload picture folder for newUUID, under a name
					// of "take_" plus the current milliseconds and ".jpg".
					FileUtils.copy(pics[0].replace("file://", ""), FileUtils.getPictureSavePathBreakUpload(newUUID, "") + File.separator + "take_"
							+ System.currentTimeMillis() + ".jpg");
				}
			}
		}
	}
}
