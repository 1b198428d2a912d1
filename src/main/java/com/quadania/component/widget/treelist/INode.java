package com.quadania.component.widget.treelist;

/**
 * getPid holds the parent's getId value, linking each node to its parent.
 */
public interface INode {
	
	/**
	 * 节点唯一标示
	 * @return
	 */
	Object getId();
	/**
	 * 用于显示树节点
	 * @return
	 */
	String getLable();
	/**
	 * 父节点的唯一标示
	 * @return
	 */
	Object getPid();
}
