/*
 * Abstract paged grid: splits a data list into pages of columns × rows items, shows each page as a
 * GridView inside a ViewPager, and puts a dot indicator below. Construction runs initData then
 * initView; initData asks the subclass for data, grid size, item height and spacing and builds
 * every page, and initView sizes the pager to fit one page and wires the indicator. Subclasses
 * render each cell through getGridView and can style the pager, grids and indicator through the
 * set hooks. Item clicks are forwarded to an OnGridItemSelectListener with the page number and the
 * position within that page.
 */
package com.quadania.component.widget.gridviewpager;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.quadania.component.R;
import com.quadania.component.utils.PxUtils;
import com.quadania.component.widget.indicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * GridVIewPager组合部件
 * 
 * @param <T>
 */
public abstract class GridViewPager<T> extends LinearLayout {

    public final static String TAG = "EmojiWidget";

    private static final float ITEM_HEIGHTF = 34f;
    private static final float ITEM_VERTICALSPACEF = 20f;

    /** context */
    private Context mContext;

    /** grid数据列表 */
    private List<T> mDataList;

    /** viewpager数据列表 */
    private List<GridView> mViews;
    private ViewPager mViewPager;
    private CirclePageIndicator mCirclePageIndicator;
    /** 每页grid的列数和行数 */
    private Point mGridSize;
    /** gridview的item高度 */
    private int mGridItemHeight;
    /** 自定义高度，默认是行数*item高度+(行数-1)*垂直间距 */
    private int mGridViewHeight;
    private int mGridVerticalSpace;
    private DisplayMetrics mDisplayMetrics;
    private OnGridItemSelectListener onGridItemSelectListener;

