/*
 * Abstract vertical layout that pages emoji through a ViewPager with a CirclePageIndicator below
 * it. During construction, initData asks the subclass for the emoji list and a Rect whose width is
 * the column count and whose height is the row count. It then cuts the list into pages of
 * columns*rows-1 emoji, pads them with empty models, appends a delete model, and builds one
 * GridView per page. initView then wraps those grids in the pager. Every subclass hook runs inside
 * this constructor, before the subclass's own field initializers.
 */
package com.quadania.component.emoji;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quadania.component.R;
import com.quadania.component.utils.PxUtils;
import com.quadania.component.widget.indicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public abstract class EmojiWidget extends LinearLayout {

    public static final String TAG = "EmojiWidget";

	public interface OnEmojiItemSelectListener {
		void onSelect(EmojiModel emojiModel, int page, int pos);
	}

    /**
     * These dp sizes are converted to pixels in initData.
     */
    private static final float EMOJI_HEIGHTF = 44;
    private static final float EMOJI_VERTICALSPACEF = 10;

    private Context mContext;
    private ViewPager mViewPager;
    private CirclePageIndicator mCirclePageIndicator;
    private List<View> mViews;
    private List<EmojiModel> emojiList;
    private DisplayMetrics mDisplayMetrics;
    private OnEmojiItemSelectListener onEmojiItemSelectListener;
    private int mGridViewHeight;
    private int mEmojiHeight;
    private int mEmojiVerticalSpace;
    /**
     * The width is the number of grid columns and the height is the number of rows.
     */
    private Rect mRect;

    public EmojiWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initData must run first, because initView reads mViews and mGridViewHeight.
        initData();
        initView();
    }

    public EmojiWidget(Context context) {
        super(context);
        initData();
        initView();
    }

    private void initData() {
        mContext = getContext();
        mDisplayMetrics = getContext().getResources().getDisplayMetrics();
        mViews = new ArrayList<View>();
        emojiList = new ArrayList<EmojiModel>();
        // This hook runs inside the superclass constructor, so subclass fields are not yet
        // initialized when it runs.
        mRect = this.createEmojiList(emojiList);
        if(mRect.width() < 1 || mRect.height() < 1){
            throw new IllegalStateException("the rect of GridView must width >= 1 and height >= 1");
        }
        this.mEmojiHeight = PxUtils.dip2px(mContext,EMOJI_HEIGHTF);
        this.mEmojiVerticalSpace = PxUtils.dip2px(mContext,EMOJI_VERTICALSPACEF);
        this.mGridViewHeight = calcGridViewHeight(mRect);
        int width = mRect.width();
        int height = mRect.height();
        // For example, 7×3 gives 20 emoji per page. A list of 45 starts pages at 0, 20 and 40, and
        // the last page holds 5 emoji, 15 empty cells and the delete cell. An empty list builds no
        // pages.
        final int pageCount =  width * height - 1;//因为要加一个删除，所以要减一个
        int totalCount = emojiList.size();
        for (int i = 0; i < totalCount;) {
            List<EmojiModel> l = new ArrayList<EmojiModel>();
            for (int j = 0; j < pageCount; j++) {
                // Empty models fill the rest of the last page so that the delete cell always lands
                // at index pageCount.
                if (i + j >= emojiList.size())
                    l.add(new EmojiModel());
                else
                    l.add(emojiList.get(i + j));
            }
            l.add(new EmojiModel(EmojiModel.DEL_RES, "del", "删除"));
            GridView gv = genGridViewData(l,width);
            // The subclass can adjust each page's grid before it is stored.
            setGridView(gv);
            mViews.add(gv);
            i += pageCount;
        }
    }

    /**
     * For example, with a cell height of 88px and spacing of 20px over 3 rows: 88*3 + 20*2 = 304.
     */
    private int calcGridViewHeight(Rect rect) {
        final int rowNum = rect.height();
        return mEmojiHeight * rowNum + mEmojiVerticalSpace * (rowNum - 1);
    }

    private void initView() {
        this.setOrientation(LinearLayout.VERTICAL);
        this.setGravity(Gravity.CENTER);

        mViewPager = new ViewPager(mContext);
        LayoutParams p = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        p.gravity = Gravity.CENTER;
        mViewPager.setLayoutParams(p);
        // The top and bottom padding are added to the height below. For example, 304 + 20 + 20 =
        // 344.
        mViewPager.setPadding(0, mEmojiVerticalSpace, 0, mEmojiVerticalSpace);
        mViewPager.setAdapter(new MyViewPagerAdapter());
        setViewPager(mViewPager);
        int topPadding = mViewPager.getPaddingTop();
        int bottomPadding = mViewPager.getPaddingBottom();
        // The pager is sized explicitly from the grid height plus padding, not from its pages.
        addView(mViewPager, LayoutParams.MATCH_PARENT, mGridViewHeight + topPadding + bottomPadding);

        mCirclePageIndicator = new CirclePageIndicator(mContext);
        LayoutParams ip = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        mCirclePageIndicator.setLayoutParams(ip);
        // 10dp, converted using the display density.
        int padding = (int) (10 * mDisplayMetrics.density);
        mCirclePageIndicator.setPadding(padding, padding, padding, padding);
        mCirclePageIndicator.setSnap(true);
        setPageIndicator(mCirclePageIndicator);
        // The pager is bound only after the subclass hook has styled the indicator.
        mCirclePageIndicator.setViewPager(mViewPager);
        addView(mCirclePageIndicator, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Pages are the prebuilt grids in mViews, so instantiateItem returns the view itself and
     * isViewFromObject compares by identity.
     */
    class MyViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mViews == null ? 0 : mViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mViews.get(position),
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return mViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mViews.get(position));
        }
    }

    /**
     * columnNum is the rect width, so a page lays out as columns by rows.
     */
    private GridView genGridViewData(List<EmojiModel> emojiList, int columnNum) {
        GridView g = new GridView(mContext);
        LayoutParams p = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        p.gravity = Gravity.CENTER;
        g.setNumColumns(columnNum);
        g.setVerticalSpacing(mEmojiVerticalSpace);
        g.setGravity(Gravity.CENTER);
        g.setLayoutParams(p);
        g.setAdapter(new MyGridViewAdapter(mContext, emojiList));
        return g;
    }

    class MyGridViewAdapter extends BaseAdapter {

        private final Context mContext;
        private final List<EmojiModel> emojiData;

        public MyGridViewAdapter(Context mContext, List<EmojiModel> emojiData) {
            this.mContext = mContext;
            this.emojiData = emojiData;
        }

        @Override
        public int getCount() {
            return emojiData == null ? 0 : emojiData.size();
        }

        @Override
        public Object getItem(int position) {
            return emojiData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final EmojiModel mModel = emojiData.get(position);
            final int d = mModel.getDrawable();
            final ImageView v = new ImageView(mContext);

            AbsListView.LayoutParams p = new AbsListView.LayoutParams(mEmojiHeight,
                    mEmojiHeight);
            v.setLayoutParams(p);
            int padding = PxUtils.dip2px(mContext, 7);
            v.setPadding(padding, padding, padding, padding);
            if (d != 0) {
                v.setBackgroundResource(R.drawable.emoji_selector);
                v.setImageResource(d);
                v.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            v.setTag(position);

            v.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Padding cells have drawable 0 and are ignored. For an emoji cell, its index
                    // in the full list is page*pageCount + pos; for example, on page 2 at pos 3
                    // with 7×3 pages, that is 2*20 + 3 = 43.
                    if(null != onEmojiItemSelectListener && d != 0){
                        int pos = (Integer)v.getTag();
                        int viewPagerPos = mViewPager.getCurrentItem();
                        onEmojiItemSelectListener.onSelect(mModel,viewPagerPos,pos);
                    }
                }
            });
            return v;
        }
    }

	public OnEmojiItemSelectListener getOnEmojiItemSelectListener() {
		return onEmojiItemSelectListener;
	}

	public void setOnEmojiItemSelectListener(
			OnEmojiItemSelectListener onEmojiItemSelectListener) {
		this.onEmojiItemSelectListener = onEmojiItemSelectListener;
	}

    /**
     * mGridViewHeight is read only during construction, so setting it later changes only what this
     * getter returns.
     */
    public int getGridViewHeight() {
        return mGridViewHeight;
    }

    public void setGridViewHeight(int gridViewHeight) {
        this.mGridViewHeight = gridViewHeight;
    }

    public int getEmojiHeight() {
        return mEmojiHeight;
    }

    /**
     * Cells created after this call use the new size, because getView reads the field each time.
     */
    public void setEmojiHeight(int emojiHeight) {
        this.mEmojiHeight = emojiHeight;
    }

    public int getEmojiVerticalSpace() {
        return mEmojiVerticalSpace;
    }

    /**
     * The spacing is applied only during construction, so grids and pager padding that already
     * exist keep the old value.
     */
    public void setEmojiVerticalSpace(int emojiVerticalSpace) {
        this.mEmojiVerticalSpace = emojiVerticalSpace;
    }

    /**
     * Called once for each page's grid during initData.
     */
    protected abstract void setGridView(GridView gridView);
    /**
     * Called first in initData. It must fill the given list and return a Rect at least 1 wide and
     * 1 high, or construction throws.
     */
    protected abstract Rect createEmojiList(List<EmojiModel> emojiList);
    /**
     * Called in initView after the pager's adapter and padding are set.
     */
    protected abstract void setViewPager(ViewPager viewPager);
    /**
     * Called in initView before the indicator is bound to the pager.
     */
    protected abstract void setPageIndicator(CirclePageIndicator indicator);
}
