/*
 * Edits a text caption and its colour and returns both as the result. The input starts with any
 * given text, caret at the end, drawn in the first palette colour on a grey background. Each
 * palette swatch sets mColor and the input's text colour together. The done item returns the
 * trimmed text plus mColor.
 */
package com.quadania.tw.activity.common;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;

/**
 * 图片编辑里加文字："text" 为原有文字；返回 "addText" 与所选颜色 "paintColor"（空文字表示删除）
 */
public class AddTextActivity extends BaseActionBarActivity {
	/**
	 * ARGB palette; the first entry is the default colour, and one swatch is built per entry.
	 */
	private static final int[] COLORS = {0xFFE53935, 0xFFFFFFFF, 0xFF000000, 0xFF1E88E5, 0xFF43A047, 0xFFFDD835};

	private EditText mEditText;
	private int mColor = COLORS[0];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_text);
		setTitle(R.string.add_text);
		mEditText = (EditText) findViewById(R.id.et_text);
		String text = getIntent().getStringExtra("text");
		if (text != null) {
			mEditText.setText(text);
			// Places the caret after the existing text.
			mEditText.setSelection(text.length());
		}
		mEditText.setTextColor(mColor);
		mEditText.setBackgroundColor(Color.GRAY);
		LinearLayout colors = (LinearLayout) findViewById(R.id.color_layout);
		for (final int color : COLORS) {
			View v = new View(this);
			// Zero width with weight 1 splits the row equally, so each of six swatches gets a
			// sixth of it.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
			lp.setMargins(6, 6, 6, 6);
			v.setBackgroundColor(color);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Kept in a field because the result is built from mColor, not read back from
					// the EditText.
					mColor = color;
					mEditText.setTextColor(color);
				}
			});
			colors.addView(v, lp);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.done_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_done) {
			Intent intent = new Intent();
			// Trimmed, so input made only of whitespace comes back as an empty string.
			intent.putExtra("addText", mEditText.getText().toString().trim());
			intent.putExtra("paintColor", mColor);
			setResult(RESULT_OK, intent);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
