/*
 * Finds descendants of a node in a flat list of OrgGroupNode entries linked by parent ID.
 * getChilds returns only direct children. getAllChilds and getAllChildIds walk the tree
 * depth-first through the recursive search methods, collecting either nodes or their IDs.
 */
package com.quadania.tw.helper;

import com.quadania.tw.model.OrgGroupNode;

import java.util.ArrayList;
import java.util.List;

public class ComOrgHelper {
    public static List<OrgGroupNode> getChilds(List<OrgGroupNode> container, OrgGroupNode node){
        // A null or empty list gives null, while a list with no matching children gives an empty
        // list. The other two public methods behave the same way.
        if(null==container || container.isEmpty()){
            return null;
        }

        ArrayList<OrgGroupNode> childs = new ArrayList<>();
        for(OrgGroupNode tmp : container){
            if(node.getId().equals(tmp.getParentID())){
                childs.add(tmp);
            }
        }

        return childs;
    }

    public static List<OrgGroupNode> getAllChilds(List<OrgGroupNode> all, OrgGroupNode node){
        if(null==all || all.isEmpty()){
            return null;
        }
        ArrayList<OrgGroupNode> childs = new ArrayList<>();
        searchNode(childs, all, node);

        return childs;
    }

    private static void searchNode(List<OrgGroupNode> container, List<OrgGroupNode> all, OrgGroupNode node){
        for(OrgGroupNode tmp : all){
            // Each child is added before its own children are searched, and the contains check
            // lists a node once. For example, with the list [B, C, D] where A is the parent of B
            // and D and B is the parent of C, searching from A yields B, C, D.
            if (node.getId().equals(tmp.getParentID())){
                if(!container.contains(tmp)){
                    container.add(tmp);
                }
                searchNode(container, all, tmp);
            }
        }
    }

    public static List<String> getAllChildIds(List<OrgGroupNode> all, OrgGroupNode node){
        if(null==all || all.isEmpty()){
            return null;
        }
        ArrayList<String> childs = new ArrayList<>();
        searchNodeIds(childs, all, node);

        return childs;
    }

    private static void searchNodeIds(List<String> container, List<OrgGroupNode> all, OrgGroupNode node){
        for(OrgGroupNode tmp : all){
            if (node.getId().equals(tmp.getParentID())){
                if(!container.contains(tmp.getId())){
                    container.add(tmp.getId());
                }
                searchNodeIds(container, all, tmp);
            }
        }
    }

}
