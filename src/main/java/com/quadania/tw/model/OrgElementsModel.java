/*
 * Groups an organization node with its context: a list of ancestor nodes, the node itself, and a
 * list of child nodes, all of type OrgGroupNode. writeToParcel writes the ancestors, the node and
 * the children in that order. The private Parcel constructor reads them back in the same order,
 * using OrgGroupNode.CREATOR for the two lists.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:自定义组织结构元素
 */
public class OrgElementsModel implements Parcelable {
    /**
     * 组织父级节点遍历集合(list.get(0)特指当前节点的上级节点)
     */
    private List<OrgGroupNode> parentNodes;
    /**
     * 当前组织节点
     */
    private OrgGroupNode node;
    /**
     * 当前组织所有的子组织
     */
    private List<OrgGroupNode> allChildList;

    public OrgElementsModel() {
    }

    public List<OrgGroupNode> getParentNodes() {
        return parentNodes;
    }

    public void setParentNodes(List<OrgGroupNode> parentNodes) {
        this.parentNodes = parentNodes;
    }

    public OrgGroupNode getNode() {
        return node;
    }

    public void setNode(OrgGroupNode node) {
        this.node = node;
    }

    public List<OrgGroupNode> getAllChildList() {
        return allChildList;
    }

    public void setAllChildList(List<OrgGroupNode> allChildList) {
        this.allChildList = allChildList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList stores the list length and then each node's own parcel data. Only
        // OrgGroupNode items can be read back through OrgGroupNode.CREATOR.
        dest.writeTypedList(parentNodes);
        // writeParcelable records the node's class name before its data, so the reader can find
        // the class again. A null node is written as null and read back as null.
        dest.writeParcelable(node, flags);
        dest.writeTypedList(allChildList);
    }

    private OrgElementsModel(Parcel in) {
        // Fresh ArrayLists are made before reading, so after unparceling both lists are non-null
        // ArrayLists.
        parentNodes = new ArrayList<>();
        in.readTypedList(parentNodes, OrgGroupNode.CREATOR);
        // readParcelable finds the node's class by the stored name, using the class loader passed
        // in here.
        node = in.readParcelable(OrgGroupModel.class.getClassLoader());
        allChildList = new ArrayList<>();
        in.readTypedList(allChildList, OrgGroupNode.CREATOR);
    }

    public static final Creator<OrgElementsModel> CREATOR = new Creator<OrgElementsModel>() {
        @Override
        public OrgElementsModel createFromParcel(Parcel in) {
            return new OrgElementsModel(in);
        }

        @Override
        public OrgElementsModel[] newArray(int size) {
            return new OrgElementsModel[size];
        }
    };
}
