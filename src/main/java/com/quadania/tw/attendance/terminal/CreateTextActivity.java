/*
 * Edits one piece of text and hands it back to the caller. Intent extras set up the field's input
 * mode, title, length limit, starting text and hint. The done action returns the trimmed text as
 * "extra_data" with RESULT_OK.
 */
package com.quadania.tw.attendance.terminal;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.utils.MatchUtils;
import com.quadania.tw.utils.ToastUtils;

public class CreateTextActivity extends BaseActionBarActivity {

  private EditText mContent;
  private boolean numberFormat = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_create_text_layout);
    initView();
  }

  private void initView() {
    mContent = (EditText) findViewById(R.id.content);
    numberFormat = getIntent().getBooleanExtra("number_format", false);
    if (numberFormat) {
      // Typing is limited to digits only when "number_format" is true; DigitsKeyListener(true,
      // true) also accepts a sign and a decimal point.
      mContent.setKeyListener(new DigitsKeyListener(true, true));
    }
    String title = getIntent().getStringExtra("title");
    if (!TextUtils.isEmpty(title)) {
      setTitle(title);
    }
    // Without a "maxLength" extra the field holds at most 500 characters, and the filter also
    // applies to the text set just below.
    int maxLength = getIntent().getIntExtra("maxLength", 500);
    mContent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
    String content = getIntent().getStringExtra("content");
    if (!TextUtils.isEmpty(content)) {
      mContent.setText(content);
      // The cursor moves to the end only when the text is shorter than the limit, e.g. 20
      // characters under a limit of 500 puts it at 20; text at or over the limit, which the filter
      // can shorten, keeps the default cursor.
      if (maxLength > content.length()) {
        mContent.setSelection(content.length());
      }
    } else {
      // The hint is only set when there is no starting content.
      String hintInputStr = getIntent().getStringExtra("hint_input");
      if (!TextUtils.isEmpty(hintInputStr)) {
        mContent.setHint(hintInputStr);
      }
    }

  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.done_menu, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = false;
    switch (item.getItemId()) {
    case R.id.action_done:
      // Phone validation runs only when the title equals the member phone call string, and it
      // checks the untrimmed text; on failure the toast shows and the break leaves the screen open
      // without a result.
      if (getTitle().toString().equals(getString(R.string.member_phone_call))) {
        if (!MatchUtils.isPhoneNumberValid(mContent.getText().toString())) {
          ToastUtils.show(mContext, R.string.phone_format_wrong,
              Toast.LENGTH_SHORT);
          break;
        }
      }
      String updateStr = mContent.getText().toString().trim();
      Intent intent = new Intent();
      intent.putExtra("extra_data", updateStr);
      setResult(RESULT_OK, intent);
      finish();
      break;
    default:
      result = super.onOptionsItemSelected(item);
    }
    return result;
  }

}
