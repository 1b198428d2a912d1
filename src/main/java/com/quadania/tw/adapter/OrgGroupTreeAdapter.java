/*
 * Renders organisation-group tree nodes as rows for a tree list adapter supplied by a shared
 * widget package. The superclass owns the node list and the expand state, and asks getConvertView
 * for each visible node. Each row shows an optional icon, the node name and a capped member count.
 * The count area can be tapped to report its node through a listener.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadania.component.widget.treelist.ATreeMapListViewAdapter;
import com.quadania.tw.R;
import com.quadania.tw.model.OrgGroupNode;

import java.util.List;

public class OrgGroupTreeAdapter extends ATreeMapListViewAdapter<OrgGroupNode> {
	/**
	 * Declared reflection exceptions come from the superclass constructor and propagate to the
	 * caller.
	 */
	public OrgGroupTreeAdapter(ListView mTree, Context context, List<OrgGroupNode> datas, int defaultExpandLevel) throws IllegalArgumentException, IllegalAccessException {
		super(mTree, context, datas, defaultExpandLevel);
	}

	public OrgGroupTreeAdapter(ListView mTree, Context context) throws IllegalArgumentException, IllegalAccessException {
		// 默认只展开1层
		super(mTree, context, null, 1);
	}

	/**
	 * Wraps the superclass refresh and only prints the reflection exceptions, so callers never see
	 * a failed update.
	 */
	public void updateListData(List<OrgGroupNode> datas, int deftExpandLevel) {
		try {
			updateData(datas, deftExpandLevel);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	public void updateAllListData(List<OrgGroupNode> datas) {
		try {
			// Passes 0 as the expand level; apart from that it is the same call as updateListData.
			updateData(datas, 0);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	private OnItemDetailClickListener onItemDetailClickListener;

	public OnItemDetailClickListener getOnItemDetailClickListener() {
		return onItemDetailClickListener;
	}

	public void setOnItemDetailClickListener(OnItemDetailClickListener onItemDetailClickListener) {
		this.onItemDetailClickListener = onItemDetailClickListener;
	}

	@Override
	public View getConvertView(OrgGroupNode node, int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_org_group_node, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.icon = ((ImageView) convertView.findViewById(R.id.node_icon));
			viewHolder.name = ((TextView) convertView.findViewById(R.id.node_name));
			viewHolder.num = ((TextView) convertView.findViewById(R.id.node_empNum));
			viewHolder.layoutNum = convertView.findViewById(R.id.layoutNum);
			// Attached once per inflated row. It reads the node from the tag set on every bind
			// below, so a recycled row reports the node it currently shows.
			viewHolder.layoutNum.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					OrgGroupNode key = (OrgGroupNode) v.getTag();
					if (onItemDetailClickListener != null) {
						onItemDetailClickListener.onClick(key);
					}
				}
			});
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// An icon value of -1 means no icon. INVISIBLE keeps the icon's space, so names stay
		// aligned across rows.
		if (node.getIcon() == -1) {
			viewHolder.icon.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.icon.setVisibility(View.VISIBLE);
			viewHolder.icon.setImageResource(node.getIcon());
		}
		viewHolder.name.setText(node.getName());
		String s;
		// Counts above 200 are capped in the text: 250 shows "200+", while 200 shows "200".
		if (node.getEmpNum() > 200) {
			s = "200+";
		} else {
			s = node.getEmpNum() + "";
		}
		viewHolder.num.setText(s);
		viewHolder.layoutNum.setTag(node);
		// Sets the node's background resource on each bind, every time this row is drawn.
		node.setBackground(R.drawable.btn_white_gray_selector);
		return convertView;
	}

	private final class ViewHolder {
		ImageView icon;
		TextView name;
		TextView num;
		View layoutNum;
	}

	public static interface OnItemDetailClickListener {
		public abstract void onClick(OrgGroupNode node);
	}

}
