/*
 * Lets the user pick a terminal and return it to the caller: a tap puts the model in the result as
 * "model" with RESULT_OK and closes the screen, unless its state is 3. Helper methods set each
 * terminal's distance from the stored latitude and longitude and sort nearest first, and strip out
 * terminals not in state 2.
 */
package com.quadania.tw.attendance.terminal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.model.attendance.TerminalInfoModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TerminalAttendanceSelectActivity extends BaseActionBarActivity {

  private ListView mListView;
  private MyTerminalAdapter mAdapter;
  private List<TerminalInfoModel> mTerminalInfoModels;
  private TerminalInfoModel selectModel;
  private double longitude;
  private double latitude;

  public final int CREATE_REQUEST = 0x1001;
  public static final int ACTION_SEARCH = 0X1002;
  public static final int ACTION_SELECT = 0X1003;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_terminal_attendance_select_layout);
    setTitle(R.string.select_terminal);
    initView();
    initData();
  }

  private void initView() {
    mListView = (ListView) findViewById(R.id.listView);
    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MyTerminalAdapter Adapter = (MyTerminalAdapter) parent.getAdapter();
        TerminalInfoModel model = Adapter.getItem(position);
        if (model != null) {
          // A terminal in state 3 can't be chosen; the tap is ignored and the screen stays open.
          if (model.getState() != 3) {
            Intent intent = new Intent();
            intent.putExtra("model", model);
            setResult(RESULT_OK, intent);
            finish();
          }
        }
      }
    });
  }

  private void initData() {
    mTerminalInfoModels = new ArrayList<TerminalInfoModel>();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  private void initDistance(List<TerminalInfoModel> models) {
    // Distances are set only when both coordinates are above zero and there is at least one model,
    // so a zero or negative coordinate leaves the list unsorted.
    if (longitude > 0 && latitude > 0 && models != null && !models.isEmpty()) {
      for (TerminalInfoModel model : models) {
        // Straight-line distance from the stored position, passing pointX as latitude and pointY
        // as longitude, floored to an int.
        model.setDistance((int) Math.floor(AMapUtils.calculateLineDistance(new LatLng(latitude, longitude),
            new LatLng(model.getPointX(), model.getPointY()))));
      }
      // sort by distance, nearest first
      Comparator<TerminalInfoModel> comp = new Comparator<TerminalInfoModel>() {
        @Override
        public int compare(TerminalInfoModel p1, TerminalInfoModel p2) {
          // Returns 1, -1 or 0 for equal distances; Collections.sort is stable, so equal distances
          // keep their input order.
          int result = 0;
          if (p1.getDistance() > p2.getDistance()) {
            result = 1;
          } else if (p1.getDistance() != p2.getDistance() && p1.getDistance() < p2.getDistance()) {
            result = -1;
          }
          return result;
        }
      };
      Collections.sort(models, comp);
    }
  }

  private void initShowTerminal(List<TerminalInfoModel> list) {
    boolean isNeedInit = true;
    while (isNeedInit) {
      TerminalInfoModel roomInfo = null;
      for (TerminalInfoModel model : list) {
        // Each pass removes the last terminal whose state is not 2 and repeats until none remain,
        // so only state 2 terminals are left in the list passed in.
        if (model.getState() != 2) {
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
