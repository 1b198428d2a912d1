package com.quadania.tw.attendance;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.TerminalActiveModel;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 巡店参与活动选择：列出公司（"companyId"）的活动，多选，已选的（"checkModels"）预先勾上，
 * 完成后以 "models" 返回所选活动。
 */
public class TerminalPatrolActiveSelectActivity extends BaseActionBarActivity {

    private final List<TerminalActiveModel> mActives = new ArrayList<>();
    private final List<String> mNames = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_week);
        setTitle("参与活动");
        mListView = (ListView) findViewById(R.id.week_list);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, mNames);
        mListView.setAdapter(mAdapter);
        loadActives();
    }

    private void loadActives() {
        if (!XHttpHelper.checkHttp(mContext)) {
            return;
        }
        XHttpParamsWithToken params = new XHttpParamsWithToken(mContext);
        params.put("companyId", getIntent().getStringExtra("companyId"));
        XHttpClient.get(URLList.getFullUrl(URLList.URL_GET_TERMINALI_LIST_ACTIVITY), params, new XHttpHandler(mContext) {
            @Override
            public void onSuccess(int statusCode, Header[] header, String responseBody) {
                super.onSuccess(statusCode, header, responseBody);
                JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
                JSONArray list = payload == null ? null : payload.optJSONArray("result");
                if (list == null) {
                    return;
                }
                List<TerminalActiveModel> models = new Gson().fromJson(list.toString(),
                        new TypeToken<List<TerminalActiveModel>>() {
                        }.getType());
                mActives.clear();
                mNames.clear();
                mActives.addAll(models);
                for (TerminalActiveModel model : models) {
                    mNames.add(model.getName());
                }
                mAdapter.notifyDataSetChanged();
                ArrayList<TerminalActiveModel> checked = getIntent().getParcelableArrayListExtra("checkModels");
                for (int i = 0; checked != null && i < mActives.size(); i++) {
                    for (TerminalActiveModel c : checked) {
                        if (c.uuid != null && c.uuid.equals(mActives.get(i).uuid)) {
                            mListView.setItemChecked(i, true);
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.done_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            ArrayList<TerminalActiveModel> models = new ArrayList<>();
            for (int i = 0; i < mActives.size(); i++) {
                if (mListView.isItemChecked(i)) {
                    models.add(mActives.get(i));
                }
            }
            Intent data = new Intent();
            data.putParcelableArrayListExtra("models", models);
            setResult(RESULT_OK, data);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
