/*
 * A horizontal row of 32dp icon buttons for editor style commands. The flag chosen at construction
 * picks the list-and-indent set when it is 0, and the bold/italic/underline set for any other
 * value, including the -1 from the one-argument constructor. A tap toggles a highlight on items
 * outside whilteList and reports the style type to the listener. setMenuItemSelect lets the editor
 * push its state back into the same buttons, which are found by style type through
 * checkBoxMenuArray.
 */
package com.quadania.component.richtext.view;

import android.content.Context;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quadania.component.R;
import com.quadania.component.utils.PxUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述
 * <p>
 * 富文本样式标签菜单项
 */
public class RichStyleSpanMenuView extends LinearLayout implements View.OnClickListener {


    /**
     * The order of this array is the order of the buttons on screen.
     */
    private static final int[] MENUS_SELECTIONS = new int[]{
            StyleSpanType.BULLETEDLIST,
            StyleSpanType.NUMBEREDLIST,


            StyleSpanType.CHECKBOX,
            StyleSpanType.NO_CHECKBOX,

            StyleSpanType.INDENT,
            StyleSpanType.OUTDENT

    };

    private static final int[] MENUS_FONTS = new int[]{
            StyleSpanType.BOLD,
            StyleSpanType.ITALIC,
            StyleSpanType.UNDERLINE
    };

    // 这些菜单项不保持选中状态
    private static List<Integer> whilteList = new ArrayList<>();


    private final Context context;
    private int magin = 0;
    private int padding = 0;

    /**
     * Maps each style type to its button view; setMenus fills it, and setMenuItemSelect reads it.
     */
    private final SparseArray<ImageView> checkBoxMenuArray = new SparseArray<>();

    static {
        whilteList.add(StyleSpanType.CHECKBOX);
        whilteList.add(StyleSpanType.NO_CHECKBOX);
        whilteList.add(StyleSpanType.INDENT);
        whilteList.add(StyleSpanType.OUTDENT);
    }

    private int flag;

    public RichStyleSpanMenuView(Context context) {
        this(context, -1);
    }


    public RichStyleSpanMenuView(Context context, int flag) {
        super(context);
        this.context = context;
        initView(flag);
    }

    private void initView(int flag) {
        this.flag = flag;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // Margin and padding must be converted to px before setMenus runs, because setMenus reads
        // them for every button.
        magin = PxUtils.dip2px(getContext(), 7);
        padding = PxUtils.dip2px(getContext(), 5);
        if (flag == 0) {
            setMenus(MENUS_SELECTIONS);
        } else {
            setMenus(MENUS_FONTS);
        }

    }


    /**
     * Rebuilds the row from the given style types and skips any type that has no icon, where the
     * lookup returns -1.
     */
    public void setMenus(int[] menus) {
        removeAllViews();
        for (int sytleSpanType : menus) {
            int res = StyleSpanType.getMenuBackgroundForsytleSpanType(sytleSpanType);
            if (res == -1) {
                continue;
            }
            ImageView imageView = new ImageView(getContext());
            LayoutParams layoutParams = new LayoutParams(PxUtils.dip2px(context, 32), PxUtils.dip2px(context, 32));

            // Only the last item gets a right margin, so there is a 7dp gap between icons and at
            // both ends. The test compares values, so any item whose type equals the last one also
            // gets it.
            if (sytleSpanType == menus[menus.length - 1]) {
                layoutParams.setMargins(magin, magin, magin, magin);
            } else {
                layoutParams.setMargins(magin, magin, 0, magin);
            }
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setImageResource(res);
            // Items that keep no state get a drawable that shows while pressed. Toggle items start
            // transparent, and onClick swaps in the cover drawable.
            if (whilteList.contains(sytleSpanType)) {
                imageView.setBackgroundResource(R.drawable.press_menu_bg);
            } else {
                imageView.setBackgroundResource(R.color.transparent);
            }

            // The tag carries the style type that onClick reads back.
            imageView.setTag(sytleSpanType);
            imageView.setOnClickListener(this);
            checkBoxMenuArray.put(sytleSpanType, imageView);
            addView(imageView, layoutParams);
        }
    }

    @Override
    public void onClick(View view) {
        int sytleSpanType = (int) view.getTag();
        // Items in whilteList skip the toggle and only report the click.
        if (!whilteList.contains(sytleSpanType)) {
            boolean isSelect = view.isSelected();
            view.setSelected(!isSelect);

            // isSelect is the state before the toggle, so true means the item has just been turned
            // off.
            if (isSelect) {
                view.setBackgroundResource(R.color.transparent);
            } else {
                view.setBackgroundResource(R.drawable.cover);
            }
        }
        // The listener is told about every tap, after the button's look has changed.
        if (onEditorMenuItemClickListener != null) {
            onEditorMenuItemClickListener.onEditorMenuItemClick(sytleSpanType);
        }


    }

    private OnEditorMenuItemClickListener onEditorMenuItemClickListener;

    public void setOnEditorMenuItemClickListener(OnEditorMenuItemClickListener onEditorMenuItemClickListener) {
        this.onEditorMenuItemClickListener = onEditorMenuItemClickListener;
    }

    /**
     * Status 1 selects and highlights the button; any other value clears it. Types in whilteList,
     * or types without a button in this row, are ignored.
     */
    public void setMenuItemSelect(int styleSpanType, int status) {
        if (checkBoxMenuArray == null || whilteList.contains(styleSpanType)) {
            return;
        }
        ImageView imageView = checkBoxMenuArray.get(styleSpanType);
        if (imageView != null) {
            if (status == 1) {
                imageView.setBackgroundResource(R.drawable.cover);
                imageView.setSelected(true);
            } else {
                imageView.setBackgroundResource(R.color.transparent);
                imageView.setSelected(false);

            }
        }
    }

    /**
     * Returns the set that initView picked from the flag.
     */
    public int[] getCurrentMenus() {
        return flag == 0 ? MENUS_SELECTIONS : MENUS_FONTS;
    }
}
