/*
 * Concrete EmojiWidget that lists every emoji from EmojiManager's map in pages of 7 columns by 3
 * rows, with a gray indicator. Its grid and pager hooks leave those views unchanged.
 */
package com.quadania.component.emoji;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.GridView;

import com.quadania.component.R;
import com.quadania.component.widget.indicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EmojiView extends EmojiWidget {
    private EmojiManager emojiManager;

    public EmojiView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiView(Context context) {
        super(context);
    }

    @Override
    protected void setGridView(GridView gridView) {

    }

    @Override
    protected Rect createEmojiList(List<EmojiModel> emojiList) {
        // Width 7 means columns and height 3 means rows, so each page holds 20 emoji plus the
        // delete cell.
        Rect rect = new Rect(0, 0, 7, 3);//固定rect 显示7*3的grid
        emojiManager = EmojiManager.getInstance();
        Map<String, EmojiModel> emojisMap = emojiManager.getEmojisMap();
        emojiList.addAll(new ArrayList<EmojiModel>(emojisMap.values()));
        return rect;
    }

    @Override
    protected void setViewPager(ViewPager viewPager) {

    }

    @Override
    protected void setPageIndicator(CirclePageIndicator indicator) {
        indicator.setFillColor(getContext().getResources().getColor(R.color.gray));
    }
}
