/*
 * Models an organization unit as a node for the treelist widget. It extends TreeNode, supplies id,
 * parent id and label through getId, getPid and getLable, and checks parenthood by comparing
 * another node's parent id with its own id. It also carries headcount, a leaf flag, an order code,
 * a mnemonic, a code and an external-group flag. The copy constructor, the Parcel constructor and
 * writeToParcel handle only the nine fields declared here, and the Parcel pair uses one fixed
 * order. equals and hashCode depend only on id.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.quadania.component.widget.treelist.TreeNode;
import com.quadania.component.widget.treelist.TreeNodeId;
import com.quadania.component.widget.treelist.TreeNodeLabel;
import com.quadania.component.widget.treelist.TreeNodePid;

/**
 * Description:自定义组织结构
 */
public class OrgGroupNode extends TreeNode implements Parcelable {
    /**
     * 组织id
     */
    @TreeNodeId
    private String id;
    /**
     * 上级组织id
     */
    @TreeNodePid
    private String parentID;
    /**
     * 组织名称
     */
    @TreeNodeLabel
    private String name;
    /**
     * 组织人数
     */
    private int empNum;
    /**
     * 组织是否为最底层 1表底层 0表还有子类
     */
    private int isLeaf;
    /**
     * 排序码
     */
    private String orderCode;
    /**
     * 汉语拼音
     */
    private String mnemonic;
    /**
     * 代码
     */
    private String code;
    /**
     * 是否是外部编组
     */
    private int isExOfficialGroup;

    /**
     * Leaves all nine fields at their defaults, so id and parentID start out null.
     */
    public OrgGroupNode() {
    }

    /**
     * 是否是上一级
     *
     * @param n
     * @return
     */
    @Override
    public boolean isParentOf(TreeNode n) {
        // The result stays false unless every check below passes, so a null argument gives false.
        boolean isParent = false;
        if (n != null) {
            // getPid returns an Object, so it is compared with equals. For example, this id "A"
            // and n's parent id "A" give true. Because np is the receiver, a null id on this node
            // gives false instead of throwing.
            Object np = n.getPid();
            if (np != null && np.equals(this.id)) {
                isParent = true;
            }
        }
        return isParent;
    }
    /**
     * copy属性
     */
    public OrgGroupNode(OrgGroupNode n) {
        // Copies the nine fields declared in this class from n, which must not be null. Strings
        // are shared, but they are immutable.
        this.id = n.getId();
        this.parentID = n.getParentID();
        this.name = n.getName();
        this.empNum = n.getEmpNum();
        this.isLeaf = n.getIsLeaf();
        this.orderCode = n.getOrderCode();
        this.mnemonic = n.getMnemonic();
        this.code = n.getCode();
        this.isExOfficialGroup=n.getIsExOfficialGroup();
    }

    /**
     * Reads string, string, string, int, int, string, string, string, int, which must match
     * writeToParcel one for one.
     */
    private OrgGroupNode(Parcel source) {
        this.id = source.readString();
        this.parentID = source.readString();
        this.name = source.readString();
        this.empNum = source.readInt();
        this.isLeaf = source.readInt();
        this.orderCode = source.readString();
        this.mnemonic = source.readString();
        this.code = source.readString();
        this.isExOfficialGroup = source.readInt();
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public Object getPid() {
        return this.parentID;
    }

    @Override
    public String getLable() {
        return this.name;
    }


    public String getParentID() {
        return parentID;
    }

    public String getName() {
        return name;
    }

    public int getEmpNum() {
        return empNum;
    }

    public int getIsLeaf() {
        return isLeaf;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setParentID(String parentID) {
        this.parentID = parentID;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmpNum(int empNum) {
        this.empNum = empNum;
    }

    public void setIsLeaf(int isLeaf) {
        this.isLeaf = isLeaf;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }


    public int getIsExOfficialGroup() {
        return isExOfficialGroup;
    }

    public void setIsExOfficialGroup(int isExOfficialGroup) {
        this.isExOfficialGroup = isExOfficialGroup;
    }

    public String getMnemonic() {
        return mnemonic;
    }

    public void setMnemonic(String mnemonic) {
        this.mnemonic = mnemonic;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }


    @Override
    public boolean equals(Object o) {
        // Equal when ids match; a null id throws. hashCode follows the id.
        return o instanceof OrgGroupNode ? this.id.equals(((OrgGroupNode) o).getId()) : super.equals(o);
    }

    @Override
    public int hashCode() {
        // Hashes by id to match equals. With no id it uses the identity hash.
        return id != null ? id.hashCode() : super.hashCode();
    }

    @Override
    public String toString() {
        // The fields declared here come first, followed by TreeNode's own toString output.
        return "OrgGroupNode{" +
                "id='" + id + '\'' +
                ", parentID='" + parentID + '\'' +
                ", name='" + name + '\'' +
                ", empNum=" + empNum +
                ", isLeaf=" + isLeaf +
                ", orderCode='" + orderCode + '\'' +
                ", mnemonic='" + mnemonic + '\'' +
                ", code='" + code + '\'' +
                ", isExOfficialGroup=" + isExOfficialGroup +
                "} " + super.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the nine fields in the order the private Parcel constructor reads them. A new
        // field has to be added to both, and to the copy constructor.
        dest.writeString(id);
        dest.writeString(parentID);
        dest.writeString(name);
        dest.writeInt(empNum);
        dest.writeInt(isLeaf);
        dest.writeString(orderCode);
        dest.writeString(mnemonic);
        dest.writeString(code);
        dest.writeInt(isExOfficialGroup);
    }

    /**
     * Rebuilds nodes from a Parcel through the private constructor. OrgElementsModel uses this
     * CREATOR to read its node lists.
     */
    public static final Creator<OrgGroupNode> CREATOR = new Creator<OrgGroupNode>() {
        @Override
        public OrgGroupNode createFromParcel(Parcel in) {
            return new OrgGroupNode(in);
        }

        @Override
        public OrgGroupNode[] newArray(int size) {
            return new OrgGroupNode[size];
        }
    };
}
