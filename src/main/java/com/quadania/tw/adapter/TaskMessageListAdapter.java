/*
 * Backs a swipeable list of task system messages. Each row shows a title, content with @-mention
 * handling, a relative time and an unread dot. The avatar is the task's own avatar, else the
 * sender's from the member map, else a fixed drawable URI. Swiping from the right reveals
 * mark-read and delete views; their tags carry the row position, and the shared clickListener
 * passes it to doMsgReaded or doMsgDelete. Those methods update storage and the in-memory list,
 * then refresh. updateData swaps the list and map without notifying, so the caller must refresh.
 */
package com.quadania.tw.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quadania.component.at.DefaultAtStringMatchingHandler;
import com.daimajia.swipe.SwipeLayout;
import com.quadania.component.widget.swipe.adapters.BaseSwipeAdapter;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.helper.MessageHelper;
import com.quadania.tw.helper.ReadDeleteHelper;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.persistent.MessageDBHelper;
import com.quadania.tw.persistent.obj.SysMessageModel;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.TimeUtils;
import com.quadania.tw.view.CustomTextView;
import com.quadania.tw.view.ViewWrapper;

import java.util.HashMap;
import java.util.List;

public class TaskMessageListAdapter extends BaseSwipeAdapter{
    private final DisplayImageOptions options;
    private final BaseActionBarActivity mContext;
    private final LayoutInflater mInflater;
    private List<SysMessageModel> mDataList;
    private HashMap<String, MemberModel> mMemberMap;
    private ListView listView;
    /**
     * Holds the item bound by the latest getItemView call and is overwritten on each call, so it
     * is only meaningful inside that call.
     */
    private SysMessageModel mModel;

    private final ViewWrapper lastWrapper;
    private final ViewWrapper curWrapper;
    private final int menuOperHeight; // 操作按键总高度
    private final int menuOperAnimDur; // 单个操作按键动画时间
    private final int mAtColor;


