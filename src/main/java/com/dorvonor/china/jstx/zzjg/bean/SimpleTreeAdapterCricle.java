/*
 * Binds a tree of organisation nodes into a ListView with one checkbox per row, and keeps the
 * user's choices in four maps that callers read through the getters. In single-select mode,
 * tapping a qualifying leaf passes its personal number and name to the hosting
 * ZzjgCricleActivity1, and the maps are left alone. In multi-select mode, tapping a group adds or
 * removes its descendants down to five levels, and tapping a leaf adds or removes that leaf and
 * clears its parent's mark. Once putSelectedData has set the comma-separated ids to exclude and a
 * Handler, excluded people are reported through the handler instead of being selected. Each row's
 * checkbox is redrawn from userslist on every bind, and rows bound later show any map change once
 * notifyDataSetChanged has run.
 */
package com.dorvonor.china.jstx.zzjg.bean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.ZzjgCricleActivity1;
import com.dorvonor.china.jstx.model.ZZJGaddfriendsModel;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.ToastUtils;
import com.dorvonor.china.jstx.view.CircleImageView;

import java.util.HashMap;
import java.util.List;

/**
 * Uses mInflater and mContext inherited from TreeListViewAdapter; all selection state lives in the
 * four maps below and is handed out through the getters.
 */
public class SimpleTreeAdapterCricle<T> extends TreeListViewAdapter<T> {
    /**
     * Reassigned on every getConvertView call, so between binds it refers to the holder of the row
     * bound most recently, not to any particular row.
     */
    private ViewHolder viewHolder;
    /**
     * Ids to show as already selected when rows bind. Consumed by the whole-id check in
     * getConvertView and cleared on the first checkbox tap.
     */
    private String isSelected = "";


    /**
     * When true, a checkbox tap on a leaf is handed to the hosting activity and nothing is written
     * to the selection maps.
     */
    private boolean isSingleSelect = false;
    /**
     * Comma-separated ids that group and leaf taps refuse to select; a non-null value, even an
     * empty one, also turns on skipping the current user.
     */
    private String approvalAllId;
    //选择的LIST集合
    private HashMap<String, String> userslist;
    /**
     * Maps id to id for selected people; unlike userslist it never receives a group's own id from
     * a group tap.
     */
    private HashMap<String, String> selects = new HashMap<>();
    /**
     * Keyed by display name rather than id, so two nodes with the same name share one entry, and
     * removing either one removes it for both.
     */
    private HashMap<String, String> selename = new HashMap<>();
    /**
     * Maps id to a model copied from the node's company name, department name, id, parent id and
     * personal number.
     */
    private HashMap<String, ZZJGaddfriendsModel> addfriendslist = new HashMap<>();
    /**
     * Set by putSelectedData; it receives what=1 with a name text for excluded people and what=2
     * when the current user taps their own row. While it is null these reports are dropped.
     */
    private Handler handler;

    public void setSingleSelect(boolean singleSelect) {
        isSingleSelect = singleSelect;
    }

    public boolean isSingleSelect() {
        return isSingleSelect;
    }

    /**
     * Returns the live map rather than a copy, so a caller's changes alter which rows the adapter
     * draws as checked.
     */
    public HashMap<String, String> getSelectedList() {
        return userslist;
    }

    public HashMap<String, String> getSelectedList1() {
        return selects;
    }

    public HashMap<String, String> getSelectedname() {
        return selename;
    }

    public HashMap<String, ZZJGaddfriendsModel> getAddFriendsList() {
        return addfriendslist;
    }

    /**
     * @param mTree
     * @param context
     * @param datas
     * @param defaultExpandLevel 默认展开几级树
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     */
    public SimpleTreeAdapterCricle(ListView mTree, Context context, List<T> datas,
                                   int defaultExpandLevel) throws IllegalArgumentException, IllegalAccessException {
        super(mTree, context, datas, defaultExpandLevel);
        // Runs after super returns, so userslist exists only from this point on.
        adduserlist();
    }

