/*
 * Checks that TreeListViewAdapter turns unordered FileBean rows into linked Node objects and shows
 * only the open part of the tree. tree() builds five rows under two top companies and wraps them
 * in an adapter whose row is a bare TextView. It records every tap in clicked and attaches the
 * adapter to the given list. The tests read the visible ids through shown() or the full order
 * through idsOf(). The tick test instead drives the two checkbox adapters over a deeper five-level
 * chain.
 */
package com.dorvonor.china.jstx.zzjg.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.dorvonor.china.jstx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The organisation tree: nodes from the annotated FileBean rows, opened and closed by taps. */
@RunWith(RobolectricTestRunner.class)
public class OrgTreeTest {
	/**
	 * Robolectric's application context, enough to build the ListView and the adapters without a
	 * device.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Every node the click listener reports, in tap order, so an index is the ordinal of the tap
	 * within one test; groups and leaves both land here.
	 */
	private final List<Node> clicked = new ArrayList<Node>();

	/**
	 * expandLevel sets how many levels start open: 0 shows only the roots 1 and 2, 1 adds the
	 * closed department 10, and 2 shows all five ids.
	 */
	private TreeListViewAdapter<FileBean> tree(ListView list, int expandLevel) throws Exception {
		List<FileBean> beans = new ArrayList<FileBean>();
		// rows arrive child before parent, as the server may send them
		beans.add(new FileBean("11", "10", "张三", "true", "1", "http://h/a.png", "", "经理", "公司", "销售部", "004512"));
		// The department's seventh argument is the value its node later returns from getLimit().
		beans.add(new FileBean("10", "1", "销售部", "false", "", "", "true", "", "公司", "", ""));
		beans.add(new FileBean("1", "0", "公司", "false", "", "", "", "", "", "", ""));
		beans.add(new FileBean("12", "10", "李四", "true", "0", "", "", "", "公司", "销售部", "004513"));
		beans.add(new FileBean("2", "0", "分公司", "false", "", "", "", "", "", "", ""));
		// getConvertView only has to give each row some view; a TextView with the node name is
		// enough, because the tests read nodes through getItem and never through the views.
		TreeListViewAdapter<FileBean> adapter = new TreeListViewAdapter<FileBean>(list, context, beans, expandLevel) {
			@Override
			public View getConvertView(Node node, int position, View convertView, ViewGroup parent) {
				TextView tv = new TextView(mContext);
				tv.setText(node.getName());
				return tv;
			}
		};
		// The listener hears taps on leaves as well as on groups, which is how the person tap is
		// still recorded while the tree stays unchanged.
		adapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
			@Override
			public void onClick(Node node, int position) {
				clicked.add(node);
			}
		});
		list.setAdapter(adapter);
		return adapter;
	}

	/**
	 * Joins, space separated, the ids of the rows the adapter currently exposes, which are only
	 * the nodes whose ancestors are all open.
	 */
	private static String shown(TreeListViewAdapter<?> adapter) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			sb.append(((Node) adapter.getItem(i)).getId()).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void nodesCarryTheAnnotatedFieldsAndHang() throws Exception {
		TreeListViewAdapter<FileBean> adapter = tree(new ListView(context), 0);
		// The flat node list comes back depth first, each parent before its children, although the
		// input put 11 before 10 and 10 before 1.
		assertEquals("1 10 11 12 2", idsOf(adapter.getmAllNodes()));
		Node person = adapter.getmAllNodes().get(2);
		assertEquals("张三", person.getName());
		assertEquals("10", person.getpId());
		assertEquals("true", person.getLeaf());
		assertEquals("1", person.getUserStatus());
		assertEquals("http://h/a.png", person.getImgIcon());
		assertEquals("经理", person.getPostName());
		assertEquals("销售部", person.getDeptName());
		assertEquals("004512", person.getPersonalNo());
		// Level counts the steps from a root: company 0, department 1, person 2.
		assertEquals(2, person.getLevel());
		assertTrue(person.isLeaf());
		// A leaf carries no expand icon, shown as -1.
		assertEquals(-1, person.getIcon());
		Node dept = person.getParent();
		assertEquals("true", dept.getLimit());
		assertEquals(2, dept.getChildren().size());
		assertSame(adapter.getmAllNodes().get(0), dept.getParent());
		assertTrue(dept.getParent().isRoot());
		// the parent id "0" names no row: a root
		assertNull(dept.getParent().getParent());
	}

	/**
	 * Same join as shown(), but over every node, whether open or closed.
	 */
	private static String idsOf(List<Node> nodes) {
		StringBuilder sb = new StringBuilder();
		for (Node n : nodes) {
			sb.append(n.getId()).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void tapsOpenAndCloseGroups() throws Exception {
		ListView list = new ListView(context);
		TreeListViewAdapter<FileBean> adapter = tree(list, 0);
		// With expandLevel 0 only the two roots show, and a closed group carries the tree_ec icon.
		assertEquals("1 2", shown(adapter));
		assertEquals(R.drawable.tree_ec, ((Node) adapter.getItem(0)).getIcon());

		// Tapping row 0 opens company 1, its icon turns to tree_ex, and the listener records the
		// tap as clicked.get(0).
		list.performItemClick(null, 0, 0);
		assertEquals("1 10 2", shown(adapter));
		assertEquals(R.drawable.tree_ex, ((Node) adapter.getItem(0)).getIcon());
		assertEquals("1", clicked.get(0).getId());

		// Row 1 is now department 10; opening it inserts its two people directly after it and
		// before company 2.
		list.performItemClick(null, 1, 1);
		assertEquals("1 10 11 12 2", shown(adapter));

		// a person stays put, the listener still hears it
		list.performItemClick(null, 2, 2);
		assertEquals("1 10 11 12 2", shown(adapter));
		assertEquals("11", clicked.get(2).getId());

		// closing the company closes the department under it too
		list.performItemClick(null, 0, 0);
		assertEquals("1 2", shown(adapter));
		// Reopening the company shows the department closed again, so its people stay hidden, and
		// it still counts as a group rather than a leaf.
		list.performItemClick(null, 0, 0);
		assertEquals("1 10 2", shown(adapter));
		assertFalse(((Node) adapter.getItem(1)).isLeaf());
	}

	/** Unticking drops what the ticks chose: a company everyone at every level below it, a person the department above. */
	@Test
	public void untickingClearsWhatTheTicksChose() throws Exception {
		// One five-level chain, so a tick at the top has to reach four levels down.
		List<FileBean> beans = new ArrayList<FileBean>();
		beans.add(new FileBean("1", "0", "公司", "false", "", "", "", "", "", "", ""));
		beans.add(new FileBean("10", "1", "销售部", "false", "", "", "", "", "公司", "", ""));
		beans.add(new FileBean("100", "10", "华南区", "false", "", "", "", "", "公司", "", ""));
		beans.add(new FileBean("1000", "100", "广州组", "false", "", "", "", "", "公司", "", ""));
		beans.add(new FileBean("10000", "1000", "张三", "true", "1", "", "", "", "公司", "广州组", "004512"));
		ListView list = new ListView(context);
		// Both adapters share one ListView, and expandLevel 4 opens every level, so rows 0 to 4
		// are the chain in order and row 4 is the person.
		SimpleTreeAdapterChooseDepartCricle<FileBean> departs = new SimpleTreeAdapterChooseDepartCricle<FileBean>(list, context, beans, 4);
		SimpleTreeAdapterCricle<FileBean> people = new SimpleTreeAdapterCricle<FileBean>(list, context, beans, 4);
		// Ticking the company selects all five nodes; ticking it again empties the selection.
		tick(departs, list, 0);
		assertEquals(5, departs.getSelectedList().size());
		tick(departs, list, 0);
		assertTrue(departs.getSelectedList().isEmpty());
		// Everything is ticked again, and then the person alone is unticked; the department's name
		// must leave getSelectedname too.
		tick(departs, list, 0);
		tick(departs, list, 4); // 张三
		assertFalse(departs.getSelectedname().containsKey("广州组"));

		// The person adapter must do the same and also drop the department from getSelectedList1,
		// which is keyed by node id ("1000").
		tick(people, list, 0);
		assertEquals(5, people.getSelectedList().size());
		tick(people, list, 0);
		assertTrue(people.getSelectedList().isEmpty());
		assertTrue(people.getSelectedname().isEmpty());
		tick(people, list, 0);
		tick(people, list, 4);
		assertFalse(people.getSelectedList1().containsKey("1000"));
		assertFalse(people.getSelectedname().containsKey("广州组"));
	}

	/**
	 * Builds the row view fresh and clicks its checkBox1, as a user's tap would.
	 */
	private static void tick(TreeListViewAdapter<FileBean> adapter, ListView list, int row) {
		adapter.getView(row, null, list).findViewById(R.id.checkBox1).performClick();
	}

	@Test
	public void expandLevelOpensTheTopLevels() throws Exception {
		// expandLevel 1 opens only the level-0 companies, so department 10 shows but stays closed;
		// expandLevel 2 opens it as well.
		assertEquals("1 10 2", shown(tree(new ListView(context), 1)));
		assertEquals("1 10 11 12 2", shown(tree(new ListView(context), 2)));
	}
}
