/*
 * Builds a small tree of Org nodes, gives it to ATreeMapListViewAdapter over a ListView, and
 * clicks rows. The adapter shows only roots at first, inserts a clicked node's children right
 * after it, and gives each node a level and an expand icon. A second click on an open node removes
 * its whole subtree from the rows.
 */
package com.quadania.component.widget.treelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quadania.component.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** A click on a tree row expands its children below it, a second click collapses them. */
@RunWith(RobolectricTestRunner.class)
public class ATreeMapListViewAdapterTest {

    /**
     * A minimal TreeNode: a node is the parent of another when its id equals the other's pid, and
     * a null pid marks a root.
     */
    static class Org extends TreeNode {
        final String id, pid, name;

        Org(String id, String pid, String name) {
            this.id = id;
            this.pid = pid;
            this.name = name;
        }

        @Override
        public boolean isParentOf(TreeNode n) {
            return id.equals(n.getPid());
        }

        @Override
        public Object getId() {
            return id;
        }

        @Override
        public String getLable() {
            return name;
        }

        @Override
        public Object getPid() {
            return pid;
        }
    }

    @Test
    public void clickExpandsAndCollapsesANode() throws Exception {
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        // Two roots, 1 and 5; node 1 has children 2 and 3, node 2 has child 4, and node 5 has
        // none.
        List<Org> orgs = Arrays.asList(new Org("1", null, "总部"), new Org("2", "1", "研发"),
                new Org("3", "1", "销售"), new Org("4", "2", "前端"), new Org("5", null, "分部"));
        ATreeMapListViewAdapter<Org> adapter = new ATreeMapListViewAdapter<Org>(list,
                RuntimeEnvironment.getApplication(), orgs, 0) {
            @Override
            public View getConvertView(Org node, int position, View convertView, ViewGroup parent) {
                TextView v = new TextView(mContext);
                v.setText(node.getLable());
                return v;
            }
        };
        list.setAdapter(adapter);
        // Only the two roots are shown at first.
        assertEquals(2, adapter.getCount());
        assertEquals(R.drawable.tree_ex, orgs.get(0).getIcon());
        // A node with children gets tree_ex while closed; a leaf gets -1.
        assertEquals(-1, orgs.get(4).getIcon());

        list.performItemClick(null, 0, 0);
        // Clicking row 0 inserts its two children after it: 总部, 研发, 销售, 分部 makes four rows.
        assertEquals(4, adapter.getCount());
        assertEquals("研发", ((Org) adapter.getItem(1)).getLable());
        assertEquals(1, ((Org) adapter.getItem(1)).getLevel());
        // Once open, the parent's icon switches to tree_ec.
        assertEquals(R.drawable.tree_ec, orgs.get(0).getIcon());

        // Row 1 is 研发; opening it puts 前端 at row 2, level 2.
        list.performItemClick(null, 1, 1);
        assertEquals("前端", ((Org) adapter.getItem(2)).getLable());
        assertEquals(2, ((Org) adapter.getItem(2)).getLevel());

        list.performItemClick(null, 0, 0);
        // Closing 总部 hides its whole subtree, 前端 included, leaving the two roots.
        assertEquals(2, adapter.getCount());
        // Row 1 is now 分部, which has no children, and expandOrCollapse returns null for it.
        assertNull(adapter.expandOrCollapse(1));
    }
}
