/*
 * Edits a checklist in a drag-sortable RecyclerView while keeping deleted entries so they can be
 * returned to the caller. mItems holds every model, and mShowItems holds the ones not marked isDel
 * == 1, in display order. Deleting marks the shared model object and removes it from mShowItems
 * only. Each view holder owns one TextWatcher that onBindViewHolder points at the row's model, so
 * typing writes straight into that model, and getItems then merges the two lists into the saved
 * order.
 */
package com.quadania.tw.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.quadania.tw.R;
import com.quadania.tw.model.TaskCheckModel;
import com.quadania.tw.utils.InputMethodUtils;
import com.quadania.tw.view.dragRecycleView.helper.ItemTouchHelperAdapter;
import com.quadania.tw.view.dragRecycleView.helper.ItemTouchHelperViewHolder;
import com.quadania.tw.view.dragRecycleView.helper.OnStartDragListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TaskCheckListAdapter extends RecyclerView.Adapter<TaskCheckListAdapter.ItemViewHolder> implements ItemTouchHelperAdapter{
    private Context mContext;
    /**
     * Every model, deleted ones included; the constructor and updateData replace it with the
     * caller's own list.
     */
    private List<TaskCheckModel> mItems=new ArrayList<>() ;
    /**
     * Only the rows on screen, in the order the user arranged them; positions given to the
     * RecyclerView index this list.
     */
    private List<TaskCheckModel> mShowItems =new ArrayList<>() ;
    private final OnStartDragListener mDragStartListener;
    private String action;
    public TaskCheckListAdapter(Context context, List<TaskCheckModel> items, OnStartDragListener dragStartListener, String action) {
        mContext=context;
        mItems=items;
        this.action=action;
        if (items!=null){

            for (TaskCheckModel taskCheckModel : items) {
                if (taskCheckModel.getIsDel()!=1){
                    mShowItems.add(taskCheckModel);
                }
            }

        }
        mDragStartListener = dragStartListener;
    }
    public List<TaskCheckModel> getItems(){
        
        // Only deleted items with a uuid are kept; deleted items without one are dropped. For
        // example, shown [A, B] plus deleted C with a uuid and deleted D without one gives [A, B,
        // C], with A ordered 0 and B ordered 1.
        List<TaskCheckModel> deleteItems=new ArrayList<>();
        for (TaskCheckModel mItem : mItems) {
            if (mItem.getIsDel()==1){
                if (! TextUtils.isEmpty(mItem.getUuid())){
                    deleteItems.add(mItem);
                }
            }
        }
        for (int i=0;i < mShowItems.size();i++){
            mShowItems.get(i).setOrderCode(i);
        }
        // This clears and refills the list the caller handed in, so that same list object ends up
        // holding the merged result.
        mItems.clear();
        mItems.addAll(mShowItems);
        mItems.addAll(deleteItems);
        return mItems;
    }
    public List<TaskCheckModel> getmShowItems(){
        return mShowItems;
    }
    public void addItem(TaskCheckModel item){
        // Clearing every selected flag first means only the appended item can still be selected,
        // and onBindViewHolder requests focus for a selected row.
        for (TaskCheckModel model : mItems) {
            model.setSelected(false);

        }
        for (TaskCheckModel model : mShowItems) {
            model.setSelected(false);

        }
        mItems.add(item);
        mShowItems.add(item);
        notifyDataSetChanged();

    }
    public void updateData(List<TaskCheckModel> newItems){
        mItems=newItems;
        // When newItems is null, the previously shown rows remain in mShowItems.
        if (mItems!=null){
            mShowItems.clear();
            for (TaskCheckModel taskCheckModel : newItems) {
                if (taskCheckModel.getIsDel()!=1){
                    mShowItems.add(taskCheckModel);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_task_check,parent,false);
        // The watcher is created once per holder and attached once in ItemViewHolder; each bind
        // only retargets it.
        ItemViewHolder itemViewHolder=new ItemViewHolder(view,new MyCustomEditTextListener(),action);
        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        // Must run before setText below. Otherwise afterTextChanged writes the new text into the
        // item previously bound to the holder.
        holder.myCustomEditTextListener.updatePosition(position);
        final TaskCheckModel m=mShowItems.get(position);
        if (m!=null){
            if (! TextUtils.isEmpty(m.getItemName())){
                // setText fires the watcher, which writes the same text back into m, so a model
                // with a null or empty name ends up holding an empty string.
                holder.input_ex.setText(m.getItemName());
            }else{
                holder.input_ex.setText("");
            }
            if (m.getItemStatus()==1){
                holder.check_img.setChecked(true);
            }else{
                holder.check_img.setChecked(false);
            }
            if (m.isSelected()){
                holder.input_ex.setFocusable(true);
                holder.input_ex.requestFocus();
            }

        }
        holder.input_ex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodUtils.showInputMethod((Activity) mContext);
            }
        });
        holder.convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mDragStartListener.onStartDrag(holder);
                // Returning false leaves the long click unconsumed after the drag has started.
                return false;
            }
        });

        holder.delete_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the holder's current adapter position, which stays correct after moves.
                int currentPosition = holder.getAdapterPosition();
                if (currentPosition != RecyclerView.NO_POSITION) {
                    deleteModel(currentPosition);
                }
            }
        });
    }

    /**
     * Removes the row from the displayed list and marks the item isDel=1 in mItems, as
     * deleteModel does.
     */
    @Override
    public void onItemDismiss(int position) {
        TaskCheckModel m = mShowItems.remove(position);
        if (mItems.contains(m)) {
            m.setIsDel(1);
        }
        // Unlike deleteModel, this reports just the one removal, so RecyclerView can animate that
        // row out.
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Exchanges only the two entries. For [A, B, C], a move from 0 to 1 gives [B, A, C], and
        // getItems later saves B with order 0 and A with order 1. Only mShowItems changes here;
        // mItems keeps its old order until getItems rebuilds it.
        Collections.swap(mShowItems, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public int getItemCount() {
        return mShowItems ==null?0: mShowItems.size();
    }
    private void deleteModel(int position){
            // An out-of-range position removes nothing but still triggers the full refresh.
            if (mShowItems.size()>position){
                TaskCheckModel m=mShowItems.get(position);
                if (mItems.contains(m)){
                    m.setIsDel(1);
                }
                mShowItems.remove(position);

            }
            notifyDataSetChanged();


    }
    public static class ItemViewHolder extends RecyclerView.ViewHolder implements
            ItemTouchHelperViewHolder{
        public MyCustomEditTextListener myCustomEditTextListener;
        public final EditText input_ex;

        public final ImageView delete_img;

        public final CheckBox check_img;

        public final View convertView;

        public ItemViewHolder(View itemView,MyCustomEditTextListener myCustomEditTextListener,String action) {
            super(itemView);
            convertView=itemView;
            input_ex = (EditText) itemView.findViewById(R.id.input_ex);
            delete_img = (ImageView) itemView.findViewById(R.id.delete_img);
            check_img = (CheckBox) itemView.findViewById(R.id.check_img);
            this.myCustomEditTextListener=myCustomEditTextListener;
            input_ex.addTextChangedListener(myCustomEditTextListener);
            // Caps each item name at 50 characters as it is typed.
            InputFilter[] filters = {new InputFilter.LengthFilter(50)};
            input_ex.setFilters(filters);

        }

        @Override
        public void onItemSelected() {
            // A gray background marks the row being dragged; onItemClear sets it back to
            // transparent.
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(0);
        }
    }
    private class MyCustomEditTextListener implements TextWatcher{
        private int position;
        /**
         * The model is captured at bind time, so after a drag moves rows without rebinding, typing
         * still goes to the right model even though the stored position is stale.
         */
        private TaskCheckModel model;
        public void updatePosition(int position){
            this.position=position;
            this.model=mShowItems.get(position);
        }
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            model.setItemName(editable.toString());
        }
    }
}
