/*
 * Shows three security questions passed in through the "myquestion" extra and sends the user's
 * answers to them. initData takes the first three entries of that list in the order received,
 * without sorting, and shows their text. The next-step button requires a non-empty answer for each
 * before commitThreeQuestions posts the three uuids and answers to user-answer-question.json. On
 * success a dialog appears whose button hands this activity to SetApplication's exit.
 */
package com.quadania.tw.activity.account.set;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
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
import com.quadania.tw.model.QuestionModel;
import com.quadania.tw.utils.DialogUtils;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class SecurityChooseQuestionAnswerActivity extends BaseActionBarActivity
		implements View.OnClickListener {
	private Button btnNextStep;

	private TextView tvQuestionOne;
	private TextView tvQuestionTwo;
	private TextView tvQuestionThree;

	private EditText etQuestionOne;
	private EditText etQuestionTwo;
	private EditText etQuestionThree;

	/**
	 * List received from the starting activity; only its first three entries are used.
	 */
	private ArrayList<QuestionModel> questionModels;
	/**
	 * These supply questionUuid1, questionUuid2 and questionUuid3 in that order, matching the list
	 * positions 0, 1 and 2.
	 */
	private QuestionModel questionModelOne;
	private QuestionModel questionModelTwo;
	private QuestionModel questionModelThree;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security_choose_question_answer);
		getSupportActionBar().setTitle(getString(R.string.security_check));
		SetApplication.getInstance().addActivity(this);
		initView();
		initData();
		initAction();
	}

	private void initView() {
		tvQuestionOne = (TextView) findViewById(R.id.tvQuestionOne);
		tvQuestionTwo = (TextView) findViewById(R.id.tvQuestionTwo);
		tvQuestionThree = (TextView) findViewById(R.id.tvQuestionThree);
		etQuestionOne = (EditText) findViewById(R.id.etQuestionOne);
		etQuestionTwo = (EditText) findViewById(R.id.etQuestionTwo);
		etQuestionThree = (EditText) findViewById(R.id.etQuestionThree);
		btnNextStep = (Button) findViewById(R.id.btnNextStep);
	}

	private void initData() {
		questionModels = getIntent().getParcelableArrayListExtra("myquestion");
		// A missing extra or a list shorter than three leaves the question text views unset and
		// all three models null.
		if (questionModels == null || questionModels.size() < 3) {
			return;
		}
		questionModelOne = questionModels.get(0);
		// A null entry leaves its text view as the layout had it.
		if (questionModelOne != null) {
			tvQuestionOne.setText(questionModelOne.getQuestion());
		}
		questionModelTwo = questionModels.get(1);
		if (questionModelTwo != null) {
			tvQuestionTwo.setText(questionModelTwo.getQuestion());
		}
		questionModelThree = questionModels.get(2);
		if (questionModelThree != null) {
			tvQuestionThree.setText(questionModelThree.getQuestion());
		}
	}

	private void initAction() {
		btnNextStep.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnNextStep:
			// Answers are checked in order one, two, three and only the first empty one is
			// reported; for example, with answers one and three filled in, only answer_two is
			// shown.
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
			String answerThree = etQuestionThree.getText().toString();
			if (TextUtils.isEmpty(answerThree)) {
				Toast.makeText(mContext, getResources().getString(R.string.answer_three), Toast.LENGTH_SHORT).show();
				return;
			}
			// commitThreeQuestions reads the uuid of all three models, so it relies on initData
			// having found at least three questions.
			commitThreeQuestions();
			break;
		default:
			break;
		}
	}

	private void commitThreeQuestions() {
		XHttpParams params = new XHttpParamsWithToken(this);
		String url = URLList.getFullUrl("/rest/account-safe/user-answer-question.json");
		params.put("userId", mLoginModel.getId());
		params.put("questionUuid1", questionModelOne.getUuid());
		params.put("questionUuid2", questionModelTwo.getUuid());
		params.put("questionUuid3", questionModelThree.getUuid());
		params.put("answer1", etQuestionOne.getText().toString());
		params.put("answer2", etQuestionTwo.getText().toString());
		params.put("answer3", etQuestionThree.getText().toString());
		// When checkHttp returns false nothing is posted and no dialog appears.
		if (XHttpHelper.checkHttp(this)) {
			XHttpClient.post(url, params, new XHttpHandler(this, true,
					getString(R.string.loading), true) {
				@Override
				public void onSuccess(int statusCode, Header[] header, String response) {
					JSONObject mJSONObject = XHttpHelper.checkError(
							SecurityChooseQuestionAnswerActivity.this, response);
					// Only a non-null result from checkError leads to the dialog; otherwise the
					// screen stays open with the typed answers.
					if (mJSONObject != null) {
						showDialogView(
								getResources().getString(
										R.string.kindly_reminder),
								getResources().getString(R.string.op_ok),
								getResources().getString(R.string.sure));
					}
				}
			});
		}
	}

	/**
	 * The button both dismisses the dialog and passes this activity to SetApplication.exit, so
	 * confirming also leaves this screen.
	 */
	public void showDialogView(String title, String note, String ok) {
		Dialog alertDialog = DialogUtils.createNormalDialog(this, 0, title,
				note, ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						SetApplication.getInstance().exit(
								SecurityChooseQuestionAnswerActivity.this);
					}

				}, null, null);
		alertDialog.show();
	}

}
