/*
 * Collects the business-license details for step 3 of 4 of a company attestation: a license or
 * organization number, the registered capital (enterprise only) and a license photo. The "type",
 * "company" and "attestInfo" intent extras set which labels appear and prefill the fields from
 * earlier attestation data. A photo is picked through a chooser, then cropped, and its path is
 * kept in mLicensePhotoPath. Saving validates the fields, posts them to an endpoint chosen by
 * type, keeps any newly issued apply id and opens the next step. When that step returns RESULT_OK,
 * this activity also finishes with RESULT_OK.
 */
package com.quadania.tw.activity.company.attestation;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.activity.common.CommonCropperActivity;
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
import com.quadania.tw.utils.DialogUtils;
import com.quadania.tw.utils.ToastUtils;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 营业执照认证(步骤3/4)
 */
public class AttestLicenseActivity extends BaseActionBarActivity implements View.OnClickListener {

	/**
	 * Asset URL of the sample license image shown while no photo exists; initData picks it by
	 * attestation type, so it is null before initData runs.
	 */
	private String DEFAULT_PHOTO_URL;

	/**
	 * One of the AttestConstant type values, defaulting to enterprise; it drives the labels, the
	 * validated fields, the attachment type and the endpoint.
	 */
	private int mAttestType;
	private CompanyInfoModel mCompany;
	/**
	 * Earlier attestation data, or null on a first attempt; when present it prefills the fields
	 * and supplies the media id of an existing attachment.
	 */
	private AttestDtoModel mAttestDtoModel;

	private TextView mLicenseId;
	private TextView mLicenseMoney;
	private ImageView mLicensePhoto;
	/**
	 * Holds either a network URL from an earlier attachment or a local path from the cropper;
	 * empty means no photo yet, which checkValide rejects.
	 */
	private String mLicensePhotoPath;

	private TextView mLicenseIdTitle;
	private TextView mLicensePhotoTitle;
	private TextView mLicensePhotoHint;

