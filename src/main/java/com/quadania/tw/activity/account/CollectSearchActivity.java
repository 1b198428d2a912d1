/*
 * Lets the user pick a favourite type and a keyword, and returns them as the selectType and
 * selectKeyWord extras with RESULT_OK. The incoming extras of the same names preset the choice.
 * TYPE_IDS and TYPES are parallel arrays, and the empty string means all types.
 */
package com.quadania.tw.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;

/**
 * 收藏筛选：按类型和关键字筛选我的收藏，结果（selectType、selectKeyWord）返回收藏页
 */
public class CollectSearchActivity extends BaseActionBarActivity {

	/** 类型按钮与收藏类型（空为全部） */
	private static final int[] TYPE_IDS = { R.id.type_all, R.id.type_image, R.id.type_voice, R.id.type_video,
			R.id.type_file, R.id.type_news };
	private static final String[] TYPES = { "", "IMAGE", "VOICE", "VIDEO", "FILE", "NEWS" };

	private RadioGroup mTypeGroup;
	private EditText mKeyWord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect_search);
		getSupportActionBar().setTitle(R.string.collect_search_title);
		mTypeGroup = (RadioGroup) findViewById(R.id.type_group);
		mKeyWord = (EditText) findViewById(R.id.key_word);

		Intent intent = getIntent();
		String selectType = intent.getStringExtra("selectType");
		// The all button is checked first, so a missing or unknown selectType falls back to it; a
		// match in the loop replaces that choice.
		mTypeGroup.check(TYPE_IDS[0]);
		for (int i = 0; i < TYPES.length; i++) {
			if (TYPES[i].equals(selectType)) {
				mTypeGroup.check(TYPE_IDS[i]);
			}
		}
		String keyWord = intent.getStringExtra("selectKeyWord");
		if (keyWord != null) {
			mKeyWord.setText(keyWord);
		}
		((Button) findViewById(R.id.btn_search)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("selectType", typeOf(mTypeGroup.getCheckedRadioButtonId()));
				// The keyword is trimmed, so input of whitespace alone comes back as an empty
				// string.
				data.putExtra("selectKeyWord", mKeyWord.getText().toString().trim());
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	/**
	 * Maps a checked button id back to its type string; an id with no match, such as -1 when
	 * nothing is checked, gives the empty all-types string.
	 */
	private static String typeOf(int checkedId) {
		for (int i = 0; i < TYPE_IDS.length; i++) {
			if (TYPE_IDS[i] == checkedId) {
				return TYPES[i];
			}
		}
		return "";
	}
}
