package com.quadania.tw.activity.salesreport;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.model.TagItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 分公司/办事处选择：列出调用方给的 "models"（TagItem），已选的（"select"）勾上，点选后以 "select" 返回。
 */
public class StatisticsCompanyOrOfficeSelectActivity extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_week);
        setTitle(getIntent().getStringExtra("title"));
        final ArrayList<TagItem> models = getIntent().getParcelableArrayListExtra("models");
        final List<TagItem> items = models == null ? new ArrayList<TagItem>() : models;
        TagItem select = getIntent().getParcelableExtra("select");
        List<String> names = new ArrayList<>();
        for (TagItem item : items) {
            names.add(item.content);
        }
        ListView listView = (ListView) findViewById(R.id.week_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        for (int i = 0; select != null && i < items.size(); i++) {
            if (items.get(i).id != null && items.get(i).id.equals(select.id)) {
                listView.setItemChecked(i, true);
            }
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra("select", items.get(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
