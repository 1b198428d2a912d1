/*
 * Builds a row of top-level service menu items, each with its own ChatMenuPop of second-level
 * items. initMenu fills the row and a parallel list of pops in the same order, so one position
 * indexes both lists. Tapping an item toggles its own pop, dismisses the others and reports the
 * top-level menu. Taps inside a pop come back through onClick and are reported the same way, so
 * one listener receives both levels.
 */
package com.quadania.tw.view.chatmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadania.tw.R;
import com.quadania.tw.model.ServeMenu;

import java.util.ArrayList;
import java.util.List;

public class ChatMenuGroup extends MenuListLayout implements ChatMenuPop.OnMenuChildItemClickListener {
    /**
     * Same length and order as mServeMenus; null until initMenu runs with a non-null list.
     */
    private List<ChatMenuPop> mChildMenuPops;
    private List<ServeMenu> mServeMenus;

    private OnMenuItemSelectListener onMenuItemSelectListener;
    public OnMenuItemSelectListener getOnMenuItemSelectListener() {
        return onMenuItemSelectListener;
    }
    public void setOnMenuItemSelectListener(OnMenuItemSelectListener onMenuItemSelectListener) {
        this.onMenuItemSelectListener = onMenuItemSelectListener;
    }

    public ChatMenuGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    public ChatMenuGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public ChatMenuGroup(Context context) {
        super(context);
    }

    /**
     * A null list leaves the previous menus in place. A new list replaces both lists and, through
     * addMenuViews, all item views.
     */
    public void initMenu(List<ServeMenu> menuList){
        if (menuList != null) {
            mServeMenus = menuList;
            mChildMenuPops = new ArrayList<ChatMenuPop>();
            List<View> menuViews = new ArrayList<View>();
            int size = mServeMenus.size();
            for (int i = 0; i < size; i++) {
                ServeMenu menu = mServeMenus.get(i);
                View menuView = inflate(getContext(), R.layout.chat_serve_menu_item, null);
                ImageView iv = (ImageView) menuView.findViewById(R.id.icon);
                iv.setImageResource(menu.getMenuIconRes());
                TextView tv = (TextView) menuView.findViewById(R.id.name);
                tv.setText(menu.getMenuName());
                addClickEvent(menuView, i);

                menuViews.add(menuView);

                ChatMenuPop pop = new ChatMenuPop(getContext());
                pop.initMenu(menu.getSecondMenuList());
                pop.setOnMenuChildItemClickListener(this);
                mChildMenuPops.add(pop);
            }
            addMenuViews(menuViews, R.color.tw_light_gray);
        }
    }

    private void addClickEvent(View view, final int position) {
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example with three pops and position 1: pops 0 and 2 are dismissed, and pop 1
                // opens if hidden or closes if already showing.
                int size = mChildMenuPops.size();
                for (int i = 0; i < size; i++) {
                    ChatMenuPop pop = mChildMenuPops.get(i);
                    if (i == position) {
                        if (pop.isShowing()) {
                            pop.dismiss();
                        } else {
                            pop.showAtLocation(v);
                        }
                    } else {
                        pop.dismiss();
                    }
                }
                // The top-level menu is reported on every tap, whether its pop opened or closed.
                if (onMenuItemSelectListener != null)onMenuItemSelectListener.onSelect(mServeMenus.get(position));
            }
        });
    }

    /**
     * Closes every pop; does nothing before initMenu has built them.
     */
    public void resetAction(){
        if (mChildMenuPops != null){
            for(ChatMenuPop pop:mChildMenuPops){
                pop.dismiss();
            }
        }
    }

    @Override
    public void onClick(ServeMenu.MenuItem menuItem) {
        if (onMenuItemSelectListener != null){
            onMenuItemSelectListener.onSelect(menuItem);
        }
    }
}
