package com.quadania.component.widget.treelist;

/**
 * A data object that is its own tree node: subclasses give id, parent id and label (INode), this
 * class keeps the display state the tree adapter sets (level, expanded, icon, background).
 */
public abstract class TreeNode implements INode {

	/** 当前层级 */
	private int level;
	/** 是否展开 */
	private boolean isExpand = false;
	/** 图标, -1 表示没有子节点不显示 */
	private int icon = -1;
	/** 背景资源, 0 表示不设置 */
	private int background;

	/**
	 * 是否是 n 的上一级
	 */
	public abstract boolean isParentOf(TreeNode n);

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
