/*
 * Lists groups, binding each row's avatar, its name with a type badge, its member count and a
 * creator line. For groups typed "OFFICIAL" or "ORG", the creator line is replaced by the org tree
 * name. Otherwise getMember resolves the creator, first from the map passed in and then from
 * MemberDBHelper, storing database hits back into that same map. updateData only swaps the list,
 * so callers must call notifyDataSetChanged afterwards.
 */
package com.quadania.tw.adapter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.db.MemberDBHelper;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.StringUtils;
import com.quadania.tw.utils.TimeUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 说明：群组更多列表适配器
 */
public class GroupMoreListAdapter extends BaseAdapter{

    private final BaseActionBarActivity mContext;
    private final LayoutInflater mInflater;
    /**
     * Overwritten on each getView call, so it holds the group of the row bound most recently.
     */
    private GroupModel mModel;
    private List<GroupModel> mDataList;
    /**
     * Shared with the caller: getMember adds database hits to this same map.
     */
    private final HashMap<String, MemberModel> mMemberMap;
    private final String mUserId;
    /**
     * Only held for getListView and setListView.
     */
    private ListView listView;
    private final DisplayImageOptions mOptions;

    public GroupMoreListAdapter(BaseActionBarActivity context, List<GroupModel> data, HashMap<String, MemberModel> mMemberMap) {
        mContext = context;
        mDataList = data;
        mInflater = LayoutInflater.from(context);
        this.mMemberMap = mMemberMap;
        this.mUserId = context.getUserId_2();
		// resetViewBeforeLoading(true) clears a recycled row's old avatar before the group-icon
		// placeholder shows.
		mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_friend_group).//
				showImageForEmptyUri(R.drawable.ic_friend_group).//
				resetViewBeforeLoading(true).//
				cacheInMemory(true).//
				cacheOnDisk(true).//
				build();
    }

    public void updateData(List<GroupModel> data) {
        // Does not notify, so the list view keeps showing old rows until notifyDataSetChanged is
        // called.
        mDataList = data;
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public GroupModel getItem(int position) {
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        mModel = mDataList.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_more_group, parent, false);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.create = (TextView) convertView.findViewById(R.id.create);
            holder.memberCount = (TextView) convertView.findViewById(R.id.member_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ImageLoader.getInstance().displayImage(mModel.getThumAvatar(), holder.img, mOptions, imageLoadListener);

        holder.name.setText(mModel.getName());

        // The badge is set or cleared on every bind, because a recycled TextView keeps the last
        // row's drawable.
        if ("OFFICIAL".equals(mModel.getType())) {
            holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_group_official, 0);
        } else if ("ORG".equals(mModel.getType())) {
            holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_group_org, 0);
        } else {
            holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }


        int memberCnt = mModel.getMemberNumber();
        // Shown in parentheses, so 12 members gives "(12)".
        holder.memberCount.setText("(" + memberCnt + ")");
        MemberModel m = getMember(mModel.getCreatorId());
        String createName = null;
        if (m != null) {
            createName = m.getName();
        }
        long createTimeStamp = mModel.getCreatedTimeStamp();
        // Computed on each bind against the current time.
        String createDate = TimeUtils.genTimeList(createTimeStamp, System.currentTimeMillis());

        if ("OFFICIAL".equals(mModel.getType()) || "ORG".equals(mModel.getType())) {
            holder.create.setText(mModel.getOrgTreeName());
        } else {
            if (!TextUtils.isEmpty(createName)) {
                holder.create.setText(mContext.getResources().getString(R.string.creater) + ": " + StringUtils.checkNull(createName) + " " + StringUtils.checkNull(createDate));
            } else {
                // Cleared explicitly so a recycled row does not show the previous group's creator
                // line.
                holder.create.setText("");
            }
        }

        return convertView;
    }

    public class ViewHolder {
        ImageView img;
        TextView name;
        TextView create;
        TextView memberCount;
    }

    /**
     * On a cache miss this opens the member database, reads and closes it within the call, so it
     * runs on the thread doing the binding. A member the database lacks is not cached, so each
     * bind of that row queries again.
     */
    public MemberModel getMember(String memberId) {
        MemberModel m = mMemberMap.get(memberId);
        if (m == null) {
            MemberDBHelper memberDB = MemberDBHelper.getInstance();
            memberDB.openDatabase();
            m = memberDB.getMember(memberId);
            memberDB.closeDatabase();
            if (m != null) {
                mMemberMap.put(memberId, m);
            }
        }

        return m;
    }

    /**
     * Swaps each finished bitmap for the drawable from ImageUtils.getTWSmallDrawable; failures and
     * cancellations leave the mOptions placeholders.
     */
    ImageLoadingListener imageLoadListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			((ImageView) view).setImageDrawable(ImageUtils.getTWSmallDrawable(loadedImage));
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};
}
