/*
 * Shows the signed-in user's profile (avatar, name, gender, department, job title, entry date,
 * phone extension, employee number and signature) and lets the user change parts of it. onCreate
 * paints the views from the inherited mLoginModel through initData, then asks the server for fresh
 * member data and repaints once the local member table has it. Each field edit posts a form to the
 * server; on success the reply is copied into mLoginModel, the views are redrawn, the model is
 * saved as login info JSON and a MINE broadcast is sent. Avatar changes run through camera or
 * picker, then NewPicCropperActivity, then updateAvatar, linked by request codes in
 * onActivityResult.
 */
package com.quadania.tw.activity.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.NewPicCropperActivity;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.db.MemberDBHelper;
import com.quadania.tw.helper.HttpDataHelper;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.helper.SquareDealDBHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.LoginModel;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.utils.ConstantParams;
import com.quadania.tw.utils.DateUtils;
import com.quadania.tw.utils.DialogUtils;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.PhotoUtils;
import com.quadania.tw.utils.SharedUtils;
import com.quadania.tw.utils.StringUtils;
import com.quadania.tw.utils.Utils;
import com.quadania.tw.view.CustomDateDialog;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Serves as the click listener for every row that initView wires up; onClick matches the tapped
 * view's id to pick the edit action.
 */
