/*
 * Lets the user pick options from a list passed in the "datas" extra and returns the picks as a
 * JSON array string in the "result" extra. selectList holds the current picks. Items in modelList
 * carry a select flag of 1 or 0 that the adapter shows, and the flow layout shows selectList as
 * tappable labels. With max 1 a single tap returns at once; otherwise taps toggle picks up to max
 * and the done item returns them after a min check. A debounced search box filters the list by
 * name.
 */
package com.quadania.tw.openapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jakewharton.rxbinding.widget.RxTextView;
import com.jakewharton.rxbinding.widget.TextViewTextChangeEvent;
import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.adapter.OpenSelectItemAdapter;
import com.quadania.tw.listener.OnCheckedChangeListener;
import com.quadania.tw.model.OpenAppSelectModel;
import com.quadania.tw.utils.ToastUtils;
import com.quadania.tw.view.FlowLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class OpenSelectActivity extends BaseActionBarActivity implements
        OnCheckedChangeListener {
    private ListView list_view;
    private EditText search_edit;
    private List<OpenAppSelectModel> selectList;
    /**
     * All offered options; the extra replaces this list in initData.
     */
    private List<OpenAppSelectModel> modelList = new ArrayList<OpenAppSelectModel>();
    /**
     * Reused buffer for search hits; it is cleared before each search.
     */
    private List<OpenAppSelectModel> searchList = new ArrayList<OpenAppSelectModel>();

    private FlowLayout flow_layout;
    /**
     * max and min come from the extras, defaulting to 1 and 0.
     */
    private int max;
    private int min;
    private LayoutInflater mInflater;

    private OpenSelectItemAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.open_select_layout);
        setTitle("请选择");
        mInflater = LayoutInflater.from(this);
        initData();
        initView();
    }

    private void initData() {
        Intent intent = getIntent();
        selectList = new ArrayList<OpenAppSelectModel>();
        max = intent.getIntExtra("max", 1);
        min = intent.getIntExtra("min", 0);
        // Both lists are taken from the extras, so the empty selectList created above is replaced.
        modelList = intent.getParcelableArrayListExtra("datas");
        selectList = intent.getParcelableArrayListExtra("selectList");
        // Incoming picks are flagged, and any offered item whose value equals one of them is
        // flagged too.
        if(selectList != null && selectList.size() > 0 && modelList != null && modelList.size() > 0){ // listview中label中值复值 select
            for(OpenAppSelectModel s : selectList){
               s.setSelect(1);
                for(OpenAppSelectModel model : modelList){
                    if(model.getValue().equals(s.getValue())){
                        model.setSelect(1);
                    }
                }
            }
        }
    }

    private void initView() {
        flow_layout = (FlowLayout) findViewById(R.id.flow_layout);
        search_edit = (EditText) findViewById(R.id.search_edit);
        list_view = (ListView) findViewById(R.id.list_view);

        // A single choice returns on the first tap, so the label strip is hidden.
        if (max == 1) {
            flow_layout.setVisibility(View.GONE);
        }
        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                onItemClicked(position);
            }
        });
        // Events pass only after 500 ms of no typing; debounce emits off the main thread, hence
        // observeOn before touching views.
        RxTextView.textChangeEvents(search_edit)
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<TextViewTextChangeEvent>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(TextViewTextChangeEvent textViewTextChangeEvent) {
                            String result = search_edit.getText().toString();

                            // Clearing the search rebuilds the check marks from selectList; the
                            // match compares whole values, as at load time.
                            if (search_edit.getText().toString().trim().length() == 0) {
                                for (OpenAppSelectModel m : modelList) {
                                    m.setSelect(0);
                                    for (OpenAppSelectModel om : selectList) {
                                        if (m.getValue().equals(om.getValue())) {
                                            m.setSelect(1);
                                        }
                                    }
                                }
                                mAdapter.updateData(modelList);
                            } else {
                                // After filtering, adapter positions refer to searchList, and
                                // onItemClicked reads items through the adapter.
                                searchList.clear();
                                for (OpenAppSelectModel item : modelList) {
                                    // Matching is a case-sensitive substring test on the trimmed
                                    // text, like the empty check above.
                                    if (item.getName().contains(result.trim())) {
                                        searchList.add(item);
                                    }
                                }
                                mAdapter.updateData(searchList);
                            }
                    }
                });
        // The activity is passed as the OnCheckedChangeListener, so check changes in rows reach
        // onItemClicked.
        mAdapter = new OpenSelectItemAdapter(modelList, max, this);
        list_view.setAdapter(mAdapter);
        // Labels are built here only when there were preselected items; later changes rebuild
        // them.
        if (selectList.size() > 0) {
            toInitSelectView();
        }
    }

    /**
     * Rebuilds every label from selectList, colouring each by its select flag: white on the
     * selected background, black on the unselected one.
     */
    private void toInitSelectView() {
        if (selectList != null) {
            // 删除控件上所有的view
            flow_layout.removeAllViews();
            int size = selectList.size();
            for (int j = 0; j < size; j++) {
                OpenAppSelectModel itemModel = selectList.get(j);
                if (itemModel != null) {
                    // 从xml获取tv的view
                    View view = mInflater.inflate(R.layout.label_tv_item, null,
                            false);
                    final TextView tvTitle = (TextView) view
                            .findViewById(R.id.tvTitle);
                    tvTitle.setText(itemModel.getName());
                    // The tag carries the model so the click handler can reach it.
                    tvTitle.setTag(itemModel);

                    if (itemModel.getSelect() == 1) {
                        tvTitle.setBackgroundResource(R.drawable.label_selected);
                        tvTitle.setTextColor(getResources().getColor(
                                R.color.tw_white));
                    } else {
                        tvTitle.setBackgroundResource(R.drawable.label_unselected);
                        tvTitle.setTextColor(getResources().getColor(
                                R.color.tw_black));
                    }

                    // 添加点击监听
                    tvTitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectItemClick(tvTitle);
                        }
                    });
                    flow_layout.addView(view);
                }
            }
        }
    }

    /**
     * Tapping a picked label unflags it, drops it from selectList (using the model's equals),
     * rebuilds the labels and unflags the matching list item. Tapping an unpicked label flags it
     * and appends it.
     */
    private void selectItemClick(TextView tvTextView) {
        String labelName = tvTextView.getText().toString();
        if (!"".equals(labelName)) {
            OpenAppSelectModel item = (OpenAppSelectModel) tvTextView.getTag();
            if (item.getSelect() == 1) {
                tvTextView.setBackgroundResource(R.drawable.label_unselected);
                tvTextView.setTextColor(getResources().getColor(
                        R.color.tw_black));
                item.setSelect(0);
                // 判断是否包含
                if (selectList.contains(item)) {
                    selectList.remove(item);
                } else {
                    selectList.add(item);
                }
                toInitSelectView();
                // Items are matched by name here, while loading and clearing the search match by
                // value.
                for (OpenAppSelectModel m : modelList) {
                    if (m.getName().equals(item.getName())) {
                        m.setSelect(0);
                    }
                }

                mAdapter.updateData(modelList);

            } else {
                item.setSelect(1);
                tvTextView.setBackgroundResource(R.drawable.label_selected);
                tvTextView.setTextColor(getResources().getColor(
                        R.color.tw_white));
                selectList.add(item);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The done item exists only for multiple choice.
        if (max > 1) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.done_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.action_done:
                // Parsed as (non-empty list) or (min <= 0): with min 2, one pick passes, and an
                // empty list passes only when min is 0 or less.
                if (selectList != null && selectList.size() != 0 || min <= 0) {
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < selectList.size(); i++) {
                        array.put(selectList.get(i).toJson());
                    }
                    // The launching intent is reused to carry the result back.
                    Intent intent = getIntent();
                    intent.putExtra("result", array.toString());
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtils.show(mContext, "最少选择" + min + "项", Toast.LENGTH_SHORT);
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onCheckedChanged(int position) {
        onItemClicked(position);
    }

    private void onItemClicked(int position) {
        // Single choice replaces any previous pick and returns it at once as a one-element JSON
        // array.
        if (max == 1) {
            selectList.clear();
            OpenAppSelectModel item = mAdapter.getItem(position);
            selectList.add(item);
            JSONArray array = new JSONArray();
            for (int i = 0; i < selectList.size(); i++) {
                array.put(selectList.get(i).toJson());
            }
            Intent intent = getIntent();
            intent.putExtra("result", array.toString());
            setResult(RESULT_OK, intent);
            finish();
        } else {
            List<OpenAppSelectModel> models = mAdapter.getDatas();
            OpenAppSelectModel item = mAdapter.getItem(position);

            if (item != null) {

                // A new pick is refused at the limit: with max 3 and three picked, tapping an
                // unchecked row shows the toast, and the refresh puts the row back to unchecked.
                if (item.getSelect() == 0 && selectList.size() == max) {
                    ToastUtils.show(mContext, "最多选择" + max + "项", Toast.LENGTH_SHORT);
                    mAdapter.updateData(models);
                } else {
                    // Toggles the flag and then adds or removes the item to match, rebuilding the
                    // labels.
                    item.setSelect(item.getSelect() == 0 ? 1 : 0);
                    mAdapter.updateData(models);
                    if(selectList.contains(item)){
                        selectList.remove(item);
                    }else{
                        selectList.add(item);
                    }
                    toInitSelectView();
                }
            }
        }
    }
}
