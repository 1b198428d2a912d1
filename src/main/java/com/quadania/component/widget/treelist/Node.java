package com.quadania.component.widget.treelist;

/**
 * Tree node built from the annotated fields of a data object (TreeNodeId, TreeNodePid,
 * TreeNodeLabel), with the display state the adapter sets.
 */
public class Node {

	private Object id;
	/** 父节点id, null 表示根节点 */
	private Object pId;
	private String name;
	/** 当前层级 */
	private int level;
	/** 是否展开 */
	private boolean isExpand = false;
	/** 图标, -1 表示没有子节点不显示 */
	private int icon = -1;
	/** 背景资源, 0 表示不设置 */
	private int background;

	public Node(Object id, Object pId, String name) {
		this.id = id;
		this.pId = pId;
		this.name = name;
	}

	public Object getId() {
		return id;
	}

	public Object getpId() {
		return pId;
	}

	public String getName() {
		return name;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public boolean isExpand() {
		return isExpand;
	}

	public void setExpand(boolean isExpand) {
		this.isExpand = isExpand;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public int getBackground() {
		return background;
	}

	public void setBackground(int background) {
		this.background = background;
	}
}
