package com.dorvonor.china.jstx.zzjg.bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dorvonor.china.jstx.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows beans whose fields carry the TreeNode* annotations as a tree in a ListView. The beans
 * are turned into Nodes linked by parent id; a tap on a group opens or closes it, and the
 * listener hears of every tap. Subclasses draw the rows in getConvertView.
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected LayoutInflater mInflater;
	/** The rows shown: every node whose ancestors are all open. */
	protected List<Node> mNodes;
	/** Every node, in tree order. */
	protected List<Node> mAllNodes;
	private OnTreeNodeClickListener onTreeNodeClickListener;

	public interface OnTreeNodeClickListener {
		void onClick(Node node, int position);
	}

	public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
		this.onTreeNodeClickListener = onTreeNodeClickListener;
	}

	/**
	 * @param defaultExpandLevel nodes above this level start open (0: only the roots show)
	 */
	public TreeListViewAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel)
			throws IllegalArgumentException, IllegalAccessException {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mAllNodes = getSortedNodes(datas, defaultExpandLevel);
		mNodes = filterVisibleNode(mAllNodes);
		mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				position -= ((ListView) parent).getHeaderViewsCount();
				Node node = mNodes.get(position);
				expandOrCollapse(position);
				if (onTreeNodeClickListener != null) {
					onTreeNodeClickListener.onClick(node, position);
				}
			}
		});
	}

	public List<Node> getmAllNodes() {
		return mAllNodes;
	}

	/** Opens a closed group or closes an open one; a leaf stays as it is. */
	public void expandOrCollapse(int position) {
		Node node = mNodes.get(position);
		if (node != null && !node.isLeaf()) {
			node.setExpand(!node.isExpand());
			mNodes = filterVisibleNode(mAllNodes);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mNodes.size();
	}

	@Override
	public Object getItem(int position) {
		return mNodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Node node = mNodes.get(position);
		convertView = getConvertView(node, position, convertView, parent);
		// each level is indented one step further
		convertView.setPadding(node.getLevel() * 30, 3, 3, 3);
		return convertView;
	}

	public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);

	private static List<Node> filterVisibleNode(List<Node> nodes) {
		List<Node> result = new ArrayList<Node>();
		for (Node node : nodes) {
			if (node.isVisible()) {
				setNodeIcon(node);
				result.add(node);
			}
		}
		return result;
	}

	private static void setNodeIcon(Node node) {
		if (node.isLeaf()) {
			node.setIcon(-1);
		} else {
			node.setIcon(node.isExpand() ? R.drawable.tree_ex : R.drawable.tree_ec);
		}
	}

	/** Beans to nodes, linked by parent id, listed parent first with the children beneath. */
	private static <T> List<Node> getSortedNodes(List<T> datas, int defaultExpandLevel)
			throws IllegalArgumentException, IllegalAccessException {
		List<Node> nodes = new ArrayList<Node>();
		for (T t : datas) {
			nodes.add(toNode(t));
		}
		for (Node n : nodes) {
			for (Node m : nodes) {
				if (m != n && m.getpId() != null && m.getpId().equals(n.getId())) {
					n.getChildren().add(m);
					m.setParent(n);
				}
			}
		}
		List<Node> result = new ArrayList<Node>();
		for (Node node : nodes) {
			if (node.isRoot()) {
				addNode(result, node, defaultExpandLevel, 1);
			}
		}
		return result;
	}

	private static void addNode(List<Node> result, Node node, int defaultExpandLevel, int currentLevel) {
		result.add(node);
		if (defaultExpandLevel >= currentLevel) {
			node.setExpand(true);
		}
		for (Node child : node.getChildren()) {
			addNode(result, child, defaultExpandLevel, currentLevel + 1);
		}
	}

	private static Node toNode(Object bean) throws IllegalAccessException {
		Node node = new Node();
		for (Field f : bean.getClass().getDeclaredFields()) {
			String value = null;
			if (f.getAnnotations().length > 0) {
				f.setAccessible(true);
				Object v = f.get(bean);
				value = v == null ? null : v.toString();
			}
			if (f.getAnnotation(TreeNodeId.class) != null) {
				node.setId(value);
			} else if (f.getAnnotation(TreeNodePid.class) != null) {
				node.setpId(value);
			} else if (f.getAnnotation(TreeNodeLabel.class) != null) {
				node.setName(value);
			} else if (f.getAnnotation(TreeNodeLeaf.class) != null) {
				node.setLeaf(value);
			} else if (f.getAnnotation(TreeNodeuserStatus.class) != null) {
				node.setUserStatus(value);
			} else if (f.getAnnotation(TreeNodeImgIcon.class) != null) {
				node.setImgIcon(value);
			} else if (f.getAnnotation(TreeNodeuserlimit.class) != null) {
				node.setLimit(value);
			} else if (f.getAnnotation(TreeNodeuserpostName.class) != null) {
				node.setPostName(value);
			} else if (f.getAnnotation(TreeNodecompanyName.class) != null) {
				node.setCompanyName(value);
			} else if (f.getAnnotation(TreeNodedeptName.class) != null) {
				node.setDeptName(value);
			} else if (f.getAnnotation(TreeNodepersonalNo.class) != null) {
				node.setPersonalNo(value);
			}
		}
		return node;
	}
}