public class MineDetailEditActivity extends BaseActionBarActivity implements
		View.OnClickListener {

	/**
	 * Value views filled by initData from mLoginModel; each sits inside a row whose id differs
	 * from the text view's id.
	 */
	private ImageView mImg;
	private TextView mName;
	private TextView mGender;
	private TextView mJobTitle;
	private TextView mDepartment;
	private TextView mEntryTime;
	private TextView mSign;
    private TextView mPhoneExtension;
    private TextView mEmployeeNumber;

    /**
     * Row containers for extension and employee number; unlike the other rows, onClick matches
     * these container ids directly, and initData hides the whole row when its value is empty.
     */
    private LinearLayout employee_num_ll;
    private LinearLayout phone_extension_ll;
	/**
	 * Avatar load options: the default member icon shows while loading and for an empty URI, the
	 * view is reset before each load, and images are cached in memory and on disk.
	 */
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_detail_edit);
		setTitle(R.string.mine_detail_title);
		initView();
		// Built before getData(), so every avatar load started by initData() uses these options.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_member_icon)
				.showImageForEmptyUri(R.drawable.default_member_icon)
				.resetViewBeforeLoading(true).cacheInMemory(true)
				.cacheOnDisk(true).build();
		// Paints cached data at once, then may start a network refresh.
		getData();
		// Stays registered until onDestroy. The MINE broadcasts this activity sends after each
		// save also reach mMineReceiver, which redraws the signature text.
		registerReceiver(mMineReceiver, new IntentFilter(MyBroadcastIntent.BROADCAST_INTENT_FILTER_MINE));
	}

	/**
	 * Must run before initData, which reads these fields and the row views found here.
	 */
	private void initView() {
		mImg = (ImageView) findViewById(R.id.img);
		mName = (TextView) findViewById(R.id.name);
		mGender = (TextView) findViewById(R.id.gender);
                mDepartment = (TextView) findViewById(R.id.department);
                mJobTitle = (TextView) findViewById(R.id.job_title);
		mEntryTime = (TextView) findViewById(R.id.entry_time);
		mEntryTime = (TextView) findViewById(R.id.entry_time);
        mPhoneExtension = (TextView) findViewById(R.id.phone_extension_tv);
        mEmployeeNumber = (TextView) findViewById(R.id.employee_num_tv);
		mSign = (TextView) findViewById(R.id.sign);
		phone_extension_ll = (LinearLayout) findViewById(R.id.phone_extension_ll);
        employee_num_ll= (LinearLayout) findViewById(R.id.employee_num_ll);

		findViewById(R.id.img).setOnClickListener(this);
		findViewById(R.id.btn_portrait).setOnClickListener(this);
		findViewById(R.id.btn_name).setOnClickListener(this);
		findViewById(R.id.btn_gender).setOnClickListener(this);
		findViewById(R.id.btn_qrcode).setOnClickListener(this);
                findViewById(R.id.btn_department).setOnClickListener(this);
                findViewById(R.id.btn_job_title).setOnClickListener(this);
		findViewById(R.id.btn_entry_time).setOnClickListener(this);
        	phone_extension_ll.setOnClickListener(this);
        	employee_num_ll.setOnClickListener(this);
		findViewById(R.id.btn_sign).setOnClickListener(this);
		findViewById(R.id.btn_qrcode).setOnClickListener(this);
	}

	/**
	 * Local data is shown first so the screen fills at once; the refresh starts only when
	 * mLoginModel exists and has a non-empty id, so with a null model nothing is shown or fetched.
	 */
	private void getData() {
		/**
		 * 初始化
		 */
		initData();
		// 更新人员数据
		if (mLoginModel != null && !TextUtils.isEmpty(mLoginModel.getId())) {
			doHttpGetUpdateMember(mLoginModel.getId());
		}
	}

	/**
	 * Runs on create, after a member sync and after each successful profile save, so each branch
	 * sets both the shown and the hidden state instead of relying on layout defaults.
	 */
	private void initData() {
		// With a null model the views keep whatever they showed before.
		if (mLoginModel != null) {
			// The name is editable only when the user has no company id; otherwise the row is made
			// unclickable and its arrow hidden with INVISIBLE, which keeps its space in the
			// layout.
			if (TextUtils.isEmpty(mLoginModel.getCompanyId())) {
				findViewById(R.id.btn_name).setClickable(true);
				findViewById(R.id.name_right).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.btn_name).setClickable(false);
				findViewById(R.id.name_right).setVisibility(View.INVISIBLE);
			}
			// These company-set fields are always read-only here, so their cases in onClick cannot
			// be reached from these rows; the matching arrows below are hidden to fit.
			findViewById(R.id.btn_department).setClickable(false);
			findViewById(R.id.btn_job_title).setClickable(false);
			findViewById(R.id.btn_entry_time).setClickable(false);
			phone_extension_ll.setClickable(false);
			employee_num_ll.setClickable(false);

			findViewById(R.id.department_right)
					.setVisibility(View.INVISIBLE);
			findViewById(R.id.jobtitle_right)
					.setVisibility(View.INVISIBLE);
			findViewById(R.id.entryTime_right)
					.setVisibility(View.INVISIBLE);
			findViewById(R.id.phone_extension_right)
					.setVisibility(View.INVISIBLE);
			findViewById(R.id.employee_num_right)
					.setVisibility(View.INVISIBLE);

			mName.setText(mLoginModel.getName());
			String imgUrl = mLoginModel.getThumbAvatar();
			// An empty avatar URL skips the load and leaves the image as it was; on completion
			// imageLoadListener swaps the bitmap for a small drawable.
			if (!TextUtils.isEmpty(imgUrl)) {
				ImageLoader.getInstance().displayImage(imgUrl, mImg, options,
						imageLoadListener);
			}
			// Gender codes are 0 for female and 1 for male; any other value, for example 2, blanks
			// the text.
			if (mLoginModel.getGender() == 0) {
				mGender.setText(R.string.gender_female);
			} else if (mLoginModel.getGender() == 1) {
				mGender.setText(R.string.gender_male);
			}else {
                mGender.setText("");
            }

			// Each optional field hides its whole row when empty and shows it otherwise, so a
			// value cleared on the server removes the row on the next repaint.
			String departMent = mLoginModel.getDepartment();
			if (!TextUtils.isEmpty(departMent)) {
				findViewById(R.id.btn_department).setVisibility(View.VISIBLE);
				mDepartment.setText(departMent);
			} else {
				findViewById(R.id.btn_department).setVisibility(View.GONE);
			}

			String jobTitle = mLoginModel.getJobTitle();
			if (!TextUtils.isEmpty(jobTitle)) {
				mJobTitle.setText(jobTitle);
				findViewById(R.id.btn_job_title).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.btn_job_title).setVisibility(View.GONE);
			}

            String phoneExtension = mLoginModel.getExtensionNum();
            if (!TextUtils.isEmpty(phoneExtension)) {
                mPhoneExtension.setText(phoneExtension);
                phone_extension_ll.setVisibility(View.VISIBLE);
            } else {
                phone_extension_ll.setVisibility(View.GONE);
            }

            String employeeNum = mLoginModel.getEmployeeNum();
            if (!TextUtils.isEmpty(employeeNum)) {
                mEmployeeNumber.setText(employeeNum);
                employee_num_ll.setVisibility(View.VISIBLE);
            } else {
                employee_num_ll.setVisibility(View.GONE);
            }

			// The entry-time divider is toggled together with its row.
			String entryTime = mLoginModel.getEntryTime();
			if (!TextUtils.isEmpty(entryTime)) {
				mEntryTime.setText(entryTime);
				findViewById(R.id.btn_entry_time).setVisibility(View.VISIBLE);
				findViewById(R.id.entryTime_divider).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.btn_entry_time).setVisibility(View.GONE);
				findViewById(R.id.entryTime_divider).setVisibility(View.GONE);
			}
			// An empty or null signature shows the default placeholder text, not a blank line.
			String sign = mLoginModel.getSign();
			mSign.setText(TextUtils.isEmpty(sign) ? mContext
					.getString(R.string.member_no_sign_default) : sign);

		}
	}

	/*
	 * 同步人员信息
	 */
	private void doHttpGetUpdateMember(final String id) {
		// Reads the last-update marker for this id from the local member table; the database is
		// opened and closed around this read and again around the read in the callback.
		MemberDBHelper db = MemberDBHelper.getInstance();
		db.openDatabase();
		String idUpdates = db.getMembersLastUpdateKV(id);
		db.closeDatabase();
		// The final argument joins id and marker as "id=marker", e.g. id "abc" with marker "5"
		// gives "abc=5". When the callback gets true, the member is read again from the local
		// table.
		HttpDataHelper.httpGetMembersByIdUpdateDates(true,
				new HttpDataHelper.HttpGetDataBooleanListener() {

					@Override
					public void getData(boolean get) {
						if (get) {
							MemberDBHelper db = MemberDBHelper.getInstance();
							db.openDatabase();
							MemberModel model = db.getMember(id);
							db.closeDatabase();
							if (model != null) {
								if (mLoginModel != null) {
									// 本地登录账号信息
                                    mLoginModel.updateData(model);
									initData();
								}
							}

						}
					}
				}, false, mContext, mUserId, id + "=" + idUpdates);

	}

	/**
	 * 监听
	 */
	@Override
	public void onClick(View v) {
		// A tap that Utils.isFastDoubleClick flags is dropped, so one quick double tap cannot open
		// two dialogs or start two activities.
		if (Utils.isFastDoubleClick())
			return;
		switch (v.getId()) {
		// Passes the original and thumbnail avatar URLs plus the tapped view's width and height;
		// zoom_in is the enter animation and 0 means no exit animation.
		case R.id.img: {
			// 大图
			Intent intent = ConstantParams.getBigImageIntent(mContext,
					mLoginModel.getOriAvatar(), mLoginModel.getThumbAvatar(),
					v.getWidth(), v.getHeight());
			startActivity(intent);
			overridePendingTransition(R.anim.zoom_in,0);
		}
			break;
		case R.id.btn_name:
			doAlterName();
			break;
		case R.id.btn_portrait: {
			// 修改头像
			showAttachDialog();
		}
			break;
		case R.id.btn_gender:
			doAlterGender();
			break;
                case R.id.btn_job_title:
                        doAlterJobTitle();
                        break;
            case R.id.btn_entry_time:
                pickDate();
                break;
                case R.id.btn_department:
                        doAlterDepartMent();
                        break;
                case R.id.btn_sign:
                doAlterSign();
                break;
			case R.id.btn_qrcode: {
				startActivity(new Intent(this, MineQrCodeActivity.class));
			}
			break;
        // These two cases match the row containers rather than inner button ids.
        case R.id.phone_extension_ll:
            doAlterPhoneExtension();
            break;
        case R.id.employee_num_ll:
            doAlterEmployeeNum();
            break;
		default:
			break;
		}
	}

    /**
     * The current signature, or an empty string when there is none, goes in as sign_name; the
     * edited text comes back as signName and is handled in onActivityResult under SIGN_NAME_EDIT.
     */
    private void doAlterSign() {
        Intent intent = new Intent(this, SignNameActivity.class);
        intent.putExtra("sign_name", TextUtils.isEmpty(mLoginModel.getSign()) ? "" : mLoginModel.getSign());
        startActivityForResult(intent, SIGN_NAME_EDIT);
    }

    /**
     * Same dialog pattern as department, extension, employee number and name: prefill with the
     * current value, put the caret at the end, and on confirm send only when the text changed.
     */
    private void doAlterJobTitle() {
        View mDialogEditView = LayoutInflater.from(mContext).inflate(
                R.layout.dialog_edit, null);
        final EditText mDialogEdit = (EditText) mDialogEditView
                .findViewById(R.id.edit);
        mDialogEdit
                .setText(TextUtils.isEmpty(mLoginModel.getJobTitle()) ? ""
                        : mLoginModel.getJobTitle());
        mDialogEdit.setSelection(mDialogEdit.length());
                DialogUtils.createCustomDialog(mContext, true, 0,
                        R.string.mine_detail_jobTitle, mDialogEditView,
                        R.string.sure, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                        String updateStr = mDialogEdit.getText().toString();
                                        // The comparison is exact, so unchanged text shows the
                                        // success toast with no request; a null current value
                                        // never equals the text, so any input, even an empty one,
                                        // is sent.
                                        if (updateStr.equals(mLoginModel.getJobTitle())) {
                                                Toast.makeText(mContext, mContext.getString(R.string.op_ok),
                                                                Toast.LENGTH_SHORT).show();
                                        } else {
                                                // Only the changed key goes into the token-bearing
                                                // params; the reply carries the whole user, which
                                                // doHttpAlterUserInfo copies back.
                                                XHttpParams params = new XHttpParamsWithToken(mContext);
                                                params.put("jobTitle", updateStr);
                                                doHttpAlterUserInfo(params);
                                        }
                                }
                        }, R.string.cancel, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                        }).show();
    }

    /**
     * Edits the phone extension and sends it under the key extensionNum.
     */
    private void doAlterPhoneExtension() {
        View mDialogEditView = LayoutInflater.from(mContext).inflate(
                R.layout.dialog_edit, null);
        final EditText mDialogEdit = (EditText) mDialogEditView
                .findViewById(R.id.edit);
        mDialogEdit
                .setText(TextUtils.isEmpty(mLoginModel.getExtensionNum()) ? ""
                        : mLoginModel.getExtensionNum());
        mDialogEdit.setSelection(mDialogEdit.length());
        DialogUtils.createCustomDialog(mContext, true, 0,
                R.string.mine_detail_phone_extension, mDialogEditView,
                R.string.sure, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String updateStr = mDialogEdit.getText().toString();
                        // Unchanged text only shows the success toast; any other text, empty
                        // included, is posted.
                        if (updateStr.equals(mLoginModel.getExtensionNum())) {
                            Toast.makeText(mContext, mContext.getString(R.string.op_ok),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            XHttpParams params = new XHttpParamsWithToken(mContext);
                            params.put("extensionNum", updateStr);
                            doHttpAlterUserInfo(params);
                        }
                    }
                }, R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }


    /**
     * Edits the employee number, titled with R.string.employee_number and sent under the key
     * employeeNum.
     */
    private void doAlterEmployeeNum() {
        View mDialogEditView = LayoutInflater.from(mContext).inflate(
                R.layout.dialog_edit, null);
        final EditText mDialogEdit = (EditText) mDialogEditView
                .findViewById(R.id.edit);
        mDialogEdit
                .setText(TextUtils.isEmpty(mLoginModel.getEmployeeNum()) ? ""
                        : mLoginModel.getEmployeeNum());
        mDialogEdit.setSelection(mDialogEdit.length());
        DialogUtils.createCustomDialog(mContext, true, 0,
                R.string.employee_number, mDialogEditView,
                R.string.sure, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String updateStr = mDialogEdit.getText().toString();
                        // Unchanged text only shows the success toast; any other text is posted.
                        if (updateStr.equals(mLoginModel.getEmployeeNum())) {
                            Toast.makeText(mContext, mContext.getString(R.string.op_ok),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            XHttpParams params = new XHttpParamsWithToken(mContext);
                            params.put("employeeNum", updateStr);
                            doHttpAlterUserInfo(params);
                        }
                    }
                }, R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    /**
     * Called from the date dialog; an empty string clears the entry time on the server.
     */
    private void doAlterEntryTime(String updateStr) {
                XHttpParams params = new XHttpParamsWithToken(mContext);
                params.put("entryTime", updateStr);
                doHttpAlterUserInfo(params);
    }

    /**
     * Edits the department and sends it under the key department.
     */
    private void doAlterDepartMent() {
        View mDialogEditView = LayoutInflater.from(mContext).inflate(
                R.layout.dialog_edit, null);
        final EditText mDialogEdit = (EditText) mDialogEditView
                .findViewById(R.id.edit);
        mDialogEdit
                .setText(TextUtils.isEmpty(mLoginModel.getDepartment()) ? ""
                        : mLoginModel.getDepartment());
        mDialogEdit.setSelection(mDialogEdit.length());
        DialogUtils.createCustomDialog(mContext, true, 0,
                R.string.mine_detail_department, mDialogEditView,
                R.string.sure, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String updateStr = mDialogEdit.getText().toString();
                        // Unchanged text only shows the success toast; any other text is posted.
                        if (updateStr.equals(mLoginModel.getDepartment())) {
                            Toast.makeText(mContext, mContext.getString(R.string.op_ok),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            XHttpParams params = new XHttpParamsWithToken(mContext);
                            params.put("department", updateStr);
                            doHttpAlterUserInfo(params);
                        }
                    }
                }, R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }
	
	/*
	 * 修改名字
	 */
	private void doAlterName() {
		View mDialogEditView = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_edit, null);
		final EditText mDialogEdit = (EditText) mDialogEditView
				.findViewById(R.id.edit);
		mDialogEdit
				.setText(TextUtils.isEmpty(mLoginModel.getName()) ? ""
						: mLoginModel.getName());
		mDialogEdit.setSelection(mDialogEdit.length());
		DialogUtils.createCustomDialog(mContext, true, 0,
				R.string.mine_detail_name, mDialogEditView,
				R.string.sure, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String updateStr = mDialogEdit.getText().toString();
						// Name is the only field that is checked before sending: unchanged text
						// shows success, text that fails StringUtils.checkName shows the name
						// error toast and nothing is sent, and anything else is posted.
						if (updateStr.equals(mLoginModel.getName())) {
							Toast.makeText(mContext, mContext.getString(R.string.op_ok),
									Toast.LENGTH_SHORT).show();
						} else if (!StringUtils.checkName(updateStr)) {
							Toast.makeText(mContext, mContext.getString(R.string.mine_alter_name_error_note), Toast.LENGTH_SHORT).show();
						} else {
							XHttpParams params = new XHttpParamsWithToken(mContext);
							params.put("name", updateStr);
							doHttpAlterUserInfo(params);
						}
					}
				}, R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	/**
	 * 修改性别
	 */
	private void doAlterGender() {

		// List order matters: index 0 is female and 1 is male, the same codes initData reads, and
		// the index is sent unchanged as the gender value.
		String title = mContext.getString(R.string.gender);
		String[] items = {
				mContext.getString(R.string.gender_female),
				mContext.getString(R.string.gender_male) };

		DialogUtils.createListDialog(mContext, 0, title, items,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						doHttpUpdateGendar(which);
					}
				}).show();

	}

	/*
	 * 更新性别
	 */
	private void doHttpUpdateGendar(final int which) {

		// When checkHttp fails, no request is made and the view and model stay as they were.
		if (XHttpHelper.checkHttp(mContext)) {
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("gender", which);// 0.女 1.男
			// Gender has its own endpoint, while the other text fields go through
			// update-user-info.
			String url = URLList.getFullUrl("/rest/user/update-gender.json");
			XHttpClient.post(url, params, new XHttpHandler(mContext, true,
					mContext.getString(R.string.operating), true) {
				@Override
				public void onSuccess(int statusCode, Header[] header,
						String responseBody) {
					super.onSuccess(statusCode, header, responseBody);
					// A null result leaves the view and the model unchanged.
					JSONObject result = XHttpHelper.checkError(mContext,
							responseBody);
					if (result != null) {

						// The selected index is applied directly; no user data is read from the
						// reply.
						if (which == 0) {
							mGender.setText(R.string.gender_female);
						} else if (which == 1) {
							mGender.setText(R.string.gender_male);
						}

						// 本地登录账号信息
						mLoginModel.setGender(which);
						// Saves the model as login info JSON and sends MINE; unlike
						// doHttpAlterUserInfo, this path leaves the square cache alone.
						SharedHelper.setLoginInfo(mContext, new Gson()
								.toJson(mLoginModel).toString());
						sendBroadcast(new Intent(
								MyBroadcastIntent.BROADCAST_INTENT_FILTER_MINE));
					}
				}

			});
		}
	}

    /**
     * Shared save path for all fields but gender and avatar: posts the given params, then copies
     * eight profile fields (name, gender, department, job title, entry time, sign, extension,
     * employee number) from the reply's user object into mLoginModel, keeping id, avatar and the
     * rest.
     */
    private void doHttpAlterUserInfo(XHttpParams params) {
                                                                                                                                                                                     
                // Without a connection per checkHttp nothing is posted.
                if ((XHttpHelper.checkHttp(mContext))) {
                                                                                                                                                                     
                        String url = URLList.getFullUrl("/rest/user/update-user-info.json");
                        XHttpClient.post(url, params, new XHttpHandler(mContext, true,mContext.getString(R.string.operating), true) {
                                                                                                                                                                             
                                @Override
                                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                                        super.onSuccess(statusCode, header, responseBody);
                                                                                                                                                                             
                                        JSONObject result = XHttpHelper.checkError(mContext, responseBody);
                                        if (result != null) {
                                                                                                                                                                             
                                            JSONObject user = result.optJSONObject("user");
                                            Gson gson = new Gson();
                                            // The reply is parsed into a temporary LoginModel only
                                            // so its fields can be copied into the existing model
                                            // object.
                                            LoginModel model = gson.fromJson(user.toString(), LoginModel.class);
                                            mLoginModel.setName(model.getName());
                                            mLoginModel.setGender(model.getGender());
                                            mLoginModel.setDepartment(model.getDepartment());
                                            mLoginModel.setJobTitle(model.getJobTitle());
                                            mLoginModel.setEntryTime(model.getEntryTime());
                                            mLoginModel.setSign(model.getSign());
                                            mLoginModel.setExtensionNum(model.getExtensionNum());
                                            mLoginModel.setEmployeeNum(model.getEmployeeNum());
                                            // Repaints, saves the merged model as login info JSON,
                                            // sends MINE, then deletes the cached square models
                                            // through removeSquareCache.
                                            initData();
                                            SharedHelper.setLoginInfo(mContext, gson.toJson(mLoginModel));
                                            sendBroadcast(new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_MINE));
                                                                                                                                                                             
                                            removeSquareCache();
                                        }
                                }
                        });
                }
       
	}

	/**
	 * 创建并显示Dialog
	 */
	private void showAttachDialog() {
		// Choices come from R.array.menu_pic; index 0 takes a photo, 1 opens the image chooser,
		// and 2 or any other index does nothing.
		DialogUtils.createListDialog(mContext, 0,
				getResources().getString(R.string.pic_from), R.array.menu_pic,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:// 照片
						{
							// 先通过摄像头拍照
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// The camera writes to the cache URI from PhotoUtils; onActivityResult
							// later reads the file path from the imgFile shared setting, not from
							// the returned intent.
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									PhotoUtils
											.getCameraStrImgCachePathUri(mContext));
							intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
							startActivityForResult(intent, CAMERA_REQUEST);
						}
							break;
						case 1:// 从相册选择
						{
							// 选择图片，跳转到自定义选图框
							ArrayList<String> chooseUrlList = new ArrayList<String>();
							// The list is created empty here, so the count passed to the chooser
							// is always 0; the caller name and the trailing 1 are passed as they
							// stand.
							int currentPicNum = chooseUrlList.size();
							Intent intents = ConstantParams
									.getChooseImageIntent(mContext,
											currentPicNum,
											"MineDetailEditActivity", 1);
							startActivityForResult(intents,
									PHOTOZOOM_PICK_RESULT);
						}
							break;
						case 2:// 取消
							break;
						default:
							break;
						}

					}
				}).show();

	}

	/**
	 * 更新头像
	 */
	public void updateAvatar(String path) {
		// 头像路径
		if (!TextUtils.isEmpty(path)) {
			// Shows the new image at once with the shared options but without imageLoadListener;
			// an empty path keeps the current image, though it is still stored below.
			ImageLoader.getInstance().displayImage(path, mImg, options);
		}
		// 本地登录账号信息
		mLoginModel.setAvatar(path);
		// 更新数据库头像信息
		MemberDBHelper db = MemberDBHelper.getInstance();
		// Only an existing member row is updated; when the local table has no row for this id,
		// nothing is inserted.
		db.openDatabase();
		MemberModel m = db.getMember(mLoginModel.getId());
		if (m != null) {
			m.setAvatar(path);
			db.updateOrInsertMember(m);
		}
		db.closeDatabase();

		// 发送通知给Message更新数据
		mContext.sendBroadcast(new Intent(
				MyBroadcastIntent.BROADCAST_INTENT_FILTER_MESSAGE));
		// 更新沙盒数据
		Gson gson = new Gson();
		// Saved and broadcast like a field save, after the extra MESSAGE broadcast; the square
		// cache is cleared last.
		SharedHelper.setLoginInfo(mContext, gson.toJson(mLoginModel));
		sendBroadcast(new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_MINE));
		// 删除圈子缓存
		removeSquareCache();
	}

	/**
	 * 回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {// 响应startActivityForResult
		// Request codes form a chain: CAMERA_REQUEST or PHOTOZOOM_PICK_RESULT opens the cropper
		// under PHOTOCROP_REQUEST, whose result holds the final avatar path under "avatar".
		if (resultCode == Activity.RESULT_OK) {// 响应返回RESULT_OK
			if (requestCode == PHOTOCROP_REQUEST) {
				// Any exception from reading the extra or updating the avatar, such as one from
				// null data, is printed and ignored.
				try {
					String avatar = data.getStringExtra("avatar");
					updateAvatar(avatar);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// 拍照回调+选择图片回调
			else if (requestCode == CAMERA_REQUEST
					|| requestCode == PHOTOZOOM_PICK_RESULT) {
				Intent intent = new Intent(mContext,
						NewPicCropperActivity.class);
				String imgPath = null;
				if (requestCode == CAMERA_REQUEST) {
					// The camera result is matched to the path kept in the imgFile shared setting.
					imgPath = SharedUtils.getString(mContext, "imgFile");
				} else if (requestCode == PHOTOZOOM_PICK_RESULT) {
					// The picker must return data with an imgPath extra; without data the error
					// toast shows.
					if (data != null) {
						boolean isFromCamera = data.getBooleanExtra(
								"isFromCamera", false);
						if (isFromCamera) {
							imgPath = data.getStringExtra("imgPath");
						} else {
							imgPath = data.getStringExtra("imgPath");
						}
					} else {
						Toast.makeText(mContext, R.string.op_error,
								Toast.LENGTH_SHORT).show();
					}
				}
				// A null path shows the error toast and the cropper is not launched.
				if (imgPath == null) {
					Toast.makeText(mContext, R.string.op_error,
							Toast.LENGTH_SHORT).show();
					return;
				}
				// The cropper gets the image path and type 0, and its result comes back under
				// PHOTOCROP_REQUEST.
				intent.putExtra("path", imgPath);
				intent.putExtra("type", 0);
				startActivityForResult(intent, PHOTOCROP_REQUEST);
			} else if (requestCode == SIGN_NAME_EDIT) {
				// A null signName keeps the model's signature but the view still shows the
				// placeholder; an empty string is stored and also shows the placeholder.
				String s = data.getStringExtra("signName");
				if (s != null) {
					// 本地登录账号信息
					mLoginModel.setSign(s);
				}
				mSign.setText(TextUtils.isEmpty(s) ? mContext
						.getString(R.string.member_no_sign_default) : s);
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
		} else {
			// Any result code other than OK or canceled shows the error toast.
			Toast.makeText(mContext, R.string.op_error, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/*
	 * 个人信息更新广播
	 */
	BroadcastReceiver mMineReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context,
				final Intent intent) {
			LogUtils.d("this is mineReceiver");
			// Redraws only the signature from mLoginModel; the other fields are not refreshed by
			// this broadcast.
			String sign = mLoginModel.getSign();
			mSign.setText(TextUtils.isEmpty(sign) ? mContext
					.getString(R.string.member_no_sign_default) : sign);
		}

	};

	/**
	 * Only completion is handled, replacing the loaded bitmap with ImageUtils' small drawable;
	 * initData's avatar load is the one that passes this listener.
	 */
	ImageLoadingListener imageLoadListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {

		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			((ImageView) view).setImageDrawable(ImageUtils
					.getTWSmallDrawable(loadedImage));
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}
	};

    /**
     * Distinct request codes for the avatar chain and the signature editor: 1023, 1024, 1025 and
     * 0x1001 (4097).
     */
    private static final int CAMERA_REQUEST = 1024;
    private static final int PHOTOZOOM_PICK_RESULT = 1025;
    private static final int PHOTOCROP_REQUEST = 1023;
    private final int SIGN_NAME_EDIT = 0x1001;
    /**
     * Kept in a field so MyOnDateChangedListener can update its title while the picker moves; each
     * pickDate replaces it.
     */
    private CustomDateDialog dialog;//时间选取对话框

    /**
     * Starts the picker at the stored entry date, or at today when none is stored or the parsed
     * value is 0.
     */
    private void pickDate() {
        long initDate = 0;
        if (mLoginModel != null && !TextUtils.isEmpty(mLoginModel.getEntryTime())) {
            initDate = DateUtils.formatDateToLong2(mLoginModel.getEntryTime());
        }
        final Calendar calendar = Calendar.getInstance();
        if (initDate != 0) {
            calendar.setTimeInMillis(initDate);
        }
        //显示日期选择对话框
        dialog = new CustomDateDialog(mContext,
                new CustomDateDialog.ICustomDateListener() {

                    @Override
                    public void onSet(String date, int year, int month,
                                      int dayOfMonth) {
                        // An all-zero year, month and day clears the date: the entry time is sent
                        // empty and the text is left for initData to update after a successful
                        // save.
                        if (year == 0 && month == 0 && dayOfMonth == 0) {
                            doAlterEntryTime("");
                        } else {
                            Calendar c = Calendar.getInstance();
                            // Month is zero-based per Calendar, so year 2020, month 2, day 5 means
                            // 5 March 2020; the hour comes from now and minutes are set to 0
                            // before DateUtils formats the value.
                            c.set(year, month, dayOfMonth, c.get(Calendar.HOUR_OF_DAY), 0);
                            String dateStr = DateUtils.getFromatDateFromLong(c.getTimeInMillis());
                            // The text shows before the server answers; a successful save repaints
                            // it from the reply.
                            mEntryTime.setText(dateStr);
                            doAlterEntryTime(dateStr);
                        }
                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onCreate(DatePicker datePicker) {
                        // The picker opens on the chosen calendar date and reports every change to
                        // MyOnDateChangedListener.
                        datePicker.init(calendar.get(Calendar.YEAR),
                                calendar.get(Calendar.MONTH),
                                calendar.get(Calendar.DAY_OF_MONTH),
                                MyOnDateChangedListener);
                    }

                }
        );
        // Sets the title to the start date before the dialog shows.
        dialog.updateTitle(calendar.getTimeInMillis());
        dialog.show();
    }

    /**
     * Keeps the dialog title in step with the picker; the null check covers a change that arrives
     * before the dialog field is set.
     */
    DatePicker.OnDateChangedListener MyOnDateChangedListener = new DatePicker.OnDateChangedListener() {
        @Override
        public void onDateChanged(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, monthOfYear, dayOfMonth);
            if (dialog != null) {
                dialog.updateTitle(calendar.getTimeInMillis());
            }
        }
    };


    // 删除SquareCache
    private void removeSquareCache() {
        // Deletes all stored square models, not only entries tied to this user.
        SquareDealDBHelper.deleteAllModels();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate; a receiver left registered would keep
        // the destroyed activity reachable.
        mContext.unregisterReceiver(mMineReceiver);
    }
}
