/*
 * Shows a list of security questions fetched from the server, leaving out those the caller passed
 * in under the "myquestion" extra, and returns the one the user taps. onCreate finds the list view
 * first. initData then binds an adapter to an empty list and starts the request. The response
 * handler refills that same list in place and refreshes the adapter. A tap puts the chosen
 * QuestionModel in the result intent under "question" with RESULT_OK and closes the screen.
 */
package com.quadania.tw.activity.account.set;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.adapter.SecurityQuestionAdapter;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.QuestionModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class SecurityChooseQuestionDetailActivity extends BaseActionBarActivity
		implements AdapterView.OnItemClickListener {
	private ListView lvSecurityQuestion;

	/**
	 * The same list object is handed to the adapter and later cleared and refilled rather than
	 * replaced.
	 */
	private List<QuestionModel> questionModels;

	/**
	 * Questions the caller has already picked; this is null when the intent carries no
	 * "myquestion" extra.
	 */
	private ArrayList<QuestionModel> alreadyQuestionModels;

	private SecurityQuestionAdapter securityQuestionAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security_choose_question_detail);
		getSupportActionBar().setTitle(getString(R.string.security_check));
		SetApplication.getInstance().addActivity(this);
		initView();
		initData();
		initAction();
	}

	private void initView() {
		lvSecurityQuestion = (ListView) findViewById(R.id.lvSecurityQuestion);
	}

	private void initData() {
		alreadyQuestionModels = getIntent().getParcelableArrayListExtra(
				"myquestion");
		questionModels = new ArrayList<QuestionModel>();
		securityQuestionAdapter = new SecurityQuestionAdapter(this,
				questionModels);
		// The adapter is attached before the request is sent, so the list shows nothing until the
		// response arrives.
		lvSecurityQuestion.setAdapter(securityQuestionAdapter);
		toGetQuestion();
	}

	private void initAction() {
		lvSecurityQuestion.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		QuestionModel questionModel = (QuestionModel) parent.getAdapter()
				.getItem(position);
		Intent intent = new Intent();
		intent.putExtra("question", questionModel);
		setResult(RESULT_OK, intent);
		// The result is set before finish() so the caller receives the chosen question when it
		// resumes.
		finish();
	}

	private void toGetQuestion() {
		XHttpParams params = new XHttpParamsWithToken(this);
		String url = URLList.getFullUrl("/rest/account-safe/account-sale-question-list.json");
		// When checkHttp fails, no request is sent and the list stays empty.
		params.put("userId", mLoginModel.getId());
		if (XHttpHelper.checkHttp(this))
			XHttpClient.post(url, params, new XHttpHandler(this, true,
					getString(R.string.loading), true) {
				@Override
				public void onSuccess(int statusCode, Header[] header,
						String responseBody) {
					JSONObject payload = XHttpHelper.checkError(
							SecurityChooseQuestionDetailActivity.this,
							responseBody);
					// A null payload from checkError stops the handler and leaves the current list
					// untouched.
					if (payload == null)
						return;
					JSONArray jsonArray = payload.optJSONArray("questionList");
					// If questionList is absent, the list is left as it was.
					if (jsonArray == null)
						return;
					Gson gson = new Gson();
					Type listType = new TypeToken<List<QuestionModel>>() {
					}.getType();
					// An empty array yields an empty list and clears the adapter.
					List<QuestionModel> tempModels = gson.fromJson(
							jsonArray.toString(), listType);
					if (null != tempModels) {
						questionModels.clear();
						questionModels.addAll(tempModels);
						// drop questions the user has already chosen
						if (alreadyQuestionModels != null
								&& alreadyQuestionModels.size() > 0) {
							// Example: the server returns A, B and C, and the caller passed B. The
							// inner loop finds B's uuid in tempModels and removes that object from
							// questionModels, leaving A and C. Looping over tempModels rather than
							// questionModels avoids changing the list being iterated.
							for (int i = 0, size = alreadyQuestionModels.size(); i < size; i++) {
								QuestionModel questionModel = alreadyQuestionModels
										.get(i);
								// Null entries in the passed list are skipped.
								if (questionModel == null) {
									continue;
								}
								String modelUuid = questionModel.getUuid();
								for (QuestionModel model : tempModels) {
									if (modelUuid.equals(model.getUuid())) {
										questionModels.remove(model);
									}
								}
							}
						}
						securityQuestionAdapter.updateData(questionModels);
						securityQuestionAdapter.notifyDataSetChanged();
					}
				}
			});
	}
}
