/*
 * Runs the fourth attestation step, where the user supplies an authorization letter photo and
 * accepts a service protocol. The photo is seeded from the passed-in attestation data or a bundled
 * default image, and can be replaced by choosing or capturing an image and then cropping it.
 * Saving posts the photo to an endpoint picked by attestation type, keeps the returned apply id on
 * the company, and then chains into doSubmit. doSubmit either opens the result screen directly or
 * submits the authentication, stores and broadcasts the new status, and finishes with RESULT_OK.
 */
package com.quadania.tw.activity.company.attestation;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.activity.common.CommonCropperActivity;
import com.quadania.tw.activity.common.CommonWebViewActivity;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.AttestDtoModel;
import com.quadania.tw.model.CompanyInfoModel;
import com.quadania.tw.utils.BitmapUtils;
import com.quadania.tw.utils.ConstantParams;
import com.quadania.tw.utils.ToastUtils;

import org.apache.http.Header;
import org.json.JSONObject;

public class AttestMissiveActivity extends BaseActionBarActivity implements View.OnClickListener {
	private static final int REQ_TAKE_PHOTO = 10001;
	private static final int REQ_TAKE_PHOTO_CROPPER = 10002;

	/**
	 * Bundled image shown whenever no letter photo exists yet; the big-image viewer also falls
	 * back to it.
	 */
	private String DEFAULT_PHOTO_URL = BitmapUtils.getAssertImageUrl("appimg/image_attest_missive.png");

	private int mAttestType;
	private CompanyInfoModel mCompany;
	private AttestDtoModel mAttestDtoModel;

	private CheckBox mProtocolCheck;
	private ImageView mMissivePhoto;

