/*
 * Turns a flat list of annotated objects into an expandable tree shown in a ListView. initData
 * reads id, parent id and label from each object's annotated fields into Node objects. It places
 * parentless nodes in the visible list mNodes at the given root level and files every other node
 * under its parent id in mTreeMap, then walks down from each root to set levels and icons. A row
 * click calls expandOrCollapse, which inserts or removes that row's descendants in mNodes, and
 * then hands the subclass's object from getTNode to the listener. Subclasses build each row in
 * getConvertView, and getView adds indentation by level and the node's background.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.quadania.component.widget.treelist.Node;
import com.quadania.component.widget.treelist.TreeNodeId;
import com.quadania.component.widget.treelist.TreeNodeLabel;
import com.quadania.component.widget.treelist.TreeNodePid;
import com.quadania.tw.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 树形列表，子节点缓存用HashMap存储
 */
public abstract class MyFileTreeMapAdapter<T> extends BaseAdapter {
    protected Context mContext;
    /**
     * 存储所有可见的Node
     */
    protected List<Node> mNodes;
    protected LayoutInflater mInflater;
    /**
     * 存储所有的Node
     */
    protected List<Node> mAllNodes;
    /**
     * 将Node的id作为key，该Node的所有下级Node作为value缓存起来
     */
    protected Map<Object, ArrayList<Node>> mTreeMap;

    /**
     * 节点点击监听接口
     */
    public interface OnTreeNodeClickListener<T> {
        /**
         * t is the subclass's object for the clicked node; childCount is the number of direct
         * children reported by expandOrCollapse, 0 for a row without children.
         */
        void onClick(T t, int position, int childCount);
    }

    private OnTreeNodeClickListener<T> onTreeNodeClickListener;

    public void setOnTreeNodeClickListener(OnTreeNodeClickListener<T> onTreeNodeClickListener) {
        this.onTreeNodeClickListener = onTreeNodeClickListener;
    }

