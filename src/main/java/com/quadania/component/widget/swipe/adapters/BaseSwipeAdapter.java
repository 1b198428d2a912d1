package com.quadania.component.widget.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.implments.SwipeItemAdapterMangerImpl;
import com.daimajia.swipe.interfaces.SwipeAdapterInterface;
import com.daimajia.swipe.interfaces.SwipeItemMangerInterface;
import com.daimajia.swipe.util.Attributes;

import java.util.List;

/**
 * List adapter whose rows hold a SwipeLayout. Subclasses make and bind the whole row in
 * getItemView (reusing convertView as usual); the swipe state of each row is kept by the swipe
 * library's item manager, so in Single mode opening one row closes the others.
 */
public abstract class BaseSwipeAdapter extends BaseAdapter implements SwipeItemMangerInterface, SwipeAdapterInterface {

    protected SwipeItemAdapterMangerImpl mItemManger = new SwipeItemAdapterMangerImpl(this);

    /**
     * @return id of the SwipeLayout in the row view
     */
    @Override
    public abstract int getSwipeLayoutResourceId(int position);

    public abstract View getItemView(int position, View convertView, ViewGroup parent);

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View v = getItemView(position, convertView, parent);
        int id = getSwipeLayoutResourceId(position);
        SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(id);
        // A row seen before carries the manager's tag; a new one (or one the subclass made anew)
        // is registered first.
        if (swipeLayout != null && swipeLayout.getTag(id) != null) {
            mItemManger.updateConvertView(v, position);
        } else {
            mItemManger.initialize(v, position);
        }
        return v;
    }

    // The item manager's own operations (the swipe library requires its adapters to offer them).

    @Override
    public void openItem(int position) {
        mItemManger.openItem(position);
    }

    @Override
    public void closeItem(int position) {
        mItemManger.closeItem(position);
    }

    @Override
    public void closeAllExcept(SwipeLayout layout) {
        mItemManger.closeAllExcept(layout);
    }

    @Override
    public void closeAllItems() {
        mItemManger.closeAllItems();
    }

    @Override
    public List<Integer> getOpenItems() {
        return mItemManger.getOpenItems();
    }

    @Override
    public List<SwipeLayout> getOpenLayouts() {
        return mItemManger.getOpenLayouts();
    }

    @Override
    public void removeShownLayouts(SwipeLayout layout) {
        mItemManger.removeShownLayouts(layout);
    }

    @Override
    public boolean isOpen(int position) {
        return mItemManger.isOpen(position);
    }

    @Override
    public Attributes.Mode getMode() {
        return mItemManger.getMode();
    }

    @Override
    public void setMode(Attributes.Mode mode) {
        mItemManger.setMode(mode);
    }
}