	/**
	 * Holds either a network URL taken from an existing attachment or a local path returned by the
	 * cropper; checkParams uploads the file only in the local case.
	 */
	private String mMissivePhotoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attest_missive);
		getSupportActionBar().setTitle(getString(R.string.attest_missive_title) + "(4/4)");
		initView();
		initData();
	}

	private void initView() {
		mProtocolCheck = (CheckBox) findViewById(R.id.check);
		mMissivePhoto = (ImageView) findViewById(R.id.photo);
		mMissivePhoto.setOnClickListener(this);
		findViewById(R.id.serive_protocol).setOnClickListener(this);
		findViewById(R.id.btn_take_photo).setOnClickListener(this);
		findViewById(R.id.btn_save).setOnClickListener(this);
		// Save stays disabled until the protocol box is checked; putAttestData may check it, which
		// fires the listener below and enables the button.
		findViewById(R.id.btn_save).setEnabled(false);
		mProtocolCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				findViewById(R.id.btn_save).setEnabled(isChecked);
			}
		});
	}

	private void initData() {
		// Defaults to the enterprise type, which doSave maps to the enterprise endpoint.
		mAttestType = getIntent().getIntExtra("type", AttestConstant.ATTEST_TYPE_ENTERPRISE);
		mCompany = getIntent().getParcelableExtra("company");
		mAttestDtoModel = getIntent().getParcelableExtra("attestInfo");
		if (mAttestDtoModel != null) {
			putAttestData();
		} else {
			ImageLoader.getInstance().displayImage(DEFAULT_PHOTO_URL, mMissivePhoto);
		}
	}

	private void putAttestData() {
		// The step string is parsed as hexadecimal and bit 0 marks the protocol as already
		// accepted, e.g. "3" gives 3 & 1 = 1 (checked) while "A" gives 10 & 1 = 0 (unchecked); a
		// non-hex string throws NumberFormatException.
		int finishStep = Integer.valueOf(mAttestDtoModel.getAuthenticationStep(), 16);
		mProtocolCheck.setChecked((finishStep & 0x01) != 0);
		AttestDtoModel.Attachment attachment = mAttestDtoModel.getAttachmentByType(AttestConstant.ATTEST_ATTACH_AUTHORIZATION_PHOTO);
		if (attachment != null) {
			mMissivePhotoPath = attachment.getUrl();
			ImageLoader.getInstance().displayImage(mMissivePhotoPath, mMissivePhoto);
		} else {
			ImageLoader.getInstance().displayImage(DEFAULT_PHOTO_URL, mMissivePhoto);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_save:
				doSave();
				break;
			case R.id.photo:
				// Opens the current photo, or the default, full screen, passing this view's size
				// to the zoom-in transition.
				String photoUrl = DEFAULT_PHOTO_URL;
				if (!TextUtils.isEmpty(mMissivePhotoPath)) {
					photoUrl = mMissivePhotoPath;
				}
				Intent intent = ConstantParams.getBigImageIntent(mContext, photoUrl, photoUrl,
						v.getWidth(), v.getHeight());
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_in, 0);
				break;
			case R.id.btn_take_photo:
				doTakePhoto();
				break;
			case R.id.serive_protocol:
				doProtocol();
				break;
		}
	}

	private void doProtocol() {
		Intent intent = new Intent(mContext, CommonWebViewActivity.class);
		intent.setData(Uri.parse("https://terms.example/service-terms"));
		mContext.startActivity(intent);
	}

	private void doTakePhoto() {
		Intent intents = ConstantParams.getChooseImageIntent(mContext, 0, "MineDetailEditActivity", 1);
		startActivityForResult(intents, REQ_TAKE_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results are ignored, so the previous photo stays.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQ_TAKE_PHOTO) {
				String imgPath = null;
				if (data != null) {
					// The chosen image path goes to the cropper with a rate of 0.75, and the
					// cropped result returns under REQ_TAKE_PHOTO_CROPPER.
					Intent intent = new Intent(mContext, CommonCropperActivity.class);
					boolean isFromCamera = data.getBooleanExtra("isFromCamera", false);
					if (isFromCamera) {
						imgPath = data.getStringExtra("imgPath");
					} else {
						imgPath = data.getStringExtra("imgPath");
					}
					intent.putExtra("path", imgPath);
					intent.putExtra("rate", .75f);
					startActivityForResult(intent, REQ_TAKE_PHOTO_CROPPER);
				}
				// Toasts an error when no path could be read from the picker result.
				if (imgPath == null) {
					Toast.makeText(mContext, R.string.op_error, Toast.LENGTH_SHORT).show();
				}
			} else if (requestCode == REQ_TAKE_PHOTO_CROPPER) {
				// An empty or missing crop result leaves the current photo unchanged, because
				// updatePhoto1 ignores empty paths.
				String avatar = data.getStringExtra("resultUri");
				updatePhoto1(avatar);
			}
		}
	}

	private void updatePhoto1(String path) {
		if (!TextUtils.isEmpty(path)) {
			mMissivePhotoPath = path;
			ImageLoader.getInstance().displayImage(path, mMissivePhoto);
		}
	}

	private void doSave() {
		// Network availability is checked first; checkValide then toasts and stops when no photo
		// has been set.
		if (!XHttpHelper.checkHttp(mContext) || !checkValide()) return;
		// The enterprise endpoint is the default, and government or other types replace it.
		String url = URLList.getFullUrl("/rest/company/create-en-certified-letter.json");
		if (AttestConstant.ATTEST_TYPE_GOVERNMENT == mAttestType) {
			url = URLList.getFullUrl("/rest/company/create-gov-certified-letter.json");
		} else if (AttestConstant.ATTEST_TYPE_OTHER == mAttestType) {
			url = URLList.getFullUrl("/rest/company/create-org-certified-letter.json");
		}

		XHttpParams params = checkParams();
		XHttpClient.post(url, params, new XHttpHandler(mContext, true,
				mContext.getString(R.string.operating), true) {
			@Override
			public void onSuccess(int statusCode, Header[] header, String responseBody) {
				super.onSuccess(statusCode, header, responseBody);
				JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
				if (payload != null) {
					// The returned apply id is stored only when the company has none yet, so an
					// existing id is kept; the change is persisted before submitting.
					String applyId = payload.optString("apply_id");
					if (TextUtils.isEmpty(mCompany.getApplyId())) {
						mCompany.setApplyId(applyId);
						SharedHelper.updateCompanyInfo(mContext, mCompany);
					}
					doSubmit();
				}
			}
		});
	}

	private void doSubmit() {
		// Already applied or passed attestations skip resubmission and only show the result
		// screen, without finishing this activity.
		if (mAttestDtoModel != null && (mAttestDtoModel.getAuthenticationStatus() == AttestConstant.ATTEST_STATUS_APPLYED || mAttestDtoModel.getAuthenticationStatus() == AttestConstant.ATTEST_STATUS_PASSED)) {
			Intent intent = new Intent(mContext, AttestSubmitResultActivity.class);
			mContext.startActivity(intent);
		} else {
			// Returns silently when offline or when no apply id was obtained, since the submit
			// call needs it.
			if (!XHttpHelper.checkHttp(mContext) || TextUtils.isEmpty(mCompany.getApplyId())) return;

			String url = URLList.getFullUrl("/rest/company/submit-authentication.json");
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("apply_id", mCompany.getApplyId());
			XHttpClient.get(url, params, new XHttpHandler(mContext, true,
					mContext.getString(R.string.operating), true) {
				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					super.onSuccess(statusCode, header, responseBody);
					JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
					if (payload != null) {
						// The new status is persisted and broadcast with the company uuid so other
						// screens can refresh; a status of 3 is reported to the result screen as
						// passed.
						int status = payload.optInt("AUTHENTICATION_STATUS");
						mCompany.setAuthenticationStatus(status);
						SharedHelper.updateCompanyInfo(mContext, mCompany);
						// 广播公司认证状态更新
						Intent intent = new Intent(MyBroadcastIntent.BROADCAST_COMPANY_ATTEST_UPDATE);
						intent.putExtra("uuid", mCompany.getCompanyUuid());
						mContext.sendBroadcast(intent);

						intent = new Intent(mContext, AttestSubmitResultActivity.class);
						intent.putExtra("passed", 3 == status); // 是否认证通过，true 通过
						mContext.startActivity(intent);

						// Signals the calling step that attestation was submitted, then closes
						// this screen.
						setResult(Activity.RESULT_OK);
						finish();
					}
				}
			});
		}
	}

	private XHttpParams checkParams() {
		XHttpParams xHttpParams = new XHttpParamsWithToken(mContext);
		xHttpParams.put("user_id", mUserId);
		xHttpParams.put("com_uuid", mCompany.getCompanyUuid());
		xHttpParams.put("apply_id", mCompany.getApplyId());
		// A photo that is already a network URL is not uploaded again, so only the id fields are
		// sent; a local file is streamed under a key equal to its own path, together with its
		// attachment type.
		if (!URLUtil.isNetworkUrl(mMissivePhotoPath)) {
			xHttpParams.put(mMissivePhotoPath, BitmapUtils.inputStreamBitmap(mMissivePhotoPath), mMissivePhotoPath);
			xHttpParams.put("typeList", AttestConstant.ATTEST_ATTACH_AUTHORIZATION_PHOTO);
			if (mAttestDtoModel != null) {
				AttestDtoModel.Attachment attachment = mAttestDtoModel.getAttachmentByType(AttestConstant.ATTEST_ATTACH_AUTHORIZATION_PHOTO);
				if (attachment != null) {
					// When a previous attachment of this type exists, its media id is sent
					// alongside the new file.
					xHttpParams.put("mediaIdList", attachment.getMediaId());
				}
			}
		}
		return xHttpParams;
	}

	/**
	 * Only the photo is validated here, because protocol acceptance is enforced through the
	 * enabled state of the save button.
	 */
	private boolean checkValide() {
		boolean valid = false;
		if (TextUtils.isEmpty(mMissivePhotoPath)) {
			ToastUtils.show(mContext, R.string.attest_upload_empty_hint, Toast.LENGTH_SHORT);
		} else {
			valid = true;
		}
		return valid;
	}

}
