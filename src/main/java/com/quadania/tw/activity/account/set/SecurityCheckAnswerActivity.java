/*
 * Runs the security-question step of an account-security flow. On creation it asks the server for
 * the user's two protection questions and shows their text. Tapping next sends the question uuids
 * with the two typed answers for validation, and a validateFlag of "1" moves on to a screen chosen
 * by FindConstant.THE_SPECIAL_WAY. The fields questionModelOne and questionModelTwo link the two
 * requests: toInitView fills them from the first response, and checkQuestionRight reads their
 * uuids for the second. The other-way link replaces this screen with SecurityCheckCommonActivity.
 */
package com.quadania.tw.activity.account.set;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.QuestionModel;
import com.quadania.tw.utils.CommonMethod;
import com.quadania.tw.utils.FindConstant;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class SecurityCheckAnswerActivity extends BaseActionBarActivity implements View.OnClickListener {
    private TextView tvQuestionOne;
    private TextView tvQuestionTwo;
    private EditText etQuestionOne;
    private EditText etQuestionTwo;
    private Button btnNextStep;
    private TextView tvOtherCheckWay;

    private LinearLayout llMainView;

    /**
     * Replaced as a whole by the server response, and set to null when the response has no
     * userTwoQuestion array.
     */
    private List<QuestionModel> questionModels;
    private QuestionModel questionModelOne;
    private QuestionModel questionModelTwo;

    /**
     * Holds the last validateFlag from the server; only "1" and "0" lead to any action.
     */
    private String validateFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_answer);
        getSupportActionBar().setTitle(getString(R.string.security_check));

        // Registers this screen with SetApplication's activity list.
        SetApplication.getInstance().addActivity(this);

        initView();
        initData();
        initAction();
    }

    private void initView() {
        tvQuestionOne = (TextView) findViewById(R.id.tvQuestionOne);
        tvQuestionTwo = (TextView) findViewById(R.id.tvQuestionTwo);

        etQuestionOne = (EditText) findViewById(R.id.etQuestionOne);
        etQuestionTwo = (EditText) findViewById(R.id.etQuestionTwo);

        btnNextStep = (Button) findViewById(R.id.btnNextStep);
        tvOtherCheckWay = (TextView) findViewById(R.id.tvOtherCheckWay);
        // ORs in the underline flag so that the paint flags already set are kept.
        tvOtherCheckWay.getPaint().setFlags(tvOtherCheckWay.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);

        llMainView = (LinearLayout) findViewById(R.id.llMainView);
    }

    private void initData() {
        questionModels = new ArrayList<QuestionModel>();
        // questionModels starts empty and is replaced only in the success callback, which is also
        // the only caller of toInitView.
        getTwoProtectQuestions();
    }

    private void initAction() {
        btnNextStep.setOnClickListener(this);
        tvOtherCheckWay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnNextStep:
                // Each answer must be non-empty. TextUtils.isEmpty lets a blank answer such as " "
                // through, so only an empty field is stopped, and the first empty one shows its
                // toast and returns before any request is made.
                String answerOne = etQuestionOne.getText().toString();
                if (TextUtils.isEmpty(answerOne)) {
                    Toast.makeText(mContext, getResources().getString(R.string.answer_one), Toast.LENGTH_SHORT).show();
                    return;
                }
                String answerTwo = etQuestionTwo.getText().toString();
                if (TextUtils.isEmpty(answerTwo)) {
                    Toast.makeText(mContext, getResources().getString(R.string.answer_two), Toast.LENGTH_SHORT).show();
                    return;
                }
                checkQuestionRight();

                break;
            case R.id.tvOtherCheckWay:
                // finish() closes this screen, so pressing back from the other check does not
                // return here.
                startActivity(new Intent(this, SecurityCheckCommonActivity.class));
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * 获取两个已经设置的问题
     */
    private void getTwoProtectQuestions() {
        XHttpParams params = new XHttpParamsWithToken(this);
        String url = URLList.getFullUrl("/rest/account-safe/get-user-two-question.json");
        params.put("userId", mLoginModel.getId());
        // The connection check runs after the params are built; when it fails, no request is made
        // and the question views stay empty.
        if (!XHttpHelper.checkHttp(SecurityCheckAnswerActivity.this)) {
            return;
        }
        XHttpClient.post(url, params, new XHttpHandler(this, false, getString(R.string.loading), true) {

            @Override
            public void onSuccess(int statusCode, Header[] header, String responseBody) {
                JSONObject jsonObject = XHttpHelper.checkError(SecurityCheckAnswerActivity.this, responseBody);
                if (jsonObject != null) {
                    // optJSONArray returns null when "userTwoQuestion" is missing or is not an
                    // array. In that case the list is left null and the reminder is shown.
                    JSONArray jsonArray = jsonObject.optJSONArray("userTwoQuestion");
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<QuestionModel>>() {
                    }.getType();
                    // Gson maps each array element onto a QuestionModel through the TypeToken list
                    // type.
                    questionModels = jsonArray == null ? null : (List<QuestionModel>) gson.fromJson(jsonArray.toString(), type);
                    toInitView();
                }
            }
        });
    }

    private void toInitView() {
        // Needs at least two entries: the first two are used and any further ones are ignored.
        // Fewer entries, or a null list, show the no-data dialog instead. A null entry leaves its
        // question text unset.
        if (questionModels != null && questionModels.size() >= 2) {
            llMainView.setVisibility(View.VISIBLE);
            questionModelOne = questionModels.get(0);
            if (questionModelOne != null) {
                tvQuestionOne.setText(questionModelOne.getQuestion());
            }
            questionModelTwo = questionModels.get(1);
            if (questionModelTwo != null) {
                tvQuestionTwo.setText(questionModelTwo.getQuestion());
            }

        }
        else {
            CommonMethod.secondDialogShow(this, this.getResources().getString(R.string.kindly_reminder), this.getResources().getString(R.string.question_no_data), this.getResources().getString(R.string.sure));
        }
    }

    private void checkQuestionRight() {
        XHttpParams params = new XHttpParamsWithToken(this);
        String url = URLList.getFullUrl("/rest/account-safe/validat-user-question-answer.json");
        params.put("userId", mLoginModel.getId());
        // Uses the uuids kept by toInitView, so it relies on that method having found two
        // questions.
        params.put("questionUuid1",questionModelOne.getUuid());
        params.put("answer1",etQuestionOne.getText().toString());
        params.put("questionUuid2",questionModelTwo.getUuid());
        params.put("answer2",etQuestionTwo.getText().toString());

        if (!XHttpHelper.checkHttp(SecurityCheckAnswerActivity.this)) {
            return;
        }
        XHttpClient.post(url, params, new XHttpHandler(this, true, getString(R.string.loading), true) {

            @Override
            public void onSuccess(int statusCode, Header[] header, String responseBody) {
                JSONObject jsonObject = XHttpHelper.checkError(SecurityCheckAnswerActivity.this, responseBody);
                if (jsonObject != null) {
                    validateFlag = jsonObject.optString("validateFlag");
                    // Any value other than "1" or "0" gives no toast and no navigation, including
                    // the empty string that optString returns for a missing key.
                    if ("1".equals(validateFlag)) {
                        Toast.makeText(SecurityCheckAnswerActivity.this, "验证通过", Toast.LENGTH_SHORT).show();

                        Intent intent = new Intent();

                        // Values 1 and 2 both open MailPhoneDetailCommonActivity and 3 opens
                        // SecurityChooseQuestionActivity; the extra from=3 is attached in each of
                        // these cases.
                        if (FindConstant.THE_SPECIAL_WAY == 1) {
                            intent.setClass(SecurityCheckAnswerActivity.this, MailPhoneDetailCommonActivity.class);
                        } else if (FindConstant.THE_SPECIAL_WAY == 2) {
                            intent.setClass(SecurityCheckAnswerActivity.this, MailPhoneDetailCommonActivity.class);
                        } else if (FindConstant.THE_SPECIAL_WAY == 3) {
                            intent.setClass(SecurityCheckAnswerActivity.this, SecurityChooseQuestionActivity.class);
                        }
                        intent.putExtra("from", 3);
                        startActivity(intent);
                        // finish() removes this screen once the check has passed.
                        finish();

                    } else if ("0".equals(validateFlag)) {

                        Toast.makeText(SecurityCheckAnswerActivity.this, "验证未通过", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
}
