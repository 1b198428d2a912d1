/*
 * Lets the user choose task filter criteria on two swipeable pages and returns them to the calling
 * screen as an activity result. The caller passes a digit string, an urgency code and
 * comma-separated label ids. onCreate decodes these into fliterResults, urgent and mPickSet.
 * initViewPager then builds the filter page and the label page, whose label list is fetched from
 * the server. On the filter page, initTaskStatus keeps the three status rows mutually exclusive,
 * and the other five rows are toggled by onClick through view tags. When the done action is
 * chosen, done reads the tags back through FilterViewHolder, re-encodes everything in the same
 * three formats and finishes.
 */
package com.quadania.tw.activity.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
import com.quadania.tw.model.GroupModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 筛选，过滤任务
 */
public class TaskFilterActivity2 extends BaseActionBarActivity implements OnPageChangeListener, OnClickListener {

    /**
     * 传递标签IDS
     */
    public static final String LABLEIDS = "lableids";
    /**
     * 传递过滤参数KEY
     */
    public static final String FLITER = "fliter";
    /**
     * 传递紧急情况KEY
     */
    public static final String URGENT = "urgent";

    /**
     * Pages shown by vpFliter: position 0 is the filter page and position 1 is the label page,
     * matching the tab listener. FliterPagerAdapter holds this same list instance, so
     * initViewPager only has to append to it and notify.
     */
    private List <View> list;
    private FliterPagerAdapter pagerAdapter;
    private ViewPager vpFliter;
    /**
     * Urgency code: 1 means only important, 0 means only common, and -1 means both or neither row
     * is checked.
     */
    private int urgent = -1;
    private int[] fliterResults = {0, 0, 1, 1, 1, 1};
    private TextView tv_fliter;
    /**
     * Resource ids used as keys for View.setTag(int, Object). TAG_GROUP_KEY marks a row as
     * toggleable, and TAG_CHECK_KEY holds its 0/1 state.
     */
    private static final int TAG_GROUP_KEY = R.id.tag_group_key;
    private static final int TAG_CHECK_KEY = R.id.tag_check_key;
    private TextView tv_lable;
    /**
     * Maps an index in fliterResults to a slot in FilterViewHolder's views array. Each index maps
     * to itself.
     */
    private static final int [] mapIndexs = {0, 1, 2, 3, 4, 5};
    private LinearLayout viewDraft;
    private LinearLayout viewHaveDone;
    private LinearLayout viewDoing;
    FilterViewHolder filterHolder;
    ListView lableListView;
    /**
     * Same list instance as the adapter's data, so it must be mutated in place rather than
     * reassigned.
     */
    private List <GroupModel> mDataList;
    /**
     * Ids of the picked labels. It is shared by reference with mDataAdapter, which reads it to
     * draw check marks.
     */
    private Set <String> mPickSet;
    private TaskPickTagListAdapter mDataAdapter;