	private static final int REQ_TAKE_PHOTO = 10001;
	private static final int REQ_TAKE_PHOTO_CROPPER = 10002;
	/**
	 * Request code for the next step; an OK result from it also closes this step.
	 */
	private static final int REQ_UPDATE_STEP = 1002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attest_license);
		initView();
		// Must follow initView, because it writes into the views that initView looks up.
		initData();
	}

	private void initView() {
		mLicenseId = (TextView) findViewById(R.id.license_id);
		mLicenseMoney = (TextView) findViewById(R.id.license_money);
		mLicensePhoto = (ImageView) findViewById(R.id.photo);

		mLicenseIdTitle = (TextView) findViewById(R.id.license_id_title);
		mLicensePhotoTitle = (TextView) findViewById(R.id.photo_title);
		mLicensePhotoHint = (TextView) findViewById(R.id.photo_hint);

		mLicensePhoto.setOnClickListener(this);
		findViewById(R.id.btn_save).setOnClickListener(this);
		findViewById(R.id.btn_license_id).setOnClickListener(this);
		findViewById(R.id.btn_license_money).setOnClickListener(this);
		findViewById(R.id.btn_take_photo).setOnClickListener(this);
	}

	private void initData() {
		mAttestType = getIntent().getIntExtra("type", AttestConstant.ATTEST_TYPE_ENTERPRISE);
		mCompany = getIntent().getParcelableExtra("company");
		mAttestDtoModel = getIntent().getParcelableExtra("attestInfo");
		if (mAttestType == AttestConstant.ATTEST_TYPE_ENTERPRISE) {
			DEFAULT_PHOTO_URL = BitmapUtils.getAssertImageUrl("appimg/image_attest_license.png");
		} else {
			DEFAULT_PHOTO_URL = BitmapUtils.getAssertImageUrl("appimg/image_attest_license2.png");
		}
		// mAttestType and DEFAULT_PHOTO_URL are set above, and both calls below depend on them.
		updateViewByType();
		if (mAttestDtoModel != null) {
			putAttestData();
		} else {
			ImageLoader.getInstance().displayImage(DEFAULT_PHOTO_URL, mLicensePhoto);
		}
	}

	private void putAttestData() {
		mLicenseId.setText(mAttestDtoModel.getOrganizationCode());
		mLicenseMoney.setText(mAttestDtoModel.getRegisteredCapital());
		// Enterprise uses the LICENSE_PHOTO attachment type and every other type uses
		// LICENSE2_PHOTO; checkParams uses the same mapping.
		AttestDtoModel.Attachment atta = mAttestDtoModel.getAttachmentByType(mAttestType == AttestConstant.ATTEST_TYPE_ENTERPRISE ? AttestConstant.ATTEST_ATTACH_LICENSE_PHOTO : AttestConstant.ATTEST_ATTACH_LICENSE2_PHOTO);
		if (atta != null) {
			mLicensePhotoPath = atta.getUrl();
			ImageLoader.getInstance().displayImage(mLicensePhotoPath, mLicensePhoto);
		} else {
			ImageLoader.getInstance().displayImage(DEFAULT_PHOTO_URL, mLicensePhoto);
		}
	}

	private void updateViewByType() {
		// The defaults match the enterprise branch, so an unrecognised type shows enterprise
		// labels and keeps the capital button visible.
		int titleRes = R.string.attest_license_title_enter;
		int titleLicense = R.string.attest_license_id;
		int titlePhoto = R.string.attest_license_upload_photo;
		int hintPhoto = R.string.attest_license_upload_photo_hint;
		if (AttestConstant.ATTEST_TYPE_ENTERPRISE == mAttestType) {// 企业
			titleRes = R.string.attest_license_title_enter;
			titleLicense = R.string.attest_license_id;
			titlePhoto = R.string.attest_license_upload_photo;
			hintPhoto = R.string.attest_license_upload_photo_hint;

		} else if (AttestConstant.ATTEST_TYPE_GOVERNMENT == mAttestType) {// 政府
			titleRes = R.string.attest_license_title_gover;
			titleLicense = R.string.attest_license_id2;
			titlePhoto = R.string.attest_license_upload_photo2;
			hintPhoto = R.string.attest_license_upload_photo_hint2;
			// Government and other types have no registered capital, which matches checkValide and
			// checkParams skipping capital for every type except enterprise.
			findViewById(R.id.btn_license_money).setVisibility(View.GONE);

		} else if (AttestConstant.ATTEST_TYPE_OTHER == mAttestType) {// 其他
			titleRes = R.string.attest_license_title_other;
			titleLicense = R.string.attest_license_id2;
			titlePhoto = R.string.attest_license_upload_photo2;
			hintPhoto = R.string.attest_license_upload_photo_hint2;
			findViewById(R.id.btn_license_money).setVisibility(View.GONE);
		}
		// The step number is appended to the localized title, giving for example "<title>(3/4)".
		getSupportActionBar().setTitle(getString(titleRes) + "(3/4)");
		mLicenseIdTitle.setText(titleLicense);
		mLicensePhotoTitle.setText(titlePhoto);
		mLicensePhotoHint.setText(hintPhoto);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			doSave();
			break;
		case R.id.btn_license_id:// 营业执照编号
			doInputLicenseId();
			break;
		case R.id.btn_license_money:// 注册资金
			doInputLicenseMoney();
			break;
		case R.id.photo:// 预览营业执照照片
			// The preview falls back to the sample image when no photo is set; the view's size is
			// passed along with the URL.
			String url = DEFAULT_PHOTO_URL;
			if (!TextUtils.isEmpty(mLicensePhotoPath)) {
				url = mLicensePhotoPath;
			}
			Intent intent = ConstantParams.getBigImageIntent(mContext, url, url, v.getWidth(), v.getHeight());
			startActivity(intent);
			overridePendingTransition(R.anim.zoom_in, 0);
			break;
		case R.id.btn_take_photo:
			doTakePhoto();
			break;
		default:
			break;
		}
	}

	private void doTakePhoto() {
		// The chooser's result returns the picked image path in the "imgPath" extra, which
		// onActivityResult reads.
		Intent intents = ConstantParams.getChooseImageIntent(mContext, 0, "MineDetailEditActivity", 1);
		startActivityForResult(intents, REQ_TAKE_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, so the current photo and fields stay unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQ_UPDATE_STEP) {
				// Passes the completion of later steps back to this step's caller.
				setResult(RESULT_OK);
				finish();
			} else if (requestCode == REQ_TAKE_PHOTO) {// 拍照获取图片
				String imgPath = null;
				if (data != null) {
					Intent intent = new Intent(mContext, CommonCropperActivity.class);
					boolean isFromCamera = data.getBooleanExtra("isFromCamera", false);
					if (isFromCamera) {
						imgPath = data.getStringExtra("imgPath");
					} else {
						imgPath = data.getStringExtra("imgPath");
					}
					intent.putExtra("path", imgPath);
					intent.putExtra("rate", 0.75f);
					startActivityForResult(intent, REQ_TAKE_PHOTO_CROPPER);
				}

				// imgPath stays null when data is null or has no "imgPath" extra, and this toast
				// covers both cases.
				if (imgPath == null) {
					Toast.makeText(mContext, R.string.op_error, Toast.LENGTH_SHORT).show();
				}
			} else if (requestCode == REQ_TAKE_PHOTO_CROPPER) {
				// The cropper's "resultUri" extra goes to updatePhoto1, which ignores empty values
				// so the previous photo is kept.
				String resultUri = data.getStringExtra("resultUri");
				updatePhoto1(resultUri);
			}
		}
	}

	private void updatePhoto1(String path) {
		if (!TextUtils.isEmpty(path)) {
			mLicensePhotoPath = path;
			ImageLoader.getInstance().displayImage(path, mLicensePhoto);
		}
	}

	private void doInputLicenseMoney() {
		final EditText editText = new EditText(mContext);
		editText.setText(mLicenseMoney.getText().toString());
		editText.setSelection(editText.length());
		// Limits the capital input to digits.
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		DialogUtils
				.createCustomDialog(mContext, true, 0, R.string.attest_license_money, editText, R.string.sure,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Confirming copies the text straight into the label without
								// checks; checkValide validates it at save time, and cancel just
								// closes the dialog.
								String name = editText.getText().toString();
								mLicenseMoney.setText(name);
							}
						}, R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
	}

	private void doInputLicenseId() {
		final EditText editText = new EditText(mContext);
		editText.setText(mLicenseId.getText().toString());
		editText.setSelection(editText.length());
		// The visible-password variation gives a plain text keyboard without suggestions, for
		// numbers that mix letters and digits.
		editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		// Only enterprise uses the license-id title; government and other types share the second
		// title.
		int titleId = mAttestType == AttestConstant.ATTEST_TYPE_ENTERPRISE ? R.string.attest_license_id : R.string.attest_license_id2;
		DialogUtils.createCustomDialog(mContext, true, 0, titleId, editText, R.string.sure,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = editText.getText().toString();
						mLicenseId.setText(name);
					}
				}, R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	private void doSave() {
		// Returns before validation or any request when checkHttp reports false.
		if (!XHttpHelper.checkHttp(mContext))
			return;
		if (checkValide()) {
			// The enterprise endpoint is the default, which government and other types override,
			// so an unrecognised type posts to the enterprise endpoint.
			String url = URLList.getFullUrl("/rest/company/create-en-business-license.json");
			if (AttestConstant.ATTEST_TYPE_GOVERNMENT == mAttestType) {
				url = URLList.getFullUrl("/rest/company/create-gov-business-license.json");
			} else if (AttestConstant.ATTEST_TYPE_OTHER == mAttestType) {
				url = URLList.getFullUrl("/rest/company/create-org-business-license.json");
			}
			XHttpParams params = checkParams();
			XHttpClient.post(url, params,
					new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {
						@Override
						public void onSuccess(int statusCode, Header[] header, String responseBody) {
							super.onSuccess(statusCode, header, responseBody);
							// checkError yields null for an error response, and then nothing
							// further happens.
							JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
							if (payload != null) {
								String applyId = payload.optString("apply_id");
								// An existing apply id is kept; only a newly issued one is stored
								// on the company and persisted through SharedHelper.
								if (TextUtils.isEmpty(mCompany.getApplyId())) {
									mCompany.setApplyId(applyId);
									SharedHelper.updateCompanyInfo(mContext, mCompany);
								}
								// The next step receives the same type, company and attestInfo, so
								// it can prefill from the same data.
								Intent intent = new Intent(mContext, AttestMissiveActivity.class);
								intent.putExtra("type", mAttestType);
								intent.putExtra("company", mCompany);
								intent.putExtra("attestInfo", mAttestDtoModel);
								startActivityForResult(intent, REQ_UPDATE_STEP);
							}
						}
					});
		}
	}

	private XHttpParams checkParams() {
		XHttpParams xHttpParams = new XHttpParamsWithToken(mContext);
		// mUserId comes from the base activity.
		xHttpParams.put("user_id", mUserId);
		xHttpParams.put("com_uuid", mCompany.getCompanyUuid());
		xHttpParams.put("organization_code", mLicenseId.getText().toString());
		boolean isEnterprise;
		if (mAttestType == AttestConstant.ATTEST_TYPE_ENTERPRISE)
			isEnterprise = true;
		else
			isEnterprise = false;
		if (isEnterprise) {
			xHttpParams.put("registered_capital", mLicenseMoney.getText().toString());
		}
		// apply_id may be empty on a first submission; onSuccess then saves the id the server
		// returns.
		xHttpParams.put("apply_id", mCompany.getApplyId());
		// A network URL means the photo came from the earlier attachment, so no file is sent. A
		// local path sends the image stream keyed by the path, with the attachment type in
		// typeList and, when an old attachment of that type exists, its media id in mediaIdList.
		if (!URLUtil.isNetworkUrl(mLicensePhotoPath)) {
			xHttpParams.put(mLicensePhotoPath, BitmapUtils.inputStreamBitmap(mLicensePhotoPath), mLicensePhotoPath);
			xHttpParams.put("typeList", isEnterprise ? AttestConstant.ATTEST_ATTACH_LICENSE_PHOTO : AttestConstant.ATTEST_ATTACH_LICENSE2_PHOTO);
			if (mAttestDtoModel != null) {
				AttestDtoModel.Attachment atta = mAttestDtoModel.getAttachmentByType(isEnterprise ? AttestConstant.ATTEST_ATTACH_LICENSE_PHOTO : AttestConstant.ATTEST_ATTACH_LICENSE2_PHOTO);
				if (atta != null) {
					xHttpParams.put("mediaIdList", atta.getMediaId());
				}
			}
		}
		return xHttpParams;
	}

	private boolean checkValide() {
		String licenseId = mLicenseId.getText().toString();
		if (TextUtils.isEmpty(licenseId)) {
			ToastUtils.show(mContext, mLicenseIdTitle.getText() + mContext.getString(R.string.attest_no_empty_hint_end), Toast.LENGTH_SHORT);
			return false;
		} else if ((mAttestType == AttestConstant.ATTEST_TYPE_ENTERPRISE && (15 != licenseId.length() && 18 != licenseId.length()))) {
			ToastUtils.show(mContext, mLicenseIdTitle.getText() + mContext.getString(R.string.attest_license_length_hint), Toast.LENGTH_SHORT);
			return false;
		} else if (mAttestType == AttestConstant.ATTEST_TYPE_ENTERPRISE && TextUtils.isEmpty(mLicenseMoney.getText())) {
			ToastUtils.show(mContext, mContext.getString(R.string.attest_license_money) + mContext.getString(R.string.attest_no_empty_hint_end), Toast.LENGTH_SHORT);
			return false;
		} else if (TextUtils.isEmpty(mLicensePhotoPath)) {
			ToastUtils.show(mContext, mLicensePhotoTitle.getText().toString(), Toast.LENGTH_SHORT);
			return false;
		}
		return true;
	}
}
