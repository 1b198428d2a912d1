/*
 * Wraps a PopupWindow that lists second-level menu items vertically and opens above an anchor
 * view. initMenu sets the content and size that showAtLocation relies on. It builds the item views
 * into a vertical ChatMenuGroup, sizes the window from the item count and the widest label, and
 * adds the background's padding. showAtLocation centres the window over the anchor, the caller
 * handles toggling and dismissal, and each item tap is forwarded to the
 * OnMenuChildItemClickListener.
 */
package com.quadania.tw.view.chatmenu;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quadania.tw.R;
import com.quadania.tw.model.ServeMenu;
import com.quadania.tw.utils.PxUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatMenuPop {
    private static final float MENU_ITEM_PADDING = 4f;
    private static final float MENU_ITEM_HEIGHT = 45f;
    private static final float MENU_ITEM_MAX_WIDTH = 120f;
    private static final float MENU_ITEM_MIN_WIDTH = 60f;
    private PopupWindow mPopWindow;
    private MenuListLayout mLayout;
    private Context mContext;

    private OnMenuChildItemClickListener onMenuChildItemClickListener;
    public OnMenuChildItemClickListener getOnMenuChildItemClickListener() {
        return onMenuChildItemClickListener;
    }
    public void setOnMenuChildItemClickListener(OnMenuChildItemClickListener onMenuChildItemClickListener) {
        this.onMenuChildItemClickListener = onMenuChildItemClickListener;
    }

    public ChatMenuPop(Context context) {
        mPopWindow = new PopupWindow(context);
        mContext = context;
    }

    public void initMenu(List<ServeMenu.MenuItem> menuItemList){
        // A null or empty list builds nothing, leaving the window without content or size.
        if (menuItemList != null && !menuItemList.isEmpty()) {
            mLayout = new ChatMenuGroup(mContext);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            mLayout.setLayoutParams(lp);
            mLayout.setOrientation(LinearLayout.VERTICAL);
            // Height grows by one perItemHight per item. Width starts at the PxUtils.dip2px value
            // for 90 and grows only to fit a wider label. If perItemHight is 90 px, three items
            // give 270 px. A starting width of 180 px with labels measuring 150 and 220 px gives
            // 220 px.
            int width, popHeight = 0;
            int popWidth = 0;
            int perItemHight = PxUtils.dip2px(mContext, MENU_ITEM_HEIGHT);
            popWidth = PxUtils.dip2px(mContext, 90);
            List<View> menuViews = new ArrayList<View>();
            int size = menuItemList.size();
            for (int i = 0; i < size; i++) {
                width = 0;
                ServeMenu.MenuItem menu = menuItemList.get(i);
                View menuView = View.inflate(mContext, R.layout.chat_serve_menu_child_item, null);
                final TextView name = (TextView) menuView.findViewById(R.id.name);
                String textName = menu.getMenuName();
                name.setText(textName);
                if (!TextUtils.isEmpty(textName)) {
                    Paint paint = name.getPaint();
                    // Measured with the TextView's own paint, so the width matches how the label
                    // is drawn.
                    width = (int) paint.measureText(textName, 0, textName.length());
                }
                addClickEvent(menuView, menu);
                menuViews.add(menuView);
                popHeight += perItemHight;
                if (popWidth < width) {
                    popWidth = width;
                }
            }
            mLayout.addMenuViews(menuViews, R.color.tw_light_gray);
            mPopWindow.setContentView(mLayout);
            Drawable backDrawable = mContext.getResources().getDrawable(R.drawable.bg_chat_menu);
            mPopWindow.setBackgroundDrawable(backDrawable);
            // The background's padding is added on both axes so the items keep their full computed
            // size inside it.
            Rect padding = new Rect();
            backDrawable.getPadding(padding);
            mPopWindow.setWidth(padding.left + popWidth + padding.right);
            mPopWindow.setHeight(padding.top + popHeight + padding.bottom);
        }
    }

    private void addClickEvent(View item, final ServeMenu.MenuItem menuItem) {
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMenuChildItemClickListener != null){
                    onMenuChildItemClickListener.onClick(menuItem);
                }
            }
        });
    }

    public void showAtLocation(View parent) {
        Rect rect = new Rect();
        parent.getGlobalVisibleRect(rect);
        // Centres the popup horizontally on the anchor: an anchor 100 px wide and a popup 200 px
        // wide give offX = -50. offY lifts the popup from below the anchor to directly above it: a
        // 270 px popup and a 48 px anchor give -318.
        int offX = (rect.width() - mPopWindow.getWidth()) / 2;
        int offY = -(mPopWindow.getHeight() + rect.height());
        int widthPixels = mContext.getResources().getDisplayMetrics().widthPixels;
        // When the anchor's right edge is within 4 px of the screen width and the popup is wider
        // than the anchor, the leftward shift is doubled, so -50 becomes -100 and the popup moves
        // further left.
        if (Math.abs(rect.right - widthPixels) < 4 && offX < 0) {
            offX = offX + offX;
        }
        mPopWindow.showAsDropDown(parent, offX, offY);
    }

    public void dismiss() {
        mPopWindow.dismiss();
    }

    public boolean isShowing() {
        return mPopWindow.isShowing();
    }

    public interface OnMenuChildItemClickListener{
        void onClick(ServeMenu.MenuItem menuItem);
    }
}