    /**
     * Switches the pager when a tab header is tapped. Page highlighting itself is done in
     * onPageScrolled.
     */
    @SuppressLint ("ResourceAsColor")
    OnClickListener tabChangListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_fliter:
                    vpFliter.setCurrentItem(0);
                    break;
                case R.id.tv_lable:
                    vpFliter.setCurrentItem(1);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles only the three status rows, routing each to initTaskStatus so that selecting one
     * clears the other two.
     */
    OnClickListener singleClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.lay_draft:
                    initTaskStatus(TASK_DRAFT);
                    break;
                case R.id.lay_haveDone:
                    initTaskStatus(TASK_HAVEDONE);
                    break;
                case R.id.lay_doing:
                    initTaskStatus(TASK_DOING);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Status codes accepted by initTaskStatus.
     */
    private final int TASK_DRAFT = 1;
    private final int TASK_HAVEDONE = 2;
    private final int TASK_DOING = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_filter2);
        getSupportActionBar().setTitle(getResources().getString(R.string.task_filter));
        Intent it = getIntent();
        mPickSet = new HashSet <String>();
        if (it != null) {
            // With no URGENT extra this yields 0, so only the common row starts checked.
            urgent = it.getIntExtra(URGENT, 0);
            String fliters = it.getStringExtra(FLITER);
            // The array length follows the string, one digit per character. For example, "001101"
            // becomes {0,0,1,1,0,1}. A non-digit character makes Integer.valueOf throw
            // NumberFormatException.
            fliterResults = new int[fliters.length()];
            for (int i = 0; i < fliters.length(); i++) {
                fliterResults[i] = Integer.valueOf(fliters.charAt(i) + "");
            }

            String lableIds = it.getStringExtra(LABLEIDS);
            // An empty or absent id string leaves mPickSet empty, so no label starts picked.
            if (!TextUtils.isEmpty(lableIds)) {
                String[] ids = lableIds.split(",");
                for (String id : ids) {
                    mPickSet.add(id);
                }
            }
        }
        // This must come after parsing, because initViewPager reads fliterResults, urgent and
        // mPickSet to set the initial checks.
        initView();
    }

    private void initView() {
        tv_fliter = (TextView) findViewById(R.id.tv_fliter);
        tv_lable = (TextView) findViewById(R.id.tv_lable);
        vpFliter = (ViewPager) findViewById(R.id.vp_fliter);

        tv_fliter.setOnClickListener(tabChangListener);
        tv_lable.setOnClickListener(tabChangListener);

        // The pager reports scroll progress here, which is how the tab backgrounds follow the
        // page.
        vpFliter.setOnPageChangeListener(this);
        list = new ArrayList <View>();
        pagerAdapter = new FliterPagerAdapter(this, list);
        vpFliter.setAdapter(pagerAdapter);

        // Pages are added after the adapter is attached, and initViewPager notifies the adapter
        // once both exist.
        initViewPager();
    }

    /**
     * Writes the chosen status as flags 0-2 and swaps the check icon, which is child 1 of each
     * row, so the stored state and the drawn state stay in step.
     */
    private void initTaskStatus(int status) {
        switch (status) {
            case TASK_DRAFT:
                fliterResults[0] = 1;
                fliterResults[1] = 0;
                fliterResults[2] = 0;
                viewDraft.getChildAt(1).setBackgroundResource(R.drawable.check_true);
                viewHaveDone.getChildAt(1).setBackgroundResource(R.drawable.check_false);
                viewDoing.getChildAt(1).setBackgroundResource(R.drawable.check_false);
                break;
            case TASK_HAVEDONE:
                fliterResults[0] = 0;
                fliterResults[1] = 1;
                fliterResults[2] = 0;
                viewDraft.getChildAt(1).setBackgroundResource(R.drawable.check_false);
                viewHaveDone.getChildAt(1).setBackgroundResource(R.drawable.check_true);
                viewDoing.getChildAt(1).setBackgroundResource(R.drawable.check_false);
                break;
            case TASK_DOING:
                fliterResults[0] = 0;
                fliterResults[1] = 0;
                fliterResults[2] = 1;
                viewDraft.getChildAt(1).setBackgroundResource(R.drawable.check_false);
                viewHaveDone.getChildAt(1).setBackgroundResource(R.drawable.check_false);
                viewDoing.getChildAt(1).setBackgroundResource(R.drawable.check_true);
                break;
            default:
                break;
        }
    }

    /**
     * Builds both pages, applies the initial state to their rows, and starts the label download.
     */
    private void initViewPager() {
        View viewFliter = View.inflate(this, R.layout.viewpager_fliter, null);
        filterHolder = new FilterViewHolder();
        /*
         * 任务状态
		 */
        //草稿
        viewDraft = (LinearLayout) viewFliter.findViewById(R.id.lay_draft);
        ((TextView) viewDraft.getChildAt(0)).setText(getResources().getString(R.string.task_caogao));

        // 已完成
        viewHaveDone = (LinearLayout) viewFliter.findViewById(R.id.lay_haveDone);
        ((TextView) viewHaveDone.getChildAt(0)).setText(getResources().getString(R.string.task_complate));

        // 进行中
        viewDoing = (LinearLayout) viewFliter.findViewById(R.id.lay_doing);
        ((TextView) viewDoing.getChildAt(0)).setText(getResources().getString(R.string.task_doing));

        // Status rows get no group tag, so the activity's onClick ignores them and only
        // singleClickListener changes them.
        viewDraft.setOnClickListener(singleClickListener);
        viewHaveDone.setOnClickListener(singleClickListener);
        viewDoing.setOnClickListener(singleClickListener);

        // Draft wins over done when both flags are set. If neither is set, in progress is
        // selected. For example, "011..." selects done.
        if (fliterResults[0] == 1) {
            initTaskStatus(TASK_DRAFT);
        } else if (fliterResults[1] == 1) {
            initTaskStatus(TASK_HAVEDONE);
        } else {
            initTaskStatus(TASK_DOING); // 默认进行中状态
        }


        filterHolder.viewImportant = (LinearLayout) viewFliter.findViewById(R.id.lay_important);
        ((TextView) filterHolder.viewImportant.getChildAt(0)).setText(getResources().getString(R.string.important));


        filterHolder.viewCommon = (LinearLayout) viewFliter.findViewById(R.id.lay_common);
        ((TextView) filterHolder.viewCommon.getChildAt(0)).setText(getResources().getString(R.string.normal));

        filterHolder.viewICharge = (LinearLayout) viewFliter.findViewById(R.id.lay_i_charge);
        ((TextView) filterHolder.viewICharge.getChildAt(0)).setText(getResources().getString
                (R.string.task_my_take_charge));

        filterHolder.viewIAllot = (LinearLayout) viewFliter.findViewById(R.id.lay_i_allot);
        ((TextView) filterHolder.viewIAllot.getChildAt(0)).setText(getResources().getString(R.string
                .task_my_assign));
        filterHolder.viewIInvolve = (LinearLayout) viewFliter.findViewById(R.id.lay_i_involve);
        ((TextView) filterHolder.viewIInvolve.getChildAt(0)).setText(getResources().getString(R.string
                .task_my_take_part_in));

        // The order matters: every toggle row needs its TAG_CHECK_KEY value before it can be
        // clicked, because onClick unboxes that tag.
        filterHolder.setOnClickListener(this);
        filterHolder.setGroupTag();
        filterHolder.setCheckedTag(fliterResults, urgent);

        View viewLable = View.inflate(this, R.layout.viewpager_lable, null);
        lableListView = (ListView) viewLable.findViewById(R.id.lv_lable);
        mDataList = new ArrayList <GroupModel>();

        // The adapter receives the activity's own list and set, so later changes show after
        // notifyDataSetChanged.
        mDataAdapter = new TaskPickTagListAdapter(mContext, mDataList, mPickSet);
        lableListView.setAdapter(mDataAdapter);
        lableListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView <?> parent, View view, int position, long id) {
                GroupModel model = mDataList.get(position);
                String mid = model.getId();
                // Tapping a label adds its id to the set, or removes it if already picked.
                if (mPickSet.contains(mid)) {
                    mPickSet.remove(mid);
                } else {
                    mPickSet.add(mid);
                }
                mDataAdapter.notifyDataSetChanged();
            }
        });
        // The request is asynchronous, so the label page starts with an empty list and fills in
        // when the response arrives.
        doHttpGetTag();
        list.add(viewFliter);
        list.add(viewLable);
        // Both pages are now in list, so the pager can count and create them.
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Loads the user's labels and puts them into mDataList. If XHttpHelper.checkHttp fails,
     * nothing is sent and the list stays empty.
     */
    public void doHttpGetTag() {
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/label/list.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("userId", mLoginModel.getId());
            XHttpClient.post(url, params, true, true, new XHttpHandler(mContext, false, null, true) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    // A null payload means checkError rejected the response, and the current list
                    // is left untouched.
                    JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
                    if (payload != null) {
                        JSONArray list = payload.optJSONArray("labelList");
                        Gson gson = new Gson();
                        Type listType = new TypeToken <List <GroupModel>>() {
                        }.getType();
                        List <GroupModel> glist = gson.fromJson(list.toString(), listType);
                        // Contents are replaced in place because mDataAdapter holds this same list
                        // object.
                        mDataList.clear();
                        mDataList.addAll(glist);
                        // Moves picked labels to the top before the list is redrawn.
                        tidy();
                        mDataAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Stable partition of mDataList that puts labels whose id is in mPickSet first, with each
     * group keeping its order. For example, [A,B,C] with C picked becomes [C,A,B].
     */
    private void tidy() {
        List <GroupModel> tempList1 = new ArrayList <GroupModel>();
        List <GroupModel> tempList2 = new ArrayList <GroupModel>();
        for (int i = 0; i < mDataList.size(); i++) {
            if (mPickSet.contains(mDataList.get(i).getId())) {
                tempList1.add(mDataList.get(i));
            } else {
                tempList2.add(mDataList.get(i));
            }
        }
        mDataList.clear();
        mDataList.addAll(tempList1);
        mDataList.addAll(tempList2);
    }

    /**
     * Encodes the current choices and returns them with RESULT_OK, using the same formats onCreate
     * parses.
     */
    private void done() {
        // This must run first: it copies the involvement check tags into fliterResults[3..5] and
        // recomputes urgent.
        filterHolder.getFliterResults();
        StringBuffer fliters = new StringBuffer();
        // Each flag becomes one character, for example {0,0,1,1,0,1} becomes "001101". This is why
        // the values must stay single digits.
        for (int i : fliterResults) {
            fliters.append(i + "");
        }
        StringBuffer lableIds = new StringBuffer();
        if (mPickSet.size() > 0) {
            Iterator <String> iter = mPickSet.iterator();
            while (iter.hasNext()) {
                lableIds.append(iter.next() + ",");
            }
            // Drops the trailing comma, so {"7","12"} becomes "7,12" or "12,7" in HashSet
            // iteration order. An empty set gives "".
            lableIds.deleteCharAt(lableIds.length() - 1);
        }
        Intent it = new Intent();
        it.putExtra(FLITER, fliters.toString());
        it.putExtra(URGENT, urgent);
        it.putExtra(LABLEIDS, lableIds.toString());
        System.out.println(fliters.toString());
        setResult(RESULT_OK, it);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.done_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays false after done(). Any other item is passed to the superclass.
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.action_done:
                done();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    /**
     * arg0 is the index of the leftmost visible page. The filter tab stays highlighted while
     * dragging from page 0 and switches once page 1 is fully in view.
     */
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        if (arg0 == 0) {
            tv_fliter.setBackgroundResource(R.color.radio_check_true);
            tv_lable.setBackgroundResource(R.color.radio_check_false);
        } else {
            tv_fliter.setBackgroundResource(R.color.radio_check_false);
            tv_lable.setBackgroundResource(R.color.radio_check_true);
        }
    }

    @Override
    public void onPageSelected(int arg0) {
    }

    @Override
    public void onClick(View v) {
        // Only rows given a group tag by setGroupTag are toggled here. Status rows and any other
        // views fall through with no effect.
        String groupTag = (String) v.getTag(TAG_GROUP_KEY);
        if (!TextUtils.isEmpty(groupTag)) {
            // Unboxing requires setCheckedTag to have stored a value on this row beforehand.
            int checked = (Integer) v.getTag(TAG_CHECK_KEY);
            if (1 == checked) {
                v.setTag(TAG_CHECK_KEY, 0);
                ((ImageView) ((ViewGroup) v).getChildAt(1)).setBackgroundResource(R.drawable.check_false);
            } else {
                v.setTag(TAG_CHECK_KEY, 1);
                ((ImageView) ((ViewGroup) v).getChildAt(1)).setBackgroundResource(R.drawable.check_true);
            }
        }
    }

    /**
     * Holds the rows of the filter page that are toggled freely. The loops below start at index 3,
     * so only the three involvement slots of the views array are used, while the status rows are
     * handled by the activity's own fields.
     */
    public class FilterViewHolder {
        LinearLayout viewImportant;
        LinearLayout viewCommon;
        LinearLayout viewICharge;
        LinearLayout viewIAllot;
        LinearLayout viewIInvolve;
        LinearLayout viewDraft;
        LinearLayout viewHaveDone;
        LinearLayout viewDoing;
        public static final String GROUP_IMPOR = "group_impor";
        public static final String GROUP_JOIN = "group_join";
        public static final String GROUP_STATE = "group_state";

        public void setOnClickListener(OnClickListener listener) {
            viewImportant.setOnClickListener(listener);
            viewCommon.setOnClickListener(listener);
            viewICharge.setOnClickListener(listener);
            viewIAllot.setOnClickListener(listener);
            viewIInvolve.setOnClickListener(listener);
        }

        /**
         * Important and common share one group and the involvement rows share another. onClick
         * only tests that the tag is non-empty, so the group value does not change how a row
         * toggles.
         */
        public void setGroupTag() {
            viewImportant.setTag(TAG_GROUP_KEY, GROUP_IMPOR);
            viewCommon.setTag(TAG_GROUP_KEY, GROUP_IMPOR);
            viewICharge.setTag(TAG_GROUP_KEY, GROUP_JOIN);
            viewIAllot.setTag(TAG_GROUP_KEY, GROUP_JOIN);
            viewIInvolve.setTag(TAG_GROUP_KEY, GROUP_JOIN);
        }

        /**
         * Sets both the stored tag and the icon for each involvement flag from fliter[3] onward,
         * then applies the urgency code to the important and common rows.
         */
        public void setCheckedTag(int[] fliter, int urgent) {
            View[] views = {viewDraft, viewHaveDone, viewDoing, viewICharge, viewIAllot, viewIInvolve};
            for (int i = 3; i < fliter.length; i++) {
                if (1 == fliter[i]) {
                    views[mapIndexs[i]].setTag(TAG_CHECK_KEY, 1);
                    ((ImageView) ((ViewGroup) views[mapIndexs[i]]).getChildAt(1)).setBackgroundResource(R.drawable
                            .check_true);
                } else {
                    views[mapIndexs[i]].setTag(TAG_CHECK_KEY, 0);
                    ((ImageView) ((ViewGroup) views[mapIndexs[i]]).getChildAt(1)).setBackgroundResource(R.drawable
                            .check_false);
                }
            }

            // 0 checks only common, 1 checks only important, and any other code, such as -1,
            // checks both.
            switch (urgent) {
                default:
                    viewImportant.setTag(TAG_CHECK_KEY, 1);
                    ((ImageView) viewImportant.getChildAt(1)).setBackgroundResource(R.drawable.check_true);
                    viewCommon.setTag(TAG_CHECK_KEY, 1);
                    ((ImageView) viewCommon.getChildAt(1)).setBackgroundResource(R.drawable.check_true);
                    break;
                case 0:
                    viewImportant.setTag(TAG_CHECK_KEY, 0);
                    ((ImageView) viewImportant.getChildAt(1)).setBackgroundResource(R.drawable.check_false);
                    viewCommon.setTag(TAG_CHECK_KEY, 1);
                    ((ImageView) viewCommon.getChildAt(1)).setBackgroundResource(R.drawable.check_true);
                    break;
                case 1:
                    viewImportant.setTag(TAG_CHECK_KEY, 1);
                    ((ImageView) viewImportant.getChildAt(1)).setBackgroundResource(R.drawable.check_true);
                    viewCommon.setTag(TAG_CHECK_KEY, 0);
                    ((ImageView) viewCommon.getChildAt(1)).setBackgroundResource(R.drawable.check_false);
                    break;
            }
        }

        /**
         * Reverses setCheckedTag: it reads the tags back into fliterResults and derives urgent
         * from the two urgency rows.
         */
        public void getFliterResults() {
            View[] views = {viewDraft, viewHaveDone, viewDoing, viewICharge, viewIAllot, viewIInvolve};
            for (int i = 3; i < fliterResults.length; i++) {
                fliterResults[i] = (Integer) views[mapIndexs[i]].getTag(TAG_CHECK_KEY);
            }
            int important = (Integer) viewImportant.getTag(TAG_CHECK_KEY);
            int common = (Integer) viewCommon.getTag(TAG_CHECK_KEY);
            // XOR is zero when both rows are checked or both are unchecked, giving -1. So clearing
            // both rows also returns -1, and the screen reopens with both rows checked.
            if ((important ^ common) == 0) {
                urgent = -1;
            } else if (1 == important && common == 0) {
                urgent = 1;
            } else if (important == 0 && 1 == common) {
                urgent = 0;
            }
        }

    }

    /**
     * Serves prebuilt page views from a shared list instead of inflating them per position, so
     * page state survives paging.
     */
    public class FliterPagerAdapter extends PagerAdapter {
        private final List <View> viewList;
        private final Context context;

        public FliterPagerAdapter(Context context, List <View> list) {
            this.context = context;
            viewList = list;
        }

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(viewList.get(position));
        }

        /**
         * The view itself serves as the page key, which isViewFromObject checks by identity.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ((ViewPager) container).addView(viewList.get(position));
            return viewList.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }

    /**
     * Draws each label with a check icon according to whether its id is in the shared pick set.
     * Both the list and the set are the activity's own objects.
     */
    public class TaskPickTagListAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;
        private final Context mContext;
        private GroupModel mModel;
        private final Set <String> mCheckSet;
        private List <GroupModel> mDataList;

        public TaskPickTagListAdapter(Context context, List <GroupModel> dataList, Set <String> set) {
            mContext = context;
            mDataList = dataList;
            mInflater = LayoutInflater.from(mContext);
            mCheckSet = set;
        }

        /**
         * Only swaps the list reference without notifying, so the caller must call
         * notifyDataSetChanged.
         */
        public void updateData(List <GroupModel> data) {
            mDataList = data;
        }

        @Override
        public int getCount() {
            return (null == mDataList ? 0 : mDataList.size());
        }

        @Override
        public Object getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable id, so the position is used.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            mModel = mDataList.get(position);
            ViewHolder viewHolder = null;
            // New rows get a ViewHolder stored in their tag, and recycled rows reuse it to avoid
            // repeated findViewById calls.
            if (null == convertView) {
                convertView = mInflater.inflate(R.layout.list_item_pick_tag, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.name = (TextView) convertView.findViewById(R.id.name);
                viewHolder.pick = (ImageView) convertView.findViewById(R.id.pick);
                convertView.setBackgroundColor(mContext.getResources().getColor(R.drawable.tw_null));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.name.setText(mModel.getName());
            // Picked rows get check_true. Unpicked rows get check_false and black text.
            if (mCheckSet.contains(mModel.getId())) {
                viewHolder.pick.setBackgroundResource(R.drawable.check_true);
            } else {
                viewHolder.name.setTextColor(mContext.getResources().getColor(R.color.tw_black));
                viewHolder.pick.setBackgroundResource(R.drawable.check_false);
            }
            return convertView;
        }

        public class ViewHolder {
            TextView name;
            ImageView pick;
        }
    }

}
