/*
 * Binds organisation group nodes to a ListView through the tree-list base adapter, and keeps an
 * id-to-node lookup beside it. On each data change the base adapter is updated first and the map
 * is then rebuilt from the same list. Rows are recycled through a view holder, and a tap on a
 * row's count area goes to an optional detail listener.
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

import java.util.HashMap;
import java.util.List;

public class ComOrgTreeAdapter extends ATreeMapListViewAdapter<OrgGroupNode>
{
	/**
	 * Maps node id to node and is rebuilt in full by updateMap; with duplicate ids the later node
	 * in the list wins, because put overwrites.
	 */
	private HashMap<String, OrgGroupNode> mDatasMap = new HashMap<String, OrgGroupNode>();
	public ComOrgTreeAdapter(ListView tree, Context context,List<OrgGroupNode> datas,int defaultExpandLevel) throws IllegalArgumentException, IllegalAccessException
	{
		super(tree, context, datas, defaultExpandLevel);
		// Filled only after the base class has taken the list, so the map matches the data the
		// tree was built from.
		updateMap(datas);
	}
	
	public ComOrgTreeAdapter(ListView tree,Context context)throws IllegalArgumentException, IllegalAccessException
	{
        // Starts with no data and an expand level of 1; the lookup map stays empty until
        // updateListData or updateAllListData supplies nodes.
        super(tree, context, null, 1);
	}
	
	private void updateMap(List<OrgGroupNode> datas)
	{
		
		// Cleared before refilling so nodes from an earlier list never remain; a null list leaves
		// the map empty.
		mDatasMap.clear();
		if(datas != null)
		{
			for(OrgGroupNode n : datas)
			{
				mDatasMap.put(n.getId(), n);
			}
		}
	}
	public OrgGroupNode getOrgNode(String id)
	{
		// Returns null for any id not in the most recent list.
		return mDatasMap == null ? null : mDatasMap.get(id);
	}
	
	public void updateListData(List<OrgGroupNode> datas,int defaultExpandLevel)
	{
		// Reflection errors from the base update are only printed, and the map is rebuilt from the
		// new list either way.
		try {
			updateData(datas, defaultExpandLevel);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		updateMap(datas);
	}
	
	public void updateAllListData(List<OrgGroupNode> datas)
	{
		try {
			// Same as updateListData, but always passes an expand level of 0.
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
            View convertView, ViewGroup parent)
    {
    	ViewHolder viewHolder = null;
        if (convertView == null)
        {
        	convertView = mInflater.inflate(R.layout.list_item_com_org_node, parent,false);
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) convertView
                    .findViewById(R.id.node_icon);
            viewHolder.name = (TextView) convertView
                    .findViewById(R.id.node_name);
            viewHolder.num = (TextView) convertView
                    .findViewById(R.id.node_empNum);
            
            viewHolder.layoutNum = convertView.findViewById(R.id.layoutNum);
            // Attached once per inflated row; it reads the node from the view's tag instead of
            // capturing one, because the row is reused for other positions.
            viewHolder.layoutNum.setOnClickListener(new View.OnClickListener()
            {
				@Override
				public void onClick(View v) 
				{
					OrgGroupNode node = (OrgGroupNode)v.getTag();
					// With no listener set, taps on the count area do nothing.
					if(onItemDetailClickListener != null)
					{
						onItemDetailClickListener.onClick(node);
					}
				}
			});
            
            convertView.setTag(viewHolder);
        } else
        {
        	viewHolder = (ViewHolder) convertView.getTag();
        }

        // An icon value of -1 hides the icon with INVISIBLE, so it keeps its space and names stay
        // aligned across rows.
        if (node.getIcon() == -1)
        {
        	viewHolder.icon.setVisibility(View.INVISIBLE);
        } else
        {
        	viewHolder.icon.setVisibility(View.VISIBLE);
        	viewHolder.icon.setImageResource(node.getIcon());
        }

        
        viewHolder.name.setText(node.getName());
        // Counts above 200 are capped in the label: 201 shows "200+", while 200 shows "200".
        String numText = node.getEmpNum() > 200 ? "200+" : node.getEmpNum() + "";
        
        viewHolder.num.setText(numText);
        // Re-tagged on every bind so the click handler reports the node now shown, not the one the
        // row was first created for.
        viewHolder.layoutNum.setTag(node);
        
        node.setBackground(R.drawable.list_item_selector);
        return convertView;
    }

    private final class ViewHolder
    {
        ImageView icon;
        TextView name;
        TextView num;
        View layoutNum;
    }

    public interface OnItemDetailClickListener
    {
    	public void onClick(OrgGroupNode node);
    }
    
    private OnItemDetailClickListener onItemDetailClickListener;

	public OnItemDetailClickListener getOnItemDetailClickListener() 
	{
		return onItemDetailClickListener;
	}

	public void setOnItemDetailClickListener(OnItemDetailClickListener onItemDetailClickListener) 
	{
		this.onItemDetailClickListener = onItemDetailClickListener;
	}
    
    
    
}
