/*
 * Shows the current user's terminals in a pull-to-refresh list, filters them by name as the search
 * box changes, and opens a terminal's detail screen by uuid on tap. Every load goes through
 * doGetMyTerminalInfo, which the pull handler starts; autoRefresh starts the layout's refresh
 * shortly after creation and after the create screen returns RESULT_OK. mTerminalInfoModels holds
 * the full server list and mSearchModels the filtered subset, and the adapter is switched between
 * them. A receiver registered in onCreate and unregistered in onDestroy removes a terminal named
 * in a type 103 update broadcast.
 */
package com.quadania.tw.attendance.terminal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.component.widget.refresh.PullRefreshLayout;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.attendance.ConstantAttendance;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.attendance.TerminalInfoModel;
import com.quadania.tw.utils.FindConstant;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyTerminalActivity extends BaseActionBarActivity {

  private ListView mListView;
  private PullRefreshLayout mRefreshLayout;
  private MyTerminalAdapter mAdapter;
  private List<TerminalInfoModel> mTerminalInfoModels;
  private EditText search_edit;
  private View emptyView;
  private List<TerminalInfoModel> mSearchModels;

  /**
   * Request code for the create screen; onActivityResult refreshes only for this code combined
   * with RESULT_OK.
   */
  public final int CREATE_REQUEST = 0x1001;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_my_terminal, true);
    setTitle(R.string.my_terminal);
    initView();
    initData();
    registerReceiver(updateContactReceiver, new IntentFilter(
        MyBroadcastIntent.BROADCAST_INTENT_TERMINAL_UPDATE));
  }

  private void initView() {
    mSearchModels = new ArrayList<TerminalInfoModel>();
    emptyView = findViewById(R.id.empty_hint);
    mRefreshLayout = (PullRefreshLayout) findViewById(R.id.terminal_refresh_layout);
    search_edit = (EditText) findViewById(R.id.search_edit);
    mListView = (ListView) findViewById(R.id.listView);
    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter is read from the parent, so a tap uses whichever list, full or filtered, the
        // adapter currently shows.
        MyTerminalAdapter Adapter = (MyTerminalAdapter) parent.getAdapter();
        TerminalInfoModel model = Adapter.getItem(position);
        if (model != null) {
          Intent intent = new Intent(MyTerminalActivity.this, MyTerminalDetailActivity.class);
          intent.putExtra("id", model.getUuid());
          startActivity(intent);
        }
      }
    });

    mRefreshLayout.setPtrHandler(new PtrHandler() {
      @Override
      public void onRefreshBegin(PtrFrameLayout frame) {
        doGetMyTerminalInfo(false);
      }

      @Override
      public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Pulling is only allowed while the list is scrolled to its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
      }
    });

    search_edit.addTextChangedListener(new TextWatcher() {

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // Runs after each edit, so the filter is reapplied on every keystroke, including deleting
        // back to empty.
        updateData();

      }
    });

  }

  private void initData() {
    mTerminalInfoModels = new ArrayList<TerminalInfoModel>();
    mAdapter = new MyTerminalAdapter(mContext, mTerminalInfoModels, false);
    mListView.setAdapter(mAdapter);
    autoRefresh();
  }

  public void autoRefresh() {
    // Posts the layout's auto refresh 300 ms later on this thread's looper.
    new Handler().postDelayed(new Runnable() {
      public void run() {
        mRefreshLayout.autoRefresh();
      }
    }, 300);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // The add action appears only for SALES_TYPE 1001, the same value that sends empType 1 in the
    // fetch.
    if (ConstantAttendance.SALES_TYPE == 1001) {
      getMenuInflater().inflate(R.menu.add_menu, menu);
    }
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = false;
    switch (item.getItemId()) {
    case R.id.action_add:
      Intent intent = new Intent(this, CreateTerminalActivity.class);
      startActivityForResult(intent, CREATE_REQUEST);
      break;
    default:
      result = super.onOptionsItemSelected(item);
    }
    return result;
  }

  private void doGetMyTerminalInfo(final boolean isShowDialog) {
    // When checkHttp fails no request is sent: the spinner is completed after 300 ms and the error
    // page shows if there is no data.
    if (XHttpHelper.checkHttp(mContext)) {
      XHttpParams params = new XHttpParamsWithToken(mContext);
      String url = URLList.getFullUrl("/rest/terminal/my-terminalinfo.json");
      // Company id priority is the static value, then shared preferences, then the login model.
      // With none of these the request is skipped, and any running refresh spinner is completed.
      if (!TextUtils.isEmpty(FindConstant.FIND_MENU_COMPANY_ID)) {
        params.put("companyId", FindConstant.FIND_MENU_COMPANY_ID);
      } else {
        if (!TextUtils.isEmpty(SharedHelper.getFindMenuCompanyId(mContext))) {
          params.put("companyId", SharedHelper.getFindMenuCompanyId(mContext));
        } else {
          if (mLoginModel != null) {
            if (!TextUtils.isEmpty(mLoginModel.getCompanyId())) {
              params.put("companyId", mLoginModel.getCompanyId());
            } else {
              mRefreshLayout.refreshComplete();
              return;
            }
          } else {
            mRefreshLayout.refreshComplete();
            return;
          }
        }
      }
      // SALES_TYPE 1001 sends empType 1, 1000 sends 2, and any other value sends no empType.
      if (ConstantAttendance.SALES_TYPE == 1001) {
        params.put("empType", 1);
      } else if (ConstantAttendance.SALES_TYPE == 1000) {
        params.put("empType", 2);
      }

      // isShowDialog is false for pull refreshes and true for the error page's retry.
      XHttpClient.post(url, params, new XHttpHandler(mContext, isShowDialog, mContext.getString(R.string.loading), true) {
        @Override
        public void onSuccess(int statusCode, Header[] header, String responseBody) {
          super.onSuccess(statusCode, header, responseBody);
          // checkError yields the payload, or null for an error response, which leads to the error
          // page instead.
          JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
          if (payload != null) {
            // A payload without "terminalinfolist" keeps the current list and the adapter's
            // contents.
            JSONArray list = payload.optJSONArray("terminalinfolist");
            if (list != null) {
              Type listType = new TypeToken<List<TerminalInfoModel>>() {
              }.getType();
              // Replaces the list reference, so a filter typed earlier is not reapplied. An empty
              // result also replaces the adapter's list.
              mTerminalInfoModels = new Gson().fromJson(list.toString(), listType);
              if (mTerminalInfoModels != null) {
                mAdapter.updateData(mTerminalInfoModels);
              }
            }
            // The empty view is attached once, on the first success, after which the list shows it
            // whenever the adapter has no rows.
            if (mListView.getEmptyView() == null) {
              emptyView.setVisibility(View.VISIBLE);
              mListView.setEmptyView(emptyView);
            }
            hideNetErrorPage();
          } else {
            showNoNetErrorView();
          }
          // Repeats the empty view setup for the error branch, so a failed payload also leaves the
          // list with an empty view.
          if (mListView.getEmptyView() == null) {
            emptyView.setVisibility(View.VISIBLE);
            mListView.setEmptyView(emptyView);
          }
        }

        @Override
        public void onFinish() {
          super.onFinish();
          // Stops the pull spinner when the request finishes.
          if (mRefreshLayout.isRefreshing()) {
            mRefreshLayout.refreshComplete();
          }
        }

        @Override
        public void onFailure(int statusCode, Header[] header, String responseBody, Throwable throwable) {
          super.onFailure(statusCode, header, responseBody, throwable);
          showNoNetErrorView();
        }
      });
    } else {
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          mRefreshLayout.refreshComplete();
        }
      }, 300);
      showNoNetErrorView();
    }
  }

  private void showNoNetErrorView() {
    // The error page only replaces the screen when there is nothing to show; with data already
    // loaded, a failure leaves the old list visible.
    if (mTerminalInfoModels == null || mTerminalInfoModels.isEmpty()) {
      showNetErrorPage(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // A retry from the error page shows the loading dialog, unlike pull refreshes.
          doGetMyTerminalInfo(true);
        }
      });
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == RESULT_OK) {
      if (requestCode == CREATE_REQUEST) {
        autoRefresh();
      }
    }
  }

  BroadcastReceiver updateContactReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent != null) {
        int type = intent.getIntExtra("type", 0);
        // Only type 103 is handled; other types are ignored.
        if (type == 103) {
          TerminalInfoModel terminalInfoModel = intent.getParcelableExtra("model");
          if (terminalInfoModel != null) {
            // remove relies on TerminalInfoModel's equals, and the full list is pushed back to the
            // adapter, so an active search filter stops showing until the next edit.
            mTerminalInfoModels.remove(terminalInfoModel);
            mAdapter.updateData(mTerminalInfoModels);
          }
        }
      }
    }
  };

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The receiver is registered unconditionally in onCreate, so this unregisters that same
    // instance.
    if (updateContactReceiver != null) {
      unregisterReceiver(updateContactReceiver);
    }
  }

  private void updateData() {
    // Nothing is filtered before data arrives; text typed then has no effect until the next edit
    // after loading.
    if (mTerminalInfoModels == null || mTerminalInfoModels.isEmpty()) {
      return;
    }
    String result = search_edit.getText().toString();
    if (!TextUtils.isEmpty(result)) {
      // mSearchModels is cleared and refilled in place, and the adapter keeps this same list; e.g.
      // "Store" over "North Store" and "South Depot" shows only "North Store". The match is
      // case-sensitive and expects every name to be non-null.
      mSearchModels.clear();
      for (TerminalInfoModel searchModel : mTerminalInfoModels) {
        if (searchModel.getName().contains(result)) {
          mSearchModels.add(searchModel);
        }
      }
      mAdapter.updateData(mSearchModels);
    } else {
      mAdapter.updateData(mTerminalInfoModels);
    }
  }

  private void initShowTerminal(List<TerminalInfoModel> list) {
    // Each pass finds the last terminal with state 3 and removes it, repeating until a pass finds
    // none, so n such items take n passes; the list passed in is changed in place.
    boolean isNeedInit = true;
    while (isNeedInit) {
      TerminalInfoModel roomInfo = null;
      for (TerminalInfoModel model : list) {
        if (model.getState() == 3) {
          roomInfo = model;
        }
      }
      if (roomInfo != null) {
        list.remove(roomInfo);
      } else {
        isNeedInit = false;
      }
    }
  }
}
