/*
 * Adapts an organisation tree to a ListView where every row has a check box, and records which
 * people and departments are chosen. getConvertView binds each row and attaches a click listener.
 * In single-select mode the listener hands one leaf back to ZzjgCricleChooseDepartActivity. In
 * multi-select mode it adds or removes nodes in four shared maps and calls notifyDataSetChanged,
 * so every row re-reads its checked state from userslist. putSelectedData should run before any
 * click, because approvalAllId and the Handler decide which nodes are refused and where refusal
 * messages go. Callers read the outcome through the three getters.
 */
package com.dorvonor.china.jstx.zzjg.bean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.ZzjgCricleChooseDepartActivity;
import com.dorvonor.china.jstx.model.ZZJGaddfriendsModel;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.ToastUtils;
import com.dorvonor.china.jstx.view.CircleImageView;

import java.util.HashMap;
import java.util.List;

/**
 * Generic over the raw data type T only because TreeListViewAdapter is, since rows are built from
 * Node objects.
 */
public class SimpleTreeAdapterChooseDepartCricle<T> extends TreeListViewAdapter<T> {

    /**
     * Reassigned on every getConvertView call, so between calls it holds the holder of whichever
     * row was bound most recently, not the clicked row.
     */
    private ViewHolder viewHolder;
    /**
     * Searched with contains for a node id while binding; a match pre-checks that row. Every click
     * resets it.
     */
    private String isSelected = "";
    /**
     * False by default, so the adapter starts in multi-select mode until setSingleSelect(true) is
     * called.
     */
    private boolean isSingleSelect = false;
    /**
     * Ids of every checked row, departments included; it is the only map consulted to decide
     * whether a row's box is drawn checked.
     */
    private HashMap<String, String> userslist;
    /**
     * 已选择的id集合
     */
    private HashMap<String, String> selects = new HashMap<String, String>();
    /**
     * Keyed by display name rather than id, so two nodes sharing a name occupy one entry, and
     * unchecking either removes it for both.
     */
    private HashMap<String, String> selename = new HashMap<String, String>();
    /**
     * Id to model for people and departments reached through a parent's check or the pre-check; a
     * department checked through its own box goes only into userslist, not here.
     */
    private HashMap<String, ZZJGaddfriendsModel> addfriendslist = new HashMap<String, ZZJGaddfriendsModel>();
    /**
     * Matched by substring: with approvalAllId "12,34", a node whose id is "2" or "3" counts as
     * contained and is refused.
     */
    private String approvalAllId;
    /**
     * Receives refusal messages, what 1 for names already in approvalAllId and what 2 for the
     * logged-in user; when null the refusal still happens silently.
     */
    private Handler handler;

    /**
     * Returns the live map, not a copy, so later clicks change what the caller holds; it contains
     * department ids as well as people.
     */
    public HashMap<String, String> getSelectedList() {
        return userslist;
    }

    /**
     * Live map of selected names; keys and values are the same name.
     */
    public HashMap<String, String> getSelectedname() {
        return selename;
    }

    /**
     * Live map from node id to the model built when the node was selected.
     */
    public HashMap<String, ZZJGaddfriendsModel> getAddFriendsList() {
        return addfriendslist;
    }

    public SimpleTreeAdapterChooseDepartCricle(ListView mTree, Context context,
                                               List<T> datas, int defaultExpandLevel)
            throws IllegalArgumentException, IllegalAccessException {
        super(mTree, context, datas, defaultExpandLevel);
        // userslist is created here rather than at its declaration, and getConvertView
        // dereferences it, so it must exist before the first row is bound.
        adduserlist();
    }

    private void adduserlist() {
        userslist = new HashMap<String, String>();
    }

    /**
     * Both values are only stored. Without this call approvalAllId stays null, which disables the
     * approval and self checks, and handler stays null, so no message is sent.
     */
    public void putSelectedData(String approvalAllId, Handler handler) {
        this.approvalAllId = approvalAllId;
        this.handler = handler;
    }

