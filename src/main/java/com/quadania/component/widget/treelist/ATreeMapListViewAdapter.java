/*
 * Shows a tree of TreeNode items as a flat ListView list, keeping every node in mAllNodes and only
 * the visible rows, in display order, in mNodes. initData groups nodes by parent id in mTreeMap,
 * puts parentless nodes into mNodes as collapsed roots, then walks down from each root to set
 * levels and icons. A row click calls expandOrCollapse, which splices the node's visible
 * descendants into mNodes or removes them and refreshes the list, then reports the node and its
 * direct children to the optional listener. getView leaves row building to the subclass and
 * indents each row by its level.
 */
package com.quadania.component.widget.treelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.quadania.component.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ATreeMapListViewAdapter<T extends TreeNode> extends BaseAdapter
{
	protected Context mContext;
	/**
	 * 存储所有的Node
	 */
	protected List<T> mAllNodes;
	/**
	 * 经过整理将要显示的Node
	 */
	protected List<T> mNodes;
	protected LayoutInflater mInflater;
	/* 存储到TreeMap
	 * 1.TreeItem的单击处理
	 * 2.根据TreeItem的位置 定位其子孙节点 高效查找
	 */
	protected Map<Object,ArrayList<T>> mTreeMap;
	private OnTreeNodeClickListener<T> onTreeNodeClickListener;
	
	public void setOnTreeNodeClickListener(OnTreeNodeClickListener<T> onTreeNodeClickListener) {
		this.onTreeNodeClickListener = onTreeNodeClickListener;
	}
	public interface OnTreeNodeClickListener<T>
	{
		/**
		 * 
		 * @param node
		 * @param position 点击位置
		 * @param childs 没有子节点为null
		 */
		public void onClick(T node, int position,List<T> childs);
	}
	
	/**
	 * 
	 * @param mTree
	 * @param context
	 * @param datas 生成树的数据
	 * @param defaultExpandLevel 展开的层级
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 */
	public ATreeMapListViewAdapter(ListView mTree, Context context, List<T> datas,
			int defaultExpandLevel) throws IllegalArgumentException,
			IllegalAccessException
	{
		mContext = context;
		initData(datas,defaultExpandLevel);
		mInflater = LayoutInflater.from(context);
		mTree.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3)
			{
				// Toggling first is safe for the lookup below, because rows are only inserted or
				// removed after position, so mNodes.get(position) is still the clicked node.
				List<T> childs = expandOrCollapse(position);
				if(onTreeNodeClickListener!=null){
					T t = mNodes.get(position);
					onTreeNodeClickListener.onClick(t, position, childs);
				}
			}
		});
	}
	
	@Override
	public boolean isEmpty() {
		// Emptiness is judged on all nodes, while getCount counts only the visible rows.
		return mAllNodes==null||mAllNodes.isEmpty();
	}
	/**
	 * 要显⽰的Node节点数据存储到 mNodes
	 * 所有Node节点数据存储到mAllNodes
	 * @throws IllegalAccessException 
	 * @throws IllegalArgumentException 
	 */
	private void initData(List<T> datas,int defaultExpandLevel) throws IllegalArgumentException, IllegalAccessException
	{
		// The map is rebuilt on each call and keyed by parent id, so lookups depend on the ids'
		// equals and hashCode. With null datas, mNodes keeps its previous rows.
		mTreeMap = new HashMap<Object, ArrayList<T>>();
		mAllNodes = datas;
		if(mAllNodes!=null){
			mNodes = new ArrayList<T>();
			for (int i = 0; i < mAllNodes.size(); i++)
			{
				T n = mAllNodes.get(i);
				Object parent = n.getPid();
				// Only parentless nodes are visible at first; they start collapsed, while
				// descendants keep whatever expand flag they already carry.
				if (parent==null)
				{
					n.setExpand(false);
					n.setLevel(defaultExpandLevel);
					mNodes.add(n);
				} else
				{
					ArrayList<T> childs = mTreeMap.get(parent);
					if (childs == null)
					{
						childs = new ArrayList<T>();
						mTreeMap.put(parent, childs);
					}
					childs.add(n);
				}
			}
			/* 给Node添加图标  添加树的层级  */
			for(T n : mNodes){
				recursionLevelAndIcon(n);
			}
		}
	}
	/**
	 *  给Node树添加层级
	 *	如果子节点为空 没有子节点 隐藏图标
	 *	如果子节点不为空  
	 *		如果展开的 则展开图标
	 *		如果没有展开 则没有展开图标
	 * @param parent
	 * @return
	 */
	private boolean recursionLevelAndIcon(T parent){
		
		boolean hasChildren = false;
		if(parent==null){
			return hasChildren;
		}
		ArrayList<T> childs = mTreeMap.get(parent.getId());
		/* 设置图标 */
		if(isArrayEmpty(childs)==false && parent.isExpand()){
			parent.setIcon(R.drawable.tree_ec);
		}else if(isArrayEmpty(childs)==false && parent.isExpand()==false){
			parent.setIcon(R.drawable.tree_ex);
		}else{
			parent.setIcon(-1);
		}
		/* 设置层级数 */
		if(childs!=null){
			for(T n : childs){
				// Root at level 0 gives children level 1 and grandchildren level 2; the pid links
				// must form no cycle, since recursion stops only at nodes without children.
				n.setLevel(parent.getLevel()+1);
				recursionLevelAndIcon(n);
			}
			hasChildren = true;
		}
		return hasChildren;
	}
	/**
	 * 列表是否为空
	 * @param nodes
	 * @return
	 */
	@SuppressWarnings({ "rawtypes" })
	private boolean isArrayEmpty(ArrayList<T> nodes){
		
		return nodes==null||nodes.isEmpty();
	}
	public void updateData(List<T> datas,int defaultExpandLevel) throws IllegalArgumentException, IllegalAccessException{
		initData(datas,defaultExpandLevel);
	}
	/**
	 * 
	 * @param position
	 * @return 下级子节点列表，没有子节点为null
	 */
	public List<T> expandOrCollapse(int position)
	{
		// position must be a valid index into mNodes.
		T n = mNodes.get(position);
		if (n != null)
		{// 排除传入参数错误异常
			ArrayList<T> childs = mTreeMap.get(n.getId());
			// A leaf returns null without changing state or refreshing the list.
			if(childs==null){
				return null;
			}
			final boolean isExpand = !n.isExpand();
			n.setExpand(isExpand);
			/* 设置图标 */
			if(isArrayEmpty(childs)==false && n.isExpand()){
				n.setIcon(R.drawable.tree_ec);
			}else if(isArrayEmpty(childs)==false && n.isExpand()==false){
				n.setIcon(R.drawable.tree_ex);
			}else{
				n.setIcon(-1);
			}
			if(isExpand){
				List<T> container = new ArrayList<T>();
				// Example: mNodes [A, B], A has children [A1, A2] and A1 is expanded with [A1a];
				// container becomes [A1, A1a, A2] and mNodes becomes [A, A1, A1a, A2, B].
				expandNodes(container,n);
				mNodes.addAll(position + 1, container);
			}else{
				collapseNodes(mNodes,n);
			}
			notifyDataSetChanged();
			return childs;
		}
		return null;
	}
	/**
	 * Returns the same list object held in mTreeMap, so changing it changes the tree.
	 */
	public ArrayList<T> getChilds(Object pid) {
		if(pid==null||mTreeMap==null)
			return null;
		return mTreeMap.get(pid);
	}

	/**
	 * 展开parent 递归展开子孙节点
	 * @param parent
	 */
	private void expandNodes(List<T> container,T parent){
		ArrayList<T> childs = mTreeMap.get(parent.getId());
		if(childs!=null){
			for(int i=0;i<childs.size();i++){
				T n = childs.get(i);
				container.add(n);
				// Collapsed children are added but their subtrees are skipped, and their own
				// expand flags are kept for later.
				if(n.isExpand()){
					expandNodes(container,n);
				}
			}
		}
	}
	/**
	 * 收起parent 递归关闭所有子孙节点
	 * @param parent
	 */
	private void collapseNodes(List<T> container,T parent){
		ArrayList<T> childs = mTreeMap.get(parent.getId());
		if(childs!=null){
			// removeAll drops every element equal to a direct child; only expanded children have
			// descendants in the list, so only they are recursed into.
			container.removeAll(childs);
			for(int i=0;i<childs.size();i++){
				T n = childs.get(i);
				if(n.isExpand()){
					collapseNodes(container,n);
				}
			}
		}
	}
	

	@Override
	public int getCount()
	{
		return mNodes==null?0:mNodes.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mNodes.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is the row position, so it changes whenever rows are inserted or removed above.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{		
		T node = mNodes.get(position);
		View view = getConvertView(node, position, convertView, parent);
		/* 设置缩进布局 */
		view.setPadding(node.getLevel() *30, 0, 0, 0);
		
		// A background of 0 leaves the row's existing background untouched.
		if(node.getBackground()!=0){
			view.setBackgroundResource(node.getBackground());
		}
		
		return view;
		
	}
	
	public abstract View getConvertView(T node, int position, View convertView, ViewGroup parent);

}