    public MyFileTreeMapAdapter(ListView mTree, Context context, List<T> datas,
            int defaultExpandLevel) throws IllegalArgumentException, IllegalAccessException {
        mContext = context;
        // initData runs before the inflater exists, which works because it builds nodes only and
        // inflates nothing.
        initData(datas, defaultExpandLevel);
        mInflater = LayoutInflater.from(context);

        mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggling runs first. Expansion inserts rows after position and collapse removes
                // only the node's descendants, so mNodes.get(position) below still yields the
                // clicked node.
                int child = expandOrCollapse(position);
                if (onTreeNodeClickListener != null) {
                    T t = getTNode(mNodes.get(position).getId());
                    onTreeNodeClickListener.onClick(t, position, child);
                }
            }
        });
    }

    /**
     * 初始化数据,将所有的树形结构列表数据转换成正常显示的数据（带层次关系）
     *
     * @param datas              待转换的树形结构列表数据
     * @param defaultExpandLevel 根节点的层次
     */
    private void initData(List<T> datas, int defaultExpandLevel)
            throws IllegalArgumentException, IllegalAccessException {
        // A fresh map drops the old parent-child links on every call. When datas is null the
        // method stops after this, leaving mTreeMap empty while mNodes keeps its previous list
        // (null on the first call).
        mTreeMap = new HashMap<>();
        mAllNodes = convetData2NodeList(datas);
        if (mAllNodes != null) {
            //存储要显示的节点
            mNodes = new ArrayList<>();
            for (int i = 0; i < mAllNodes.size(); i++) {
                Node n = mAllNodes.get(i);
                // Only a null parent id marks a root; any other value, an empty string included,
                // files the node as a child of that value. A node whose parent id matches no node
                // stays in mTreeMap but is never reached from a root, so it is never shown.
                Object parent = n.getpId();
                if (parent == null) {//如果父节点ID为null,则将该节点添加入到显示列表，并设置其层次关系
                    //加入到根节点列表
                    n.setLevel(defaultExpandLevel);
                    mNodes.add(n);
                } else {
                    //将该节点包含到mTreeMap中
                    ArrayList<Node> childs = mTreeMap.get(parent);
                    if (childs == null) {//如果父节点对应的ArrayList不存在则创建,否则不需创建
                        childs = new ArrayList<>();
                        mTreeMap.put(parent, childs);
                    }
                    // Children keep their order from datas, which is the order expansion shows
                    // them in.
                    childs.add(n);
                }
            }
            //设置每个节点的层次关系和图标
            for (Node n : mNodes) {
                // Levels are set for whole subtrees here, even below collapsed nodes, so rows
                // inserted by a later expansion already carry the right indentation. With root
                // level 1, a grandchild gets level 3.
                recursionLevelAndIcon(n);
            }
        }
    }

    /**
     * 递归设置节点的层次关系和图标,如果未发现是父节点，则返回false，否则返回true
     */
    private boolean recursionLevelAndIcon(Node parent) {
        // Returns true when the node has an entry in mTreeMap, which means at least one child,
        // since a list is created only when a child is added.
        boolean b = false;
        if (parent != null) {
            //set icon
            ArrayList<Node> childs = mTreeMap.get(parent.getId());
            if (!isArrayEmpty(childs) && parent.isExpand()) {//父节点且父节点界面可见
                parent.setIcon(R.drawable.tree_ec);
            } else if (!isArrayEmpty(childs) && !parent.isExpand()) {//父节点不可见
                parent.setIcon(R.drawable.tree_ex);
            } else {//既不是父节点，也不是书节点
                // -1 marks a leaf; getConvertView implementations can test for it to hide the
                // icon.
                parent.setIcon(-1);
            }
            if (childs != null) {//仅仅当childs不为null时才进行遍历赋值
                //将层等设置为父节点的层+1
                for (Node n : childs) {
                    n.setLevel(parent.getLevel() + 1);
                    recursionLevelAndIcon(n);//递归设置层次关系和图标
                }
                b = true;
            }
        }
        return b;
    }

    /**
     * 判断子节点数组是否为空，如果为空则返回true，否则返回false
     */
    private boolean isArrayEmpty(ArrayList<Node> nodes) {
        return nodes == null || nodes.isEmpty();
    }

    /**
     * 将树形结构数据转换成平面显示的列表数据
     *
     * @param datas 须要转换的树形结构列表数据
     *
     * @return 节点列表
     */
    private static <T> List<Node> convetData2NodeList(List<T> datas)
            throws IllegalArgumentException, IllegalAccessException {
        List<Node> nodes = null;

        if (datas == null) {
            return null;
        }

        nodes = new ArrayList<>();
        for (T t : datas) {
            Object id = null;
            Object pid = null;
            String label = null;
            Class<? extends Object> clazz = t.getClass();
            // Only the runtime class's own declared fields are searched, so annotated fields
            // inherited from a superclass are not found and their values stay null.
            Field[] declaredFields = clazz.getDeclaredFields();
            for (Field f : declaredFields) {
                if (f.getAnnotation(TreeNodeId.class) != null) {//获取当前对象id注解对应的字段对应的值
                    f.setAccessible(true);
                    id = f.get(t);
                }
                if (f.getAnnotation(TreeNodePid.class) != null) {//获取当前对象的父节点的字段对应的值
                    f.setAccessible(true);
                    pid = f.get(t);
                }
                if (f.getAnnotation(TreeNodeLabel.class) != null) {//获取当前对象label注解对应的字段对应的值
                    f.setAccessible(true);
                    // The label field must hold a String; any other type throws ClassCastException
                    // here.
                    label = (String) f.get(t);
                }
                // Scanning stops once all three values are found. A root's parent id is null, so
                // every field of a root is scanned.
                if (id != null && pid != null && label != null) {
                    break;
                }
            }
            // new Node实例化
            Node node = new Node(id, pid, label);
            nodes.add(node);
        }

        return nodes;
    }

    public void updateData(List<T> datas, int defaultExpandLevel)
            throws IllegalArgumentException, IllegalAccessException {
        initData(datas, defaultExpandLevel);
        // 折叠到mNodes初始显示状态
        expandOrCollapse(0);
        notifyDataSetChanged();
    }

    /**
     * 相应ListView的点击事件
     * 展开或关闭某节点.
     *
     * @param position 被点击的位置
     *
     * @return 该节点的子节点数
     */
    public int expandOrCollapse(int position) {
        // Counts direct children, not rows added: expanding a node with 3 children, one of them
        // already expanded with 2 of its own, inserts 5 rows and returns 3.
        int child = 0;
        if (mNodes == null || mNodes.size() == 0) {
            return child;
        }
        // position must lie within mNodes, or get throws IndexOutOfBoundsException.
        Node n = mNodes.get(position);
        if (n != null) {// 排除传入参数错误异常
            //如果mTreeMap中包含该key，则获取子节点数组，否则返回
            ArrayList<Node> childs = mTreeMap.get(n.getId());
            // A node has a map entry only if it has at least one child, so leaves change nothing
            // and return 0.
            if (childs != null) {//如果存在子节点
                n.setExpand(!n.isExpand());
                //set icon
                if (!isArrayEmpty(childs) && n.isExpand()) {//父节点且父节点界面可见
                    n.setIcon(R.drawable.tree_ec);
                } else if (!isArrayEmpty(childs) && !n.isExpand()) {//父节点不可见
                    n.setIcon(R.drawable.tree_ex);
                } else {//既不是父节点，也不是书节点
                    n.setIcon(-1);
                }
                if (n.isExpand()) {//如果该节点是展开状态,则展开节点
                    List<Node> container = new ArrayList<>();
                    expandNodes(container, n);
                    mNodes.addAll(position + 1, container);
                } else {//否则折叠该节点
                    collapseNodes(mNodes, n);
                }
                notifyDataSetChanged();
                child = childs.size();
            }
        }
        return child;
    }

    /**
     * 展开节点
     *
     * @param container 容器
     * @param parent    父节点
     */
    private void expandNodes(List<Node> container, Node parent) {
        // Depth-first, each child followed by its own visible descendants. Children's expanded
        // flags survive a collapse, so reopening a parent restores the branches that were open
        // beneath it.
        ArrayList<Node> childs = mTreeMap.get(parent.getId());
        if (childs != null) {
            Node n;
            for (int i = 0; i < childs.size(); i++) {
                n = childs.get(i);
                container.add(n);
                if (n.isExpand()) {
                    expandNodes(container, n);
                }
            }
        }
    }

    /**
     * 折叠节点
     *
     * @param container 容器
     * @param parent    父节点
     */
    private void collapseNodes(List<Node> container, Node parent) {
        ArrayList<Node> childs = mTreeMap.get(parent.getId());
        if (childs != null) {
            //移除父节点包含的所有子节点
            container.removeAll(childs);
            Node n;
            for (int i = 0; i < childs.size(); i++) {
                n = childs.get(i);
                if (n.isExpand()) {
                    collapseNodes(container, n);
                }
            }
        }
    }

    /**
     * 获取节点总数
     */
    @Override
    public int getCount() {
        return mNodes == null ? 0 : mNodes.size();
    }

    /**
     * 获取某个节点
     */
    @Override
    public Object getItem(int position) {
        // Returns the Node, not the subclass's object; getTNode maps a node id to that object.
        return mNodes.get(position);
    }

    /**
     * 获取项的id
     */
    @Override
    public long getItemId(int position) {
        // The row id is its position, so ids shift whenever rows are inserted or removed above.
        return position;
    }

    /**
     * 获取itemView
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Node node = mNodes.get(position);//获取位置对应的节点
        //缓存转换ConvertView,含层次关系缩进
        convertView = getConvertView(node, position, convertView, parent);
        //设置该节点行的左边缩进
        convertView.setPadding(node.getLevel() * 30, 0, 0, 0);
        //设置item可见区域的背景
        if (node.getBackground() != 0) {
            convertView.setBackgroundResource(node.getBackground());//设置节点的背景
        }
        return convertView;
    }

    /**
     * 转化ConvertView,让调用者自定义
     *
     * @param node         位置对应的节点
     * @param position     即node在整个树中的位置，不是节点层次关系
     */
    public abstract View getConvertView(Node node, int position,
            View convertView, ViewGroup viewGroup);

    /**
     * 由子类实现，返回形参key对应的T对象
     */
    protected abstract T getTNode(Object key);
}
