/*
 * Lets the user pick three security questions and answer them. getThreeQuestions loads the user's
 * question list, sorts it by numeric order code and puts the first three entries into the three
 * slots. Tapping a slot removes that slot's current question from questionModels and passes the
 * list to SecurityChooseQuestionDetailActivity, with the slot number as request code;
 * onActivityResult then puts the returned question into that slot and back into the list. The
 * next-step button checks each slot and answer in order before commitThreeQuestions posts the
 * three question uuids and answers, and the confirmation dialog hands the activity to
 * SetApplication's exit.
 */
package com.quadania.tw.activity.account.set;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.quadania.tw.utils.DialogUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class SecurityChooseQuestionActivity extends BaseActionBarActivity
		implements View.OnClickListener {
	private LinearLayout llQuestionOne;
	private LinearLayout llQuestionTwo;
	private LinearLayout llQuestionThree;
	private TextView tvQuestionOne;
	private TextView tvQuestionTwo;
	private TextView tvQuestionThree;
	private Button btnNextStep;
	private EditText etQuestionOne;
	private EditText etQuestionTwo;
	private EditText etQuestionThree;

	/**
	 * Shared list: starts empty, is replaced by the server list, loses a slot's question when that
	 * slot is tapped, and gains each question chosen for a slot.
	 */
	private ArrayList<QuestionModel> questionModels;
	/**
	 * Current question of each slot; null until the server list fills it or a choice comes back,
	 * and btnNextStep refuses to commit while any is null.
	 */
	private QuestionModel questionOneModel;
	private QuestionModel questionTwoModel;
	private QuestionModel questionThreeModel;

	/**
	 * Request codes passed to startActivityForResult; onActivityResult matches them to decide
	 * which slot to update.
	 */
	private final static int QUESTION_ONE = 1;
	private final static int QUESTION_TWO = 2;
	private final static int QUESTION_THREE = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security_choose_question);
		getSupportActionBar().setTitle(getString(R.string.change_question));
		SetApplication.getInstance().addActivity(this);
		initView();
		// initData must follow initView, because the load response writes into the slot text views
		// found there.
		initData();
		initAction();
	}

	private void initView() {
		llQuestionOne = (LinearLayout) findViewById(R.id.llQuestionOne);
		llQuestionTwo = (LinearLayout) findViewById(R.id.llQuestionTwo);
		llQuestionThree = (LinearLayout) findViewById(R.id.llQuestionThree);
		tvQuestionOne = (TextView) findViewById(R.id.tvQuestionOne);
		tvQuestionTwo = (TextView) findViewById(R.id.tvQuestionTwo);
		tvQuestionThree = (TextView) findViewById(R.id.tvQuestionThree);
		btnNextStep = (Button) findViewById(R.id.btnNextStep);
		etQuestionOne = (EditText) findViewById(R.id.etQuestionOne);
		etQuestionTwo = (EditText) findViewById(R.id.etQuestionTwo);
		etQuestionThree = (EditText) findViewById(R.id.etQuestionThree);

	}

	private void initData() {
		questionModels = new ArrayList<QuestionModel>();
		getThreeQuestions();
	}

	private void initAction() {
		llQuestionOne.setOnClickListener(this);
		llQuestionTwo.setOnClickListener(this);
		llQuestionThree.setOnClickListener(this);
		btnNextStep.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.llQuestionOne:
			if (questionOneModel != null) {
				// The slot's current question is removed before the list is passed on, so the
				// detail screen gets the list without it; onActivityResult adds the chosen
				// question in its place.
				questionModels.remove(questionOneModel);
			}
			intent.setClass(SecurityChooseQuestionActivity.this,
					SecurityChooseQuestionDetailActivity.class);
			intent.putParcelableArrayListExtra("myquestion", questionModels);
			startActivityForResult(intent, QUESTION_ONE);
			break;
		case R.id.llQuestionTwo:
			// The slot-two and slot-three branches test their own model.
			// remove(null) on an ArrayList simply does nothing.
			if (questionTwoModel != null) {
				questionModels.remove(questionTwoModel);
			}
			intent.setClass(SecurityChooseQuestionActivity.this,
					SecurityChooseQuestionDetailActivity.class);
			intent.putParcelableArrayListExtra("myquestion", questionModels);
			startActivityForResult(intent, QUESTION_TWO);
			break;
		case R.id.llQuestionThree:
			if (questionThreeModel != null) {
				questionModels.remove(questionThreeModel);
			}
			intent.setClass(SecurityChooseQuestionActivity.this,
					SecurityChooseQuestionDetailActivity.class);
			intent.putParcelableArrayListExtra("myquestion", questionModels);
			startActivityForResult(intent, QUESTION_THREE);
			break;
		case R.id.btnNextStep:
			// Checks run slot by slot, question before answer, and stop at the first gap with its
			// own toast; for example, with slot one complete but no question in slot two, only
			// choose_question_two is shown.
			if (questionOneModel == null) {
				Toast.makeText(mContext, getResources().getString(R.string.choose_question_one), Toast.LENGTH_SHORT).show();
				return;
			}
			String answerOne = etQuestionOne.getText().toString();
			if (TextUtils.isEmpty(answerOne)) {
				Toast.makeText(mContext, getResources().getString(R.string.answer_one), Toast.LENGTH_SHORT).show();
				return;
			}
			if (questionTwoModel == null) {
				Toast.makeText(mContext, getResources().getString(R.string.choose_question_two), Toast.LENGTH_SHORT).show();
				return;
			}
			String answerTwo = etQuestionTwo.getText().toString();
			if (TextUtils.isEmpty(answerTwo)) {
				Toast.makeText(mContext, getResources().getString(R.string.answer_two), Toast.LENGTH_SHORT).show();
				return;
			}
			if (questionThreeModel == null) {
				Toast.makeText(mContext, getResources().getString(R.string.choose_question_three), Toast.LENGTH_SHORT).show();
				return;
			}
			String answerThree = etQuestionThree.getText().toString();
			if (TextUtils.isEmpty(answerThree)) {
				Toast.makeText(mContext, getResources().getString(R.string.answer_three), Toast.LENGTH_SHORT).show();
				return;
			}
			commitThreeQuestions();
			break;
		default:
			break;
		}
	}

	private void getThreeQuestions() {
		XHttpParams params = new XHttpParamsWithToken(this);
		String url = URLList.getFullUrl("/rest/account-safe/get-user-question-list.json");
		params.put("userId", mLoginModel.getId());
		if (XHttpHelper.checkHttp(this)) {
			XHttpClient.post(url, params, new XHttpHandler(this, true,
					getString(R.string.loading), true) {
				@Override
				public void onSuccess(int statusCode, Header[] header, String response) {
					JSONObject mJSONObject = XHttpHelper.checkError(
							SecurityChooseQuestionActivity.this, response);

					if (mJSONObject != null) {
						JSONArray array = mJSONObject
								.optJSONArray("userQuestionList");
						// A missing userQuestionList leaves the slots and the empty list from
						// initData unchanged.
						if (array == null) {
							return;
						}
						Gson gson = new Gson();
						Type listType = new TypeToken<List<QuestionModel>>() {
						}.getType();
						// Gson builds an ArrayList for a List type token, which this cast relies
						// on; the parsed list replaces the empty one created in initData.
						questionModels = (ArrayList<QuestionModel>) gson
								.fromJson(array.toString(), listType);
						// With fewer than three questions no slot is filled, so btnNextStep stops
						// at choose_question_one until a question is picked for slot one.
						if (questionModels == null || questionModels.size() < 3) {
							return;
						}
						// The sort decides the starting slots: order codes "3", "1", "2" put the
						// question coded "1" in slot one, "2" in slot two and "3" in slot three.
						Collections.sort(questionModels, new MyComp());
						// All questions stay in questionModels, including the three now placed in
						// slots.
						questionOneModel = questionModels.get(0);
						if (questionOneModel != null) {
							tvQuestionOne.setText(questionOneModel
									.getQuestion());
						}
						questionTwoModel = questionModels.get(1);
						if (questionTwoModel != null) {
							tvQuestionTwo.setText(questionTwoModel
									.getQuestion());
						}
						questionThreeModel = questionModels.get(2);
						if (questionThreeModel != null) {
							tvQuestionThree.setText(questionThreeModel
									.getQuestion());
						}

					}
				}
			});
		}
	}

	/**
	 * Compares order codes as integers and returns -1 only when o1's code is smaller, otherwise 1,
	 * so it never reports two questions as equal; a code that is not a whole number makes parseInt
	 * throw NumberFormatException and the sort stops with that exception.
	 */
	public class MyComp implements Comparator<QuestionModel> {
		public int compare(QuestionModel o1, QuestionModel o2) {
			return (Integer.parseInt(o1.getOrderCode()) < Integer
					.parseInt(o2.getOrderCode())) ? -1 : 1;
		}
	}

	/**
	 * Reached only after onClick has confirmed all three slot models and answers, since the uuids
	 * are read here without null checks; answer n is sent with questionUuid n.
	 */
	private void commitThreeQuestions() {
		XHttpParams params = new XHttpParamsWithToken(this);
		String url = URLList.getFullUrl("/rest/account-safe/user-answer-question.json");
		params.put("userId", mLoginModel.getId());
		params.put("questionUuid1", questionOneModel.getUuid());
		params.put("questionUuid2", questionTwoModel.getUuid());
		params.put("questionUuid3", questionThreeModel.getUuid());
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
							SecurityChooseQuestionActivity.this, response);
					// A null from checkError skips the dialog, so the user stays on this screen
					// with the choices and answers intact.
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
	 * The dialog's button both dismisses it and passes this activity to SetApplication.exit, so
	 * closing the confirmation also leaves this screen's flow.
	 */
	public void showDialogView(String title, String note, String ok) {
		Dialog alertDialog = DialogUtils.createNormalDialog(this, 0, title,
				note, ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						SetApplication.getInstance().exit(
								SecurityChooseQuestionActivity.this);
					}

				}, null, null);
		alertDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a result carrying a non-null question extra together with RESULT_OK changes
		// anything; a cancelled or empty result leaves every slot as it was.
		if (data != null && data.hasExtra("question")
				&& data.getParcelableExtra("question") != null) {
			QuestionModel questionModel = data
					.getParcelableExtra("question");
			if (questionModel == null || resultCode != Activity.RESULT_OK) {
				return;
			}
			if (requestCode == QUESTION_ONE) {
				// Removing the old slot question first keeps the list from holding both the old
				// and the new choice; it is usually already gone after the tap in onClick, and
				// remove then changes nothing.
				if (questionOneModel != null) {
					questionModels.remove(questionOneModel);
				}
				questionOneModel = questionModel;
				// The chosen question is appended, so a later tap on another slot passes a list
				// that includes it.
				questionModels.add(questionOneModel);
				tvQuestionOne.setText(questionOneModel.getQuestion());
			} else if (requestCode == QUESTION_TWO) {
				if (questionTwoModel != null) {
					questionModels.remove(questionTwoModel);
				}
				questionTwoModel = questionModel;
				questionModels.add(questionTwoModel);
				tvQuestionTwo.setText(questionTwoModel.getQuestion());
			} else if (requestCode == QUESTION_THREE) {
				if (questionThreeModel != null) {
					questionModels.remove(questionThreeModel);
				}
				questionThreeModel = questionModel;
				questionModels.add(questionThreeModel);
				tvQuestionThree.setText(questionThreeModel.getQuestion());
			}
		}

	}
}