    /**
     * Binds one row: it reuses or builds the holder, applies any pre-selection, sets the check box
     * from userslist, and attaches a new click listener that captures this row's node and holder.
     */
    @Override
    public View getConvertView(final Node node, final int position, View convertView,
                               ViewGroup parent) {

        viewHolder = null;
        // 加载列表布局
        if (convertView == null) {
            // A view is inflated and its children looked up only when the ListView has no recycled
            // view to offer; the holder is kept as the tag so recycled rows skip findViewById.
            convertView = mInflater.inflate(R.layout.list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) convertView
                    .findViewById(R.id.id_treenode_icon);
            viewHolder.label = (TextView) convertView.findViewById(R.id.id_treenode_label);
            viewHolder.iconView = (CircleImageView) convertView.findViewById(R.id.icon);
            viewHolder.online = (TextView) convertView.findViewById(R.id.id_treenode_online);
            viewHolder.checkBox1 = (CheckBox) convertView.findViewById(R.id.checkBox1);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Every row shows a check box, leaf or department, in both selection modes.
        viewHolder.checkBox1.setVisibility(View.VISIBLE);

        // A pre-selected node is entered into all four maps exactly as a multi-select leaf click
        // would, and then falls through to the userslist check below, which draws it checked.
        if (isSelected.contains(node.getId())) {
            userslist.put(node.getId(), node.getId());
            selects.put(node.getId(), node.getId());
            selename.put(node.getName(), node.getName());
            ZZJGaddfriendsModel friendsModel = new ZZJGaddfriendsModel();
            friendsModel.setCompanyName(node.getCompanyName());
            friendsModel.setDeptName(node.getDeptName());
            friendsModel.setId(node.getId());
            friendsModel.setPid(node.getpId());
            friendsModel.setPersonalNo(node.getPersonalNo());
            addfriendslist.put(node.getId(), friendsModel);
            isSelected.replace(node.getId(), "");
            viewHolder.checkBox1.setChecked(true);
        }

        // Recycled views carry the previous row's check state, so the box is always set explicitly
        // from userslist here.
        if (userslist.containsKey(node.getId())) {
            viewHolder.checkBox1.setChecked(true);
        } else {
            viewHolder.checkBox1.setChecked(false);
            // An unchecked department clears its parent's selection, then asks for a redraw when
            // that changed the parent row.
            if (!node.isLeaf()) {
                boolean parentCleared = false;
                if (selects.containsKey(node.getpId())) {
                    selects.remove(node.getpId());
                }
                if (userslist.containsKey(node.getpId())) {
                    userslist.remove(node.getpId());
                    parentCleared = true;
                }
                if (addfriendslist.containsKey(node.getpId())) {
                    addfriendslist.remove(node.getpId());
                }
                // The redraw rebinds every row. Because the parent id has just been removed from
                // userslist, the next pass finds nothing to clear and does not notify again, which
                // ends the cycle.
                if (parentCleared) {
                    notifyDataSetChanged();
                }
            }
        }
        // Leaves hide the online label and make the tree icon INVISIBLE rather than GONE, so the
        // icon's space is kept and leaf labels stay aligned with department labels.
        if (node.isLeaf()) {
            viewHolder.online.setVisibility(View.GONE);
            viewHolder.icon.setVisibility(View.INVISIBLE);
            viewHolder.iconView.setVisibility(View.GONE);
        } else {

            viewHolder.icon.setVisibility(View.VISIBLE);
            viewHolder.iconView.setVisibility(View.GONE);
            viewHolder.icon.setImageResource(node.getIcon());
        }
        // A fresh listener is set on every bind, replacing the one a recycled view held, so a
        // click always acts on the node and holder bound last to that view.
        viewHolder.checkBox1.setOnClickListener(new MyClickListener( viewHolder, position, node) {
            @Override
            void click( ViewHolder holder, View v, int position, Node node) {
                //当前登录的人员的ID
                String personalNo = SharedPrefereceHelper.getString("userAisinNum", "");
                // Emptied so later rebinds stop matching ids against it and no longer pre-select
                // rows.
                isSelected = "";
                int id = v.getId();
                // The listener is attached only to the check box, so this comparison matches on
                // every click it receives.
                if (id == holder.checkBox1.getId()) {
                    int level = node.getLevel();
                    System.out.println(level);
                    // A CompoundButton toggles itself before its click listener runs, so in the
                    // branches below isChecked already reports the state the user just chose.
                    if (isSingleSelect) {
                        // A department cannot be the single answer: the user is told to pick again
                        // and the list is redrawn so the boxes follow userslist again.
                        if (!node.isLeaf()) {
                            ToastUtils.showToast(mContext, "请选择部门");
                            SimpleTreeAdapterChooseDepartCricle.this.viewHolder.checkBox1.setChecked(false);
                            notifyDataSetChanged();
                        } else {
                            // The result is delivered only when the adapter's context is that
                            // activity; in any other context a leaf click in single-select mode
                            // changes nothing but the box itself.
                            if (mContext instanceof ZzjgCricleChooseDepartActivity) {
                                String value = node.getPersonalNo();
                                String name;
                                if (node.getParent() != null) {
                                    // The label is parent name, a dash and node name, for example
                                    // "Sales" and "Team A" give "Sales-Team A"; a root leaf gives
                                    // its own name alone.
                                    name = String.format("%s-%s", node.getParent().getName(), node.getName());
                                } else {
                                    name = node.getName();
                                }
                                ((ZzjgCricleChooseDepartActivity) mContext).returnSingleSelectData(value, name);
                            }
                        }
                    } else {
                        // Checking a department copies selection into its subtree, while
                        // unchecking it clears the subtree; leaves are handled in the final
                        // branch.
                        if (!node.isLeaf()) {
                            /**当前页面的勾选状态是选中状态**/
                            if (holder.checkBox1.isChecked()) {
                                //多选情况 获取下级数据
                                List<Node> children = node.getChildren();
                                // Multi-select walks five levels: the direct children c, then c1
                                // to c4 below them. Nodes deeper than c4 are never visited. A
                                // child's subtree is walked only when the child itself passes the
                                // approval and self checks. Within each c, entries are stored
                                // deepest first (c4, c3, c2, then c1). c2 nodes pass the same
                                // approval and self checks as the other levels.
                                if (children.size() > 0) {
                                    //二级数据
                                    for (Node c : children) {
                                        // A child already listed in approvalAllId is skipped and
                                        // reported as "department name 下 child name"; its subtree
                                        // is then not visited at all.
                                        if (approvalAllId != null && !"".equals(approvalAllId) && approvalAllId.contains(c.getId())) {
                                            Message obtain = Message.obtain();
                                            obtain.what = 1;
                                            obtain.obj = node.getName() + "下" + c.getName();
                                            if (handler != null) {
                                                handler.sendMessage(obtain);
                                            }
                                        } else if (approvalAllId == null || !personalNo.equals(c.getPersonalNo())) {
                                            // Reached when approvalAllId is null, which admits
                                            // everyone, or when the child is not the logged-in
                                            // user; the logged-in user is skipped here without any
                                            // message.
                                            userslist.put(c.getId(), c.getId());
                                            selects.put(c.getId(), c.getId());
                                            selename.put(c.getName(), c.getName());
                                            ZZJGaddfriendsModel friendsModel = new ZZJGaddfriendsModel();
                                            friendsModel.setCompanyName(c.getCompanyName());
                                            friendsModel.setDeptName(c.getDeptName());
                                            friendsModel.setId(c.getId());
                                            friendsModel.setPid(c.getpId());
                                            friendsModel.setPersonalNo(c.getPersonalNo());
                                            // Department children are stored with their own id and
                                            // parent id, so removal later finds them again by id.
                                            addfriendslist.put(c.getId(), friendsModel);
                                            //更深层级数据
                                            List<Node> children2s = c.getChildren();
                                            // Each nested loop only descends; the approval and
                                            // self checks for c1, c2 and c3 run after their own
                                            // children have been handled.
                                            for (Node c1 : children2s) {
                                                List<Node> children3s = c1.getChildren();
                                                for (Node c2 : children3s) {
                                                    List<Node> children4s = c2.getChildren();
                                                    for (Node c3 : children4s) {
                                                        List<Node> children5s = c3.getChildren();
                                                        for (Node c4 : children5s) {
                                                            // Deeper refusals use "parent name 下的 child name" as
                                                            // the message text, naming the immediate parent
                                                            // rather than the clicked department.
                                                            if (approvalAllId != null && !"".equals(approvalAllId) && approvalAllId.contains(c4.getId())) {
                                                                Message obtain = Message.obtain();
                                                                obtain.what = 1;
                                                                obtain.obj = c3.getName() + "下的" + c4.getName();
                                                                if (handler != null) {
                                                                    handler.sendMessage(obtain);
                                                                }
                                                            } else if (approvalAllId == null || !personalNo.equals(c4.getPersonalNo())) {
                                                                userslist.put(c4.getId(), c4.getId());
                                                                selects.put(c4.getId(), c4.getId());
                                                                selename.put(c4.getName(), c4.getName());
                                                                ZZJGaddfriendsModel friendsModel1 = new ZZJGaddfriendsModel();
                                                                friendsModel1.setCompanyName(c4.getCompanyName());
                                                                friendsModel1.setDeptName(c4.getDeptName());
                                                                friendsModel1.setId(c4.getId());
                                                                friendsModel1.setPid(c4.getpId());
                                                                friendsModel1.setPersonalNo(c4.getPersonalNo());
                                                                addfriendslist.put(c4.getId(), friendsModel1);
                                                            }
                                                        }
                                                        if (approvalAllId != null && !"".equals(approvalAllId) && approvalAllId.contains(c3.getId())) {
                                                            Message obtain = Message.obtain();
                                                            obtain.what = 1;
                                                            obtain.obj = c2.getName() + "下的" + c3.getName();
                                                            if (handler != null) {
                                                                handler.sendMessage(obtain);
                                                            }
                                                        } else if (approvalAllId == null || !personalNo.equals(c3.getPersonalNo())) {
                                                            userslist.put(c3.getId(), c3.getId());
                                                            selects.put(c3.getId(), c3.getId());
                                                            selename.put(c3.getName(), c3.getName());
                                                            ZZJGaddfriendsModel friendsModel1 = new ZZJGaddfriendsModel();
                                                            friendsModel1.setCompanyName(c3.getCompanyName());
                                                            friendsModel1.setDeptName(c3.getDeptName());
                                                            friendsModel1.setId(c3.getId());
                                                            friendsModel1.setPid(c3.getpId());
                                                            friendsModel1.setPersonalNo(c3.getPersonalNo());
                                                            addfriendslist.put(c3.getId(), friendsModel1);
                                                        }
                                                    }
                                                    if (approvalAllId != null && !"".equals(approvalAllId) && approvalAllId.contains(c2.getId())) {
                                                        Message obtain = Message.obtain();
                                                        obtain.what = 1;
                                                        obtain.obj = c1.getName() + "下的" + c2.getName();
                                                        if (handler != null) {
                                                            handler.sendMessage(obtain);
                                                        }
                                                    } else if (approvalAllId == null || !personalNo.equals(c2.getPersonalNo())) {
                                                        userslist.put(c2.getId(), c2.getId());
                                                        selects.put(c2.getId(), c2.getId());
                                                        selename.put(c2.getName(), c2.getName());
                                                        ZZJGaddfriendsModel friendsModel1 = new ZZJGaddfriendsModel();
                                                        friendsModel1.setCompanyName(c2.getCompanyName());
                                                        friendsModel1.setDeptName(c2.getDeptName());
                                                        friendsModel1.setId(c2.getId());
                                                        friendsModel1.setPid(c2.getpId());
                                                        friendsModel1.setPersonalNo(c2.getPersonalNo());
                                                        addfriendslist.put(c2.getId(), friendsModel1);
                                                    }
                                                }
                                                if (approvalAllId != null && !"".equals(approvalAllId) && approvalAllId.contains(c1.getId())) {
                                                    Message obtain = Message.obtain();
                                                    obtain.what = 1;
                                                    obtain.obj = c.getName() + "下的" + c1.getName();
                                                    if (handler != null) {
                                                        handler.sendMessage(obtain);
                                                    }
                                                } else if (approvalAllId == null || !personalNo.equals(c1.getPersonalNo())) {
                                                    userslist.put(c1.getId(), c1.getId());
                                                    selects.put(c1.getId(), c1.getId());
                                                    selename.put(c1.getName(), c1.getName());
                                                    ZZJGaddfriendsModel friendsModel1 = new ZZJGaddfriendsModel();
                                                    friendsModel1.setCompanyName(c1.getCompanyName());
                                                    friendsModel1.setDeptName(c1.getDeptName());
                                                    friendsModel1.setId(c1.getId());
                                                    friendsModel1.setPid(c1.getpId());
                                                    friendsModel1.setPersonalNo(c1.getPersonalNo());
                                                    addfriendslist.put(c1.getId(), friendsModel1);
                                                }
                                            }
                                        }
                                    }
                                }
                                /**父元素***/
                                userslist.put(node.getId(), node.getId());
                                //这里直接改正了部门的选中状态
                                holder.checkBox1.setChecked(true);
                                // The redraw makes every visible descendant row read its new state
                                // from userslist.
                                notifyDataSetChanged();
                            } else {
                                //取消选中状态
                                holder.checkBox1.setChecked(false);
                                // Removal reaches the children and, for non-root children, the
                                // grandchildren and every level below them.
                                List<Node> children = node.getChildren();
                                // Each child is removed by id and by name whether or not it was
                                // ever added, since HashMap.remove of an absent key does nothing.
                                if (children.size() > 0) {
                                    for (Node c : children) {
                                        // The child's name is removed from selename even if
                                        // another selected node shares that name.
                                        userslist.remove(c.getId());
                                        selects.remove(c.getId());
                                        selename.remove(c.getName());
                                        addfriendslist.remove(c.getId());
                                        for (int i = 0; i < 5; i++) {
                                            if (!c.isRoot()) {
                                                List<Node> children2s = c.getChildren();
                                                for (Node c2 : children2s) {
                                                    userslist.remove(c2.getId());
                                                    selects.remove(c2.getId());
                                                    selename.remove(c2.getName());
                                                    addfriendslist.remove(c2.getId());
                                                    // removeDescendants clears everything below the
                                                    // grandchild, so removal has no depth limit, unlike
                                                    // the five-level walk used when checking.
                                                    removeDescendants(c2);
                                                }
                                            }
                                        }
                                    }
                                }
                                // Removing the department id last means its row redraws unchecked
                                // together with its children.
                                userslist.remove(node.getId());
                                // After the redraw, any child department row that is now unchecked
                                // clears this node's parent in turn during binding.
                                notifyDataSetChanged();
                            }
                        } else {
                            /**存放已选中的值**/
                            if (holder.checkBox1.isChecked()) {
                                // A leaf already in approvalAllId is refused with a what 1 message
                                // carrying its name, and its box is put back to unchecked.
                                if (approvalAllId != null && !"".equals(approvalAllId) && approvalAllId.contains(node.getId())) {
                                    Message obtain = Message.obtain();
                                    obtain.what = 1;
                                    obtain.obj = node.getName();
                                    if (handler != null) {
                                        handler.sendMessage(obtain);
                                    }
                                    holder.checkBox1.setChecked(false);
                                } else if (approvalAllId != null && personalNo.equals(node.getPersonalNo())) {
                                    // The logged-in user cannot pick themselves while
                                    // approvalAllId is set; the what 2 message carries no object,
                                    // so the receiver has to supply the text.
                                    Message obtain = Message.obtain();
                                    obtain.what = 2;
                                    if (handler != null) {
                                        handler.sendMessage(obtain);
                                    }
                                    holder.checkBox1.setChecked(false);
                                } else {
                                    // An accepted leaf is recorded in all four maps; no redraw is
                                    // needed because only this row's box changed.
                                    selects.put(node.getId(), node.getId());
                                    selename.put(node.getName(), node.getName());
                                    userslist.put(node.getId(), node.getId());
                                    ZZJGaddfriendsModel friendsModel = new ZZJGaddfriendsModel();
                                    friendsModel.setCompanyName(node.getCompanyName());
                                    friendsModel.setDeptName(node.getDeptName());
                                    friendsModel.setId(node.getId());
                                    friendsModel.setPid(node.getpId());
                                    friendsModel.setPersonalNo(node.getPersonalNo());
                                    addfriendslist.put(node.getId(), friendsModel);
                                    holder.checkBox1.setChecked(true);
                                }
                            } else {
                                // Unchecking a leaf removes it from every map and also removes its
                                // parent department, since a department stays checked only while
                                // all its children are.
                                holder.checkBox1.setChecked(false);
                                selects.remove(node.getId());
                                selename.remove(node.getName());
                                userslist.remove(node.getId());
                                addfriendslist.remove(node.getId());
                                if (selects.containsKey(node.getpId())) {
                                    selects.remove(node.getpId());
                                    // This uses getParent, so it assumes that a node whose parent
                                    // id is in selects has its parent linked.
                                    selename.remove(node.getParent().getName());
                                }
                                if (userslist.containsKey(node.getpId())) {
                                    userslist.remove(node.getpId());
                                }
                                if (addfriendslist.containsKey(node.getpId())) {
                                    addfriendslist.remove(node.getpId());
                                }
                                // The redraw lets the parent's row show unchecked, and during that
                                // binding the unchecked parent clears its own parent as well.
                                notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        });
        viewHolder.label.setText(node.getName());

        return convertView;
    }

    /**
     * Walks depth first through every level below parent and removes each node from all four maps;
     * the recursion depth equals the subtree's height.
     */
    private void removeDescendants(Node parent) {
        for (Node child : parent.getChildren()) {
            userslist.remove(child.getId());
            selects.remove(child.getId());
            selename.remove(child.getName());
            addfriendslist.remove(child.getId());
            removeDescendants(child);
        }
    }

    /**
     * Caches the row's child views so a recycled row need not look them up again; iconView and
     * online are only ever hidden in this adapter.
     */
    private final class ViewHolder {
        ImageView icon;
        CircleImageView iconView;
        TextView label;
        TextView online;
        CheckBox checkBox1;
    }

    /**
     * Turns Base64 text into a Bitmap; any exception during decoding is printed and null is
     * returned.
     */
    public Bitmap stringtoBitmap(String string){
        //将字符串转换成Bitmap类型
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray;
            // Base64.DEFAULT accepts line breaks in the input; malformed text throws, and the
            // catch below handles it.
            bitmapArray = Base64.decode(string, Base64.DEFAULT);
            // BitmapFactory returns null when the bytes are not a readable image, so callers must
            // expect null in that case too.
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        }catch (Exception e){
            e.printStackTrace();
        }
        return bitmap;
    }


    /**
     * True means a click hands back one leaf at once instead of collecting a selection.
     */
    public boolean isSingleSelect() {
        return isSingleSelect;
    }


    /**
     * Changes only the click handling; rows already drawn are not refreshed by this call.
     */
    public void setSingleSelect(boolean singleSelect) {
        isSingleSelect = singleSelect;
    }

    /**
     * Holds the holder, position and node given at bind time, so click sees the row the listener
     * was attached for rather than whatever the adapter's fields hold later.
     */
    abstract class MyClickListener implements View.OnClickListener {

        int position;
         ViewHolder holder;
        Node node;

        public MyClickListener( ViewHolder holder, int position, Node node) {
            this.position = position;
            this.holder = holder;
            this.node = node;
        }

        @Override
        public void onClick(View v) {
            // The clicked View is passed on so click can check which control fired before acting.
            click(holder, v, position, node);
        }

        abstract void click( ViewHolder holder, View v, int position, Node node);

    }

}
