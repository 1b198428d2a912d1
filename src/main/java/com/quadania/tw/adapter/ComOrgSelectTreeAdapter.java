/*
 * Shows an organization tree whose nodes can be checked in single mode (0) or multi mode (1),
 * built on the ATreeMapListViewAdapter superclass. getConvertView fills a row from its node and
 * from whether the node's id is in mCheckSet, and tapping the row's action area calls check. Nodes
 * in mForbidSet get no action area and are ignored by check. mDatasMap mirrors the latest data
 * list so getOrgNode can find a node by id.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadania.component.widget.treelist.ATreeMapListViewAdapter;
import com.quadania.tw.R;
import com.quadania.tw.model.OrgGroupNode;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ComOrgSelectTreeAdapter extends
		ATreeMapListViewAdapter<OrgGroupNode> {
	public interface OnCheckSetChangeListener {
		public void onCheckChange(OrgGroupNode node, boolean isCheck);
	}

	private HashMap<String, OrgGroupNode> mDatasMap = new HashMap<String, OrgGroupNode>();
	private OnCheckSetChangeListener onCheckSetChangeListener;
	private Set<String> mForbidSet;
	private Set<String> mCheckSet;
	private int mSelectMode;

	public ComOrgSelectTreeAdapter(ListView mTree, Context context,
			List<OrgGroupNode> datas, int defaultExpandLevel, int mode)
			throws IllegalArgumentException, IllegalAccessException {
		super(mTree, context, datas, defaultExpandLevel);
		updateMap(datas);
		mSelectMode = mode;
		mCheckSet = new HashSet<String>();
	}

	/**
	 * Starts with no data and an empty id map; getOrgNode finds nothing until one of the update
	 * methods has run.
	 */
	public ComOrgSelectTreeAdapter(ListView mTree, Context context, int mode)
			throws IllegalArgumentException, IllegalAccessException {
		super(mTree, context, null, 1);
		mSelectMode = mode;
		mCheckSet = new HashSet<String>();
	}

	/**
	 * A later node with a repeated id overwrites the earlier one in the map.
	 */
	private void updateMap(List<OrgGroupNode> datas) {
		mDatasMap.clear();
		if (datas != null) {
			for (OrgGroupNode n : datas) {
				mDatasMap.put(n.getId(), n);
			}
		}
	}

	public void setForbidSet(Set<String> forbidSet) {
		mForbidSet = forbidSet;
		notifyDataSetChanged();
	}

	/**
	 * Pre-checks the given ids on top of any already checked, without refreshing or calling the
	 * listener.
	 */
	public void setExistSet(Set<String> existSet) {
		if (existSet != null) {
			mCheckSet.addAll(existSet);
		}
	}

	public OrgGroupNode getOrgNode(String id) {
		return mDatasMap == null ? null : mDatasMap.get(id);
	}

	/**
	 * Exceptions from the superclass update are printed and swallowed, and the id map is rebuilt
	 * from the new list in either case.
	 */
	public void updateListData(List<OrgGroupNode> datas, int defaultExpandLevel) {

		try {
			updateData(datas, defaultExpandLevel);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		updateMap(datas);
	}

	public void updateAllListData(List<OrgGroupNode> datas) {
		try {
			updateData(datas, 0);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		updateMap(datas);
	}

	@Override
	public View getConvertView(OrgGroupNode node, int position,
			View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.list_item_com_org_select_node, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) convertView
					.findViewById(R.id.node_icon);
			viewHolder.name = (TextView) convertView.findViewById(R.id.node_name);
			viewHolder.check = (CheckBox) convertView.findViewById(R.id.check);
			viewHolder.actionRoot = convertView.findViewById(R.id.actionRoot);
			viewHolder.actionRoot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					OrgGroupNode node = (OrgGroupNode) view.getTag();
					check(node);
				}
			});
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// An icon value of -1 hides the icon with INVISIBLE, which keeps its space in the row.
		if (node.getIcon() == -1) {
			viewHolder.icon.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.icon.setVisibility(View.VISIBLE);
			viewHolder.icon.setImageResource(node.getIcon());
		}

		viewHolder.name.setText(node.getName());
		viewHolder.check.setChecked(mCheckSet.contains(node.getId()));

		// Reset to VISIBLE first because a recycled row may have been hidden for a forbidden node.
		viewHolder.actionRoot.setVisibility(View.VISIBLE);
		if (mForbidSet != null && mForbidSet.contains(node.getId())) {
			viewHolder.actionRoot.setVisibility(View.GONE);
		}

		viewHolder.actionRoot.setTag(node);
		node.setBackground(R.drawable.btn_white_gray_selector);

		return convertView;
	}

	public void check(OrgGroupNode node) {

		String id = node.getId();

		// In mode 0, tapping the checked node empties the set and tapping another replaces the
		// selection, so with {A} checked, tapping B leaves {B}. Any other mode leaves the set
		// unchanged, yet the listener still fires and the list refreshes. Forbidden ids skip all
		// of this.
		if (mForbidSet == null || mForbidSet != null && !mForbidSet.contains(node.getId())) {
			// mode 0 keeps at most one checked node, mode 1 toggles freely
			if (mSelectMode == 0) {
				if (mCheckSet.contains(id)) {
					mCheckSet.clear();
				} else {
					mCheckSet.clear();
					mCheckSet.add(id);
				}
			} else if (mSelectMode == 1) {
				if (mCheckSet.contains(id)) {
					mCheckSet.remove(id);
				} else {
					mCheckSet.add(id);
				}
			}

			// The listener gets the node and whether its id is in the set after the change.
			if (onCheckSetChangeListener != null) {
				onCheckSetChangeListener.onCheckChange(node,
						mCheckSet.contains(id));
			}
			notifyDataSetChanged();
		}

	}

	public Set<String> getCheckedSet() {
		return mCheckSet;
	}

	private final class ViewHolder {
		ImageView icon;
		TextView name;
		View actionRoot;
		CheckBox check;
	}

	public OnCheckSetChangeListener getOnCheckSetChangeListener() {
		return onCheckSetChangeListener;
	}

	public void setOnCheckSetChangeListener(
			OnCheckSetChangeListener onCheckSetChangeListener) {
		this.onCheckSetChangeListener = onCheckSetChangeListener;
	}

}
