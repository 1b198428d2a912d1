/*
 * First step of changing the account's phone number or email: the user types the new address, it
 * is validated, and a verification code is requested for it. FindConstant.THE_SPECIAL_WAY (2
 * phone, 1 email) sets the input type, hint text, validation rules and endpoint. Once the server
 * accepts the send request, MailPhoneDeepDetailCommonActivity opens with the mode as "from" and
 * the address as "PhoneEmail", and the code is entered there.
 */
package com.quadania.tw.activity.account.set;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.utils.CommonMethod;
import com.quadania.tw.utils.FindConstant;

import org.apache.http.Header;
import org.json.JSONObject;

public class MailPhoneDetailCommonActivity extends BaseActionBarActivity implements View.OnClickListener {

    private TextView tvHint;
    private EditText etInput;
    private Button btnNextStep;

    /**
     * New address as typed at the last Next tap; the success handler in getRandomCode reads it for
     * the next screen, so a later tap overwrites it.
     */
    private String PhoneEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mailphone_detail_common);
        
        getSupportActionBar().setTitle(getString(R.string.security_check));
        
        // Registered with SetApplication like the next screen. This screen is not finished when
        // the next one starts, so it stays open underneath.
        SetApplication.getInstance().addActivity(this);
        initView();
        initData();
        initAction();
    }

    private void initView() {
        tvHint = (TextView) findViewById(R.id.tvHint);
        etInput = (EditText) findViewById(R.id.etInput);
        btnNextStep = (Button) findViewById(R.id.btnNextStep);
    }

    /**
     * With any mode other than 1 or 2, the layout's default input type and hint stay as they are.
     */
    private void initData() {
        if (FindConstant.THE_SPECIAL_WAY == 2)
        {
            etInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            tvHint.setText(getResources().getString(R.string.input_new_phone_num));
            etInput.setHint(getResources().getString(R.string.new_phone_num));
        }
        else if (FindConstant.THE_SPECIAL_WAY == 1)
        {
            // This sets the text class with the email variation. Phone mode uses TYPE_CLASS_NUMBER so only a
            // number pad is shown.
            etInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            tvHint.setText(getResources().getString(R.string.input_new_email_num));
            etInput.setHint(getResources().getString(R.string.new_email_num));
        }
    }

    private void initAction() {
        btnNextStep.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnNextStep:
                // The checks run in order: empty, format, same as current. The first failure shows
                // its toast and breaks, so only input that passes all three reaches getRandomCode.
                PhoneEmail = etInput.getText().toString();
                if (FindConstant.THE_SPECIAL_WAY == 2) {
                    if (TextUtils.isEmpty(PhoneEmail)) {
                        Toast.makeText(mContext, 
                        		getResources().getString(R.string.phone_empty_note),
                                Toast.LENGTH_SHORT).show();
                        break;
                    }

                    if (!CommonMethod.isMobileNum(PhoneEmail)) {
                        Toast.makeText(mContext, 
                                getResources().getString(R.string.phone_format_note),
                                Toast.LENGTH_SHORT).show();
                        break;
                    }

                    if (mLoginModel != null && PhoneEmail.equals(mLoginModel.getPhone())) {
                        Toast.makeText(mContext, 
                                getResources().getString(R.string.phone_diffient_note),
                                Toast.LENGTH_SHORT).show();
                        break;
                    }
                    getRandomCode();

                }
                else if (FindConstant.THE_SPECIAL_WAY == 1) {
                    if (TextUtils.isEmpty(PhoneEmail)) {
                        Toast.makeText(mContext, 
                        		getResources().getString(R.string.email_empty_note),
                                Toast.LENGTH_SHORT).show();
                        break;
                    }

                    if (!CommonMethod.isEmail(PhoneEmail)) {
                        Toast.makeText(mContext, 
                                getResources().getString(R.string.email_format_note),
                                Toast.LENGTH_SHORT).show();
                        break;
                    }

                    if (mLoginModel != null && PhoneEmail.equals(mLoginModel.getEmail())) {
                        Toast.makeText(mContext, 
                                getResources().getString(R.string.email_diffient_note),
                                Toast.LENGTH_SHORT).show();
                        break;
                    }
                    
                    getRandomCode();
                }
                break;
        }

    }
    
    private void getRandomCode() {
        String url = "";
        XHttpParams params = new XHttpParamsWithToken(this);
        
        // Mode 2 sends "mobile" and mode 1 sends "email", each together with the user id; the
        // request is posted only when checkHttp passes.
        if (2 == FindConstant.THE_SPECIAL_WAY)
        {
            url = URLList.getFullUrl("/rest/account-safe/send-mobile-verification-code.json");
            params.put("userId", mLoginModel.getId());
            params.put("mobile", PhoneEmail);
        }
        else if (1 == FindConstant.THE_SPECIAL_WAY)
        {
            url = URLList.getFullUrl("/rest/account-safe/send-email-verification-code.json");
            params.put("userId", mLoginModel.getId());
            params.put("email", PhoneEmail);
        }
        else if(3 == FindConstant.THE_SPECIAL_WAY)
    	{
    		//手机修改模式
    		if (FindConstant.THE_SPECIAL_WAY == 2)
    		{
    			url = URLList.getFullUrl("/rest/account-safe/send-mobile-verification-code.json");
                params.put("userId", mLoginModel.getId());
                params.put("mobile", PhoneEmail);
    		}
    		//邮箱修改模式
    		else if (FindConstant.THE_SPECIAL_WAY == 1)
    		{
    			url = URLList.getFullUrl("/rest/account-safe/send-email-verification-code.json");
                params.put("userId", mLoginModel.getId());
                params.put("email", PhoneEmail);
    		}
    	}
        else
        {
            return;
        }
        
        if (XHttpHelper.checkHttp(this)) {
            XHttpClient.post(url, params, 
                new XHttpHandler(this, true, getString(R.string.loading), true) {
    
                @Override
                public void onSuccess(int statusCode, Header[] header,
                        String responseBody) {
                    JSONObject jo = XHttpHelper.checkError(
                            MailPhoneDetailCommonActivity.this, responseBody);

                    // The next screen opens only after a non-null checkError result, so a code has
                    // already been sent when it starts; this is why it requests none on entry.
                    if (null != jo) {
                        Intent intent = new Intent();
                        intent.setClass(MailPhoneDetailCommonActivity.this, 
                        		MailPhoneDeepDetailCommonActivity.class);
                        // The mode is sent as "from", so the next screen gets 1 or 2 and uses its
                        // email or phone branch directly.
                        intent.putExtra("from", FindConstant.THE_SPECIAL_WAY);
                        intent.putExtra("PhoneEmail", PhoneEmail);
                        startActivity(intent);
                    }
                }
            });
        }
    }
    
}
