/*
 * Drives step two of a four-step attestation form, where an enterprise, government or other body
 * enters its basic details before uploading its license. The "type", "company" and "attestInfo"
 * extras choose which rows are shown and fill them in. Each row opens a text dialog, a list dialog
 * or a picker screen, and the chosen values are kept in fields that are read only at save time.
 * Saving checks the network, then validates the fields and posts them to a type-specific endpoint.
 * The apply_id in the reply is stored on the company, and the license screen opens; when that
 * screen returns OK, this one also finishes with OK.
 */
package com.quadania.tw.activity.company.attestation;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quadania.component.city.model.CityModel;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.activity.common.CommonCitySelectActivity;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.AttestDtoModel;
import com.quadania.tw.model.CompanyInfoModel;
import com.quadania.tw.model.TradeTypeModel;
import com.quadania.tw.utils.DialogUtils;
import com.quadania.tw.utils.StringUtils;
import com.quadania.tw.utils.ToastUtils;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 第二步输入基本信息
 */
public class AttestInputInfoActivity extends BaseActionBarActivity implements View.OnClickListener {

	private TextView mLegalPerson;
	private TextView mLegalPersonID;

	private TextView mName;
	private TextView mType;
	private TextView mCity;
	private TextView mComScale;
	private TextView mPeopleNum;
	private TextView mNameTitle;
	private TextView mTypeTitle;

	/**
	 * Labels loaded from a string array and shared by the company-scale and people-count lists.
	 * Both stored values are 1-based positions into it, so 0 means nothing has been chosen yet.
	 */
	private String[] mPeopleNumScale;
	/**
	 * Name of the chosen trade type. It is sent as en_type_name and is what validation checks, not
	 * the text shown in mType.
	 */
	private String mTradeType;
	/**
	 * City name sent to the server and checked by validation; mCity only displays it.
	 */
	private String mCityValue;
	private int mComScaleValue = 0;
	private int mPeopleNumValue = 0;
	/**
	 * Earlier answers used to prefill the form. The model is forwarded unchanged to the license
	 * step.
	 */
	private AttestDtoModel mAttestDtoModel;
	/**
	 * Falls back to enterprise when the launching screen passes no "type" extra.
	 */
	private int mAttestType;
	private CompanyInfoModel mCompany;