    /**
     * existIds preselects nodes whose id is one of its comma-separated ids, using the check in
     * getConvertView.
     */
    public SimpleTreeAdapterCricle(ListView mTree, Context context, List<T> datas, String existIds,
                                   int defaultExpandLevel) throws IllegalArgumentException,
            IllegalAccessException {
        super(mTree, context, datas, defaultExpandLevel);
        // Stored before the maps are filled; the matching ids are added when their rows are first
        // bound, not here.
        isSelected = existIds;
        adduserlist();
    }

    private void adduserlist() {
        // Only userslist is created here; the other three maps are initialised at their
        // declarations.
        userslist = new HashMap<>();
    }

    /**
     * Depth-first: removes every descendant of parent from all four maps, but not parent itself.
     * Recursion depth equals the depth of the subtree.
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
     * Must be called before the user taps anything for the exclusions and the current-user skip to
     * apply; until then approvalAllId is null and both filters are off.
     */
    public void putSelectedData(String approvalAllId, Handler handler) {
        this.approvalAllId = approvalAllId;
        this.handler = handler;
    }

    @Override
    public View getConvertView(final Node node, final int position, View convertView,
                               ViewGroup parent) {
        viewHolder = null;
        // Standard view recycling: the row is inflated once and its views are cached in a
        // ViewHolder stored as the tag, so a recycled row skips the findViewById lookups.
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) convertView
                    .findViewById(R.id.id_treenode_icon);
            viewHolder.label = (TextView) convertView
                    .findViewById(R.id.id_treenode_label);
            viewHolder.iconView= (CircleImageView) convertView
                    .findViewById(R.id.icon);
            viewHolder.online = (TextView) convertView
                    .findViewById(R.id.id_treenode_online);
            viewHolder.checkBox1 = (CheckBox) convertView.findViewById(R.id.checkBox1);
            convertView.setTag(viewHolder);
        } else {

            viewHolder = (ViewHolder) convertView.getTag();

        }
        viewHolder.checkBox1.setVisibility(View.VISIBLE);
        // Matching is by whole comma-separated id, so an id of 12 does not count as present when
        // the string holds 123. A match puts the node into all four maps and checks the box.
        if (("," + isSelected + ",").contains("," + node.getId() + ",")) {
            userslist.put(node.getId(), node.getId());
            selects.put(node.getId(), node.getId());
            selename.put(node.getName(), node.getName());

            ZZJGaddfriendsModel pjmodel = new ZZJGaddfriendsModel();
            pjmodel.setCompanyName(node.getCompanyName());
            pjmodel.setDeptName(node.getDeptName());
            pjmodel.setId(node.getId());
            pjmodel.setPid(node.getpId());
            pjmodel.setPersonalNo(node.getPersonalNo());
            addfriendslist.put(node.getId(), pjmodel);


            // isSelected keeps its value after this line, so this preselection repeats on every
            // bind until a checkbox tap clears the string at the start of click.
            isSelected.replace(node.getId(), "");

            viewHolder.checkBox1.setChecked(true);
        }

        // A recycled row keeps the previous row's checkbox state, so the box is set explicitly
        // both ways from userslist.
        if (userslist.containsKey(node.getId())) {

            viewHolder.checkBox1.setChecked(true);
        } else {
            viewHolder.checkBox1.setChecked(false);
            //不是叶子节点，下面的某些节点收起来
            if (!node.isLeaf()) {//本节点的根节点与本节点还被依然被标记为选中，就是将本节点的也去除
                if (selects.containsKey(node.getpId())) {
                    selects.remove(node.getpId());
                }
                boolean parentCleared = userslist.remove(node.getpId()) != null;
                if (addfriendslist.containsKey(node.getpId()))
                    addfriendslist.remove(node.getpId());
                // The refresh happens only when the parent was actually removed, so the second
                // bind finds nothing to remove and the bind-refresh cycle stops.
                if (parentCleared)
                    notifyDataSetChanged();
            }
        }

        // 设置节点的图标
        if (node.isLeaf())
        {
            viewHolder.online.setVisibility(View.GONE);
            viewHolder.icon.setVisibility(View.INVISIBLE);
            viewHolder.iconView.setVisibility(View.GONE);
        }
        else{
            viewHolder.icon.setVisibility(View.VISIBLE);
            viewHolder.iconView.setVisibility(View.GONE);
            viewHolder.icon.setImageResource(node.getIcon());
        }
        viewHolder.checkBox1
                .setOnClickListener(new MyClickListener(viewHolder, position, node) {
                    @Override
                    void click(ViewHolder holder, View view, int position,
                               Node node) {
                        // The current user's number from shared preferences, or "" when it is
                        // absent; it is compared with personal numbers to skip the user's own row.
                        String platform_user_name = SharedPrefereceHelper.getString("userAisinNum", "");//当前用户
                        // Any tap clears the preselection string, so from here on checked rows
                        // come from userslist alone.
                        isSelected = "";
                        if (view.getId() == holder.checkBox1.getId()) {

                                int level = node.getLevel();
                                System.out.println(level);
                                if (isSingleSelect) {
                                    // Only a leaf whose personal number is all digits and at least
                                    // six characters long is accepted. For example "123456"
                                    // passes, while "12345" and "A12345" fall through to the
                                    // toast.
                                    if (node.isLeaf() && TextUtils.isDigitsOnly(node.getPersonalNo()) && node.getPersonalNo().length() >= 6) {//单选功能
                                        // The choice is delivered only when the context is a
                                        // ZzjgCricleActivity1; with any other context the tap has
                                        // no effect.
                                        if (mContext instanceof ZzjgCricleActivity1) {
                                            String jobNo = node.getPersonalNo();
                                            String name = node.getName();
                                            ((ZzjgCricleActivity1) mContext).returnSingleSelectData(jobNo, name);
                                        }
                                    } else {
                                        // Tells the user to pick approval personnel, then unchecks
                                        // the box and refreshes the list.
                                        ToastUtils.showToast(mContext, "请选择审批人员");
                                        viewHolder.checkBox1.setChecked(false);
                                        notifyDataSetChanged();
                                    }
                                } else {
                                    // Android's CheckBox toggles itself before calling the click
                                    // listener, so isChecked() here is the state after the tap.
                                    if (!node.isLeaf()) {
                                        if (holder.checkBox1.isChecked()) {
                                            List<Node> lists = node.getChildren();
                                            if (lists.size() > 0) {
                                                // The walk reaches five levels below the tapped
                                                // group (list, node1, node2, node3 and node4). Nodes
                                                // deeper than that are neither added nor reported.
                                                for (Node list : lists) {
                                                    // Children already in approvalAllId are reported
                                                    // through the handler as what=1 with "group下child"
                                                    // and are not selected. Checks are by whole
                                                    // comma-separated id.
                                                    if (approvalAllId != null && !"".equals(approvalAllId) && ("," + approvalAllId + ",").contains("," + list.getId() + ",")) {//审批人员选择
                                                        Message msg = Message.obtain();
                                                        msg.what = 1;
                                                        // Example: with group name "Sales" and child "Li",
                                                        // the text is "Sales下Li"; nested levels join names
                                                        // with "下的" instead.
                                                        msg.obj = node.getName() + "下" + list.getName();
                                                        if (handler != null) {
                                                            handler.sendMessage(msg);
                                                        }
                                                        continue;
                                                    }
                                                    //跳过当前用户本人
                                                    if (approvalAllId != null && platform_user_name.equals(list.getPersonalNo())) {
                                                        continue;
                                                    }
                                                    userslist.put(list.getId(), list.getId());
                                                    selects.put(list.getId(), list.getId());
                                                    selename.put(list.getName(), list
                                                            .getName());

                                                    ZZJGaddfriendsModel pjmodel = new ZZJGaddfriendsModel();
                                                    pjmodel.setCompanyName(list.getCompanyName());
                                                    pjmodel.setDeptName(list.getDeptName());
                                                    pjmodel.setId(list.getId());
                                                    pjmodel.setPid(list.getpId());
                                                    pjmodel.setPersonalNo(list.getPersonalNo());
                                                    addfriendslist.put(list.getId(), pjmodel);
                                                    // In each nested loop a node's children are handled
                                                    // before the node itself. A continue for an excluded
                                                    // or self node therefore skips only that node, while
                                                    // its descendants have already been added.
                                                    List<Node> lists1 = list.getChildren();
                                                    for (Node node1 : lists1) {
                                                        List<Node> lists2 = node1.getChildren();
                                                        for (Node node2 : lists2) {
                                                            List<Node> lists3 = node2.getChildren();
                                                            for (Node node3 : lists3) {
                                                                List<Node> lists4 = node3
                                                                        .getChildren();
                                                                for (Node node4 : lists4) {

                                                                    // Same exclusion test as for direct children,
                                                                    // applied here to nodes five levels down.
                                                                    if (approvalAllId != null && !"".equals(approvalAllId) && ("," + approvalAllId + ",").contains("," + node4.getId() + ",")) {//审批人员选择
                                                                        Message msg = Message.obtain();
                                                                        msg.what = 1;
                                                                        msg.obj = node3.getName() + "下的" + node4.getName();
                                                                        if (handler != null) {
                                                                            handler.sendMessage(msg);
                                                                        }
                                                                        continue;
                                                                    }
                                                                    //跳过当前用户本人
                                                                    if (approvalAllId != null && platform_user_name.equals(node4.getPersonalNo())) {
                                                                        continue;
                                                                    }
                                                                    userslist.put(node4.getId(), node4.getId());
                                                                    selects.put(node4.getId(), node4.getId());
                                                                    selename.put(node4.getName(), node4
                                                                            .getName());

                                                                    ZZJGaddfriendsModel pjmodel2 = new ZZJGaddfriendsModel();
                                                                    pjmodel2.setCompanyName(node4.getCompanyName());
                                                                    pjmodel2.setDeptName(node4.getDeptName());
                                                                    pjmodel2.setId(node4.getId());
                                                                    pjmodel2.setPid(node4.getpId());
                                                                    pjmodel2.setPersonalNo(node4.getPersonalNo());
                                                                    addfriendslist.put(node4.getId(), pjmodel2);

                                                                }
                                                                // node3 is tested only after all its children have
                                                                // been added, so excluding node3 does not exclude
                                                                // anything beneath it.
                                                                if (approvalAllId != null && !"".equals(approvalAllId) && ("," + approvalAllId + ",").contains("," + node3.getId() + ",")) {//审批人员选择
                                                                    Message msg = Message.obtain();
                                                                    msg.what = 1;
                                                                    msg.obj = node2.getName() + "下的" + node3.getName();
                                                                    if (handler != null) {
                                                                        handler.sendMessage(msg);
                                                                    }
                                                                    continue;
                                                                }
                                                                //跳过当前用户本人
                                                                if (approvalAllId != null && platform_user_name.equals(node3.getPersonalNo())) {
                                                                    continue;
                                                                }

                                                                userslist.put(node3.getId(), node3.getId());
                                                                selects.put(node3.getId(), node3.getId());
                                                                selename.put(node3.getName(), node3
                                                                        .getName());

                                                                ZZJGaddfriendsModel pjmodel1 = new ZZJGaddfriendsModel();
                                                                pjmodel1.setCompanyName(node3.getCompanyName());
                                                                pjmodel1.setDeptName(node3.getDeptName());
                                                                pjmodel1.setId(node3.getId());
                                                                pjmodel1.setPid(node3.getpId());
                                                                pjmodel1.setPersonalNo(node3.getPersonalNo());
                                                                addfriendslist.put(node3.getId(), pjmodel1);
                                                            }
                                                            // Same pattern for node2: its subtree is handled
                                                            // first, then node2 is checked and added.
                                                            if (approvalAllId != null && !"".equals(approvalAllId) && ("," + approvalAllId + ",").contains("," + node2.getId() + ",")) {//审批人员选择
                                                                Message msg = Message.obtain();
                                                                msg.what = 1;
                                                                msg.obj = node1.getName() + "下的" + node2.getName();
                                                                if (handler != null) {
                                                                    handler.sendMessage(msg);
                                                                }
                                                                continue;
                                                            }
                                                            //跳过当前用户本人
                                                            if (approvalAllId != null && platform_user_name.equals(node2.getPersonalNo())) {
                                                                continue;
                                                            }
                                                            userslist.put(node2.getId(), node2.getId());
                                                            selects.put(node2.getId(), node2.getId());
                                                            selename.put(node2.getName(), node2
                                                                    .getName());

                                                            ZZJGaddfriendsModel pjmodel5 = new ZZJGaddfriendsModel();
                                                            pjmodel5.setCompanyName(node2.getCompanyName());
                                                            pjmodel5.setDeptName(node2.getDeptName());
                                                            pjmodel5.setId(node2.getId());
                                                            pjmodel5.setPid(node2.getpId());
                                                            pjmodel5.setPersonalNo(node2.getPersonalNo());
                                                            addfriendslist.put(node2.getId(), pjmodel5);
                                                        }
                                                        // Last check, for node1; reported text pairs the
                                                        // direct child's name with node1's name.
                                                        if (approvalAllId != null && !"".equals(approvalAllId) && ("," + approvalAllId + ",").contains("," + node1.getId() + ",")) {//审批人员选择
                                                            Message msg = Message.obtain();
                                                            msg.what = 1;
                                                            msg.obj = list.getName() + "下的" + node1.getName();
                                                            if (handler != null) {
                                                                handler.sendMessage(msg);
                                                            }
                                                            continue;
                                                        }
                                                        //跳过当前用户本人
                                                        if (approvalAllId != null && platform_user_name.equals(node1.getPersonalNo())) {
                                                            continue;
                                                        }
                                                        userslist.put(node1.getId(), node1.getId());
                                                        selects.put(node1.getId(), node1.getId());
                                                        selename.put(node1.getName(), node1
                                                                .getName());

                                                        ZZJGaddfriendsModel pjmodel8 = new ZZJGaddfriendsModel();
                                                        pjmodel8.setCompanyName(node1.getCompanyName());
                                                        pjmodel8.setDeptName(node1.getDeptName());
                                                        pjmodel8.setId(node1.getId());
                                                        pjmodel8.setPid(node1.getpId());
                                                        pjmodel8.setPersonalNo(node1.getPersonalNo());
                                                        addfriendslist.put(node1.getId(), pjmodel8);
                                                    }
                                                }
                                            }
                                            // The group's own id goes only into userslist, so it
                                            // draws as checked but never appears in selects,
                                            // selename or addfriendslist. It is added even when
                                            // every child was excluded.
                                            userslist.put(node.getId(), node.getId());
                                            holder.checkBox1.setChecked(true);
                                            // Refresh so the children's rows rebind and pick up
                                            // their new checked state from userslist.
                                            notifyDataSetChanged();
                                        } else {
                                            holder.checkBox1.setChecked(false);
                                            // Unchecking a group removes what the checking branch
                                            // added, using the same maps.
                                            List<Node> lists = node.getChildren();//如果它包含数据，那么删除它

                                            if (lists.size() > 0) {
                                                for (Node list : lists) {

                                                    // Removal covers the direct children and, for
                                                    // non-root children, all of their descendants.
                                                    userslist.remove(list.getId());
                                                    selects.remove(list.getId());
                                                    selename.remove(list.getName());
                                                    addfriendslist.remove(list.getId());
                                                    for (int i = 0; i < 5; ++i) {
                                                        if (!list.isRoot()) {
                                                            List<Node> lists1 = list.getChildren();
                                                            for (Node node1 : lists1) {
                                                                userslist.remove(node1.getId());
                                                                selects.remove(node1.getId());
                                                                selename.remove(node1.getName());
                                                                addfriendslist.remove(node1.getId());
                                                                removeDescendants(node1);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            // The group id is removed only from userslist, the one
                                            // map a group check put it in.
                                            userslist.remove(node.getId());

                                            // Refresh so the descendant rows rebind unchecked.
                                            notifyDataSetChanged();
                                        }

                                    } else {

                                        if (holder.checkBox1.isChecked()) {
                                            // An already-chosen leaf is reported by name as
                                            // what=1, and its box is reset to unchecked. It
                                            // returns before any map change or refresh.
                                            if (approvalAllId != null && !"".equals(approvalAllId) && ("," + approvalAllId + ",").contains("," + node.getId() + ",")) {//审批人员选择
                                                Message msg = Message.obtain();
                                                msg.what = 1;
                                                msg.obj = node.getName();
                                                if (handler != null) {
                                                    handler.sendMessage(msg);
                                                }
                                                holder.checkBox1.setChecked(false);
                                                return;
                                            }
                                            //选择的人员是当前用户本人
                                            if (approvalAllId != null && platform_user_name.equals(node.getPersonalNo())) {
                                                // The user's own row is reported as what=2 with no
                                                // obj and is left unchecked.
                                                Message msg = Message.obtain();
                                                msg.what = 2;
                                                if (handler != null) {
                                                    handler.sendMessage(msg);
                                                }
                                                holder.checkBox1.setChecked(false);
                                                return;
                                            }
                                            // A leaf is the only tap that puts a node into all
                                            // four maps at once.
                                            selects.put(node.getId(), node.getId());
                                            selename.put(node.getName(), node.getName());
                                            userslist.put(node.getId(), node.getId());

                                            ZZJGaddfriendsModel pjmodel = new ZZJGaddfriendsModel();
                                            pjmodel.setCompanyName(node.getCompanyName());
                                            pjmodel.setDeptName(node.getDeptName());
                                            pjmodel.setId(node.getId());
                                            pjmodel.setPid(node.getpId());
                                            pjmodel.setPersonalNo(node.getPersonalNo());
                                            addfriendslist.put(node.getId(), pjmodel);
                                            holder.checkBox1.setChecked(true);

                                        } else {
                                            // A leaf is removed from all four maps first; then its
                                            // parent's entries are cleared below.
                                            holder.checkBox1.setChecked(false);
                                            selects.remove(node.getId());
                                            selename.remove(node.getName());
                                            userslist.remove(node.getId());
                                            addfriendslist.remove(node.getId());


                                            // The parent's name is removed through
                                            // node.getParent() only when selects held the parent
                                            // id, so a parent not in selects keeps its selename
                                            // entry.
                                            if (selects.containsKey(node.getpId())) {
                                                selects.remove(node.getpId());
                                                selename.remove(node.getParent().getName());
                                            }
                                            // Clearing the parent in userslist makes the group row
                                            // draw unchecked once it rebinds, since one member is
                                            // no longer chosen.
                                            if (userslist.containsKey(node.getpId())) {
                                                userslist.remove(node.getpId());
                                            }
                                            if (addfriendslist.containsKey(node.getpId())) {
                                                addfriendslist.remove(node.getpId());
                                            }
                                            // Refresh so the parent row redraws without its check.
                                            notifyDataSetChanged();
                                        }
                                    }
                                }

                        }
                    }
                });

        // The label is set on every bind, because a recycled row would otherwise show the previous
        // node's name.
        viewHolder.label.setText(node.getName());
        return convertView;
    }

    /**
     * Caches one row's views: the tree icon, the avatar, the label, the status text and the
     * checkbox.
     */
    private final class ViewHolder {
        ImageView icon;
        CircleImageView iconView;
        TextView label;
        TextView online;
        CheckBox checkBox1;
    }

    /**
     * Holds the holder, position and node captured at bind time and forwards them, together with
     * the clicked view, to click.
     */
    abstract class MyClickListener implements View.OnClickListener {
        int position;
        ViewHolder holder;
        Node node;

        public MyClickListener(ViewHolder holder, int position, Node node) {
            this.position = position;
            this.holder = holder;
            this.node = node;
        }

        @Override
        public void onClick(View v) {
            this.click(holder, v, position, node);
        }

        abstract void click(ViewHolder holder, View view, int position, Node node);
    }

    /**
     * Decodes a Base64 string with DEFAULT flags into bytes, then decodes those bytes as an image.
     * BitmapFactory returns null when the bytes are not a recognised image. Any exception thrown
     * while decoding is printed and null is returned.
     */
    public Bitmap stringtoBitmap(String string) {
        // 将字符串转换成Bitmap类型
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray;
            bitmapArray = Base64.decode(string, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
                    bitmapArray.length);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }
}
