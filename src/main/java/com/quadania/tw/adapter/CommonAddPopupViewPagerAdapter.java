/*
 * Splits parallel arrays of titles and icon resource ids into pages of up to eight, each page a
 * grid backed by its own CommonAddGridAdapter, with one click listener shared by all grids.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.quadania.tw.R;

import java.util.Arrays;

public class CommonAddPopupViewPagerAdapter extends PagerAdapter {

    private Context context;
    private String[] titles;
    private int[] resourceIds;

    private static int PAGE_NUM = 8;
    private AdapterView.OnItemClickListener onItemClickListener;

    public CommonAddPopupViewPagerAdapter(Context context, String[] titles, int[] resourceIds) {
        this.context = context;
        this.titles = titles;
        this.resourceIds = resourceIds;
    }

    @Override
    public int getCount() {
        // Page count is the ceiling of the title count over eight: 17 titles give 2 full pages
        // plus 1, so 3.
        return titles == null ? 0 : titles.length % PAGE_NUM > 0 ? (titles.length / PAGE_NUM)+ 1 : titles.length / PAGE_NUM;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        
        View view = View.inflate(context, R.layout.viewpager_common_add_popup, null);
        GridView gv = (GridView) view.findViewById(R.id.add_grid);
        CommonAddGridAdapter mAdapter = null;
        mAdapter = new CommonAddGridAdapter(context, getTitles(position), getResourceIds(position));
        gv.setAdapter(mAdapter);

        if (onItemClickListener != null) {
            gv.setOnItemClickListener(onItemClickListener);
        }
        
        // The page index is stored on the grid, which a click listener receives as the parent
        // view.
        gv.setTag(position);
        
        container.addView(view);
        return view;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes every page be rebuilt after notifyDataSetChanged.
        return POSITION_NONE;
    }

    /**
     * Slice for one page: with 17 titles, page 0 is [0, 8) and page 2 is [16, 17). The resource
     * ids are sliced the same way, so both arrays need equal length for icons to match titles.
     */
    private String[] getTitles(int position){
        int startNum = position * PAGE_NUM;
        int endNum;
        if (titles.length - ((position + 1) * PAGE_NUM) > 0) {
            endNum = (position + 1) * PAGE_NUM;
        } else {
            endNum = titles.length;
        }
        return Arrays.copyOfRange(titles, startNum, endNum);
    }
    
    
    private int[] getResourceIds(int position){
        int startNum = position * PAGE_NUM;
        int endNum;
        if (resourceIds.length - ((position + 1) * PAGE_NUM) > 0) {
            endNum = (position + 1) * PAGE_NUM;
        } else {
            endNum = resourceIds.length;
        }

        return Arrays.copyOfRange(resourceIds, startNum, endNum);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
    
}
