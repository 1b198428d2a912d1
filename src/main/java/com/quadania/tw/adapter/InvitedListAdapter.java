/*
 * List adapter for sent invitations: one row per InvitedModel with name, account and two buttons.
 * The adapter is itself the click listener for both buttons in every row. getView stamps each
 * button with its row position as the tag, and onClick reads that tag and routes it to onInvited
 * or onCancel on the registered listener. updateData only swaps the list reference, so the host
 * calls notifyDataSetChanged afterward.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadania.tw.R;
import com.quadania.tw.model.InvitedModel;

import java.util.List;

/**
 * 已发出的注册邀请：每行显示被邀请人的称呼和账号，可再次邀请或取消邀请。
 */
public class InvitedListAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Both callbacks receive the row position only; the host resolves it against the same list,
	 * for example through getItem.
	 */
	public interface OnInvitedClickListener {
		void onInvited(int position);

		void onCancel(int position);
	}

	private final Context mContext;
	private List<InvitedModel> mDatas;
	private OnInvitedClickListener mListener;

	public InvitedListAdapter(Context context, List<InvitedModel> datas) {
		mContext = context;
		mDatas = datas;
	}

	public void updateData(List<InvitedModel> datas) {
		mDatas = datas;
	}

	public void setInvitedClickListener(OnInvitedClickListener listener) {
		mListener = listener;
	}

	@Override
	public int getCount() {
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public InvitedModel getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.list_item_invited, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.account = (TextView) convertView.findViewById(R.id.account);
			holder.invite = convertView.findViewById(R.id.btn_invite);
			holder.cancel = convertView.findViewById(R.id.btn_cancel);
			// Listeners are attached once per inflated row, not on each bind; which row a click
			// belongs to comes from the tags set further down.
			holder.invite.setOnClickListener(this);
			holder.cancel.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		InvitedModel model = getItem(position);
		holder.name.setText(model.getName());
		holder.account.setText(model.getAccount());
		// Tags are rewritten on every bind because recycled rows move to new positions; otherwise
		// a click would report the position the row was first bound to.
		holder.invite.setTag(position);
		holder.cancel.setTag(position);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Clicks that come before a listener is registered are dropped.
		if (mListener == null) {
			return;
		}
		int position = (Integer) v.getTag();
		// Any id other than btn_invite is treated as cancel; only the two buttons registered in
		// getView reach this method.
		if (v.getId() == R.id.btn_invite) {
			mListener.onInvited(position);
		} else {
			mListener.onCancel(position);
		}
	}

	static class ViewHolder {
		TextView name, account;
		View invite, cancel;
	}
}