	private static final int REQ_SELECT_CITY = 10001;
	private static final int REQ_SELECT_TRADE_TYPE = 10002;
	/**
	 * Request code for the license step; an OK result there finishes this screen with OK too.
	 */
	private static final int REQ_UPDATE_STEP = 1002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attest_input_info);
		// initView must run first, because initData writes into the title views that initView
		// looks up.
		initView();
		initData();
	}

	private void initData() {
		mPeopleNumScale = mContext.getResources().getStringArray(R.array.com_peop_num_sacle);
		mAttestType = getIntent().getIntExtra("type", AttestConstant.ATTEST_TYPE_ENTERPRISE);
		mCompany = getIntent().getParcelableExtra("company");
		mAttestDtoModel = getIntent().getParcelableExtra("attestInfo");
		int titleId = R.string.attest_input_info_title_enter;
		// Enterprise shows the legal-person and company-scale rows and hides people count.
		// Government and other hide those two rows and keep people count.
		if (AttestConstant.ATTEST_TYPE_ENTERPRISE == mAttestType) {
			titleId = R.string.attest_input_info_title_enter;
			mNameTitle.setText(R.string.attest_input_info_name_enter);
			mTypeTitle.setText(R.string.attest_input_info_type_enter);
			findViewById(R.id.people_num_root).setVisibility(View.GONE);
		} else if (AttestConstant.ATTEST_TYPE_GOVERNMENT == mAttestType) {
			titleId = R.string.attest_input_info_title_gover;
			mNameTitle.setText(R.string.attest_input_info_name_gover);
			mTypeTitle.setText(R.string.attest_input_info_type_gover);
			findViewById(R.id.legalPerson_root).setVisibility(View.GONE);
			findViewById(R.id.com_scale_root).setVisibility(View.GONE);
		} else if (AttestConstant.ATTEST_TYPE_OTHER == mAttestType) {
			titleId = R.string.attest_input_info_title_other;
			mNameTitle.setText(R.string.attest_input_info_name_other);
			mTypeTitle.setText(R.string.attest_input_info_type_other);
			findViewById(R.id.legalPerson_root).setVisibility(View.GONE);
			findViewById(R.id.com_scale_root).setVisibility(View.GONE);
		}
		// Appends the step marker, so the bar reads the type's title followed by "(2/4)".
		getSupportActionBar().setTitle(getString(titleId) + "(2/4)");
		// 已有公司名称时回填并禁止修改
		{
			// A company that already has a name locks the name row. setClickable(false) runs after
			// initView attached the listener, so it overrides the clickable flag that
			// setOnClickListener turned on.
			if (mCompany != null && !TextUtils.isEmpty(mCompany.getCompanyName())) {
				mName.setText(mCompany.getCompanyName());
				findViewById(R.id.btn_name).setClickable(false);
				findViewById(R.id.name_right).setVisibility(View.INVISIBLE);
			}
		}
		// Runs after the company-name block, so a non-empty name from attestInfo replaces the
		// displayed company name. The row stays locked if it was locked.
		if (mAttestDtoModel != null) {
			putAttestData();
		}
	}

	private void putAttestData() {
		if (!TextUtils.isEmpty(mAttestDtoModel.getName())) {
			mName.setText(mAttestDtoModel.getName());
			findViewById(R.id.name_right).setVisibility(View.INVISIBLE);
		}
		mTradeType = mAttestDtoModel.getEnTypeName();
		mType.setText(mTradeType);
		mLegalPerson.setText(mAttestDtoModel.getLegalRepresentative());
		mLegalPersonID.setText(mAttestDtoModel.getLegalIdNumber());
		mCityValue = mAttestDtoModel.getCity();
		if (!TextUtils.isEmpty(mCityValue)) {
			mCity.setText(mCityValue);
		}
		// The server's scale goes to whichever field the type uses. For example, "3" becomes value
		// 3 and the label at index 2. A value outside 1..length is still stored but shows no
		// label.
		if (!TextUtils.isEmpty(mAttestDtoModel.getScale())) {
			if (mAttestType == AttestConstant.ATTEST_TYPE_ENTERPRISE) {
				mComScaleValue = Integer.valueOf(mAttestDtoModel.getScale());
				if (mComScaleValue > 0 && mComScaleValue <= mPeopleNumScale.length) {
					mComScale.setText(mPeopleNumScale[mComScaleValue - 1]);
				}
			} else {
				mPeopleNumValue = Integer.valueOf(mAttestDtoModel.getScale());
				if (mPeopleNumValue > 0 && mPeopleNumValue <= mPeopleNumScale.length) {
					mPeopleNum.setText(mPeopleNumScale[mPeopleNumValue - 1]);
				}
			}
		}
	}

	private void initView() {
		mNameTitle = (TextView) findViewById(R.id.name_title);
		mTypeTitle = (TextView) findViewById(R.id.type_title);
		mName = (TextView) findViewById(R.id.name);
		mType = (TextView) findViewById(R.id.type);
		mLegalPerson = (TextView) findViewById(R.id.legalPerson);
		mLegalPersonID = (TextView) findViewById(R.id.legalPerson_id);
		mCity = (TextView) findViewById(R.id.city);
		mComScale = (TextView) findViewById(R.id.com_scale);
		mPeopleNum = (TextView) findViewById(R.id.people_num);

		findViewById(R.id.btn_name).setOnClickListener(this);
		findViewById(R.id.btn_type).setOnClickListener(this);
		findViewById(R.id.btn_legalPerson).setOnClickListener(this);
		findViewById(R.id.btn_legalPerson_id).setOnClickListener(this);
		findViewById(R.id.btn_city).setOnClickListener(this);
		findViewById(R.id.btn_com_scale).setOnClickListener(this);
		findViewById(R.id.btn_people_num).setOnClickListener(this);
		findViewById(R.id.btn_save).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_name:
				doInuptName();
				break;

			case R.id.btn_type:
				doInuptType();
				break;

			case R.id.btn_legalPerson:
				doInputLegalPerson();
				break;

			case R.id.btn_legalPerson_id:
				doInputLegalPersonId();
				break;

			case R.id.btn_city:
				doSelectCity();
				break;

			case R.id.btn_com_scale:
				doSelectComScale();
				break;

			case R.id.btn_people_num:
				doSelectPeopleNum();
				break;

			case R.id.btn_save:
				doSave();
				break;

			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only OK results are handled; a cancelled picker leaves the current values as they were.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQ_UPDATE_STEP) {
				setResult(Activity.RESULT_OK);
				finish();
			} else if (requestCode == REQ_SELECT_CITY) {
				// The city picker returns a CityModel under "model", and only its name is kept.
				CityModel model = data.getParcelableExtra("model");
				if (model != null) {
					mCityValue = model.getName();
					mCity.setText(mCityValue);
				}
			} else if (requestCode == REQ_SELECT_TRADE_TYPE) {
				// The trade-type picker also uses the "model" key, here holding a TradeTypeModel.
				TradeTypeModel model = data.getParcelableExtra("model");
				if (model != null) {
					mTradeType = model.getName();
					mType.setText(mTradeType);
				}
			}
		}
	}

	private void doSelectCity() {
		Intent it = new Intent(mContext, CommonCitySelectActivity.class);
		startActivityForResult(it, REQ_SELECT_CITY);
	}

	private void doSelectComScale() {
		DialogUtils.createListDialog(mContext, 0, mContext.getString(R.string.attest_input_info_com_scale), mPeopleNumScale, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the 0-based row tapped. Adding 1 keeps 0 free to mean unset, so the
				// first row is stored as 1.
				mComScale.setText(mPeopleNumScale[which]);
				mComScaleValue = which + 1;
			}
		}).show();
	}

	private void doSelectPeopleNum() {
		DialogUtils.createListDialog(mContext, 0, mContext.getString(R.string.attest_input_info_people_num), mPeopleNumScale, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mPeopleNum.setText(mPeopleNumScale[which]);
				// Same 1-based rule as the company scale, using the same label array.
				mPeopleNumValue = which + 1;
			}
		}).show();
	}

	private void doInputLegalPersonId() {
		final EditText editText = new EditText(mContext);
		editText.setText(mLegalPersonID.getText().toString());
		editText.setSelection(editText.length());
		// The visible-password variation keeps the ID readable while using a password-style
		// keyboard.
		editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		// OK copies the edited text back into the TextView, and cancel discards it. The value is
		// read from the view only when saving.
		DialogUtils.createCustomDialog(mContext, true, 0, R.string.attest_input_info_legalPerson_id, editText, R.string.sure, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String name = editText.getText().toString();
				mLegalPersonID.setText(name);
			}
		}, R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		}).show();
	}

	private void doInputLegalPerson() {
		final EditText editText = new EditText(mContext);
		editText.setText(mLegalPerson.getText().toString());
		editText.setSelection(editText.length());
		// Same edit dialog as the ID one, without the input-type change; checkValide later checks
		// the name's format.
		DialogUtils.createCustomDialog(mContext, true, 0, R.string.attest_input_info_legalPerson, editText, R.string.sure, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String name = editText.getText().toString();
				mLegalPerson.setText(name);
			}
		}, R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		}).show();
	}

	private void doInuptName() {
		final EditText editText = new EditText(mContext);
		editText.setText(mName.getText().toString());
		editText.setSelection(editText.length());
		// Picks the dialog title by type. Any type other than enterprise or government uses the
		// "other" title.
		int resId = R.string.attest_input_info_name_enter;
		if (mAttestType == AttestConstant.ATTEST_TYPE_ENTERPRISE) {
			resId = R.string.attest_input_info_name_enter;
		} else if (mAttestType == AttestConstant.ATTEST_TYPE_GOVERNMENT) {
			resId = R.string.attest_input_info_name_gover;
		} else {
			resId = R.string.attest_input_info_name_other;
		}
		DialogUtils.createCustomDialog(mContext, true, 0, resId, editText, R.string.sure, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String name = editText.getText().toString();
				mName.setText(name);
			}
		}, R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		}).show();
	}

	private void doInuptType() {
		Intent it = new Intent(mContext, AttestTradeTypeSelectActivity.class);
		// Passes the attestation type on to the trade-type picker.
		it.putExtra("type", mAttestType);
		startActivityForResult(it, REQ_SELECT_TRADE_TYPE);
	}

	private void doSave() {
		// The && short-circuits, so when the network check fails no validation runs and no field
		// toasts appear.
		if (XHttpHelper.checkHttp(mContext) && checkValide()) {
			// url
			String url = URLList.getFullUrl("/rest/company/create-en-base-info.json");
			if (AttestConstant.ATTEST_TYPE_GOVERNMENT == mAttestType) {
				url = URLList.getFullUrl("/rest/company/create-gov-base-info.json");
			} else if (AttestConstant.ATTEST_TYPE_OTHER == mAttestType) {
				url = URLList.getFullUrl("/rest/company/create-org-base-info.json");
			}
			// params
			XHttpParams params = checkParams();
			// request
			XHttpClient.post(url, params, new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {

				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					super.onSuccess(statusCode, header, responseBody);
					// Only a non-null JSON object from checkError moves the flow on.
					JSONObject json = XHttpHelper.checkError(mContext, responseBody);
					if (json != null) {
						final String applyId = json.optString("apply_id");

						// An apply_id is adopted and saved through SharedHelper only when the
						// company has none yet. An existing id is kept and sent again by
						// checkParams on later saves.
						if (TextUtils.isEmpty(mCompany.getApplyId())) {
							mCompany.setApplyId(applyId);
							SharedHelper.updateCompanyInfo(mContext, mCompany);
						}

						// Hands the same type, company (now carrying the apply id) and prefill
						// model on to step three.
						Intent it = new Intent(mContext, AttestLicenseActivity.class);
						it.putExtra("type", mAttestType);
						it.putExtra("company", mCompany);
						it.putExtra("attestInfo", mAttestDtoModel);
						startActivityForResult(it, REQ_UPDATE_STEP);
					}
				}
			});
		}
	}

	/**
	 * Builds the form from the displayed and stored values. Only enterprise sends the legal-person
	 * fields, and the shared "scale" key carries either the company scale or the people count
	 * depending on type.
	 */
	private XHttpParams checkParams() {
		XHttpParams params = new XHttpParamsWithToken(mContext);
		params.put("user_id", mUserId);
		params.put("com_uuid", mCompany.getCompanyUuid());
		params.put("name", mName.getText().toString());
		if (mAttestType == AttestConstant.ATTEST_TYPE_ENTERPRISE) {
			params.put("legal_representative", mLegalPerson.getText().toString());
			params.put("legal_id_number", mLegalPersonID.getText().toString());
			params.put("scale", mComScaleValue);
		} else {
			params.put("scale", mPeopleNumValue);
		}
		params.put("en_type_name", mTradeType);
		params.put("city", mCityValue);
		// Empty on a first save, before the server has returned an apply_id.
		params.put("apply_id", mCompany.getApplyId());
		return params;
	}

	/**
	 * Checks run in a fixed order: name, trade type, then for enterprise the legal person's
	 * presence, name format and ID, then city, then scale or people count. The first failure shows
	 * its toast and returns false.
	 */
	private boolean checkValide() {
		boolean valid = false;
		if (TextUtils.isEmpty(mName.getText())) {
			ToastUtils.show(mContext, R.string.attest_input_info_name_empty_hint, Toast.LENGTH_SHORT);
		} else if (TextUtils.isEmpty(mTradeType)) {
			ToastUtils.show(mContext, R.string.attest_input_info_type_empty_hint, Toast.LENGTH_SHORT);
		} else {
			if (mAttestType == AttestConstant.ATTEST_TYPE_ENTERPRISE) {
				if (TextUtils.isEmpty(mLegalPerson.getText())) {
					ToastUtils.show(mContext, R.string.attest_input_info_legalPerson_empty_hint, Toast.LENGTH_SHORT);
					return valid;
				} else if (!StringUtils.checkName(mLegalPerson.getText().toString())) {//判断法人姓名是否规范
					ToastUtils.show(mContext, R.string.mine_alter_name_error_note, Toast.LENGTH_SHORT);
					return valid;
				}else if (!StringUtils.isIdentityID(mLegalPersonID.getText().toString())) {//判断法人身份证是否合规
					ToastUtils.show(mContext, R.string.attest_input_info_legalPerson_id_error_hint, Toast.LENGTH_SHORT);
					return valid;
				}

			}
			// The city check comes after the legal-person checks, so an enterprise missing both
			// sees the legal-person toast first.
			if (TextUtils.isEmpty(mCityValue)) {
				ToastUtils.show(mContext, R.string.attest_input_info_city_empty_hint, Toast.LENGTH_SHORT);
			} else {
				if (mAttestType == AttestConstant.ATTEST_TYPE_ENTERPRISE) {
					if (mComScaleValue == 0) {
						ToastUtils.show(mContext, R.string.attest_input_info_com_scale_empty_hint, Toast.LENGTH_SHORT);
						return valid;
					}
				} else {
					if (mPeopleNumValue == 0) {
						ToastUtils.show(mContext, R.string.attest_input_info_peop_num_empty_hint, Toast.LENGTH_SHORT);
						return valid;
					}
				}
				// Reached only when every earlier check passed.
				valid = true;
			}
		}
		return valid;
	}
}
