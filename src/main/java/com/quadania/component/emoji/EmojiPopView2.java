/*
 * Shows a non-focusable popup window that holds a sticky-header grid of emoji, with send and
 * delete buttons. The user's own expressions come first, but only when the constructor string is
 * non-empty; every emoji from EmojiManager's map follows. Taps on non-empty cells reach onSelect
 * with the model and its grid position, and the send and delete views reach onSend and onDel. When
 * the popup is shown, the optional back brace view's height is set to the popup height, and
 * dismiss sets it back to zero.
 */
package com.quadania.component.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quadania.component.R;
import com.quadania.component.utils.PxUtils;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EmojiPopView2 implements View.OnClickListener{

    /**
     * Both sizes are in dp and are turned into pixels in initView. They set each cell's square
     * size and the gap between grid rows.
     */
    private static final float EMOJI_HEIGHTF = 45;
    private static final float EMOJI_VERTICALSPACEF = 10;

    public interface OnEmojiItemSelectListener{
        void onSelect(EmojiModel emojiModel, int pos);
        void onDel();
        void onSend();
    }

    private String userExpressions;
    private PopupWindow mPopWindow;
    private View mEmojiView;

    /**
     * colNum sets the grid's column count. rowNum is read only by calcGridViewHeight.
     */
    private int rowNum = 3;
    private int colNum = 7;
    private final Context mContext;
    private TextView mTextSend;
    private TextView mTextDel;
    private ImageView mImageEmoji;
    private int mEmojiHeight;
    private StickyGridViewAdapter adapter;
    private StickyGridHeadersGridView gridView;
    private int mWidth;
    private int mHeight;
    private int mGridViewHeight;
    private int mEmojiVerticalSpace;
    private EmojiManager emojiManager;
    private List<EmojiModel> emojiData;
    private OnEmojiItemSelectListener onEmojiItemSelectListener;
    /**
     * Optional view whose layout height follows the popup. It is set to the constructor height on
     * show and to zero on dismiss.
     */
    private View mBackBraceView;

    /**
     * width and height are the popup size in pixels. The whole window is built here, so the other
     * methods can use mPopWindow right away.
     */
    public EmojiPopView2(Context context,int width,int height,String userExpressions) {
        this.mContext = context;
        this.userExpressions = userExpressions;
        initView(width,height);
    }

    public View getBackBraceView() {
        return mBackBraceView;
    }

    public void setBackBraceView(View mBackBraceView) {
        this.mBackBraceView = mBackBraceView;
    }

    private void initView(int width,int height) {
        mWidth = width;
        mHeight = height;
        // The inflated layout must contain text_send, text_del, image_emoji and asset_grid,
        // because each is looked up and used without a null check.
        mEmojiView = View.inflate(mContext, R.layout.view_sticky_gridview, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;

        mTextSend = (TextView) mEmojiView.findViewById(R.id.text_send);
        mTextDel = (TextView) mEmojiView.findViewById(R.id.text_del);
        mImageEmoji = (ImageView) mEmojiView.findViewById(R.id.image_emoji);
        gridView = (StickyGridHeadersGridView) mEmojiView.findViewById(R.id.asset_grid);

        mTextSend.setOnClickListener(this);
        mTextDel.setOnClickListener(this);

        // The list must exist before the adapter is made, because the adapter keeps this same list
        // reference.
        emojiData = createEmojiList();
        this.mEmojiHeight = PxUtils.dip2px(mContext, EMOJI_HEIGHTF);
        this.mEmojiVerticalSpace = PxUtils.dip2px(mContext,EMOJI_VERTICALSPACEF);
        this.mGridViewHeight = calcGridViewHeight();

        // Section headers are not pinned, so they scroll away with their items.
        gridView.setAreHeadersSticky(false);
        gridView.setNumColumns(colNum);
        gridView.setVerticalSpacing(mEmojiVerticalSpace);
        gridView.setGravity(Gravity.CENTER_HORIZONTAL);
        adapter = new StickyGridViewAdapter(mContext, emojiData);
        gridView.setAdapter(adapter);

        mEmojiView.setLayoutParams(lp);

        mImageEmoji.getLayoutParams().width = PxUtils.dip2px(mContext, 26);
        mImageEmoji.getLayoutParams().height = PxUtils.dip2px(mContext, 26);
        mImageEmoji.requestLayout();
        // Passing false makes the popup non-focusable, so the window underneath keeps input focus.
        mPopWindow = new PopupWindow(mEmojiView, mWidth, mHeight,false);
        // This default frame stays until setBackgroundDrawable replaces it.
        mPopWindow.setBackgroundDrawable(mContext.getResources().getDrawable(
                android.R.drawable.dialog_frame));
    }
    /**
     * User expressions go first, then the map values in the map's own iteration order. No
     * de-duplication is done, so a model returned by both sources appears twice. The method also
     * stores emojiManager as a side effect.
     */
    protected List<EmojiModel> createEmojiList() {
        emojiManager = EmojiManager.getInstance();
        List<EmojiModel> emojiModels = new ArrayList<EmojiModel>();
        if(!TextUtils.isEmpty(userExpressions))
            emojiModels.addAll(emojiManager.getUserExpressions(userExpressions));
        Map<String, EmojiModel> emojisMap = emojiManager.getEmojisMap();
        emojiModels.addAll(new ArrayList<EmojiModel>(emojisMap.values()));
        return emojiModels;
    }

    /**
     * For example, with a cell height of 90px and spacing of 20px over 3 rows: 90*3 + 20*2 = 310.
     */
    private int calcGridViewHeight() {
        final int rowNum = this.rowNum;
        return mEmojiHeight * rowNum + mEmojiVerticalSpace * (rowNum - 1);
    }

    /**
     * This changes only the window. mHeight keeps the constructor value, and showAtLocation still
     * applies that value to the back brace view.
     */
    public void setHeight(int mHeight) {
        mPopWindow.setHeight(mHeight);
    }

    public int getHeight() {
        return mPopWindow.getHeight();
    }

    public void setBackgroundDrawable(Drawable background) {
        mPopWindow.setBackgroundDrawable(background);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        mPopWindow.setOnDismissListener(onDismissListener);
    }

    public void setOnEmojiItemSelectListener(OnEmojiItemSelectListener onEmojiItemSelectListener) {
        this.onEmojiItemSelectListener = onEmojiItemSelectListener;
    }

    public boolean isShowing() {
        return mPopWindow.isShowing();
    }

    /**
     * The brace height is reset before the window closes, so the two change together.
     */
    public void dismiss(){
        if(null != mBackBraceView){
            mBackBraceView.getLayoutParams().height = 0;
        }

        mPopWindow.dismiss();
    }

    public void showAtLocation(View parent){
        if(null != mBackBraceView){
            mBackBraceView.getLayoutParams().height = mHeight;
        }
        // The popup sits at the bottom of the window that parent belongs to, with no offset.
        mPopWindow.showAtLocation(parent, Gravity.BOTTOM,0,0);
    }

    /**
     * A non-static inner class, so it can read mEmojiHeight and the outer listener at click time.
     */
    class StickyGridViewAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

        private final Context mContext;
        private final List<EmojiModel> emojiData;

        public StickyGridViewAdapter(Context mContext, List<EmojiModel> emojiData) {
            this.mContext = mContext;
            this.emojiData = emojiData;
        }

        @Override
        public long getHeaderId(int position) {
            // Items are grouped by getUserExpression, so consecutive items with the same value
            // share one header.
            return emojiData.get(position).getUserExpression();
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            TextView textView=new TextView(mContext);
            textView.setTextSize(12);
            // A value of 0 gets the all-expressions label with left padding only. Any other value
            // gets the user label with top padding as well.
            if( emojiData.get(position).getUserExpression() == 0) {
                textView.setPadding(PxUtils.dip2px(mContext, 12), 0, 0, 0);
                textView.setText(mContext.getString(R.string.all_expressions));
            }
            else {
                textView.setPadding(PxUtils.dip2px(mContext, 12), PxUtils.dip2px(mContext, 12), 0, 0);
                textView.setText(mContext.getString(R.string.user_expressions));
            }
            return textView;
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
            // The id is just the position, which is why hasStableIds returns false.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final EmojiModel mModel = emojiData.get(position);
            final int d = mModel.getDrawable();

            final ImageView v = new ImageView(mContext);
            AbsListView.LayoutParams p = new AbsListView.LayoutParams(mEmojiHeight,
                    mEmojiHeight);
            v.setLayoutParams(p);
            int padding = PxUtils.dip2px(mContext, 9);
            v.setPadding(padding, padding, padding, padding);
            // A drawable of 0 marks an empty cell: it has no background or image, and the click
            // handler below ignores it.
            if (d != 0) {
                v.setBackgroundResource(R.drawable.emoji_selector);
                v.setImageResource(d);
                v.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            // The position is stored in the tag and read back on click.
            v.setTag(position);

            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The listener is read when the tap happens, so one set after the popup is
                    // built still works.
                    if(null != onEmojiItemSelectListener && d != 0){
                        int pos = (Integer)v.getTag();
                        onEmojiItemSelectListener.onSelect(mModel, pos);
                    }
                }
            });
            return v;
        }
    }

    @Override
    public void onClick(View v) {
        if(v == mTextDel){
            if(null != onEmojiItemSelectListener){
                onEmojiItemSelectListener.onDel();
            }
        }else if(v == mTextSend){
            if(null != onEmojiItemSelectListener){
                onEmojiItemSelectListener.onSend();
            }
        }
    }
}
