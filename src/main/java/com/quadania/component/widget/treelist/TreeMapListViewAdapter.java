/*
 * Shows arbitrary data objects as an expandable tree in a ListView by turning each object into a
 * Node, reading its id, parent id and label from fields marked TreeNodeId, TreeNodePid and
 * TreeNodeLabel. The Nodes are grouped by parent id in mTreeMap, roots fill the visible list
 * mNodes, and a walk from each root sets levels and icons. A row click toggles the node through
 * expandOrCollapse, which inserts or removes descendant rows, then passes the listener the data
 * object, found by id through the subclass's getTNode, with its number of direct children.
 * Subclasses build row views from Node in getConvertView.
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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class TreeMapListViewAdapter<T> extends BaseAdapter
{
	protected Context mContext;
	/**
	 * 存储所有的Node
	 */
	protected List<Node> mAllNodes;
	/**
	 * 经过整理将要显示的Node
	 */
	protected List<Node> mNodes;
	protected LayoutInflater mInflater;
	/* 存储到TreeMap
	 * 1.TreeItem的单击处理
	 * 2.根据TreeItem的位置 定位其子孙节点 高效查找
	 */
	protected Map<Object,ArrayList<Node>> mTreeMap;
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
		 * @param child 没有子节点为0
		 */
		public void onClick(T node, int position,int child);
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
	public TreeMapListViewAdapter(ListView mTree, Context context, List<T> datas,
			int defaultExpandLevel) throws IllegalArgumentException,
			IllegalAccessException
	{
		mContext = context;
		initData(datas,defaultExpandLevel);
		mInflater = LayoutInflater.from(context);
		mTree.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3)
			{
				int child = expandOrCollapse(position);
				if(onTreeNodeClickListener!=null){
					// getTNode receives the clicked Node's id, and the subclass maps it back to
					// its own data object.
					T t = getTNode(mNodes.get(position).getId());
					onTreeNodeClickListener.onClick(t, position, child);
				}
			}
		});
	}
	/**
	 * 要显⽰的Node节点数据存储到 mNodes
	 * 所有Node节点数据存储到mAllNodes
	 * @throws IllegalAccessException 
	 * @throws IllegalArgumentException 
	 */
	private void initData(List<T> datas,int defaultExpandLevel) throws IllegalArgumentException, IllegalAccessException
	{
		mTreeMap = new HashMap<Object, ArrayList<Node>>();
		// New Node objects are built on every call, so expand states from earlier data are not
		// carried over.
		mAllNodes = convetData2NodeList(datas);
		// With null datas the map is emptied but mNodes keeps its previous rows.
		if(mAllNodes!=null){
			mNodes = new ArrayList<Node>();
			for (int i = 0; i < mAllNodes.size(); i++)
			{
				Node n = mAllNodes.get(i);
				Object parent = n.getpId();
				// Items with a null parent id become the visible roots, collapsed and given
				// defaultExpandLevel as their level.
				if (parent==null)
				{
					n.setExpand(false);
					n.setLevel(defaultExpandLevel);
					mNodes.add(n);
				} else
				{
					ArrayList<Node> childs = mTreeMap.get(parent);
					if (childs == null)
					{
						childs = new ArrayList<Node>();
						mTreeMap.put(parent, childs);
					}
					childs.add(n);
				}
			}
			/* 给Node添加图标  添加树的层级  */
			for(Node n : mNodes){
				recursionLevelAndIcon(n);
			}
		}
	}
	/**
	 * 
	 *  给Node树添加层级
	 *	如果子节点为空 没有子节点 隐藏图标
	 *	如果子节点不为空  
	 *		如果展开的 则展开图标
	 *		如果没有展开 则没有展开图标
	 * @param parent
	 * @return
	 */
	private boolean recursionLevelAndIcon(Node parent){
		
		boolean hasChildren = false;
		if(parent==null){
			return hasChildren;
		}
		// Children are stored under their pid, so looking up the parent's own id finds them.
		ArrayList<Node> childs = mTreeMap.get(parent.getId());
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
			for(Node n : childs){
				// Each child gets its parent's level plus one; the pid links must not form a cycle
				// or the recursion never ends.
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
	@SuppressWarnings("rawtypes")
	private boolean isArrayEmpty(ArrayList<Node> nodes){
		
		return nodes==null||nodes.isEmpty();
	}
	/**
	 * 定义了注解，找到注释标记的对象
	 * 数据对象->Node
	 * @param datas
	 * @return
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 */
	private static <T> List<Node> convetData2NodeList(List<T> datas) throws IllegalArgumentException, IllegalAccessException{
		
		List<Node> nodes = null;
		if(datas == null){
			return nodes;
		}
		nodes = new ArrayList<Node>();
		Node node = null;
		for(T t : datas){
			Object id = null;
			Object pid = null;
			String label = null;
			Class<? extends Object> clazz = t.getClass();
			// getDeclaredFields returns only the runtime class's own fields, so annotated fields
			// inherited from a superclass are not read.
			Field[] declaredFields = clazz.getDeclaredFields();
			for(Field f : declaredFields){
				if(f.getAnnotation(TreeNodeId.class)!=null){
					// setAccessible lets private annotated fields be read.
					f.setAccessible(true);
					id = f.get(t);
				}
				if(f.getAnnotation(TreeNodePid.class)!=null){
					f.setAccessible(true);
					pid = f.get(t);
				}
				if(f.getAnnotation(TreeNodeLabel.class)!=null){
					f.setAccessible(true);
					// A label field whose value is not a String throws ClassCastException here.
					label = (String) f.get(t);
				}
				// For roots the pid stays null, so every field is scanned; if two fields carry the
				// same annotation, the later one wins unless this break came first.
				if(id!=null&&pid!=null&&label!=null){
					break;
				}
			}
			// Any value whose annotation is missing stays null, and a null pid makes the item a
			// root.
			node = new Node(id,pid,label);
			nodes.add(node);
		}
		return nodes;
		
	}
	public void updateData(List<T> datas,int defaultExpandLevel) throws IllegalArgumentException, IllegalAccessException{
		initData(datas,defaultExpandLevel);
		// A refresh follows because the visible list was rebuilt.
		notifyDataSetChanged();
	}
	/**
	 * 
	 * @param position
	 * @return 下级子item个数
	 */
	public int expandOrCollapse(int position)
	{
		Node n = mNodes.get(position);
		if (n != null)
		{// 排除传入参数错误异常
			ArrayList<Node> childs = mTreeMap.get(n.getId());
			if(childs==null){
				return 0;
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
				List<Node> container = new ArrayList<Node>();
				expandNodes(container,n);
				
				mNodes.addAll(position + 1, container);
			}else{
				collapseNodes(mNodes,n);
			}
			
			/* 刷新界面 */
			notifyDataSetChanged();
			// Counts direct children only: for A with A1 (expanded, holding A1a) and A2 it returns
			// 2 while three rows were inserted.
			return childs.size();
		}
		return 0;
	}
	

	
	/**
	 * 展开parent 递归展开子孙节点
	 * @param parent
	 */
	private void expandNodes(List<Node> container,Node parent){
		ArrayList<Node> childs = mTreeMap.get(parent.getId());
		if(childs!=null){
			for(int i=0;i<childs.size();i++){
				Node n = childs.get(i);
				container.add(n);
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
	private void collapseNodes(List<Node> container,Node parent){
		ArrayList<Node> childs = mTreeMap.get(parent.getId());
		if(childs!=null){
			// Removes every row equal to a direct child, then recurses only into expanded
			// children, since only they have visible descendants.
			container.removeAll(childs);
			for(int i=0;i<childs.size();i++){
				Node n = childs.get(i);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{		
		Node node = mNodes.get(position);
		View view = getConvertView(node, position, convertView, parent);
		/* 设置缩进布局 */
		view.setPadding(node.getLevel() *30, 0, 0, 0);
		
		if(node.getBackground()!=0){
			view.setBackgroundResource(node.getBackground());
		}
		
		return view;
		
	}
	
	/**
	 * Padding and background are applied after this returns, overriding what the subclass set on
	 * the view.
	 */
	public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);
	/**
	 * Despite the parameter name, it is passed a node's own id.
	 */
	protected abstract T getTNode(Object pid);

}