    /**
     * The abstract hooks are called from here, before the subclass's own field initializers and
     * constructor body have run, so implementations must not depend on subclass instance state.
     */
    public GridViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initData must come first, because initView reads the page list and the computed height
        // that it fills.
        initData();
        initView();
    }

    public GridViewPager(Context context) {
        super(context);
        initData();
        initView();
    }

    private void initData() {
        mContext = getContext();
        mDisplayMetrics = mContext.getResources().getDisplayMetrics();
        mViews = new ArrayList<GridView>();
        mDataList = createDatas();
        mGridSize = getGridSize();
        // Both dimensions must be at least 1; a zero page size would also keep the paging loop
        // below from ever advancing.
        if (mGridSize.x < 1 || mGridSize.y < 1) {
            throw new IllegalStateException("the rect of GridView must width >= 1 and height >= 1");
        }
        mGridItemHeight = getGridItemHeight();
        // A returned 0 means use the default of 34 dp converted to pixels; the spacing below works
        // the same way with 20 dp.
        if (mGridItemHeight == 0) {
            mGridItemHeight = PxUtils.dip2px(mContext, ITEM_HEIGHTF);
        }
        mGridVerticalSpace = getGridItemVerticalSpace();
        if (mGridVerticalSpace == 0) {
            mGridVerticalSpace = PxUtils.dip2px(mContext, ITEM_VERTICALSPACEF);
        }

        mGridViewHeight = calcGridViewHeight(mGridSize);
        GridView gv;
        List<T> list;
        int pageNum = 0;
        // Paging example: a 4 × 3 grid holds 12 items per page, so 25 items give three pages of
        // 12, 12 and 1; an empty list gives no pages.
        int size = mGridSize.x * mGridSize.y;
        int loopCount = mDataList.size();
        int pageIndex;
        for (int j = 0; j < loopCount; j += size) {
            list = new ArrayList<T>();
            // loop the grid item
            for (int i = 0; i < size; i++) {
                pageIndex = j + i;
                if (pageIndex < mDataList.size()) {
                    list.add(mDataList.get(pageIndex));
                }
            }
            // generate the grid,and set the data for the grid.
            gv = genGridViewData(list, mGridSize.x);
            // The tag is the page number, read back by the click listener so each grid knows its
            // page without a captured variable.
            gv.setTag(pageNum++);
            setGridView(gv);
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    // pos is within the page, so the overall index is pageNum × columns × rows +
                    // pos. The listener is looked up at click time, so it may be set after
                    // construction.
                    int pageNumTmp = (Integer) parent.getTag();
                    if (onGridItemSelectListener != null) {
                        onGridItemSelectListener.onSelect(parent.getAdapter().getItem(pos), pageNumTmp, pos);
                    }
                }
            });
            mViews.add(gv);
        }
    }

    /**
     * 
     * @param gridSize
     *            gridview的尺寸
     * @return
     */
    private int calcGridViewHeight(Point gridSize) {
        // The height is rows times item height plus the gaps between rows: 3 rows of 68 px with 40
        // px spacing give 68 × 3 + 40 × 2 = 284 px.
        return mGridItemHeight * gridSize.y + mGridVerticalSpace * (gridSize.y - 1);
    }

    private void initView() {
        this.setOrientation(LinearLayout.VERTICAL);
        this.setGravity(Gravity.CENTER);

        // set viewPager with mViews
        mViewPager = new ViewPager(mContext);
        LayoutParams p1 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        p1.gravity = Gravity.CENTER;
        mViewPager.setLayoutParams(p1);
        // The subclass hook runs before the padding is read, so any padding it sets is added to
        // the pager height below.
        setViewPager(mViewPager);
        mViewPager.setAdapter(new MyViewPagerAdapter());
        int viewPaddingTop = mViewPager.getPaddingTop();
        int viewPaddingBottom = mViewPager.getPaddingBottom();
        // The pager is sized to one page plus its vertical padding; changing the height or spacing
        // through the setters after construction does not resize it.
        this.addView(mViewPager, LayoutParams.FILL_PARENT, mGridViewHeight + viewPaddingTop + viewPaddingBottom);

        // set the circleviewpager indicator
        mCirclePageIndicator = new CirclePageIndicator(mContext);
        LayoutParams p2 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        mCirclePageIndicator.setLayoutParams(p2);
        // 10 dp of padding on every side, converted with the screen density.
        int padding = (int) (mDisplayMetrics.density * 10);
        mCirclePageIndicator.setPadding(padding, padding, padding, padding);
        mCirclePageIndicator.setSnap(true);
        setPageIndicator(mCirclePageIndicator);
        mCirclePageIndicator.setViewPager(mViewPager);
        this.addView(mCirclePageIndicator, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        // With zero or one page the indicator is hidden, as there is nothing to switch between.
        if (mViews.size()<=1){
            mCirclePageIndicator.setVisibility(GONE);
        }
    }

    /**
     * generate the grid view.
     * 
     * @param lists
     *            the list data which filter the grid data
     * @param columnNum
     *            the gridview which column num
     * @return
     */
    private GridView genGridViewData(List<T> lists, int columnNum) {
        GridView g = new GridView(mContext);
        LayoutParams p = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        p.gravity = Gravity.CENTER;
        g.setNumColumns(columnNum);
        // Spacing is taken from the field when the grid is built, so a later setGridVerticalSpace
        // call leaves existing grids unchanged.
        g.setVerticalSpacing(mGridVerticalSpace);
        g.setGravity(Gravity.CENTER);
        g.setLayoutParams(p);
        g.setSelector(R.drawable.drawable_null);
        g.setAdapter(new MyGridViewAdapter(mContext, lists));
        return g;
    }

    // interface
    // ===========================================================

    public static interface OnGridItemSelectListener<T> {
        public void onSelect(T data, int pageIndex, int pos);
    }

    public OnGridItemSelectListener getOnGridItemSelectListener() {
        return onGridItemSelectListener;
    }

    public void setOnGridItemSelectListener(OnGridItemSelectListener onGridItemSelectListener) {
        this.onGridItemSelectListener = onGridItemSelectListener;
    }

    /**
     * Height of one page of rows, without the pager padding.
     */
    public int getGridViewHeight() {
        return mGridViewHeight;
    }

    public void setGridViewHeight(int gridViewHeight) {
        mGridViewHeight = gridViewHeight;
    }

    public void setGridVerticalSpace(int mGridVerticalSpace) {
        this.mGridVerticalSpace = mGridVerticalSpace;
    }

    // ===========================================================

    // private class
    // ===============================================================
    class MyViewPagerAdapter extends PagerAdapter {

        public int getCount() {
            return mViews == null ? 0 : mViews.size();
        }

        public boolean isViewFromObject(View v, Object o) {
            return v == o;
        }

        /**
         * Pages are created once in initData and reused: the pager only attaches and detaches the
         * same GridView, and that view is also the key object, matched by identity in
         * isViewFromObject.
         */
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mViews.get(position), LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            return mViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the view keeps the GridView and its adapter in mViews for when the page is
            // instantiated again.
            container.removeView(mViews.get(position));
        }
    }

    class MyGridViewAdapter extends BaseAdapter {

        private final Context mContext;
        private final List<T> tDatas;

        /**
         * 
         * @param context
         * @param list
         */
        public MyGridViewAdapter(Context context, List<T> list) {
            mContext = context;
            tDatas = list;
        }

        @Override
        public int getCount() {
            return tDatas == null ? 0 : tDatas.size();
        }

        @Override
        public T getItem(int pos) {
            // pos is a position within this page's sublist.
            return tDatas.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            // convertView is passed through so the subclass can reuse a recycled cell view instead
            // of inflating a new one.
            return getGridView(getItem(pos), convertView, parent);
        }
    }

    /**
     * @param t
     * @param convertView
     *            v
     * @param parent
     * @return
     */
    protected abstract View getGridView(T t, View convertView, ViewGroup parent);

    /**
     * 生成每页数据的Griview
     * 
     * @param grid
     *            grid
     */
    protected abstract void setGridView(GridView grid);

    // ===============================================================

    // 自定义属性 @{
    // ==================================================================

    /**
     * 设置viewPager,也可在这里自定义背景等属性
     * 
     * @param pager
     *            ViewPager
     */
    protected abstract void setViewPager(ViewPager pager);

    /**
     * 设置页码指示器
     * 
     * @param pageIndicator
     *            PageIndicator
     */
    protected abstract void setPageIndicator(CirclePageIndicator pageIndicator);

    /**
     * 创建数据列表createDatas
     */
    protected abstract List<T> createDatas();

    /**
     * 
     * @return viewpager里面item的宽和高，比如4*3，四列,三行
     */
    protected abstract Point getGridSize();

    /**
     * 
     * @return Grid里面item的高度，返回0时使用默认高度，建议使用
     *         {@link PxUtils#dip2px(android.content.Context, float)}
     */
    protected abstract int getGridItemHeight();

    /**
     * 获取item的垂直距离，单位是px
     * 
     * @return 垂直项目间距
     */
    protected abstract int getGridItemVerticalSpace();

}
// ==================================================================// @}