    public TaskMessageListAdapter(BaseActionBarActivity context, List<SysMessageModel> dataList,
                                  HashMap<String, MemberModel> map) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mMemberMap = map;
        this.mDataList = dataList;
        // Recycled rows are cleared before each load, and default_logo2 covers loading, an empty
        // URI and a failed load.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_logo2)
                .showImageForEmptyUri(R.drawable.default_logo2).showImageOnFail(R.drawable.default_logo2)
                .resetViewBeforeLoading(true).cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        lastWrapper = new ViewWrapper();
        curWrapper = new ViewWrapper();
        // The dp70 dimension is converted to whole pixels.
        menuOperHeight = context.getResources().getDimensionPixelOffset(R.dimen.dp70);
        menuOperAnimDur = 200;
        mAtColor = context.getResources().getColor(R.color.tw_dark_gray);
    }

    /**
     * Does not call notifyDataSetChanged; the caller must do so after replacing the data.
     */
    public void updateData(List<SysMessageModel> list, HashMap<String, MemberModel> map) {
        this.mDataList = list;
        mMemberMap = map;
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public ListView getListView() {
        return listView;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    /**
     * Every row uses the same swipe layout id.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        mModel = mDataList.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_task_message, parent, false);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.red = (TextView) convertView.findViewById(R.id.red);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.content = (CustomTextView) convertView.findViewById(R.id.content);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.typeName = (TextView) convertView.findViewById(R.id.type_name);
            holder.nameRoot = convertView.findViewById(R.id.name_root);
            holder.viewMenu = convertView.findViewById(R.id.layout_item_menu);
            holder.vmReaded = convertView.findViewById(R.id.view_readed);
            holder.vmDelete = convertView.findViewById(R.id.view_del);
            holder.swipeLayout = (SwipeLayout)convertView.findViewById(R.id.swipe);
            // The menu layout is registered as the right drag edge, and LayDown mode keeps it
            // fixed underneath while the surface slides away.
            holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right,holder.viewMenu);
            holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
            holder.setMenuClickListener();
            // The mention handler and the menu listeners are attached once, at inflation;
            // recycling reuses them.
            holder.content.setOnAtStringMatchingListener(
                    new DefaultAtStringMatchingHandler(mContext));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Tags are refreshed on every bind because recycled menu views would otherwise report the
        // position of an earlier row.
        holder.vmReaded.setTag(position);
        holder.vmDelete.setTag(position);

        // Visibility is reset on each bind so no state carries over from the row a recycled view
        // last showed.
        holder.typeName.setVisibility(View.GONE);
        holder.content.setVisibility(View.VISIBLE);
        holder.nameRoot.setVisibility(View.VISIBLE);
        holder.time.setVisibility(View.VISIBLE);

        // Closed without animation so a recycled row never appears already swiped open.
        holder.swipeLayout.close(false);

        // A read value of 0 means unread, which shows the red dot and the mark-read button.
        // Otherwise the dot becomes INVISIBLE and keeps its space, while the button becomes GONE
        // and frees its space.
        if (mModel.getRead() == 0) {
            holder.red.setVisibility(View.VISIBLE);
            holder.vmReaded.setVisibility(View.VISIBLE);
        } else {
            holder.red.setVisibility(View.INVISIBLE);
            holder.vmReaded.setVisibility(View.GONE);
        }

        // The timestamp is formatted relative to the current clock, so the text can change between
        // binds.
        String timeText = TimeUtils.genTimeList(mModel.getTimeStamp(), System.currentTimeMillis());

        holder.time.setText(timeText);

        // The sender is null when the id is missing from the map; the map itself must not be null.
        MemberModel sender = mMemberMap.get(mModel.getSenderId());
        holder.name.setText(mModel.getTitle());

        holder.content.setText(mModel.getContent());

        String avatar = mModel.getTaskAvatar();
        // Avatar order: a non-empty task avatar is used as is; if it is empty, a known sender's
        // thumbnail is used; if the sender is also unknown, the fixed drawable URI is used. An
        // empty task avatar with a sender whose thumbnail is empty falls through to the loader's
        // empty-URI image.
        if (TextUtils.isEmpty(avatar) && sender != null) {
            avatar = sender.getThumbAvatar();
        } else if(TextUtils.isEmpty(avatar) && sender == null){
            avatar = "drawable://2130838172";
        }
        ImageLoader.getInstance().displayImage(avatar, holder.img, options, imageLoadListener);
        return convertView;
    }



    public class ViewHolder {
        ImageView img;
        TextView red;
        TextView name;
        CustomTextView content;
        TextView time;
        TextView typeName;
        View nameRoot;

        View viewMenu; // 右侧滑出的操作按键父layout
        View vmReaded;
        View vmDelete;
        SwipeLayout swipeLayout;

        public void setMenuClickListener(){
            vmReaded.setOnClickListener(clickListener);
            vmDelete.setOnClickListener(clickListener);
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // The tag is the Integer position set in getItemView; both menu views share this
            // listener, and the view id picks the action.
            int pos = (Integer)v.getTag();
            switch (v.getId()){
                case R.id.view_readed:
                    doMsgReaded(pos);
                    break;
                case R.id.view_del:
                    doMsgDelete(pos);
                    break;
            }
        }
    };

    /**
     * Marks read in the database all task-type messages for this message's task id and the
     * logged-in user, with the database opened just for this call. It then sets read to 1 on the
     * in-memory model, so the refresh hides the dot and the button.
     */
    private void doMsgReaded(int pos){
        SysMessageModel mm = mDataList.get(pos);
        int type = ReadDeleteHelper.MSG_TYPE_TASK;
        String id = mm.getTaskId();
        MessageDBHelper messageDb = MessageDBHelper.getInstance();
        messageDb.openDatabase();
        messageDb.readMessage(mContext, mContext.getLoginModel().getId(), type, id);
        messageDb.closeDatabase();
        mm.setRead(1);
        notifyDataSetChanged();
    }

    /**
     * Deletes the history entry by message id through MessageHelper with a fixed category and
     * type. It removes the row, which shifts later positions down; the refresh rebinds the tags to
     * match. The broadcast lets other listeners of the message filter react to the deletion.
     */
    private void doMsgDelete(int pos){
        SysMessageModel mm = mDataList.get(pos);
        int messagetype = 3;
        String id = mm.getMessageId();
        MessageHelper.deleteHistoryMessage(mContext, "TASK", 1, messagetype,id);
        mDataList.remove(pos);
        notifyDataSetChanged();
        mContext.sendBroadcast(new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_MESSAGE));
    }

    /**
     * Only onLoadingComplete acts, replacing the loaded bitmap with its small drawable.
     */
    ImageLoadingListener imageLoadListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String arg0, View arg1) {
        }

        @Override
        public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
        }

        @Override
        public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
            ((ImageView) arg1).setImageDrawable(ImageUtils.getTWSmallDrawable(arg2));
        }

        @Override
        public void onLoadingCancelled(String arg0, View arg1) {
        }
    };
}
