/*
 * Shows a task's checklist as RecyclerView rows, each with a checkbox and an item name, and sends
 * checkbox taps to the server. A tap calls doUpdateTaskItem with the row's uuid and the box's new
 * state as 1 or 0. The local models, the rows and the listener's onCheckChanged are updated only
 * when the response passes XHttpHelper.checkError. checkPermission is read at bind time to enable
 * or disable every checkbox. The row holder also tints its background while the drag helper has it
 * selected.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.TaskCheckModel;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.view.CustomTaskDetailView;
import com.quadania.tw.view.dragRecycleView.helper.ItemTouchHelperViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class TaskDetailCheckListAdapter extends RecyclerView.Adapter<TaskDetailCheckListAdapter.ItemViewHolder>{

    private Context mContext;

    /**
     * Starts empty, then is replaced by the list passed to the constructor or to updateData. That
     * list may be null, which getItemCount treats as zero rows.
     */
    private List<TaskCheckModel> mItems = new ArrayList<>();

    private CustomTaskDetailView.OnCheckListChangeListener listener;

    /**
     * Defaults to false, so checkboxes stay disabled until this is set true. Setting it does not
     * refresh, so rows already bound keep their old enabled state until they are rebound.
     */
    private boolean checkPermission;

    public void setCheckPermission(boolean checkPermission) {
        this.checkPermission = checkPermission;
    }

    /**
     * Replaces the list reference rather than copying it, so later changes by the caller show up
     * here. The swap and refresh are posted to the main looper, which lets this be called from a
     * background thread.
     */
    public void updateData( final List<TaskCheckModel> mItems){

        Handler handler =new Handler(Looper.getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                TaskDetailCheckListAdapter.this.mItems= mItems;
                notifyDataSetChanged();
            }
        });

    }

    /**
     * The list is kept by reference, as in updateData. The listener is called without a null check
     * after each successful update, so it must be non-null.
     */
    public TaskDetailCheckListAdapter(Context context, List<TaskCheckModel> mItems,CustomTaskDetailView.OnCheckListChangeListener listener) {
        this.mContext = context;
        this.mItems = mItems;
        this.listener=listener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_task_detail_check, parent, false);
        return new ItemViewHolder(viewItem);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {

        // A null item skips all view setup, so a recycled holder keeps the text and check state
        // from the row it showed before.
        final TaskCheckModel m = mItems.get(position);

        if(m!=null){

            if(!TextUtils.isEmpty(m.getItemName())){
                holder.name_ex.setText(m.getItemName());
            }else{
                holder.name_ex.setText("");
            }

            // Only status 1 counts as done: checked box with dark gray text. Any other value, 0
            // included, gives an unchecked box with black text.
            if(m.getItemStatus()==1){
                holder.check_img.setChecked(true);
                holder.name_ex.setTextColor(mContext.getResources().getColor(R.color.tw_dark_gray));
            }else{
                holder.check_img.setChecked(false);
                holder.name_ex.setTextColor(mContext.getResources().getColor(R.color.tw_black));
            }

            holder.check_img.setEnabled(checkPermission);
        }


        // The listener is set even when the item is null. A click on such a row does nothing.
        holder.check_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The CheckBox has already toggled itself when onClick runs, so isChecked is the
                // new state. For example, tapping an unchecked box sends status 1.
                CheckBox cb= (CheckBox) v;

                if(m!=null){
                    doUpdateTaskItem(m.getUuid(),cb.isChecked()? 1:0);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems==null? 0 : mItems.size();
    }

    public void doUpdateTaskItem(final String uuid,final int status) {

        // When checkHttp returns false, no request is sent and the model keeps its old status.
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/task/update-item-byuuid.json");
            XHttpParamsWithToken params = new XHttpParamsWithToken(mContext);
            // The item's uuid is sent under the key taskItemId.
            params.put("taskItemId", uuid);
            params.put("status", status);

            LogUtils.i("发送请求：\n" + url + "?" + params.toString());
            XHttpClient.post(url, params, true, true, new XHttpHandler(mContext, true, mContext.getString(R.string.operating), false) {

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {

                    // A null result from checkError leaves the models, the rows and the listener
                    // untouched.
                    JSONObject oo = XHttpHelper.checkError(mContext, responseBody, "更新任务项状态失败");
                    if (oo != null) {

                        // Every item whose uuid matches gets the new status, so duplicate uuids
                        // all change. Items with a null or empty uuid are skipped. The models are
                        // changed in place, so the caller's list sees the change too.
                        for (TaskCheckModel m: mItems){
                            if(m!=null && !TextUtils.isEmpty(m.getUuid())){
                                if(m.getUuid().equals(uuid)){
                                    m.setItemStatus(status);
                                }
                            }
                        }

                        // A full refresh redraws every row from the changed models.
                        notifyDataSetChanged();

                        //通知任务详情最新的checklist数据
                        listener.onCheckChanged();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] header, String responseBody, Throwable error) {
                    super.onFailure(statusCode, header, responseBody, error);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        }
    }

    /**
     * The drag helper calls onItemSelected and onItemClear. Clearing sets color 0, which is fully
     * transparent and removes the light gray tint.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

        public final View convertView;

        public final TextView name_ex;

        public final CheckBox check_img;

        public ItemViewHolder(View itemView) {
            super(itemView);
            convertView = itemView;
            name_ex= (TextView) itemView.findViewById(R.id.name_ex);
            check_img=(CheckBox)itemView.findViewById(R.id.check_img);
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(0);
        }
    }
}
